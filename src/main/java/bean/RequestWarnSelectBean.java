/*
 * Request body that pairs a rule type with a UserWarningRuleBean filter naming one item group.
 */
package bean;

/**
 * warningrule/select 的请求体: type 10 查自己的规则, 20 查医生设的规则
 */
public class RequestWarnSelectBean {
    private int type;
    private UserWarningRuleBean userWarningRule;

    /**
     * 按检测项目组查, 如 "血氧", "肺功能"
     */
    public static class UserWarningRuleBean {
        private String itemGroup;

        public void setItemGroup(String itemGroup) {
            this.itemGroup = itemGroup;
        }
    }
}
