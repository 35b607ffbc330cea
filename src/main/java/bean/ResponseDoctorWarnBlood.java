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

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DataBean getData() {
        return data;
    }

    public void setData(DataBean data) {
        this.data = data;
    }

    public static class DataBean {
        private List<WarningRulesBean> warningRules;

        public List<WarningRulesBean> getWarningRules() {
            return warningRules;
        }

        public void setWarningRules(List<WarningRulesBean> warningRules) {
            this.warningRules = warningRules;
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
            private DoctorBean doctor;
            /**
             * 分组时已归到某个医生下, 不来自服务器
             */
            private boolean add;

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

            public int getValueNum() {
                return valueNum;
            }

            public void setValueNum(int valueNum) {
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

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public DoctorBean getDoctor() {
                return doctor;
            }

            public void setDoctor(DoctorBean doctor) {
                this.doctor = doctor;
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
                rules.ruleId = ruleId;
                rules.itemGroup = itemGroup;
                rules.itemName = itemName;
                rules.operator = operator;
                rules.valueNum = String.valueOf(valueNum);
                rules.warningLevel = warningLevel;
                rules.warningType = warningType;
                rules.createTime = createTime;
                rules.doctor = doctor;
                return rules;
            }

            /**
             * 设规则的医生, docName 由医生规则弹窗直接读
             */
            public static class DoctorBean extends WarningRuleDoctor {
                public Long getDocId() {
                    return docId;
                }
            }
        }
    }
}
