/*
 * Holder for the order-detail reply. data pairs an OrderModel with its BrzDbConsultForm, so one
 * call returns both.
 */
package custom.wbr.com.libconsult.bean;

import bean.OrderModel;

import custom.wbr.com.libdb.BrzDbConsultForm;

/**
 * order/select2 (订单详情) 的返回: 订单和它的问诊单
 */
public class ResponseOrderInfoBean {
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

    /**
     * Getter-only; either part is null if the reply leaves it out.
     */
    public static class DataBean {
        private OrderModel order;
        /**
         * Uses the local table type, so the form can be stored in the database without converting
         * it.
         */
        private BrzDbConsultForm consultForm;

        public OrderModel getOrder() {
            return order;
        }

        public BrzDbConsultForm getConsultForm() {
            return consultForm;
        }
    }
}
