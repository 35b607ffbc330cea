/*
 * Shows the launch screen, takes the user through privacy consent and storage permission, runs a
 * countdown (over a cached ad when one qualifies), then checks for an app update and opens the
 * right first screen. Control goes from doBusiness to the consent dialog or requestPermissions,
 * then timerRunnable, startTimer and the timer's onFinish, and on to startNextPage. There
 * checkVersion runs on a disk-IO thread and its result is posted back to the main thread for
 * showUpdate or launch. mHandler and delayMills are set in initView and read by the later steps,
 * and the lifecycle callbacks pause, resume and release the shared countDownTimer. An
 * EventApkDownload from the event bus switches the screen to installing a downloaded APK.
 */
package com.dranotra.dell.brz002.activity;

import android.Manifest;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserBindPhoneActivity;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.dranotra.dell.brz002.event.EventApkDownload;
import com.dranotra.dell.brz002.event.EventAppUpdate;
import com.bumptech.glide.Glide;
import com.google.gson.reflect.TypeToken;
import com.yanzhenjie.permission.AndPermission;
import com.yanzhenjie.permission.RequestExecutor;
import com.yanzhenjie.permission.runtime.Permission;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.BrzDbAds;
import custom.wbr.com.libdb.BrzDbUserInfo;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.UpDownload;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.timer.CountDownTimer;
import wbr.com.libbase.utils.APKVersionCodeUtils;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.IntentUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.NetworkUtils;
import wbr.com.libbase.utils.ScreenUtils;
import wbr.com.libbase.utils.ToastUtils;

