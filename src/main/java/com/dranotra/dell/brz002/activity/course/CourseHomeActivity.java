/*
 * Shows one training course: a collapsing header that plays its banner video, picture or GIF, a
 * detail card, a row of course stages, up to three related news items, and a start button. The
 * course is given either as a parcelled CourseModel or as an id alone. doBusiness first draws
 * every section from whatever model is present, which may be none, and then sends three requests.
 * The course-detail reply replaces courseModel, writes it to the local course table and redraws
 * the detail and stage sections. It also sends the news request, whose reply redraws the news
 * list. Header playback is driven by preparePlay, startPlay and resetPlay, while setScrollFlags
 * keeps the header from collapsing while a video is playing or fullscreen.
 */
package com.dranotra.dell.brz002.activity.course;

import adapter.CourseStageAdapter;
import adapter.SelfTestNewsAdapter;
import adapter.stageprovider.CourseStageModelImpl;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.CourseModel;
import bean.CourseStageModel;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.course.breathe.CourseBreatheActivity;
import com.dranotra.dell.brz002.activity.course.breathe.CourseBreatheHistoryActivity;
import com.dranotra.dell.brz002.activity.course.video.CourseVideoActivity;
import com.dranotra.dell.brz002.activity.course.video.CourseVideoStageListActivity;
import com.dranotra.dell.brz002.dialog.CourseStageBottomDialog;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import custom.wbr.com.libcommonview.AppBarLayoutStateChangeListener;
import custom.wbr.com.libcommonview.base.BaseExcludeActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.AppendViewAfterTextView;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libcommonview.widget.UniversalMediaController;
import custom.wbr.com.libcommonview.widget.UniversalVideoView;
import custom.wbr.com.libdb.BrzDbCourse;
import custom.wbr.com.libdb.BrzDbNews;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import jp.wasabeef.glide.transformations.BlurTransformation;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.CourseUtils;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.okhttps.okcallback.OnDownloadListener;
import wbr.com.libbase.utils.BarUtils;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.FileUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.NetworkUtils;
import wbr.com.libbase.utils.ScreenUtils;
import wbr.com.libbase.utils.ToastUtils;

/**
 * Screen for one course. Most state lives in courseModel, which starts as the model from the
 * intent, or null, and is replaced each time the course-detail request returns a model.
 */
public class CourseHomeActivity extends BaseExcludeActivity {

    /**
     * Holds every news item from the last successful news reply; setOrUpdateSessionNews shows at
     * most the first three.
     */
    private final List<BrzDbNews> rcmdNews = new ArrayList<>();
    /**
     * Adapter rows built from courseModel.courseContentList. It is non-empty only after
     * loadSessionDetail has stored a non-null courseModel.
     */
    private final List<CourseStageModelImpl> sessionStageList = new ArrayList<>();
    private CourseModel courseModel;
    /**
     * Last offset percent reported by the app bar listener. onResume reads it to pick the
     * status-bar icon mode.
     */
    private float percent;
    private SmartRefreshLayout mRefreshLayout;
    private CollapsingToolbarLayout mCollapsingToolbarLayout;
    private ImageView mIvToolbarLeft, mIvToolbarRight, mVideoClickToPlay;
    private UniversalVideoView mVideoPlay;
    private UniversalMediaController mVideoController;
    private TextView mTvActionMore, mBtnStart;
    private TextView mCardNewsTitle;
    private SelfTestNewsAdapter newsAdapter;
    private RecyclerView mCardNewsRecycler;
    private CheckedTextView mSessionArgumentCheckbox;
    private TextView mSessionArgument;
    private TextView mSessionLevel, mSessionDuration, mSessionNumber;
    private AppendViewAfterTextView mSessionDesc;
    private TextView mSessionTitle, mCardStageTitle;
    private ImageView mSessionHistory, mCoverGif;
    private RecyclerView mCardStageRecycler;
    private CourseStageAdapter stageAdapter;
    private Toolbar mToolbar;
    /**
     * Count returned by the trainResult/num request. It stays 0 until that reply arrives, and is
     * copied into each new courseModel and its local course record.
     */
    private int trainNum;
    /**
     * Id used for every request, for the request tag cancelled in onDestroy, and for matching bus
     * events.
     */
    private String sessionId; // 课程ID

