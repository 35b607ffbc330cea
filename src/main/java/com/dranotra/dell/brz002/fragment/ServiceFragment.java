/*
 * Builds a service screen made of four sections: a horizontal list of special topics, a horizontal
 * list of recommended courses, and two fixed cards of four entries each that open activities by
 * tapped position. The topic list is always filled from BrzDbSpecial records read through the
 * local database. The network reply for topics is first passed item by item to netOperation, and
 * the list is then reloaded from that database. The course list is filled straight from its own
 * network reply. initView creates the adapters that doBusiness, pull-to-refresh and the network
 * callbacks use later. The event bus registration made in initView is undone in onDestroy.
 */
package com.dranotra.dell.brz002.fragment;

import adapter.CourseAdapter;
import adapter.EncyclopediaAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import bean.CardEntity;
import bean.CourseModel;
import bean.SelfTest;

import com.dranotra.dell.brz002.CardManagerView;
import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.BingLiActivity;
import com.dranotra.dell.brz002.activity.BrzWebActivity;
import com.dranotra.dell.brz002.activity.FollowupActivity;
import com.dranotra.dell.brz002.activity.FollowupQuestionActivity;
import com.dranotra.dell.brz002.activity.UseMedcinPlanActivity;
import com.dranotra.dell.brz002.activity.course.CourseHomeActivity;
import com.dranotra.dell.brz002.activity.course.CourseListActivity;
import com.dranotra.dell.brz002.event.EventMsgCount;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.funclibselftesting.SelfTestBMIInfoActivity;
import custom.wbr.com.funclibselftesting.SelfTestGuideActivity;
import custom.wbr.com.funclibselftesting.SelfTestToolsActivity;
import custom.wbr.com.libcommonview.ScrollLinearLayoutManager;
import custom.wbr.com.libcommonview.base.BaseFragment;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libdb.BrzDbSpecial;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

/**
 * Registers with the event bus so that follow-up message counts can mark one entry of the health
 * card with a red dot.
 */
public class ServiceFragment extends BaseFragment {
    /**
     * Created in initView and filled only by refreshSpecialList.
     */
    private EncyclopediaAdapter mAdapter;
    private TextView mSessionMore;
    private CardManagerView mCardHealth;
    private CardManagerView mCardHealthTest;
    private RecyclerView mRecyclerSession;
    private SmartRefreshLayout mRefreshLayout;
    /**
     * Stays null until the first setCardSession call, which uses the null check to run its
     * one-time view setup.
     */
    private CourseAdapter courseAdapter;

