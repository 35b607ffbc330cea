/*
 * Holds a parsed order/list reply: a code and msg envelope around a DataBean whose orderList
 * carries OrderModel entries.
 */
package ResponseBean;

import bean.OrderModel;

import java.util.List;

/**
 * order/list (我的订单) 的返回
 */
public class ResponseOrderBean {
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
         * Null when the reply has no orderList key. getOrderList hands back this same list, so
         * edits a caller makes to it are made here too.
         */
        private List<OrderModel> orderList;

        public void setPage(int page) {
            this.page = page;
        }

        public void setTotalPage(int totalPage) {
            this.totalPage = totalPage;
        }

        public List<OrderModel> getOrderList() {
            return orderList;
        }

        public void setOrderList(List<OrderModel> orderList) {
            this.orderList = orderList;
        }
    }
}
