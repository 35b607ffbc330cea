/*
 * Ignores every broadcast action except the custom-message one. For a custom message, it posts two
 * distinct Msg classes of the same name in turn on the default EventBus.
 */
package com.dranotra.dell.jpush;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import org.greenrobot.eventbus.EventBus;

import cn.jpush.android.api.JPushInterface;

/**
 * JPush 自定义消息的接收者: 每条到达的消息在 EventBus 上发出主界面的 Msg 和咨询界面的 Msg,
 * 两边都不读消息内容, 只是刷新。
 */
public class PushReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (JPushInterface.ACTION_MESSAGE_RECEIVED.equals(intent.getAction())) {
            EventBus.getDefault().post(new Msg());
            EventBus.getDefault().post(new custom.wbr.com.libconsult.bean.Msg());
        }
    }
}
