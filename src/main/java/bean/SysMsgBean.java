/*
 * Gson maps a system message record onto public fields. Each field is bound by @SerializedName to
 * a JSON key that happens to match its name, so a Java field can be renamed without changing the
 * wire format.
 */
package bean;

import com.google.gson.annotations.SerializedName;

public class SysMsgBean {
    /**
     * When a key is absent from the JSON, Gson leaves the field at its Java default: 0 for status,
     * msgType, serNum, createDay and the ids, false for both flags, and null for the strings.
     */
    @SerializedName("status")
    public int status; // 状态
    @SerializedName("msgContent")
    public String msgContent; // 信息内容
    @SerializedName("dataSource")
    public String dataSource; // 来源
    @SerializedName("validFlag")
    public boolean validFlag; // 删除标识
    @SerializedName("lookFlag")
    public boolean lookFlag; //查阅标识
    @SerializedName("description")
    public String description; // 推送的描述
    @SerializedName("appId")
    public String appId; // 应用ID
    @SerializedName("title")
    public String title; // 推送的标题
    @SerializedName("msgType")
    public int msgType; // 消息类型
    @SerializedName("serNum")
    public int serNum;
    @SerializedName("createDay")
    public long createDay; // 发送日期
    @SerializedName("createTime")
    public String createTime; // 创建时间
    @SerializedName("updateTime")
    public String updateTime; // 更新时间
    @SerializedName("acceptId")
    public long acceptId; // 接收用户ID
    @SerializedName("msgId")
    public long msgId; // 消息ID
    @SerializedName("sendId")
    public long sendId; // 发送方用户ID
}
