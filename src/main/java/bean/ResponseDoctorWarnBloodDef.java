/*
 * Holds rules regrouped per doctor. Each WarningRulesBean extends WarnDoctorRules: it takes the
 * doctor through setDoctor and that doctor's raw rules through setLst_doctorWarnRule, which also
 * rebuilds the inherited warnDoctorRules list in the converted form.
 */
package bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 按医生分好组的血氧告警规则, 一个医生一项
 */
public class ResponseDoctorWarnBloodDef {
    private DataBean data;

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
         * 一个医生和他设的规则
         */
        public static class WarningRulesBean extends WarnDoctorRules {
            private List<ResponseDoctorWarnBlood.DataBean.WarningRulesBean> lst_doctorWarnRule;

            public void setDoctor(ResponseDoctorWarnBlood.DataBean.WarningRulesBean.DoctorBean doctor) {
                // doctor is a field inherited from WarnDoctorRules and is assigned here with
                // ResponseDoctorWarnBlood's nested DoctorBean type.
                this.doctor = doctor;
            }

            public List<ResponseDoctorWarnBlood.DataBean.WarningRulesBean> getLst_doctorWarnRule() {
                return lst_doctorWarnRule;
            }

            /**
             * 同时填好 warnDoctorRules, 医生规则弹窗的 adapter 读的是它
             */
            public void setLst_doctorWarnRule(List<ResponseDoctorWarnBlood.DataBean.WarningRulesBean> lst_doctorWarnRule) {
                this.lst_doctorWarnRule = lst_doctorWarnRule;
                // warnDoctorRules gets a new list on every call, so calling again replaces the
                // earlier converted rules instead of adding to them. A null argument is stored
                // first, and then the loop throws NullPointerException.
                warnDoctorRules = new ArrayList<>();
                for (ResponseDoctorWarnBlood.DataBean.WarningRulesBean rule : lst_doctorWarnRule) {
                    // Rules are converted in order, so index i of warnDoctorRules matches index i
                    // of lst_doctorWarnRule; for example, 3 raw rules give 3 WarningRules.
                    warnDoctorRules.add(rule.toWarningRules());
                }
            }
        }
    }
}
