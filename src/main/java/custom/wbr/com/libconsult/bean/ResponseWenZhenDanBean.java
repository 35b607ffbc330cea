/*
 * Holds the consult-form reply as three private fields (code, msg and a BrzDbConsultForm), with no
 * accessors declared here.
 */
package custom.wbr.com.libconsult.bean;

import custom.wbr.com.libdb.BrzDbConsultForm;

/**
 * form/select2 的返回, data 是问诊单
 */
public class ResponseWenZhenDanBean {
    private int code;
    private String msg;
    private BrzDbConsultForm data;
}
