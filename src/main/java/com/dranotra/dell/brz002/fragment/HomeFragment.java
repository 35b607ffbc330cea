/*
 * Builds a home screen: a paged news list in a RecyclerView whose scrolling header holds shortcut
 * buttons, a banner carousel and the latest blood oxygen, heart rate and medication figures.
 * doBusiness requests the first news page, the banners and a recommended course, while
 * loadWhenVisible re-reads the local health figures and the unread message count each time it
 * runs. Pull-to-refresh reloads the figures, the banners and page 0, and the adapter's load-more
 * module fetches later pages into the same list. Network callbacks write mPage, mBannerList and
 * rcmdCourseId, which the click handlers later read. The fragment is registered with EventManager
 * from onViewCreated to onDestroyView, and an ad download event during that span can raise an ad
 * dialog.
 */
package com.dranotra.dell.brz002.fragment;

import adapter.HomeNewsAdapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.HomeTipBean;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.BingLiActivity;
import com.dranotra.dell.brz002.activity.BrzWebActivity;
import com.dranotra.dell.brz002.activity.UseMedcinPlanActivity;
import com.dranotra.dell.brz002.activity.course.CourseHomeActivity;
import com.dranotra.dell.brz002.activity.course.CourseListActivity;
import com.dranotra.dell.brz002.dialog.AdDialog;
import com.dranotra.dell.brz002.event.EventAdDownload;
import com.dranotra.dell.brz002.event.EventSysMsgCount;
import com.dranotra.dell.brz002.service.AppSyncService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;
import com.youth.banner.Banner;
import com.youth.banner.BannerConfig;
import com.youth.banner.Transformer;

import custom.wbr.com.funclibselftesting.SelfTestToolsActivity;
import custom.wbr.com.libcommonview.base.BaseFragment;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libdb.BrzDbAds;
import custom.wbr.com.libdb.BrzDbBanner;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbNews;
import custom.wbr.com.libdb.DBSymptom;
import custom.wbr.com.libdb.DBWarn;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import utils.TelCheck;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.ContextProvider;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.event.EventUserLogout;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ActivityUtils;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

public class HomeFragment extends BaseFragment{
    /**
     * Page size sent with every news request; a returned page of exactly this many items is taken
     * to mean more pages may follow.
     */
    private final int size=10;
    private SmartRefreshLayout mRefreshLayout;
    private HomeNewsAdapter mAdapter;
    private ImageView mImgvTop;
    private TextView mTvBlood, mTvHeart, mTvMedcin;
    private Banner mBanner;
    /**
     * Rebuilt by refreshBanner from local rows; the banner click handler indexes it by position,
     * so its order must match the image and title lists given to the banner.
     */
    private final List<BrzDbBanner> mBannerList = new ArrayList<>();
    private LinearLayoutManager linearLayoutManager;
    /**
     * Zero-based news page index: reset to 0 for a refresh and advanced by one before each
     * load-more request.
     */
    private int mPage = 0;
    /**
     * Filled from the first entry of the base/list response; while it is null or empty the consult
     * button opens the full course list.
     */
    private String rcmdCourseId;

