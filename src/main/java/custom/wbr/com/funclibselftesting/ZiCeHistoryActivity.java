/*
 * Shows the current user's saved self-test history for one test kind, picked by the `type` read
 * from the launch extras, and lets the user open, delete or switch between history screens.
 * doBusiness starts the matching download method. It fetches server records once, upserts them
 * into the local database by record id, and then reloads the list. Each load method queries local
 * rows with operType other than 2, newest first, then sets a new adapter on the main thread. A
 * long-press delete first marks the row operType 2 so it drops out of the list, then asks the
 * server to delete it and removes the row for good when the server answers code 1.
 */
package custom.wbr.com.funclibselftesting;

import adapter.ZiCeHistoryCatAdapter;
import adapter.ZiCeHistoryCopdAdapter;
import adapter.ZiCeHistoryMrcAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.CATModel;
import bean.COPDModel;
import bean.MRCModel;
import bean.SelfTest;
import bean.selfTestBaseData;

import com.umeng.analytics.MobclickAgent;

import wbr.com.libbase.utils.DpSpPxUtils;
import custom.wbr.com.libcommonview.MyListView;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.DBCAT;
import custom.wbr.com.libdb.DBCOPD;
import custom.wbr.com.libdb.DBMRC;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.LogUtil;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;

/**
 * Name: ZiCeHistoryActivity 自测历史记录
 * Function: 1.历史查询
 * 2.COPD、MMRC、CAT 各自从接口同步后查询本地记录
 */

public class ZiCeHistoryActivity extends BaseActivity {

    /**
     * Preferences holder for the current user's token, id and last-sync markers; assigned in
     * doBusiness, so it is null until then.
     */
    private SpfUser spfUser;
    /**
     * Compared only against SelfTest.TYPE_CAT, TYPE_COPD and TYPE_mMRC here; any other value shows
     * no list and starts no download.
     */
    private int type = 0;
    private TextView mTvTitle;
    private MyListView lsv_info;
    private ZiCeHistoryCatAdapter catAdapter;
    private ZiCeHistoryCopdAdapter copdAdapter;
    private ZiCeHistoryMrcAdapter mrcAdapter;
    private PopupWindow popupWindowSelect;


    /**
     * Rows bound to the list for each kind; the item click handler indexes into these, so each
     * must match the adapter that the last load call installed.
     */
    private List<DBCAT> lst_cat;
    private List<DBCOPD> lst_copd;
    private List<DBMRC> lst_mrc;

    /**
     * Builds the launch intent for this screen; the "pos" key must match the one initData reads,
     * and this screen also uses it to reopen itself for another test kind.
     */
    public static Intent jumpIntent(Activity activity, int pos) {
        Intent mIntent = new Intent(activity, ZiCeHistoryActivity.class);
        Bundle mBundle = new Bundle();
        mBundle.putInt("pos", pos);
        mIntent.putExtras(mBundle);
        return mIntent;
    }

    /**
     * Starts and resumes analytics page tracking under this screen's name; onPause closes the same
     * page so the two calls stay paired.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.ZiCeHistoryActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ZiCeHistoryActivity));
        MobclickAgent.onPause(this);
    }

    /**
     * Layout must contain the title views, emptyView and lsv_info that initView looks up by id.
     */
    @Override
    public int getLayoutId() {
        return R.layout.activity_zice_history;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // The type is read from the launch extras ("pos"); without it it stays 0.
        if (bundle != null) {
            type = bundle.getInt("pos", 0);
        }
    }

