/*
 * Reports whether saving server data to the database has finished, along with a message.
 */
package com.dranotra.dell.brz002.event;

//读取后台数据后保存到数据库完成
public class EventSyncDaily {

    public boolean finish;
    public String msg;

    public EventSyncDaily(boolean finish, String msg){
        this.finish = finish;
        this.msg = msg;
    }
}
