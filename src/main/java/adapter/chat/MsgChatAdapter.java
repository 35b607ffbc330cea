/*
 * Chat list adapter over ChatMsg that supplies the layouts for the nested holder. It gives one
 * parent layout per side and one child layout per content type, and it tells the base adapter
 * which container id to use for a child type.
 */
package adapter.chat;

import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dranotra.dell.brz002.R;

import java.util.List;

public class MsgChatAdapter extends BaseNestedAdapter<ChatMsg> {

    public MsgChatAdapter(List<ChatMsg> data) {
        super(data);
    }

    @Override
    protected void addParentLayoutId(SparseArray<Integer> parent) {
        // Keys are getParentType results, so receive and send rows inflate different bubbles.
        parent.put(MsgConstants.MSG_RECEIVE, R.layout.layout_item_chat_msg_receive);
        parent.put(MsgConstants.MSG_SEND, R.layout.layout_item_chat_msg_send);
    }

    @Override
    protected View getChildLayoutView(int viewType, ViewGroup parent) {
        // Covers every child type constant; the child view is inflated unattached so the base
        // adapter can place it.
        int layoutId = 0;
        if (viewType == MsgConstants.TYPE_TEXT) {
            layoutId = R.layout.layout_chat_msg_text;
        } else if (viewType == MsgConstants.TYPE_AUDIO) {
            layoutId = R.layout.layout_chat_msg_audio;
        } else if (viewType == MsgConstants.TYPE_VIDEO) {
            layoutId = R.layout.layout_chat_msg_video;
        } else if (viewType == MsgConstants.TYPE_FOLLOW) {
            layoutId = R.layout.layout_chat_msg_follow;
        } else if (viewType == MsgConstants.TYPE_PHOTO) {
            layoutId = R.layout.layout_chat_msg_photo;
        }
        return LayoutInflater.from(mContext).inflate(layoutId, parent, false);
    }

    @Override
    protected int getChildContainerView(int viewType) {
        // Text maps to left_layout and photo to right_layout; every other type returns 0.
        int result = 0;
        if (viewType == MsgConstants.TYPE_TEXT) {
            result = R.id.left_layout;
        } else if (viewType == MsgConstants.TYPE_PHOTO) {
            result = R.id.right_layout;
        }
        return result;
    }

}
