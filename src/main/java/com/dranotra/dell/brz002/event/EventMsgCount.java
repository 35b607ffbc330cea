/*
 * Carries a follow-up message count. The setter returns this, so creating and setting can be
 * chained.
 */
package com.dranotra.dell.brz002.event;

public class EventMsgCount {

    public int followMsgCount;

    public EventMsgCount setFollowMsgCount(int followMsgCount) {
        this.followMsgCount = followMsgCount;
        return this;
    }
}
