package RequestBean;

/**
 * order/refund 的请求体, 与 custom.wbr.com.libconsult.bean.RequestRefundBean 相同, 字段和 ImgRelatesBean 都继承自它
 */
public class RequestRefundBean extends custom.wbr.com.libconsult.bean.RequestRefundBean {
}
