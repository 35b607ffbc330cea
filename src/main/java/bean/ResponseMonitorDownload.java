/*
 * Gson-mapped response envelope in which code, msg and timestamp wrap a MonitorDataList payload
 * held in data.
 */
package bean;

import com.google.gson.annotations.SerializedName;

public class ResponseMonitorDownload {

    @SerializedName("code")
    public int code;
    @SerializedName("data")
    public MonitorDataList data;
    @SerializedName("msg")
    public String msg;
    @SerializedName("timestamp")
    public long timestamp;
}
