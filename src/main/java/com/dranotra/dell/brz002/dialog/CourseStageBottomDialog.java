/*
 * Bottom sheet that plays a course stage's looping, muted video and renders its HTML description.
 * Previous and next buttons move through the course's stage list. The arguments give the course,
 * the stage index and the playback position. Each move resets the position to 0 and reloads the
 * video and text through resetPath, and then refreshState updates the buttons. When the view is
 * destroyed, the current position and index are published on EventBus. The start button opens the
 * download screen unless the sheet is hosted by the stage video activity.
 */
package com.dranotra.dell.brz002.dialog;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.coordinatorlayout.widget.CoordinatorLayout;

import bean.CourseModel;
import bean.CourseStageModel;
import bean.EventVideo;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.course.CourseDownloadActivity;
import com.dranotra.dell.brz002.activity.course.video.CourseVideoStageActivity;
import com.dranotra.dell.brz002.widget.SimpleVideoView;
import com.dueeeke.videoplayer.player.VideoView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

import org.greenrobot.eventbus.EventBus;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.Logger;

public class CourseStageBottomDialog extends BottomSheetDialogFragment {

    private SimpleVideoView mVvPlay;
    private CourseModel courseModel;
    private TextView mTvStageName;
    private WebView webView;
    private TextView mBtnStart;
    private ImageView mBtnNext;
    private ImageView mBtnPre;
    /**
     * Index into courseModel.courseContentList of the stage being shown.
     */
    private int index;
    private BottomSheetBehavior behavior;
    /**
     * Millisecond position to seek to when the video starts; it becomes 0 after any stage change.
     */
    private int currentPosition;
    private Context mContext;
    private View view;
    private View bottomSheet;
    /**
     * Reset to 0 on each stage load.
     */
    private int repeatCount;

