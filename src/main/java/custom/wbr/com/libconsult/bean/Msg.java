/*
 * Models one chat message: its content, sent or received direction, creation time, message, sender
 * and consultation ids, and integer flags for content type, position, download and success. The
 * two-argument constructor stamps the current time as text. The no-argument constructor leaves
 * type, content and time null for the setters to fill.
 */
package custom.wbr.com.libconsult.bean;

import android.text.TextUtils;

import wbr.com.libbase.TelCheck;

public class Msg {
    /**
     * contentType, pos and downloadFlag start at 0 unless they are set.
     */
    private int contentType = 0;
    private int pos = 0;
    private int downloadFlag = 0;

    public int getDownloadFlag() {
        return downloadFlag;
    }

    public void setDownloadFlag(int downloadFlag) {
        this.downloadFlag = downloadFlag;
    }

    /**
     * 消息类型
     */
    private TYPE type;

    public void setType(TYPE type) {
        this.type = type;
    }

    /**
     * 消息内容
     */
    private String content;

    /**
     * 消息时间
     */
    private String createTime;

    public TYPE getType() {
        return type;
    }

    public String getContent() {
        return content;
    }

    public int getContentType() {
        return contentType;
    }

    public void setContentType(int contentType) {
        this.contentType = contentType;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    public String getMsgId() {
        return msgId;
    }

    public String getSendUser() {
        return sendUser;
    }

    public void setSendUser(String sendUser) {
        this.sendUser = sendUser;
    }

    private String msgId;
    private String sendUser;
    private String conId;
    private int success;


    private String remark;


    /**
     * A null or empty conId is replaced by an empty string and stored, so callers never get null
     * here.
     */
    public String getConId() {
        if (TextUtils.isEmpty(conId)) {
            conId = "";
        }
        return conId;
    }

    /**
     * Returns the stored int as it is, or 0 when it was never set.
     */
    public int isSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public int getPos() {
        return pos;
    }

    public void setPos(int pos) {
        this.pos = pos;
    }

    public void setConId(String conId) {

        this.conId = conId;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }





    /**
     * 收到消息和发送消息
     */
    public enum TYPE {
        RECEIVED, SENT
    }


    public Msg() {
    }

    public Msg(String content, TYPE type) {
        super();
        this.content = content;
        this.type = type;
        // The current epoch milliseconds are passed as a string to TelCheck.timeFormat with this
        // pattern, and contentType is reset to 0.
        this.createTime = TelCheck.timeFormat (System.currentTimeMillis()+"", "yyyy-MM-dd HH:mm:sss");
        contentType = 0;

    }

}
