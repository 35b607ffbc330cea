package bean;

/**
 * One warning rule. Threshold data arrive as strings (valueNum, valueStr) paired with operator, so
 * any comparison must parse them.
 */
public class WarningRules {
    public WarningRuleDoctor doctor;
    public String itemGroup;// 检测项目组
    public String itemName;// 检测指标名称
    public String operator;//  运算符
    public long ruleId;//规则序列号
    /**
     * An int despite the date comment; read it as it is received.
     */
    public int serNum;//日期
    public int warningLevel;// 预警级别
    public int warningType;// 预警类型
    public long createUser;// 创建人ID
    public long userId;// 用户ID
    public String createTime;// 创建时间
    public String dataSource;// 来源
    public String updateTime;// 更新时间
    public boolean validFlag;// 删除标识
    public String valueNum;// 数值
    public String valueRemark;// 值备注
    public String valueStr;// 值
}
