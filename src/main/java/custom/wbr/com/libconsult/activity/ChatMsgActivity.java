/*
 * Runs the chat screen for one paid consultation with a doctor. The ConsultBean arrives as an
 * intent extra, and initView dereferences it, so initData(Bundle) must already have set it. The
 * list, receiver and first requests are set up only after microphone and storage permission is
 * granted. Text, picture, voice and form messages go out through ZiXunManagerApi and the upload
 * APIs, whose results come back as EventBus events handled here. Messages are stored in the local
 * DbChat table and the list is always rebuilt from it on a background thread. msg_send,
 * consultBean and currentMillis are shared between those handlers, and a status banner is
 * refreshed every minute.
 */
package custom.wbr.com.libconsult.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.reflect.TypeToken;
import com.lxj.xpopup.XPopup;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.adapter.ChatMsgAdapter;
import custom.wbr.com.libconsult.bean.Msg;
import custom.wbr.com.libconsult.bean.ResponseConsultMsgBean;
import custom.wbr.com.libconsult.bean.ResponseConsultMsgSendBean;
import custom.wbr.com.libconsult.http.ZiXunManagerApi;
import custom.wbr.com.libconsult.voice.AudioRecorderButton;
import custom.wbr.com.libconsult.voice.MediaPlayerUtil;
import custom.wbr.com.libdb.BrzDbConsultForm;
import custom.wbr.com.libdb.DBConsultFormChecklists;
import custom.wbr.com.libdb.DBConsultImgRelatesBean;
import custom.wbr.com.libdb.DbChat;
import custom.wbr.com.libnewwork.FileManagerApi;
import custom.wbr.com.libnewwork.FixApi;
import custom.wbr.com.libnewwork.UploadFileResult;
import custom.wbr.com.libnewwork.UploadImageResult;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.Vector;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SafeLinearLayoutManager;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.base.pick.OnPickResult;
import wbr.com.libbase.base.pick.PictureOptions;
import wbr.com.libbase.event.ConsultBean;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.KeyboardUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

/**
 * Implements ISendMsg so the adapter can hand a message back to sendMsg to be sent again.
 */
public class ChatMsgActivity extends BaseActivity implements ChatMsgAdapter.ISendMsg {
    private static final String TAG = "logger.chat";
    /**
     * Request code for the rating screen; onActivityResult reloads consultation details only when
     * this code comes back.
     */
    private static final int REQUEST_CODE = 333;
    private EditText inputText;
    private Button sendBtn;
    private Button btn_close;
    private RecyclerView msgRecyclerView;
    private ChatMsgAdapter adapter;
    /**
     * 刷新控件
     */
    private SmartRefreshLayout mRefreshLayout;
    /**
     * The same list object is given to ChatMsgAdapter and passed again to setList. It is appended
     * to as soon as a message is sent and replaced wholesale by refreshList.
     */
    private final List<DbChat> msgList = new ArrayList<>();
    private LinearLayout linear_edit;
    private AudioRecorderButton btn_voice;
    private ImageView imgv_camera;
    private ImageView imgv_voice;
    private LoadingUtils mLoadingUtils;
    private TextView tv_tip;
    private TextView tv_title;
    /**
     * Stores the bean under "consultBean", the key initData(Bundle) reads back.
     */
    public static Intent jumpIntent(Context context, ConsultBean mConsultBean) {
        Intent intent=new Intent(context,ChatMsgActivity.class);
        intent.putExtra("consultBean",mConsultBean);
        return intent;
    }
    private ConsultBean consultBean;

    /**
     * Whole seconds of the last recording, truncated by handleAudioRecord; it is sent as "remark"
     * once the voice file upload succeeds.
     */
    private int voiceTime;
    /**
     * 0 means the text input row is showing and 1 means the hold-to-record button is showing; the
     * imgv_voice click handler flips it.
     */
    private int isVoiceClick = 0;
    /**
     * The one outgoing message being tracked. Every send path replaces it, and the send and upload
     * result handlers update whatever it holds when their event arrives.
     */
    private DbChat msg_send;
    /**
     * Server timestamp from the last message-list response, seeded with the device clock.
     * refreshState and doSendMsg use the later of this and the current device time.
     */
    private long currentMillis;

    @Override
    public int getLayoutId() {
        return R.layout.activity_msg_chat;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        // Device time is only a placeholder until the first ResponseConsultMsgBean supplies the
        // server timestamp.
        currentMillis = System.currentTimeMillis();
        mLoadingUtils = LoadingUtils.newBuilder().withCancelable(true).withContext(this).build();
        bindView();
        // Registration lets the @Subscribe handlers receive API results and pushes; onDestroy
        // unregisters.
        EventManager.register(this);
        Logger.d(TAG,consultBean.toString());
    }

    @Override
    public void initData(Bundle mBundle) {
        super.initData(mBundle);
        if (mBundle!=null){
            consultBean = (ConsultBean) mBundle.getSerializable("consultBean");
        }
    }

