/*
 * Draws chat rows in which every row has both a received (left) and a self-sent (right) layout.
 * convert shows one side based on isSelfSend and then fills it through handleRight or handleLeft.
 * msgType chooses the content: 10 text, 20 image, 30 consultation form (filled only on the right),
 * 40 voice. Voice playback uses the single player from MediaPlayerUtil, which is stopped whenever
 * a row is recycled. A form message loads its form from the local database, formats symptoms,
 * medicines and histories as text, and builds a nested BingLiAdapter for the form's check records.
 * A failed send is retried through ISendMsg.
 */
package custom.wbr.com.libconsult.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.viewholder.BaseViewHolder;

import custom.wbr.com.libcommonview.MyListView;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.voice.MediaPlayerUtil;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbConsultForm;
import custom.wbr.com.libdb.BrzDbImgRelates;
import custom.wbr.com.libdb.DBConsultFormChecklists;
import custom.wbr.com.libdb.DBConsultImgRelatesBean;
import custom.wbr.com.libdb.DbChat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ScreenUtils;
import wbr.com.libbase.utils.TimeAgoUtils;
import wbr.com.libbase.utils.ToastUtils;

public class ChatMsgAdapter extends BaseQuickAdapter<DbChat, BaseViewHolder> {

    /**
     * Called with the failed message when the user taps the failure icon next to their own
     * message.
     */
    private final ISendMsg iSendMsg;

    public ChatMsgAdapter(final List<DbChat> data, ISendMsg iSendMsg) {
        super(R.layout.item_chat_msg, data);
        this.iSendMsg = iSendMsg;
    }

    /**
     * Looks up every child of the row into the holder. convert creates a new holder each time, so
     * these lookups run on every bind.
     */
    public void bindView(ViewHolder vh, View convertView) {
        vh.tvTime = convertView.findViewById(R.id.tv_time);
        vh.leftLayout = convertView.findViewById(R.id.left_layout);
        vh.imgvLeft = convertView.findViewById(R.id.imgv_left);
        vh.llLeft = convertView.findViewById(R.id.ll_left);
        vh.imgvVoiceLeft = convertView.findViewById(R.id.imgv_voice_left);
        vh.leftMsg = convertView.findViewById(R.id.left_msg);
        vh.leftImage = convertView.findViewById(R.id.left_image);
        vh.llRightForm = convertView.findViewById(R.id.ll_right_form);
        vh.tvPatientName = convertView.findViewById(R.id.tv_patient_name);
        vh.tvPatientInfo = convertView.findViewById(R.id.tv_patientInfo);
        vh.tvBingqing = convertView.findViewById(R.id.tv_bingqing);
        vh.tvUseMed = convertView.findViewById(R.id.tv_useMed);
        vh.tvGms = convertView.findViewById(R.id.tv_gms);
        vh.tvTip = convertView.findViewById(R.id.tv_tip);
        vh.tvBingli = convertView.findViewById(R.id.tv_bingli);
        vh.gvThumb = convertView.findViewById(R.id.gv_thumb);
        vh.rightLayout = convertView.findViewById(R.id.right_layout);
        vh.rightMsg = convertView.findViewById(R.id.right_msg);
        vh.llRightMsg = convertView.findViewById(R.id.ll_right_msg);
        vh.tvFail = convertView.findViewById(R.id.tv_fail);
        vh.pbSend = convertView.findViewById(R.id.pb_send);
        vh.llRight = convertView.findViewById(R.id.ll_right);
        vh.rightMsg = convertView.findViewById(R.id.right_msg);
        vh.imgvVoiceRight = convertView.findViewById(R.id.imgv_voice_right);
        vh.rightImage = convertView.findViewById(R.id.right_image);
        vh.imgvRight = convertView.findViewById(R.id.imgv_right);
    }

    public interface ISendMsg {
        void sendMsg(DbChat chat);
    }

    /**
     * Avatar path of the other party, set by the owner of the adapter and resolved with
     * SpfUser.getRealUrl when left rows are drawn.
     */
    private String recImgUrl;
    private static final String TAG = "logger.chat";

    public String getRecImgUrl() {
        return recImgUrl;
    }

    public void setRecImgUrl(String recImgUrl) {
        this.recImgUrl = recImgUrl;
    }

