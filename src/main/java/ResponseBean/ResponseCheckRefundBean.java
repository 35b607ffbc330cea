package ResponseBean;

/**
 * order/checkrefund 的返回, 与 custom.wbr.com.libconsult.bean.ResponseCheckRefundBean 相同, 字段都继承自它
 */
public class ResponseCheckRefundBean extends custom.wbr.com.libconsult.bean.ResponseCheckRefundBean {
}
