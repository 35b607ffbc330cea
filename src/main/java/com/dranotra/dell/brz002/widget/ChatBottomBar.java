/*
 * A chat input bar that switches between a text row and a hold-to-record voice button, controlled
 * by a checkbox. Every result goes out through one ChatListener: trimmed text from the send
 * button, a picked and compressed photo, a finished voice recording, and soft-keyboard height
 * changes while the bar is attached to a window. Photo results and voice results are posted to the
 * main thread before the listener is called. The camera flow and the microphone flow use the same
 * pattern: ask for runtime permissions, and if the user denies them permanently, offer to open the
 * system settings. Otherwise they ask again.
 */
package com.dranotra.dell.brz002.widget;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.StateListDrawable;
import android.text.Editable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;
import com.lxj.xpopup.XPopup;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.runtime.Permission;

import custom.wbr.com.libcommonview.DrawableUtils;
import custom.wbr.com.libcommonview.SimpleTextWatcher;
import custom.wbr.com.libconsult.voice.AudioRecorderButton;

import java.io.File;
import java.util.List;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.base.pick.OnPickResult;
import wbr.com.libbase.base.pick.PictureOptions;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.KeyboardUtils;
import wbr.com.libbase.utils.ToastUtils;

public class ChatBottomBar extends LinearLayout {
    private CheckBox mCheckbox;
    private AudioRecorderButton mBtnVoice;
    private EditText mInput;
    private LinearLayout mLinearEdit;
    private ImageView mBtnCamera;
    private Button mBtnSend;
    /**
     * May be null; every call into it checks for null first, so events with no listener are
     * dropped.
     */
    private ChatListener mChatListener;

    public ChatBottomBar(Context context) {
        this(context, null);
    }

    public ChatBottomBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ChatBottomBar(Context context, AttributeSet attrs, int defStyleAttr) {
        this(context, attrs, defStyleAttr, 0);
    }

