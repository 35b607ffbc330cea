/*
 * Shows one medicine's records for a single day from the local LitePal database and lets the user
 * step a day back or forward and delete a record. The day is kept in time as epoch milliseconds;
 * the previous and next buttons move it by 86400000 ms, rewrite the date title and call initData,
 * which queries by the title's date. A delete writes the local row first. Only if that save
 * succeeds is the row removed from the list and its id posted to medrecord/delrecord, and
 * netOperation is called on the row after the server reports success.
 */
package com.dranotra.dell.brz002.activity;

import adapter.NewMedcinRecordAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.libcommonview.widget.PreNextView;
import custom.wbr.com.libdb.BrzDbMedRecord;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import utils.TelCheck;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 近期用药
 */

public class UseMedcinHistoryInfoEveryDayActivity extends AppCompatActivity implements NewMedcinRecordAdapter.delListener {


    private ListView lsv_record;


    private NewMedcinRecordAdapter newMedcinRecordAdapter;

    /**
     * Rows shown by the adapter; initData replaces the contents in place so the adapter keeps the
     * same list object.
     */
    List<BrzDbMedRecord> lst_result;
    //当前日期
    private Long time = 0L;

    private PreNextView mPreNextView;


    /**
     * Puts the extras that the screen reads: "time" (the day in epoch milliseconds, as a string,
     * parsed in onCreate), and "medId" (as a long) and "medName" (read in initData).
     */
    public static Intent jumpIntent(Activity activity, String medId, String medName, String useDate) {
        Intent intent = new Intent(activity, UseMedcinHistoryInfoEveryDayActivity.class);
        intent.putExtra("medId", Long.parseLong(medId));
        intent.putExtra("medName", medName);
        intent.putExtra("time", useDate);
        return intent;
    }


    @Override
    public void delRecord(int position) {
        // position indexes lst_result, the list the adapter displays, so it names the row whose
        // delete was triggered.
        BrzDbMedRecord dbMedRecord = lst_result.get(position);
        dbMedRecord.localOperation(this, -1);


        // Written back matched on recId; if the save fails nothing is removed and no server call
        // is made.
        if (dbMedRecord.saveOrUpdate("recId = ?", dbMedRecord.recId + "")) {
            ToastUtils.showToast(this, "删除成功");
            lst_result.remove(position);
            newMedcinRecordAdapter.notifyDataSetChanged();

            //删除服务器数据库数据
            Map<String, Object> hs = new HashMap<>();
            hs.put("token", SpfUser.getInstance().getCurrUserToken());
            hs.put("recId", dbMedRecord.recId);
            // Current time formatted as yyyy-MM-dd HH:mm:ss, sent as the update time of the
            // delete.
            hs.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
            delrecord(hs, dbMedRecord);
        }
    }


    private void bindView() {
        ((TextView) findViewById(R.id.tv_title)).setText("用药记录");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });


        lsv_record = findViewById(R.id.lsv_record);


        mPreNextView = findViewById(R.id.pre_next_view);


        mPreNextView.setOnPreNexState(new PreNextView.OnPreNexState() {
            @Override
            public boolean canGoNext() {
                // Next is allowed only while time is earlier than the current moment.
                return time < System.currentTimeMillis();
            }
            @Override
            public boolean canGoPre() {
                // Previous is allowed only while one day back would still be more than 1 ms past
                // the epoch.
                return time - 86400000>1;
            }

            @Override
            public void onNexClick() {

                time = time + 86400000L;
                mPreNextView.setTvTitle(TelCheck.timeFormat(time+"","yyyy-MM-dd"));
                // Passing 1 skips the title reset in initData, since the title was just set to the
                // new day.
                initData(1);
            }

            @Override
            public void onPreClick() {

                time = time - 86400000L;
                mPreNextView.setTvTitle(TelCheck.timeFormat(time+"","yyyy-MM-dd"));
                initData(1);
            }
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_medcin_info_everyday);

        // The extra must be a numeric string; Long.parseLong throws NumberFormatException on
        // anything else, including null.
        time = Long.parseLong(getIntent().getStringExtra("time"));

        bindView();



        lst_result = new ArrayList<>();
        newMedcinRecordAdapter = new NewMedcinRecordAdapter(this, this, lst_result);
        lsv_record.setAdapter(newMedcinRecordAdapter);
        lsv_record.setEmptyView(findViewById(R.id.emptyView));

        initData(0);

    }

    private void initData(int centerClicked) {
        Long medId = getIntent().getLongExtra("medId", 0);
        String medName = getIntent().getStringExtra("medName");

        // Only the first load sets the title from time; later calls rely on the caller having set
        // it already.
        if(centerClicked == 0){//加载，初始化
            mPreNextView.setTvTitle(TelCheck.timeFormat(time+"","yyyy-MM-dd"));
        }

        ((TextView) findViewById(R.id.tv_medName)).setText(medName);

        lst_result.clear();
        // The day comes from the title text through TelCheck.getTime, not from time, so the title
        // must already show the wanted date. Matching rows also need this user, this medId, a
        // localStatus of 0 or more and a sourceType of 1.
        lst_result.addAll(DataSupport.where("userId = ? and medId = ? and useDay = ? and localStatus >= 0 and sourceType = 1", SpfUser.getInstance().getCurrUserId() + "", medId + "", TelCheck.getTime(mPreNextView.getTvTitle())+"").find(BrzDbMedRecord.class));

        newMedcinRecordAdapter.notifyDataSetChanged();

    }

    //请求delrecord接口
    private void delrecord(Map<String, Object> hs, final BrzDbMedRecord dbMedRecord) {
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "medrecord/delrecord")
                .upJson(hs)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult baseResult) {
                        if (baseResult.isSuccess()) {
                            dbMedRecord.netOperation(getApplicationContext());
                        }


                    }
                });
    }


}
