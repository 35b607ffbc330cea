package ResponseBean;

/**
 * alipay/checkalipay 的返回, 与 custom.wbr.com.libconsult.bean.ResponseCheckPayBean 相同, 字段都继承自它
 */
public class ResponseCheckPayBean extends custom.wbr.com.libconsult.bean.ResponseCheckPayBean {
}
