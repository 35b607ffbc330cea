/*
 * Response holding code, msg and a list of DBSymptom rows, with setters only and no getters.
 */
package bean;

import custom.wbr.com.libdb.DBSymptom;

import java.util.List;

/**
 * base/list 的结果: 症状字典
 */
public class ResponseSymptomBean {
    private int code;
    private String msg;
    private List<DBSymptom> data;

    public void setCode(int code) {
        this.code = code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public void setData(List<DBSymptom> data) {
        this.data = data;
    }
}
