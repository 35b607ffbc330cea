/*
 * Event carrying which checklist change happened, as one of the ACTION constants: info change,
 * deletion or addition.
 */
package com.dranotra.dell.brz002.event;

//新增检查清单
public class EventChecklist {
    //清单变更
    public static final int ACTION_INFO_CHANGE = 10;
    //清单新增
    public static final int ACTION_ADD = 30;
    //清单删除
    public static final int ACTION_DEL = 20;

    public int action;
    public EventChecklist(int action) {
        this.action = action;
    }
}