public class SplashActivity extends BaseActivity {
    /**
     * Countdown length in milliseconds. It is static, so the value is shared by the class.
     * initView resets it to interval (500 ms) and raises it to 3200 or 5200 when an ad is shown.
     */
    private static long delayMills = 3_000L;
    /**
     * Tick period of the countdown, and also the countdown length when no ad is shown.
     */
    private static final long interval = 500L;
    private Handler mHandler;
    /**
     * True when no user token is stored. doBusiness may overwrite it from a background thread with
     * the server's logout answer, and launch reads it to decide whether to open the login screen.
     */
    private boolean isLogout = TextUtils.isEmpty(SpfUser.getInstance().getCurrUserToken());
    private CountDownTimer countDownTimer;
    private TextView mBtnSkip;
    /**
     * Dialogs for permanently denied storage permission and for its rationale. Each is built once
     * and reused, so repeated permission callbacks don't stack dialogs.
     */
    private Dialog denied,rationale;
    /**
     * Rationale dialog for the install permission. It is set to null when the user cancels it,
     * which onDenied then treats as the signal to finish.
     */
    private BaseDialog rationaleDialog;
    private TextView mTvWifi;
    /**
     * Set when a download-complete event arrives. While it is non-null, onRestart no longer
     * re-requests storage permission, so the install flow is not replaced by the countdown.
     */
    private EventApkDownload apkDownload;
    /**
     * Posted once storage permission is granted. The first time no timer exists, so the countdown
     * starts. If a timer already exists, for example when permission is granted again after
     * onRestart, it is finished at once, which moves to the next page, and then cancelled.
     */
    private final Runnable timerRunnable = () -> {
        if (countDownTimer != null) {
            countDownTimer.onFinish();
            releaseTimer();
        } else
            startTimer(delayMills);
    };

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        // Registered here and unregistered in onDestroy so that onMessageEvent receives download
        // events.
        EventManager.register(this);
        mBtnSkip = findViewById(R.id.btn_skip);
        mTvWifi = findViewById(R.id.tv_wifi);
        ImageView imageView =  findViewById(R.id.ad_splash);
        GradientDrawable gradientDrawable = new GradientDrawable();
        gradientDrawable.setColor(Color.parseColor("#33000000"));
        int radius = DpSpPxUtils.dip2px(this, (float) 5);
        int radius1 = DpSpPxUtils.dip2px(this, (float) 50);
        // Radii come in x/y pairs for top-left, top-right, bottom-right and bottom-left, so only
        // the right-hand corners are rounded, by 5 dp.
        gradientDrawable.setCornerRadii(new float[]{0, 0, radius, radius, radius, radius, 0, 0});
        mTvWifi.setBackground(gradientDrawable);
        GradientDrawable gradientDrawable1 = new GradientDrawable();
        gradientDrawable1.setColor(Color.parseColor("#33000000"));
        gradientDrawable1.setCornerRadius(radius1);
        mBtnSkip.setBackground(gradientDrawable1);
        // Main-looper handler shared by the delayed permission requests and the timer start;
        // onDestroy clears every message on it.
        mHandler = new Handler(getMainLooper());
        BrzDbAds brzDbAds = BrzDbAds.loadAdByCanShowType(this, 10);
        // Default countdown when there is no ad: a single 500 ms interval, so the splash drawable
        // shows only briefly.
        SplashActivity.delayMills = interval;
        mTvWifi.setVisibility(View.GONE);
        mBtnSkip.setVisibility(View.GONE);
        Glide.with(mActivity).load(R.drawable.splash).into(imageView);
        // The ad is shown only to users who have already seen the guide and accepted the privacy
        // terms; first-run users get the plain splash drawable.
        if (brzDbAds != null && SpfUser.getInstance().isGuideShowed() && SpfUser.getInstance().isPrivacyConfirmed()) {
            // Skipping ends the countdown early: onFinish moves to the next page, and cancel stops
            // any further ticks.
            mBtnSkip.setOnClickListener((view) -> {
                if (countDownTimer != null) {
                    countDownTimer.onFinish();
                    countDownTimer.cancel();
                }
            });
            // Ad type 50 is shown as a GIF with a 5.2 s countdown; any other type is a still image
            // with 3.2 s, falling back to the splash drawable. With the extra 200 ms, whole-second
            // division still gives the full count at the start, e.g. 5200 / 1000 = 5.
            if (brzDbAds.adType == 50) {
                delayMills = 5_200;
                mBtnSkip.setText("跳过 5秒");
                LoaderFactory.getInstance().getImage().displayGif(SpfUser.getRealUrl(brzDbAds.adImg), imageView);
            } else {
                delayMills = 3_200;
                mBtnSkip.setText("跳过 3秒");
                LoaderFactory.getInstance().getImage().displayImage(SpfUser.getRealUrl(brzDbAds.adImg), imageView, R.drawable.splash);
            }
            mBtnSkip.setVisibility(View.VISIBLE);
            // The Wi-Fi label appears only together with an ad, and only on a Wi-Fi connection.
            boolean isWifi = NetworkUtils.isWifiConnected(this);
            mTvWifi.setVisibility(isWifi ? View.VISIBLE : View.GONE);
            // Opening the ad triggers onPause, which pauses the countdown. On return, onRestart
            // grants the permission again and timerRunnable finishes the paused timer, moving
            // straight to the next page.
            imageView.setOnClickListener(v -> ActivityJump.jumpNewsDetailActivity(mActivity,brzDbAds.adUrl,brzDbAds.adTitle));
            brzDbAds.show();
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_splash;
    }

