/*
 * One warning rule: an item name, a comparison operator, a threshold valueNum and a warning level.
 * Only these four are exposed; ruleId, itemGroup and warningType have no getters.
 */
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

    public String getItemName() {
        return itemName;
    }

    public String getOperator() {
        return operator;
    }

    public double getValueNum() {
        return valueNum;
    }

    public int getWarningLevel() {
        return warningLevel;
    }
}
