/*
 * Response wrapper for the user's own rules: code, msg and a list of WarningRulesBean. Each
 * WarningRulesBean is an empty subclass of WarnRule and adds no fields of its own.
 */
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

    public String getMsg() {
        return msg;
    }

    public DataBean getData() {
        return data;
    }

    public static class DataBean {
        /**
         * Stays null if the response had no warningRules, so check it before iterating.
         */
        private List<WarningRulesBean> warningRules;

        public List<WarningRulesBean> getWarningRules() {
            return warningRules;
        }

        /**
         * 一条规则, 字段见 WarnRule
         */
        public static class WarningRulesBean extends WarnRule {
        }
    }
}
