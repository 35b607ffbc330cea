/*
 * Models one chat message and binds it into a two-level chat row: a parent layout picked by who
 * sent it, and a child content layout picked by msgType. getParentType and getChildType choose the
 * layouts. convertParent fills the avatar, the timestamp and the send-progress views, and
 * convertChild fills the text, photo, audio or follow-up content. The local* fields hold
 * client-side state for messages still being sent, so photos fall back to the local file and the
 * send indicators follow localSendStatus. Audio goes through the single MediaPlayerUtil player, so
 * tapping any audio row while a clip plays only stops that clip.
 */
package adapter.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libconsult.voice.MediaPlayerUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Pattern;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 消息对话
 */
public class ChatMsg implements INestedItem {
    public String acceptId;
    public String createTime;
    public String lookFlag;
    /**
     * Holds the text of text messages. For photos it is a path whose part before "||" is resolved
     * with SpfUser.getRealUrl, for audio it is the source handed to the player, and for follow-ups
     * the part before "||" is shown.
     */
    public String msgContent;
    public String id;
    /**
     * Compared with createBy in getParentType; when the two match, the message is drawn on the
     * receive side.
     */
    public String docId;
    /**
     * Content kind code: "1" text, "2" photo, "3" audio, "4" follow-up form; any other value
     * renders as text.
     */
    public String msgType;
    public String remark;
    public String updateTime;
    public boolean validFlag;
    /**
     * Avatar path of the other party for received messages, resolved with SpfUser.getRealUrl
     * before loading.
     */
    public String recImgUrl;
    public String followFormId;
    public String followPlanId;
    public String doctorValid;
    public String patientValid;
    public String patientListValid;
    public String createDay;
    public String createBy;
    public String updateBy;
    public String msgUrl;
    public String status;
    /**
     * Audio duration as a number string, shown with a trailing apostrophe; a value that does not
     * parse shows as 0.
     */
    public String extInt;
    public String localUploadAudio;
    public String localUploadPhoto;
    //发送状态（-1 发送失败，0 发送中）
    public String localSendStatus;
    //本地发送用户，记住该消息是谁发的
    public String localUserId;

    @Override
    public String toString() {
        return "ChatMsg{" +
                "acceptId='" + acceptId + '\'' +
                ", createTime='" + createTime + '\'' +
                ", lookFlag='" + lookFlag + '\'' +
                ", msgContent='" + msgContent + '\'' +
                ", id='" + id + '\'' +
                ", docId='" + docId + '\'' +
                ", msgType='" + msgType + '\'' +
                ", remark='" + remark + '\'' +
                ", updateTime='" + updateTime + '\'' +
                ", validFlag=" + validFlag +
                ", recImgUrl='" + recImgUrl + '\'' +
                ", followFormId='" + followFormId + '\'' +
                ", followPlanId='" + followPlanId + '\'' +
                ", doctorValid='" + doctorValid + '\'' +
                ", patientValid='" + patientValid + '\'' +
                ", patientListValid='" + patientListValid + '\'' +
                ", createDay='" + createDay + '\'' +
                ", createBy='" + createBy + '\'' +
                ", updateBy='" + updateBy + '\'' +
                ", msgUrl='" + msgUrl + '\'' +
                ", status='" + status + '\'' +
                ", localUploadAudio='" + localUploadAudio + '\'' +
                ", localUploadPhoto='" + localUploadPhoto + '\'' +
                ", localSendStatus='" + localSendStatus + '\'' +
                ", localUserId='" + localUserId + '\'' +
                ", extInt='" + extInt + '\'' +
                '}';
    }

    //-----------------------implement INestedItem------------------------------------

    @Override
    public int getParentType() {
        // TextUtils.equals treats two nulls as equal, so a message with neither docId nor createBy
        // set also lands on the receive side.
        if (TextUtils.equals(docId, createBy)) {
            return MsgConstants.MSG_RECEIVE;
        } else {
            return MsgConstants.MSG_SEND;
        }
    }

