package ResponseBean;

import bean.DoctorInfo;

/**
 * doctor/doctorinfo 的返回, data 是医生详情
 */
public class ResponseDoctorInfoBean {
    private int code;
    private String msg;
    private DoctorInfo data;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getMsg() {
        return msg;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public DoctorInfo getData() {
        return data;
    }

    public void setData(DoctorInfo data) {
        this.data = data;
    }
}
