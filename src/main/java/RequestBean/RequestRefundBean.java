package RequestBean;

import java.util.List;

/**
 * order/refund 的请求体: 订单号, 退款原因 (applyData), 备注和凭证图片
 */
public class RequestRefundBean {
    private long orderId;
    private String applyData;
    private String remark;
    private List<ImgRelatesBean> imgRelates;

    public long getOrderId() {
        return orderId;
    }

    public void setOrderId(long orderId) {
        this.orderId = orderId;
    }

    public String getApplyData() {
        return applyData;
    }

    public void setApplyData(String applyData) {
        this.applyData = applyData;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public List<ImgRelatesBean> getImgRelates() {
        return imgRelates;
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
        private int imgNo;

        public String getImgStr() {
            return imgStr;
        }

        public void setImgStr(String imgStr) {
            this.imgStr = imgStr;
        }

        public String getImgUrl() {
            return imgUrl;
        }

        public void setImgUrl(String imgUrl) {
            this.imgUrl = imgUrl;
        }

        public String getImgSource() {
            return imgSource;
        }

        public void setImgSource(String imgSource) {
            this.imgSource = imgSource;
        }

        public int getImgNo() {
            return imgNo;
        }

        public void setImgNo(int imgNo) {
            this.imgNo = imgNo;
        }
    }
}