    /**
     * 右侧数据
     */
    private void handleRight(ViewHolder vh, final DbChat chat) {
        Logger.d("sendUser:" + chat.toString());
        final Context mContext = vh.itemView.getContext();
        // 用户头像
        String sendUserUrl = SpfUser.getInstance().getCurrUserAvatar();
        // The right side always shows the current user's own stored avatar.
        LoaderFactory.getInstance().getImage().displayImage(sendUserUrl, vh.imgvRight, SpfUser::getRealUrl);
        // 大图展示
        vh.rightImage.setOnClickListener(v -> showLarge(v.getContext(), chat));
        // Only voice messages react to a tap. The first listener puts the icon back to its
        // animation drawable and clears the animation. The second shows an "invalid voice" toast
        // and returns false. msgContent is handed to the player as the audio source.
        vh.llRight.setOnClickListener(v -> {
            // 40：语音消息
            if (chat.msgType == 40) {
                vh.imgvVoiceRight.setImageResource(R.drawable.voice_ani_right);
                ((AnimationDrawable) vh.imgvVoiceRight.getDrawable()).start();
                //播放语音
                MediaPlayerUtil.getMediaPlayer().setListener(player -> {
                    vh.imgvVoiceRight.setImageResource(R.drawable.voice_ani_right);
                    vh.imgvVoiceRight.clearAnimation();
                }).setListener((mp, what, extra) -> {
                    ToastUtils.showToast(mContext, "抱歉！无效语音，无法播放");
                    return false;
                }).player(chat.msgContent);
            }
        });
        // 重发点击监听
        vh.tvFail.setOnClickListener(v -> iSendMsg.sendMsg(chat));
        // 回执状态：-2 发送中，-1 发送失败
        if (chat.statusFlag == -2) {
            vh.pbSend.setVisibility(View.VISIBLE);
            vh.tvFail.setVisibility(View.GONE);
        } else if (chat.statusFlag == -1) {
            vh.pbSend.setVisibility(View.GONE);
            vh.tvFail.setVisibility(View.VISIBLE);
        } else {
            vh.tvFail.setVisibility(View.GONE);
            vh.pbSend.setVisibility(View.GONE);
        }
        // 控件隐藏（10 文字，20 图片，30 咨询单，40 语音）
        vh.rightImage.setVisibility(chat.msgType == 20 ? View.VISIBLE : View.GONE);
        vh.rightMsg.setVisibility(chat.msgType == 10 || chat.msgType == 40 ? View.VISIBLE : View.GONE);
        vh.imgvVoiceRight.setVisibility(chat.msgType == 40 ? View.VISIBLE : View.GONE);
        if (chat.msgType == 10) {
            vh.rightMsg.setText(chat.msgContent);
        } else if (chat.msgType == 20) {
            String url = getContentUrl(chat);
            LoaderFactory.getInstance().getImage().displayImage(url, vh.rightImage);
        } else if (chat.msgType == 40) {
            // Voice rows show remark followed by an apostrophe, because msgContent holds the audio
            // source and not readable text.
            vh.rightMsg.setText(chat.remark + "'");
        } else if (chat.msgType == 30) {
            // The form card is as wide as the screen minus 120dp. For example, if dip2px(120) is
            // 360px on a 1080px-wide screen, the card is 720px wide.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    ScreenUtils.getAppScreenWidth(vh.itemView.getContext()) - DpSpPxUtils.dip2px(vh.itemView.getContext(), 120.0F),
                    LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.topMargin = DpSpPxUtils.dip2px(vh.itemView.getContext(), 5.0F);
            vh.llRightForm.setLayoutParams(layoutParams);
            // For form messages msgContent must be a numeric form id; Long.parseLong throws
            // NumberFormatException on any other text.
            BrzDbConsultForm brzDbConsultForm = BrzDbConsultForm.loadById(mContext, chat.conId, Long.parseLong(chat.msgContent));
            if (brzDbConsultForm == null) {
                Logger.e(TAG, "conId=" + chat.conId + ",formId=" + chat.msgContent + "咨询单下载失败");
                ToastUtils.showToast(mContext, "咨询单下载失败");
                // If the form is missing, the card is hidden so no recycled content is shown.
                vh.llRightForm.setVisibility(View.GONE);
                return;
            }
            // 患者姓名和信息
            vh.tvPatientName.setText(brzDbConsultForm.realname);
            try {
                // If the age cannot be computed from the birthday, the line falls back to the sex
                // followed by "0岁".
                vh.tvPatientInfo.setText(brzDbConsultForm.sex + "  " + TelCheck.getCurrentAgeByBirthdate(brzDbConsultForm.birthday) + "岁");
            } catch (Exception e) {
                vh.tvPatientInfo.setText(brzDbConsultForm.sex + "0岁");
                e.printStackTrace();
            }
            // 病情
            setBingQing(vh.tvBingqing, brzDbConsultForm);
            // 用药
            setUserMed(vh.tvUseMed, brzDbConsultForm);
            // 过敏史、既往史、手术史、家族史
            vh.tvGms.setText(brzDbConsultForm.alleHis + "\n" + brzDbConsultForm.medHis + "\n" + brzDbConsultForm.opeHis + "\n" + brzDbConsultForm.faMedHis);
            // 指定会诊医生，逗号分隔
            String speHcDoc = brzDbConsultForm.expectDoc;
            if (TextUtils.isEmpty(speHcDoc)) {
                speHcDoc = "";
            }
            // Example: "A,B,,A" splits into [A, B, "", A]; the set drops the duplicate, removing
            // "" drops the blank, and stripping the brackets gives "A, B". HashSet does not keep
            // input order. An empty or null expectDoc ends up as empty text.
            String[] split = speHcDoc.split(",");
            Set<String> set = new HashSet<>(Arrays.asList(split));
            set.remove("");
            vh.tvTip.setText(set.toString().replace("[", "").replace("]", ""));
            // 检查检验
            List<DBConsultFormChecklists> checklistsList = DataSupport.where("formId = ?", String.valueOf(brzDbConsultForm.formId)).find(DBConsultFormChecklists.class);
            List<BrzDbCheckList> brzDbCheckLists = new ArrayList<>();
            for (DBConsultFormChecklists checkLists : checklistsList) {
                BrzDbCheckList brzDbCheckList = new BrzDbCheckList();
                brzDbCheckList.checklistId = 123L;
                ArrayList<BrzDbImgRelates> brzDbImgRelates = new ArrayList<>();
                brzDbCheckList.checkDate = checkLists.getCheckDate();
                brzDbCheckList.checkType = checkLists.getCheckType();
                brzDbCheckList.remark = checkLists.getRemark();
                List<DBConsultImgRelatesBean> dbConsultImgRelates = checkLists.getImgRelates();
                for (DBConsultImgRelatesBean imgRelates : dbConsultImgRelates) {
                    BrzDbImgRelates brzDbImgRelate = new BrzDbImgRelates();
                    brzDbImgRelate.imgNo = imgRelates.getImgNo();
                    brzDbImgRelate.checklistId = 123L;
                    brzDbImgRelate.imgSource = "2005";
                    brzDbImgRelate.imgType = "咨询";
                    brzDbImgRelate.imgStr = imgRelates.getImgStr();
                    brzDbImgRelate.imgUrl = imgRelates.getImgUrl();
                    brzDbImgRelates.add(brzDbImgRelate);
                }
                brzDbCheckList.setImgRelates(brzDbImgRelates);
                brzDbCheckLists.add(brzDbCheckList);
            }
            // A null listener hides the select icons; isChatBingli true makes thumbnails come from
            // the copied imgRelates.
            BingLiAdapter mAdapter = new BingLiAdapter(mContext, brzDbCheckLists, null, false, true);
            vh.gvThumb.setAdapter(mAdapter);
            // The check-records heading is hidden when the form has no check records.
            vh.tvBingli.setVisibility(mAdapter.getCount() == 0 ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * 左侧数据
     */
    private void handleLeft(ViewHolder vh, final DbChat chat) {
        Logger.d("acceptUser:" + chat.toString());
        Context mContext = vh.itemView.getContext();
        // Unlike the right side, the avatar comes from recImgUrl, and the doctor drawable is
        // passed to the loader too.
        String acceptUserUrl = SpfUser.getRealUrl(recImgUrl);
        LoaderFactory.getInstance().getImage().displayImage(acceptUserUrl, vh.imgvLeft,R.drawable.doctor);
        // 大图展示
        vh.leftImage.setOnClickListener(v -> showLarge(v.getContext(), chat));
        vh.llLeft.setOnClickListener(v -> {
            if (chat.msgType == 40) {
                vh.imgvVoiceLeft.setImageResource(R.drawable.voice_ani_left);
                ((AnimationDrawable) vh.imgvVoiceLeft.getDrawable()).start();
                //播放语音
                MediaPlayerUtil.getMediaPlayer().setListener(player -> {
                    vh.imgvVoiceLeft.setImageResource(R.drawable.voice_ani_left);
                    vh.imgvVoiceLeft.clearAnimation();
                }).setListener((mp, what, extra) -> {
                    ToastUtils.showToast(mContext, "抱歉！无效语音，无法播放");
                    return false;
                }).player(chat.msgContent);
            }
        });
        // 控件可见设置
        vh.leftImage.setVisibility(chat.msgType == 20 ? View.VISIBLE : View.GONE);
        vh.leftMsg.setVisibility(chat.msgType == 10 ||
                chat.msgType == 40 ? View.VISIBLE : View.GONE);
        vh.imgvVoiceLeft.setVisibility(chat.msgType == 40 ? View.VISIBLE : View.GONE);
        if (chat.msgType == 10) {
            vh.leftMsg.setText(chat.msgContent);
        } else if (chat.msgType == 20) {
            // 多图发送时，展示第一图即可
            String url = getContentUrl(chat);
            // Guards against a null URL from getContentUrl before loading the image.
            if (url != null) {
                LoaderFactory.getInstance().getImage().displayImage(url, vh.leftImage);
            }
        } else if (chat.msgType == 40) {
            vh.leftMsg.setText(chat.remark + "'");
        }
    }

    @Override
    public void onViewRecycled(BaseViewHolder holder) {
        super.onViewRecycled(holder);
        MediaPlayerUtil.getMediaPlayer().stopPlay();
    }

    private String getContentUrl(DbChat item) {
        // Several image paths are joined with "||" and only the first is used. For example,
        // "a.jpg||b.jpg" gives "a.jpg", which then goes through getRealUrl. The pipes are escaped
        // because split takes a regex.
        if (item.msgContent.contains("||")) {
            return SpfUser.getRealUrl(item.msgContent.split("\\|\\|")[0]);
        } else {
            return SpfUser.getRealUrl(item.msgContent);
        }
    }

    /**
     * 设置病情
     */
    private void setBingQing(TextView tvPatientIllness, BrzDbConsultForm brzDbConsultForm) {
        String illness;
        illness = brzDbConsultForm.sickMsg;
        try {
            // symps has the form "name&count|name&count". For example, "咳嗽&3|发热&1" adds the lines
            // "咳嗽\t\t3\t\t次/日" and "发热\t\t1\t\t次/日" after sickMsg. A null symps, or any segment
            // without '&' (indexOf -1 makes append throw), is caught, and only sickMsg is kept.
            String[] symps = brzDbConsultForm.symps.split("\\|");
            StringBuilder stringBuilder = new StringBuilder();
            for (String symps1 : symps) {
                int index = symps1.indexOf('&');
                stringBuilder.append(symps1, 0, index);
                stringBuilder.append("\t\t");
                stringBuilder.append(symps1.substring(index + 1));
                stringBuilder.append("\t\t次/日");
                stringBuilder.append("\n");
            }
            illness += "\n" + stringBuilder.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The trailing newline left by the last symptom line is removed so the text view has no
        // blank last line.
        if (illness != null && illness.length() > 0 && illness.endsWith("\n")) {
            illness = illness.substring(0, illness.length() - 1);
        }
        tvPatientIllness.setText(TextUtils.isEmpty(illness) ? "无" : illness);
    }

    /**
     * 设置用药
     */
    private void setUserMed(TextView tvPatientUseMedInfo, BrzDbConsultForm brzDbConsultForm) {
        String useMed = "";
        try {
            // Same "name&count|..." format as the symptoms, with "次" as the unit. An empty
            // currentMed splits into one blank segment with no '&', which throws, so the text
            // shows "无".
            String[] medStr = brzDbConsultForm.currentMed.split("\\|");
            StringBuilder medStrBuf = new StringBuilder();
            for (String ms : medStr) {
                int index = ms.indexOf('&');
                medStrBuf.append(ms, 0, index);
                medStrBuf.append("\t\t");
                medStrBuf.append(ms.substring(index + 1));
                medStrBuf.append("\t\t次");
                medStrBuf.append("\n");
            }
            useMed = medStrBuf.toString();
            if (useMed.length() > 0 && useMed.endsWith("\n")) {
                useMed = useMed.substring(0, useMed.length() - 1);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        tvPatientUseMedInfo.setText(TextUtils.isEmpty(useMed) ? "无" : useMed);
    }

    /**
     * 大图展示
     */
    private void showLarge(Context context, DbChat item) {
        // The preview gets only the first image URL, even for a multi-image message.
        ArrayList<String> urls = new ArrayList<>();
        String url = getContentUrl(item);
        if (url == null) {
            return;
        }
        urls.add(url);
        // A context that does not lead to an Activity skips the preview.
        Activity activity = ActivityUtils.getActivityByContext(context);
        if (activity != null) {
            LoaderFactory.getInstance().getPicture().startPreview(activity, 0, urls);
        }
    }

    @Override
    protected void convert(BaseViewHolder helper, final DbChat item) {
        // The holder is only a wrapper around helper.itemView and is not the one RecyclerView
        // keeps, so all its views are looked up on every bind.
        ViewHolder vh = new ViewHolder(helper.itemView);
        bindView(vh, helper.itemView);
        vh.tvTime.setText(TimeAgoUtils.parseSpaceDetailedTime(TimeUtils.time2Stamp(item.createTime, "yyyy-MM-dd HH:mm:ss")));
        // Each side is first shown or hidden as a whole. handleRight or handleLeft then narrows
        // visibility by msgType, so this block must run before them.
        vh.rightMsg.setVisibility(item.isSelfSend() ? View.VISIBLE : View.GONE);
        vh.imgvVoiceRight.setVisibility(item.isSelfSend() ? View.VISIBLE : View.GONE);
        vh.rightImage.setVisibility(item.isSelfSend() ? View.VISIBLE : View.GONE);
        vh.rightLayout.setVisibility(item.isSelfSend() ? View.VISIBLE : View.GONE);
        vh.imgvRight.setVisibility(item.isSelfSend() ? View.VISIBLE : View.GONE);
        // A form message shows the form card in place of the right message bubble.
        vh.llRightForm.setVisibility(item.msgType == 30 ? View.VISIBLE : View.GONE);
        vh.llRightMsg.setVisibility(item.msgType == 30 ? View.GONE : View.VISIBLE);
        vh.leftMsg.setVisibility(item.isSelfSend() ? View.GONE : View.VISIBLE);
        vh.imgvVoiceLeft.setVisibility(item.isSelfSend() ? View.GONE : View.VISIBLE);
        vh.leftImage.setVisibility(item.isSelfSend() ? View.GONE : View.VISIBLE);
        vh.leftLayout.setVisibility(item.isSelfSend() ? View.GONE : View.VISIBLE);
        vh.imgvLeft.setVisibility(item.isSelfSend() ? View.GONE : View.VISIBLE);
        if (item.isSelfSend()) {
            handleRight(vh, item);
        } else {
            handleLeft(vh, item);
        }
    }

    /**
     * Plain holder for the row's child views; its fields are filled by bindView and not by its
     * constructor.
     */
    static class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tvTime;
        private LinearLayout leftLayout;
        private ImageView imgvLeft;
        private LinearLayout llLeft;
        private ImageView imgvVoiceLeft;
        private TextView leftMsg;
        private ImageView leftImage;


        //咨询单布局
        private LinearLayout llRightForm;
        private TextView tvPatientName;
        private TextView tvPatientInfo;
        private TextView tvBingqing;
        private TextView tvUseMed;
        private TextView tvGms;
        private TextView tvTip;
        private TextView tvBingli;
        private MyListView gvThumb;
        private LinearLayout rightLayout;
        private TextView rightMsg;
        private LinearLayout llRightMsg;
        private ImageView tvFail;
        private ProgressBar pbSend;
        private LinearLayout llRight;
        private ImageView imgvVoiceRight;
        private ImageView rightImage;
        private ImageView imgvRight;

        public ViewHolder(View itemView) {
            super(itemView);
        }
    }
}