    @Override
    public void doBusiness() {
        // Refreshes the stored user only when neither the guide nor privacy consent is done yet
        // but a token exists. The blocking request runs on the disk-IO executor, and its result
        // replaces isLogout.
        if (!SpfUser.getInstance().isGuideShowed() && !SpfUser.getInstance().isPrivacyConfirmed() && !TextUtils.isEmpty(SpfUser.getInstance().getCurrUserToken())) {
            Map<String, String> params = new HashMap<>();
            params.put("token", SpfUser.getInstance().getCurrUserToken());
            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> isLogout = updateUserInfo(params));
        }
        // When consent was given earlier, go straight to the permission request, 200 ms later on
        // mHandler; otherwise the consent dialog must be accepted first.
        if (SpfUser.getInstance().isPrivacyConfirmed()) {
            mHandler.postDelayed(this::requestPermissions, 200);
        } else {
            UserAgreement userAgreement = new UserAgreement(this);
            PrivacyPolicy privacyPolicy = new PrivacyPolicy(this);
            SpannableStringBuilder builder = new SpannableStringBuilder();
            // Both link spans go into one message. LinkMovementMethod, set below, is what makes
            // their ClickableSpans respond to taps.
            builder.append(userAgreement.buildSpannableString()).append(privacyPolicy.buildSpannableString());
            new BaseDialog.Builder(this)
                    .setCancelable(false)
                    .setWidth((int) (ScreenUtils.getScreenWidth(this) * 0.8))
                    .setContentView(R.layout.dialog_privacy)
                    .setText(R.id.dialog_message, builder)
                    .setText(R.id.dialog_message1, R.string.privacy_tips_content)
                    .setMovementMethod(LinkMovementMethod.getInstance())
                    .setOnClickListener(R.id.dialog_cancel, (dialog, v) -> {
                        // Declining closes the splash without storing consent, so the dialog
                        // appears again on the next launch.
                        dialog.dismiss();
                        finish();
                    })
                    .setOnClickListener(R.id.dialog_confirm, (dialog, v) -> {
                        dialog.dismiss();
                        // Consent is stored before permissions are requested, so onRestart and
                        // later launches skip the dialog.
                        SpfUser.getInstance().setPrivacyConfirmed(true);
                        mHandler.postDelayed(this::requestPermissions, 200);
                    })
                    .create().show();
        }
    }

    public boolean isTimerNotStart() {
        return countDownTimer == null || countDownTimer.getState() == CountDownTimer.STATE_IDLE;
    }

    public boolean isTimerPaused() {
        return countDownTimer != null && countDownTimer.getState() == CountDownTimer.STATE_PAUSED;
    }

    public boolean isTimerRunning() {
        return countDownTimer != null && countDownTimer.getState() == CountDownTimer.STATE_RUNNING;
    }

    /**
     * Delivered on the main thread when a download finishes. It asks for the install-unknown-apps
     * permission. Once that is granted, the APK at filePath goes to the installer and the splash
     * closes; otherwise a rationale dialog lets the user allow or cancel.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventApkDownload apkDownloadInfo) {
        apkDownload = apkDownloadInfo;
        AndPermission.with(this)
                .install()
                .rationale((context, data, executor) -> (rationaleDialog = new BaseDialog.Builder(this).setCancelable(false)
                        .setContentView(R.layout.dialog_custom)
                        .setText(R.id.dialog_message, "应用需要安装权限来更新，是否开启")
                        .setOnClickListener(R.id.dialog_confirm, (dialog, v) -> executor.execute())
                        .setOnClickListener(R.id.dialog_cancel, (dialog, v) -> {
                            dialog.dismiss();
                            rationaleDialog = null;
                            executor.cancel();
                        }).create()).show())
                .onDenied(data -> {
                    // Finishes only when the user cancelled the rationale, which cleared
                    // rationaleDialog. A denial after pressing confirm leaves the dialog up so the
                    // user can confirm again.
                    if (rationaleDialog == null) finish();
                })
                .onGranted(data -> {
                    if (rationaleDialog != null) rationaleDialog.dismiss();
                    // If the install intent fails to start, a toast is shown and the splash stays
                    // open.
                    try {
                        startActivity(IntentUtils.getInstallAppIntent(SplashActivity.this, apkDownloadInfo.filePath));
                        finish();
                    } catch (Exception e) {
                        ToastUtils.showToast(this, "安装失败");
                        e.printStackTrace();
                    }
                })
                .start();
    }

    public void pauseTimer() {
        if (isTimerRunning()) {
            Logger.i("timer--->pauseTimer");
            countDownTimer.pause();
        }
    }

    /**
     * Cancels but keeps the reference, so a later timerRunnable sees a non-null timer and finishes
     * it instead of starting a new one.
     */
    public void releaseTimer() {
        if (countDownTimer != null) {
            Logger.i("timer--->releaseTimer");
            countDownTimer.cancel();
        }
    }

    public void resumeTimer() {
        if (isTimerPaused()) {
            Logger.i("timer--->resumeTimer");
            countDownTimer.resume();
        }
    }

    /**
     * A synchronous network call, so callers must run it off the main thread; doBusiness uses the
     * disk-IO executor. Returns true only when the server reports a logout. On success the user
     * record is saved locally; any other failure posts the server message as a toast and returns
     * false.
     */
    public boolean updateUserInfo(Map<String, String> params) {
        String url = SpfUser.getDoctorUrl() + "user/getuserbase";
        BaseResult result = OkNet.post().url(url).upJson(params).build().executeBaseResult();
        if (result.isSuccess()) {
            BrzDbUserInfo userInfo = (BrzDbUserInfo) result.convert(new TypeToken<BrzDbUserInfo>() {
            }.getType());
            if (userInfo != null)
                userInfo.localSave();
        } else {
            if (result.isLogout())
                return true;
            // The toast goes through the main thread because this method runs on the disk-IO
            // executor.
            ArchTaskExecutor.getInstance().postToMainThread(() -> ToastUtils.showToast(mActivity, result.getResultMsg()));
        }
        return false;
    }

    private void startTimer(long millis) {
        // Ticks every 500 ms. The label shows whole seconds by integer division, e.g. 2700 ms left
        // shows 2.
        countDownTimer = new CountDownTimer(millis, interval) {
            @Override
            protected void onTick(long millisUntilFinished) {
                super.onTick(millisUntilFinished);
                int time = (int) (millisUntilFinished / 1_000);
                Logger.i("timer--->onTick:" + time);
                // Skips all UI work once the activity can no longer be resolved from this context.
                if (ActivityUtils.getActivityByContext(SplashActivity.this) == null)
                    return;
                updateSkipText(time);
            }

            @Override
            public void onFinish() {
                super.onFinish();
                Logger.i("timeTick--->onFinish");
                if (ActivityUtils.getActivityByContext(SplashActivity.this) == null)
                    return;
                updateSkipText(0);
                // startNextPage runs the version check. Pressing skip also reaches this point,
                // through a direct call to onFinish.
                startNextPage();
            }
        };
        countDownTimer.start();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Returning from another screen, such as the permission settings page or an opened ad,
        // runs the permission request again. Once granted, timerRunnable either starts the
        // countdown or finishes the existing one. This step is skipped while an APK install is
        // pending.
        if (SpfUser.getInstance().isPrivacyConfirmed() && apkDownload == null)
            mHandler.postDelayed(this::requestPermissions, 200);
    }

    private void updateSkipText(long millisUntilFinished) {
        if (mBtnSkip != null) {
            // Posted to the button's own queue so the text change runs on the UI thread whichever
            // thread calls this.
            mBtnSkip.post(() -> {
                // Callers pass whole seconds; e.g. 3 gives "跳过 3秒".
                String timeSkip = String.format("跳过 %d秒", (int) millisUntilFinished);
                mBtnSkip.setText(timeSkip);
            });
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        pauseTimer();
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumeTimer();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
        releaseTimer();
        // A null token removes every pending callback, including delayed permission requests and
        // timerRunnable, so none of them runs after destruction.
        mHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Blocking update check. It sends the app id, the current version name and fixed OS fields,
     * and returns the parsed update info, or null when the request does not succeed.
     */
    private EventAppUpdate checkVersion() {
        Map<String, String> params = new HashMap<>();
        params.put("appId", "brz002");
        params.put("appVer", APKVersionCodeUtils.getVerName(this));
        params.put("changeOs", "2");
        params.put("osType", "1");
        String url = SpfUser.getBaseUrl() + "sys/checkversion";
        BaseResult result = OkNet.post().upJson(params).url(url).build().executeBaseResult();
        if (result.isSuccess())
            return (EventAppUpdate) result.convert(new TypeToken<EventAppUpdate>() {
            }.getType());
        return null;
    }

    /**
     * Saves the download URL first. A changeType above 1 shows UpDownload's update dialog, whose
     * callback later calls launch; any other changeType goes straight to launch.
     */
    private void showUpdate(final EventAppUpdate eventAppUpdate) {
        SpfUser.getInstance().setApkUpdateUrl(eventAppUpdate.url);
        final UpDownload upDownload = new UpDownload(
                this, ignored -> launch());
        final ProgressDialog progressDialog = new ProgressDialog(this);
        if (eventAppUpdate.changeType > 1)
            //进行版本更新
            upDownload.showAlert(eventAppUpdate.changeType,
                    eventAppUpdate.appVer, this, eventAppUpdate.readme, progressDialog,false);
        else
            launch();
    }

    private void launch() {
        // Destinations are tried in order: guide, login, phone binding, profile completion, then
        // main. The first match wins, and the splash always finishes afterwards.
        if (!SpfUser.getInstance().isGuideShowed()) { //是否展示过引导页
            startActivity(new Intent(SplashActivity.this, AppGuideActivity.class));
        } else if (isLogout) { //是否退出登录
            startActivity(new Intent(SplashActivity.this, UserLoginActivity.class));
        } else if (TextUtils.isEmpty(SpfUser.getInstance().getCurrUserPhone())) {
            startActivity(new Intent(SplashActivity.this, UserBindPhoneActivity.class));
        } else if (TextUtils.isEmpty(SpfUser.getInstance().getCurrUserBirth())
                || TextUtils.isEmpty(SpfUser.getInstance().getCurrUserHeight())
                || TextUtils.isEmpty(SpfUser.getInstance().getCurrUserWeight())
                || TextUtils.isEmpty(SpfUser.getInstance().getCurrUserSickness())
                || TextUtils.isEmpty(SpfUser.getInstance().getCurrUserSex())
                || (int) Double.parseDouble(SpfUser.getInstance().getCurrUserHeight()) <= 1
                || (int) Double.parseDouble(SpfUser.getInstance().getCurrUserWeight()) <= 1) {
            startActivity(new Intent(SplashActivity.this, ImproveInfoActivity.class));
        } else {
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
        }
        finish();
    }

    /**
     * The update request runs on the disk-IO executor. Whichever result comes back, the next step
     * is posted to the main thread because it starts activities and dialogs.
     */
    private void startNextPage() {
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            EventAppUpdate eventAppUpdate = checkVersion();
            if (eventAppUpdate != null)
                ArchTaskExecutor.getInstance().postToMainThread(() -> showUpdate(eventAppUpdate));
            else
                ArchTaskExecutor.getInstance().postToMainThread(this::launch);
        });

    }

    /**
     * Requests the storage group. A plain denial requests again at once, so this repeats until
     * permission is granted or denied permanently, at which point the settings dialog is shown
     * instead.
     */
    private void requestPermissions() {
        AndPermission.with(this)
                .runtime()
                .permission(Permission.Group.STORAGE)//申请存储权限组
                .onGranted(permissions -> mHandler.post(timerRunnable))
                .rationale((context, permissions, executor) -> showRationaleDialog(executor, permissions))
                .onDenied(permissions -> {
                    // Permanently denied permissions can no longer be prompted for, so the user is
                    // directed to the settings page instead.
                    if (AndPermission.hasAlwaysDeniedPermission(this, permissions))
                        showDeniedDialog(permissions);
                    else requestPermissions();
                }).start();
    }

    /**
     * Built once. Cancel finishes the splash; the settings button opens the app's permission page
     * with request code 99, and onRestart checks again when the user comes back.
     */
    private void showDeniedDialog(List<String> permissions) {
        if (SplashActivity.this.isFinishing()) return;
        if (denied == null) {
            Logger.d("logger.perm", permissions.toString());
            denied = new BaseDialog.Builder(this).setContentView(R.layout.dialog_custom)
                    .setCancelable(false)
                    .setText(R.id.dialog_confirm, "设置")
                    .setText(R.id.dialog_message, String.format("您拒绝了%s权限，为了保证共呼吸的功能及体验，请前往应用权限页面手动开启", getPermissionName(permissions)))
                    .setOnClickListener(R.id.dialog_cancel, (dialog, v) -> {
                        dialog.dismiss();
                        finish();
                    }).setOnClickListener(R.id.dialog_confirm, (dialog, v) -> {
                        AndPermission.with(this).runtime().setting().start(99);
                        dialog.dismiss();
                    }).create();
        }
        // Keeps the same dialog from being shown twice when denial callbacks repeat.
        if (!denied.isShowing()) denied.show();
    }

    /**
     * Built once with the cancel button hidden, so confirm is the only way on. It resumes the
     * pending request through the executor captured when the dialog was first built.
     */
    private void showRationaleDialog(RequestExecutor requestExecutor, List<String> permissions) {
        if (SplashActivity.this.isFinishing()) return;
        if (rationale == null) {
            rationale = new BaseDialog.Builder(this).setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_confirm, "下一步")
                    .setCancelable(false)
                    .setVisibility(R.id.dialog_cancel, View.GONE)
                    .setText(R.id.dialog_message, "为了保证共呼吸的功能及体验,应用需要开启以下权限:\n" + getPermissionName(permissions))
                    .setOnClickListener(R.id.dialog_cancel, (dialog, v) -> {
                        requestExecutor.cancel();
                        dialog.dismiss();
                    }).setOnClickListener(R.id.dialog_confirm, (dialog, v) -> {
                        requestExecutor.execute();
                        dialog.dismiss();
                    }).create();
        }
        if (!rationale.isShowing()) rationale.show();
    }

    /**
     * Maps only the storage, microphone and camera permissions to labels joined by 、 and trims the
     * trailing separator. E.g. [WRITE_EXTERNAL_STORAGE, CAMERA] gives "存储(用于文件读写)、相机(用于拍摄图片)", and
     * a list with none of them gives an empty string.
     */
    private String getPermissionName(List<String> permissions) {
        String result = "";
        if (permissions.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE))
            result += "存储(用于文件读写)、";
        if (permissions.contains(Manifest.permission.RECORD_AUDIO))
            result += "麦克风(用于语音沟通)、";
        if (permissions.contains(Manifest.permission.CAMERA))
            result += "相机(用于拍摄图片)、";
        return result.endsWith("、") ? result.substring(0, result.length() - 1) : result;
    }


    /**
     * Clickable user-agreement link inside the consent dialog. The span object itself is attached
     * to the text, so its onClick opens the agreement page.
     */
    private static class UserAgreement extends ClickableSpan {
        private final Context context;

        public UserAgreement(Context context) {
            this.context = context;
        }

        public SpannableString buildSpannableString() {
            String click = context.getResources().getString(R.string.privacy_tips_click1_name);
            SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.privacy_tips_click1));
            // The link name must occur inside the sentence string. Its first occurrence sets the
            // range for both the click span and the accent colour.
            int start = spannableString.toString().indexOf(click);
            spannableString.setSpan(this, start, start + click.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_text_accent));
            spannableString.setSpan(foregroundColorSpan, start, start + click.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (widget instanceof TextView) {
                TextView textView = (TextView) widget;
                // A highlight colour of 0 removes the tap highlight on the link text.
                textView.setHighlightColor(0);
            }
            ActivityJump.jumpIsuse(context, SpfUser.getBaseUrl() + "html/agreement.html", "用户协议");
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            // Keeps the default link styling from super, then removes the underline and the
            // shadow.
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }

    /**
     * Same link handling as UserAgreement, but for the privacy-policy page and its own strings.
     */
    private static class PrivacyPolicy extends ClickableSpan {
        private final Context context;

        public PrivacyPolicy(Context context) {
            this.context = context;
        }

        public SpannableString buildSpannableString() {
            String click = context.getResources().getString(R.string.privacy_tips_click2_name);
            SpannableString spannableString = new SpannableString(context.getResources().getString(R.string.privacy_tips_click2));
            // As above, the link name must appear within the sentence string for the range to be
            // valid.
            int start = spannableString.toString().indexOf(click);
            spannableString.setSpan(this, start, start + click.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_text_accent));
            spannableString.setSpan(foregroundColorSpan, start, start + click.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        @Override
        public void onClick(@NonNull View widget) {
            if (widget instanceof TextView) {
                TextView textView = (TextView) widget;
                textView.setHighlightColor(0);
            }
            ActivityJump.jumpIsuse(context, SpfUser.getBaseUrl() + "html/privacy.html", "隐私政策");
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }
}
