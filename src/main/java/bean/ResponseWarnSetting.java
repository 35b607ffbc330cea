package bean;

import java.util.List;

/**
 * warningrule/select (type 10, 自己的规则) 的结果
 */
public class ResponseWarnSetting {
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
         * 一条规则, 字段见 WarnRule
         */
        public static class WarningRulesBean extends WarnRule {
        }
    }
}
