/*
 * Carries one int count tied to the FEV1 measurement.
 */
package com.dranotra.dell.brz002.event;

//第一秒用力呼气测量数值
public class EventWarnCountFev1 {
    public int count;

    public EventWarnCountFev1(int count) {
        this.count = count;
    }
}
