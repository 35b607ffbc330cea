package ResponseBean;

/**
 * order/refund 的返回, 与 custom.wbr.com.libconsult.bean.ResponseRefundBean 相同, 字段都继承自它
 */
public class ResponseRefundBean extends custom.wbr.com.libconsult.bean.ResponseRefundBean {
}