    @Override
    public void initView(Bundle savedInstanceState, View parentView) {
        mRefreshLayout = findViewById(R.id.smartRefresh);
        mImgvTop = findViewById(R.id.imgv_top);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        // The refresh layout only handles pull-down; paging is done by the adapter's load-more
        // module set up below.
        mRefreshLayout.setEnableLoadMore(false);

        // The header becomes the adapter's header item, so it scrolls with the news and occupies
        // adapter position 0.
        View header = LayoutInflater.from(mActivity).inflate(R.layout.layout_home_header, null, false);
        mAdapter = new HomeNewsAdapter();
        mAdapter.addHeaderView(header);
        // Assigns the header view fields (mBanner, mTvBlood and others) that later loads and
        // lifecycle calls such as onStart write to, so it must run before them.
        setHeaderView(header);
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // Reads linearLayoutManager, which is assigned further down in this method; scroll
                // events can only arrive after that.
                int firstItem = linearLayoutManager.findFirstVisibleItemPosition();
                if(newState == RecyclerView.SCROLL_STATE_IDLE){
                    // The back-to-top button appears only once scrolling has stopped with position
                    // 7 or later at the top (header included); for example, stopping with position
                    // 5 at the top hides it, and any active scroll hides it.
                    if (firstItem > 6 ){
                        mImgvTop.setVisibility(View.VISIBLE);
                    }else mImgvTop.setVisibility(View.GONE);

                }else mImgvTop.setVisibility(View.GONE);
            }
        });

        // Only loadNews(true) calls finishRefresh, so the refresh spinner stops when the news
        // reply arrives, not when the banner or figures are done.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            refreshWarnData();
            loadBanner();
            loadNews(true);
        });
        mImgvTop.setOnClickListener(v -> {
            mImgvTop.setVisibility(View.GONE);
            recyclerView.smoothScrollToPosition(0);
        });

        // Load-more triggers automatically when 4 items remain before the end, even if the first
        // page does not fill the screen; each trigger calls loadNews(false), which advances mPage.
        mAdapter.getLoadMoreModule().setAutoLoadMore(true);
        mAdapter.getLoadMoreModule().setEnableLoadMoreIfNotFullPage(true);
        mAdapter.getLoadMoreModule().setPreLoadNumber(4);
        mAdapter.getLoadMoreModule().setOnLoadMoreListener(() -> loadNews(false));
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            MobclickAgent.onEvent(requireActivity(), getString(R.string.news_detail));
            // getItemOrNull returns null for a position outside the data, and such a click is
            // ignored.
            BrzDbNews item = mAdapter.getItemOrNull(position);
            if (item == null) return;
            String url = null;
            // Values starting with "http" (which also covers "https") are used as given; anything
            // else is appended to the base URL from SpfUser.
            if(item.url1!=null&&item.url1.startsWith("http"))
                url = item.url1;
            else {
                url = SpfUser.getBaseUrl() + item.url1;
            }
            String title = item.title;
            String summary = item.label;
            String date = item.createTime;
            // createTime is parsed with the pattern yyyy-MM-dd HH:mm:ss into a timestamp for the
            // web page; the title is passed twice, in the title and share-title slots.
            long timestamp = TimeUtils.time2Stamp(date, "yyyy-MM-dd HH:mm:ss");
            startActivity(BrzWebActivity.jumpNewsIntent(requireActivity(), item.informationId
                    , title, url, summary, title, timestamp));
        });

        linearLayoutManager = new LinearLayoutManager(requireContext(), LinearLayoutManager.VERTICAL, false);
        recyclerView.setLayoutManager(linearLayoutManager);
        recyclerView.setAdapter(mAdapter);
        // A divider is added only when the RecyclerView has none, so running this setup again on
        // the same view does not stack dividers.
        if(recyclerView.getItemDecorationCount()==0) {
            IDividerItemDecoration decoration = new IDividerItemDecoration(requireContext(), 1);
            decoration.setDividerColor(ContextCompat.getColor(requireContext(), R.color.color_divider));
            decoration.setVerticalDividerHeight(1);
            recyclerView.addItemDecoration(decoration);
        }
        // Shown by the adapter whenever its data list is empty, for example after a failed
        // refresh.
        mAdapter.setEmptyView(R.layout.view_empty);
    }

    /**
     * Wires the header: sizes the shortcut icons, starts the tip text, stores the health-figure
     * and banner views in fields, and sets all header click handlers.
     */
    private void setHeaderView(View header){
        TextView tvTipHome = header.findViewById(R.id.tv_tip);
        TextView tvMedicalHistory = header.findViewById(R.id.tv_medicalHistory);
        TextView tvSelfTest = header.findViewById(R.id.tv_selfTest);
        TextView tvMedicalRecord = header.findViewById(R.id.tv_medicalRecord);
        TextView tvConsult = header.findViewById(R.id.tv_consult);
        LinearLayout ll = header.findViewById(R.id.ll_data);
        mTvBlood = header.findViewById(R.id.tv_blood);
        mTvHeart = header.findViewById(R.id.tv_heart);
        mTvMedcin = header.findViewById(R.id.tv_medcin);
        mBanner = header.findViewById(R.id.banner);

        // 36dp converted to pixels so every icon has the same physical size at any screen density.
        int dp36 = DpSpPxUtils.dip2px(requireContext(), 36);

        // 02 病例
        Drawable medicalHistory = ContextCompat.getDrawable(requireContext(), R.drawable.bingli);
        // Fails at once if the drawable resource cannot be loaded, rather than later inside the
        // TextView.
        Objects.requireNonNull(medicalHistory);
        medicalHistory.setBounds(0, 0, dp36, dp36);
        tvMedicalHistory.setCompoundDrawablesWithIntrinsicBounds(null, medicalHistory, null, null);
        // 03 自测
        Drawable selfTest = ContextCompat.getDrawable(requireContext(), R.drawable.s_s_90_200010);
        Objects.requireNonNull(selfTest);
        selfTest.setBounds(0, 0, dp36, dp36);
        tvSelfTest.setCompoundDrawablesWithIntrinsicBounds(null, selfTest, null, null);
        // 04 用药
        Drawable medicalRecord = ContextCompat.getDrawable(requireContext(), R.drawable.s_s_90_200012);
        Objects.requireNonNull(medicalRecord);
        medicalRecord.setBounds(0, 0, dp36, dp36);
        tvMedicalRecord.setCompoundDrawablesWithIntrinsicBounds(null, medicalRecord, null, null);
        // 05 咨询
        Drawable consult = ContextCompat.getDrawable(requireContext(), R.drawable.zixun);
        Objects.requireNonNull(consult);
        consult.setBounds(0, 0, dp36, dp36);
        tvConsult.setCompoundDrawablesWithIntrinsicBounds(null, consult, null, null);


        tvTipHome.setText("健康身体从每天的监测开始！");
        // Measuring with UNSPECIFIED specs gives the text's natural single-line width; the view is
        // then made 3px narrower so the text overflows, and setSelected(true) is what a
        // marquee-ellipsized TextView needs before it scrolls.
        int w = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        int h = View.MeasureSpec.makeMeasureSpec(0,
                View.MeasureSpec.UNSPECIFIED);
        tvTipHome.measure(w, h);
        tvTipHome.setWidth(tvTipHome.getMeasuredWidth()-3);
        tvTipHome.setSelected(true);

        tvMedicalHistory.setOnClickListener(v ->
                startActivity(BingLiActivity.jumpIntent(requireActivity())));
        tvSelfTest.setOnClickListener(v ->
                startActivity(SelfTestToolsActivity.jumpIntent(requireActivity(), 0)));
        tvMedicalRecord.setOnClickListener(v ->
                startActivity(new Intent(requireActivity(), UseMedcinPlanActivity.class)));
        // Uses the recommended course once loadRcmdCourse has set its id; before that, or if none
        // was returned, it falls back to the list of all courses.
        tvConsult.setOnClickListener(v -> {
            if(TextUtils.isEmpty(rcmdCourseId))
                startActivity(new Intent(mActivity, CourseListActivity.class));
            else
                startActivity(CourseHomeActivity.jumpIntent(mActivity,rcmdCourseId));
        });
        mBanner.setOnBannerListener(position -> {
            MobclickAgent.onEvent(requireActivity(), getString(R.string.banner_click));
            // position indexes mBannerList, which refreshBanner keeps in step with the images
            // shown; an entry with an empty url does nothing on click.
            BrzDbBanner item = mBannerList.get(position);
            if (item == null || TextUtils.isEmpty(item.url)) return;
            String url = null;
            if(item.url.startsWith("http"))
                url = item.url;
            else {
                url = SpfUser.getBaseUrl() + item.url;
            }
            startActivity(BrzWebActivity.jumpBannerIntent(requireActivity(), item.title, url));
        });

        ll.setOnClickListener(v ->{
            MobclickAgent.onEvent(requireActivity(), getString(R.string.frist_to_record_click));
            // Tapping the data area only posts a HomeTipBean on EventBus for whichever subscriber
            // handles it.
            EventBus.getDefault().post(new HomeTipBean() );
        } );

    }

    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventAdDownload event){
        loadAds();
    }

    @Override
    public void doBusiness() {
        mImgvTop.setVisibility(View.GONE);
        loadNews(true);
        loadBanner();
        loadRcmdCourse();
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_home;
    }


    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.HomeFragment));
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Pairs with the registration in onViewCreated, so events stop reaching this fragment once
        // its view is gone.
        EventManager.unregister(this);
    }

    @Override
    protected void loadWhenVisible() {
        // Runs the cheaper per-visit refreshes: local health figures and the unread message count.
        super.loadWhenVisible();
        refreshWarnData();
        loadUnreadCount();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        EventManager.register(this);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The carousel only auto-plays between onStart and onStop, so it does not cycle while the
        // fragment is not started.
        mBanner.startAutoPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("MainScreen");
    }

    @Override
    public void onStop() {
        super.onStop();
        mBanner.stopAutoPlay();
    }

    /**
     * Looks up the stored ad for show type 20 and preloads its image; the dialog is shown only
     * after the image is ready, and a load failure is consumed silently with no dialog.
     */
    private void loadAds(){
        BrzDbAds mainAds = BrzDbAds.loadAdByCanShowType(requireContext(), 20);
        // Skips everything when no ad is stored or the host activity is no longer alive.
        if (mainAds != null && ActivityUtils.isActivityAlive(getActivity())) {
            Glide.with(mActivity)
                    .load(SpfUser.getRealUrl(mainAds.adImg))
                    .listener(new RequestListener<Drawable>() {
                        @Override
                        public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target, boolean isFirstResource) {
                            return true;
                        }

                        @Override
                        public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target, DataSource dataSource, boolean isFirstResource) {
                            // Clicking the ad opens a news detail page with the ad's URL and
                            // title.
                            new AdDialog(mainAds)
                                    .init(requireContext(),
                                (ads) -> ActivityJump.jumpNewsDetailActivity(requireContext(),ads.adUrl, ads.adTitle))
                                    .show();
                            return true;
                        }
                    })
                    .preload();
        }
    }

    /**
     * Shows banners from the local database right away, then requests the banner list; each
     * returned item is passed to netOperation with the application context.
     */
    private void loadBanner(){
        refreshBanner();
        String url = SpfUser.getBaseUrl() + "banner/list";
        OkNet.post()
                .upJson("appId", "brz002")
                .url(url)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        if (result.isSuccess()) {
                            List<BrzDbBanner> list =
                                    result.convert("bannerList",
                                            new TypeToken<List<BrzDbBanner>>() {
                                            }.getType());
                            if (list != null) {
                                for (BrzDbBanner item : list) {
                                    item.netOperation(ContextProvider.get().getContext());
                                }
                                // Fresh banners are rendered only when nothing was shown before;
                                // if local banners are already displayed, new ones appear at the
                                // next refreshBanner call.
                                if (isValidContext() && mBannerList.isEmpty())
                                    refreshBanner();
                            }
                        }
                    }
                });
    }

    /**
     * Clears and reloads mBannerList from the database, then builds image and title lists with the
     * same order, so index i in each refers to the same banner; requireContext throws if the
     * fragment is detached.
     */
    private synchronized void refreshBanner(){
        mBannerList.clear();
        mBannerList.addAll(BrzDbBanner.loadAllValid(requireContext(), BrzDbBanner.class));
        List<String> imgList = new ArrayList<>();
        List<String> titleList = new ArrayList<>();
        for (BrzDbBanner item : mBannerList) {
            imgList.add(item.getBannerImg());
            titleList.add(item.title);
        }
        disBanner(imgList, titleList);
    }

    /**
     * Hides the carousel when there are no images or titles; otherwise configures it fully and
     * calls start() last, after every setting.
     */
    private void disBanner(@NonNull List<String> imgList, @NonNull List<String> titleList) {
        if (isValidContext()) {
            //没标题或没图片，不显示轮播图
            if(titleList.isEmpty() || imgList.isEmpty()){
                mBanner.setVisibility(View.GONE);
                return;
            }
            mBanner.setVisibility(View.VISIBLE);
            //设置banner样式
            mBanner.setBannerStyle(BannerConfig.CIRCLE_INDICATOR);
            //设置图片加载器
            mBanner.setImageLoader(new com.youth.banner.loader.ImageLoader() {
                @Override
                public void displayImage(Context context, Object path, ImageView imageView) {
                    // path is a string from getBannerImg, resolved to a full URL by getRealUrl
                    // before Glide loads it.
                    Glide.with(mActivity).load(SpfUser.getRealUrl(String.valueOf(path))).into(imageView);
                }
            });
            //设置图片集合
            mBanner.setImages(imgList);
            //设置标题集合（当banner样式有显示title时）
            mBanner.setBannerTitles(titleList);
            //设置轮播式样
            mBanner.setBannerAnimation(Transformer.DepthPage);
            //自动轮播
            mBanner.isAutoPlay(true);
            //设置轮播间隔（ms）
            mBanner.setDelayTime(3000);
            //设置指示器位置（当
            // banner模式中有指示器时）
            mBanner.setIndicatorGravity(BannerConfig.CENTER);

//        banner 设置方法全部调用完毕时最后调用
            mBanner.start();
        }
    }

    /**
     * Loads one page of news: a refresh requests page 0 and replaces the list, while a load-more
     * requests the next page and appends to it.
     */
    private void loadNews(boolean isRefresh){
        if(isRefresh){
            mPage=0;
        }
        else{
            mPage++;
        }
        Map<String, String> paramsMap = new HashMap<>();
        paramsMap.put("appId", "brz002");
        paramsMap.put("page", String.valueOf(mPage));
        paramsMap.put("size", String.valueOf(size));
        String url = SpfUser.getBaseUrl() + "information/listbypage";
        OkNet.post()
                .upJson(paramsMap)
                .url(url)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        // Replies arriving after the fragment lost its context are dropped, so no
                        // views are touched.
                        if(!isValidContext()) return;
                        // A failed or empty reply gives an empty list: on refresh this clears the
                        // news and shows the empty view, and on load-more it ends paging.
                        List<BrzDbNews> list = new ArrayList<>();
                        if (result.isSuccess()) {
                            List<BrzDbNews> newsList = result.convert("informationList", new TypeToken<List<BrzDbNews>>() {
                            }.getType());
                            if(newsList!=null)
                                list.addAll(newsList);
                        }
                        if(isRefresh){
                            mRefreshLayout.finishRefresh();
                            mAdapter.setNewInstance(list);
                            // Each refresh starts the sync service until SpfUser reports the sync
                            // as complete.
                            if (SpfUser.isAppSyncComplete != Boolean.TRUE)
                                mActivity.startService(new Intent(mActivity, AppSyncService.class));
                        } else {
                            mAdapter.addData(list);
                            // A full page keeps paging open; for example, 10 items calls
                            // loadMoreComplete, while 7 or 0 calls loadMoreEnd and no further
                            // pages are requested.
                            if (list.size() == size){
                                mAdapter.getLoadMoreModule().loadMoreComplete();
                            } else {
                                mAdapter.getLoadMoreModule().loadMoreEnd();
                            }
                        }
                    }
                });
    }

    /**
     * Reads the health figures off the main thread and posts them back to the header views; the
     * context is captured first because requireContext must run on an attached fragment.
     */
    private void refreshWarnData() {
        try {
            final Context context = requireContext();
            ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
                DBWarn dBWarn = DBWarn.getDbWarn(context);

                // Counts the current user's medication records with localStatus at least 0 whose
                // useDay matches the previous calendar day.
                int medcin = DataSupport
                        .where("userId = ? and useDay = ? and localStatus >= 0",
                                SpfUser.getInstance().getCurrUserId() + "",
                                TelCheck.getTime(
                                        TelCheck.timeFormat((System.currentTimeMillis() - 24 * 3600 * 1000l) + "",
                                                "yyyy-MM-dd")) + "")
                        .count(BrzDbMedRecord.class);

                final BrzDbBloodOxygen item = BrzDbBloodOxygen
                                .loadShowBloodOxygen(context);


                ArchTaskExecutor.getInstance().executeOnMainThread(() -> {
                    // With no blood oxygen record both readings show "--"; otherwise the colors
                    // come from the DBWarn thresholds for each value.
                    if(item != null) {

                        mTvBlood.setText(item.getShowOx()+"");
                        mTvHeart.setText(item.heartRate+"");

                        // 血氧、心率
                        mTvBlood.setTextColor(dBWarn.getBloodColor(item.getShowOx()));
                        mTvHeart.setTextColor(dBWarn.getHeartColor(item.heartRate));

                    } else {
                        mTvBlood.setText("--");
                        mTvHeart.setText("--");
                    }

                    // A count of zero is shown as "--" rather than 0.
                    if (medcin == 0) {
                        mTvMedcin.setText("--");
                    } else {
                        mTvMedcin.setText(medcin + "");
                    }
                });
            });
        } catch (Exception e) {
            ToastUtils.showToast(requireActivity(), e.getMessage());
            e.printStackTrace();
        }
    }
    /**
     * 获取未读公告数量
     */
    private void loadUnreadCount(){
        // Sends the current user id as docId; success posts the count, which defaults to 0 when
        // missing, and a logout result posts a logout event instead.
        String url = SpfUser.getDoctorUrl() + "sysmsg/getUnreadCount";

        Map<String, String> map = new HashMap<>();
        map.put("docId", String.valueOf(SpfUser.getInstance().getCurrUserId()));

        OkNet.post().params(map)
                .url(url)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        if(result.isSuccess()){
                            int count = result.getValueFromData("unreadCount", 0);
                            EventBus.getDefault().post(new EventSysMsgCount(count));
                        } else if(result.isLogout()){
                            EventBus.getDefault().post(new EventUserLogout());
                        }
                    }

                });
    }

    /**
     * Fetches base data of set type 1001 and keeps the symptomId of the first entry as the
     * recommended course id; a failed or empty reply leaves the previous value unchanged.
     */
    private void loadRcmdCourse(){
        String url = SpfUser.getDoctorUrl() + "base/list";
        OkNet.post().url(url)
                .upJson("setType", "1001")
                .upJson("valueType","String")
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        if(result.isSuccess()) {
                            List<DBSymptom> list = result.convert("baseDataList",new TypeToken<List<DBSymptom>>() {}.getType());
                            if(list!=null&&!list.isEmpty()){
                                DBSymptom dbSymptom = list.get(0);
                                rcmdCourseId = dbSymptom.symptomId;
                            }
                        }
                    }
                });
    }
}