    @Override
    public void doBusiness() {
        // Every later step reads consultBean fields, so the screen closes instead of running
        // without one.
        if (consultBean == null) {
            ToastUtils.showToast(this, "咨询信息不存在");
            finish();
            return;
        }
        Logger.d(TAG,consultBean.toString());
        // The list, adapter and first requests are created only inside the permission-granted
        // path.
        requestPermission();

    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.ChatMsgActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ChatMsgActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
        MediaPlayerUtil.getMediaPlayer().stopPlay();
        // unregisterReceiver throws IllegalArgumentException when initData() never ran and so
        // never registered the receiver; that case is swallowed.
        try {
            unregisterReceiver(receiver);
        } catch (IllegalArgumentException e) {
            // 未授权直接退出时接收器尚未注册
        }
    }

    /**
     * 格式化时间为天时分
     */
    public String formatDateTime(long millis) {
        // 计算剩余天数
        long day = millis / 1000 / (24 * 60 * 60);
        // The modulo removes whole days before dividing, so hours stay in 0–23 and minutes in
        // 0–59. For example, 90,061,000 ms is 90,061 s, which gives 1 day, 1 hour and 1 minute.
        long hour = millis / 1000 % (24 * 60 * 60) / (60 * 60);
        long minute = millis / 1000 % (60 * 60) / 60;
        // Stays null when the span is under one minute, because none of the three branches match.
        String str = null;
        if (day > 0) {
            str = day + "天" + hour + "小时" + minute + "分钟";
        } else if (hour > 0) {
            str = hour + "小时" + minute + "分钟";
        } else if (minute > 0) {
            str = minute + "分钟";
        }
        return str;
    }

