/*
 * Stores one chat message of a consultation in the local LitePal database, with fields named to
 * match the server's JSON. Both constructors stamp localUserId with the user who is logged in at
 * construction time. loadByConId reads back one consultation's messages in creation order, and
 * isSelfSend compares the sender with that stamped user.
 */
package custom.wbr.com.libdb;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.SpfUser;

/**
 * 聊天记录的数据库记录bean
 */
public class DbChat extends DataSupport{

    public DbChat() {
        // localUserId is set only from the current login, so a record built before a user switch
        // keeps the earlier user.
        this.localUserId = SpfUser.getInstance().getCurrUserId();
    }

    public DbChat(long conId, int msgType, long acceptUser, long sendUser) {
        // A locally composed message starts at -2, which the statusFlag comment lists as
        // "sending".
        statusFlag = -2;
        this.conId = conId;
        this.msgType = msgType;
        this.acceptUser = acceptUser;
        this.sendUser = sendUser;
        this.localUserId = SpfUser.getInstance().getCurrUserId();
    }

    @SerializedName("acceptUser")
    public long acceptUser;
    /**     咨询内容DbConsult表id          */
    @SerializedName("conId")
    public long conId;
    /**     生成时间          */
    @SerializedName("createTime")
    public String createTime;
    /**用户id        */
    public long localUserId;

    /*
    * 0未读，1已读
    * */
    @SerializedName("lookFlag")
    public boolean lookFlag;
    /**     消息内容          */
    @SerializedName("msgContent")
    public String msgContent;
    /**     消息id          */
    @SerializedName("msgId")
    public long msgId;
    /**     消息类型：1：文字：2:json数据（图列数据）3.图片（url）用,号分割 4.语音(url)5.视频(url)   */
    @SerializedName("msgType")
    public int msgType;
    /**     字段可以用于存储其他消息类型          */
    @SerializedName("remark")
    public String remark;
    /**发送信息的人        */
    @SerializedName("sendUser")
    public long sendUser;
    /**消息排序        */
    @SerializedName("serNum")
    public int serNum;
    /**       0是未发送 1是发送失败  -2是正在发送  -1已经读取到  */
    public int statusFlag;
    /**修改时间        */
    @SerializedName("updateTime")
    public String updateTime;
    /**     0 无效 1有效          */
    @SerializedName("validFlag")
    public boolean validFlag;

    public static List<DbChat> loadByConId(long conId) {
        // createTime is a String, so this sorts by text; the order is chronological only if every
        // stored time uses the same fixed-width format.
        return DataSupport.where("conId = ?", String.valueOf(conId))
                .order("createTime asc")
                .find(DbChat.class);
    }

    @Override
    public String toString() {
        return new StringBuffer("DbChat{")
                .append("acceptUser=").append(acceptUser)
                .append(", conId=").append(conId)
                .append(", createTime='").append(createTime).append('\'')
                .append(", localUserId=").append(localUserId)
                .append(", lookFlag=").append(lookFlag)
                .append(", msgContent='").append(msgContent).append('\'')
                .append(", msgId=").append(msgId)
                .append(", msgType=").append(msgType)
                .append(", remark='").append(remark).append('\'')
                .append(", sendUser=").append(sendUser)
                .append(", serNum=").append(serNum)
                .append(", statusFlag=").append(statusFlag)
                .append(", updateTime='").append(updateTime).append('\'')
                .append(", validFlag=").append(validFlag)
                .append('}').toString();
    }

    public boolean isSelfSend(){
        // The comparison uses the user stamped at construction, not whoever is logged in when this
        // is called.
        return sendUser == localUserId;
    }
}
