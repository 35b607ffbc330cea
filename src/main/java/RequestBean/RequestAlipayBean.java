package RequestBean;

/**
 * alipay/alipayorderstr 的请求体, 与 custom.wbr.com.libconsult.bean.RequestAlipayBean 相同, 字段和内部类都继承自它
 */
public class RequestAlipayBean extends custom.wbr.com.libconsult.bean.RequestAlipayBean {
}
