/*
 * Shows a paged follow-up message thread between the current user and the doctor passed in the
 * "docInfo" argument, and sends text, voice and picture messages to that doctor. initData must run
 * before doBusiness, which does nothing without a doctor; doBusiness wires the refresh, loading,
 * LiveData observer and bottom-bar listeners. loadMsg posts each fetched page into
 * mListMutableLiveData, and the observer reads mCurrentPage to decide whether to replace or
 * append. Outgoing messages are built locally with status "0" and shown at once; voice and picture
 * files are uploaded first, then sendMsg posts the message and updateMsgStatus writes back the
 * result ("" on success, "-1" on failure).
 */
package com.dranotra.dell.brz002.fragment;

import adapter.chat.ChatMsg;
import adapter.chat.MsgChatAdapter;

import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.util.Pair;
import android.view.View;

import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import bean.DoctorEntity;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.CustomWebUrlActivity;
import com.dranotra.dell.brz002.widget.ChatBottomBar;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import custom.wbr.com.libcommonview.base.BaseFragment;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.statuslayout.StateLayout;
import custom.wbr.com.libcommonview.widget.statuslayout.Status;
import custom.wbr.com.libconsult.voice.MediaPlayerUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SafeLinearLayoutManager;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

public class FollowChatMsgFragment extends BaseFragment {

    private StateLayout        mStateLayout;
    private ChatBottomBar      mChatBottomBar;
    private RecyclerView       mRecyclerView;
    private SmartRefreshLayout mRefreshLayout;
    private MsgChatAdapter     mMsgChatAdapter;
    /**
     * Doctor read from the arguments; its docId is used as chatId, docId and acceptId in every
     * request, and doBusiness bails out while it is null.
     */
    private DoctorEntity       mDoctorEntity;
    /**
     * Receives each loaded page; the observer in doBusiness interprets it using mCurrentPage.
     */
    private final MutableLiveData<List<ChatMsg>> mListMutableLiveData = new MutableLiveData<>();
    /**
     * Zero-based page index sent to followMsg/list; 0 means a full reload, higher values load
     * older pages.
     */
    private int mCurrentPage = 0;

    @Override
    public void initData(Bundle data) {
        super.initData(data);
        if (data != null)
            mDoctorEntity = data.getParcelable("docInfo");
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_follow_chat_msg;
    }

