/*
 * Holds the response with doctor-set rules: code, msg and a list of WarningRulesBean. Each rule
 * can carry add, a local marker that is not part of the server data, and can be turned by
 * toWarningRules into the WarningRules shape. ResponseDoctorWarnBloodDef.setLst_doctorWarnRule
 * runs that conversion for every rule of one doctor.
 */
package bean;

import java.util.List;

/**
 * warningrule/select (type 20, 医生设的规则) 的结果, 血氧和肺功能都用这个结构
 */
public class ResponseDoctorWarnBlood {
    private int code;
    private String msg;
    private DataBean data;

    public int getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stays null if the response had no warningRules.
         */
        private List<WarningRulesBean> warningRules;

        public List<WarningRulesBean> getWarningRules() {
            return warningRules;
        }

        /**
         * 医生设的一条规则, doctor 是设规则的医生
         */
        public static class WarningRulesBean {
            private long ruleId;
            private String itemGroup;
            private String itemName;
            private String operator;
            private int valueNum;
            private int warningLevel;
            private int warningType;
            private String createTime;
            /**
             * This is the nested DoctorBean below, not the top-level bean.DoctorBean used for the
             * doctor list.
             */
            private DoctorBean doctor;
            /**
             * 分组时已归到某个医生下, 不来自服务器
             */
            private boolean add;

            public String getItemName() {
                return itemName;
            }

            public String getOperator() {
                return operator;
            }

            public int getValueNum() {
                return valueNum;
            }

            public DoctorBean getDoctor() {
                return doctor;
            }

            public boolean isAdd() {
                return add;
            }

            public void setAdd(boolean add) {
                this.add = add;
            }

            /**
             * 转成医生规则弹窗 (WarnDoctorBloodAdapter / WarnDoctorFev1Adapter) 显示用的 WarningRules
             */
            public WarningRules toWarningRules() {
                WarningRules rules = new WarningRules();
                // The fields of WarningRules are assigned directly, so they must stay visible to
                // this class.
                rules.ruleId = ruleId;
                rules.itemGroup = itemGroup;
                rules.itemName = itemName;
                rules.operator = operator;
                // valueNum is an int here but a String in WarningRules, so 90 becomes "90".
                rules.valueNum = String.valueOf(valueNum);
                rules.warningLevel = warningLevel;
                rules.warningType = warningType;
                rules.createTime = createTime;
                // The same DoctorBean object is shared by both, so a change made through one is
                // seen through the other.
                rules.doctor = doctor;
                return rules;
            }

            /**
             * 设规则的医生, docName 由医生规则弹窗直接读
             */
            public static class DoctorBean extends WarningRuleDoctor {
                /**
                 * Returns the boxed docId inherited from WarningRuleDoctor; as a Long it can be
                 * null, so unboxing it needs a check.
                 */
                public Long getDocId() {
                    return docId;
                }
            }
        }
    }
}
