/*
 * Holds app update details. Gson fills each field from the JSON key named in its SerializedName
 * annotation.
 */
package com.dranotra.dell.brz002.event;

import com.google.gson.annotations.SerializedName;

public class EventAppUpdate {

    /** 更新内容 */
    @SerializedName("readme")
    public String readme;

    @SerializedName("url")
    public String url;

    @SerializedName("remark")
    public String remark;

    @SerializedName("appVer")
    public String appVer;

    @SerializedName("changeType")
    public int changeType;

}