    public ChatBottomBar(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        // The layout has to be inflated into this view before any findViewById below can find its
        // children.
        inflate(context, R.layout.widget_chat_bottom_bar, this);
        mCheckbox = findViewById(R.id.checkbox);
        mBtnVoice = findViewById(R.id.btn_voice);
        mInput = findViewById(R.id.input);
        mLinearEdit = findViewById(R.id.linear_edit);
        mBtnCamera = findViewById(R.id.btn_camera);
        mBtnSend = findViewById(R.id.btn_send);

        mCheckbox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // Switching to voice hides the keyboard and shows the record button before checking
            // permissions. requestPermission switches back to the text row if the microphone or
            // storage permission is missing.
            if (isChecked) {
                mInput.clearFocus();
                KeyboardUtils.hideSoftInput(mInput);
                mLinearEdit.setVisibility(GONE);
                mBtnVoice.setVisibility(VISIBLE);
                requestPermission();
            } else {
                mLinearEdit.setVisibility(VISIBLE);
                mBtnVoice.setVisibility(GONE);
                mInput.requestFocus();
                KeyboardUtils.showSoftInput(mInput);
            }
        });

        StateListDrawable stateListDrawable = new StateListDrawable();
        // The checked and unchecked states each get their own icon, so the checkbox image always
        // shows which mode is active.
        stateListDrawable.addState(new int[]{android.R.attr.state_checked}, ContextCompat.getDrawable(context, R.drawable.s_s_46_200051));
        stateListDrawable.addState(new int[]{-android.R.attr.state_checked}, ContextCompat.getDrawable(context, R.drawable.s_s_46_200052));
        mCheckbox.setButtonDrawable(stateListDrawable);
        mLinearEdit.setVisibility(VISIBLE);
        mBtnVoice.setVisibility(GONE);
        mBtnSend.setBackground(DrawableUtils.getSaveBg(getContext()));
        // Send starts disabled, and the text watcher below enables it only once the input has
        // non-blank text.
        mBtnSend.setEnabled(false);
        mBtnCamera.setOnClickListener(v -> {
            KeyboardUtils.hideSoftInput(mInput);
            requestCamera();
        });
        mInput.addTextChangedListener(new SimpleTextWatcher() {
            @Override
            public void afterTextChanged(Editable s) {
                // Trimming keeps whitespace-only input, such as "   ", from enabling send.
                mBtnSend.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });

        mInput.setOnFocusChangeListener((v, hasFocus) -> {
            if (hasFocus) KeyboardUtils.showSoftInput(mInput);
        });
        mInput.clearFocus();
        mBtnSend.setOnClickListener(v -> {
            // The text is read before the field is cleared. Clearing it fires the watcher, which
            // disables send again.
            String txt = mInput.getText().toString().trim();
            mInput.setText(null);
            if (mChatListener != null) {
                mChatListener.onText(txt);
            }
        });

        mBtnVoice.setAudioFinishRecorderListener((seconds, filePath) -> {
            // Posting to the main thread means onVoice always runs there, whatever thread the
            // recorder reports its result on.
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                if (mChatListener != null) {
                    mChatListener.onVoice(seconds, filePath);
                }
            });
        });
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // A context that resolves to no activity skips keyboard tracking completely, both here and
        // on detach.
        Activity act = ActivityUtils.getActivityByContext(getContext());
        if (act == null) return;
        KeyboardUtils.fixSoftInputLeaks(act);
        // Registers the field's listener instance, so keyboard height changes reach
        // onKeyboardChanged while the bar is attached.
        KeyboardUtils.registerSoftInputChangedListener(act, mOnSoftInputChangedListener);

    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Activity act = ActivityUtils.getActivityByContext(getContext());
        if (act == null) return;
        // Unregisters by the activity's window, the counterpart to the registration made on
        // attach.
        KeyboardUtils.unregisterSoftInputChangedListener(act.getWindow());
    }

    public void setChatListener(ChatListener chatListener) {
        mChatListener = chatListener;
    }

    /**
     * Kept in a field so the same instance is passed to registration each time the view is
     * attached.
     */
    private final KeyboardUtils.OnSoftInputChangedListener mOnSoftInputChangedListener = height -> {
        if (mChatListener != null) {
            mChatListener.onKeyboardChanged(height);
        }
    };

    private void requestCamera() {
        Activity act = ActivityUtils.getActivityByContext(getContext());
        if (act == null) return;
        // Asks for the camera and storage groups together; picking a picture starts only when they
        // are granted.
        AndPermission.with(act)
                .runtime()
                .permission(Permission.Group.CAMERA, Permission.Group.STORAGE)
                .onGranted(permissions -> {
                    doSelectPic();
                })
                .onDenied(permissions -> {
                    // A permanent denial ends the request loop with a dialog offering to open the
                    // app's settings page.
                    if (AndPermission.hasAlwaysDeniedPermission(act, permissions)) {
                        new XPopup.Builder(act)
                                .asConfirm("权限禁用提醒", "您拒绝了相机、相册权限无法正常使用应用，请前往设置页面手动允许相机、存储权限", "拒绝", "去设置", () -> {
                                    AndPermission.with(act)
                                            .runtime()
                                            .setting()
                                            .start(0x58);
                                }, () -> {
                                }, false)
                                .show();
                        return;
                    }
                    // A plain denial asks again, so the loop continues until the user grants or
                    // permanently denies.
                    requestCamera();
                })
                .rationale((context, permissions, executor) -> new XPopup.Builder(context)
                        .asConfirm("权限申请提醒", "我们需要相机、存储权限来拍摄图片，是否开启", "拒绝", "允许", executor::execute, executor::cancel, false).show())
                .start();

    }

    private void doSelectPic() {
        Activity act = ActivityUtils.getActivityByContext(getContext());
        if (act == null) return;
        LoaderFactory.getInstance()
                .getPicture()
                .select(act, PictureOptions.Builder.aPictureOptions()
                        .withIsSingle(true)
                        .withIsCamera(false)
                        .withShowCamera(true)
                        .withIsSquareCrop(false).build(), new OnPickResult() {
                    @Override
                    public void onCancel() {
                        ToastUtils.showToast(getContext().getApplicationContext(), "已取消");
                    }

                    @Override
                    public void onResult(List<String> paths) {
                        // Compression runs on the disk I/O thread; only the listener call is
                        // posted back to the main thread.
                        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                            List<File> compressFiles = LoaderFactory.getInstance().getCompress().compressSmallAndLarge(getContext(), paths);
                            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                                if (mChatListener != null) {
                                    // In single-image mode, the first path is the one picked
                                    // original; the compressed files are passed alongside it.
                                    mChatListener.onPhoto(paths.get(0), compressFiles);
                                }
                            });
                        });
                    }
                });
    }

    private void requestPermission() {
        Activity act = ActivityUtils.getActivityByContext(getContext());
        if (act == null) return;
        // Already granted: the voice button shown by the checkbox handler stays visible, and
        // nothing is requested.
        if (AndPermission.hasPermissions(act, Permission.Group.MICROPHONE, Permission.Group.STORAGE)) {
            return;
        }
        // The text row stays visible while permission is pending, and the voice button only
        // appears once permission is granted.
        mLinearEdit.setVisibility(VISIBLE);
        mBtnVoice.setVisibility(GONE);
        AndPermission.with(act)
                .runtime()
                .permission(Permission.Group.MICROPHONE, Permission.Group.STORAGE)
                .onGranted(permissions -> {
                    mLinearEdit.setVisibility(GONE);
                    mBtnVoice.setVisibility(VISIBLE);
                })
                .onDenied(permissions -> {
                    if (AndPermission.hasAlwaysDeniedPermission(act, permissions)) {
                        new XPopup.Builder(act)
                                .asConfirm("权限禁用提醒", "您拒绝了麦克风权限无法正常使用应用，请前往设置页面手动允许麦克风权限", "拒绝", "去设置", () -> {
                                    AndPermission.with(act)
                                            .runtime()
                                            .setting()
                                            .start(0x63);
                                }, () -> {
                                    // Refusing here unchecks the box, and the checkbox listener
                                    // then restores the text row, focus and keyboard.
                                    mCheckbox.setChecked(false);
                                }, false)
                                .show();
                        return;
                    }
                    // A plain denial asks again, just as the camera flow does.
                    requestPermission();
                })
                .rationale((context, permissions, executor) -> new XPopup.Builder(context)
                        .asConfirm("权限申请提醒", "我们需要麦克风权限，是否开启", "拒绝", "允许", executor::execute, executor::cancel, false).show())
                .start();
    }

    /**
     * A ChatListener whose methods all do nothing, so callers override only the events they need.
     */
    public static class OnSimpleChatListener implements ChatListener {

        @Override
        public void onKeyboardChanged(int keyboardHeight) {

        }

        @Override
        public void onText(String text) {

        }

        @Override
        public void onPhoto(String path, List<File> compressPath) {

        }

        @Override
        public void onVoice(float seconds, String filePath) {

        }
    }

    public interface ChatListener {
        void onKeyboardChanged(int keyboardHeight);

        void onText(String text);

        /**
         * Receives the original picked path plus the compressed files made from it.
         */
        void onPhoto(String path, List<File> compressPath);

        void onVoice(float seconds, String filePath);
    }
}