    /**
     * ACTION_TIME_TICK arrives once a minute, which keeps the countdown text in tv_tip current.
     */
    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (TextUtils.equals(action, Intent.ACTION_TIME_TICK)) {
                refreshState();
            }
        }
    };

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ConsultBean event) {
        // Pushes for other consultations are ignored; only a matching conId triggers a fresh
        // unread pull.
        if (event.conId == consultBean.conId) {
            initUnReadMsg();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseConsultMsgSendBean event) {
        // Code 1 means the message was accepted, code 2 sends the user to login, and any other
        // code marks msg_send as failed.
        if (event != null) {
            try {
                switch (event.getCode()) {
                    case 1:
                        SharedPreferences sp = getSharedPreferences("consult", MODE_PRIVATE);
                        // Per-consultation sent counter in the "consult" preferences, keyed by
                        // conId, falling back to consultBean.count. refreshState shows 19 minus
                        // this value, so a counter of 5 becomes 6 here and the tip then reads 13
                        // messages left.
                        int count = sp.getInt("" + consultBean.conId, consultBean.count);
                        sp.edit().putInt("" + consultBean.conId, count + 1).apply();
                        msg_send.statusFlag = 0;
                        msg_send.acceptUser = consultBean.docId;
                        msg_send.sendUser = SpfUser.getInstance().getCurrUserId();
                        msg_send.conId = consultBean.conId;
                        msg_send.updateTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                        // The server's message id is kept so later syncs can upsert this row by
                        // conId and msgId.
                        msg_send.msgId = event.getData();
                        msg_send.validFlag = true;
                        // A form message moves the consultation into status 10 and is upserted by
                        // conId and type, so only one form row exists per consultation. Other
                        // types are inserted as new rows.
                        if (msg_send.msgType == 30) {
                            consultBean.conStatus = 10;
                            refreshState();
                            msg_send.saveOrUpdate("conId = ? and msgType==30", String.valueOf(consultBean.conId));
                        } else {
                            msg_send.save();
                        }
                        // msg_send was already appended when it was sent; it is re-added only if
                        // the list has been emptied in the meantime.
                        if (msgList.isEmpty()) {
                            msgList.add(msg_send);
                        }
                        // Assumes msg_send is the last row, which holds when no other row was
                        // appended after it.
                        adapter.notifyItemChanged(msgList.size() - 1);
                        scrollToBottom();
                        break;
                    case 2:
                        ActivityJump.jumpUserLoginActivity(this);
                        break;
                    default:
                        refreshState();
                        // statusFlag -1 flags the row as failed. It is not saved locally in this
                        // branch.
                        msg_send.statusFlag = -1;
                        msg_send.updateTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                        adapter.notifyItemChanged(msgList.size() - 1);
                        scrollToBottom();
                        ToastUtils.showToast(this, "消息发送失败:" + event.getMsg());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs for every event, including null ones, so the banner always reflects the current
        // consultBean.
        refreshState();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadImageResult event) {
        if (event == null) {
            return;
        }
        // Only uploads tagged "2005", the tag doSelectPic passes, are handled here; other image
        // uploads are ignored.
        if (TextUtils.equals(event.getImgSource(), "2005")) {
            switch (event.getCode()) {
                case 1:
                    ZiXunManagerApi api = new ZiXunManagerApi();
                    Map<String, Object> params = new HashMap<>();
                    // The message content joins the uploaded paths under keys "0" and "1" with
                    // "||".
                    String msgContent = event.getData().get("0") + "||" + event.getData().get("1");
                    msg_send.msgContent = msgContent;
                    msgList.remove(msgList.size() - 1);
                    msgList.add(msg_send);
                    adapter.notifyItemChanged(msgList.size() - 1);
                    scrollToBottom();
                    Logger.d(TAG, "msgContent=" + msgContent);
                    params.put("conId", consultBean.conId);
                    params.put("acceptUser", consultBean.docId);
                    params.put("msgType", 20);
                    params.put("msgContent", msgContent);
                    // The outcome comes back as ResponseConsultMsgSendBean, which saves msg_send
                    // and sets its msgId.
                    api.consultmsgSend(this, params);
                    break;
                case 2:
                    ActivityJump.jumpUserLoginActivity(this);
                    break;
                default:
                    ToastUtils.showToast(this, event.getMsg());
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UploadFileResult event) {
        if (event == null) {
            return;
        }
        // On success the uploaded voice file path (key "0") is sent as a type 40 message, with the
        // recorded seconds as remark.
        if (event.getCode() == 1) {
            ZiXunManagerApi api = new ZiXunManagerApi();
            Map<String, Object> params = new HashMap<>();
            params.put("conId", consultBean.conId);
            params.put("acceptUser", consultBean.docId);
            params.put("msgType", 40);
            params.put("msgContent", event.getData().get("0"));
            params.put("remark", voiceTime);
            api.consultmsgSend(this, params);
        } else {
            ToastUtils.showToast(this, event.getMsg());
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseConsultMsgBean event) {
        // Hides the loading dialog that initUnReadMsg showed, whatever the outcome.
        mLoadingUtils.hide();
        if (event != null) {
            try {
                switch (event.getCode()) {
                    case 1:
                        // The server clock is adopted so countdowns and new message times do not
                        // depend only on the device clock.
                        currentMillis = event.getTimestamp();
                        handleMsgNotRead(event.getData().getCount(), event.getData().getConsultMsgList());
                        break;
                    case 2:
                        ActivityJump.jumpUserLoginActivity(this);
                        break;
                    default:
                        ToastUtils.showToast(this, event.getMsg());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onPushEvent(Msg msg) {
        // A push first redraws the banner and then pulls new messages for this consultation.
        refreshState();
        initUnReadMsg();
    }


    /***********************ISendMsg*******************************/

    @Override
    public void sendMsg(DbChat msg) {
        // Sends the given message's type and content again. msg_send is not changed, so the result
        // handler updates whichever message msg_send currently holds.
        ZiXunManagerApi api = new ZiXunManagerApi();
        Map<String, Object> params = new HashMap<>();
        params.put("conId", consultBean.conId);
        params.put("acceptUser", consultBean.docId);
        params.put("msgType", msg.msgType);
        params.put("msgContent", msg.msgContent);
        api.consultmsgSend(this, params);
    }

    /***********************view*******************************/
    private void bindView() {
        mRefreshLayout = findViewById(R.id.smartRefresh);
        View title_left = findViewById(R.id.title_left);
        tv_title = findViewById(R.id.tv_title);
        title_left.setOnClickListener(view -> finish());
        tv_tip = findViewById(R.id.tv_tip);
        imgv_camera = findViewById(R.id.imgv_camera);
        imgv_voice = findViewById(R.id.imgv_voice);
        btn_voice = findViewById(R.id.btn_voice);
        linear_edit = findViewById(R.id.linear_edit);
        inputText = findViewById(R.id.input);
        sendBtn = findViewById(R.id.send);
        btn_close = findViewById(R.id.btn_close);
        msgRecyclerView = findViewById(R.id.msg);

        // The screen starts in text mode, which matches isVoiceClick starting at 0.
        btn_voice.setVisibility(View.GONE);
        inputText.setOnClickListener(v -> KeyboardUtils.showSoftInput(inputText));

        imgv_voice.setOnClickListener(view -> {
            if (isVoiceClick == 0) {
                isVoiceClick = 1;
                btn_voice.setVisibility(View.VISIBLE);
                linear_edit.setVisibility(View.GONE);
                imgv_voice.setImageDrawable(getResources().getDrawable(R.drawable.wenziyuyin_zixun));
                MobclickAgent.onEvent(ChatMsgActivity.this, getString(R.string.chat_voice_send));
            } else {
                isVoiceClick = 0;
                btn_voice.setVisibility(View.GONE);
                linear_edit.setVisibility(View.VISIBLE);
                imgv_voice.setImageDrawable(getResources().getDrawable(R.drawable.yuyin_zixun));
                MobclickAgent.onEvent(ChatMsgActivity.this, getString(R.string.chat_text_send));
            }
        });
        // Each finished recording is turned into a local voice row and then uploaded.
        btn_voice.setAudioFinishRecorderListener((seconds, msgContent) -> handleAudioRecord(seconds, msgContent));
        msgRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // State 1 is SCROLL_STATE_DRAGGING, so the keyboard hides as soon as the user
                // drags the list.
                if (newState == 1) {
                    KeyboardUtils.hideSoftInput(ChatMsgActivity.this);
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
            }
        });
        // The whole handler runs on the disk IO executor because loadConsultSize makes a blocking
        // network call.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            int headCount = loadConsultSize();
            // If local rows already cover the server's total, pulling is switched off. A failed
            // count request returns -1, which also lands here and disables refresh.
            if (adapter.getData().size() >= headCount) {
                mRefreshLayout.setEnableRefresh(false);
                mRefreshLayout.finishRefresh();
                if (adapter.getEmptyLayout() != null) {
                    ArchTaskExecutor.getInstance().postToMainThread(() -> {
                        TextView textView = adapter.getEmptyLayout().findViewById(R.id.empty_text);
                        // The empty text is replaced only when the server reported at least one
                        // message.
                        if (textView != null && headCount > 0) {
                            textView.setText("暂无咨询记录");
                        }
                    });
                }
                ArchTaskExecutor.getInstance().postToMainThread(() -> ToastUtils.showToast(ChatMsgActivity.this, "没有更多消息了"));
            } else {
                //本地补丁
                boolean success = fixConsult();
                mRefreshLayout.finishRefresh(success);
                mRefreshLayout.setEnableRefresh(!success);
                refreshList(true);
            }
        }));
    }

    private void doSelectPic() {
        LoaderFactory.getInstance().getPicture().select(ChatMsgActivity.this, PictureOptions.Builder.aPictureOptions()
                .withIsSingle(true)
                .withIsCamera(false)
                .withShowCamera(true)
                .withIsSquareCrop(false).build(), new OnPickResult() {

            @Override
            public void onResult(List<String> s) {
                // Type 20 picture row, shown at once with the local file path while compression
                // and upload run.
                msg_send = new DbChat(consultBean.conId, 20, consultBean.docId, consultBean.conUser);
                msg_send.conId = consultBean.conId;
                msg_send.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
                msg_send.msgContent = "file://" + (s == null || s.isEmpty() ? s : s.get(0));
                msgList.add(msg_send);
                adapter.notifyItemInserted(msgList.size() - 1);
                scrollToBottom();
                MobclickAgent.onEvent(ChatMsgActivity.this, getString(R.string.chat_pic_send));
                // Compression runs off the main thread and the upload is started back on the main
                // thread. Its result arrives as UploadImageResult tagged "2005".
                ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                    FileManagerApi api = new FileManagerApi();
                    List<File> mediaFiles = LoaderFactory.getInstance().getCompress().compressSmallAndLarge(ChatMsgActivity.this, s);
                    ArchTaskExecutor.getInstance().postToMainThread(() -> {
                        api.uploadimgs(mediaFiles, 0, "2005");
                    });

                });

            }

            @Override
            public void onCancel() {

            }
        });
    }

    private void doSendMsg() {
        String content = inputText.getText().toString();
        // Only a truly empty field is ignored; whitespace-only text is still sent.
        if ("".equals(content)) {
            return;
        }
        ZiXunManagerApi api = new ZiXunManagerApi();
        Map<String, Object> params = new HashMap<>();
        params.put("conId", consultBean.conId);
        params.put("acceptUser", consultBean.docId);
        params.put("msgType", 10);
        params.put("msgContent", content);
        api.consultmsgSend(this, params);
        // Type 10 text row, appended locally without waiting for the server's answer.
        msg_send = new DbChat(consultBean.conId, 10, consultBean.docId, consultBean.conUser);
        msg_send.msgContent = content;
        msg_send.conId = consultBean.conId;
        // Uses the later of the server timestamp and the device clock, so the new row is not dated
        // before the last server response.
        msg_send.createTime = TelCheck.timeFormat("" + Math.max(currentMillis, System.currentTimeMillis()), "yyyy-MM-dd HH:mm:ss");
        // The field is cleared only after the content has been captured for both the request and
        // the local row.
        inputText.setText("");
        msgList.add(msg_send);
        adapter.notifyItemInserted(msgList.size() - 1);
        scrollToBottom();


    }

    /**
     * 补丁：分页拉取服务端消息并保存到本地
     *
     * @return 全部页拉取成功返回true，任一页失败返回false
     */
    private boolean fixConsult() {
        // Blocking; it is called only from the refresh handler on the IO executor. offset grows by
        // one per request, and the loop stops at the first empty page or the first failed page.
        int offset = 0;
        boolean success = true;
        boolean more = true;
        while (more) {
            FixApi.FixResult<DbChat> result = FixApi.fixConsult(consultBean.conId, offset++, 10, 10, null, null, null);
            if (!result.success) {
                success = false;
                break;
            } else {
                if (result.result.isEmpty()) {
                    more = false;
                } else {
                    for (DbChat msg : result.result) {
                        // Upserting by conId and msgId means pages already stored are overwritten
                        // instead of duplicated.
                        msg.saveOrUpdate("conId = ? and msgId = ?", String.valueOf(consultBean.conId), String.valueOf(msg.msgId));
                    }
                }
            }
        }
        return success;
    }

    /**
     * 发送语音
     */
    private void handleAudioRecord(float seconds, String msgContent) {
        // The cast truncates, so a 3.8 s recording is sent as 3.
        voiceTime = (int) seconds;
        msg_send = new DbChat(consultBean.conId, 40, consultBean.docId, consultBean.conUser);
        msg_send.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        msg_send.msgContent = msgContent;
        msg_send.remark = "" + voiceTime;
        msgList.add(msg_send);
        adapter.notifyItemInserted(msgList.size() - 1);
        scrollToBottom();

        FileManagerApi api = new FileManagerApi();
        List<File> files = new ArrayList<>();
        // msgContent is the local path of the recording; the upload result comes back as
        // UploadFileResult.
        files.add(new File(msgContent));
        api.uploadFiles(files);
    }

    /**
     * 处理服务端返回的未读消息
     */
    private void handleMsgNotRead(int consultUnReadCount, final List<DbChat> items) {
        //更新未读消息信息
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // Runs on the IO executor, so the synchronous commit is safe to wait for. The server
            // count is written to the same key that refreshState reads as its counter.
            SharedPreferences sp = getSharedPreferences("consult", MODE_PRIVATE);
            sp.edit().putInt("" + consultBean.conId, consultUnReadCount).commit();
            refreshState();
            if (items != null && !items.isEmpty()) {
                for (DbChat dbChat : items) {
                    // Each server row is stamped with this consultation and the current user
                    // before being upserted or deleted.
                    dbChat.acceptUser = consultBean.docId;
                    dbChat.conId = consultBean.conId;
                    dbChat.localUserId = SpfUser.getInstance().getCurrUserId();
                    syncDownload(dbChat);
                }
            }
            // The list is rebuilt only after every row has been written or removed.
            ArchTaskExecutor.getInstance().postToMainThread(() -> refreshList(true));
        });
    }

    /**
     * The adapter must exist before refreshState and initUnReadMsg run, because both use it.
     */
    private void initData() {
        KeyboardUtils.fixSoftInputLeaks(this);
        adapter = new ChatMsgAdapter(msgList, this);
        SafeLinearLayoutManager layoutManager = new SafeLinearLayoutManager(this);
        // Stacking from the end keeps the newest messages against the input bar.
        layoutManager.setStackFromEnd(true);
        msgRecyclerView.setLayoutManager(layoutManager);
        msgRecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.view_empty);

        KeyboardUtils.registerSoftInputChangedListener(ChatMsgActivity.this, height -> scrollToBottom());
        refreshState();
        //拉取未读消息
        initUnReadMsg();
        sendBtn.setOnClickListener(v -> doSendMsg());
        imgv_camera.setOnClickListener(v -> requestCamera());
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_TIME_TICK);
        // Registered here, after permission is granted, which is why onDestroy tolerates an
        // unregistered receiver.
        registerReceiver(receiver, filter);
        SharedPreferences sp = getSharedPreferences("consult", MODE_PRIVATE);
        // Resets the sent counter to the bean's count each time the screen opens.
        sp.edit().putInt("" + consultBean.conId, consultBean.count).apply();
        // Status 0 consultations first send the consultation form as a type 30 message whose
        // content is the formId. When the server accepts it, the send handler moves the status to
        // 10.
        if (consultBean.conStatus == 0) {
            msg_send = new DbChat(consultBean.conId, 30, consultBean.docId, consultBean.conUser);
            msg_send.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
            msg_send.updateTime = msg_send.createTime;
            msg_send.msgContent = String.valueOf(consultBean.formId);
            msgList.add(msg_send);
            // Upserted by conId and type, so reopening the screen does not add a second form row
            // locally.
            msg_send.saveOrUpdate("conId = ? and msgType = 30", String.valueOf(consultBean.conId));
            adapter.notifyDataSetChanged();

            ZiXunManagerApi api = new ZiXunManagerApi();
            Map<String, Object> params = new HashMap<>();
            params.put("conId", consultBean.conId);
            params.put("acceptUser", consultBean.docId);
            params.put("msgType", 30);
            params.put("msgContent", msg_send.msgContent);
            api.consultmsgSend(this, params);

        }
        // Pulls the consultation record from the server, which may change status and refund state,
        // and then redraws the banner.
        loadMsgDetail();
    }

    /**
     * 拉取服务器未读消息
     */
    private void initUnReadMsg() {
        // The dialog is hidden by the ResponseConsultMsgBean handler or when refreshList finishes.
        mLoadingUtils.show("正在获取新的消息...");
        ZiXunManagerApi api = new ZiXunManagerApi();
        Map<String, Object> params = new HashMap<>();
        params.put("conId", consultBean.conId);
        api.consultmsgList(this, params);
    }

    /**
     * Blocking network call that must run off the main thread. It returns -1 when the request
     * fails and otherwise totalCount, or 0 if the field is missing.
     */
    private int loadConsultSize() {
        int count = -1;
        Map<String, String> params = new HashMap<>();
        params.put("conId", String.valueOf(consultBean.conId));
        BaseResult result = OkNet.post().url(SpfUser.getDoctorUrl() + "consultmsg/getTotalCount")
                .params(params)
                .build()
                .executeBaseResult();
        if (result.isSuccess()) {
            count = result.getValueFromData("totalCount", 0);
        }
        return count;
    }

    /**
     * 加载问诊单
     */
    private boolean loadWenZDoc(String formId) {
        // Blocking download of one form. formId must be numeric because it is parsed with
        // Long.parseLong. Returns whether the form row was saved.
        Logger.d("loadWenZDoc formId=" + formId + ",conId=" + consultBean.conId);
        BrzDbConsultForm mConsultRequest = OkNet.post().url(SpfUser.getBaseUrl() + "form/select2")
                .upJson("formId", formId)
                .build()
                .executeBaseResult()
                .convert(new TypeToken<BrzDbConsultForm>() {
                }.getType());

        if (mConsultRequest != null) {
            mConsultRequest.conId = consultBean.conId;
            mConsultRequest.formId = Long.parseLong(formId);
            mConsultRequest.localUserId = SpfUser.getInstance().getCurrUserId();
            List<DBConsultFormChecklists> checklistsList = mConsultRequest.formChecklists;
            if (checklistsList != null) {
                for (DBConsultFormChecklists checklists : checklistsList) {
                    checklists.setFormId(mConsultRequest.formId);
                    // Each checklist is tied to this form, given a fixed typeParent and upserted
                    // by checklistId.
                    checklists.setTypeParent("资料");
                    checklists.setCheckDate(checklists.getCheckDate());
                    checklists.setCheckType(checklists.getCheckType());
                    checklists.setRemark(checklists.getRemark());
                    checklists.saveOrUpdate("checklistId = ?", String.valueOf(checklists.getChecklistId()));
                    // Every image from getImgRelates(0) is copied into a fresh row tagged "2005",
                    // linked to its checklist through relateId, and upserted by formId and imgNo
                    // so repeated syncs do not duplicate it.
                    for (int ips = 0; ips < checklists.getImgRelates(0).size(); ips++) {
                        DBConsultImgRelatesBean source = checklists.getImgRelates(0).get(ips);
                        DBConsultImgRelatesBean copy = new DBConsultImgRelatesBean();
                        copy.setImgNo(source.getImgNo());
                        copy.setImgSource("2005");
                        copy.setImgType("咨询");
                        copy.setImgStr(source.getImgStr());
                        copy.setImgUrl(source.getImgUrl());
                        copy.setFormId(mConsultRequest.formId);
                        copy.setCreateTime(source.getCreateTime());
                        copy.setRemark(source.getRemark());
                        copy.setUpdateTime(source.getUpdateTime());
                        copy.setUserId(source.getUserId());
                        copy.setValidFlag(source.isValidFlag());
                        copy.setRelateId(checklists.getChecklistId());
                        copy.saveOrUpdate("formId = ? and imgNo = ?", String.valueOf(mConsultRequest.formId), String.valueOf(copy.getImgNo()));
                    }
                }
            }
            Logger.d(TAG, "咨询单下载完毕");
            return mConsultRequest.saveOrUpdate("formId = ?", "" + mConsultRequest.formId);
        } else {
            Logger.e(TAG, "咨询单下载失败");
            return false;
        }

    }

    /**
     * Rebuilds the list from the local table on the IO executor. Duplicate msgIds are dropped, and
     * so are form rows whose form fails to download. The server total is then fetched and the list
     * is swapped in on the main thread.
     */
    private void refreshList(final boolean scrollToBottom) {
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            //加载本地信息
            List<DbChat> ls_db = DbChat.loadByConId(consultBean.conId);
            final Vector<DbChat> mapListImg = new Vector<>();
            // Insertion order is kept, so the first row seen for a msgId wins.
            Set<Long> _prs = Collections.synchronizedSet(new LinkedHashSet<>());
            Logger.e(TAG, "conId =" + consultBean.conId + ",refreshList==> ls_db size=" + ls_db.size());
            for (final DbChat msg : ls_db) {
                //剔重
                if (_prs.contains(msg.msgId)) {
                    Logger.d(TAG, "add msg==> repeat continue");
                    continue;
                }
                _prs.add(msg.msgId);
                if (msg.msgType == 30) {
                    if (!loadWenZDoc(msg.msgContent)) {
                        Logger.d(TAG, "add msg==> download fail continue");
                        continue;
                    }
                }
                mapListImg.add(msg);
            }
            final int loadCount = loadConsultSize();
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                View firstChild;
                int position = 0;
                int top = 0;
                // When not jumping to the bottom, the first visible row and its pixel offset are
                // recorded so the same view can be restored after the data is replaced.
                if (!scrollToBottom) {
                    LinearLayoutManager llm = ((LinearLayoutManager) Objects.requireNonNull(msgRecyclerView.getLayoutManager()));
                    firstChild = llm.getChildAt(0);
                    if (firstChild != null) {
                        top = firstChild.getTop();
                        position = llm.getPosition(firstChild);
                    }
                }

                mLoadingUtils.hide();
                msgList.clear();
                msgList.addAll(mapListImg);
                adapter.setList(msgList);
                // With no rows the list takes the full height, so the empty view fills the screen.
                msgRecyclerView.getLayoutParams().height = msgList.isEmpty() ? ViewGroup.LayoutParams.MATCH_PARENT
                        : ViewGroup.LayoutParams.WRAP_CONTENT;
                if (adapter.getEmptyLayout() != null) {
                    TextView textView = adapter.getEmptyLayout().findViewById(R.id.empty_text);
                    if (textView != null && loadCount > 0) {
                        // With a server total of 50 and 30 local rows, the hint asks the user to
                        // pull to sync; once local rows reach 50 it says there is no data.
                        textView.setText(msgList.size() >= loadCount ? "暂无数据" : "下拉同步记录");
                    }
                }
                if (!msgList.isEmpty()) {
                    if (scrollToBottom) {
                        scrollToBottom();
                    } else {
                        ((LinearLayoutManager) Objects.requireNonNull(msgRecyclerView.getLayoutManager()))
                                .scrollToPositionWithOffset(position, top);
                    }
                }
                // A total of 0 or -1 never disables pulling here.
                if (loadCount > 0 && msgList.size() >= loadCount) {
                    mRefreshLayout.setEnableRefresh(false);
                }

            });
        });
    }

    private void refreshState() {
        // Callable from any thread; the UI work is posted to the main thread.
        if (isFinishing())
            return;
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            // Each run resets the header, tip and button to a baseline before the status branch
            // adjusts them.
            adapter.setRecImgUrl(consultBean.imgStr);
            tv_title.setText(consultBean.realname);
            btn_close.setVisibility(View.GONE);
            tv_tip.setVisibility(View.VISIBLE);
            tv_tip.setSelected(true);
            btn_close.setEnabled(false);
            if (consultBean.conStatus == 0) {
                tv_tip.setVisibility(View.GONE);
            } else if (consultBean.conStatus == 10) {
                SharedPreferences sp = getSharedPreferences("consult", MODE_PRIVATE);
                int readMsgCount = sp.getInt("" + consultBean.conId, consultBean.count);

                // Remaining message count: a stored counter of 4 shows 15.
                int notReadMsgCount = 19 - readMsgCount;
                // The later of the server and device clocks is used, so a device clock running
                // behind cannot extend the countdown.
                long currentMillis = Long.max(this.currentMillis, System.currentTimeMillis());
                Calendar calendar = Calendar.getInstance();
                calendar.setTimeInMillis(currentMillis);
                //结算3天内，修改时间
                int tmp = calendar.get(Calendar.DATE);
                // Moves the reference point back three days; the lenient Calendar rolls into the
                // previous month when the day drops below 1.
                calendar.set(Calendar.DATE, tmp - 3);
                Calendar disOffDay = Calendar.getInstance();
                disOffDay.setTimeInMillis(consultBean.startTime);
                tv_tip.setVisibility(View.VISIBLE);
                // The consultation is still open while startTime is later than now minus three
                // days. The text shows startTime plus three days minus now, so a consultation
                // started one day ago reads 2 days, 0 hours, 0 minutes.
                if (disOffDay.after(calendar)) {
                    tv_tip.setText("咨询在" + notReadMsgCount + "次消息或" +
                            formatDateTime(disOffDay.getTimeInMillis() - calendar.getTimeInMillis()) + "后关闭哦!");
                } else {
                    //自动结束
                    tv_tip.setVisibility(View.GONE);
                    // Once the window has passed, the consultation is closed from here, with no
                    // user action.
                    closeConsult();
                }

            } else if (consultBean.conStatus == 20) {
                tv_tip.setVisibility(View.GONE);
                btn_close.setVisibility(View.VISIBLE);
                btn_close.setText("待评价");
                btn_close.setEnabled(true);
                // Opens the rating screen with REQUEST_CODE, so onActivityResult reloads the
                // record when the user comes back.
                btn_close.setOnClickListener(v -> startActivityForResult(ChatPingJiaActivity.jumpIntent(this, consultBean.conId, consultBean.docId), REQUEST_CODE));

            } else if (consultBean.conStatus == 30) {
                tv_tip.setVisibility(View.GONE);
                btn_close.setVisibility(View.VISIBLE);
                btn_close.setText("已评价");
            }
            // Checked last, so a refunded consultation overrides whatever the status branch set.
            if (consultBean.refundStatus == 30) {
                //已经退款了，则不显示评价
                tv_tip.setVisibility(View.GONE);
                btn_close.setVisibility(View.VISIBLE);
                btn_close.setText("咨询关闭,已退款");
            }
        });
    }

    private void closeConsult() {
        // The status is set to 20 locally before the request. onComplete redraws the banner
        // whatever the server answered, which then shows the rating button.
        consultBean.conStatus = 20;
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "consultrecord/off")
                .upJson("conId", consultBean.conId)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        refreshState();
                    }
                });
    }

    /**
     * When granted, the picture picker opens. If denial is permanent, a dialog offers the settings
     * page or closes the activity; otherwise permission is requested again.
     */
    private void requestCamera() {
        AndPermission.with(this).runtime()
                .permission(Permission.Group.CAMERA, Permission.Group.STORAGE)
                .onGranted(permissions -> {
                    doSelectPic();
                })
                .onDenied(permissions -> {
                    if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                        //跳转授权设置
                        new XPopup.Builder(this)
                                .asConfirm("权限禁用提醒", "您拒绝了相机、相册权限无法正常使用应用，请前往设置页面手动允许相机、存储权限",
                                        "拒绝",
                                        "去设置",
                                        () -> AndPermission.with(this).runtime().setting().start(88),
                                        this::finish,
                                        false).show();
                    } else {
                        requestCamera();
                    }
                })
                .rationale((context, permissions, executor) -> new XPopup.Builder(context)
                        .asConfirm("权限申请提醒", "我们需要相机、存储权限来拍摄图片，是否开启", "拒绝", "允许",
                                executor::execute, executor::cancel, false)
                        .show()).start();
    }

    /**
     * 申请必要读写权限
     */
    private void requestPermission() {
        // Already-granted permissions skip the prompt and go straight to initData(); denial is
        // handled the same way as in requestCamera.
        if (AndPermission.hasPermissions(this,
                Permission.Group.MICROPHONE,
                Permission.Group.STORAGE)) {
            initData();
        } else {
            AndPermission.with(this).runtime()
                    .permission(Permission.Group.MICROPHONE, Permission.Group.STORAGE)
                    .onGranted(permissions -> {
                        initData();
                    })
                    .onDenied(permissions -> {
                        if (AndPermission.hasAlwaysDeniedPermission(this, permissions)) {
                            //跳转授权设置
                            new XPopup.Builder(this)
                                    .asConfirm("权限禁用提醒", "您拒绝了麦克风权限无法正常使用应用，请前往设置页面手动允许麦克风权限",
                                            "拒绝",
                                            "去设置",
                                            () -> AndPermission.with(this).runtime().setting().start(99),
                                            this::finish,
                                            false).show();
                        } else {
                            requestPermission();
                        }
                    })
                    .rationale((context, permissions, executor) -> new XPopup.Builder(context)
                            .asConfirm("权限申请提醒", "我们需要麦克风权限，是否开启", "拒绝", "允许",
                                    executor::execute, executor::cancel, false)
                            .show()).start();
        }
    }

    private void scrollToBottom() {
        // Integer.MIN_VALUE is LinearLayoutManager's invalid-offset marker, so the last row is
        // simply brought into view. Nothing happens on an empty list.
        if (adapter.getData().size() >= 1) {
            ((LinearLayoutManager) Objects.requireNonNull(msgRecyclerView.getLayoutManager()))
                    .scrollToPositionWithOffset(adapter.getData().size() - 1, Integer.MIN_VALUE);
        }

    }

    private void syncDownload(DbChat dbChat) {
        // Rows the server flags as invalid are deleted locally instead of stored; both paths match
        // on conId and msgId.
        if (dbChat.validFlag) {
            dbChat.saveOrUpdate("conId = ? and msgId = ?", String.valueOf(dbChat.conId), String.valueOf(dbChat.msgId));
        } else {
            DataSupport.deleteAll(DbChat.class, "conId = ? and msgId = ?", String.valueOf(dbChat.conId), String.valueOf(dbChat.msgId));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code from the rating screen triggers a reload, since a rating may have
        // changed the status.
        if (requestCode == REQUEST_CODE) {
            loadMsgDetail();
        }
    }

    private void loadMsgDetail() {
        // Runs the blocking request on the IO executor. Fields are assigned one at a time, so an
        // exception partway through leaves the earlier ones updated; it is printed and swallowed.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            try {
                Map<String, String> params = new HashMap<>();
                params.put("conId", "" + consultBean.conId);
                BaseResult baseResult = OkNet.post().url(SpfUser.getDoctorUrl() + "consultrecord/select")
                        .params(params)
                        .build()
                        .executeBaseResult();
                // A failed request keeps the record as it was. Fields missing from a record that
                // did come back default to 0.
                if (!baseResult.isSuccess()) return;
                consultBean.conStatus = baseResult.getValueFromData("conStatus", 0);
                consultBean.refundStatus = baseResult.getValueFromData("refundStatus", 0);
                consultBean.createTime = baseResult.getValueFromData("createTime");
                consultBean.userGoodsId = baseResult.getValueFromData("userGoodsId", 0L);
                consultBean.orderId = baseResult.getValueFromData("orderId", 0L);
                consultBean.formId = baseResult.getValueFromData("formId", 0L);
                consultBean.conUser = baseResult.getValueFromData("conUser", 0L);
                consultBean.docId = baseResult.getValueFromData("docId", 0L);
                consultBean.sickMsg = baseResult.getValueFromData("sickMsg");
                Logger.d(TAG, "consultBean=" + consultBean.toString());
                refreshState();
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }
}
