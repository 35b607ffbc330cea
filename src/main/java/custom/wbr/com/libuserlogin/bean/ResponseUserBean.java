/*
 * Maps the user profile reply: a code, a message and a DataBean of profile fields, all read-only
 * here. DataBean exposes only sex, birthday, height, weight and sickness. The other profile fields
 * can be filled from the reply, but this code has no way to read them back.
 */
package custom.wbr.com.libuserlogin.bean;

/**
 * user/getuserbase 的返回, data 是用户资料
 */
public class ResponseUserBean {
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

    /**
     * sex 为 "男"/"女", birthday 为 yyyy-MM-dd, sickness 为逗号分隔的疾病 (如 "慢阻肺,哮喘")
     */
    public static class DataBean {
        private String username;
        private String realname;
        private String telephone;
        private String sex;
        private String birthday;
        /**
         * A double that stays 0.0 when the reply leaves it out, so 0 cannot be told apart from
         * missing.
         */
        private double height;
        private double weight;
        private String sickness;
        private String province;
        private String city;
        private String imgStr;
        private String imgUrl;

        public String getSex() {
            return sex;
        }

        public String getBirthday() {
            return birthday;
        }

        public double getHeight() {
            return height;
        }

        public double getWeight() {
            return weight;
        }

        public String getSickness() {
            return sickness;
        }
    }
}
