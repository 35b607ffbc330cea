package custom.wbr.com.libconsult.bean;

import custom.wbr.com.libdb.BrzDbConsultForm;

/**
 * form/select2 的返回, data 是问诊单
 */
public class ResponseWenZhenDanBean {
    private int code;
    private String msg;
    private BrzDbConsultForm data;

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

    public BrzDbConsultForm getData() {
        return data;
    }

    public void setData(BrzDbConsultForm data) {
        this.data = data;
    }
}
