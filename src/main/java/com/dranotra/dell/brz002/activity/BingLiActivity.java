/*
 * Shows the user's medical record screen: profile details, a medical-history summary and a list of
 * check records. The list can be sorted by time or grouped by type. Local data is shown first.
 * downloadData then pulls incremental updates on the disk-IO executor, two endpoints in sequence,
 * each sending a stored lastSync stamp. Either endpoint can report a logout, which jumps to login
 * and skips the rest. Otherwise the main thread redraws whichever list the radio group selects,
 * refreshes the profile and starts ChecklistSyncService. EventChecklist events and pull-to-refresh
 * start the same redraw or download paths.
 */
package com.dranotra.dell.brz002.activity;

import adapter.BingLiAdapter;
import adapter.BingLiCategoryAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.BingLiCategory;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.event.EventChecklist;
import com.dranotra.dell.brz002.service.ChecklistSyncService;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.widget.ExpandableListViewForScrollView;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbImgRelates;
import custom.wbr.com.libdb.BrzDbMedicalInfo;
import custom.wbr.com.libdb.DBUser;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;

/**
 * 我的病历
 */
public class BingLiActivity extends AppCompatActivity {

    private ImageView circleImageView;
    private TextView tv_name, tv_age, tv_bs, tv_gms, tv_sss, tv_jzs;
    private ExpandableListViewForScrollView lsv_bingliType;
    private RecyclerView mRecyclerView;
    private Button btn_add;
    private RadioGroup radioGroup;

    /**
     * Backs the expandable type list. The adapter keeps this same instance, so showBingliType
     * clears and refills it in place.
     */
    private List<BingLiCategory> lst_bingLiCategory;
    private BingLiCategoryAdapter bingLiCategoryAdapter;
    private BingLiAdapter adapter;
    private LinearLayout linear_gms, linear_sss, linear_jzs;
    /**
     * Replaced by whichever record was last tapped in either list.
     */
    private BrzDbCheckList brzDbCheckList;

    /**
     * Request codes passed to startActivityForResult: 1 for the profile screen, 2 for record
     * details, 3 for adding a record.
     */
    private final int REQUESTCODE_BLGY = 1;
    private final int REQUESTCODE_BLCK_INFO = 2;
    private final int REQUESTCODE_BLCK = 3;

    private NestedScrollView scrollView;
    private SmartRefreshLayout smartRefreshLayout;

    public static Intent jumpIntent(Activity context) {
        return new Intent(context, BingLiActivity.class);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered before any event can arrive, and unregistered in onDestroy.
        EventManager.register(this);
        setContentView(R.layout.activity_bingli);

        initView();

        brzDbCheckList = new BrzDbCheckList();

        // Cached local data appears at once, and the network refresh follows.
        showData();
        downloadData();
    }

