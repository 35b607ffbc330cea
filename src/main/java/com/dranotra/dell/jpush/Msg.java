package com.dranotra.dell.jpush;

/**
 * 推送消息到达时在 EventBus 上发出的事件; MainActivity 订阅它, 不带数据。
 */
public class Msg {
}
