/*
 * Shows the signed-in user's history for one questionnaire-style self-test (CAT, mMRC or COPD),
 * chosen by the "testType" launch extra, and lets the user open, delete or switch between
 * histories. initData reads the type, initView wires the list and title bar, and doBusiness starts
 * a download for that type. The download callback upserts each record into the local LitePal
 * table, stores the returned lastSync value, and then the matching load method queries rows on a
 * disk thread and installs a new adapter on the main thread. Deleting marks a row operType 2 so it
 * drops out of the list, reloads it, and posts a delete request; the row is removed from the table
 * only after the server reports success.
 */
package custom.wbr.com.funclibselftesting;

import adapter.ZiCeHistoryCatAdapter;
import adapter.ZiCeHistoryCopdAdapter;
import adapter.ZiCeHistoryMrcAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import bean.SelfTest;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.MyListView;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.DBCAT;
import custom.wbr.com.libdb.DBCOPD;
import custom.wbr.com.libdb.DBMRC;
import custom.wbr.com.libdb.DBUser;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.Logger;
import wbr.com.libbase.utils.ToastUtils;

public class SelfTestPublicHistoryActivity extends BaseActivity {
    /**
     * Selects which adapter, endpoints, sync cursor and title apply; any value other than CAT,
     * mMRC or COPD, including the default -1, makes doBusiness close the screen.
     */
    private int testType = -1;

    private TextView mTvTitle;
    private MyListView lsv_info;

    /**
     * Each load method replaces the adapter for its own type, and the click and delete handlers
     * read only the adapter that matches testType, so the other two adapters can stay null.
     */
    private ZiCeHistoryCatAdapter catAdapter;
    private ZiCeHistoryCopdAdapter copdAdapter;
    private ZiCeHistoryMrcAdapter mrcAdapter;
    /**
     * Assigned in doBusiness; the delete requests and the load queries read it, so doBusiness must
     * run before either of them.
     */
    private SpfUser spfUser;
    /**
     * Rebuilt on every tap of the title's right icon; each row listener dismisses it before
     * starting the next screen.
     */
    private PopupWindow popupWindowSelect;

