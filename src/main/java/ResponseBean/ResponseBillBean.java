/*
 * Holds a parsed bill/list reply: code and msg around a DataBean whose billList carries the
 * BillModel rows.
 */
package ResponseBean;

import bean.BillModel;

import java.util.List;

/**
 * bill/list (收支明细) 的返回
 */
public class ResponseBillBean {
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
        private int page;
        private int totalPage;
        /**
         * Null when the reply has no billList key; callers should guard before handing it to a
         * list adapter.
         */
        private List<BillModel> billList;

        public void setPage(int page) {
            this.page = page;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public List<BillModel> getBillList() {
            return billList;
        }

        public void setBillList(List<BillModel> billList) {
            this.billList = billList;
        }
    }
}
