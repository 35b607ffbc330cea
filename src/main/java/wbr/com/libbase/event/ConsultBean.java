/*
 * Holds one consultation record that Gson fills from JSON, with each field bound to the key of the
 * same name. It is Serializable, so the whole record can be passed on at once. Its toString prints
 * every field on one line and puts the string fields in single quotes.
 */
package wbr.com.libbase.event;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * 咨询对话框左右侧布局展示的数据
 */
public class ConsultBean implements Serializable {

  /**
   * Fields missing from the JSON keep their Java defaults: 0 for numbers and null for strings.
   */
  @SerializedName("conId")
  public long conId;
  @SerializedName("conStatus")
  public int conStatus;
  @SerializedName("conUser")
  public long conUser;
  @SerializedName("count")
  public int count;
  /**
   * Kept as text, unlike startTime, which is a number; nothing here parses it.
   */
  @SerializedName("createTime")
  public String createTime;
  @SerializedName("docId")
  public long docId;
  @SerializedName("formId")
  public long formId;
  @SerializedName("imgStr")
  public String imgStr;
  @SerializedName("imgUrl")
  public String imgUrl;
  @SerializedName("nickname")
  public String nickname;
  @SerializedName("orderId")
  public long orderId;
  @SerializedName("proTitle")
  public String proTitle;
  @SerializedName("realname")
  public String realname;
  @SerializedName("refundStatus")
  public int refundStatus;
  @SerializedName("sickMsg")
  public String sickMsg;
  @SerializedName("startTime")
  public long startTime;
  @SerializedName("userGoodsId")
  public long userGoodsId;
  @SerializedName("userLevel")
  public int userLevel;
  @SerializedName("username")
  public String username;

  /**
   * A null string field prints as 'null' inside its quotes, because string concatenation turns
   * null into that text.
   */
  @Override
  public String toString() {
    return "ConsultBean{" +
            "conId=" + conId +
            ", conStatus=" + conStatus +
            ", conUser=" + conUser +
            ", count=" + count +
            ", createTime='" + createTime + '\'' +
            ", docId=" + docId +
            ", formId=" + formId +
            ", imgStr='" + imgStr + '\'' +
            ", imgUrl='" + imgUrl + '\'' +
            ", nickname='" + nickname + '\'' +
            ", orderId=" + orderId +
            ", proTitle='" + proTitle + '\'' +
            ", realname='" + realname + '\'' +
            ", refundStatus=" + refundStatus +
            ", sickMsg='" + sickMsg + '\'' +
            ", startTime=" + startTime +
            ", userGoodsId=" + userGoodsId +
            ", userLevel=" + userLevel +
            ", username='" + username + '\'' +
            '}';
  }
}