    /**
     * Picks the history screen for a test type: oxygen and FEV1 have their own activities, the
     * 6MWT class is looked up by name, and every other type, unknown ones included, opens this
     * activity. For example, TYPE_CAT gives an intent for this class carrying testType=TYPE_CAT.
     * If the 6MWT lookup fails, intent stays null and null is returned, so a caller passing
     * TYPE_6MWT has to handle null.
     */
    public static Intent jumpIntent(Activity activity, int testType){
        Intent intent = null;
        if(testType == SelfTest.TYPE_OXYGEN){
            intent = new Intent(activity,SelfTestBloodOxygenHistoryActivity.class);
        } else if (testType == SelfTest.TYPE_6MWT) {
            try {
                // Resolved by name at runtime, so an absent class shows up as a caught
                // ClassNotFoundException and not as a build error.
                Class<?> targetClass = Class.forName("custom.wbr.com.funclibselftesting.SelfTest6mwtHistoryActivity");
                intent = new Intent(activity, targetClass);
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }
        } else if(testType == SelfTest.TYPE_FEV1) {
            // Fev1自测历史界面
            intent = new Intent(activity,SelfTestFev1HistoryActivity.class);
        } else {
            intent = new Intent(activity,SelfTestPublicHistoryActivity.class);
        }

        // The "testType" key must match the key that initData reads, or the opened screen falls
        // back to -1 and closes.
        if(intent != null){
            Bundle bundle = new Bundle();
            bundle.putInt("testType",testType);
            intent.putExtras(bundle);
        }
        return intent;
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the same string resource here and in onPause, so each onPageStart is
        // paired with an onPageEnd of the same name.
        MobclickAgent.onPageStart(getString(R.string.ZiCeHistoryActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.ZiCeHistoryActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_public_history;
    }

    @Override
    public void initData(Bundle bundle) {
        super.initData(bundle);
        // The bundle holds the launch extras; without a "testType" it stays -1, and doBusiness
        // closes the screen.
        if (bundle != null) {
            testType = bundle.getInt("testType", -1);
        }
    }

    @Override
    public void initView(Bundle savedInstanceState, View rootView) {
        ImageView title_left = findViewById(R.id.title_left);
        mTvTitle = findViewById(R.id.tv_title);
        ImageView title_right = findViewById(R.id.title_right);
        View emptyView = findViewById(R.id.emptyView);
        lsv_info = findViewById(R.id.lsv_info);

        title_left.setOnClickListener(v -> finish());
        mTvTitle.setText("自测历史记录");
        title_right.setImageResource(R.drawable.s_s_44_20000_20);
        title_right.setVisibility(View.VISIBLE);
        lsv_info.setEmptyView(emptyView);

        // Rebuilds a SelfTest from the stored score of the tapped row and opens the result screen.
        // pos indexes the current adapter, whose rows are ordered newest first by the load query.
        // Types outside the three cases do nothing.
        lsv_info.setOnItemClickListener((parent, itemView, pos, id) -> {
            switch (testType){
                case SelfTest.TYPE_CAT:
                    DBCAT item1 = catAdapter.getItem(pos);
                    SelfTest selfTest1 = new SelfTest(SelfTest.TYPE_CAT, true);
                    selfTest1.setCATResult(item1.getCatScore());
                    startActivity(SelfTestResultActivity.jumpIntent(this, selfTest1));
                    break;
                case SelfTest.TYPE_mMRC:
                    SelfTest selfTest2 = new SelfTest(SelfTest.TYPE_mMRC, true);
                    selfTest2.setMMRCResult(mrcAdapter.getItem(pos).getMmrc());
                    startActivity(SelfTestResultActivity.jumpIntent(this, selfTest2));
                    break;
                case SelfTest.TYPE_COPD:
                    SelfTest selfTest3 = new SelfTest(SelfTest.TYPE_COPD, true);
                    // A COPD result needs both the golds and the ersRisks values, and both are
                    // read from the same row.
                    selfTest3.setCOPDResult(copdAdapter.getItem(pos).getGolds(), copdAdapter.getItem(pos).getErsRisks());
                    startActivity(SelfTestResultActivity.jumpIntent(this, selfTest3));
                    break;
            }

        });

        // Returning true consumes the long press, so the item click handler does not also open the
        // result screen.
        lsv_info.setOnItemLongClickListener((parent, itemView, pos, id) -> {
            showWindow(SelfTestPublicHistoryActivity.this,pos);
            return true;
        });

        title_right.setOnClickListener(this::showWindowSelect);
    }

    @Override
    public void doBusiness() {
        spfUser = SpfUser.getInstance();

        // One request body is shared by the three download methods; each of them adds its own
        // lastSync entry before posting.
        Map<String, Object> message = new HashMap<>();
        message.put("token", spfUser.getCurrUserToken());

        if (testType == SelfTest.TYPE_CAT){
            downloadcat(message);
        }else if (testType == SelfTest.TYPE_mMRC){
            downloadmmrc(message);
        }else if (testType == SelfTest.TYPE_COPD){
            downloadcopd(message);
        }else {
            finish();
        }
    }

    /**
     * Asks for confirmation, then deletes the row at pos for the current type. The row is first
     * marked operType 2 and upserted by its id. On success the list reloads, and because the load
     * query excludes operType 2 the row disappears at once. A toast is shown, and then a delete
     * request carrying the token, the current time and the id is posted. The context argument is
     * used only for the toast.
     */
    public void showWindow(Context context, int pos) {
        new BaseDialog.Builder(SelfTestPublicHistoryActivity.this)
                .setContentView(R.layout.dialog_custom)
                .setText(R.id.dialog_confirm, "删除")
                .setText(R.id.dialog_message, "是否删除")
                .setOnClickListener(R.id.dialog_cancel, (dialog, view) -> dialog.dismiss())
                .setOnClickListener(R.id.dialog_confirm, (dialog, view) -> {
                    dialog.dismiss();
                    switch (testType){
                        case SelfTest.TYPE_CAT:
                            DBCAT dbcat = catAdapter.getItem(pos);
                            dbcat.setOperType(2);  // 删除操作
                            Logger.e("del",dbcat.getCreateTime());
                            // LitePal's saveOrUpdate updates the rows matching catId, or inserts
                            // one if none match. If it returns false, nothing is reloaded and no
                            // request is sent.
                            if(dbcat.saveOrUpdate("catId = ?",""+dbcat.getCatId())){
                                // 成功后
                                loadCATData();
                                ToastUtils.showToast(context,"删除成功");
                                Map<String, Object> msg = new HashMap<>();
                                msg.put("token", spfUser.getCurrUserToken());
                                // The current epoch milliseconds are passed as a string and
                                // formatted as "yyyy-MM-dd HH:mm:ss" for the server's update time.
                                msg.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis()+"","yyyy-MM-dd HH:mm:ss"));
                                msg.put("catId", dbcat.getCatId());
                                delCat(this, msg, dbcat);
                            }
                            break;
                        case SelfTest.TYPE_mMRC:
                            DBMRC dbmrc = mrcAdapter.getItem(pos);
                            dbmrc.setOperType(2);  // 删除操作
                            if(dbmrc.saveOrUpdate("mmrcId = ?",""+dbmrc.getMmrcId())){
                                // 成功后
                                loadMMRCData();
                                ToastUtils.showToast(context,"删除成功");
                                Map<String, Object> msg = new HashMap<>();
                                msg.put("token", spfUser.getCurrUserToken());
                                msg.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis()+"","yyyy-MM-dd HH:mm:ss"));
                                msg.put("mmrcId", dbmrc.getMmrcId());
                                delMrc(this, msg, dbmrc);
                            }
                            break;
                        case SelfTest.TYPE_COPD:
                            DBCOPD dbcopd = copdAdapter.getItem(pos);
                            dbcopd.setOperType(2);  // 删除操作
                            if(dbcopd.saveOrUpdate("copdId = ?",""+dbcopd.getCopdId())){
                                // 成功后
                                loadCOPDData();
                                ToastUtils.showToast(context,"删除成功");
                                Map<String, Object> msg = new HashMap<>();
                                msg.put("token", spfUser.getCurrUserToken());
                                msg.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis()+"","yyyy-MM-dd HH:mm:ss"));
                                msg.put("copdId", dbcopd.getCopdId());
                                delCopd(this, msg, dbcopd);
                            }
                            break;
                    }
                })
                .create().show();
    }

    /**
     * Posts the CAT delete request. Only when the server reports success are all local rows with
     * that catId removed; otherwise the row stays in the table marked operType 2 and hidden from
     * the list.
     */
    private void delCat(Context context, Map<String, Object> message, DBCAT dbcat){
        OkNet.post().url(SpfUser.getBaseUrl() + "cat/delcat").upJson(message).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()){
                    DataSupport.deleteAll(DBCAT.class,"catId = ?",""+ dbcat.getCatId());
                }
            }
        });
    }

    /**
     * Same flow as delCat for COPD rows, matched by copdId.
     */
    private void delCopd(Context context, Map<String, Object> message, DBCOPD dbcopd){
        OkNet.post().url(SpfUser.getBaseUrl() + "cat/delcopd").upJson(message).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()){
                    DataSupport.deleteAll(DBCOPD.class,"copdId = ?",""+ dbcopd.getCopdId());
                }
            }
        });
    }

    /**
     * Same flow as delCat for mMRC rows, matched by mmrcId.
     */
    private void delMrc(Context context, Map<String, Object> message, DBMRC dbmrc){
        OkNet.post().url(SpfUser.getBaseUrl() + "mmrc/delmmrc").upJson(message).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()){
                    DataSupport.deleteAll(DBMRC.class,"mmrcId = ?",""+ dbmrc.getMmrcId());
                }
            }
        });
    }

    /**
     * Once set, later download calls skip the network and only reload local rows. Each flag is set
     * before its request is sent, so a second call made while the first is still pending also
     * stays local. The flags last only for this activity instance.
     */
    private boolean catDownloaded,copdDownloaded,mmrcDownloaded;

    private void downloadcat(Map<String, Object> message){
        if (catDownloaded){
            loadCATData();
            return;
        }

        catDownloaded = true;
        // The stored CAT sync value for the current user goes with the request; it is replaced by
        // the response's lastSync only after a non-null list has been saved.
        message.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestCAT());
        OkNet.post().url(SpfUser.getBaseUrl() + "cat/downloadcat").upJson(message).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) {
                    List<DBCAT> dbs = (List<DBCAT>) result.convert("catList", new TypeToken<List<DBCAT>>() {
                    }.getType());
                    if (dbs != null) {
                        for (DBCAT dbcat : dbs) {
                            // A valid server record gets operType 0 and is listed; an invalid one
                            // gets 2, the same mark a local delete uses, so the load query hides
                            // it. Upserting by catId makes a record that is downloaded again
                            // update its row instead of duplicating it.
                            if (dbcat.getValidFlag()) {
                                dbcat.setOperType(0);
                            } else {
                                dbcat.setOperType(2);
                            }
                            dbcat.saveOrUpdate("catId = ?", "" + dbcat.getCatId());
                        }
                        // The cursor moves forward only when the list parsed to a non-null value,
                        // so after a failed or empty response the old value is sent again next
                        // time.
                        DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestCAT(result.getLastSync());
                    }
                }
                // Runs whatever the result, so rows already stored locally are still shown when
                // the request fails.
                loadCATData();
            }
        });
    }

    /**
     * Same flow as downloadcat for COPD: records are upserted by copdId, and the COPD sync value
     * is used and updated.
     */
    private void downloadcopd(Map<String, Object> message){
        if (copdDownloaded){
            loadCOPDData();
            return;
        }

        copdDownloaded = true;
        message.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestCOPD());
        OkNet.post().url(SpfUser.getBaseUrl() + "copd/downloadcopd").upJson(message).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) {
                    List<DBCOPD> dbs = (List<DBCOPD>) result.convert("copdList", new TypeToken<List<DBCOPD>>() {
                    }.getType());
                    if (dbs != null) {
                        for (DBCOPD dbcopd : dbs) {
                            if (dbcopd.getValidFlag()) {
                                dbcopd.setOperType(0);
                            } else {
                                dbcopd.setOperType(2);
                            }
                            dbcopd.saveOrUpdate("copdId = ?", "" + dbcopd.getCopdId());
                        }
                        DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestCOPD(result.getLastSync());
                    }
                }
                loadCOPDData();
            }
        });
    }

    /**
     * Same flow as downloadcat for mMRC: records are upserted by mmrcId, and the mMRC sync value
     * is used and updated.
     */
    private void downloadmmrc(Map<String, Object> message){
        if (mmrcDownloaded){
            loadMMRCData();
            return;
        }

        mmrcDownloaded = true;
        message.put("lastSync", DBUser.getInstance().getCurrentUserPref().getLastSyncSelfTestMMRC());
        OkNet.post().url(SpfUser.getBaseUrl() + "mmrc/downloadmmrc").upJson(message).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult result) {
                if (result.isSuccess()) {
                    List<DBMRC> dbs = (List<DBMRC>) result.convert("mmrcList", new TypeToken<List<DBMRC>>() {
                    }.getType());
                    if (dbs != null) {
                        for (DBMRC dbmrc : dbs) {
                            if (dbmrc.getValidFlag()) {
                                dbmrc.setOperType(0);
                            } else {
                                dbmrc.setOperType(2);
                            }
                            dbmrc.saveOrUpdate("mmrcId = ?", "" + dbmrc.getMmrcId());
                        }
                        DBUser.getInstance().getCurrentUserPref().setLastSyncSelfTestMMRC(result.getLastSync());
                    }
                }
                loadMMRCData();
            }
        });
    }

    /**
     * Posted to the main thread because the load methods are also called from network callbacks.
     * An unknown type keeps the title set in initView.
     */
    private void loadTitle(){
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            if (testType == SelfTest.TYPE_COPD){
                mTvTitle.setText("COPD历史记录");
            }else if (testType == SelfTest.TYPE_CAT){
                mTvTitle.setText("CAT历史记录");
            }else if (testType == SelfTest.TYPE_mMRC){
                mTvTitle.setText("mMRC历史记录");
            }
        });
    }

    private void loadCATData(){
        loadTitle();

        // The query runs on the disk-IO thread and returns the current user's rows, excluding
        // operType 2, newest first; the adapter is then built and set on the main thread. A new
        // adapter is made on every load, so positions in the click handlers always refer to the
        // latest list.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            List<DBCAT> dbCATS = DataSupport.where("userId = ? and operType != 2", spfUser.getCurrUserId() + "")
                    .order("createTime desc").find(DBCAT.class);
            //回到主线程刷新UI
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                catAdapter = new ZiCeHistoryCatAdapter(this, dbCATS);
                lsv_info.setAdapter(catAdapter);
            });
        });
    }

    /**
     * Same as loadCATData, reading DBCOPD rows into a COPD adapter.
     */
    private void loadCOPDData(){
        loadTitle();

        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            List<DBCOPD> dbCOPDS = DataSupport.where("userId = ? and operType != 2", spfUser.getCurrUserId() + "")
                    .order("createTime desc").find(DBCOPD.class);
            //回到主线程刷新UI
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                copdAdapter = new ZiCeHistoryCopdAdapter(this, dbCOPDS);
                lsv_info.setAdapter(copdAdapter);
            });
        });
    }

    /**
     * Same as loadCATData, reading DBMRC rows into an mMRC adapter.
     */
    private void loadMMRCData(){
        loadTitle();

        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            List<DBMRC> dbMRCS = DataSupport.where("userId = ? and operType != 2", spfUser.getCurrUserId() + "")
                    .order("createTime desc").find(DBMRC.class);
            //回到主线程刷新UI
            ArchTaskExecutor.getInstance().postToMainThread(() -> {
                mrcAdapter = new ZiCeHistoryMrcAdapter(this, dbMRCS);
                lsv_info.setAdapter(mrcAdapter);
            });
        });
    }

    /**
     * Builds a drop-down menu of the other history screens, anchored under the tapped icon. Its
     * width is 180dp and its height is five 45dp rows. If dip2px converts at density 2, the height
     * is 90px × 5 = 450px.
     */
    private void showWindowSelect(View v1){
        try {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View popupView = mLayoutInflater.inflate(R.layout.layout_popupwindow_selftest, null);
            RelativeLayout rl_fev1 = popupView.findViewById(R.id.rl_fev1);          // Fev自测
            RelativeLayout rl_oxygen = popupView.findViewById(R.id.rl_oxygen);      // 血氧自测
            RelativeLayout rl_mmrc = popupView.findViewById(R.id.rl_mmrc);          // mmrc
            RelativeLayout rl_cat = popupView.findViewById(R.id.rl_cat);            // cat
            RelativeLayout rl_copd = popupView.findViewById(R.id.rl_copd);          // copd
            RelativeLayout rl_6mwt = popupView.findViewById(R.id.rl_6mwt);          // 6mwt

            // The layout has six rows, and at most one of them, the row for the current type, is
            // not made visible below; the height is sized for five.
            int visibleRows = 5;
            int popupWindow_height = DpSpPxUtils.dip2px(SelfTestPublicHistoryActivity.this, 45f) * visibleRows;

            popupWindowSelect = new PopupWindow(popupView, DpSpPxUtils.dip2px(SelfTestPublicHistoryActivity.this, 180f), popupWindow_height);
            // Focusable and touchable outside, together with a non-null background, lets a tap
            // outside the popup or the back key dismiss it.
            popupWindowSelect.setFocusable(true); // 设置PopupWindow可获得焦点
            popupWindowSelect.setOutsideTouchable(true); // 设置PopupWindow可触摸
            popupWindowSelect.setBackgroundDrawable(new ColorDrawable()); // 设置PopupWindow背景
            popupWindowSelect.setClippingEnabled(true);

            int[] location = new int[2];
            v1.getLocationInWindow(location);
            // The y value is the anchor's top in the window plus its height plus a 10dp gap. For
            // example, a top of 50px, a height of 120px and a 20px gap place the popup at y=170px.
            int y = location[1] + v1.getHeight() + DpSpPxUtils.dip2px(SelfTestPublicHistoryActivity.this, 10f);
            // With Gravity.END, the 10dp x offset is measured in from the right edge of the
            // window.
            popupWindowSelect.showAtLocation(v1, Gravity.TOP | Gravity.END, DpSpPxUtils.dip2px(SelfTestPublicHistoryActivity.this, 10f), y);

            // Rows for the other questionnaire types open a new instance of this activity through
            // jumpIntent, started on top of the current one.
            if(testType != SelfTest.TYPE_COPD){
                rl_copd.setVisibility(View.VISIBLE);
                rl_copd.setOnClickListener(v->{
                    // 跳转copd自测历史界面
                    popupWindowSelect.dismiss();
                    startActivity(SelfTestPublicHistoryActivity.jumpIntent(SelfTestPublicHistoryActivity.this, SelfTest.TYPE_COPD));
                });
            }

            if(testType != SelfTest.TYPE_CAT){
                rl_cat.setVisibility(View.VISIBLE);
                rl_cat.setOnClickListener(v->{
                    // 跳转cat自测历史界面
                    popupWindowSelect.dismiss();
                    startActivity(SelfTestPublicHistoryActivity.jumpIntent(SelfTestPublicHistoryActivity.this, SelfTest.TYPE_CAT));
                });
            }

            if(testType != SelfTest.TYPE_mMRC){
                rl_mmrc.setVisibility(View.VISIBLE);
                rl_mmrc.setOnClickListener(v->{
                    // 跳转mmrc自测历史界面
                    popupWindowSelect.dismiss();
                    startActivity(SelfTestPublicHistoryActivity.jumpIntent(SelfTestPublicHistoryActivity.this, SelfTest.TYPE_mMRC));
                });
            }

            // The FEV1, oxygen and 6MWT rows are always shown and open their screens through each
            // screen's own launcher.
            rl_fev1.setVisibility(View.VISIBLE);
            rl_fev1.setOnClickListener(v->{
                popupWindowSelect.dismiss();
                // 跳转Fev1自测历史界面
                startActivity(SelfTestFev1HistoryActivity.jumpIntent(SelfTestPublicHistoryActivity.this));
            });

            rl_oxygen.setVisibility(View.VISIBLE);
            rl_oxygen.setOnClickListener(v->{
                popupWindowSelect.dismiss();
                // 跳转oxygen自测历史界面
                startActivity(SelfTestBloodOxygenHistoryActivity.jumpIntent(SelfTestPublicHistoryActivity.this));
            });

            rl_6mwt.setVisibility(View.VISIBLE);
            rl_6mwt.setOnClickListener(v->{
                popupWindowSelect.dismiss();
                // 跳转6mwt历史界面
                ActivityJump.jumpSelfTest6mwtHistory(SelfTestPublicHistoryActivity.this);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