    /**
     * Builds an intent that carries only the id under "courseId". The screen then starts without a
     * model and waits for the detail request.
     */
    public static Intent jumpIntent(Context context, String sessionId) {
        Intent intent = new Intent(context, CourseHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("courseId", sessionId);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Builds an intent that carries the whole model under "courseModel". The header and detail
     * card can then draw before any reply arrives.
     */
    public static Intent jumpIntent(Context context, CourseModel model) {
        Intent intent = new Intent(context, CourseHomeActivity.class);
        Bundle bundle = new Bundle();
        bundle.putParcelable("courseModel", model);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        if (bundle != null) {
            // Reads the id with "0" as the default when the key is missing. A parcelled model read
            // next overrides it with its own id, so the model wins when both are present.
            sessionId = bundle.getString("courseId", "0");
            courseModel = bundle.getParcelable("courseModel");
            if (courseModel != null) {
                sessionId = courseModel.id;
            }
        }
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_course_home;
    }

    @Override
    public void initView(Bundle bundle, View contentView) {
        // Registers for bus events handled in onMessageEvent. onDestroy unregisters.
        EventManager.register(this);
        mCollapsingToolbarLayout = (CollapsingToolbarLayout) findViewById(R.id.collapsing_toolbar_layout);
        mIvToolbarLeft = (ImageView) findViewById(R.id.iv_toolbar_left);
        mIvToolbarRight = findViewById(R.id.iv_toolbar_right);
        mVideoPlay =  findViewById(R.id.video_play);
        mVideoClickToPlay = (ImageView) findViewById(R.id.video_click_to_play);
        mBtnStart = findViewById(R.id.btn_start);
        mCardStageTitle = findViewById(R.id.card_stage_title);
        mCardStageRecycler = findViewById(R.id.card_stage_recycler);
        mCardNewsTitle = findViewById(R.id.card_news_title);
        mCardNewsRecycler = findViewById(R.id.card_news_recycler);
        mSessionTitle = (TextView) findViewById(R.id.session_title);
        mSessionHistory = (ImageView) findViewById(R.id.session_history);
        mSessionLevel = (TextView) findViewById(R.id.session_level);
        mSessionDuration = (TextView) findViewById(R.id.session_duration);
        mSessionNumber = (TextView) findViewById(R.id.session_number);
        mSessionDesc = (AppendViewAfterTextView) findViewById(R.id.session_desc);
        mTvActionMore = findViewById(R.id.tv_action_more);
        mSessionArgumentCheckbox = (CheckedTextView) findViewById(R.id.session_argument_checkbox);
        mSessionArgument = (TextView) findViewById(R.id.session_argument);
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // A single space rather than an empty title keeps the collapsing title blank while the
        // header is expanded. onStateCollapsed puts the course name there.
        mCollapsingToolbarLayout.setTitle(" ");
        mToolbar.setTitleTextColor(Color.WHITE);
        mCollapsingToolbarLayout.setContentScrimColor(Color.WHITE);
        mVideoController = findViewById(R.id.video_controller);
        mCoverGif = findViewById(R.id.cover_gif);
        ConstraintLayout argument_layout = findViewById(R.id.ll_argument);
        // Tapping anywhere in the agreement row toggles the checkbox. The start button refuses to
        // launch unless it is checked.
        argument_layout.setOnClickListener(v -> mSessionArgumentCheckbox.toggle());
        mRefreshLayout = findViewById(R.id.refreshLayout);
        setAppToolBar();
    }

    @Override
    public void doBusiness() {
        // Order matters: the player and header are set up first, then each section is drawn from
        // the current model. That model may be null, in which case placeholders are shown. Only
        // after that are the network loads started, so their replies redraw views that already
        // exist.
        initSessionTopPlay();
        setOrUpdateSessionDetail();
        setOrUpdateSessionNews();
        setOrUpdateSessionStage();
        loadSessionDetail(sessionId);
        loadSessionSelfNum(sessionId);
        loadSessionTotalNum(sessionId);
        initLaunch();
    }

    private void setAppToolBar() {
        AppBarLayout appBarLayout = findViewById(R.id.app_bar_layout);
        // Swaps header chrome between the expanded and collapsed states. The right icon is a
        // download button when expanded and a history button when collapsed.
        appBarLayout.addOnOffsetChangedListener(new AppBarLayoutStateChangeListener() {
            @Override
            public void onOffsetPercent(float percent) {
                // Stores the raw offset so onResume can restore the status-bar mode after the
                // screen returns.
                CourseHomeActivity.this.percent = percent;
            }

            @Override
            public void onStateExpanded(float percent) {
                Logger.d(">>>", "onStateExpanded");
                mIvToolbarLeft.setVisibility(View.VISIBLE);
                mIvToolbarLeft.setImageResource(R.drawable.ic_baseline_arrow_left);
                mIvToolbarLeft.setColorFilter(Color.parseColor("#f2f2f2"));
                // When expanded, the right icon shows only for a non-picture course whose banner
                // video is not yet on disk. It acts as the download button.
                mIvToolbarRight.setVisibility(courseModel != null && !courseModel.isPictureCourse()
                        && !courseModel.getBannerVideo().exists() ? View.VISIBLE : View.GONE);
                mIvToolbarRight.setImageResource(R.drawable.s_s_44_200121);
                mIvToolbarRight.setColorFilter(Color.parseColor("#f2f2f2"));
                mIvToolbarRight.setOnClickListener(v -> {
                    if (courseModel == null) return;
                    // A permType of "0" downloads at once on Wi-Fi, and "1" and "2" stop with a
                    // toast. Any other value reaches the Wi-Fi check below without starting a
                    // download.
                    if (TextUtils.equals(courseModel.permType, "0")) {
                        if (NetworkUtils.isWifiConnected(mActivity)) {
                            downloadCourse();
                            return;
                        }
                    } else if (TextUtils.equals(courseModel.permType, "1")) { // VIP 课程
                        ToastUtils.showToast(getApplicationContext(), "VIP课程，请您先开通VIP");
                        return;
                    } else if (TextUtils.equals(courseModel.permType, "2")) { // 收费课程
                        ToastUtils.showToast(getApplicationContext(), "收费课程，请您先购买该课程");
                        return;
                    }
                    // "0" reaches this point only off Wi-Fi, before any download has started, so
                    // confirming the dialog starts the download or plays the file.
                    if (!NetworkUtils.isWifiConnected(mActivity)) {
                        BaseDialog dialog = new BaseDialog.Builder(mActivity)
                                .setContentView(R.layout.dialog_custom)
                                .setText(R.id.dialog_message, "继续下载将消耗部分流量,建议连接到WiFi下载,是否继续?")
                                .setOnClickListener(R.id.dialog_confirm, (baseDialog, view) -> {
                                    baseDialog.dismiss();
                                    ToastUtils.showToast(getApplicationContext(), "您正在使用流量下载");
                                    downloadCourse();
                                })
                                .setOnClickListener(R.id.dialog_cancel, (baseDialog, view) -> baseDialog.dismiss())
                                .create();
                        dialog.show();
                    }
                });
                mCollapsingToolbarLayout.setTitle(" ");
                // For video courses, the header is pinned while fullscreen. Otherwise it may
                // scroll only if the video is not shown or not playing, so a playing banner cannot
                // be scrolled away.
                if (courseModel != null && courseModel.isVideo()) {
                    if (mVideoPlay.isFullScreen()) {
                        setScrollFlags(false);
                    } else {
                        setScrollFlags(!mVideoPlay.isShown() || !mVideoPlay.isPlaying());
                    }
                }
                // The header image is showing here, so light-mode status bar icons are turned off.
                // onStateCollapsed turns them back on over the white scrim.
                BarUtils.setStatusBarLightMode(mActivity, false);
            }

            @Override
            public void onStateCollapsed(float percent) {
                Logger.d(">>>", "onStateCollapsed");
                // When collapsed, the right icon is shown only for picture courses. It opens the
                // training history for sessionId.
                mIvToolbarRight.setVisibility(courseModel != null && courseModel.isPictureCourse()
                        ? View.VISIBLE : View.GONE);
                mIvToolbarRight.setImageResource(R.drawable.s_s_44_20000_20);
                mIvToolbarRight.setColorFilter(Color.parseColor("#333333"));
                mIvToolbarRight.setOnClickListener(v -> startActivity(CourseBreatheHistoryActivity.jumpIntent(mActivity, sessionId)));
                mIvToolbarLeft.setVisibility(View.VISIBLE);
                mIvToolbarLeft.setImageResource(R.drawable.ic_baseline_arrow_left);
                mIvToolbarLeft.setColorFilter(Color.parseColor("#333333"));
                mCollapsingToolbarLayout.setTitle(courseModel == null ? "" : courseModel.courseName);
                // Collapsing the header stops playback and restores the cover image.
                resetPlay();
                BarUtils.setStatusBarLightMode(mActivity, true);
            }
        });
    }

    // 下载课程
    private void downloadCourse() {
        if (courseModel.getBannerVideo().exists()) {
            mIvToolbarRight.setVisibility(View.GONE);
            if (!mVideoPlay.isPlaying()) {
                preparePlay();
                startPlay();
            }
            return;
        }
        // The download is written to the cache path and tagged with sessionId, so onDestroy can
        // cancel it.
        mDialog.show("正在下载，请稍后...");
        OkNet.download().url(courseModel.bannerUrl)
                .path(courseModel.getBannerCacheVideo().getAbsolutePath())
                .tag(sessionId)
                .build().enqueue(new OnDownloadListener() {
            @Override
            public void onDownloadSuccess(File downloadFile) {
                // Each callback checks isValidContext first, so a reply that arrives after the
                // screen has gone touches no views.
                if (isValidContext()) {
                    ToastUtils.showToast(mActivity, "课程已下载完毕");
                    // The copy from the cache file to the banner path and the cache deletion run
                    // on the disk IO thread. Only the view updates are posted back to the main
                    // thread. The banner path is written only by this copy, after the download has
                    // finished.
                    ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                        FileUtils.copyFile(courseModel.getBannerCacheVideo(), courseModel.getBannerVideo());
                        courseModel.getBannerCacheVideo().delete();
                        ArchTaskExecutor.getInstance().postToMainThread(() -> {
                            mIvToolbarRight.setVisibility(View.GONE);
                            preparePlay();
                            startPlay();
                        });
                        mDialog.hide();
                    });
                }
            }

            @Override
            public void onProgress(float progress, long total, long expected) {
                // Progress text is updated only while the dialog is still showing. For example,
                // progress 42.6 is rounded and shown as "正在下载：43%".
                if (isValidContext() && mDialog.isShowing()) {
                    mDialog.show("正在下载：" + Math.round(progress) + "%");
                }
            }

            @Override
            public void onDownloadFailed(Exception e) {
                if (isValidContext()) {
                    mDialog.hide();
                    ToastUtils.showToast(mActivity, "下载失败：" + e.getMessage());
                }
            }
        });
    }

