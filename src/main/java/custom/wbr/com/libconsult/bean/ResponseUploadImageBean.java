package custom.wbr.com.libconsult.bean;

/**
 * file/uploadimgs 的返回, 与 ResponseBean.ResponseUploadImageBean 相同, 字段都继承自它
 */
public class ResponseUploadImageBean extends ResponseBean.ResponseUploadImageBean {
}
