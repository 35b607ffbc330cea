package bean;

import java.util.List;

/**
 * warningrule/select (type 20, 肺功能) 的结果
 */
public class ResponseWarnDoctorFEV1 {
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
         * 医生设的一条规则, 和血氧的规则结构一样
         */
        public static class WarningRulesBean extends ResponseDoctorWarnBlood.DataBean.WarningRulesBean {
        }
    }
}
