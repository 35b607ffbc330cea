package ResponseBean;

/**
 * doctor/doctorinfo 的返回, 与 custom.wbr.com.libconsult.bean.ResponseDoctorInfoBean 相同, 字段都继承自它
 */
public class ResponseDoctorInfoBean extends custom.wbr.com.libconsult.bean.ResponseDoctorInfoBean {
}
