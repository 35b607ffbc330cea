package bean;

import com.google.gson.annotations.SerializedName;

/**
 * monitorData/delete 等监测数据接口的返回, 只看 code
 */
public class ResponseMonitor {

    @SerializedName("code")
    public int code;
    @SerializedName("msg")
    public String msg;
    @SerializedName("timestamp")
    public long timestamp;
}