    /**
     * Wires the title bar and list listeners only; the list stays empty until a load method
     * installs an adapter.
     */
    @Override
    public void initView(Bundle savedInstanceState, View contentView) {

        ImageView imgLeft = findViewById(R.id.title_left);
        mTvTitle = findViewById(R.id.tv_title);
        ImageView imgRight = findViewById(R.id.title_right);
        View emptyView = findViewById(R.id.emptyView);
        lsv_info = findViewById(R.id.lsv_info);

        imgLeft.setOnClickListener(v -> finish());
        mTvTitle.setText("自测历史记录");
        imgRight.setImageResource(R.drawable.ui_wo_doctor_history);
        imgRight.setVisibility(View.VISIBLE);

        // The empty view shows while the adapter has no rows, including before the first database
        // load finishes.
        lsv_info.setEmptyView(emptyView);
        lsv_info.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Builds a SelfTest from the tapped stored row and opens the result screen. For
                // example, tapping position 0 of a CAT list passes that row's total score and its
                // eight item answers.
                switch (type) {
                    case SelfTest.TYPE_CAT: {
                        DBCAT model = lst_cat.get(position);
                        SelfTest mst = new SelfTest(ZiCeHistoryActivity.this, SelfTest.TYPE_CAT, true);
                        mst.setCATResult(model.getCatScore(), model.getCat1(), model.getCat2(), model.getCat3(),
                                model.getCat4(), model.getCat5(), model.getCat6(), model.getCat7(), model.getCat8());
                        // Records this activity's class name on the SelfTest passed to the result
                        // screen.
                        mst.clzName = getClass().getName();
                        startActivity(SelfTestResultActivity.jumpIntent(ZiCeHistoryActivity.this, mst));
                    }
                    break;

                    case SelfTest.TYPE_COPD: {
                        SelfTest mst = new SelfTest(ZiCeHistoryActivity.this, SelfTest.TYPE_COPD, true);
                        mst.setCOPDResult(lst_copd.get(position).getGolds(), lst_copd.get(position).getErsRisks());
                        mst.clzName = getClass().getName();
                        startActivity(SelfTestResultActivity.jumpIntent(ZiCeHistoryActivity.this, mst));
                    }
                    break;

                    case SelfTest.TYPE_mMRC: {
                        SelfTest mst = new SelfTest(ZiCeHistoryActivity.this, SelfTest.TYPE_mMRC, true);
                        mst.setMMRCResult(lst_mrc.get(position).getMmrc());
                        mst.clzName = getClass().getName();
                        startActivity(SelfTestResultActivity.jumpIntent(ZiCeHistoryActivity.this, mst));
                    }
                    break;
                }
            }
        });
        // Returning true consumes the long press, so the normal item click does not also fire and
        // open the result screen.
        lsv_info.setOnItemLongClickListener((parent, view, position, id) -> {
            showWindow(ZiCeHistoryActivity.this, position);
            return true;
        });

        // The right title icon opens a popup for switching to another history screen.
        imgRight.setOnClickListener(v -> showWindowSelect(v));
    }

    @Override
    public void doBusiness() {

        // The lists start empty here, so a tap before the first load finishes indexes an empty
        // list.
        spfUser = SpfUser.getInstance();
        lst_mrc = new ArrayList<>();
        lst_cat = new ArrayList<>();
        lst_copd = new ArrayList<>();

        // The request body carries only the token for now; each download method adds its own
        // lastSync entry to this same map.
        Map<String, Object> map = new HashMap<>();
        map.put("token", spfUser.getCurrUserToken());
        if (type == SelfTest.TYPE_CAT) {
            downloadcat(this, map);
        } else if (type == SelfTest.TYPE_mMRC) {
            downloadmmrc(this, map);
        } else if (type == SelfTest.TYPE_COPD) {
            downloadcopd(this, map);
        }
    }

    /**
     * Asks for confirmation, then deletes the long-pressed row in two stages. The row is first
     * hidden locally and the list is reloaded. The server is then asked to delete it, and the row
     * is removed locally once the server replies with code 1.
     */
    public void showWindow(Context mContext, int position) {
        new BaseDialog.Builder(this)
                .setContentView(R.layout.dialog_custom)
                .setText(R.id.dialog_confirm, "删除")
                .setText(R.id.dialog_message, "是否删除")
                .setOnClickListener(R.id.dialog_cancel, (dialog, view) -> dialog.dismiss())
                .setOnClickListener(R.id.dialog_confirm, (dialog, view) -> {
                    dialog.dismiss();
                    // Uses the adapter's item rather than the list field, because the adapter
                    // holds the rows that were on screen when the user long-pressed.
                    switch (type) {
                        case SelfTest.TYPE_CAT: {
                            DBCAT model = catAdapter.getItem(position);
                            // operType 2 is the marker that every load query filters out, so the
                            // row disappears from the list before the server replies.
                            model.setOperType(2);
                            LogUtil.e("del", model.getCreateTime());
                            // Upserts by catId: the update is applied to the stored row with that
                            // id, and the result decides whether the list is reloaded and the
                            // server is asked.
                            boolean mzo = model.saveOrUpdate("catId = ?", model.getCatId() + "");
                            if (mzo) {
                                loadCATData();
                                ToastUtils.showShort(mContext, "删除成功");
                                Map<String, Object> map = new HashMap<>();
                                map.put("token", spfUser.getCurrUserToken());
                                // updateTime is the current time formatted as year-month-day
                                // hours:minutes:seconds and sent with the delete request.
                                map.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                                map.put("catId", model.getCatId());
                                // Inside this lambda `this` is the activity, so the activity is
                                // passed as the Retrofit context.
                                delCat(this, map, model);
                            }
                        }
                        break;

                        case SelfTest.TYPE_COPD: {
                            DBCOPD model = copdAdapter.getItem(position);
                            model.setOperType(2);
                            boolean mzo = model.saveOrUpdate("copdId = ?", model.getCopdId() + "");
                            if (mzo) {
                                loadCOPDData();
                                ToastUtils.showShort(mContext, "删除成功");
                                Map<String, Object> map = new HashMap<>();
                                map.put("token", spfUser.getCurrUserToken());
                                map.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                                map.put("copdId", model.getCopdId());
                                delCopd(this, map, model);
                            }
                        }
                        break;

                        case SelfTest.TYPE_mMRC: {
                            DBMRC model = mrcAdapter.getItem(position);
                            model.setOperType(2);
                            boolean mzo = model.saveOrUpdate("mmrcId = ?", model.getMmrcId() + "");
                            if (mzo) {
                                loadMMRCData();
                                ToastUtils.showShort(mContext, "删除成功");
                                Map<String, Object> map = new HashMap<>();
                                map.put("token", spfUser.getCurrUserToken());
                                map.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
                                map.put("mmrcId", model.getMmrcId());
                                delMrc(this, map, model);
                            }
                        }
                        break;
                    }

                })
                .create()
                .show();
    }


    /**
     * Sends the CAT delete request asynchronously; a failed call leaves the row stored locally
     * with operType 2.
     */
    private void delCat(Context mContext, Map<String, Object> map, DBCAT model) {

        HttpUtils.getRetrofit(mContext).
                create(SelfTestingIHttpRequest.class).
                delcat(HttpUtils.getRequestBody(map)).
                enqueue(new Callback<selfTestBaseData<Map<String, Long>>>() {
                    @Override
                    public void onResponse(Call<selfTestBaseData<Map<String, Long>>> call, final Response<selfTestBaseData<Map<String, Long>>> response) {
                        try {
                            selfTestBaseData<Map<String, Long>> data = response.body();
                            // Code 1 means the server accepted the delete, so the hidden local row
                            // is removed outright.
                            if (1 == data.getCode()) {
                                DataSupport.deleteAll(DBCAT.class, "catId = ?", model.getCatId() + "");
                                spfUser.setLastSyncZiCeMMRC((Long) map.get("lastSync"));
                            }
                            // Shows the server's message whether or not the delete succeeded; any
                            // exception, such as a null body, is only printed.
                            ToastUtils.showShort(ZiCeHistoryActivity.this, data.getMsg());
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Call<selfTestBaseData<Map<String, Long>>> call, Throwable t) {

                    }
                });
    }

    /**
     * Sends the COPD delete request asynchronously; unlike the CAT version, the server message is
     * shown only when the code is not 1.
     */
    private void delCopd(Context mContext, Map<String, Object> map, DBCOPD model) {

        HttpUtils.getRetrofit(mContext).
                create(SelfTestingIHttpRequest.class).
                delcopd(HttpUtils.getRequestBody(map)).
                enqueue(new Callback<selfTestBaseData<Map<String, Long>>>() {
                    @Override
                    public void onResponse(Call<selfTestBaseData<Map<String, Long>>> call, final Response<selfTestBaseData<Map<String, Long>>> response) {
                        try {
                            selfTestBaseData<Map<String, Long>> data = response.body();
                            // On code 1 every local row with this copdId is deleted; exceptions,
                            // including a null body, are swallowed silently.
                            if (1 == data.getCode()) {
                                model.setUploadService(1);
                                DataSupport.deleteAll(DBCOPD.class, "copdId = ?", model.getCopdId() + "");
                            } else {
                                ToastUtils.showShort(ZiCeHistoryActivity.this, data.getMsg());
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<selfTestBaseData<Map<String, Long>>> call, Throwable t) {

                    }
                });
    }

    /**
     * Sends the mMRC delete request asynchronously; the response is handled like the COPD one,
     * with a sync-marker write added on success.
     */
    private void delMrc(Context mContext, Map<String, Object> map, DBMRC model) {

        HttpUtils.getRetrofit(mContext).
                create(SelfTestingIHttpRequest.class).
                delmmrc(HttpUtils.getRequestBody(map)).
                enqueue(new Callback<selfTestBaseData<Map<String, Long>>>() {
                    @Override
                    public void onResponse(Call<selfTestBaseData<Map<String, Long>>> call, final Response<selfTestBaseData<Map<String, Long>>> response) {
                        try {
                            selfTestBaseData<Map<String, Long>> data = response.body();
                            // On code 1 the local row is deleted and the map's lastSync value is
                            // written to the mMRC sync marker.
                            if (1 == data.getCode()) {
                                model.setUploadService(1);
                                DataSupport.deleteAll(DBMRC.class, "mmrcId = ?", model.getMmrcId() + "");
                                spfUser.setLastSyncZiCeMMRC((Long) map.get("lastSync"));
                            } else {
                                ToastUtils.showShort(ZiCeHistoryActivity.this, data.getMsg());
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<selfTestBaseData<Map<String, Long>>> call, Throwable t) {

                    }
                });
    }

    /**
     * Set before the first CAT download, so later calls in the same activity instance only reload
     * from the database.
     */
    private boolean catDownloaded;

    /**
     * Fetches server CAT records, merges them into the local table, then shows the local rows.
     */
    private void downloadcat(Context mContext, Map<String, Object> map) {
        // lastSync is added even on the early-return path, where the map is not used again.
        map.put("lastSync", spfUser.getLastSyncZiCeCAT());
        if (catDownloaded) {
            loadCATData();
            return;
        }
        catDownloaded = true;
        // Runs the blocking call off the main thread; every path through this block ends by
        // reloading local data, even after a failed request.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            Call<selfTestBaseData<CATModel>> call = HttpUtils.getRetrofit(mContext).
                    create(SelfTestingIHttpRequest.class).
                    downloadcat(HttpUtils.getRequestBody(map));
            try {
                // execute() blocks until the response arrives; only IOException is caught, so
                // other exceptions skip the reload below.
                Response<selfTestBaseData<CATModel>> retr = call.execute();
                selfTestBaseData<CATModel> data = retr.body();
                if (data != null && 1 == data.getCode()) {
                    for (DBCAT model : data.getData().getCatList()) {
                        // A record with validFlag false is stored with operType 2, the same marker
                        // a local delete uses, so the list query hides it.
                        if (model.getValidFlag())
                            model.setOperType(0);
                        else
                            model.setOperType(2);
                        // Upserts by catId so a re-download updates an existing row instead of
                        // adding a duplicate.
                        model.saveOrUpdate("catId = ?", model.getCatId() + "");
                    }
                    // Writes the map's lastSync entry, the value read from preferences above, back
                    // to the CAT sync marker once all records are saved.
                    spfUser.setLastSyncZiCeCAT((Long) map.get("lastSync"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            loadCATData();
        });
    }

    /**
     * Same once-per-instance guard as catDownloaded, for COPD downloads.
     */
    private boolean copdDownloaded;

    /**
     * Same flow as downloadcat, using the COPD endpoint, copdId as the upsert key, and the COPD
     * sync marker.
     */
    private void downloadcopd(Context mContext, Map<String, Object> map) {
        map.put("lastSync", spfUser.getLastSyncZiCeCOPD());
        if (copdDownloaded) {
            loadCOPDData();
            return;
        }
        copdDownloaded = true;
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            Call<selfTestBaseData<COPDModel>> call = HttpUtils.getRetrofit(mContext).
                    create(SelfTestingIHttpRequest.class).
                    downloadcopd(HttpUtils.getRequestBody(map));
            try {
                Response<selfTestBaseData<COPDModel>> retr = call.execute();
                selfTestBaseData<COPDModel> data = retr.body();
                if (data != null && 1 == data.getCode()) {
                    for (DBCOPD model : data.getData().getCopdList()) {
                        if (model.getValidFlag())
                            model.setOperType(0);
                        else
                            model.setOperType(2);
                        model.saveOrUpdate("copdId = ?", model.getCopdId() + "");
                    }
                    spfUser.setLastSyncZiCeCOPD((Long) map.get("lastSync"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            loadCOPDData();
        });
    }

    /**
     * Same once-per-instance guard as catDownloaded, for mMRC downloads.
     */
    private boolean mmrcDownloaded;

    /**
     * Same flow as downloadcat, using the mMRC endpoint, mmrcId as the upsert key, and the mMRC
     * sync marker.
     */
    private void downloadmmrc(Context mContext, Map<String, Object> map) {
        map.put("lastSync", spfUser.getLastSyncZiCeMMRC());
        if (mmrcDownloaded) {
            loadMMRCData();
            return;
        }
        mmrcDownloaded = true;
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            Call<selfTestBaseData<MRCModel>> call = HttpUtils.getRetrofit(mContext).
                    create(SelfTestingIHttpRequest.class).
                    downloadmmrc(HttpUtils.getRequestBody(map));
            try {
                Response<selfTestBaseData<MRCModel>> retr = call.execute();
                selfTestBaseData<MRCModel> data = retr.body();
                if (data != null && 1 == data.getCode()) {
                    for (DBMRC model : data.getData().getMmrcList()) {
                        if (model.getValidFlag())
                            model.setOperType(0);
                        else
                            model.setOperType(2);
                        model.saveOrUpdate("mmrcId = ?", model.getMmrcId() + "");
                    }
                    spfUser.setLastSyncZiCeMMRC((Long) map.get("lastSync"));
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
            loadMMRCData();
        });
    }

    /**
     * Posted to the main thread because the load methods that call it can run on the disk-IO
     * thread, where views must not be touched.
     */
    private void loadTitle() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            if (type == SelfTest.TYPE_COPD) {
                mTvTitle.setText("COPD历史记录");
            } else if (type == SelfTest.TYPE_CAT) {
                mTvTitle.setText("CAT历史记录");
            } else if (type == SelfTest.TYPE_mMRC) {
                mTvTitle.setText("mMRC历史记录");
            }
        });
    }

    /**
     * Queries on the disk-IO thread, then swaps in a new adapter on the main thread; the list
     * field is replaced rather than mutated.
     */
    private void loadCATData() {
        loadTitle();
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // Keeps only the current user's rows that are not marked operType 2, newest createTime
            // first.
            lst_cat = DataSupport.where("userId = ? and operType != 2", spfUser.getCurrUserId() + "").
                    order("createTime desc").
                    find(DBCAT.class);
            // The click handler reads lst_cat while the adapter holds the same list, so both point
            // at the new query result after this runs.
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                catAdapter = new ZiCeHistoryCatAdapter(ZiCeHistoryActivity.this, lst_cat);
                lsv_info.setAdapter(catAdapter);
            });
        });
    }

    /**
     * Same query-and-bind flow as loadCATData, for COPD rows.
     */
    private void loadCOPDData() {
        loadTitle();
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            lst_copd = DataSupport.where("userId = ? and operType != 2", spfUser.getCurrUserId() + "").
                    order("createTime desc").
                    find(DBCOPD.class);
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                copdAdapter = new ZiCeHistoryCopdAdapter(ZiCeHistoryActivity.this, lst_copd);
                lsv_info.setAdapter(copdAdapter);
            });
        });
    }

    /**
     * Same query-and-bind flow as loadCATData, for mMRC rows.
     */
    private void loadMMRCData() {
        loadTitle();
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            lst_mrc = DataSupport.where("userId = ? and operType != 2", spfUser.getCurrUserId() + "").
                    order("createTime desc").
                    find(DBMRC.class);
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                mrcAdapter = new ZiCeHistoryMrcAdapter(ZiCeHistoryActivity.this, lst_mrc);
                lsv_info.setAdapter(mrcAdapter);
            });
        });
    }

    /**
     * Builds a fresh popup on each tap, listing the other history screens. Any exception while
     * building or showing it is only printed.
     */
    private void showWindowSelect(View view) {
        try {
            View contentView = ((LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                    .inflate(R.layout.ui_popup_ceshi, null);
            // Row count sets the popup height. It is 4 unless type is FEV1 or OXYGEN, in which
            // case it is 5, so the popup is 4 or 5 rows of 45dp each, for example 180dp for four
            // rows.
            int total = 4;
            if (type == SelfTest.TYPE_FEV1 || type == SelfTest.TYPE_OXYGEN) total = 5;
            int totalHeight = (DpSpPxUtils.dip2px(this, 45)) * total;
            popupWindowSelect = new PopupWindow(contentView, DpSpPxUtils.dip2px(this, 180), totalHeight);
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            // A non-null background lets an outside touch dismiss the popup on older platform
            // versions.
            popupWindowSelect.setBackgroundDrawable(new BitmapDrawable());
            popupWindowSelect.setClippingEnabled(true);
            int[] location = new int[2];
            view.getLocationInWindow(location);
            // Places the popup 10dp below the anchor's bottom edge. For example, an anchor at
            // window y 100px with height 96px, where 10dp converts to 20px, gives y 216px.
            int popupViewY = location[1] + view.getHeight() + DpSpPxUtils.dip2px(this, 10);
            popupWindowSelect.showAtLocation(view, Gravity.END | Gravity.TOP, DpSpPxUtils.dip2px(this, 5), popupViewY);

            LinearLayout mll_fgny = contentView.findViewById(R.id.linear_fgny);
            LinearLayout mll_xlxy = contentView.findViewById(R.id.linear_heart);
            LinearLayout mll_mRM = contentView.findViewById(R.id.linear_mMRC);
            LinearLayout mll_cat = contentView.findViewById(R.id.linear_cat);
            LinearLayout mll_zhpg = contentView.findViewById(R.id.linear_zhpg);
            // Hides the entry for the kind already shown, so the popup offers only the other
            // screens.
            if (type == SelfTest.TYPE_COPD) {
                mll_zhpg.setVisibility(View.GONE);
            } else if (type == SelfTest.TYPE_CAT) {
                mll_cat.setVisibility(View.GONE);
            } else if (type == SelfTest.TYPE_mMRC) {
                mll_mRM.setVisibility(View.GONE);
            }
            // Each entry dismisses the popup before starting its screen; the lung-function and
            // heart entries open other history activities.
            mll_fgny.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(UIFgnyHistoryActivity.jumpIntent(ZiCeHistoryActivity.this));
            });
            mll_xlxy.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(UIBloodHistoryActivity.jumpIntent(ZiCeHistoryActivity.this));
            });
            // The three self-test entries reopen this activity with a new pos, and this instance
            // stays on the back stack.
            mll_mRM.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(jumpIntent(ZiCeHistoryActivity.this, SelfTest.TYPE_mMRC));
            });
            mll_cat.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(jumpIntent(ZiCeHistoryActivity.this, SelfTest.TYPE_CAT));
            });
            mll_zhpg.setOnClickListener(v -> {
                popupWindowSelect.dismiss();
                startActivity(jumpIntent(ZiCeHistoryActivity.this, SelfTest.TYPE_COPD));
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
