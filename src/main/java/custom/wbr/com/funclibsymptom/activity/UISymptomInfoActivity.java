/*
 * Lets the user record symptoms for today or an earlier day of the current week, then submit them.
 * onCreate builds the views and loads the symptom list into lst_symptom, which the grid adapter
 * shares. currentSymptom loads the stored record for the day at offset current on the disk IO
 * thread, and handleSymptomUI then sets the grid checks, the free text and the temperature list on
 * the main thread. Submitting fills dbUserSymptom and a request map, may first offer to delete
 * that day's warning temperatures, saves locally and calls addsymp. Server results arrive as
 * EventBus events, so the screen registers on the bus in onCreate and onResume and unregisters in
 * onPause.
 */
package custom.wbr.com.funclibsymptom.activity;

import adapter.UISymptomAdapter;
import adapter.UISymptomTempAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import bean.ResponseMonitor;
import bean.ResponseSymptomDataBean;
import bean.UpdateSymptomBean;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.funclibsymptom.R;
import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.MyGridView;
import custom.wbr.com.libcommonview.RecyclerItemClickListener;
import custom.wbr.com.libcommonview.RecyclerViewItemLongClickListener;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libcommonview.dialog.BaseDialog;
import custom.wbr.com.libdb.BrzDbSymptom;
import custom.wbr.com.libdb.BrzDbTemp;
import custom.wbr.com.libdb.DBSymptom;
import custom.wbr.com.libnewwork.HttpUtils;

import http.IHttpRequest;
import http.SymptomManagerApi;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import retrofit2.Call;
import retrofit2.Response;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.CommonUtils;
import wbr.com.libbase.LogUtil;
import wbr.com.libbase.NextDayUtils;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;

