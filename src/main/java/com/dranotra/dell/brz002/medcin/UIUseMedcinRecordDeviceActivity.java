/*
 * Lists one medicine's intake records from the local LitePal database for a single day, keeping
 * only rows with sourceType 1 and localStatus of at least 0. A PreNextView title holds the shown
 * day, and a day offset from today moves it back and forth. Pull-to-refresh reloads the list, and
 * it is triggered once at creation. A long press asks for confirmation, marks the record locally,
 * posts the delete to the server and reloads. Page views are reported to Umeng analytics on resume
 * and pause.
 */
package com.dranotra.dell.brz002.medcin;

import adapter.DeviceRecordAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotra.dell.brz002.R;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libcommonview.widget.PreNextView;
import custom.wbr.com.libdb.BrzDbMedRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import utils.TelCheck;

import wbr.com.libbase.CommonUtils;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

public class UIUseMedcinRecordDeviceActivity extends AppCompatActivity {

    private ListView lsv_deviceRecord;
    DeviceRecordAdapter deviceRecordAdapter;
    private List<BrzDbMedRecord> lst_result;
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Day offset of the shown date from today; forward steps are allowed only while it is
     * negative.
     */
    private int current = 0;

    private PreNextView mPreNextView;
    /**
     * Today as yyyy-MM-dd, set once in initView; each title is this date shifted by current days,
     * so the base stays fixed while the screen is open.
     */
    private String currentDate;

    /**
     * All three extras are read back later: medName and time in initView, medId on every reload;
     * time must be a format TelCheck.getTime parses, since it sets both the first title and the
     * first offset.
     */
    public static Intent jumpIntent(Activity activity, String medId, String medName,String time) {
        Intent intent = new Intent(activity, UIUseMedcinRecordDeviceActivity.class);
        intent.putExtra("medId", medId);
        intent.putExtra("medName", medName);
        intent.putExtra("time", time);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medhis_device);
        // initView must run first because it creates the list, adapter and refresh listener;
        // autoRefresh then fires onRefresh, which loads the first day.
        initView();
        smartRefreshLayout.autoRefresh();


