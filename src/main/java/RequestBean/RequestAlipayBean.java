package RequestBean;

/**
 * alipay/alipayorderstr 的请求体: {order:{orderId, buyCost}, userGoods:{goodsName}}
 */
public class RequestAlipayBean {
    private OrderBean order;
    private UserGoodsBean userGoods;

    public OrderBean getOrder() {
        return order;
    }

    public void setOrder(OrderBean order) {
        this.order = order;
    }

    public UserGoodsBean getUserGoods() {
        return userGoods;
    }

    public void setUserGoods(UserGoodsBean userGoods) {
        this.userGoods = userGoods;
    }

    public static class OrderBean {
        private long orderId;
        private double buyCost;

        public long getOrderId() {
            return orderId;
        }

        public void setOrderId(long orderId) {
            this.orderId = orderId;
        }

        public double getBuyCost() {
            return buyCost;
        }

        public void setBuyCost(double buyCost) {
            this.buyCost = buyCost;
        }
    }

    public static class UserGoodsBean {
        private String goodsName;

        public String getGoodsName() {
            return goodsName;
        }

        public void setGoodsName(String goodsName) {
            this.goodsName = goodsName;
        }
    }
}