    private void setBlurCover(String url) {
        // Loads the cover with a blur of radius 20 and sampling 3. The resulting drawable becomes
        // the background of the whole refresh layout.
        Glide.with(this).load(url).apply(RequestOptions.bitmapTransform(new BlurTransformation(20, 3))).into(new CustomTarget<Drawable>() {

            @Override
            public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                mRefreshLayout.setBackground(resource);
            }

            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }

    // 安排训练，底部启动
    private void initLaunch() {
        // Launches training only when the agreement box is checked. The course kind picks the
        // screen: picture goes to breathing, video goes to video, and staged video goes to the
        // download screen. Any other kind shows an upgrade toast, and a null model does nothing.
        mBtnStart.setOnClickListener(v -> {
            if (mSessionArgumentCheckbox.isChecked()) {
                if (courseModel != null) {
                    if (courseModel.isPictureCourse()) {
                        startActivity(CourseBreatheActivity.jumpIntent(mActivity, courseModel));
                    } else if (courseModel.isVideoCourse()) {
                        startActivity(CourseVideoActivity.jumpIntent(mActivity, courseModel));
                    } else if (courseModel.isVideoStageCourse()) {
                        startActivity(CourseDownloadActivity.jumpIntent(mActivity, courseModel));
                    } else {
                        ToastUtils.showToast(mActivity, "版本暂不支持，请升级客户端");
                    }
                }
            } else {
                ToastUtils.showToast(getApplicationContext(), "请仔细阅读并勾选《训练评估》");
            }
        });
        mSessionHistory.setOnClickListener(v -> startActivity(CourseBreatheHistoryActivity.jumpIntent(mActivity, sessionId)));
    }

    /**
     * Runs once at start and again after every detail reply. Visibility is reset each time, while
     * the adapter, its click handlers and the divider are created only on the first call.
     */
    private void setOrUpdateSessionStage() {
        mCardStageTitle.setText("课程阶段");
        mCardStageTitle.setVisibility(View.GONE);
        mTvActionMore.setVisibility(View.GONE);
        mCardStageRecycler.setVisibility(View.GONE);
        if (stageAdapter == null) {
            mCardStageRecycler.setLayoutManager(new LinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            stageAdapter = new CourseStageAdapter();
            mCardStageRecycler.setAdapter(stageAdapter);
            stageAdapter.setOnItemClickListener((adapter, view, position) -> {
                if (courseModel == null) return;
                // Dispatches a stage tap by course kind. A video course plays the banner and seeks
                // to the stage's startTime, a picture course opens the stage detail screen, and a
                // staged video course opens a bottom sheet.
                CourseStageModel stageModel = stageAdapter.getItem(position).getStageModel();
                if (courseModel.isVideoCourse()) {
                    mCollapsingToolbarLayout.setTitle(" ");
                    int start = stageModel.startTime;
                    startPlay();
                    // startTime is in seconds and seekTo takes milliseconds. For example, 90
                    // becomes 90000.
                    mVideoPlay.seekTo(start * 1000);
                } else if (courseModel.isPictureCourse()) {
                    startActivity(CourseStageDetailActivity.jumpIntent(mActivity, courseModel));
                } else if (courseModel.isVideoStageCourse()) {
                    CourseStageBottomDialog stageBottomDialog = new CourseStageBottomDialog();
                    Bundle bundle = new Bundle();
                    bundle.putParcelable("courseModel", courseModel);
                    // The sheet gets the whole model plus the tapped stage index. Its current
                    // position always starts at 0.
                    bundle.putInt("currentPosition", 0);
                    bundle.putInt("index", position);
                    stageBottomDialog.setArguments(bundle);
                    stageBottomDialog.show(getSupportFragmentManager(), "course");
                }
            });
            stageAdapter.addChildClickViewIds(R.id.group_doze);
            stageAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            });
        }
        // The guard stops repeated calls from stacking another 5 dp divider on the recycler each
        // time.
        if (mCardStageRecycler.getItemDecorationCount() == 0) {
            mCardStageRecycler.addItemDecoration(new IDividerItemDecoration(mActivity, RecyclerView.HORIZONTAL)
                    .setHorizontalDividerWidth(DpSpPxUtils.dip2px(mActivity, 5))
                    .setDividerColor(Color.WHITE));
        }
        // An empty list hides the whole stage card. A non-empty list implies courseModel is set,
        // so its isVideoStageCourse call here is reached only with a model.
        if (sessionStageList.isEmpty()) {
            mCardStageTitle.setVisibility(View.GONE);
            mCardStageRecycler.setVisibility(View.GONE);
            mTvActionMore.setVisibility(View.GONE);
        } else {
            mCardStageTitle.setVisibility(View.VISIBLE);
            mCardStageRecycler.setVisibility(View.VISIBLE);
            mTvActionMore.setVisibility(courseModel.isVideoStageCourse() ? View.VISIBLE : View.GONE);
            // The action count is the stage list size. For example, 6 stages gives "6个动作".
            mTvActionMore.setText(sessionStageList.size() + "个动作");
        }
        mTvActionMore.setOnClickListener(v -> startActivity(CourseVideoStageListActivity.jumpIntent(mActivity, courseModel)));
        stageAdapter.setNewInstance(sessionStageList);
    }