    /**
     * Ends only the pull action that is in progress. It is called after each list rebuild so the
     * spinner stops once the data is redrawn.
     */
    private void closeSmartRefresh() {
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            smartRefreshLayout.finishRefresh();
        }
        if (smartRefreshLayout.getState() == RefreshState.Loading) {
            smartRefreshLayout.finishLoadMore();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(EventChecklist event) {
        // Actions 20 and 30 cause a full server download, action 10 only redraws the profile from
        // local data, and any other action is ignored.
        if (event.action == 20 || event.action == 30) {
            downloadData();
        } else if (event.action == 10) {
            showData();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Page tracking starts here and is closed by onPageEnd in onPause.
        MobclickAgent.onPageStart(getString(R.string.BingLiActivity));
        MobclickAgent.onResume(BingLiActivity.this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getString(R.string.BingLiActivity));
        MobclickAgent.onPause(BingLiActivity.this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        EventManager.unregister(this);
    }

    private void downloadData() {
        // The avatar is reloaded on every download, with ui_person as the placeholder.
        LoaderFactory.getInstance().getImage().displayImage(SpfUser.getInstance().getCurrUserAvatar(), circleImageView, R.drawable.ui_person, SpfUser::getRealUrl);

        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // The medical outline sync runs first, so if it reports a logout the checklist is
            // never requested.
            if (loadMedicalgen()) {
                ActivityJump.jumpUserLoginActivity(BingLiActivity.this);
                return;
            }

            if (loadChecklist()) {
                ActivityJump.jumpUserLoginActivity(BingLiActivity.this);
                return;
            }

            // Views are touched only after returning to the main thread. The checked radio button
            // decides which list layout gets rebuilt.
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                if (radioGroup.getCheckedRadioButtonId() == R.id.btn_time) {
                    showBingliTime();
                } else {
                    showBingliType();
                }

                showData();

                // The sync service starts only after both downloads finish without a logout.
                startService(new Intent(getApplicationContext(), ChecklistSyncService.class));
            });
        });
    }

    /**
     * 同步个人病历信息
     *
     * @return 是否被登出，true表示被登出
     */
    private boolean loadMedicalgen() {
        // Sends the token and the last stored stamp, so the server returns only changes made since
        // that stamp.
        BaseResult baseResult = OkNet.post()
                .upJson("token", SpfUser.getInstance().getCurrUserToken())
                .upJson("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncMedOutline())
                .url(SpfUser.getBaseUrl() + "medical/downloadmedical")
                .build().executeBaseResult();

        // The logout check comes before the success check, so a logout response returns true even
        // if it also carries data.
        if (baseResult.isLogout())
            return true;

        if (baseResult.isSuccess()) {
            List<BrzDbMedicalInfo> medicalInfos = baseResult.convert("medicalList", new TypeToken<List<BrzDbMedicalInfo>>() {
            }.getType());
            // The stamp moves forward only when a list was parsed. A failed or empty response
            // keeps the old stamp, so the next call asks for the same range again.
            if (medicalInfos != null) {
                for (BrzDbMedicalInfo medicalInfo : medicalInfos)
                    medicalInfo.netOperation(BingLiActivity.this);
                DBUser.getInstance().getCurrentUserPref().setLastSynMedOutline(baseResult.getLastSync());
            }
        }
        return false;
    }

    /**
     * 同步病历卡与相关的图片信息
     *
     * @return 是否被登出，true表示被登出
     */
    private boolean loadChecklist() {
        // Same request as loadMedicalgen, but the params are built as a map and use the
        // checklist-image stamp.
        Map<String, Object> params = new HashMap<>();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncChecklistImg());

        BaseResult baseResult = OkNet.post()
                .upJson(params)
                .url(SpfUser.getBaseUrl() + "checklist/downloadchecklist")
                .build().executeBaseResult();

        if (baseResult.isLogout())
            return true;

        if (baseResult.isSuccess()) {
            List<BrzDbCheckList> checklistList = baseResult.convert("checklistList", new TypeToken<List<BrzDbCheckList>>() {
            }.getType());
            if (checklistList != null) {

                for (BrzDbCheckList checkList : checklistList) {
                    checkList.netOperation(BingLiActivity.this);
                    // Image relations arrive nested inside each record. Each one is given its
                    // parent checklistId before it is applied.
                    for (BrzDbImgRelates relate : checkList.imgRelates) {
                        relate.validFlag = true;    //重新同步过来才有效
                        relate.checklistId = checkList.checklistId;
                        relate.netOperation(BingLiActivity.this);
                    }
                }
                // The new stamp is stored only once every record has been applied.
                DBUser.getInstance().getCurrentUserPref().setLastSyncChecklistImg(baseResult.getLastSync());
            }
        }
        return false;
    }

    private void initView() {
        smartRefreshLayout = findViewById(R.id.smartRefresh);
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        // The refresh header draws over the content instead of pushing it down.
        smartRefreshLayout.setEnableHeaderTranslationContent(false);

        findViewById(R.id.title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("我的病历");

        circleImageView = findViewById(R.id.circleImageView);
        tv_name = findViewById(R.id.tv_name);
        tv_age = findViewById(R.id.tv_age_sex);
        tv_bs = findViewById(R.id.tv_bs);
        tv_gms = findViewById(R.id.tv_gms);
        linear_gms = findViewById(R.id.linear_gms);
        linear_sss = findViewById(R.id.linear_sss);
        tv_sss = findViewById(R.id.tv_sss);
        linear_jzs = findViewById(R.id.linear_jzs);
        tv_jzs = findViewById(R.id.tv_family);
        lsv_bingliType = findViewById(R.id.lsv_medRecordType);
        mRecyclerView = findViewById(R.id.recyclerView);
        btn_add = findViewById(R.id.btn_add);
        radioGroup = findViewById(R.id.radio);
        scrollView = findViewById(R.id.scrollView);

        lst_bingLiCategory = new ArrayList<>();
        bingLiCategoryAdapter = new BingLiCategoryAdapter(this, lst_bingLiCategory);
        lsv_bingliType.setAdapter(bingLiCategoryAdapter);

        adapter = new BingLiAdapter();
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mRecyclerView.setAdapter(adapter);
        adapter.setEmptyView(R.layout.view_empty);
        // getItemOrNull guards positions that have no item, such as taps while the empty view is
        // showing.
        adapter.setOnItemClickListener((adapter, view, position) -> {
            Intent intent = new Intent(this, BingLiCheckInfoActivity.class);
            brzDbCheckList = this.adapter.getItemOrNull(position);
            if (brzDbCheckList != null) {
                intent.putExtra("checklistId", brzDbCheckList.checklistId);
                startActivityForResult(intent, REQUESTCODE_BLCK_INFO);
            }
        });

        // Tapping the name opens the profile editor with request code 1.
        tv_name.setOnClickListener(v -> startActivityForResult(new Intent(BingLiActivity.this, BingLiInfoActivity.class), REQUESTCODE_BLGY));
        btn_add.setOnClickListener(v -> startActivityForResult(new Intent(BingLiActivity.this, AddBingLiCheckActivity.class), REQUESTCODE_BLCK));
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Only btn_type selects the grouped view. Any other checked id shows the time
                // list.
                if (i == R.id.btn_type)
                    showBingliType();
                else
                    showBingliTime();
            }
        });

        lsv_bingliType.setOnChildClickListener((parent, v, groupPosition, childPosition, id) -> {
            try {
                Intent intent = new Intent(BingLiActivity.this, BingLiCheckInfoActivity.class);
                // Any lookup failure is caught and printed, so a bad position simply opens
                // nothing.
                brzDbCheckList = lst_bingLiCategory.get(groupPosition).getmCategoryItem().get(childPosition);
                intent.putExtra("checklistId", brzDbCheckList.checklistId);
                startActivityForResult(intent, REQUESTCODE_BLCK_INFO);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Returning true consumes the click whether or not the detail screen opened.
            return true;
        });

        findViewById(R.id.img_zhankai).setOnClickListener(v -> {
            // The family-history row's isShown state stands for all three rows, which are shown or
            // hidden together along with the arrow icon.
            if (linear_jzs.isShown()) {
                ((ImageView) findViewById(R.id.img_zhankai)).setImageResource(R.drawable.ic_baseline_pull_down);
                linear_sss.setVisibility(View.GONE);
                linear_jzs.setVisibility(View.GONE);
                linear_gms.setVisibility(View.GONE);
            } else {
                ((ImageView) findViewById(R.id.img_zhankai)).setImageResource(R.drawable.ic_baseline_pull_up);
                linear_gms.setVisibility(View.VISIBLE);
                linear_sss.setVisibility(View.VISIBLE);
                linear_jzs.setVisibility(View.VISIBLE);
            }

            //滚动回顶部
            scrollView.fling(0);
            scrollView.smoothScrollTo(0, 0);
        });

        // A pull redraws local data first, then downloads. closeSmartRefresh runs once the list is
        // rebuilt.
        smartRefreshLayout.setOnRefreshListener(v -> {
            showData();
            downloadData();
        });

        // Checked last, after the listener is attached. If btn_time was not already checked, this
        // fires the listener and builds the initial time list.
        radioGroup.check(R.id.btn_time);
    }

    /**
     * 按照时间分类显示
     */
    private void showBingliTime() {
        lsv_bingliType.setVisibility(View.GONE);
        mRecyclerView.setVisibility(View.VISIBLE);
        // fling(0) replaces any running fling with zero velocity, so the smooth scroll back to the
        // top does not have to fight ongoing motion.
        scrollView.fling(0);
        scrollView.smoothScrollTo(0, 0);

        List<BrzDbCheckList> arrayList = BrzDbCheckList.loadAllValid(BingLiActivity.this, BrzDbCheckList.class);

        //排序（从新到老）
        Collections.sort(arrayList, (v1, v2) -> {
            // Newest first by checkDate string, compared with compareTo, so the order is
            // lexicographic. Records with equal checkDate are ordered by createTime, newest first.
            if (TextUtils.equals(v1.checkDate, v2.checkDate)) {
                return v2.createTime.compareTo(v1.createTime);
            }
            return v2.checkDate.compareTo(v1.checkDate);
        });

        adapter.setNewInstance(arrayList);
        adapter.setEmptyView(R.layout.view_empty);

        closeSmartRefresh();
    }

    /**
     * 按照类型分类显示
     */
    private void showBingliType() {
        lsv_bingliType.setVisibility(View.VISIBLE);
        mRecyclerView.setVisibility(View.GONE);
        scrollView.fling(0);
        scrollView.smoothScrollTo(0, 0);

        List<BrzDbCheckList> arrayList = BrzDbCheckList.loadAllValid(BingLiActivity.this, BrzDbCheckList.class);

        Collections.sort(arrayList, (v1, v2) -> {
            if (TextUtils.equals(v1.checkDate, v2.checkDate)) {
                return v2.createTime.compareTo(v1.createTime);
            }
            return v2.checkDate.compareTo(v1.checkDate);
        });

        // The list is sorted before grouping, so each type's items keep the newest-first order.
        Map<String, List<BrzDbCheckList>> groupMap = BrzDbCheckList.groupCheckListByType(arrayList);

        lst_bingLiCategory.clear();

        // Category order follows the iteration order of the map returned by groupCheckListByType.
        for (Map.Entry<String, List<BrzDbCheckList>> m : groupMap.entrySet()) {
            BingLiCategory category = new BingLiCategory(m.getKey());
            category.setmCategoryItem(m.getValue());
            lst_bingLiCategory.add(category);
        }

        // A notify is enough because the adapter already holds lst_bingLiCategory.
        bingLiCategoryAdapter.notifyDataSetChanged();

        closeSmartRefresh();
    }

    private void showData() {
        //1.显示个人基本信息
        tv_name.setText(SpfUser.getInstance().getCurrUserRealName());
        // Any exception while building the age and sex text is caught, and the previous age text
        // is left in place.
        try {
            tv_age.setText(SpfUser.getInstance().getCurrUserAge() + "岁    " + SpfUser.getInstance().getCurrUserSex());
        } catch (Exception e) {
            e.printStackTrace();
        }

        //2.显示病历概述
        BrzDbMedicalInfo info = BrzDbMedicalInfo.loadNewest(this);
        // With no stored outline, all four history fields are cleared so stale text from an
        // earlier user is not shown.
        if (info != null) {
            tv_bs.setText(info.medHistory);
            tv_gms.setText(info.allergicHis);
            tv_jzs.setText(info.familyMedHis);
            tv_sss.setText(info.opeHis);
        } else {
            tv_bs.setText("");
            tv_gms.setText("");
            tv_jzs.setText("");
            tv_sss.setText("");
        }
    }
}