    @SuppressLint("RestrictedApi")
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Clears a translucent status bar and lets the window draw the system bar background
        // itself.
        Window window = ((BottomSheetDialog) getDialog()).getWindow();
        if (window != null) {
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.dialog_course_stage_desc, container, false);
        mVvPlay = view.findViewById(R.id.vv_play);
        mBtnStart = view.findViewById(R.id.btn_start);
        mBtnNext = view.findViewById(R.id.btn_next);
        mBtnPre = view.findViewById(R.id.btn_pre);
        mTvStageName = view.findViewById(R.id.tv_stage_name);
        webView = view.findViewById(R.id.webview);
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting Activity, used to compare its class and to build the start intent.
        mContext = ActivityUtils.getActivityByContext(getContext());
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle bundle = getArguments();
        if (bundle != null) {
            courseModel = bundle.getParcelable("courseModel");
            currentPosition = bundle.getInt("currentPosition", 0);
            index = bundle.getInt("index", 0);
        }
        // Without a course nothing is wired: no listeners, no video and no description.
        if (courseModel == null) return;
        mVvPlay.setLooping(true);
        mVvPlay.setOnStateChangeListener(new VideoView.OnStateChangeListener() {
            @Override
            public void onPlayStateChanged(int playState) {
                if (playState == VideoView.STATE_PREPARED) {
                    // Sound is switched off once the player is prepared, for each loaded URL.
                    mVvPlay.setMute(true);
                }
            }

            @Override
            public void onPlayerStateChanged(int playerState) {

            }
        });
        mVvPlay.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP);
        Logger.d(">>>", "currentPosition:" + currentPosition);
        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setDisplayZoomControls(false);
        mBtnStart.setOnClickListener(v -> {
            dismissAllowingStateLoss();
            // Compared by simple class name. Inside CourseVideoStageActivity the sheet only
            // closes.
            if (!TextUtils.equals(mContext.getClass().getSimpleName(), CourseVideoStageActivity.class.getSimpleName())) {
                startActivity(CourseDownloadActivity.jumpIntent(mContext, courseModel, currentPosition, index));
            }
        });
        mBtnPre.setOnClickListener(v -> {
            if (canGoPre()) {
                // Moving changes the stage and restarts it from the beginning. refreshState runs
                // even when the move is refused.
                index = index - 1;
                currentPosition = 0;
                resetPath();
            }
            refreshState();
        });
        mBtnNext.setOnClickListener(v -> {
            if (canGoNext()) {
                index = index + 1;
                currentPosition = 0;
                resetPath();
            }
            refreshState();
        });
        resetPath();
        refreshState();
    }

    @SuppressLint("RestrictedApi")
    @Override
    public void onStart() {
        super.onStart();

        Dialog dialog = getDialog();
        if (dialog != null) {
            // Forces the sheet container to full height.
            bottomSheet = dialog.findViewById(com.dranotra.dell.brz002.R.id.design_bottom_sheet);
            bottomSheet.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        }
        View view = getView();
        // Posted so the behavior is read after layout, when the view has a parent and a measured
        // height.
        view.post(() -> {
            View parent = (View) view.getParent();
            CoordinatorLayout.LayoutParams params = (CoordinatorLayout.LayoutParams) (parent).getLayoutParams();
            behavior = (BottomSheetBehavior) params.getBehavior();
            behavior.setHideable(true);
            // Skipping the collapsed state and peeking at the full measured height opens the sheet
            // fully; hideable lets it be swiped away.
            behavior.setSkipCollapsed(true);
            behavior.setPeekHeight(view.getMeasuredHeight());
            ((View) bottomSheet.getParent()).setBackgroundColor(Color.TRANSPARENT);
        });
    }

    private boolean canGoPre() {
        return index - 1 >= 0;
    }

    private boolean canGoNext() {
        // With 3 stages, index 1 can go next (2 <= 2), but index 2 cannot.
        return index + 1 <= (courseModel.courseContentList.size() - 1);
    }

    private void refreshState() {
        Logger.d(">>>", "refreshState:" + canGoPre() + "/" + canGoNext());
        if (canGoNext()) {
            mBtnNext.setEnabled(true);
            mBtnNext.setImageResource(R.drawable.s_s_44_200138);
        } else {
            mBtnNext.setEnabled(false);
            mBtnNext.setImageResource(R.drawable.s_s_44_200137_1);
        }

        if (canGoPre()) {
            mBtnPre.setEnabled(true);
            mBtnPre.setImageResource(R.drawable.s_s_44_200138_1);
        } else {
            mBtnPre.setEnabled(false);
            mBtnPre.setImageResource(R.drawable.s_s_44_200137);
        }
    }

    private void resetPath() {
        // Script appended after the description that sets every img to 40% width with auto height.
        String htmlDataEnd = "<script type=\"text/javascript\">" +
                "var imgs = document.getElementsByTagName('img');" +
                "for(var i = 0; i<imgs.length; i++){" +
                "imgs[i].style.width = '40%';" +
                "imgs[i].style.height = 'auto';" +
                "}" +
                "</script>";
        // The current stage's description HTML, with the script added, is rendered as UTF-8
        // text/html.
        webView.loadDataWithBaseURL(null, courseModel.courseContentList.get(index).actionDesc + htmlDataEnd, "text/html", "UTF-8", null);
        CourseStageModel courseStageModel = courseModel.courseContentList.get(index);
        Logger.d(">>>", "resetPath:" + courseStageModel.videoUrl);
        mVvPlay.setLooping(true);
        repeatCount = 0;
        mTvStageName.setText(courseStageModel.name);
        mVvPlay.setUrl(SpfUser.getRealUrl(courseStageModel.videoUrl));
        // Playback seeks to currentPosition once it starts.
        mVvPlay.skipPositionWhenPlay(currentPosition);
        // An idle player is started; a player that has already played is restarted with
        // replay(false) on the new URL.
        if (mVvPlay.isInIdleState()) {
            mVvPlay.start();
        } else {
            mVvPlay.replay(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // The video and the WebView pause with the fragment and resume in onResume.
        mVvPlay.pause();
        webView.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        mVvPlay.resume();
        webView.onResume();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        webView.destroy();
        // The position is read before the release that follows, so the receiver of EventVideo gets
        // the stage and time where playback stopped.
        currentPosition = (int) mVvPlay.getCurrentPosition();
        EventBus.getDefault().post(new EventVideo(currentPosition, index));
        mVvPlay.release();
    }
}