    /**
     * 渲染推荐阅读
     */
    private void setOrUpdateSessionNews() {
        // Runs at start with an empty list and again after each successful news reply. The adapter
        // and its click handler are created only once.
        mCardNewsTitle.setText("推荐阅读");
        if (newsAdapter == null) {
            mCardNewsRecycler.setLayoutManager(new LinearLayoutManager(mActivity));
            newsAdapter = new SelfTestNewsAdapter(R.layout.item_test_news);
            mCardNewsRecycler.setAdapter(newsAdapter);
            newsAdapter.setOnItemClickListener((adapter, view, position) -> {
                BrzDbNews news = newsAdapter.getItemOrNull(position);
                if (news != null) {
                    // The news createTime string is parsed with the same pattern used when the
                    // request was sent and passed on as a timestamp.
                    ActivityJump.jumpNewsDetailActivity(mActivity, news.url1, news.title, news.label, news.getDesc(),
                            TimeUtils.time2Stamp(news.createTime, "yyyy-MM-dd HH:mm:ss"));
                }
            });
        }
        List<BrzDbNews> newsList;
        // Limits the list to three items. With 5 items, positions 0 to 2 are shown. With 3 or
        // fewer, all of them are shown as a new list.
        if (rcmdNews.size() > 3) {
            newsList = rcmdNews.subList(0, 3);
        } else {
            newsList = new ArrayList<>(rcmdNews);
        }
        // With no news items, both the title and the list are hidden.
        if (newsList.isEmpty()) {
            mCardNewsTitle.setVisibility(View.GONE);
            mCardNewsRecycler.setVisibility(View.GONE);
        } else {
            mCardNewsTitle.setVisibility(View.VISIBLE);
            mCardNewsRecycler.setVisibility(View.VISIBLE);
        }
        newsAdapter.setNewInstance(newsList);
    }

