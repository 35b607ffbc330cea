/*
 * Response bean for the version check: a code and msg envelope plus a DataBean payload. The
 * envelope has getters and setters, while DataBean declares getters only, so its fields are filled
 * by whatever deserializes the response.
 */
package bean;

/**
 * sys/checkversion 的结果, code 1 表示有新版本
 */
public class UICheckVersionBean {
    private int code;
    private String msg;
    /**
     * Null until set, so read it only after checking.
     */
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

    /**
     * changeType 大于 1 时提示更新, 大于等于 5 时强制更新; url 是 apk 的完整地址
     */
    public static class DataBean {
        private String appVer;
        private String url;
        private String readme;
        private int changeType;
        private String remark;

        public String getAppVer() {
            return appVer;
        }

        public String getUrl() {
            return url;
        }

        public String getReadme() {
            return readme;
        }

        public int getChangeType() {
            return changeType;
        }
    }
}