    @Override
    public void initView(Bundle savedInstanceState, View v) {
        mRecyclerView = findViewById(R.id.recyclerView);
        mStateLayout = findViewById(R.id.stateLayout);
        mChatBottomBar = findViewById(R.id.chatBottomBar);
        mRefreshLayout = findViewById(R.id.refreshLayout);
        mMsgChatAdapter = new MsgChatAdapter(null);
        // Reverse layout with stack-from-end puts adapter position 0 at the bottom of the screen,
        // so "bottom" in scrollToBottom means position 0 and appended older pages appear above.
        SafeLinearLayoutManager linearLayoutManager = new SafeLinearLayoutManager(mActivity);
        linearLayoutManager.setStackFromEnd(true);
        linearLayoutManager.setReverseLayout(true);
        mRecyclerView.setLayoutManager(linearLayoutManager);
        mRecyclerView.setAdapter(mMsgChatAdapter);
        // Zero durations and no change animation, so an item updated in place by updateMsgStatus
        // redraws without a crossfade.
        closeDefaultAnimator(mRecyclerView);
        mMsgChatAdapter.addChildClickViewIds(R.id.right_warn, R.id.msg_follow_detail);
        mMsgChatAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            // The warn view on a message triggers a resend; the detail view opens the form URL
            // built from the message id in a web page.
            if (view.getId() == R.id.right_warn) {
                reSendMsg(mMsgChatAdapter.getData().get(position));
            } else if (view.getId() == R.id.msg_follow_detail) {
                ChatMsg chatMsg = mMsgChatAdapter.getData().get(position);
                startActivity(CustomWebUrlActivity.jumpIntent(mActivity, "随访问卷", SpfUser.getFormUrl(chatMsg.id)));
            }
        });
        mMsgChatAdapter.setOnItemLongClickListener((adapter, view, position) -> {
            final ChatMsg chatMsg = mMsgChatAdapter.getData().get(position);
            // Only messages whose child type is 4 can be deleted, and only after confirming in the
            // dialog.
            boolean del = false;
            if (chatMsg != null) {
                del = chatMsg.getChildType() == 4;
                if (del) {
                    new BaseDialog.Builder(mActivity)
                            // 设置 View
                            .setContentView(R.layout.dialog_custom)
                            .setText(R.id.dialog_message, "是否删除本次随访?")
                            // 设置监听
                            .setOnClickListener(R.id.dialog_confirm, (dialog, v1) -> {
                                dialog.dismiss();
                                delMsg(chatMsg);
                            })
                            .setOnClickListener(R.id.dialog_cancel, (dialog, v1) -> dialog.dismiss())
                            .create()
                            .show();
                }
            }
            // Returning true consumes the long press only when the dialog was shown; other
            // messages let it fall through.
            return del;
        });
    }

    /**
     * Restores non-zero item animation durations (120 ms add/remove, 250 ms change/move) and
     * change animations, the inverse of closeDefaultAnimator.
     */
    public void openDefaultAnimator(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().setAddDuration(120);
        recyclerView.getItemAnimator().setChangeDuration(250);
        recyclerView.getItemAnimator().setMoveDuration(250);
        recyclerView.getItemAnimator().setRemoveDuration(120);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(true);
    }

    public void closeDefaultAnimator(RecyclerView recyclerView) {
        recyclerView.getItemAnimator().setAddDuration(0);
        recyclerView.getItemAnimator().setChangeDuration(0);
        recyclerView.getItemAnimator().setMoveDuration(0);
        recyclerView.getItemAnimator().setRemoveDuration(0);
        ((SimpleItemAnimator) recyclerView.getItemAnimator()).setSupportsChangeAnimations(false);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops any voice message playback when the fragment leaves the foreground.
        MediaPlayerUtil.getMediaPlayer().stopPlay();
    }

    @Override
    public void doBusiness() {
        if (mDoctorEntity == null) return;
        // Pull-to-refresh loads the next, older page; loadMsg undoes this increment if the request
        // fails.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            ++mCurrentPage;
            loadMsg();
        });
        // The callback registered with onLoading restarts from page 0, replacing the whole list
        // when the data arrives.
        mStateLayout.onLoading(v -> {
            mCurrentPage = 0;
            loadMsg();
        }).showLoading();
        mListMutableLiveData.observe(this, chatMsgList -> {
            // Ends the refresh indicator for every delivered page, including empty ones.
            mRefreshLayout.finishRefresh();
            // Page 0 replaces the adapter data and decides between content and empty state; later
            // pages append and scroll toward the top, or toast when the server returns nothing
            // more.
            if (mCurrentPage == 0) {
                mMsgChatAdapter.setData(chatMsgList);
                if (!chatMsgList.isEmpty()) {
                    mStateLayout.showContent();
                    scrollToBottom(null);
                } else {
                    mStateLayout.showEmpty();
                }
            } else {
                if (chatMsgList.isEmpty()) {
                    ToastUtils.showToast(mActivity.getApplicationContext(), "没有更多消息了~");
                } else {
                    mMsgChatAdapter.appendData(chatMsgList);
                    scrollToTop(null);
                }
            }
        });
        mChatBottomBar.setChatListener(new ChatBottomBar.OnSimpleChatListener() {
            @Override
            public void onKeyboardChanged(int keyboardHeight) {
                super.onKeyboardChanged(keyboardHeight);
                // Only an opening keyboard (positive height) scrolls to the newest message so it
                // stays visible above the input.
                if (keyboardHeight > 0) {
                    scrollToBottom(null);
                }
            }

            @Override
            public void onText(String text) {
                super.onText(text);
                // Type "1" is used for text; the text length goes into the seconds argument, which
                // createMsg ignores for this type.
                ChatMsg chatMsg = createMsg(text, "1", "", text.length());
                mMsgChatAdapter.insertData(chatMsg);
                // Sending is deferred into the posted scroll runnable, so the request starts after
                // the inserted item has been laid out.
                scrollToBottom(() -> sendMsg(chatMsg));
            }

            @Override
            public void onVoice(float duration, String voiceSrc) {
                super.onVoice(duration, voiceSrc);
                // Type "3" keeps the local recording path and the duration truncated to whole
                // seconds, e.g. 4.8 becomes 4.
                final ChatMsg chatMsg = createMsg("", "3", voiceSrc, (int) duration);
                mMsgChatAdapter.insertData(chatMsg);
                scrollToBottom(() -> {
                    List<File> fileList = new ArrayList<>();
                    fileList.add(new File(voiceSrc));
                    // The recording is uploaded first; uploadFile then calls sendMsg with the
                    // returned server path.
                    uploadFile(fileList, chatMsg);
                });
            }

            @Override
            public void onPhoto(String localPhoto, List<File> fileList) {
                super.onPhoto(localPhoto, fileList);
                Log.d("TAG", "onPhoto: " + localPhoto);
                // Type "2" keeps the local photo path for later resends; the seconds value 1 is
                // not stored for this type.
                ChatMsg chatMsg = createMsg("", "2", localPhoto, 1);
                mMsgChatAdapter.insertData(chatMsg);
                // fileList is uploaded rather than localPhoto itself, so the uploaded files may
                // differ from the displayed path.
                scrollToBottom(() -> uploadImg(fileList, chatMsg));
            }
        });
    }

    private void scrollToBottom(Runnable endRunnable) {
        // With an empty adapter nothing is posted and endRunnable never runs, so callers insert
        // their message before calling this.
        if (mMsgChatAdapter.getItemCount() >= 1)
            mRecyclerView.post(() -> {
                Log.i("TAG", "scrollToBottom");
                // If position 0 is already the first child, it is partially on screen and
                // scrolling by its bottom edge reveals it; otherwise the list is farther away and
                // smoothScrollToPosition brings it back.
                if (mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(0)) == 0) {
                    int height = mRecyclerView.getChildAt(0).getBottom();
                    mRecyclerView.smoothScrollBy(0, height);
                } else {
                    mRecyclerView.smoothScrollToPosition(0);
                }
                // endRunnable runs right after the scroll starts, not after it finishes.
                if (endRunnable != null) endRunnable.run();
            });
    }

    private void scrollToTop(Runnable endRunnable) {
        if (mMsgChatAdapter.getItemCount() >= 1)
            mRecyclerView.post(() -> {
                Log.i("TAG", "scrollToTop");
                // Mirrors scrollToBottom for the highest position, which the reverse layout draws
                // at the top; the child index equals the item count minus one only when every item
                // is attached.
                if (mRecyclerView.getChildLayoutPosition(mRecyclerView.getChildAt(mMsgChatAdapter.getItemCount() - 1)) == mMsgChatAdapter.getItemCount() - 1) {
                    int height = mRecyclerView.getChildAt(0).getTop();
                    mRecyclerView.smoothScrollBy(0, height);
                } else {
                    mRecyclerView.smoothScrollToPosition(mMsgChatAdapter.getItemCount() - 1);
                }
                if (endRunnable != null) endRunnable.run();
            });
    }

    private void uploadFile(List<File> fileList, ChatMsg pChatMsg) {
        // Every file goes under the same "files" form field, one pair per file.
        Pair<String, File>[] pairs = new Pair[fileList.size()];
        for (int i = 0; i < fileList.size(); i++) {
            pairs[i] = new Pair<>("files", fileList.get(i));
        }
        OkNet.upload()
                .files(pairs)
                .url(SpfUser.getDoctorUrl() + "file/uploadfiles")
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        if (result.isSuccess()) {
                            String rawResult = result.getRaw();
                            try {
                                JsonObject asJsonObject = JsonParser.parseString(rawResult).getAsJsonObject();
                                JsonObject dataJsonObject = asJsonObject.getAsJsonObject("data");
                                // The uploaded file's server path is read from key "0" of the
                                // response's data object and replaces the local content before
                                // sending.
                                String voiceSrc = dataJsonObject.get("0").getAsString();
                                pChatMsg.msgContent = voiceSrc;
                                sendMsg(pChatMsg);
                            } catch (Exception e) {
                                updateMsgStatus(pChatMsg, "-1");
                            }
                        } else {
                            updateMsgStatus(pChatMsg, "-1");
                        }
                    }
                });
    }

    private void uploadImg(List<File> fileList, ChatMsg pChatMsg) {
        Pair<String, File>[] pairs = new Pair[fileList.size()];
        for (int i = 0; i < fileList.size(); i++) {
            pairs[i] = new Pair<>("files", fileList.get(i));
        }
        OkNet.upload()
                .files(pairs)
                .url(SpfUser.getDoctorUrl() + "file/uploadimgs")
                .params("imgType", 0)
                .params("imgSource", "1005")
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        if (result.isSuccess()) {
                            String rawResult = result.getRaw();
                            try {
                                JsonObject asJsonObject = JsonParser.parseString(rawResult).getAsJsonObject();
                                JsonObject dataJsonObject = asJsonObject.getAsJsonObject("data");
                                String imgStr = dataJsonObject.get("0").getAsString();
                                String imgUrl = dataJsonObject.get("1").getAsString();
                                Logger.d("chatImg", "imgStr:" + imgStr + ",imgUrl:" + imgUrl);
                                // Both values returned under keys "0" and "1" are joined with "||"
                                // as the message content, e.g. "a" and "b" become "a||b".
                                pChatMsg.msgContent = imgStr + "||" + imgUrl;
                                sendMsg(pChatMsg);
                            } catch (Exception e) {
                                Logger.e("chatImg", e.getMessage());
                                updateMsgStatus(pChatMsg, "-1");
                            }
                        } else {
                            updateMsgStatus(pChatMsg, "-1");
                        }
                    }
                });
    }

    private void loadMsg() {
        Map<String, String> mapToJson = new HashMap<>();
        // Each request asks for one page of 10 messages for this user and doctor, at the current
        // mCurrentPage.
        mapToJson.put("userId", (SpfUser.getInstance().getCurrUserId() + ""));
        mapToJson.put("chatId", (mDoctorEntity.docId + ""));
        mapToJson.put("page", String.valueOf(mCurrentPage));
        mapToJson.put("size", "10");
        OkNet.post()
                .url(SpfUser.getDoctorUrl() + "followMsg/list")
                .params(mapToJson)
                .build()
                .enqueue(new BaseResultCall() {

                    @Override
                    public void onComplete(BaseResult result) {
                        if (result.isSuccess()) {
                            List<ChatMsg> followMsgList = result.convert("followMsgList", new TypeToken<List<ChatMsg>>() {
                            }.getType());
                            List<ChatMsg> list = new ArrayList<>();
                            if (followMsgList != null) {
                                for (ChatMsg chatMsg : followMsgList) {
                                    // Each received message gets the doctor's image, so the
                                    // adapter can show the doctor's avatar without another lookup.
                                    chatMsg.recImgUrl = mDoctorEntity.imgStr;
                                    list.add(chatMsg);
                                }
                            }
                            // postValue is used because this may run off the main thread. The
                            // observer only fires on success; a failed load is handled below.
                            mListMutableLiveData.postValue(list);
                        } else {
                            // The failure branch touches views, so it is posted to the main
                            // thread.
                            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                                mRefreshLayout.finishRefresh(false);
                                // A failed older page rolls the counter back so the next pull
                                // retries the same page; a failed first page shows the error state
                                // instead.
                                if (mCurrentPage > 0) {
                                    --mCurrentPage;
                                } else {
                                    mStateLayout.showError();
                                }
                            });
                        }
                    }
                });
    }

    private void updateMsgStatus(final ChatMsg pChatMsg, String sendStatus) {
        // Switches to content first because a message may be sent while the list is still showing
        // the empty or error state.
        if (mStateLayout.getStatus() != Status.CONTENT) {
            mStateLayout.showContent();
        }
        // Finds the adapter position by looking up the same ChatMsg object that was inserted when
        // the message was created.
        final int idx = mMsgChatAdapter.getData().indexOf(pChatMsg);
        pChatMsg.localSendStatus = sendStatus;
        mMsgChatAdapter.updateData(idx, pChatMsg);
        scrollToBottom(null);
    }

    private void updateMsgStatus(final ChatMsg pChatMsg, String sendStatus, String msgId) {
        if (mStateLayout.getStatus() != Status.CONTENT) {
            mStateLayout.showContent();
        }
        final int idx = mMsgChatAdapter.getData().indexOf(pChatMsg);
        // Replaces the local timestamp id with the id returned by the server; sendMsg passes ""
        // when the send failed.
        pChatMsg.id = msgId;
        pChatMsg.localSendStatus = sendStatus;
        mMsgChatAdapter.updateData(idx, pChatMsg);
        scrollToBottom(null);
    }

    /**
     * Builds an outgoing message with status "0", a creation time formatted as yyyy-MM-dd
     * HH:mm:ss, and a temporary id from the current time in milliseconds, replaced after sending.
     */
    private ChatMsg createMsg(String msgContent, String msgType, String voiceSrc, int second) {
        final ChatMsg chatMsg = new ChatMsg();
        chatMsg.id = System.currentTimeMillis() + "";
        chatMsg.validFlag = true;
        chatMsg.createBy = SpfUser.getInstance().getCurrUserId() + "";
        chatMsg.localSendStatus = "0";
        chatMsg.localUserId = chatMsg.createBy;
        chatMsg.acceptId = mDoctorEntity.docId + "";
        chatMsg.createTime = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        chatMsg.updateTime = chatMsg.createTime;
        chatMsg.updateBy = chatMsg.createBy;
        chatMsg.docId = mDoctorEntity.docId + "";
        chatMsg.msgContent = msgContent;
        chatMsg.msgType = msgType;
        // voiceSrc holds whichever local file the message refers to: the photo for type "2", the
        // recording for type "3"; e.g. ("", "3", path, 5) gives localUploadAudio=path and
        // extInt="5".
        if (TextUtils.equals("2", msgType)) {
            chatMsg.localUploadPhoto = voiceSrc;
        } else if (TextUtils.equals("3", msgType)) {
            chatMsg.localUploadAudio = voiceSrc;
            chatMsg.extInt = second + "";
        }
        chatMsg.patientValid = "1";
        chatMsg.patientListValid = "1";
        return chatMsg;
    }

    private void reSendMsg(ChatMsg pChatMsg) {
        // child type 1: picture, 2: voice, anything else is resent as-is
        if (pChatMsg.getChildType() == 1) {
            // A resend needs the local file; if the path is empty the tap is silently ignored.
            if (TextUtils.isEmpty(pChatMsg.localUploadPhoto)) return;
            File localPicFile = new File(pChatMsg.localUploadPhoto);
            if (localPicFile.exists()) {
                // Compression runs on the disk IO thread and the upload is posted back to the main
                // thread, where the adapter is updated.
                ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                    List<File> compress = LoaderFactory.getInstance().getCompress().compressSmallAndLarge(mActivity, pChatMsg.localUploadPhoto);
                    ArchTaskExecutor.getInstance().postToMainThread(() -> uploadImg(compress, pChatMsg));
                });
            } else {
                ToastUtils.showToast(mActivity, "图片不存在");
            }
        } else if (pChatMsg.getChildType() == 2) {
            if (TextUtils.isEmpty(pChatMsg.localUploadAudio)) return;
            File localPicFile = new File(pChatMsg.localUploadAudio);
            if (localPicFile.exists()) {
                List<File> fileList = new ArrayList<>();
                fileList.add(localPicFile);
                // Voice messages are re-uploaded from the local recording without compression.
                uploadFile(fileList, pChatMsg);
            } else {
                ToastUtils.showToast(mActivity, "语音不存在");
            }
        } else {
            // Messages without a local file are posted again with their current content.
            sendMsg(pChatMsg);
        }
    }

    private void sendMsg(final ChatMsg pChatMsg) {
        // Resets a failed message to "0" so the item shows as sending again before the request
        // goes out.
        if (!TextUtils.equals(pChatMsg.localSendStatus, "0")) {
            updateMsgStatus(pChatMsg, "0");
        }
        Map<String, String> mapToJson = new HashMap<>();
        // The current user id fills the creator, updater and patient fields; the doctor id fills
        // docId and acceptId.
        mapToJson.put("createBy", (SpfUser.getInstance().getCurrUserId() + ""));
        mapToJson.put("updateBy", (SpfUser.getInstance().getCurrUserId() + ""));
        mapToJson.put("patientId", (SpfUser.getInstance().getCurrUserId() + ""));
        mapToJson.put("docId", (mDoctorEntity.docId + ""));
        mapToJson.put("acceptId", (mDoctorEntity.docId + ""));
        mapToJson.put("msgType", pChatMsg.msgType);
        mapToJson.put("msgContent", (pChatMsg.msgContent + ""));
        // Only voice messages send extInt, the duration in seconds stored by createMsg.
        if (TextUtils.equals("3", pChatMsg.msgType)) {
            mapToJson.put("extInt", pChatMsg.extInt);
        }
        OkNet.post()
                .upJson(mapToJson)
                .url(SpfUser.getDoctorUrl() + "followMsg/add")
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        String msgId = "";
                        if (result.isSuccess()) {
                            msgId = result.getValueFromData("id");
                        } else {
                            ToastUtils.showToast(mActivity, result.getResultMsg());
                        }
                        // Success clears the status to "" and stores the server id; failure shows
                        // the server message, then marks the item "-1".
                        updateMsgStatus(pChatMsg, result.isSuccess() ? "" : "-1", msgId);
                    }
                });
    }

    private void delMsg(final ChatMsg pChatMsg) {
        // The item is removed from the list before the server responds; if the delete fails only a
        // toast is shown and the item is not restored.
        mMsgChatAdapter.removeAt(pChatMsg);
        if (mMsgChatAdapter.getItemCount() == 0) mStateLayout.showEmpty();
        Map<String, String> params = new HashMap<>();
        params.put("id", "" + pChatMsg.id);
        params.put("userId", "" + SpfUser.getInstance().getCurrUserId());
        // Deletion uses the message id and current user id with a fixed type "1".
        params.put("type", "1");
        OkNet.post()
                .params(params)
                .url(SpfUser.getDoctorUrl() + "followMsg/delete")
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        if (!result.isSuccess()) {
                            ToastUtils.showToast(mActivity, result.getResultMsg());
                        }
                    }
                });
    }
}