    private void setOrUpdateSessionDetail() {
        // Gives the level label a pale pill background with a 50 dp corner radius.
        GradientDrawable backgroundDrawable = new GradientDrawable();
        backgroundDrawable.setColor(Color.parseColor("#e1e9ff"));
        backgroundDrawable.setCornerRadius(DpSpPxUtils.dip2px(mActivity, 50));
        mSessionLevel.setBackground(backgroundDrawable);
        // The agreement sentence gets a tappable, colored title built by the inner span class.
        // LinkMovementMethod is what lets that span receive clicks.
        Arguments arguments = new Arguments(this);
        SpannableStringBuilder builder = new SpannableStringBuilder();
        builder.append(arguments.buildSpannableString());
        mSessionArgument.setText(builder);
        mSessionArgument.setMovementMethod(LinkMovementMethod.getInstance());
        // Without a model, the card shows placeholders: beginner level, zero minutes and zero
        // trainees. The history icon is hidden.
        if (courseModel == null) {
            mSessionTitle.setText("");
            mSessionDesc.setText("");
            mSessionLevel.setText("初学");
            mSessionDuration.setText("推荐训练0分钟");
            mSessionHistory.setVisibility(View.GONE);
            mSessionNumber.setText("0人练过");
        } else {
            // The history icon is shown only for picture courses, matching the collapsed-header
            // history button.
            mSessionHistory.setVisibility(courseModel.isPictureCourse() ?  View.VISIBLE : View.GONE);
            mSessionTitle.setText(courseModel.courseName);
            mSessionDesc.setText(courseModel.courseIntro);
            mSessionLevel.setText(courseModel.getCourseLevelReal());
            mSessionDesc.getTvSpecial().setOnClickListener(v -> startActivity(CourseDescMoreActivity.jumpIntent(mActivity, sessionId, 112)));
            // defaultDuration is formatted by CourseUtils.convertSeconds and placed into the
            // recommended-duration text.
            mSessionDuration.setText(String.format("推荐训练%s", CourseUtils.convertSeconds(courseModel.defaultDuration)));
            setBlurCover(courseModel.coverImg);
        }
    }