public class UISymptomInfoActivity extends Activity  implements
        View.OnClickListener, UISymptomAdapter.LikeButtonAnimator {
    /**
     * Shared loading dialog. Every network path shows it, and the event handlers or the delete
     * callback dismiss it.
     */
    private LoadingUtils mLoadingUtils;
    private EditText edt_other;
    private MyGridView gv_symptom;
    private ImageView imgv_pre, imgv_next;
    private Button btn_submit;
    /**
     * Stays between -(week-1) and 0, because handleClickPre and handleClickNext only move it
     * inside that range. NextDayUtils turns it into the date text and the day key.
     */
    private int current = 0;//0表示今天，负数表示往前的天数
    private TextView tv_date;
    /**
     * Backing list shared with uiSymptomAdapter, so it is changed in place and never replaced. The
     * click handlers and adjustSubmit read indices 0 to 7 directly, so it must hold at least eight
     * entries.
     */
    private List<DBSymptom> lst_symptom;
    private UISymptomAdapter uiSymptomAdapter;
    /**
     * Record for the day being shown, with localStatus 2 when it was found in storage and 1 when
     * it is new. currentSymptom sets it on the disk IO thread and handleClickSubmit sets it on the
     * main thread; handleSymptomUI and addsymp read it afterwards.
     */
    private BrzDbSymptom dbUserSymptom;

    private RecyclerView mRecyclerView;
    private UISymptomTempAdapter mUISymptomTempAdapter;
    private View ll_temperature;
    private TextView tv_count;
    private View other_divider;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLoadingUtils = new LoadingUtils(this);
        setContentView(R.layout.ui_activity_symptom_info);
        EventBus.getDefault().register(this);
        initView();
        // Fills the list synchronously so the grid has cells at once. currentSymptom below
        // replaces the contents and sets the checks for the current day.
        lst_symptom = new ArrayList<>();
        List<DBSymptom> user = DBSymptom.getAllSymptom();
        lst_symptom.addAll(user);
        uiSymptomAdapter = new UISymptomAdapter(UISymptomInfoActivity.this, lst_symptom, UISymptomInfoActivity.this);
        gv_symptom.setStretchMode(GridView.STRETCH_COLUMN_WIDTH);
        gv_symptom.setGravity(Gravity.CENTER);
        gv_symptom.setAdapter(uiSymptomAdapter);
        gv_symptom.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Entry 0 excludes all the others. Checking any other cell clears 0, and a checked
                // 0 clears 1 to 7. For example, with 2 and 5 checked, tapping 0 leaves only 0
                // checked; tapping 3 then clears 0 and checks 3.
                lst_symptom.get(i).setChecked(!lst_symptom.get(i).isChecked());
                if (i != 0) {
                    lst_symptom.get(0).setChecked(false);
                }
                if (lst_symptom.get(0).isChecked()) {
                    lst_symptom.get(7).setChecked(false);
                    lst_symptom.get(1).setChecked(false);
                    lst_symptom.get(2).setChecked(false);
                    lst_symptom.get(3).setChecked(false);
                    lst_symptom.get(4).setChecked(false);
                    lst_symptom.get(5).setChecked(false);
                    lst_symptom.get(6).setChecked(false);
                }
                uiSymptomAdapter.notifyDataSetChanged();
                if (lst_symptom.get(i).isChecked()) {
                    adjustSubmit();
                }
            }
        });

        // Loads the stored record for today, since current is still 0 here.
        currentSymptom();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads the day when the screen returns from another activity, such as the temperature
        // record screen opened from ll_temperature, so that changes made there show up.
        currentSymptom();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onPause unregisters, so each resume must register again. The isRegistered check stops a
        // second registration on the first resume after onCreate, which EventBus would reject.
        if(!EventBus.getDefault().isRegistered(this))
        EventBus.getDefault().register(this);
        MobclickAgent.onPageStart(getString(R.string.UISymptomInfoActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        EventBus.getDefault().unregister(this);
        MobclickAgent.onPageEnd(getString(R.string.UISymptomInfoActivity));

        MobclickAgent.onPause(this);
    }

    /**
     * Builds the intent used to open this screen; it carries no extras.
     */
    public static Intent jumpIntent(Activity activity) {
        return new Intent(activity, UISymptomInfoActivity.class);
    }

    @Override
    public void likeButtonChange(int pos) {
        Log.e("postionpostionpostion", "" + pos);
        // Same exclusivity rule as the grid click handler, reached through the adapter callback.
        // Unlike that handler, which refreshes the submit button only when a cell is checked, this
        // path always calls adjustSubmit so the button follows the new selection.
        if (lst_symptom.get(pos).isChecked()) {
            lst_symptom.get(pos).setChecked(false);
        } else {
            lst_symptom.get(pos).setChecked(true);
            if (pos != 0) {
                lst_symptom.get(0).setChecked(false);
            }
        }
        if (lst_symptom.get(0).isChecked()) {
            lst_symptom.get(7).setChecked(false);
            lst_symptom.get(1).setChecked(false);
            lst_symptom.get(2).setChecked(false);
            lst_symptom.get(3).setChecked(false);
            lst_symptom.get(4).setChecked(false);
            lst_symptom.get(5).setChecked(false);
            lst_symptom.get(6).setChecked(false);
        }
        uiSymptomAdapter.notifyDataSetChanged();
        adjustSubmit();
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_submit) {
            handleClickSubmit();
        } else if (id == R.id.imgv_pre) {
            handleClickPre();
        } else if (id == R.id.imgv_next) {
            handleClickNext();
        }
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(UpdateSymptomBean result) {
        mLoadingUtils.dismissAll();
        if (result != null) {
            switch (result.getCode()) {
                case 1:
                    Map<String, Object> map = new HashMap<>();
                    map.put("token", SpfUser.getInstance().getCurrUserToken());
                    map.put("lastSync", BrzDbSymptom.getHttpLastSync(UISymptomInfoActivity.this));
                    SymptomManagerApi api = new SymptomManagerApi();
                    mLoadingUtils.showLoading(UISymptomInfoActivity.this, "");
                    api.downloadsymp(this, map);
                    break;
                case 2:
                    ActivityJump.jumpUserLoginActivity(UISymptomInfoActivity.this);
                    break;
                default:
                    if (!TextUtils.isEmpty(result.getMsg()))
                        ToastUtils.showLength(UISymptomInfoActivity.this, result.getMsg());
                    finish();
                    break;
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseSymptomDataBean result) {
        mLoadingUtils.dismissAll();
        if (result != null) {
            switch (result.getCode()) {
                case 1:
                    finish();
                    break;
                case 2:
                    ActivityJump.jumpUserLoginActivity(UISymptomInfoActivity.this);
                    break;
                default:
                    ToastUtils.showLength(UISymptomInfoActivity.this, result.getMsg());
                    break;
            }
        }
    }

    /**
     * When isHightTemperature is true, nothing is saved until the dialog is confirmed; cancel just
     * closes the dialog. On confirm, the warning temperatures are deleted and the record is stored
     * on the disk IO thread, and the request goes out only after that work is done, from the main
     * thread. Otherwise the record is stored on the calling thread and the request is sent at
     * once.
     */
    private void addsymp(boolean isHightTemperature, final Map<String, Object> map) {
        if (isHightTemperature) {
            new BaseDialog.Builder(UISymptomInfoActivity.this)
                    .setContentView(R.layout.dialog_custom)
                    .setText(R.id.dialog_message, "当天有发热的体温记录，是否同步删除？")
                    .setOnClickListener(R.id.dialog_confirm, new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            // Disabled before the background work starts so a second tap cannot
                            // submit the same day twice while the request is in flight.
                            btn_submit.setEnabled(false);
                            dialog.dismiss();
                            mLoadingUtils.showLoading(UISymptomInfoActivity.this, "");
                            ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                                @Override
                                public void run() {
                                    delInvalidTemp(true);
                                    dbUserSymptom.localOperation(UISymptomInfoActivity.this, dbUserSymptom.localStatus);
                                    ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            SymptomManagerApi api = new SymptomManagerApi();
                                            api.addsymp(UISymptomInfoActivity.this, map);
                                        }
                                    });
                                }
                            });
                        }
                    })
                    .setOnClickListener(R.id.dialog_cancel, new BaseDialog.OnClickListener() {
                        @Override
                        public void onClick(BaseDialog dialog, View view) {
                            dialog.dismiss();
                        }
                    })
                    .create().show();
        } else {
            dbUserSymptom.localOperation(UISymptomInfoActivity.this, dbUserSymptom.localStatus);
            btn_submit.setEnabled(false);
            mLoadingUtils.showLoading(UISymptomInfoActivity.this, "");
            SymptomManagerApi api = new SymptomManagerApi();
            api.addsymp(UISymptomInfoActivity.this, map);
        }

    }

    //控制确定按钮是否可以点击：选择了症状或填写了其他症状时可点
    private boolean adjustSubmit() {
        boolean enabled;
        String str = edt_other.getText().toString();
        int length = str.length();
        // Counter shows length against 120, for example "125/120" in the alternate color when the
        // text is too long. Length changes only the color, never whether the button is enabled.
        tv_count.setText(length + "/" + 120);
        if (length > 120) {
            tv_count.setTextColor(getResources().getColor(R.color.color_25544));
        } else {
            tv_count.setTextColor(getResources().getColor(R.color.color_153153153));
        }
        boolean chooseSymptom = lst_symptom.get(0).isChecked() || lst_symptom.get(1).isChecked() || lst_symptom.get(2).isChecked()
                || lst_symptom.get(3).isChecked() || lst_symptom.get(4).isChecked() || lst_symptom.get(5).isChecked()
                || lst_symptom.get(6).isChecked() || lst_symptom.get(7).isChecked();
        // Whitespace-only text does not count as other symptoms, so it alone cannot enable the
        // button.
        boolean other = !TextUtils.isEmpty(edt_other.getText().toString().trim());
        enabled = chooseSymptom || other;
        btn_submit.setEnabled(enabled);
        return enabled;
    }

    /**
     * Reloads the symptom list and the record for the day at offset current on the disk IO thread,
     * then updates the views on the main thread. lst_symptom is cleared and refilled on the
     * main thread just before handleSymptomUI calls notifyDataSetChanged.
     */
    private void currentSymptom() {
        ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                final List<DBSymptom> user = DBSymptom.getAllSymptom();
                // The false argument gives the day key format that time2Stamp parses as yyyy-MM-dd
                // and that the temperature groups are keyed by.
                String nextDay = NextDayUtils.getNext(current, false);
                final BrzDbSymptom dbI = BrzDbSymptom.loadValidBySymDay(UISymptomInfoActivity.this, TimeUtils.time2Stamp(nextDay, "yyyy-MM-dd"));
                final TreeMap<String, List<BrzDbTemp>> map = BrzDbTemp.groupAll(UISymptomInfoActivity.this);
                // The same found-or-new choice as in handleClickSubmit. A new record gets a
                // time-based symId and the placeholder sym "099", so handleSymptomUI always has a
                // non-null sym to test against.
                if (dbI != null) {
                    dbUserSymptom = dbI;
                    dbUserSymptom.localStatus = 2;
                } else {
                    dbUserSymptom = new BrzDbSymptom();
                    dbUserSymptom.symId = System.currentTimeMillis();
                    dbUserSymptom.sym = "099";
                    dbUserSymptom.localStatus = 1;
                }
                ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                    @Override
                    public void run() {
                        lst_symptom.clear();
                        lst_symptom.addAll(user);
                        // A day with no temperature records gets an empty list, so handleSymptomUI
                        // shows the divider and the adapter is cleared.
                        List<BrzDbTemp> temps = map.get(nextDay);
                        if (null == temps) {
                            temps = new ArrayList<>();
                        }
                        handleSymptomUI(temps);
                    }
                });
            }
        });
    }

    /**
     * With realDel false it only reports whether the day at offset current has a warning
     * temperature. With realDel true it also deletes each warning record through delTemperature,
     * which does network I/O, so that form must run off the main thread.
     */
    private boolean delInvalidTemp(boolean realDel) {
        boolean isHightTemperature = false;
        String nextDay = NextDayUtils.getNext(current, false);
        List<BrzDbTemp> lstDb = BrzDbTemp.loadAllByDay(nextDay);
        LogUtil.d("logger.info", "delInvalidTemp " + nextDay);
        for (BrzDbTemp itemDbTemperature : lstDb) {
            if (itemDbTemperature.isWarning(UISymptomInfoActivity.this)) {
                LogUtil.d("logger.info", "delInvalidTemp " + itemDbTemperature.temperature);
                isHightTemperature = true;
                if (realDel) delTemperature(itemDbTemperature);
            }
        }
        return isHightTemperature;
    }

    private boolean delTemperature(BrzDbTemp dbTemp) {
        // The local mark with status -1 is applied first, whatever the server later answers.
        dbTemp.localOperation(UISymptomInfoActivity.this, -1);

        IHttpRequest request = HttpUtils.getRetrofit(UISymptomInfoActivity.this).create(IHttpRequest.class);
        Call<ResponseMonitor> call = request.delMonitor(HttpUtils.getRequestBody(dbTemp.getDelMap()));
        try {
            // call.execute is a blocking Retrofit call, so this method must not run on the main
            // thread, where Android rejects network access.
            Response<ResponseMonitor> response = call.execute();
            if (response.isSuccessful()) {
                ResponseMonitor body = response.body();
                if (null != body) {
                    // Returns true only for code 1. Code 2 opens login, other codes show a toast
                    // posted to the main thread, and an unsuccessful response, a null body or an
                    // IOException all return false.
                    if (body.code == 2) {
                        ActivityJump.jumpUserLoginActivity(UISymptomInfoActivity.this);

                        return false;
                    } else if (body.code == 1) {
                        return true;
                    } else {
                        ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                            @Override
                            public void run() {
                                ToastUtils.showShort(UISymptomInfoActivity.this, "删除失败");
                            }
                        });
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    private void handleClickNext() {
        String str;
        // Moves one day forward only while in the past, so current never goes above 0. At 0 the
        // tap just reloads today.
        if (current <= -1) {
            current++;
            str = NextDayUtils.getNext(current);
            tv_date.setText(str);
        }
        if (current == 0) {
            imgv_next.setImageResource(R.drawable.unselectedright);
        }
        currentSymptom();
    }

    private void handleClickPre() {
        String next;
        int week = CommonUtils.getWeek();
        // When week is 1, current can go only from 0 to -1. For week 2 or more, it can go back
        // while current > -week+1. For example, week 3 allows 0 to -1 to -2 and then shows the
        // toast; week 2 allows only -1.
        if (week == 1) {
            if (current == 0) {
                current--;
                next = NextDayUtils.getNext(current);
                tv_date.setText(next);
                currentSymptom();
                // Any day in the past can move forward again, so the next arrow switches to its
                // active image.
                if (current != 0)
                    imgv_next.setImageResource(R.drawable.selectedright);
            } else {
                ToastUtils.showLength(UISymptomInfoActivity.this, "今天是周一，上周记录不能修改，谢谢");
            }
        }
        if (week >= 2) {
            if (current > -week + 1) {
                current--;
                next = NextDayUtils.getNext(current);
                tv_date.setText(next);
                currentSymptom();
                if (current != 0)
                    imgv_next.setImageResource(R.drawable.selectedright);
            } else {
                ToastUtils.showLength(UISymptomInfoActivity.this, "上周记录不能修改，谢谢");
            }
        }
    }

    private void handleClickSubmit() {
        long stamp;
        String nextDay = NextDayUtils.getNext(current, false);
        // Reads storage again on the main thread instead of trusting dbUserSymptom, so a record
        // saved since the last load is updated and not duplicated.
        final BrzDbSymptom dbI = BrzDbSymptom.loadValidBySymDay(UISymptomInfoActivity.this, TimeUtils.time2Stamp(nextDay, "yyyy-MM-dd"));
        stamp = System.currentTimeMillis();
        if (dbI != null) {
            dbUserSymptom = dbI;
            dbUserSymptom.localStatus = 2;
        } else {
            dbUserSymptom = new BrzDbSymptom();
            dbUserSymptom.symId = stamp;
            dbUserSymptom.sym = "099";
            dbUserSymptom.localStatus = 1;
            // createTime is set only for new records; an existing record keeps its original value,
            // which is what the map sends.
            dbUserSymptom.createTime = TimeUtils.stamp2Time(stamp, "yyyy-MM-dd HH:mm:ss");
        }
        dbUserSymptom.updateTime = TimeUtils.stamp2Time(stamp, "yyyy-MM-dd HH:mm:ss");
        dbUserSymptom.symDay = TimeUtils.time2Stamp(nextDay, "yyyy-MM-dd");
        dbUserSymptom.symOther = edt_other.getText().toString();
        try {
            Set<String> symptomId = new HashSet<>();
            // Collects the ids of all checked cells. Using a set collapses duplicates, and
            // removing "" drops cells that have no id before setToString builds sym.
            for (int i = 0; i < lst_symptom.size(); i++) {
                if (lst_symptom.get(i).isChecked()) {
                    symptomId.add(lst_symptom.get(i).symptomId);
                }
            }
            symptomId.remove("");
            dbUserSymptom.sym = BrzDbSymptom.setToString(symptomId);
            LogUtil.d("logger.symptom", "save sym=" + dbUserSymptom.sym);

            // This check uses the untrimmed free text, unlike adjustSubmit.
            if (TextUtils.isEmpty(dbUserSymptom.sym) && TextUtils.isEmpty(dbUserSymptom.symOther)) {
                ToastUtils.showLength(UISymptomInfoActivity.this, "请选择您的症状");
                return;
            }

            // Request body for the add call, built from the record fields just set. updateTime is
            // formatted again from the current time instead of reusing the record's value.
            final Map<String, Object> map = new HashMap();
            map.put("token", SpfUser.getInstance().getCurrUserToken());
            map.put("symId", dbUserSymptom.symId);
            map.put("createTime", dbUserSymptom.createTime);
            map.put("updateTime", TelCheck.timeFormat(System.currentTimeMillis() + "", "yyyy-MM-dd HH:mm:ss"));
            map.put("symDay", dbUserSymptom.symDay);
            map.put("symType", "001");
            map.put("sym", dbUserSymptom.sym);
            map.put("symOther", dbUserSymptom.symOther);

            // 已选症状"005"时不提示删除当天的发热体温记录
            boolean isHightTemperature = false;
            if (!dbUserSymptom.containsSymptom("005")) {
                isHightTemperature = delInvalidTemp(false);
            }
            addsymp(isHightTemperature, map);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void handleSymptomUI(List<BrzDbTemp> list) {
        // Stored text longer than 120 characters is cut to its first 119 before display. Empty
        // stored text leaves whatever the field already holds.
        if (!TextUtils.isEmpty(dbUserSymptom.symOther)) {
            edt_other.setText(dbUserSymptom.symOther.length() > 120 ? dbUserSymptom.symOther.substring(0, 119) : dbUserSymptom.symOther);
        }

        // The divider is shown only when the day has no temperature records.
        other_divider.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);

        for (int i = 0; i < lst_symptom.size(); i++) {
            DBSymptom dbI = lst_symptom.get(i);
            // A cell is checked when its symptomId occurs anywhere in the sym text, since contains
            // is a substring test on the joined string, not a set lookup.
            dbI.setChecked(dbUserSymptom.sym.contains(dbI.symptomId));
        }
        mUISymptomTempAdapter.setData(list);
        uiSymptomAdapter.notifyDataSetChanged();
        // Recomputes the counter and button state from the reloaded checks and text.
        adjustSubmit();
    }

    private void initView() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView tv_title = findViewById(R.id.tv_title);
        tv_title.setText("症状录入");
        edt_other = findViewById(R.id.edt_other);
        gv_symptom = findViewById(R.id.gridview);
        imgv_pre = findViewById(R.id.imgv_pre);
        imgv_next = findViewById(R.id.imgv_next);
        tv_date = findViewById(R.id.tv_date);
        tv_date.setText(NextDayUtils.getNext(current));
        mRecyclerView = findViewById(R.id.rv_temperature);
        ll_temperature = findViewById(R.id.ll_temperature);
        btn_submit = findViewById(R.id.btn_submit);
        other_divider = findViewById(R.id.other_divider);
        tv_count = findViewById(R.id.tv_count);

        Drawable drawable_14ba = getResources().getDrawable(R.drawable.ui_shape_5b8cff_5_0);
        Drawable drawable_c1 = getResources().getDrawable(R.drawable.shape_rectangle_153153153_5);

        // The enabled state goes first, because a StateListDrawable uses the first matching entry.
        // The empty state set matches every state, so it must come last as the disabled fallback.
        StateListDrawable stateListDrawable = new StateListDrawable();
        stateListDrawable.addState(new int[]{android.R.attr.state_enabled}, drawable_14ba);
        stateListDrawable.addState(new int[]{}, drawable_c1);

        btn_submit.setBackground(stateListDrawable);

        imgv_pre.setOnClickListener(this);
        imgv_next.setOnClickListener(this);
        btn_submit.setOnClickListener(this);

        if (current == 0)
            imgv_next.setImageResource(R.drawable.unselectedright);

        // Each edit recomputes the counter and the button state through adjustSubmit.
        edt_other.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                adjustSubmit();
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        ll_temperature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = null;
                try {
                    // Target activity is resolved by class name and given the day offset as
                    // "current". If the class cannot be loaded, the exception is printed and
                    // nothing opens.
                    intent = new Intent(UISymptomInfoActivity.this, Class.forName("com.dranotra.dell.brz002.activity.TemperatureRecordActivity"));
                    intent.putExtra("current", current);
                    startActivity(intent);
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        });
        mRecyclerView.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        mUISymptomTempAdapter = new UISymptomTempAdapter(this, R.layout.item_symptom_temperature_liner);
        mRecyclerView.setAdapter(mUISymptomTempAdapter);
        DividerItemDecoration decoration = new DividerItemDecoration(this, DividerItemDecoration.VERTICAL);
        decoration.setDrawable(Objects.requireNonNull(ContextCompat.getDrawable(this, R.drawable.divider)));
        mRecyclerView.addItemDecoration(decoration);
        mRecyclerView.addOnChildAttachStateChangeListener(new RecyclerItemClickListener(null, new RecyclerViewItemLongClickListener() {
            @Override
            public boolean onClick(final int position, View itemView) {
                new BaseDialog.Builder(UISymptomInfoActivity.this)
                        .setContentView(R.layout.dialog_custom)
                        .setText(R.id.dialog_message, "是否删除该条体温记录")
                        .setOnClickListener(R.id.dialog_confirm, new BaseDialog.OnClickListener() {
                            @Override
                            public void onClick(BaseDialog dialog, View view) {
                                dialog.dismiss();
                                // The position can be stale once the list reloads, so
                                // getItemOrNull is used and a null item skips the delete.
                                final BrzDbTemp brzDbTemp = mUISymptomTempAdapter.getItemOrNull(position);
                                mLoadingUtils.showLoading(UISymptomInfoActivity.this, "");
                                if (null != brzDbTemp)
                                    ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
                                        @Override
                                        public void run() {
                                            // Deletes on the disk IO thread, because
                                            // delTemperature blocks on the network. Afterwards the
                                            // day is reloaded on the main thread so the list and
                                            // the divider reflect the removal.
                                            delTemperature(brzDbTemp);
                                            ArchTaskExecutor.getInstance().postToMainThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    mLoadingUtils.dismissAll();
                                                    currentSymptom();
                                                }
                                            });
                                        }
                                    });
                            }
                        })
                        .setOnClickListener(R.id.dialog_cancel, new BaseDialog.OnClickListener() {
                            @Override
                            public void onClick(BaseDialog dialog, View view) {
                                dialog.dismiss();
                            }
                        })
                        .create().show();
                return false;
            }
        }, mRecyclerView));
    }
}
