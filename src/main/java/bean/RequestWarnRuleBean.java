/*
 * Request body for saving the user's own warning rules. The caller builds UserWarningRulesBean
 * items through setters only and passes the whole list to setUserWarningRules. Each rule pairs a
 * measured item and an operator with a threshold, and adds a warning type and a level.
 */
package bean;

import java.util.List;

/**
 * warningrule/update 的请求体: 用户自己设的告警规则
 */
public class RequestWarnRuleBean {
    private List<UserWarningRulesBean> userWarningRules;

    /**
     * Stores the caller's list itself, so changes made to that list before sending show up in the
     * body.
     */
    public void setUserWarningRules(List<UserWarningRulesBean> userWarningRules) {
        this.userWarningRules = userWarningRules;
    }

    /**
     * 一条规则: itemGroup 如 "血氧", itemName 如 "血氧饱和度", operator 如 ">=", "<";
     * warningType 10 为用户自己设的, warningLevel 10/20
     */
    public static class UserWarningRulesBean {
        /**
         * A primitive long, so it is 0 until setUserId is called.
         */
        private long userId;
        private String itemGroup;
        private String itemName;
        private String operator;
        /**
         * The threshold is an int, so fractional values cannot be expressed here.
         */
        private int valueNum;
        private String valueRemark;
        /**
         * Primitive ints, so the type and level are 0 until set, which matches none of the codes
         * listed above.
         */
        private int warningType;
        private int warningLevel;
        private String extStr;

        public void setUserId(long userId) {
            this.userId = userId;
        }

        public void setItemGroup(String itemGroup) {
            this.itemGroup = itemGroup;
        }

        public void setItemName(String itemName) {
            this.itemName = itemName;
        }

        public void setOperator(String operator) {
            this.operator = operator;
        }

        public void setValueNum(int valueNum) {
            this.valueNum = valueNum;
        }

        public void setValueRemark(String valueRemark) {
            this.valueRemark = valueRemark;
        }

        public void setWarningType(int warningType) {
            this.warningType = warningType;
        }

        public void setWarningLevel(int warningLevel) {
            this.warningLevel = warningLevel;
        }

        public void setExtStr(String extStr) {
            this.extStr = extStr;
        }
    }
}