    /**
     * 查询本课程的全部训练人员
     * @param courseId id
     */
    private void loadSessionTotalNum(String courseId) {
        OkNet.post().url(SpfUser.getDoctorUrl() + "trainResult/count")
                .params("courseId", courseId)
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // A reply without "count" shows 0. The count is read before the context check, but
                // the text is written only while the screen is valid.
                int count = result.getValueFromData("count", 0);
                if (isValidContext()) {
                    mSessionNumber.setText(String.format(Locale.getDefault(), "%d人练过", count));
                }
            }
        });
    }

    /**
     * Fetches how many times the current user has trained this course. The result is stored in
     * trainNum, copied into the model and the local course record, and shown on the start button.
     */
    private void loadSessionSelfNum(String sessionId) {
        OkNet.post().url(SpfUser.getDoctorUrl() + "trainResult/num")
                .params("userId", SpfUser.getInstance().getCurrUserId())
                .params("courseId", sessionId)
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // A missing "num" falls back to 1. The button shows the next session number, so
                // num 4 gives "开始第 5 次训练".
                trainNum = result.getValueFromData("num", 1);
                if (isValidContext()) {
                    // 如果是课程详情，也必须更新课程本地数据
                    if (courseModel != null) {
                        courseModel.trainNum = trainNum;
                    }
                    // Writes the count into the local record for this id so other screens reading
                    // the table see the same number.
                    BrzDbCourse course = BrzDbCourse.findById(sessionId);
                    course.trainNum = trainNum;
                    course.saveLocal();
                    mBtnStart.setText(String.format(Locale.getDefault(), "开始第 %d 次训练", trainNum + 1));
                }
            }
        });
    }

    /**
     * Wires the header player once. It also calls preparePlay so the cover or video source is
     * ready before the user taps play.
     */
    private void initSessionTopPlay() {
        mIvToolbarLeft.setOnClickListener(v -> {
            // The back arrow first leaves fullscreen and only finishes the screen when not
            // fullscreen, the same rule onBackPressed uses.
            if (mVideoPlay.isFullScreen()) {
                mVideoPlay.setFullscreen(false);
            } else {
                finish();
            }
        });
        mVideoClickToPlay.setOnClickListener(v -> startPlay());
        if (courseModel != null) {
            if (courseModel.isPicture()) {
                mVideoClickToPlay.setVisibility(View.GONE);
            }
        }
        mCoverGif.setOnClickListener(v -> {
            Logger.d(">>>", "OnCoverViewClick");
            resetPlay();
        });
        ViewGroup.LayoutParams params = mCollapsingToolbarLayout.getLayoutParams();
        // The expanded header height is 240 dp. The fullscreen callback below returns it to this
        // value.
        params.height = DpSpPxUtils.dip2px(mActivity, 240);
        mCollapsingToolbarLayout.setLayoutParams(params);
        mVideoController.setOnErrorViewClick(v -> {
            Logger.d(">>>", "OnErrorViewClick");
            mVideoController.hideError();
            resetPlay();
        });
        mVideoPlay.setMediaController(mVideoController);
        mVideoPlay.setVideoViewCallback(new UniversalVideoView.VideoViewCallback() {
            @Override
            public void onScaleChange(boolean isFullscreen) {
                Logger.d(">>>", "onScaleChange isFullscreen:" + isFullscreen);
                // Fullscreen hides the bottom bar and the toolbar. It also stretches the header to
                // the app screen height plus 48 dp and pins it.
                findViewById(R.id.ll_bottom).setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
                findViewById(R.id.toolbar).setVisibility(isFullscreen ? View.GONE : View.VISIBLE);
                ViewGroup.LayoutParams params = mCollapsingToolbarLayout.getLayoutParams();
                if (isFullscreen) {
                    params.height = ScreenUtils.getAppScreenHeight(mActivity) + DpSpPxUtils.dip2px(mActivity, 48);
                } else {
                    params.height = DpSpPxUtils.dip2px(mActivity, 240);
                }
                mCollapsingToolbarLayout.setLayoutParams(params);
                if (isFullscreen) {
                    setScrollFlags(false);
                } else {
                    // Leaving fullscreen allows scrolling again only when the video is not
                    // playing.
                    setScrollFlags(!mVideoPlay.isPlaying());
                }
            }

            @Override
            public void onPause(MediaPlayer p) {
                Logger.d(">>>", "onPause");
                // A paused video lets the header scroll again unless the player is still
                // fullscreen.
                setScrollFlags(!mVideoPlay.isFullScreen());
            }

            @Override
            public void onStart(MediaPlayer p) {
                Logger.d(">>>", "onStart");
                mVideoClickToPlay.setVisibility(View.GONE);
                // Playback start hides the play overlay and pins the header so it cannot collapse
                // under the video.
                setScrollFlags(false);
            }

            @Override
            public void onBufferingStart(MediaPlayer p) {
                Logger.d(">>>", "onBufferingStart");
            }

            @Override
            public void onBufferingEnd(MediaPlayer p) {
                Logger.d(">>>", "onBufferingEnd");
            }

            @Override
            public void onCurrentPosition(int current, int total) {
            }
        });
        // At this point courseModel is the one from the intent, if any. With only an id it is
        // null, so preparePlay just resets the views.
        preparePlay();
        // A pull-to-refresh repeats the three loads. The spinner is closed after a fixed 500 ms
        // delay without waiting for their replies.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            loadSessionDetail(sessionId);
            loadSessionSelfNum(sessionId);
            loadSessionTotalNum(sessionId);
            mRefreshLayout.finishRefresh(500);
        });
    }

    /**
     * Scrolling on means the header scrolls and exits until collapsed. Flags of 0 pin it in place,
     * which is used while a video plays or is fullscreen.
     */
    private void setScrollFlags(boolean scroll) {
        AppBarLayout.LayoutParams params = (AppBarLayout.LayoutParams) mCollapsingToolbarLayout.getLayoutParams();
        if (scroll) {
            params.setScrollFlags(AppBarLayout.LayoutParams.SCROLL_FLAG_SCROLL
                    | AppBarLayout.LayoutParams.SCROLL_FLAG_EXIT_UNTIL_COLLAPSED);
        } else {
            params.setScrollFlags(0);
        }
        mCollapsingToolbarLayout.setLayoutParams(params);
    }

    // 停止播放，但是要预加载
    private void preparePlay() {
        Logger.d(">>>", "preparePlay");
        mCoverGif.setVisibility(View.VISIBLE);
        mVideoPlay.setVisibility(View.GONE);
        mVideoController.hide();
        mVideoClickToPlay.setVisibility(View.VISIBLE);
        if (courseModel == null) {
            return;
        }
        LoaderFactory.getInstance().getImage().displayImage(courseModel.coverImg, mCoverGif, SpfUser::getRealUrl);
        // A video course plays the downloaded banner file when it exists, or the remote URL
        // resolved by SpfUser.getRealUrl otherwise.
        if (courseModel.isVideo()) {
            File bannerVideo = courseModel.getBannerVideo();
            if (bannerVideo.exists()) {
                mVideoPlay.setVideoPath(bannerVideo.getAbsolutePath());
            } else {
                mVideoPlay.setVideoPath(SpfUser.getRealUrl(courseModel.bannerUrl));
            }
        } else if (courseModel.isPicture()) {
            // Picture courses have nothing to play, so the play overlay stays hidden.
            mVideoClickToPlay.setVisibility(View.GONE);
        } else if (courseModel.isGif()) {
            // For a GIF course the animation is only preloaded through Glide. startPlay later puts
            // it into the cover view.
            Glide.with(mActivity).asGif().load(SpfUser.getRealUrl(courseModel.bannerUrl)).preload();
        }
    }

    /**
     * 开始播放
     */
    private void startPlay() {
        Logger.d(">>>", "startPlay");
        // Without a model there is nothing to play, so a "still loading" toast is shown instead.
        if (courseModel == null) {
            ToastUtils.showToast(getApplicationContext(), "正在加载课程详情，请稍后重试");
            return;
        }
        mCoverGif.setVisibility(View.VISIBLE);
        mVideoClickToPlay.setVisibility(View.GONE);
        // A video course swaps the cover for the player and clears any leftover complete, error or
        // loading overlays before starting. A picture or GIF course instead loads the banner into
        // the cover view.
        if (courseModel.isVideo()) {
            mVideoPlay.setVisibility(View.VISIBLE);
            mCoverGif.setVisibility(View.GONE);
            mVideoController.hideComplete();
            mVideoController.hideError();
            mVideoController.hideLoading();
            mVideoPlay.start();
        } else if (courseModel.isPicture()) {
            LoaderFactory.getInstance().getImage().displayImage(courseModel.bannerUrl, mCoverGif, SpfUser::getRealUrl);
        } else if (courseModel.isGif()) {
            LoaderFactory.getInstance().getImage().displayGif(SpfUser.getRealUrl(courseModel.bannerUrl), mCoverGif);
        }
    }

    // 暂停播放，重置所有控件
    private void resetPlay() {
        Logger.d(">>>", "resetPlay");
        if (courseModel == null) {
            ToastUtils.showToast(getApplicationContext(), "正在加载课程详情，请稍后重试");
            return;
        }
        setScrollFlags(true);
        mVideoClickToPlay.setVisibility(View.VISIBLE);
        // GIF courses skip the video teardown. Like every kind, they then get the static cover
        // image back in the cover view.
        if (!courseModel.isGif()) {
            if (courseModel.isVideo()) {
                if (mVideoPlay.isPlaying()) {
                    mVideoPlay.pause();
                }
                // Fullscreen is left after pausing, so the fullscreen callback then sees a paused
                // player and lets the header scroll.
                if (mVideoPlay.isFullScreen()) {
                    mVideoPlay.setFullscreen(false);
                }
                mVideoPlay.setVisibility(View.GONE);
                mVideoController.hide();
                mVideoController.hideLoading();
                mVideoController.hideError();
                mVideoController.hideComplete();
            } else if (courseModel.isPicture()) {
                mVideoClickToPlay.setVisibility(View.GONE);
            }
        }
        mCoverGif.setVisibility(View.VISIBLE);
        LoaderFactory.getInstance().getImage().displayImage(courseModel.coverImg, mCoverGif, SpfUser::getRealUrl);
    }

    /**
     * 加载课程详情
     * 以及 News
     */
    private void loadSessionDetail(String courseId) {
        // Tagged with the course id so it can be cancelled along with a download in onDestroy.
        // onBefore shows the loading dialog, which onComplete hides.
        OkNet.post().url(SpfUser.getDoctorUrl() + "course/select")
                .params("id", courseId).tag(courseId)
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onBefore() {
                super.onBefore();
                mDialog.show();
            }

            @Override
            public void onComplete(BaseResult result) {
                // The reply is converted to a CourseModel. A null result leaves the current model
                // and all views unchanged.
                CourseModel newModel = (CourseModel) result.convert(new TypeToken<CourseModel>(){}.getType());
                mDialog.hide();
                if (newModel != null) {
                    Logger.d(">>>", "update model");
                    CourseHomeActivity.this.courseModel = newModel;
                    // trainNum is whatever the self-count reply last stored. If the detail arrives
                    // first it is still 0, and the self-count reply later overwrites both the
                    // model and the record.
                    CourseHomeActivity.this.courseModel.trainNum = trainNum;
                    // Copies the header and banner fields of the new model into the local course
                    // record for its id and saves it.
                    BrzDbCourse course = BrzDbCourse.findById(CourseHomeActivity.this.courseModel.id);
                    course.courseId = CourseHomeActivity.this.courseModel.id;
                    course.coverImg = CourseHomeActivity.this.courseModel.coverImg;
                    course.bannerType = CourseHomeActivity.this.courseModel.bannerType;
                    course.bannerUrl = CourseHomeActivity.this.courseModel.bannerUrl;
                    course.bannerDuration = CourseHomeActivity.this.courseModel.bannerDuration;
                    course.courseName = CourseHomeActivity.this.courseModel.courseName;
                    course.courseType = CourseHomeActivity.this.courseModel.courseType;
                    course.trainNum = trainNum;
                    course.saveLocal();
                    setOrUpdateSessionDetail();
                    // News is fetched only after a detail reply, because its label comes from the
                    // course.
                    loadRcmdNews(courseModel.courseLabel);
                    List<CourseStageModel> stageModels = courseModel.courseContentList;
                    if (stageModels != null) {
                        Logger.d(">>>", "courseContentList " + stageModels.size());
                        sessionStageList.clear();
                        for (CourseStageModel stageModel : stageModels) {
                            CourseStageModelImpl stageModelImpl = CourseStageModelImpl.newModel(stageModel, courseModel.getCourseStageStyle());
                            // A stage is marked as a rest stage when its gap is non-zero.
                            stageModelImpl.isDoze = stageModel.gap != 0;
                            sessionStageList.add(stageModelImpl);
                        }
                        setOrUpdateSessionStage();
                    } else {
                        Logger.d(">>>", "courseContentList null");
                    }
                } else {
                    Logger.d(">>>", "model null");
                }
                // Error and logout are checked after the model has been handled. A reply can still
                // carry a model and also raise a toast or a jump to login.
                if (result.isError()) {
                    ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                } else if (result.isLogout()) {
                    ActivityJump.jumpUserLoginActivity(mActivity);
                }
            }
        });
    }

    /**
     * 课程详情加载完毕获取到推荐标签，再次开启网络获取新闻推荐
     */
    private void loadRcmdNews(String rcmdTag) {
        OkNet.post().url(SpfUser.getBaseUrl() + "information/getSimilar")
                .params("label", rcmdTag)
                .params("date", TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss"))
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // Logout is checked first and sends the user to login. Other failures show the
                // server message.
                if (result.isLogout()) {
                    ActivityJump.jumpUserLoginActivity(mActivity);
                } else if (result.isSuccess()) {
                    List<BrzDbNews> newModels = (List<BrzDbNews>) result.convert("informationList", new TypeToken<List<BrzDbNews>>(){}.getType());
                    // A reply without an "informationList" leaves the earlier news on screen.
                    if (newModels != null) {
                        rcmdNews.clear();
                        rcmdNews.addAll(newModels);
                        setOrUpdateSessionNews();
                    }
                } else {
                    ToastUtils.showToast(getApplicationContext(), result.getResultMsg());
                }
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The status bar is made transparent over the header, so the toolbar is pushed down by the
        // status-bar height.
        BarUtils.addMarginTopEqualStatusBarHeight(mToolbar);
        BarUtils.setStatusBarTransparent(mActivity);
        // An offset of 0 is treated like the expanded state, with light icons off. Any other
        // offset turns them on, as in the collapsed state.
        BarUtils.setStatusBarLightMode(mActivity, percent != 0);
    }

    @Override
    protected void onStop() {
        super.onStop();
        Logger.d(">>>", "Activity onStop");
        // Leaving the screen pauses any banner video and restores the cover.
        resetPlay();
    }

    @Override
    public void onBackPressed() {
        // Back first leaves fullscreen video and only then leaves the screen.
        if (mVideoPlay.isFullScreen()) {
            mVideoPlay.setFullscreen(false);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
        // Releases the player. The cancel call below drops requests tagged with sessionId: the
        // detail load and any banner download.
        mVideoPlay.closePlayer();
        OkNet.getInstance().cancelOkhttpTag(sessionId);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(CourseModel model) {
        // Only events for this course trigger a reload, and only the two training counts are
        // fetched again.
        if (TextUtils.equals(model.id, sessionId)) {
            // 重新获取简单信息
            loadSessionSelfNum(model.id);
            loadSessionTotalNum(model.id);
        }
    }

    /**
     * Clickable span for the agreement sentence. It attaches itself over the bracketed title and
     * opens the description screen for this course.
     */
    private class Arguments extends ClickableSpan {

        private final Context context;

        public Arguments(Context context) {
            this.context = context;
        }

        public SpannableString buildSpannableString() {
            SpannableString spannableString = new SpannableString("已阅读并严格遵照《呼吸控制训练评估》");
            int index = spannableString.toString().indexOf("《呼吸控制训练评估》");
            // The title starts after the 8-character prefix, so index is 8. Adding the title's 10
            // characters gives an end of 18, which is the full length of the sentence.
            int ddim = index + 10;
            spannableString.setSpan(this, index, ddim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            // A second span colors the same range with the accent color.
            spannableString.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, R.color.color_text_accent)), index, ddim, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            return spannableString;
        }

        @Override
        public void onClick(@NonNull View widget) {
            // Clearing the highlight color stops the tapped title from flashing a selection
            // background.
            if (widget instanceof TextView) {
                ((TextView) widget).setHighlightColor(Color.TRANSPARENT);
            }
            // Opens the description screen with code 111. The course-description link in the
            // detail card passes 112.
            context.startActivity(CourseDescMoreActivity.jumpIntent(context, sessionId, 111));
        }

        @Override
        public void updateDrawState(@NonNull TextPaint ds) {
            super.updateDrawState(ds);
            // The link keeps its accent color but draws no underline and no shadow.
            ds.setUnderlineText(false);
            ds.clearShadowLayer();
        }
    }
}
