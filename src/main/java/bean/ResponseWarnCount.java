/*
 * Response wrapper whose data carries one count; all three outer fields are read-only.
 */
package bean;

/**
 * warningrule/count 的结果: 医生设的告警规则数
 */
public class ResponseWarnCount {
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
         * A primitive int, so getCount returns 0 when no count was given.
         */
        private int count;

        public int getCount() {
            return count;
        }
    }
}
