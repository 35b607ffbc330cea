/*
 * Response wrapper with code, msg and data, where the outer fields have getters and setters. data
 * wraps the list of ResponseFollowBean items and has only a getter.
 */
package bean;

import java.util.List;

/**
 * follow/listbypage (我的医生) 的结果
 */
public class ResponseFollowListBean {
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
        /**
         * Stays null if the response had no followList, so check it before iterating.
         */
        private List<ResponseFollowBean> followList;

        public List<ResponseFollowBean> getFollowList() {
            return followList;
        }
    }
}
