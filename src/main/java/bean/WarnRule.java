package bean;

/**
 * warningrule/select 返回的一条告警规则.
 * itemName 如 "血氧饱和度", "心率", "fev1%", "腋下体温"; warningLevel 10/20
 */
public class WarnRule {
    private long ruleId;
    private String itemGroup;
    private String itemName;
    private String operator;
    private double valueNum;
    private int warningLevel;
    private int warningType;

    public long getRuleId() {
        return ruleId;
    }

    public void setRuleId(long ruleId) {
        this.ruleId = ruleId;
    }

    public String getItemGroup() {
        return itemGroup;
    }

    public void setItemGroup(String itemGroup) {
        this.itemGroup = itemGroup;
    }

    public String getItemName() {
        return itemName;
    }

    public void setItemName(String itemName) {
        this.itemName = itemName;
    }

    public String getOperator() {
        return operator;
    }

    public void setOperator(String operator) {
        this.operator = operator;
    }

    public double getValueNum() {
        return valueNum;
    }

    public void setValueNum(double valueNum) {
        this.valueNum = valueNum;
    }

    public int getWarningLevel() {
        return warningLevel;
    }

    public void setWarningLevel(int warningLevel) {
        this.warningLevel = warningLevel;
    }

    public int getWarningType() {
        return warningType;
    }

    public void setWarningType(int warningType) {
        this.warningType = warningType;
    }
}
