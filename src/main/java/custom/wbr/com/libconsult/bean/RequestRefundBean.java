/*
 * Request body that is mostly write-only: apart from applyData, the fields have only setters. The
 * caller fills it field by field, and the images travel as a list of ImgRelatesBean.
 */
package custom.wbr.com.libconsult.bean;

import java.util.List;

/**
 * order/refund 的请求体: 订单号, 退款原因 (applyData), 备注和凭证图片
 */
public class RequestRefundBean {
    /**
     * 0 if never set.
     */
    private long orderId;
    private String applyData;
    private String remark;
    /**
     * Null until setImgRelates is called. The list reference is stored as given, so later changes
     * to that list show up here.
     */
    private List<ImgRelatesBean> imgRelates;

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getApplyData() {
        return applyData;
    }

    public void setApplyData(String applyData) {
        this.applyData = applyData;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void setImgRelates(List<ImgRelatesBean> imgRelates) {
        this.imgRelates = imgRelates;
    }

    /**
     * 退款凭证图片, imgSource 为 "2006"
     */
    public static class ImgRelatesBean {
        private String imgStr;
        private String imgUrl;
        private String imgSource;
        /**
         * 0 unless set.
         */
        private int imgNo;

        public void setImgStr(String imgStr) {
            this.imgStr = imgStr;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public void setImgSource(String imgSource) {
            this.imgSource = imgSource;
        }

        public void setImgNo(int imgNo) {
            this.imgNo = imgNo;
        }
    }
}
