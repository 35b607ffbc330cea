/*
 * Builds the daily dashboard. It shows the latest blood-oxygen reading, the latest FEV1 test,
 * today's medication plans with urgent medications, the latest symptom record with temperature
 * readings, and a floating ad button. doBusiness fills the cards with placeholders and asks
 * DailyViewModel to sync; EventSyncDaily events then feed a loading dialog until a finish event
 * reloads every section. Each load method reads local tables on the disk IO executor and posts
 * view updates back to the main thread. Saving medication changes deletes and recreates local
 * records, then uploads them and marks each one synced when the server reports success.
 */
package com.dranotra.dell.brz002.fragment;

import adapter.DailyMedAdapter;
import adapter.DailyMedUrgentAdapter;
import adapter.UISymptomAdapter;
import adapter.UISymptomTempAdapter;

import android.animation.Animator;
import android.animation.LayoutTransition;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.util.Pair;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.EventMed;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.BrzWebActivity;
import com.dranotra.dell.brz002.activity.TemperatureRecordActivity;
import com.dranotra.dell.brz002.activity.UISymptomHistoryActivity;
import com.dranotra.dell.brz002.activity.UISymptomInfoActivity;
import com.dranotra.dell.brz002.activity.UseMedcinPlanActivity;
import com.dranotra.dell.brz002.event.EventSyncDaily;
import com.dranotra.dell.brz002.event.EventSysMsgCount;
import com.dranotra.dell.brz002.event.EventWarnCountBlood;
import com.dranotra.dell.brz002.event.EventWarnCountFev1;
import com.dranotra.dell.brz002.medcin.UIUseMedcinRecordActivity;
import com.dranotra.dell.brz002.viewmodel.DailyViewModel;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;
import com.google.gson.JsonObject;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.funclibselftesting.SelfTestBloodOxygenActivity;
import custom.wbr.com.funclibselftesting.SelfTestBloodOxygenHistoryActivity;
import custom.wbr.com.funclibselftesting.SelfTestBloodOxygenManualInputActivity;
import custom.wbr.com.funclibselftesting.SelfTestBloodOxygenSettingsActivity;
import custom.wbr.com.funclibselftesting.SelfTestFev1HistoryActivity;
import custom.wbr.com.funclibselftesting.SelfTestFev1ManualInputActivity;
import custom.wbr.com.funclibselftesting.SelfTestFev1PreNoticeActivity;
import custom.wbr.com.funclibselftesting.SelfTestFev1SettingsActivity;
import custom.wbr.com.libcommonview.FullDialog;
import custom.wbr.com.libcommonview.MyGridView;
import custom.wbr.com.libcommonview.base.BaseFragment;
import custom.wbr.com.libcommonview.widget.IDividerItemDecoration;
import custom.wbr.com.libcommonview.widget.ObservableScrollView;
import custom.wbr.com.libcommonview.widget.RoundProgressBar;
import custom.wbr.com.libdb.BrzDbAds;
import custom.wbr.com.libdb.BrzDbBloodOxygen;
import custom.wbr.com.libdb.BrzDbDevice;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libdb.BrzDbMedRecord;
import custom.wbr.com.libdb.BrzDbMedicinePlan;
import custom.wbr.com.libdb.BrzDbRefresh;
import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;
import custom.wbr.com.libdb.BrzDbUrgentMed;
import custom.wbr.com.libdb.DBSymptom;
import custom.wbr.com.libdb.DBUser;
import custom.wbr.com.libdb.DBWarn;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.litepal.crud.DataSupport;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.event.EventUserLogout;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.CollectionUtils;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

public class DailyFragment extends BaseFragment implements UISymptomAdapter.LikeButtonAnimator {

    private ImageView imgv_xy_info;
    private ImageView imgv_fev1_info;
    private ImageView imgv_report;
    private ImageView imgv_report_go;
    private TextView tv_symptomInfo;
    private TextView tv_date_symptom;
    /**
     * Card labels. reset() and the load methods put placeholder text in them until data arrives.
     */
    private TextView tv_date, tv_score, tv_xinlv, tv_huxilv;
    private TextView tv_date_fev1, tv_score_fev1, tv_fev1, tv_fvc, tv_pef;
    private TextView tv_fev1Count, tv_bloodCount;

    private ImageView mFloatAction;
    /**
     * Loaded once in initData. showFloat reads it each time the screen becomes visible or
     * scrolling stops.
     */
    private BrzDbAds mFloatAd;

    private RoundProgressBar progressBar_blood, progressBar_fev1;

    private RecyclerView lsv_medcin;

    private MyGridView symptomGridView;
    private RecyclerView mRecyclerView;
    private View linear_device, linear_xy_text, linear_fev1_text, linear_zuori, linear_zuori_select;
    private View linear_add_symptom, linear_symptomEmptyView;
    private View linear_device_blood;
    private View linear_medYes, linear_medNo;
    private View btn_plan, btn_cancel_med, btn_save_med;

    /**
     * Shared with symptomAdapter, which reset() builds over this same list object. loadSymptom and
     * handleSymptomUI refill or clear it in place and then notify the adapter, so it must not be
     * replaced by a new instance.
     */
    private final List<DBSymptom> lst_symptom = new ArrayList<>();
    private DailyMedAdapter medAdapter;
    private DailyMedUrgentAdapter medUrgentAdapter;

    private UISymptomAdapter symptomAdapter;
    private UISymptomTempAdapter mUISymptomTempAdapter;

    /**
     * Collects progress messages from EventSyncDaily, one per line, so the loading dialog shows
     * every message of the current sync. It is emptied when a finish event arrives.
     */
    private final StringBuilder stringBuilder = new StringBuilder();
    private FullDialog mDialog;

