package bean;

/**
 * warningrule/select 的请求体: type 10 查自己的规则, 20 查医生设的规则
 */
public class RequestWarnSelectBean {
    private int type;
    private UserWarningRuleBean userWarningRule;

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public UserWarningRuleBean getUserWarningRule() {
        return userWarningRule;
    }

    public void setUserWarningRule(UserWarningRuleBean userWarningRule) {
        this.userWarningRule = userWarningRule;
    }

    /**
     * 按检测项目组查, 如 "血氧", "肺功能"
     */
    public static class UserWarningRuleBean {
        private String itemGroup;

        public String getItemGroup() {
            return itemGroup;
        }

        public void setItemGroup(String itemGroup) {
            this.itemGroup = itemGroup;
        }
    }
}
