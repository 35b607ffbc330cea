/*
 * Plain data holder for one user bill entry: the user id and token, an operation sequence number,
 * bill and related ids, account ids and types on the user and system side, cost, operation type,
 * validity and timestamps. Every field is public with no checks, and times and the page are kept
 * as strings.
 */
package bean;

/**
 * 用户账目表
 */
public class BillModel {
    /**
     * 用户关联id，用户id
     */
    public long userId;
    /**
     * 接口调用令牌
     */
    public String token;
    /**
     * 操作序号，用于幂等操作判断
     */
    public int serNum;
    /**
     * 页码
     */
    public String page;
    /**
     * 账单ID
     */
    public long billId;
    /**
     * 关联的id对象，比如预约id
     */
    public long relateId;
    /**
     * t_sys_account表account_id
     */
    public String userAccount;
    /**
     * 来源系统账号（平台）表account_id
     */
    public String sysAccount;
    /**
     * （平台）系统账号类型：sys_org系统单位表；org_doctor；org_clinic；org_user
     */
    public String sysAccountType;
    /**
     * 用户账号类型：sys_org系统单位表；org_doctor；org_clinic；org_user
     */
    public String userAccountType;
    /**
     * 报告图片拼接
     */
    public String imgSize;
    /**
     * 账单类型：预约订单、取消预约、咨询订单
     */
    public String billType;
    /**
     * 报告体积
     */
    public String size;
    /**
     * 创建时间
     */
    public String createTime;
    /**
     * 费用
     */
    public double cost;
    public String remark;
    /**
     * 操作类型：充值/提现/打款结算/退款
     */
    public String opeType;
    /**
     * 是否有效
     */
    public boolean validFlag;
    /**
     * 更新时间
     */
    public String updateTime;
    public int opeMonth;
}
