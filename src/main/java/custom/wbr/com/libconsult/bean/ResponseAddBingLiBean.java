/*
 * Reply holder in which code, msg and data come from the reply, while checklistId is set
 * afterwards by the caller. This pairs the reply with a local record.
 */
package custom.wbr.com.libconsult.bean;

import java.util.Map;

/**
 * checklist/addchecklist 的返回: data 里有 lastSync.
 * checklistId 是调用方带上的本地资料 id, 不来自服务器
 */
public class ResponseAddBingLiBean {
    private int code;
    private String msg;
    /**
     * Null when the reply carries no data, so getData() must be checked before reading lastSync.
     */
    private Map<String, String> data;
    /**
     * Set only through setChecklistId and 0 until then.
     */
    private long checklistId;

    public int getCode() {
        return code;
    }

    public Map<String, String> getData() {
        return data;
    }

    public long getChecklistId() {
        return checklistId;
    }

    public void setChecklistId(long checklistId) {
        this.checklistId = checklistId;
    }
}
