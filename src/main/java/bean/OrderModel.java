/*
 * Holds one order: request paging fields (token, page, size, image size), then order identity,
 * buyer, cost, payment, status and refund details. Every field is public and has a matching getter
 * but no setter, so values are set by direct assignment.
 */
package bean;

public class OrderModel {

    public String token;      //用户登录凭证
    public String page;       //当前页码
    /**
     * Page and size are kept as strings, unlike the numeric order fields, so callers must convert
     * them before doing arithmetic.
     */
    public String size;       //每页记录个数
    public String imgSize;        //图片分辨率

    public String userGoodss;
    /**
     * serNum is an int here, while FeedBackBean keeps its serNum as a string.
     */
    public int serNum;

    public String createTime;
    public String updateTime;
    public long orderId;
    public int orderType;

    public long buyer;
    public double buyCost;
    public String payAccount;
    public String accountType;
    public String payTime;
    public String payId;

    public int orderStatus;
    public boolean validFlag;
    public String refundTime;
    public String refundCause;
    public String remark;


    public String getToken() {
        return token;
    }

    public String getPage() {
        return page;
    }

    public String getSize() {
        return size;
    }

    public String getImgSize() {
        return imgSize;
    }

    public String getUserGoodss() {
        return userGoodss;
    }

    public int getSerNum() {
        return serNum;
    }

    public String getCreateTime() {
        return createTime;
    }

    public String getUpdateTime() {
        return updateTime;
    }

    public long getOrderId() {
        return orderId;
    }

    public int getOrderType() {
        return orderType;
    }

    public long getBuyer() {
        return buyer;
    }

    public double getBuyCost() {
        return buyCost;
    }

    public String getPayAccount() {
        return payAccount;
    }

    public String getAccountType() {
        return accountType;
    }

    public String getPayTime() {
        return payTime;
    }

    public String getPayId() {
        return payId;
    }

    public int getOrderStatus() {
        return orderStatus;
    }

    /**
     * The boolean getter uses the is prefix, so bean-style tools name this property validFlag.
     */
    public boolean isValidFlag() {
        return validFlag;
    }

    public String getRefundTime() {
        return refundTime;
    }

    public String getRefundCause() {
        return refundCause;
    }

    public String getRemark() {
        return remark;
    }
}
