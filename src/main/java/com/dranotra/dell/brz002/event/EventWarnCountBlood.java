/*
 * Carries the medication warning count as a single int.
 */
package com.dranotra.dell.brz002.event;

//服药预警数
public class EventWarnCountBlood {
    public int count;

    public EventWarnCountBlood(int count) {
        this.count = count;
    }
}