        mPreNextView.setOnPreNexState(new PreNextView.OnPreNexState() {
            @Override
            public boolean canGoNext() {
                // Stops forward stepping once the offset reaches 0, so today is the latest day
                // that can be reached from a past day.
                return current < 0;
            }

            @Override
            public void onNexClick() {
                current++;
                // The title is recomputed before reloading because setUserMedHistoryData reads the
                // day back from the title; for example, -3 becomes -2 and the title shows the date
                // two days before today.
                mPreNextView.setTvTitle(CommonUtils.getTargetDay(currentDate, current));
                setUserMedHistoryData();
            }
            @Override
            public void onPreClick() {
                current--;
                mPreNextView.setTvTitle(CommonUtils.getTargetDay(currentDate, current));
                setUserMedHistoryData();
            }

            @Override
            public boolean canGoPre() {
                // No lower bound: the user can step back any number of days.
                return true;
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UIUseMedcinRecordDeviceActivity));//统计页面
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.UIUseMedcinRecordDeviceActivity));//统计页面
        MobclickAgent.onResume(this);
    }

    /**
     * Finishes whichever animation is running; in any other state, including idle, nothing
     * happens.
     */
    private void closeSmartRefresh() {
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            smartRefreshLayout.finishRefresh();
        }
        if (smartRefreshLayout.getState() == RefreshState.Loading) {
            smartRefreshLayout.finishLoadMore();
        }
    }

    private void delrecord(Context context, Map<String, Object> map, final BrzDbMedRecord dbMedRecord) {
        // Sends the map as a JSON body; only a successful result calls netOperation on the record,
        // and a failed result is not acted on here.
        OkNet.post().url(SpfUser.getBaseUrl() + "medrecord/delrecord").upJson(map).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) {
                    dbMedRecord.netOperation(getApplicationContext());
                }
            }
        });

    }

    private void initView() {
        mPreNextView = (PreNextView) findViewById(R.id.pre_next_view);
        currentDate = TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd");
        smartRefreshLayout = findViewById(R.id.smartRefresh);
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        // Keeps the list in place while the refresh header is pulled down.
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
        lst_result = new ArrayList<>();
        lsv_deviceRecord = (ListView) findViewById(R.id.lsv_info);
        deviceRecordAdapter = new DeviceRecordAdapter(UIUseMedcinRecordDeviceActivity.this, lst_result);
        lsv_deviceRecord.setAdapter(deviceRecordAdapter);
        // Shown instead of the list when the adapter has no rows, such as a day with no matching
        // records.
        lsv_deviceRecord.setEmptyView(findViewById(R.id.emptyView));
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText(getIntent().getExtras().getString("medName"));
        // The offset below uses integer division, which truncates toward zero: with a time extra
        // at midnight two days ago and the clock at 15:00, -2.625 days becomes -2; today's date at
        // 15:00 gives -0.625, which becomes 0.
        mPreNextView.setTvTitle(getIntent().getExtras().getString("time"));
        // day offset of the shown date relative to now
        current = (int) ((TelCheck.getTime(getIntent().getExtras().getString("time")) - System.currentTimeMillis()) / 86400000L);
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshLayout) {
                setUserMedHistoryData();
                // The query is synchronous, so the refresh animation can be ended right after the
                // load.
                closeSmartRefresh();
            }
        });
        lsv_deviceRecord.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Returning true consumes the long press, so no item click follows it.
                BaseDialog.Builder builder = new BaseDialog.Builder(UIUseMedcinRecordDeviceActivity.this);
                builder.setContentView(R.layout.dialog_custom)
                        .setText(R.id.dialog_confirm, "删除")
                        .setText(R.id.dialog_message, "是否删除")
                        .setOnClickListener(R.id.dialog_cancel, (dialog, view1) -> {
                            dialog.dismiss();
                        })
                        .setOnClickListener(R.id.dialog_confirm, (dialog, view1) -> {
                            dialog.dismiss();

                            // The item is looked up by position when Confirm is pressed, from the
                            // list as it stands then.
                            BrzDbMedRecord dbMedRecord = (BrzDbMedRecord) deviceRecordAdapter.getItem(position);
                            BrzDbMedRecord opdbMedRecord = dbMedRecord;
                            // The server request is sent only if the local change reports success;
                            // the reload below runs either way and drops rows whose localStatus is
                            // below 0.
                            if (opdbMedRecord.localOperation(UIUseMedcinRecordDeviceActivity.this, -1)) {
                                ToastUtils.showToast(view1.getContext(), "删除成功");
                                Map<String, Object> map = new HashMap<>();
                                map.put("token", SpfUser.getInstance().getCurrUserToken());
                                map.put("recId", opdbMedRecord.recId);
                                // The server receives the deletion time as local time in
                                // yyyy-MM-dd HH:mm:ss.
                                map.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                                delrecord(UIUseMedcinRecordDeviceActivity.this.getApplicationContext(), map, opdbMedRecord);

                            }
                            setUserMedHistoryData();
                        })
                        .create().show();

                return true;
            }
        });
    }

    /**
     * Clears and refills the same list object that the adapter holds, so that list must never be
     * replaced. The query matches the current user, the shown day converted by TelCheck.getTime
     * from the title, and the medId extra, each passed as a string.
     */
    private void setUserMedHistoryData() {
        lst_result.clear();
        lst_result.addAll(DataSupport.where("userId = ? and useDay = ? and medId = ? and localStatus >= 0 and sourceType = 1",
                "" + SpfUser.getInstance().getCurrUserId(),
                "" + TelCheck.getTime(mPreNextView.getTvTitle()),
                "" + getIntent().getExtras().getString("medId")
        ).find(BrzDbMedRecord.class));


        // Without this call the ListView would keep drawing the old rows.
        deviceRecordAdapter.notifyDataSetChanged();
    }
}
