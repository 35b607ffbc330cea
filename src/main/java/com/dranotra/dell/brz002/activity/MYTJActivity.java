/*
 * Shows a paged list of doctors fetched by POSTing to "doctor/list". The list can be filtered by
 * search text, sort order, professional title and hospital level. Each row can be favorited,
 * unfavorited, followed or opened for a text consultation. onCreate builds the option lists and
 * the adapter, then loads page 0; pull-to-refresh reloads page 0 and load-more asks for the next
 * page. Filter choices live in the param_* fields and doctorPos/levelPos, which getDoctorList
 * reads. Row actions arrive through MytjListener and store the row index in pos, which the
 * EventBus @Subscribe handlers read when the matching response bean is delivered.
 */
package com.dranotra.dell.brz002.activity;

import ResponseBean.ResponseCollectBean;
import ResponseBean.ResponseConsultCountBean;
import ResponseBean.ResponseDelCollectBean;

import adapter.DcotorSaiXuanAdapter;
import adapter.DcotorSelectAdapter;
import adapter.DoctorListAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bean.DoctorBean;
import bean.ResonseFollowApplyBean;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.dranotra.dell.brz002.manager.MYTJManagerApi;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.MyListView;
import custom.wbr.com.libconsult.activity.NewPatientZiXunActivity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.TelCheck;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

/**
 * Registers itself as the DoctorListAdapter listener, so the add/cancel favorite, consult and
 * follow buttons in each row call back into this activity with the row position.
 */
public class MYTJActivity extends AppCompatActivity implements DoctorListAdapter.MytjListener {

    private EditText edt_search;
    private EditText edt_realname;
    private EditText edt_remark;
    private ListView lsv_doctor;
    private LinearLayout linear_one;
    private LinearLayout linear_two;
    private SmartRefreshLayout smartRefreshLayout;
    private PopupWindow popupWindow;
    private PopupWindow popupWindowSelect;
    private PopupWindow popFollow;
    /**
     * Sort labels shown in the sort popup; a label's index plus one becomes param_orderByVal, so
     * "综合排序" sends 1.
     */
    private List<String> lst_select;
    private List<String> lst_level;
    private List<String> lst_zhichen;
    /**
     * Title labels chosen in the filter popup, sent unchanged as "proTitles" when non-empty.
     */
    private List<String> param_zhichen;
    /**
     * Level labels chosen in the filter popup, translated to short codes before being sent as
     * "hosLevels".
     */
    private List<String> param_level;
    private MYTJManagerApi mytjManagerApi;
    /**
     * Backing list shared with doctorListAdapter; it is mutated in place and then
     * notifyDataSetChanged is called, so it must not be reassigned after onCreate.
     */
    private List<DoctorBean.DoctorListBean> lst_doctor;
    private LoadingUtils loadingUtils;
    private DoctorBean doctorBean;
    private DoctorListAdapter doctorListAdapter;
    /**
     * Search keyword sent as "likeVal"; it starts from the "sousuo" intent extra and is replaced
     * by the search box on each search tap.
     */
    private String param_likeVal = "";
    /**
     * Sort code sent as "orderByVal": 0 until a sort option is picked, otherwise 1 to 3.
     */
    private int param_orderByVal = 0;
    /**
     * Daily consultation limit passed with the last consult request, compared against the server's
     * used count in the ResponseConsultCountBean handler.
     */
    private int count = 0;

    /**
     * Builds the Intent used by other screens to open this activity; callers may add a "sousuo"
     * extra to pre-fill the search.
     */
    public static Intent jumpIntent(Activity event) {
        return new Intent(event, MYTJActivity.class);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mingyituijian);

        ImageView iv_left = (ImageView) findViewById(R.id.iv_toolbar_left);
        TextView tv_text = (TextView) findViewById(R.id.tv_toolbar_title);
        // Registration must happen before any request is sent so the @Subscribe response handlers
        // can receive results; it is undone in onDestroy.
        EventManager.register(this);
        tv_text.setText("共呼吸精灵");

