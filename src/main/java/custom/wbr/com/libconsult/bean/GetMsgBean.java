package custom.wbr.com.libconsult.bean;

/**
 * consultmsg/listbypage (按页取问诊消息) 的返回, 结构与 ResponseConsultMsgBean 相同, 字段和 DataBean 都继承自它
 */
public class GetMsgBean extends ResponseConsultMsgBean {
}
