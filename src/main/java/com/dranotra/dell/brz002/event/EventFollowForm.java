/*
 * Event holding an action code; ACTION_ANSWER means the follow-up form was filled in.
 */
package com.dranotra.dell.brz002.event;

//续约随访表填写后
public class EventFollowForm {
    //随访表已填写
    public static final int ACTION_ANSWER = 10;

    public int action;

    public EventFollowForm(int action) {
        this.action = action;
    }
}
