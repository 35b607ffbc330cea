package ResponseBean;

/**
 * alipay/alipayorderstr 的返回, 与 custom.wbr.com.libconsult.bean.ResponseAliPayBean 相同, 字段都继承自它
 */
public class ResponseAliPayBean extends custom.wbr.com.libconsult.bean.ResponseAliPayBean {
}