    @Override
    public void initView(@Nullable Bundle savedInstanceState, View viewRoot) {
        // Paired with the unregister call in onDestroy; until then onMsgCount can receive
        // EventMsgCount posts.
        EventManager.register(this);
        RecyclerView recyclerView = findViewById(R.id.recyclerView);
        mRecyclerSession = findViewById(R.id.recycler_session);
        recyclerView.setLayoutManager(new ScrollLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
        recyclerView.setAdapter(mAdapter = new EncyclopediaAdapter());
        // The divider only adds spacing between items: it is transparent and 5 dp wide, converted
        // to pixels for the current screen density.
        recyclerView.addItemDecoration(new IDividerItemDecoration(mActivity, RecyclerView.HORIZONTAL).setDividerColor(Color.TRANSPARENT).setHorizontalDividerWidth(DpSpPxUtils.dip2px(mActivity, 5)));
        mAdapter.setOnItemClickListener((adapter, view, position) -> {
            // getItemOrNull guards against a position that no longer matches the data, for example
            // after setNewInstance replaced the list.
            BrzDbSpecial item = mAdapter.getItemOrNull(position);
            if (item != null) {
                startActivity(BrzWebActivity.jumpZhuanTiIntent(getActivity(), "专题", item.specialUrl));
            }
        });
        mCardHealth = findViewById(R.id.card_health);
        mCardHealthTest = findViewById(R.id.card_health_test);
        mSessionMore = findViewById(R.id.tv_more_session);
        mRefreshLayout = findViewById(R.id.refreshLayout);

        // The "more" entry opens the same web activity as a single topic, but passes a fixed
        // relative page path instead of an item's specialUrl.
        findViewById(R.id.linear_zhuanti_more).setOnClickListener(v ->
                startActivity(BrzWebActivity.jumpZhuanTiIntent(getActivity(), "专题", "html/speciallist.html")));

        // The two cards hold static data and are built only here, while setCardSession is also
        // called on every refresh.
        setCardHealth();
        setCardHealthTest();
        setCardSession();

        // Pull-to-refresh reloads courses and topics but not the static cards. finishRefresh(1000)
        // hides the spinner after a fixed delay, whether or not either request has answered by
        // then.
        mRefreshLayout.setOnRefreshListener(refreshLayout -> {
            setCardSession();
            Map<String, String> body = new HashMap<>();
            body.put("appId", "brz002");
            specialList(body);
            mRefreshLayout.finishRefresh(1000);
        });
    }

    /**
     * On the first call it wires the adapter, snapping, click handling and the "more" link; every
     * call, including the first, then posts a new course search.
     */
    private void setCardSession() {
        if (courseAdapter == null) {
            courseAdapter = new CourseAdapter(false);
            mRecyclerSession.setLayoutManager(new ScrollLinearLayoutManager(mActivity, RecyclerView.HORIZONTAL, false));
            mRecyclerSession.setAdapter(courseAdapter);
            // After a fling, the snap helper settles the list so that the item nearest the centre
            // lines up.
            new LinearSnapHelper().attachToRecyclerView(mRecyclerSession);
            courseAdapter.setOnItemClickListener((adapter, view, position) -> {
                CourseModel courseModel = courseAdapter.getItemOrNull(position);
                if (courseModel != null) {
                    startActivity(CourseHomeActivity.jumpIntent(mActivity, courseModel));
                }
            });
            // Set inside the null check, so it runs once, together with the adapter setup.
            mSessionMore.setOnClickListener(view -> startActivity(new Intent(mActivity, CourseListActivity.class)));
        }
        // Asks the doctor server for the first page (page 0) of at most 6 courses, filtered to
        // recommended courses with recommendFlag "1".
        OkNet.post().url(SpfUser.getDoctorUrl() + "course/search")
                .params("page", 0).params("size", 6).params("recommendFlag", "1")
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                List<CourseModel> courseModels = result.convert("courseList", new TypeToken<List<CourseModel>>() {
                }.getType());
                // If the "courseList" field cannot be converted, an empty list is used, so the
                // section is hidden instead of failing on null.
                if (courseModels == null) {
                    courseModels = new ArrayList<>();
                }
                // An error only shows a toast and does not return; the code after it still runs,
                // so a failed call with no list hides the section and clears the adapter.
                if (result.isError()) {
                    ToastUtils.showToast(mActivity, result.getResultMsg());
                }
                // The whole course section, including its "more" link, is hidden when there are no
                // courses.
                findViewById(R.id.ll_session).setVisibility(courseModels.isEmpty() ? View.GONE : View.VISIBLE);
                courseAdapter.setNewInstance(courseModels);
            }
        });
    }

    /**
     * 健康管理
     */
    private void setCardHealth() {
        mCardHealth.setTvTitle("健康管理");
        // The list order fixes each entry's position, which the click listener below depends on;
        // reordering entries here means updating both that listener and the red-dot index used in
        // onMsgCount.
        List<CardEntity> cardEntityList = new ArrayList<>();
        CardEntity cardEntityA = new CardEntity();
        cardEntityA.icon = R.drawable.ui_wodebingli;
        cardEntityA.title = "我的病历";
        cardEntityA.desc = "病程记录小档案";

        CardEntity cardEntityB = new CardEntity();
        cardEntityB.icon = R.drawable.ui_wodeyongyao;
        cardEntityB.title = "我的用药";
        cardEntityB.desc = "全程记录用药";

        CardEntity cardEntityC = new CardEntity();
        cardEntityC.icon = R.drawable.ui_mytj;
        cardEntityC.title = "我的跟随";
        cardEntityC.desc = "专一专业专注";

        CardEntity cardEntityD = new CardEntity();
        cardEntityD.icon = R.drawable.s_s_72_200115;
        cardEntityD.title = "随访问卷";
        cardEntityD.desc = "跟踪查访随诊";

        cardEntityList.add(cardEntityA);
        cardEntityList.add(cardEntityB);
        cardEntityList.add(cardEntityC);
        cardEntityList.add(cardEntityD);
        mCardHealth.setData(cardEntityList);
        // Only positions 0 to 3 open a screen; any other position does nothing.
        mCardHealth.setOnItemClickListener((adapter, view, position) -> {
            if (position == 0) {    //   我的病历
                startActivity(BingLiActivity.jumpIntent(mActivity));
            } else if (position == 1) {    //   我的用药
                startActivity(UseMedcinPlanActivity.jumpIntent(mActivity));
            } else if (position == 2) {     //  我的跟随
                startActivity(FollowupActivity.jumpIntent(mActivity));
            } else if (position == 3)   //  随访问卷
                startActivity(FollowupQuestionActivity.jumpIntent(mActivity));

        });
    }

    /**
     * 健康自测
     */
    private void setCardHealthTest() {
        mCardHealthTest.setTvTitle("健康自测");
        // As with the health card, the click handler below routes by the index of each entry in
        // this list.
        List<CardEntity> cardEntityList = new ArrayList<>();
        CardEntity cardEntityA = new CardEntity();
        cardEntityA.icon = R.drawable.ui_copd;
        cardEntityA.title = "COPD综合评估";
        cardEntityA.desc = "诊疗方案选定的依据";

        CardEntity cardEntityB = new CardEntity();
        cardEntityB.icon = R.drawable.s_s_56_200106;
        cardEntityB.title = "6MWT测试";
        cardEntityB.desc = "有效简易的自评";

        CardEntity cardEntityC = new CardEntity();
        cardEntityC.icon = R.drawable.s_s_56_200107;
        cardEntityC.title = "BMI指数";
        cardEntityC.desc = "看看您的体重等级";

        CardEntity cardEntityD = new CardEntity();
        cardEntityD.icon = R.drawable.ui_more;
        cardEntityD.title = "更多...";
        // The last entry has an empty description and opens the tool list rather than a single
        // test.
        cardEntityD.desc = "";

        cardEntityList.add(cardEntityA);
        cardEntityList.add(cardEntityB);
        cardEntityList.add(cardEntityC);
        cardEntityList.add(cardEntityD);

        mCardHealthTest.setData(cardEntityList);
        mCardHealthTest.setOnItemClickListener((adapter, view, position) -> {
            if (position == 0) {    //   测试 copd
                // Positions 0 and 1 open the same guide activity and differ only in the SelfTest
                // type they pass.
                startActivity(SelfTestGuideActivity.jumpIntent(mActivity,SelfTest.TYPE_COPD));
            } else if (position == 1) {    //   六分钟步行
                startActivity(SelfTestGuideActivity.jumpIntent(mActivity,SelfTest.TYPE_6MWT));
            } else if (position == 2) {     //  BMI 指数
                startActivity(new Intent(mActivity, SelfTestBMIInfoActivity.class));
            } else if (position == 3)   //  更多
                startActivity(SelfTestToolsActivity.jumpIntent(mActivity, 2));
        });
    }

    @Override
    public void doBusiness() {
        // Shows the topics already stored in the database right away, before the network request
        // below returns.
        refreshSpecialList();
        Map<String, String> body = new HashMap<>();
        body.put("appId", "brz002");
        specialList(body);
    }

    @Override
    public int getLayoutId() {
        return R.layout.ui_fragment_service;
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ServiceFragment));
    }

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.ServiceFragment));
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMsgCount(EventMsgCount event) {
        // Index 2 is the third health entry, the one that opens FollowupActivity; the count from
        // the event is passed as given to showOrHideRedDot.
        mCardHealth.showOrHideRedDot(2, event.followMsgCount);
    }

    private void refreshSpecialList() {
        // requireContext throws if the fragment is not attached, which is why the network callback
        // checks isAdded before it reaches this method.
        List<BrzDbSpecial> allList = BrzDbSpecial.loadAllValid(requireContext(), BrzDbSpecial.class);
        mAdapter.setNewInstance(allList);
        // Like the course section, the topic section is hidden whenever the loaded list is empty.
        findViewById(R.id.ll_special).setVisibility(allList.isEmpty() ? View.GONE : View.VISIBLE);
    }

    private void specialList(Map<String, String> body) {
        // Unlike the course search, this request posts a JSON body and goes to the base URL, not
        // the doctor URL.
        OkNet.post().upJson(body).url(SpfUser.getBaseUrl() + "special/list")
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                // A reply that arrives after the fragment is detached is dropped, so requireContext
                // below does not throw.
                if (!isAdded()) return;
                if (result.isSuccess()) {
                    List<BrzDbSpecial> allList = result.convert("specialList", new TypeToken<List<BrzDbSpecial>>() {
                    }.getType());
                    if (allList != null) {
                        // A null "specialList" skips the loop, but refreshSpecialList still runs
                        // and shows whatever the database already holds.
                        for (BrzDbSpecial item : allList) {
                            item.netOperation(requireContext());
                        }
                    }
                    refreshSpecialList();
                } else {
                    // A logout result opens the login screen and still shows the server message as
                    // a toast.
                    if (result.isLogout()) {
                        ActivityJump.jumpUserLoginActivity(requireContext());
                    }
                    ToastUtils.showToast(requireContext(), result.getResultMsg());
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregistering in onDestroy rather than in a view callback keeps onMsgCount active for
        // the fragment's whole lifetime.
        EventManager.unregister(this);
    }
}