    @Override
    public int getChildType() {
        // Any other value, null included, falls through to TYPE_TEXT; no code maps to TYPE_VIDEO.
        if (TextUtils.equals(msgType, "1")) {
            return MsgConstants.TYPE_TEXT;
        } else if (TextUtils.equals(msgType, "2")) {
            return MsgConstants.TYPE_PHOTO;
        } else if (TextUtils.equals(msgType, "3")) {
            return MsgConstants.TYPE_AUDIO;
        } else if (TextUtils.equals(msgType, "4")) {
            return MsgConstants.TYPE_FOLLOW;
        }
        return MsgConstants.TYPE_TEXT;
    }

    /**
     * Partial rebind for when only the send state changes: it touches just the progress and
     * failure views, and does nothing for received messages.
     */
    @Override
    public void convertParent(BaseNestedHolder helper, List<Object> payloads) {
        if (getParentType() == MsgConstants.MSG_SEND) {
            //发送消息，区分上传成功和失败
            ProgressBar progress = helper.getView(R.id.right_progress);
            ImageView sendFail = helper.getView(R.id.right_warn);
            // "0" shows the spinner and "-1" shows the warning icon; any other value, such as
            // after a successful send, hides both.
            progress.setVisibility(TextUtils.equals("0", localSendStatus) ? View.VISIBLE : View.GONE);
            sendFail.setVisibility(TextUtils.equals("-1", localSendStatus) ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void convertParent(BaseNestedHolder helper) {
        int parentType = getParentType();
        if (parentType == MsgConstants.MSG_SEND) {
            //发送消息
            ProgressBar progress = helper.getView(R.id.right_progress);
            //区分上传成功和失败
            ImageView sendFail = helper.getView(R.id.right_warn);
            //头像
            ImageView userAvatar = helper.getView(R.id.right_avatar);
            // Sent rows show the current user's stored avatar, not an image carried by the
            // message.
            String currUserAvatar = SpfUser.getInstance().getCurrUserAvatar();
            LoaderFactory.getInstance().getImage().displayImage(currUserAvatar, userAvatar,
                    wbr.com.libbase.R.drawable.ic_default_user);
            progress.setVisibility(TextUtils.equals("0", localSendStatus) ? View.VISIBLE : View.GONE);
            sendFail.setVisibility(TextUtils.equals("-1", localSendStatus) ? View.VISIBLE : View.GONE);
            //时间
            TextView timestamp = helper.getView(R.id.tv_timestamp);
            timestamp.setText(createTime);
        } else if (parentType == MsgConstants.MSG_RECEIVE) {
            //收到消息
            ImageView userAvatar = helper.getView(R.id.left_avatar);
            String realUrl = SpfUser.getRealUrl(recImgUrl);
            LoaderFactory.getInstance().getImage().displayImage(realUrl, userAvatar,
                    wbr.com.libbase.R.drawable.ic_default_doctor);

            //时间
            TextView timestamp = helper.getView(R.id.tv_timestamp);
            timestamp.setText(createTime);
        }
    }

    @Override
    public void convertChild(final BaseNestedHolder.ChildHolder helper) {
        final Context context = helper.childView.getContext();
        int type = getChildType();
        if (type == MsgConstants.TYPE_TEXT) {
            //文本
            TextView textView = helper.getView(R.id.msg_text);
            textView.setText(this.msgContent + "");
            // Matches http, https or ftp URLs, or host names starting with www, each with an
            // optional port and path, ignoring case.
            Pattern p = Pattern.compile(
                    "((http[s]{0,1}|ftp)://[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)|(www.[a-zA-Z0-9\\.\\-]+\\.([a-zA-Z]{2,4})(:\\d+)?(/[a-zA-Z0-9\\.\\-~!@#$%^&*+?:_/=<>]*)?)",
                    Pattern.CASE_INSENSITIVE);
            // The empty scheme means the matched text is used as the link target without any
            // prefix.
            Linkify.addLinks(textView, p, "");
        } else if (type == MsgConstants.TYPE_PHOTO) {
            //图片
            final ImageView msgPhoto = helper.getView(R.id.msg_photo);
            String contentUrl = getContentUrl();
            LoaderFactory.getInstance().getImage().displayImage(contentUrl, msgPhoto,
                    R.drawable.picture_image_placeholder);
            msgPhoto.setOnClickListener(v -> showLarge(context));
        } else if (type == MsgConstants.TYPE_AUDIO) {
            //语音
            TextView msgAudio = helper.getView(R.id.msg_audio);
            int audioTime = 0;
            try {
                // For example, extInt "12" shows 12'; a null or non-numeric value keeps 0 and
                // shows 0'.
                audioTime = Integer.parseInt(extInt);
            } catch (Exception e) {
            }
            msgAudio.setText(audioTime + "'");
            final ImageView msgAudioIcon = helper.getView(R.id.msg_audio_icon);
            // Left-facing animation for received clips, right-facing for sent ones.
            final int imageId = getParentType() == MsgConstants.MSG_RECEIVE ?
                    wbr.com.libbase.R.drawable.voice_ani_left : wbr.com.libbase.R.drawable.voice_ani_right;
            msgAudioIcon.setImageResource(imageId);
            msgAudioIcon.setOnClickListener(v -> {
                int iconId = getParentType() == MsgConstants.MSG_RECEIVE ?
                        wbr.com.libbase.R.drawable.voice_ani_left : wbr.com.libbase.R.drawable.voice_ani_right;
                // The player is shared by every row, so while any clip plays this tap only stops
                // it; a second tap is needed to start this clip.
                if (MediaPlayerUtil.getMediaPlayer().isPlaying()) {
                    MediaPlayerUtil.getMediaPlayer().stopPlay();
                    msgAudioIcon.setImageResource(iconId);
                    msgAudioIcon.clearAnimation();
                } else {
                    //语音播放
                    msgAudioIcon.setImageResource(iconId);
                    // The cast needs the voice_ani drawables to be AnimationDrawable resources.
                    AnimationDrawable frameAnimation = (AnimationDrawable) msgAudioIcon.getDrawable();
                    frameAnimation.start();
                    // On completion the idle icon is restored; on error a toast is shown and the
                    // listener returns false.
                    MediaPlayerUtil.getMediaPlayer().setListener(player -> {
                        msgAudioIcon.setImageResource(iconId);
                        msgAudioIcon.clearAnimation();
                    }).setListener((player, what, extra) -> {
                        ToastUtils.showToast(context, "抱歉！无效语音，无法播放");
                        return false;
                    }).player(msgContent);

                }

            });
        } else if (type == MsgConstants.TYPE_VIDEO) {
            //小视频
        } else if (type == MsgConstants.TYPE_FOLLOW) {
            //随访
            String msgFollow = msgContent;
            try {
                // For example, "Survey A||123" shows "Survey A"; if the split throws, the whole
                // msgContent is kept.
                msgFollow = msgContent.split("\\|\\|")[0];
            } catch (Exception e) {
            }
            TextView followQuestion = helper.getView(R.id.msg_follow);
            followQuestion.setText("[随访问卷]" + msgFollow);
        }
    }

    /**
     * Opens a one-image preview starting at index 0. It needs both a non-empty msgContent and a
     * non-empty URL, so a photo still uploading shows the not-found toast instead. Nothing happens
     * if the context does not resolve to an Activity.
     */
    private void showLarge(Context context) {
        ArrayList<String> url = new ArrayList<>();
        String contentUrl = getContentUrl();
        if (TextUtils.isEmpty(msgContent) || TextUtils.isEmpty(contentUrl)) {
            ToastUtils.showToast(context, "图片不存在");
            return;
        }
        url.add(contentUrl);
        Activity activityByContext = ActivityUtils.getActivityByContext(context);
        if (activityByContext != null) {
            LoaderFactory.getInstance().getPicture().startPreview(activityByContext, 0, url);
        }
    }

    /**
     * Builds the photo URL used by both thumbnail binding and the preview.
     */
    private String getContentUrl() {
        String contentUrl;
        if (TextUtils.isEmpty(msgContent)) {
            //上传中的图片，直接取本地地址
            contentUrl = "file://" + localUploadPhoto;
        } else {
            contentUrl = msgContent;
            // Only the segment before the first "||" is resolved; for example, "img/a.jpg||x"
            // resolves "img/a.jpg".
            if (msgContent.contains("||")) {
                contentUrl = msgContent.split("\\|\\|")[0];
                contentUrl = SpfUser.getRealUrl(contentUrl);
            } else {
                contentUrl = SpfUser.getRealUrl(contentUrl);
            }
        }
        return contentUrl;
    }


}