        iv_left.setVisibility(View.VISIBLE);
        iv_left.setOnClickListener(v -> finish());
        mytjManagerApi = new MYTJManagerApi();
        loadingUtils = LoadingUtils.newBuilder().withContext(this).build();
        lst_select = new ArrayList<>();
        lst_select.add("综合排序");
        lst_select.add("好评优先");
        lst_select.add("回复率");
        lst_level = new ArrayList<>();
        lst_level.add("三级甲等");
        lst_level.add("三级乙等");
        lst_level.add("三级丙等");
        lst_level.add("所有");
        lst_zhichen = new ArrayList<>();
        lst_zhichen.add("主任医师");
        lst_zhichen.add("副主任医师");
        lst_zhichen.add("主治医师");
        lst_zhichen.add("医师");
        // Both filter lists start empty, so the first request sends neither "proTitles" nor
        // "hosLevels".
        param_zhichen = new ArrayList<>();
        param_level = new ArrayList<>();
        // bindViews must run before the adapter is attached because it looks up lsv_doctor.
        bindViews();
        lst_doctor = new ArrayList<>();
        doctorListAdapter = new DoctorListAdapter(this, lst_doctor,this);
        lsv_doctor.setAdapter(doctorListAdapter);
        // Loads the first page straight away; later pages come only from the load-more listener.
        getDoctorList(0);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page timing begun in onResume, using the same string resource as the page name
        // so start and end pair up.
        MobclickAgent.onPageEnd(getString(R.string.MYTJActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.MYTJActivity));
        MobclickAgent.onResume(this);
    }

    /**
     * Looks up the views and wires search, refresh, load-more, row clicks and the two filter bars;
     * the refresh and load-more listeners are the only paths to getDoctorList after startup.
     */
    private void bindViews() {
        edt_search = (EditText) findViewById(R.id.edt_search);
        lsv_doctor = findViewById(R.id.lsv_doctor);
        smartRefreshLayout = findViewById(R.id.smartRefresh);
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
        View emptyView =  findViewById(R.id.emptyView);
        // The empty view is shown by the ListView whenever the adapter has no rows, for example
        // when a filter matches no doctor.
        lsv_doctor.setEmptyView(emptyView);

        linear_one = (LinearLayout) findViewById(R.id.linear_one);
        linear_two = (LinearLayout) findViewById(R.id.linear_two);
        findViewById(R.id.img_left).setOnClickListener(v -> {
            this.finish();
        });
        // Pre-fills the search box from the "sousuo" extra; without that extra param_likeVal
        // becomes null here until the search button is tapped.
        try {
            param_likeVal = getIntent().getStringExtra("sousuo");
            edt_search.setText(param_likeVal);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // An empty search box resets the keyword to "" rather than null; autoRefresh then fires
        // the refresh listener, which reloads page 0.
        findViewById(R.id.img_search).setOnClickListener(v -> {
            if (TextUtils.isEmpty(edt_search.getText().toString())) {
                param_likeVal = "";
            } else {
                param_likeVal = edt_search.getText().toString();
            }
            smartRefreshLayout.autoRefresh();
        });
        smartRefreshLayout.setOnRefreshListener(refreshLayout -> {
            getDoctorList(0);
        });

        // Increments the field page before the call, so after page 0 the next load-more asks for
        // page 1.
        smartRefreshLayout.setOnLoadMoreListener(refreshLayout -> {
            getDoctorList(++page);
        });

        // Opens the doctor detail screen, passing the row's id, its apply status as a string and
        // its favorite flag.
        lsv_doctor.setOnItemClickListener((parent, view, position, id) -> {
            Intent intent = new Intent(this, NewDoctorInfoActivity.class);
            intent.putExtra("doctorId",lst_doctor.get(position).getDocId());
            intent.putExtra("applyStatus",""+lst_doctor.get(position).getApplyStatus());
            Log.e("1231231312",""+lst_doctor.get(position).getApplyStatus());
            intent.putExtra("collect",doctorListAdapter.getList().get(position).isCollectFlag());
            startActivity(intent);
        });
        linear_one.setOnClickListener(v -> {
            showWindowSelect(linear_one, lst_select);
        });
        linear_two.setOnClickListener(v -> {
            showWindow(v, lst_zhichen, lst_level);
        });
    }

    /**
     * Current page number: reset to 0 by each refresh and incremented by each load-more;
     * getDoctorList also overwrites it with its argument.
     */
    private int page = 0;

    /**
     * Ends whichever SmartRefreshLayout animation is running, so the pull header or load-more
     * footer does not keep spinning after a response.
     */
    private void closeSmartRefresh() {
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            smartRefreshLayout.finishRefresh();
        }
        if (smartRefreshLayout.getState() == RefreshState.Loading) {
            smartRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Builds the JSON body from the current filter fields, posts it, and on response replaces the
     * list for page 0 or appends to it for later pages.
     */
    private void getDoctorList(int page) {
        this.page = page;
        JsonObject json = new JsonObject();
        // Pages hold 10 rows; page numbering starts at 0.
        json.addProperty("page", page);
        json.addProperty("size", 10);
        json.addProperty("orderByVal", param_orderByVal);
        json.addProperty("likeVal", param_likeVal);
        JsonArray array = new JsonArray();
        JsonArray array_dengji = new JsonArray();
        // "proTitles" is added only when titles were chosen, so an empty selection leaves the key
        // out of the body.
        if (param_zhichen != null && !param_zhichen.isEmpty()) {
            for (String str : param_zhichen) {
                array.add(str);
            }
            json.add("proTitles", array);
        }
        // Maps each chosen level label to its short form; "所有" empties the array and stops the
        // loop, so choosing "所有" sends "hosLevels" as [].
        if (param_level != null && !param_level.isEmpty()) {
            for (String s : param_level) {
                if (TextUtils.equals("所有", s)) {
                    array_dengji = new JsonArray();
                    break;
                }
                if (TextUtils.equals("三级甲等", s)) {
                    array_dengji.add("三甲");
                } else if (TextUtils.equals("三级乙等", s)) {
                    array_dengji.add("三乙");
                } else if (TextUtils.equals("三级丙等", s)) {
                    array_dengji.add("三丙");
                }
            }
            json.add("hosLevels", array_dengji);
        }
        // The request is asynchronous; the callback captures this call's page argument, which
        // decides whether the old rows are cleared.
        OkNet.post().url(SpfUser.getBaseUrl() + "doctor/list").upJson(json.toString())
                .build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult baseResult) {
                // Converts the response into a DoctorBean; a null bean or null doctor list leaves
                // lst_doctor unchanged.
                doctorBean = (DoctorBean) baseResult.convert(
                        new TypeToken<DoctorBean>() {
                        }.getType()
                );
                if (doctorBean != null && doctorBean.getDoctorList() != null) {
                    // Only page 0 clears the old rows; later pages append, so results accumulate
                    // across load-more calls.
                    if (page == 0) {
                        lst_doctor.clear();
                    }
                    lst_doctor.addAll(doctorBean.getDoctorList());
                }
                // The adapter is notified and the refresh animation closed even when no rows came
                // back.
                doctorListAdapter.notifyDataSetChanged();
                closeSmartRefresh();
            }
        });
    }

    /**
     * Indexes of the chosen title and level in the filter popup, or -1 when nothing is chosen;
     * they persist between openings of the popup.
     */
    private int doctorPos = -1;
    private int levelPos = -1;

    /**
     * 条件筛选窗口显示
     */
    private void showWindow(View v, List<String> lst_doctor, List<String> lst_level) {
        // Builds a full-screen filter popup with one grid for titles and one for levels, each with
        // its own single-selection adapter.
        View view = LayoutInflater.from(this).inflate(R.layout.popup_doctor_saixuan, null);
        GridView gv_one = (GridView) view.findViewById(R.id.gv_one);
        GridView gv_two = (GridView) view.findViewById(R.id.gv_two);
        TextView tv_bg = (TextView) view.findViewById(R.id.tv_bg);
        Button btn_reset = (Button) view.findViewById(R.id.btn_reset);
        Button btn_submit = (Button) view.findViewById(R.id.btn_submit);
        DcotorSaiXuanAdapter dctadapter = new DcotorSaiXuanAdapter(this, lst_doctor);
        gv_one.setAdapter(dctadapter);
        DcotorSaiXuanAdapter dcladapter = new DcotorSaiXuanAdapter(this, lst_level);
        gv_two.setAdapter(dcladapter);
        popupWindow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setClippingEnabled(true);
        popupWindow.setBackgroundDrawable(new ColorDrawable());
        popupWindow.showAsDropDown(v);
        dctadapter.notifyDataSetChanged();

        // Restores the previous selection when the popup is reopened, highlighting it and adding
        // it back to the param list.
        if (doctorPos != -1) {
            param_zhichen.add(lst_doctor.get(doctorPos));
            dctadapter.setSelectedPos(doctorPos);
            dctadapter.notifyDataSetChanged();
        }
        if (levelPos != -1) {
            param_level.add(lst_level.get(levelPos));
            dcladapter.setSelectedPos(levelPos);
            dcladapter.notifyDataSetChanged();
        }
        // Tapping a title replaces any earlier title choice, so at most one title is kept in
        // param_zhichen.
        gv_one.setOnItemClickListener((parent, view1, position, id) -> {
            param_zhichen.clear();
            param_zhichen.add(lst_doctor.get(position));
            doctorPos = position;
            dctadapter.setSelectedPos(position);
            dctadapter.notifyDataSetChanged();
        });
        dcladapter.notifyDataSetChanged();
        // Same single-choice rule for hospital level.
        gv_two.setOnItemClickListener((parent, view12, position, id) -> {
            param_level.clear();
            levelPos = position;
            param_level.add(lst_level.get(position));
            dcladapter.setSelectedPos(position);
            dcladapter.notifyDataSetChanged();

        });
        // tv_bg is the area outside the popup content; tapping it closes the popup without
        // reloading.
        tv_bg.setOnClickListener(v12 -> {
            if (popupWindow != null) {
                popupWindow.dismiss();
            }
        });
        // Clears every filter field, including the search keyword and sort order, and resets both
        // grids, but does not close the popup or reload.
        btn_reset.setOnClickListener(v1 -> {
            doctorPos = -1;
            levelPos = -1;
            dctadapter.setSelectedPos(-1);
            dctadapter.notifyDataSetChanged();
            dcladapter.setSelectedPos(-1);
            dcladapter.notifyDataSetChanged();
            param_likeVal = "";
            param_orderByVal = 0;
            // New lists are assigned here, so later requests see empty filters until something is
            // chosen again.
            param_zhichen = new ArrayList<>();
            param_level = new ArrayList<>();
        });
        // Empties the visible list at once, then reloads page 0 with the current filter fields.
        btn_submit.setOnClickListener(v2 -> {
            popupWindow.dismiss();
            this.lst_doctor.clear();
            doctorListAdapter.notifyDataSetChanged();
            getDoctorList(0);
        });

    }

    //排序
    private void showWindowSelect(View v, List<String> lst_select) {
        // Builds a full-screen sort popup; any exception during setup is printed and no popup is
        // shown.
        try {
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View view = inflater.inflate(R.layout.popup_doctor_select, null);
            MyListView lsv_select = (MyListView) view.findViewById(R.id.lsv_select);
            TextView tv_bg = (TextView) view.findViewById(R.id.tv_bg);
            DcotorSelectAdapter adapter = new DcotorSelectAdapter(this, lst_select);
            try {
                lsv_select.setAdapter(adapter);
            } catch (Exception e) {
                e.printStackTrace();
            }
            popupWindowSelect = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popupWindowSelect.setFocusable(true);
            popupWindowSelect.setOutsideTouchable(true);
            popupWindowSelect.setBackgroundDrawable(new ColorDrawable());
            popupWindowSelect.showAsDropDown(v);
            adapter.notifyDataSetChanged();
            lsv_select.setOnItemClickListener((parent, view1, position, id) -> {
                // Sort code is the row index plus one, for example "回复率" at index 2 sends
                // orderByVal 3.
                param_orderByVal = position + 1;
                adapter.setSelectedPos(position);
                adapter.notifyDataSetChanged();
                popupWindowSelect.dismiss();
                // Closing the popup and calling autoRefresh triggers the refresh listener, which
                // reloads page 0 with the new order.
                smartRefreshLayout.autoRefresh();
            });
            tv_bg.setOnClickListener(v1 -> {
                if (popupWindowSelect != null) {
                    popupWindowSelect.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Row index of the last row action; the response handlers read it to find the doctor to
     * update.
     */
    private int pos = 0;

    //收藏 取消
    @Override
    public void addCollect(int pos) {
        // Sends a favorite request carrying the current user's token and id together with the
        // doctor's details copied from the row.
        loadingUtils.show();
        DoctorBean.DoctorListBean doctorListBean = lst_doctor.get(pos);
        this.pos = pos;
        Map<String, Object> params = new HashMap<>();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("userId", SpfUser.getInstance().getCurrUserId());
        // "02" is the collectType used for doctors; the cancel request sends the same value.
        params.put("collectType", "02");
        params.put("collectId", doctorListBean.getDocId());
        params.put("collectUrl", doctorListBean.getDocImgStr());
        params.put("collectName", doctorListBean.getDocName());
        params.put("docHosId", doctorListBean.getHosId());
        params.put("docHosName", doctorListBean.getHosName());
        params.put("docOffId", doctorListBean.getDocOffId());
        params.put("docOffName", doctorListBean.getDocOffName());
        params.put("proTitle", doctorListBean.getProTitle());
        params.put("docAdept", doctorListBean.getDocAdept());
        params.put("feedbace", doctorListBean.getFeedbace());
        // The result comes back as a ResponseCollectBean, handled in onMessageEvent, which hides
        // the loading view.
        mytjManagerApi.addcollect(params);
    }

    @Override
    public void cancelCollect(int pos) {
        // Cancelling sends only token, type and doctor id; success is handled in the
        // ResponseDelCollectBean handler.
        loadingUtils.show();
        this.pos = pos;
        DoctorBean.DoctorListBean doctorListBean = lst_doctor.get(pos);
        Map<String, Object> params = new HashMap<>();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("collectType", "02");
        params.put("collectId", doctorListBean.getDocId());
        mytjManagerApi.delcollect(params);
    }

    //图文问诊
    @Override
    public void consultCount(int pos, int count) {
        // Asks the server how many consultations have been used with this doctor before opening
        // the consult screen.
        loadingUtils.show();
        this.pos = pos;
        // Stores the limit passed by the adapter for comparison when the count response arrives.
        this.count = count;

        DoctorBean.DoctorListBean doctorListBean = lst_doctor.get(pos);
        Map<String, Object> params = new HashMap<>();
        params.put("docId", doctorListBean.getDocId());
        mytjManagerApi.consultCount(params);

    }

    /**
     * Handles the consultation count: code 2 opens login, code 1 compares the stored limit with
     * the used count, and any other code shows the server message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseConsultCountBean event) {
        loadingUtils.hide();
        if (event != null) {
            int code = event.getCode();
            switch (code) {
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(this));
                    break;
                case 1:
                    // Opens the consult screen only when at least one consultation is left, for
                    // example limit 3 and 2 used gives 1 left and the screen opens, while 3 used
                    // gives 0 left and a toast.
                    if (count - event.getData() >= 1) {
                        DoctorBean.DoctorListBean doctorListBean = lst_doctor.get(pos);
                        startActivity(NewPatientZiXunActivity.jumpIntent(
                                this, doctorListBean.getDocId(), doctorListBean.getConsultSet().getConCost(),
                                doctorListBean.getDocName(), doctorListBean.getDocImgStr(), doctorListBean.getDocImgUrl(),
                                doctorListBean.getProTitle(),doctorListBean.getConsultStatus()
                        ));
                    } else {
                        ToastUtils.showToast(this, "今日咨询次数已达上限，请明天尽早咨询");
                    }
                    break;
                default:
                    ToastUtils.showToast(this, event.getMsg());
            }
        }
    }

    /**
     * Handles the unfavorite response; on code 1 the row at pos is marked not favorited and
     * redrawn.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseDelCollectBean event) {
        loadingUtils.hide();
        if (event != null) {
            int code = event.getCode();
            switch (code) {
                case 2:
                    startActivity(new Intent(this, UserLoginActivity.class));
                    break;
                case 1:
                    lst_doctor.get(pos).setCollectFlag(false);
                    doctorListAdapter.notifyDataSetChanged();
                    break;
                default:
                    ToastUtils.showToast(this, event.getMsg());
            }
        }
    }

    /**
     * Handles the favorite response; on code 1 the row at pos is marked favorited so the adapter
     * shows the filled state.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseCollectBean event) {
        loadingUtils.hide();
        if (event != null) {
            int code = event.getCode();
            switch (code) {
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(this));
                    break;
                case 1:
                    lst_doctor.get(pos).setCollectFlag(true);
                    doctorListAdapter.notifyDataSetChanged();
                    break;
                default:
                    ToastUtils.showToast(this, event.getMsg());
            }
        }
    }

    //关注
    @Override
    public void followApply(long docid, int pos) {
        // Gathers the current user's profile fields as request parameters; nothing is sent until
        // the user confirms in the follow popup.
        this.pos = pos;
        Map<String, Object> params = new HashMap<>();
        // The stored birth value is formatted to yyyy-MM-dd by TelCheck.timeFormat before sending.
        params.put("birthday", TelCheck.timeFormat(SpfUser.getInstance().getCurrUserBirth() + "", "yyyy-MM-dd"));
        params.put("sex", SpfUser.getInstance().getCurrUserSex());
        params.put("imgStr", SpfUser.getInstance().getCurrUserAvatar());
        params.put("imgUrl", SpfUser.getInstance().getCurrUserAvatar());
        params.put("height", SpfUser.getInstance().getCurrUserHeight());
        params.put("weight", SpfUser.getInstance().getCurrUserWeight());
        params.put("sickness", SpfUser.getInstance().getCurrUserSickness());
        params.put("docId", docid);
        showFollow(getWindow().getDecorView(), params);
    }

    /**
     * Handles the follow response; code 1 closes the follow popup and sets the row's apply status
     * to 10.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResonseFollowApplyBean event) {
        loadingUtils.hide();
        if (event != null) {
            int code = event.getCode();
            switch (code) {
                case 2:
                    startActivity(new Intent(this, UserLoginActivity.class));
                    break;
                case 1:
                    // popFollow is set by showFollow before any follow request can be sent, since
                    // the request is only made from its submit button.
                    popFollow.dismiss();
                    lst_doctor.get(pos).setApplyStatus(10);
                    doctorListAdapter.notifyDataSetChanged();
                    break;
                default:
                    ToastUtils.showToast(this, event.getMsg());
            }
        }
    }

    /**
     * Shows a centered full-screen form with a read-only real name and an editable message, and
     * sends the follow request when the user confirms.
     */
    private PopupWindow showFollow(View v, Map<String, Object> params) {
        try {
            View view = LayoutInflater.from(this).inflate(R.layout.pop_follow, null);
            edt_realname = (EditText) view.findViewById(R.id.edt_realname);
            edt_remark = (EditText) view.findViewById(R.id.edt_remark);
            Button btn_submit_follow = (Button) view.findViewById(R.id.btn_submit_follow);
            Button btn_cancel_follow = (Button) view.findViewById(R.id.btn_cancel_follow);
            // The real name comes from the saved user profile and cannot be edited here; the
            // message defaults to "我是" followed by that name.
            edt_realname.setText(SpfUser.getInstance().getCurrUserRealName());
            edt_realname.setEnabled(false);
            edt_remark.setText("我是" + SpfUser.getInstance().getCurrUserRealName());
            popFollow = new PopupWindow(view, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            popFollow.setClippingEnabled(true);
            popFollow.setFocusable(true);
            popFollow.setOutsideTouchable(true);
            popFollow.setBackgroundDrawable(new ColorDrawable());
            popFollow.showAtLocation(v, Gravity.CENTER, 0, 0);
            btn_submit_follow.setOnClickListener(v1 -> {
                String realName = edt_realname.getText().toString();
                String applyInfo = edt_remark.getText().toString();
                // An empty real name stops the submit with a toast; this can happen only if the
                // saved profile has no real name.
                if (TextUtils.isEmpty(realName)) {
                    ToastUtils.showToast(this, "真实姓名不能为空");
                    return;
                }
                // Adds the form fields to the shared params map captured from followApply, so a
                // second submit from the same popup overwrites the same keys.
                params.put("realname", realName);
                if (!TextUtils.isEmpty(realName)) {
                    params.put("applyInfo", applyInfo);
                }
                // The loading view stays up until the ResonseFollowApplyBean handler hides it.
                loadingUtils.show();
                mytjManagerApi.followApply(params);
            });
            btn_cancel_follow.setOnClickListener(v12 -> popFollow.dismiss());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Returns the popup; if setup threw, this is the previous popFollow or null.
        return popFollow;
    }

}
