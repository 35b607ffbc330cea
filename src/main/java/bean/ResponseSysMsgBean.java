package bean;

import java.util.List;

/**
 * 系统通知列表的结果
 */
public class ResponseSysMsgBean {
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
        private List<SysMsgListBean> sysMsgList;

        public List<SysMsgListBean> getSysMsgList() {
            return sysMsgList;
        }

        public void setSysMsgList(List<SysMsgListBean> sysMsgList) {
            this.sysMsgList = sysMsgList;
        }

        /**
         * 一条系统通知, 字段见 SysMsgBean
         */
        public static class SysMsgListBean extends SysMsgBean {
        }
    }
}
