package ResponseBean;

/**
 * user/sendcode 的返回, 与 custom.wbr.com.libuserlogin.bean.ResponseVcodeBean 相同, 字段都继承自它
 */
public class ResponseVcodeBean extends custom.wbr.com.libuserlogin.bean.ResponseVcodeBean {
}
