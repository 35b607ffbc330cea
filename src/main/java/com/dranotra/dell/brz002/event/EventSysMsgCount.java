/*
 * Carries the unread system message count as one int.
 */
package com.dranotra.dell.brz002.event;

//系统消息未读数
public class EventSysMsgCount {
    public int count;

    public EventSysMsgCount(int count) {
        this.count = count;
    }
}
