/*
 * A mutable holder with no logic. All fields start at Java defaults, 0 for code and status and
 * null for the rest, and are set only through the setters.
 */
package wbr.com.libbase.event;

import java.util.Map;

/**
 * 通用事件消息，由 EventMessageBuilder 构建。
 */
public class EventMessage {

    private int code;
    private int status;
    private String content;
    private String message;
    private String text;
    /**
     * An untyped payload. Receivers cast it to whatever type the sender stored.
     */
    private Object obj;
    private Map<String, Object> map;

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public Object getObj() {
        return obj;
    }

    public void setObj(Object obj) {
        this.obj = obj;
    }

    public Map<String, Object> getMap() {
        return map;
    }

    public void setMap(Map<String, Object> map) {
        // The map reference is stored as given, so later changes by the caller show through
        // getMap.
        this.map = map;
    }
}
