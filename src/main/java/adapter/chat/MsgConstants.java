/*
 * Integer codes for message content kinds (child types) and for bubble side (parent types),
 * numbered independently.
 */
package adapter.chat;

public interface MsgConstants {
    //子消息类型
    int TYPE_TEXT = 0;
    int TYPE_PHOTO = 1;
    int TYPE_AUDIO = 2;
    int TYPE_VIDEO = 3;
    //随访表单
    int TYPE_FOLLOW = 4;

    //接收的消息
    int MSG_RECEIVE = 0;
    //发送的消息
    int MSG_SEND = 1;
    int MSG_TIPS = 2;

}