    private SmartRefreshLayout smartRefreshLayout;

    private DailyViewModel mDailyViewModel;
    private TextView tv_temperature_time;
    private View btn_temperature;
    private View ll_temperature;
    private View ll_symptom_info;

    /**
     * Binds every view, builds the view model and both medication adapters, and registers for
     * events. setListener must run after medAdapter and medUrgentAdapter exist because it attaches
     * listeners to both. symptomAdapter is created later in reset(), so nothing here touches it.
     */
    @Override
    public void initView(Bundle savedInstanceState, final View rootView) {

        smartRefreshLayout = rootView.findViewById(R.id.smartRefresh);

        imgv_xy_info = rootView.findViewById(R.id.imgv_xy_info);

        linear_xy_text = rootView.findViewById(R.id.linear_xy_text);
        progressBar_blood = rootView.findViewById(R.id.progressBar_blood);
        tv_date = rootView.findViewById(R.id.tv_date);
        tv_score = rootView.findViewById(R.id.tv_score);
        tv_xinlv = rootView.findViewById(R.id.tv_xinlv);
        tv_huxilv = rootView.findViewById(R.id.tv_huxilv);
        linear_device_blood = rootView.findViewById(R.id.linear_device_blood);
        tv_bloodCount = rootView.findViewById(R.id.tv_bloodCount);

        tv_fev1Count = rootView.findViewById(R.id.tv_count);
        linear_fev1_text = rootView.findViewById(R.id.linear_fev1_text);
        imgv_fev1_info = rootView.findViewById(R.id.imgv_fev1_info);
        progressBar_fev1 = rootView.findViewById(R.id.progressBar__fev1);
        tv_date_fev1 = rootView.findViewById(R.id.tv_date_fev1);
        tv_score_fev1 = rootView.findViewById(R.id.tv_score_fev1);
        tv_fev1 = rootView.findViewById(R.id.tv_fev1);
        tv_fvc = rootView.findViewById(R.id.tv_fvc);
        tv_pef = rootView.findViewById(R.id.tv_pef);
        linear_device = rootView.findViewById(R.id.linear_device);


        lsv_medcin = rootView.findViewById(R.id.lsv_medcin);
        RecyclerView lsv_medcinUrgent = rootView.findViewById(R.id.lsv_medcin_urgent);

        linear_medYes = rootView.findViewById(R.id.linear_medYes);
        linear_medNo = rootView.findViewById(R.id.linear_medNo);
        linear_zuori = rootView.findViewById(R.id.linear_zuori);
        linear_zuori_select = rootView.findViewById(R.id.linear_zuori_select);

        linear_symptomEmptyView = rootView.findViewById(R.id.linear_symptomEmptyView);
        linear_add_symptom = rootView.findViewById(R.id.linear_add_symptom);
        tv_date_symptom = rootView.findViewById(R.id.tv_date_symptom);
        tv_symptomInfo = rootView.findViewById(R.id.tv_symptomInfo);
        symptomGridView = rootView.findViewById(R.id.symptom_grid);
        mRecyclerView = rootView.findViewById(R.id.rv_temperature);

        imgv_report = rootView.findViewById(R.id.imgv_report);
        imgv_report_go = rootView.findViewById(R.id.imgv_report_go);

        ll_temperature = rootView.findViewById(R.id.ll_temperature);
        ll_symptom_info = rootView.findViewById(R.id.ll_symptom_info);
        tv_temperature_time = rootView.findViewById(R.id.tv_temperature_time);
        btn_temperature = rootView.findViewById(R.id.btn_temperature);
        btn_save_med = rootView.findViewById(R.id.btn_save_med);
        btn_cancel_med = rootView.findViewById(R.id.btn_cancel_med);


        btn_plan = rootView.findViewById(R.id.btn_plan);

        // AndroidViewModelFactory.create builds a new instance on each call rather than reusing
        // one from a ViewModelStore, so each initView gets its own DailyViewModel.
        mDailyViewModel = ViewModelProvider.AndroidViewModelFactory.getInstance(requireActivity().getApplication()).create(DailyViewModel.class);

        mFloatAction = findViewById(R.id.float_action);
        // Hidden until showFloat finds a displayable ad.
        mFloatAction.setVisibility(View.GONE);

        // Registration happens before any load runs, so refresh and sync events posted from here
        // on reach the subscribers below. onDestroyView undoes it.
        EventManager.register(this);
        mDialog = new FullDialog(requireActivity());
        lsv_medcin.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));
        lsv_medcinUrgent.setLayoutManager(new LinearLayoutManager(mActivity, LinearLayoutManager.VERTICAL, false));

        mUISymptomTempAdapter = new UISymptomTempAdapter(requireContext(), R.layout.item_symptom_temperature_grid);

        medAdapter = new DailyMedAdapter();

        // A divider is added only when the list has none, so running initView again on the same
        // RecyclerView does not stack a second divider under each row.
        if (lsv_medcin.getItemDecorationCount() == 0)
            lsv_medcin.addItemDecoration(new IDividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL).setOffsetMode(IDividerItemDecoration.OFFSET_MODE_TAIL).setDividerColor(ContextCompat.getColor(requireContext(), R.color.color_divider)).setVerticalDividerHeight(1));


        if (lsv_medcinUrgent.getItemDecorationCount() == 0)
            lsv_medcinUrgent.addItemDecoration(new IDividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL).setOffsetMode(IDividerItemDecoration.OFFSET_MODE_TAIL).setDividerColor(ContextCompat.getColor(requireContext(), R.color.color_divider)).setVerticalDividerHeight(1));

        medUrgentAdapter = new DailyMedUrgentAdapter();
        lsv_medcin.setAdapter(medAdapter);

        // Initial empty view for the plan list. loadMedPlan replaces it with empty_daily_med once
        // data has been read.
        medAdapter.setEmptyView(R.layout.item_daily_med);

        lsv_medcinUrgent.setAdapter(medUrgentAdapter);
        setListener();


        ObservableScrollView scrollView = findViewById(R.id.scrollView);
        scrollView.setNestedScrollingEnabled(true);
        // The floating button hides as soon as the scroll view leaves the idle state. It comes
        // back, through showFloat, when scrolling stops.
        scrollView.setOnScrollListener(new ObservableScrollView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(ObservableScrollView view, int scrollState) {
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE) {
                    showFloat();
                } else {
                    mFloatAction.setVisibility(View.GONE);
                }
            }

            @Override
            public void onScroll(ObservableScrollView view, boolean isUp, int curY, int scrollY, int oldX, int oldY) {
            }
        });

        FrameLayout fl_float = findViewById(R.id.fl_float);
        // Animates the floating button's appearance and removal inside fl_float, using the
        // slide-and-fade animators built below.
        fl_float.setLayoutTransition(getLayoutTransition());
    }


    /**
     * Runs after initView. reset() puts placeholders on the cards and creates the symptom adapter
     * before syncDaily starts the sync whose events drive the rest of the loading.
     */
    @Override
    public void doBusiness() {
        reset();
        mDailyViewModel.syncDaily();
    }


    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // A null result makes showFloat hide the button for the life of this fragment's data.
        mFloatAd = BrzDbAds.loadAdByCanShowType(mActivity, 30);
    }

    @Override
    public int getLayoutId() {
        return R.layout.fragment_daily;
    }

    /**
     * Paired with onPause: page tracking starts here and ends there under the same DailyFragment
     * string, so both must use the same name.
     */
    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.DailyFragment));
    }


    /**
     * Closes any open loading dialog and stops event delivery, so subscribers no longer fire
     * against views that are gone.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mDialog.dismissAll();
        EventManager.unregister(this);
    }

    /**
     * Runs each time the fragment becomes visible. The ad button is reevaluated and the unread
     * message count is requested; this fragment does not itself subscribe to the EventSysMsgCount
     * that results.
     */
    @Override
    protected void loadWhenVisible() {
        super.loadWhenVisible();
        showFloat();
        loadUnreadCount();
    }


    /**
     * The status argument is ignored; any like-button change opens the symptom history.
     */
    @Override
    public void likeButtonChange(int status) {
        startActivity(UISymptomHistoryActivity.jumpIntent(requireActivity()));
    }


    /**
     * Routes a table refresh to the matching section. Symptom and temperature changes both reload
     * the symptom card because loadSymptom reads both tables. Classes not listed here are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BrzDbRefresh event) {
        if (event.aClass == BrzDbBloodOxygen.class) {
            loadBlood();
        } else if (event.aClass == BrzDbFev1.class) {
            loadFev1();
        } else if (event.aClass == BrzDbSymptom.class) {
            loadSymptom();
        } else if (event.aClass == BrzDbTemp.class) {
            loadSymptom();
        } else if (event.aClass == BrzDbMedicinePlan.class) {
            loadMedPlan();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventMed event) {
        loadMedPlan();
    }


    /**
     * While the sync runs, each event appends its message on a new line and reshows the loading
     * dialog with the accumulated text. A finish event clears the buffer and the medication check
     * state, reloads all four sections, closes the dialog and ends any pull-to-refresh animation.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventSyncDaily event) {
        if (event.finish) {
            stringBuilder.setLength(0);
            medAdapter.clearCheck();
            loadBlood();
            loadFev1();
            loadMedPlan();
            loadSymptom();
            mDialog.dismissAll();
            smartRefreshEnd();
        } else {
            stringBuilder.append("\n").append(event.msg);
            mDialog.showLoading(requireContext(), stringBuilder.toString());
        }
    }

    /**
     * A count of 1 or more is shown as its decimal text: 3 shows "3". Zero or a negative count
     * blanks the badge and makes it INVISIBLE, which keeps its layout space so the neighbouring
     * views do not shift.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventWarnCountBlood event) {
        int count = event.count;
        if (count >= 1) {
            tv_bloodCount.setText(count + "");
            tv_bloodCount.setVisibility(View.VISIBLE);
        } else {
            tv_bloodCount.setText("");
            tv_bloodCount.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Same badge rule as the blood-oxygen count, applied to the FEV1 warning badge.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventWarnCountFev1 event) {
        int count = event.count;
        if (count >= 1) {
            tv_fev1Count.setText(count + "");
            tv_fev1Count.setVisibility(View.VISIBLE);
        } else {
            tv_fev1Count.setText("");
            tv_fev1Count.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 获取默认的layoutTransition动画
     */
    private LayoutTransition getLayoutTransition() {
        // Appearing and disappearing last 100 or 200 ms. Only the sibling shift after a removal is
        // delayed, by 50 ms, so the removed view starts fading before the others move into its
        // place.
        LayoutTransition transition = new LayoutTransition();
        transition.setDuration(LayoutTransition.CHANGE_APPEARING, 100);
        transition.setDuration(LayoutTransition.CHANGE_DISAPPEARING, 200);
        transition.setDuration(LayoutTransition.APPEARING, 200);
        transition.setDuration(LayoutTransition.DISAPPEARING, 100);
        transition.setAnimator(LayoutTransition.DISAPPEARING, getOutAnim());
        transition.setAnimator(LayoutTransition.APPEARING, getInAnim());
        transition.setStartDelay(LayoutTransition.CHANGE_APPEARING, 0);
        transition.setStartDelay(LayoutTransition.DISAPPEARING, 0);
        transition.setStartDelay(LayoutTransition.APPEARING, 0);
        transition.setStartDelay(LayoutTransition.CHANGE_DISAPPEARING, 50);
        return transition;
    }

    /**
     * 获取进入动画
     */
    private Animator getInAnim() {
        // The appearing view slides from 100 px right of its position to its place while fading
        // from transparent to opaque. The translationY holder runs from 0 to 0 and adds no
        // movement.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", 100, 0);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0, 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 0, 1);
        return ObjectAnimator.ofPropertyValuesHolder(this, translationY, alpha, translationX);
    }

    /**
     * 获取离开动画
     */
    private Animator getOutAnim() {
        // The disappearing view fades from opaque to transparent while translationX runs from -100
        // to 0, so it drifts right into its resting position as it vanishes.
        PropertyValuesHolder translationX = PropertyValuesHolder.ofFloat("translationX", -100, 0);
        PropertyValuesHolder translationY = PropertyValuesHolder.ofFloat("translationY", 0, 0);
        PropertyValuesHolder alpha = PropertyValuesHolder.ofFloat("alpha", 1, 0);
        return ObjectAnimator.ofPropertyValuesHolder(this, translationY, alpha, translationX);

    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.DailyFragment));
    }

    /**
     * With no ad, or when canShowLinkType fails, the method hides the button and returns.
     * Otherwise it shows the button, loads the image at a 56 dp square with 5 dp rounded corners,
     * and sets the click action. Each call replaces the image request and the click listener on
     * the same view.
     */
    private void showFloat() {
        if (mFloatAd == null || !mFloatAd.canShowLinkType()) {
            mFloatAction.setVisibility(View.GONE);
            return;
        }

        mFloatAction.setVisibility(View.VISIBLE);
        RoundedCorners roundedCorners = new RoundedCorners(DpSpPxUtils.dip2px(requireContext(), 5));
        int size = DpSpPxUtils.dip2px(requireContext(), 56);
        RequestOptions options = RequestOptions.bitmapTransform(roundedCorners).override(size, size);
        Glide.with(mFloatAction).applyDefaultRequestOptions(options).load(SpfUser.getRealUrl(mFloatAd.adImg)).into(mFloatAction);

        mFloatAction.setOnClickListener(v -> {
            // Calls show() on the ad before opening its detail page with adUrl and adTitle.
            mFloatAd.show();
            ActivityJump.jumpNewsDetailActivity(requireContext(), mFloatAd.adUrl, mFloatAd.adTitle);
        });
    }


    /**
     * Decides whether the prompt about yesterday's medication (linear_zuori and
     * linear_zuori_select) is shown. It looks up plans valid at this moment minus one day; if
     * there are none it returns and leaves the current visibility untouched. Otherwise the prompt
     * shows unless timeUseMed, which the yes and no buttons store, falls on the same day as now by
     * getDay.
     */
    private void adjustMedTime() {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DAY_OF_MONTH, -1);
        long cal = calendar.getTimeInMillis();
        List<BrzDbMedicinePlan> list = BrzDbMedicinePlan.loadAllValidFromTo(requireContext(), cal, cal);
        // timeUseMed must hold a decimal number of milliseconds; Long.parseLong throws
        // NumberFormatException on other text.
        long timeUseMed = Long.parseLong(DBUser.getInstance().getCurrentUserPref().getTimeUseMed());
        if (list.isEmpty()) {
            return;
        }

        // Zero means the question has not been answered. getDay compares day-of-month numbers
        // only.
        boolean b = timeUseMed != 0 && getDay(timeUseMed) == getDay(System.currentTimeMillis());
        linear_zuori.setVisibility(!list.isEmpty() && !b ? View.VISIBLE : View.GONE);
        linear_zuori_select.setVisibility(!list.isEmpty() && !b ? View.VISIBLE : View.GONE);
    }

    /**
     * Returns the day-of-month field, 1 to 31, of the given epoch milliseconds in the device's
     * default time zone.
     */
    static int getDay(long time) {
        Calendar now = Calendar.getInstance();
        now.setTimeInMillis(time);
        return now.get(Calendar.DAY_OF_MONTH);
    }

    /**
     * Requires that lst_symptom already holds all symptoms and that reset() has created
     * symptomAdapter. It first puts placeholders on both date labels and hides the note and
     * temperature blocks, so values from a previous load do not survive. It then fills them from
     * whatever record and readings exist.
     */
    private void handleSymptomUI(BrzDbSymptom lastSymptom, List<BrzDbTemp> tempList) {
        tv_date_symptom.setText("--月--日 --:--");
        tv_temperature_time.setText("--月--日 --:--");
        ll_symptom_info.setVisibility(View.GONE);
        ll_temperature.setVisibility(View.GONE);

        if (lastSymptom != null) {
            Logger.d("logger.daily", "handleSymptomUI sym=" + lastSymptom.sym);

            tv_date_symptom.setText(TimeUtils.stamp2Time(lastSymptom.symDay, "MM月dd日"));
            tv_symptomInfo.setText(lastSymptom.symOther);

            if (!TextUtils.isEmpty(lastSymptom.symOther)) {
                ll_symptom_info.setVisibility(View.VISIBLE);
            }
            // A symptom is checked when its symptomId occurs as a substring of the record's sym
            // text.
            for (DBSymptom item : lst_symptom) {
                item.setChecked(lastSymptom.sym.contains(item.symptomId));
            }

            // A record with neither symptom ids nor free text counts as no symptoms. The list is
            // cleared so the grid falls back to its empty view, the same outcome as having no
            // record at all.
            if (TextUtils.isEmpty(lastSymptom.sym) && TextUtils.isEmpty(lastSymptom.symOther)) {
                lst_symptom.clear();
            }
        } else {
            lst_symptom.clear();
        }

        if (CollectionUtils.isNotEmpty(tempList)) {
            ll_temperature.setVisibility(View.VISIBLE);
            // Sorts newest first by comparing monitorTime strings. This follows time order because
            // the zero-padded "yyyy-MM-dd HH:mm:ss" pattern sorts lexically: a 10:05 reading goes
            // ahead of a 09:30 reading on the same day. The sort also reorders the list handed to
            // mUISymptomTempAdapter below.
            Collections.sort(tempList, (o1, o2) -> o2.monitorTime.compareTo(o1.monitorTime));
            BrzDbTemp temp = tempList.get(0);
            long timeStamp = TimeUtils.time2Stamp(temp.monitorTime, "yyyy-MM-dd HH:mm:ss");
            tv_temperature_time.setText(TimeUtils.stamp2Time(timeStamp, "MM月dd日"));
        }


        // The temperature adapter gets the list even when it is empty, which clears old readings.
        // The grid is notified because lst_symptom was changed in place.
        mUISymptomTempAdapter.setData(tempList);
        symptomAdapter.notifyDataSetChanged();
    }


    /**
     * Reads on the disk IO thread and touches views only on the main thread. The context is taken
     * before the background task starts, so a detach meanwhile does not make it throw.
     */
    private void loadBlood() {
        final Context context = requireContext();
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            final BrzDbBloodOxygen bloodOxygen = BrzDbBloodOxygen.loadShowBloodOxygen(context);
            final DBWarn dbWarn = DBWarn.getDbWarn(context);
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                // With no stored reading the card shows placeholders, and setBloodProgress gets 0,
                // which paints the ring grey instead of animating.
                if (null != bloodOxygen) {
                    String date = TimeUtils.stamp2Time(TimeUtils.time2Stamp(bloodOxygen.updateTime, "yyyy-MM-dd HH:mm:ss"), "MM月dd日");
                    int max = bloodOxygen.getShowOx();
                    tv_date.setText(date);
                    tv_xinlv.setText(bloodOxygen.heartRate + "");
                    tv_huxilv.setText(bloodOxygen.bloodFlow + "");
                    // The heart-rate text color comes from the warning thresholds in DBWarn, read
                    // on the disk thread.
                    tv_xinlv.setTextColor(dbWarn.getHeartColor(bloodOxygen.heartRate));
                    setBloodProgress(dbWarn, max);
                } else {
                    tv_date.setText("--月--日 --:--");
                    tv_xinlv.setText("-");
                    tv_huxilv.setText("-");
                    setBloodProgress(dbWarn, 0);
                }
            });
        });
    }

    /**
     * Follows the same flow as loadBlood for the FEV1 card. The context is captured on the main
     * thread, the shown test and the warning thresholds are read on the disk IO thread, and labels
     * plus the animated ring are set on the main thread. With no test the card gets placeholders
     * and a grey ring.
     */
    private void loadFev1() {
        final Context context = requireContext();
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            DBWarn dbWarn = DBWarn.getDbWarn(context);
            BrzDbFev1 fev1 = BrzDbFev1.loadShowFev1(context);
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                if (null != fev1) {
                    // createTime is parsed to a timestamp, turned into a string and formatted
                    // again as a month-day label.
                    String date = TelCheck.stamp2Time(TelCheck.getTimeStamp(fev1.getCreateTime(), "yyyy-MM-dd HH:mm:ss") + "", "MM月dd日");
                    int max;
                    max = fev1.getShowProgress();
                    tv_date_fev1.setText(date);
                    tv_fev1.setText(fev1.fev1Test + "");
                    tv_pef.setText(fev1.pefTest + "");
                    tv_fvc.setText(fev1.fvcTest + "");
                    setFev1Progress(dbWarn, max);
                } else {
                    tv_date_fev1.setText("--月--日 --:--");
                    tv_fev1.setText("-");
                    tv_fvc.setText("-");
                    tv_pef.setText("-");
                    setFev1Progress(dbWarn, 0);
                }
            });
        });
    }


    /**
     * Reads today's plans and all urgent medications on the disk IO thread, then fills both lists
     * on the main thread and reevaluates the yesterday prompt.
     */
    private void loadMedPlan() {
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            String userId = String.valueOf(SpfUser.getInstance().getCurrUserId());

            // A plan matches when today's day-start stamp from stampDayMin lies between startDay
            // and endDay inclusive. Rows with a negative localStatus are left out.
            long curTime = TimeUtils.stampDayMin(System.currentTimeMillis());
            List<BrzDbMedicinePlan> list = new ArrayList<>();
            List<BrzDbMedicinePlan> listAll = DataSupport.where("localUserId = ? and localStatus >= 0 and endDay >= ? and startDay <= ?", userId, String.valueOf(curTime), String.valueOf(curTime)).find(BrzDbMedicinePlan.class);
            // Two passes set the order. Non-urgent plans whose medType is one of the two listed
            // values come first, then every other non-urgent plan, each group in query order.
            // Urgent plans are excluded here; urgent medications come from their own table.
            for (BrzDbMedicinePlan item : listAll) {
                if (!item.urgentType && (TextUtils.equals(item.medType, "气雾剂") || TextUtils.equals(item.medType, "粉雾剂"))) {
                    list.add(item);
                }
            }
            for (BrzDbMedicinePlan item : listAll) {
                if (!item.urgentType && !TextUtils.equals(item.medType, "气雾剂") && !TextUtils.equals(item.medType, "粉雾剂")) {
                    list.add(item);
                }
            }

            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            List<BrzDbUrgentMed> listUrgent = DataSupport.where("localUserId = ? and localStatus >= 0", userId).find(BrzDbUrgentMed.class);

            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                medAdapter.setNewInstance(list);
                // Replaces the initial empty view, and clicking the empty layout opens the plan
                // editor. requireNonNull throws if the adapter returns no empty layout right after
                // setEmptyView.
                medAdapter.setEmptyView(R.layout.empty_daily_med);
                Objects.requireNonNull(medAdapter.getEmptyLayout()).setOnClickListener(v -> {
                    startActivity(UseMedcinPlanActivity.jumpIntent(getActivity()));
                });
                // The plan list hides only when there are no regular plans but some urgent ones.
                // With 0 plans and 2 urgent it hides; with 0 and 0 it shows its empty view; with 3
                // and 0 it shows the plans.
                if (list.isEmpty() && !listUrgent.isEmpty()) {
                    lsv_medcin.setVisibility(View.GONE);
                } else {
                    lsv_medcin.setVisibility(View.VISIBLE);
                }

                medUrgentAdapter.setNewInstance(listUrgent);
                // adjustMedTime runs here on the main thread and performs its own plan query
                // there.
                adjustMedTime();
            });
        });
    }

    private void loadSymptom() {
        final Context context = requireContext();
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // Reads every known symptom here; the shared list is refilled on the main thread
            // before the latest record marks which ones are checked.
            final List<DBSymptom> symptoms = DBSymptom.getAllSymptom();
            // lastSymptom is the first record of the group with the lowest key in the TreeMap.
            // With no groups it is null, which handleSymptomUI treats as no symptoms.
            TreeMap<String, List<BrzDbSymptom>> symptomTree = BrzDbSymptom.groupAll(context);
            final BrzDbSymptom lastSymptom;
            if (symptomTree.firstEntry() == null) {
                lastSymptom = null;
            } else {
                lastSymptom = symptomTree.firstEntry().getValue().get(0);
            }

            final List<BrzDbTemp> tempList = new ArrayList<>();

            TreeMap<String, List<BrzDbTemp>> tempMap = BrzDbTemp.groupAll(context);

            // Readings come only from the lowest-key temperature group. With no groups the list
            // stays empty but is never null.
            if (CollectionUtils.isNotEmpty(tempMap) && tempMap.firstEntry() != null) {
                tempList.addAll(tempMap.firstEntry().getValue());
            }

            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                lst_symptom.clear();
                lst_symptom.addAll(symptoms);
                handleSymptomUI(lastSymptom, tempList);
            });
        });
    }


    /**
     * Puts placeholders on both measurement cards and rebuilds the symptom grid and temperature
     * grid adapters; handleSymptomUI depends on the symptomAdapter created here. The score labels
     * and rings are left to loadBlood and loadFev1.
     */
    private void reset() {
        tv_date.setText("--月--日 --:--");
        tv_xinlv.setText("-");
        tv_huxilv.setText("-");

        tv_date_fev1.setText("--月--日 --:--");
        tv_fev1.setText("-");
        tv_fvc.setText("-");
        tv_pef.setText("-");


        symptomAdapter = new UISymptomAdapter(requireContext(), lst_symptom, this);

        symptomGridView.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        symptomGridView.setGravity(Gravity.CENTER);
        symptomGridView.setAdapter(symptomAdapter);
        // When lst_symptom is empty the grid shows linear_symptomEmptyView, whose click opens
        // symptom entry.
        symptomGridView.setEmptyView(linear_symptomEmptyView);

        mRecyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2));
        mRecyclerView.setAdapter(mUISymptomTempAdapter);
    }

    /**
     * A positive value colors the ring and the score by the blood-oxygen thresholds and animates
     * both from 0 to the value over 2000 ms; 96 counts up 0, 1 … 96 within two seconds. Zero or
     * below turns both grey and shows "-". Each call starts a new animator.
     */
    private void setBloodProgress(DBWarn dbWarn, int end) {
        if (end > 0) {
            progressBar_blood.setColor(dbWarn.getBloodColor(end));
            tv_score.setTextColor(dbWarn.getBloodColor(end));
            ValueAnimator va = ValueAnimator.ofInt(0, end);
            va.setDuration(2000);
            va.addUpdateListener(animation -> {
                progressBar_blood.setProgress((Integer) animation.getAnimatedValue());
                tv_score.setText(animation.getAnimatedValue() + "");
            });
            va.start();
        } else {
            progressBar_blood.setColor(Color.LTGRAY);
            tv_score.setTextColor(Color.LTGRAY);
            tv_score.setText("-");
        }
    }

    /**
     * Same as setBloodProgress for the FEV1 ring, with colors from the FEV1 thresholds.
     */
    private void setFev1Progress(DBWarn dbWarn, int end) {
        if (end > 0) {
            progressBar_fev1.setColor(dbWarn.getFev1Color(end));
            tv_score_fev1.setTextColor(dbWarn.getFev1Color(end));
            ValueAnimator va = ValueAnimator.ofInt(0, end);
            va.setDuration(2000);
            va.addUpdateListener(animation -> {
                progressBar_fev1.setProgress((Integer) animation.getAnimatedValue());
                tv_score_fev1.setText(animation.getAnimatedValue() + "");
            });
            va.start();
        } else {
            progressBar_fev1.setColor(Color.LTGRAY);
            tv_score_fev1.setTextColor(Color.LTGRAY);
            tv_score_fev1.setText("-");
        }
    }

    /**
     * Wires the click, rating and refresh listeners. It is called once from initView after both
     * medication adapters exist.
     */
    private void setListener() {

        // On the blood-oxygen card, the info icon opens settings, the ring opens manual input, the
        // device row opens SelfTestBloodOxygenActivity and the text block opens history. The FEV1
        // card below follows the same pattern.
        imgv_xy_info.setOnClickListener(v -> startActivity(SelfTestBloodOxygenSettingsActivity.jumpIntent(requireActivity())));

        progressBar_blood.setOnClickListener(v -> startActivity(SelfTestBloodOxygenManualInputActivity.jumpIntent(requireActivity())));
        linear_device_blood.setOnClickListener(v -> startActivity(SelfTestBloodOxygenActivity.jumpIntent(requireActivity())));
        linear_xy_text.setOnClickListener(v -> startActivity(SelfTestBloodOxygenHistoryActivity.jumpIntent(requireActivity())));

        linear_device.setOnClickListener(v -> startActivity(SelfTestFev1PreNoticeActivity.jumpIntent(requireActivity())));
        imgv_fev1_info.setOnClickListener(v -> startActivity(SelfTestFev1SettingsActivity.jumpIntent(requireActivity())));
        progressBar_fev1.setOnClickListener(v -> startActivity(SelfTestFev1ManualInputActivity.jumpIntent(requireActivity())));
        linear_fev1_text.setOnClickListener(v -> startActivity(SelfTestFev1HistoryActivity.jumpIntent(requireActivity())));


        medAdapter.addChildClickViewIds(R.id.ll_msg, R.id.ll_toggle);
        medAdapter.setOnItemChildClickListener((adapter, view, position) -> {
            if (view.getId() == R.id.ll_msg) {
                startActivity(UIUseMedcinRecordActivity.jumpIntent(requireActivity()));
            } else if (view.getId() == R.id.ll_toggle) {
                // getItemOrNull returns null for a position that no longer exists after the list
                // was replaced, and the click is then ignored.
                BrzDbMedicinePlan item = medAdapter.getItemOrNull(position);
                if (item == null) {
                    return;
                }
                medAdapter.toggle(position, item);
            }
        });

        // The callback returns early when its first argument is false. Otherwise save and cancel
        // are visible only while the adapter reports unsaved changes.
        medAdapter.setOnRatingChangeListener((view, grade, oldRating, newRating) -> {
            if (!view) {
                return;
            }
            boolean changed = medAdapter.isChanged();
            btn_save_med.setVisibility(changed ? View.VISIBLE : View.GONE);
            btn_cancel_med.setVisibility(changed ? View.VISIBLE : View.GONE);
        });
        btn_cancel_med.setOnClickListener(v -> {
            medAdapter.clearChanged();
            btn_save_med.setVisibility(View.GONE);
            btn_cancel_med.setVisibility(View.GONE);
        });
        // For each changed plan, the entry at the same index in changed.second is its new count,
        // so the two lists must line up. Today's non-urgent records for that medId are deleted
        // first so the new record replaces them. The lookup query runs on the main thread.
        btn_save_med.setOnClickListener(v -> {
            btn_save_med.setVisibility(View.GONE);
            btn_cancel_med.setVisibility(View.GONE);
            Pair<List<BrzDbMedicinePlan>, List<Integer>> changed = medAdapter.getChanged();

            for (int i = 0; i < changed.first.size(); i++) {
                BrzDbMedicinePlan plan = changed.first.get(i);

                List<BrzDbMedRecord> listOldRecord = DataSupport.where("medId = ? and localUserId = ? and useDay = ? and urgentType = 0 and localStatus >= 0", //查询
                        String.valueOf(plan.medId), String.valueOf(SpfUser.getInstance().getCurrUserId()), String.valueOf(TimeUtils.stampDayMin(System.currentTimeMillis()))).find(BrzDbMedRecord.class);
                delMedRecord(listOldRecord);

                Pair<List<BrzDbMedRecord>, String> result = BrzDbMedRecord.addRecord(plan.medId, plan.conDev,
                        TimeUtils.stampDayMin(System.currentTimeMillis()), false, false, changed.second.get(i));
                addMedRecord(result.first, result.second);
            }
            ToastUtils.showToast(mActivity.getApplicationContext(), "已保存");
        });
        btn_plan.setOnClickListener(v -> startActivity(UseMedcinPlanActivity.jumpIntent(requireActivity())));

        medUrgentAdapter.setOnItemClickListener((adapter, view, position) -> startActivity(UIUseMedcinRecordActivity.jumpIntent(requireActivity())));

        // Answering yes stores now as timeUseMed and hides the prompt. It then deletes yesterday's
        // non-urgent records for the user and creates one per plan valid yesterday from the plan's
        // dayCount. Plans with no linked device get device id 0.
        linear_medYes.setOnClickListener(v -> {//是            
            String userId = String.valueOf(SpfUser.getInstance().getCurrUserId());
            DBUser.getInstance().getCurrentUserPref().setTimeUseMed(System.currentTimeMillis() + "");
            linear_medYes.setVisibility(View.GONE);
            linear_medNo.setVisibility(View.GONE);
            linear_zuori.setVisibility(View.GONE);
            linear_zuori_select.setVisibility(View.GONE);
            Calendar calendar = Calendar.getInstance();
            calendar.add(Calendar.DAY_OF_MONTH, -1);
            long minStamp = TimeUtils.stampDayMin(calendar.getTimeInMillis());

            List<BrzDbMedRecord> listOldRecord = DataSupport.where("localUserId = ? and useDay = ? and urgentType = 0 and localStatus >= 0", //查询
                    userId, String.valueOf(minStamp)).find(BrzDbMedRecord.class);
            delMedRecord(listOldRecord);

            List<BrzDbMedicinePlan> list = DataSupport.where("localUserId = ? and localStatus >= 0 and endDay >= ? and startDay <= ?", userId, String.valueOf(minStamp), String.valueOf(minStamp)).find(BrzDbMedicinePlan.class);
            for (BrzDbMedicinePlan item : list) {

                BrzDbDevice device = BrzDbDevice.loadByMedId(mActivity, item.medId);
                long devId = device == null ? 0L : device.devId;

                Pair<List<BrzDbMedRecord>, String> result = BrzDbMedRecord.addRecord(item.medId, devId, minStamp, false, false, item.dayCount);
                addMedRecord(result.first, result.second);
            }

            // This EventMed reaches the fragment's own subscriber and reloads the plan list;
            // addMedRecord has already posted one per plan.
            EventBus.getDefault().post(new EventMed(EventMed.medTypeRecord, 1));//通知列表的变化
            ToastUtils.showToast(mActivity, "保存成功");
        });

        // Answering no only stores the answer time, so adjustMedTime keeps the prompt hidden for
        // that day. No records are written.
        linear_medNo.setOnClickListener(v -> {
            DBUser.getInstance().getCurrentUserPref().setTimeUseMed(System.currentTimeMillis() + "");
            linear_medYes.setVisibility(View.GONE);
            linear_medNo.setVisibility(View.GONE);
            linear_zuori.setVisibility(View.GONE);
            linear_zuori_select.setVisibility(View.GONE);
        });

        linear_symptomEmptyView.setOnClickListener(v -> startActivity(UISymptomInfoActivity.jumpIntent(requireActivity())));

        symptomGridView.setOnItemClickListener((parent, view, position, id) -> startActivity(UISymptomHistoryActivity.jumpIntent(requireActivity())));
        linear_add_symptom.setOnClickListener(v -> startActivity(UISymptomInfoActivity.jumpIntent(requireActivity())));

        // Both report icons open the same web page.
        imgv_report.setOnClickListener(v -> {
            startActivity(BrzWebActivity.jumpZhuanTiIntent(requireActivity(), "报告", "html/reportlist.html"));
        });
        imgv_report_go.setOnClickListener(v -> {
            startActivity(BrzWebActivity.jumpZhuanTiIntent(requireActivity(), "报告", "html/reportlist.html"));
        });


        // Pull-to-refresh restarts the sync. smartRefreshEnd stops the animation when the finish
        // event arrives.
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> mDailyViewModel.syncDaily());
        btn_temperature.setOnClickListener(v -> startActivity(new Intent(requireContext(), TemperatureRecordActivity.class)));
    }

    /**
     * Does nothing when either argument is null. Records are written locally with operation 1, and
     * an EventMed is posted before the upload, so the screen updates without waiting for the
     * network. netOperation marks each record only when the server reports success; on failure it
     * is not called.
     */
    private void addMedRecord(final List<BrzDbMedRecord> list, String postStr) {
        if (null == list || null == postStr) return;
        for (BrzDbMedRecord record : list) {
            record.localOperation(mActivity.getApplicationContext(), 1);
        }
        EventBus.getDefault().post(new EventMed(EventMed.medTypeRecord, 1));

        String url = SpfUser.getBaseUrl() + "medrecord/uploadrecord";
        OkNet.post().upJson(postStr).url(url).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) {
                    for (BrzDbMedRecord aDB : list) {
                        aDB.netOperation(mActivity.getApplicationContext());
                    }
                }
            }
        });
    }

    /**
     * Every record gets the same update time, written both into the request and into the local
     * row. Each record is marked locally with operation -1 and posted in its own request, and
     * netOperation runs for it after a successful response. An empty list sends nothing.
     */
    private void delMedRecord(List<BrzDbMedRecord> list) {
        final String time = TimeUtils.stamp2Time(System.currentTimeMillis(), "yyyy-MM-dd HH:mm:ss");
        String url = SpfUser.getBaseUrl() + "medrecord/delrecord";
        for (final BrzDbMedRecord aDb : list) {
            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("token", SpfUser.getInstance().getCurrUserToken());
            jsonObject.addProperty("recId", aDb.recId);
            jsonObject.addProperty("updateTime", time);
            aDb.updateTime = time;
            aDb.localOperation(mActivity.getApplicationContext(), -1);
            OkNet.post().upJson(jsonObject.toString()).url(url).build().enqueue(new BaseResultCall() {
                @Override
                public void onComplete(BaseResult result) {
                    if (result.isSuccess()) {
                        aDb.netOperation(mActivity.getApplicationContext());
                    }
                }
            });
        }
    }

    /**
     * Both states are checked so that either a refresh or a load-more animation is finished. In
     * any other state nothing changes.
     */
    private void smartRefreshEnd() {
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            smartRefreshLayout.finishRefresh();
        }

        if (smartRefreshLayout.getState() == RefreshState.Loading) {
            smartRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Asks the server for the current user's unread system message count, sending the user id as
     * docId. On success it posts EventSysMsgCount with unreadCount, which defaults to 0 when
     * absent. A logout result posts EventUserLogout, and other failures are ignored.
     */
    private void loadUnreadCount() {
        String url = SpfUser.getDoctorUrl() + "sysmsg/getUnreadCount";
        Map<String, String> params = new HashMap<>();
        params.put("docId", String.valueOf(SpfUser.getInstance().getCurrUserId()));

        OkNet.post().params(params).url(url).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) {
                    int unreadCount = result.getValueFromData("unreadCount", 0);
                    EventBus.getDefault().post(new EventSysMsgCount(unreadCount));
                } else if (result.isLogout()) {
                    EventBus.getDefault().post(new EventUserLogout());
                }
            }
        });
    }

}
