/*
 * Shows one doctor's profile and lets the patient start a consultation or apply to follow the
 * doctor. onCreate sends the doctor-info request and starts an automatic refresh. Network
 * callbacks wrap each result in a bean and post it on the default EventBus, and the @Subscribe
 * handlers apply it on the main thread. The refresh runs as a chain: the comment request goes
 * first, and its handler then sends the posts request. The posts handler closes the refresh.
 * initData copies doctor fields into this activity's fields, and the click listeners read them, so
 * those listeners only have real values after the doctor-info response has been applied.
 */
package com.dranotra.dell.brz002.activity;

import ResponseBean.ResponseArgumentBean;
import ResponseBean.ResponseDoctorInfoBean;
import ResponseBean.ResponseWoTieZiBean;

import adapter.ArgumentAdapter;
import adapter.NewTieZiAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bean.DoctorInfo;
import bean.ResonseFollowApplyBean;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.dranotra.dell.brz002.manager.MYTJManagerApi;
import com.dranotra.dell.brz002.manager.TieZilManagerApi;
import com.google.gson.reflect.TypeToken;
import com.scwang.smart.refresh.header.MaterialHeader;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libconsult.activity.NewPatientZiXunActivity;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import utils.CommonUtils;
import utils.TelCheck;

import wbr.com.libbase.LoaderFactory;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 咨询的医生详情页
 */

public class NewDoctorInfoActivity extends AppCompatActivity {

    /**
     * Pull-to-refresh container. Its refresh starts the comment-then-posts chain, and only the
     * posts handler finishes the refresh.
     */
    private SmartRefreshLayout smartRefreshLayout;
    /**
     * Built in onCreate and shown before the doctor-info request and before a follow submit. Each
     * event handler hides it as its first step.
     */
    private LoadingUtils loadingUtils;
    Button btn_wenzhen;
    private Button btn_follow;
    private ImageView imgv_doctor;
    private TextView tv_title, tv_doctorname, tv_department, tv_hospitalName, tv_score, tv_shanchang, tv_jianjie;
    /**
     * Backing list of the posts adapter. initData replaces it, and the posts handler creates it
     * only if it is still null.
     */
    private List<ResponseWoTieZiBean.DataBean.PostListBean> lst_tiezi;
    private ListView lsv_tiezi;
    private NewTieZiAdapter adapter;
    private ArgumentAdapter argumentAdapter;

    ImageView imgv_doctor_argument,imgv_xingxing_argument;
    TextView tv_userName_argument,tv_content_argument,tv_date_argument;
    /**
     * Backing list of the comment adapter. It is created only in initData.
     */
    private List<ResponseArgumentBean.DataBean.CommentListBean> lst_argument;
    private ListView lsv_argument;
    /**
     * A new popup is built on every showFollow call. The apply-result handler dismisses whichever
     * one is current.
     */
    private PopupWindow popFollow;
    private EditText edt_realname,edt_remark;
    private Button btn_submit_follow,btn_cancel_follow;
    /**
     * docId and the fields below are copied from DoctorInfo at the end of initData. Until then
     * they hold Java defaults (0, 0.0, null), and the click listeners would send those.
     */
    private long docId;
    private double money;//医生定的问诊费用
    private String realName;//同问诊医生姓名
    private String imgStr,imgUrl,proTitle;
    private int consultStatus;

    public NewDoctorInfoActivity() {
    }

    /**
     * applyStatus is read by initData and by the follow click. 10 shows "申请中", 20 shows "已跟随", and
     * any other value shows the enabled "跟随" button.
     */
    public static Intent jumpIntent(Activity activity, long docId,int applyStatus) {
        Intent intent = new Intent(activity, NewDoctorInfoActivity.class);
        intent.putExtra("docId", docId);
        intent.putExtra("applyStatus", applyStatus);
        return intent;
    }

    /**
     * Receives the doctor-info result built in onCreate's callback. Code 1 fills the page through
     * initData, and other codes show the server message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseDoctorInfoBean bean) {
        loadingUtils.hide();
        if (bean != null) {
            switch (bean.getCode()) {
                case 1:
                    initData(bean);
                    break;
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(this));
                default:
                    ToastUtils.showToast(this, bean.getMsg());
                    break;
            }
        }
    }

    /**
     * Receives the comment result from the refresh listener. Code 1 replaces the list contents
     * with the returned comment list, and code 2 opens the login screen.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseArgumentBean bean) {
        loadingUtils.hide();
        if (bean != null) {
            try {
                switch (bean.getCode()) {
                    case 1:
                        // Clearing first keeps only the latest response in the list. The request
                        // asks for page 0 with size 1.
                        lst_argument.clear();
                        lst_argument.addAll(bean.getData().getCommentList());
                        argumentAdapter.notifyDataSetChanged();
                        break;
                    case 2:
                        startActivity(UserLoginActivity.jumpIntent(NewDoctorInfoActivity.this));
                        break;
                    default:
                        ToastUtils.showToast(this, bean.getMsg());
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // Runs whatever code the comment response carried, even for a null bean. Each comment
        // result therefore triggers the posts request: token, page 0, size 5, collectType "03".
        TieZilManagerApi tieZilManagerApi = new TieZilManagerApi();
        Map<String, Object> params = new HashMap<>();
        params.put("token", SpfUser.getInstance().getCurrUserToken());
        params.put("page", 0);
        params.put("size", 5);
        params.put("collectType", "03");
        tieZilManagerApi.postPrivate(params);
    }

    /**
     * Receives the posts result, the last step of the refresh chain.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseWoTieZiBean bean) {
        loadingUtils.hide();
        // The refresh header is finished here rather than in the comment handler, so the spinner
        // stays until the posts response arrives.
        closeSmartRefresh();
        if (bean != null) {
            switch (bean.getCode()) {
                case 1:
                    // lst_tiezi and adapter are normally created in initData. This creates both if
                    // that has not happened yet.
                    if (lst_tiezi == null) {
                        lst_tiezi = new ArrayList<>();
                        adapter = new NewTieZiAdapter(this, lst_tiezi);
                        lsv_tiezi.setAdapter(adapter);
                        lsv_tiezi.setEmptyView(findViewById(R.id.emptyView));
                    }
                    lst_tiezi.clear();
                    lst_tiezi.addAll(bean.getData().getPostList());
                    adapter.notifyDataSetChanged();
                    break;
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(NewDoctorInfoActivity.this));
                    break;
                default:
                    ToastUtils.showToast(this, bean.getMsg());
                    break;
            }
        }
    }

    /**
     * Receives the result of the follow application sent from the popup's submit button.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResonseFollowApplyBean bean) {
        loadingUtils.hide();
        if (bean != null) {
            switch (bean.getCode()) {
                case 1:
                    popFollow.dismiss();
                    // On a successful apply the button takes the same grey "申请中" look as
                    // applyStatus 10, and the intent extra is set to 10 so the guard in the follow
                    // click blocks a second apply.
                    getIntent().putExtra("applyStatus", 10);
                    btn_follow.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_153153153_5));//设置背景色
                    btn_follow.setText("申请中");
                    break;
                case 2:
                    startActivity(UserLoginActivity.jumpIntent(NewDoctorInfoActivity.this));
                    break;
                default:
                    ToastUtils.showToast(this, bean.getMsg());
                    break;
            }
        }
    }

    /**
     * bindView must run before setListener because setListener attaches listeners to fields that
     * bindView assigns. Registration comes before any request so the result events find this
     * subscriber.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_doctor_info);
        bindView();
        setListener();
        EventManager.register(this);
        loadingUtils = LoadingUtils.newBuilder().withContext(this).build();
        loadingUtils.show();
        Map<String, Object> params = new HashMap<>();
        // Extras.get returns the boxed long stored by jumpIntent. It goes into the JSON body
        // unchanged.
        params.put("docId", getIntent().getExtras().get("docId"));

        // The callback turns the BaseResult into a ResponseDoctorInfoBean with code, message and a
        // DoctorInfo converted through a Gson TypeToken. It then posts the bean, and the
        // subscriber's ThreadMode.MAIN delivers it on the UI thread.
        OkNet.post().url(SpfUser.getBaseUrl()+"doctor/doctorinfo")
                .upJson(params)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult baseResult) {
                        ResponseDoctorInfoBean data = new ResponseDoctorInfoBean();
                        data.setCode(baseResult.getResultCode());
                        data.setMsg(baseResult.getResultMsg());
                        DoctorInfo doctorInfo = baseResult.convert(new TypeToken<DoctorInfo>() {}.getType());
                        data.setData(doctorInfo);
                        EventBus.getDefault().post(data);
                    }

                });
        // Fires the OnRefreshListener set in setListener, which sends the comment request. It runs
        // alongside the doctor-info request, so either response can arrive first.
        smartRefreshLayout.autoRefresh();

    }

    /**
     * Unregistering here stops handlers from touching views after the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    /**
     * The page-end and page-start calls use the same string resource, so the analytics page
     * session is paired across onResume and onPause.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.NewDoctorInfoActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.NewDoctorInfoActivity));
        MobclickAgent.onResume(this);
    }

    /**
     * Caches view references and wires the back arrow to finish().
     */
    private void bindView() {
        btn_follow=findViewById(R.id.btn_follow);
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("医生详情");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        btn_wenzhen = (Button) findViewById(R.id.btn_wenzhen);
        imgv_doctor = (ImageView) findViewById(R.id.imgv_doctor);
        tv_doctorname = (TextView) findViewById(R.id.tv_doctorname);
        tv_department = (TextView) findViewById(R.id.tv_department);
        tv_hospitalName = (TextView) findViewById(R.id.tv_hospitalName);
        tv_score = (TextView) findViewById(R.id.tv_score);
        tv_shanchang = (TextView) findViewById(R.id.tv_shanchang);
        tv_jianjie = (TextView) findViewById(R.id.tv_jianjie);
        lsv_tiezi = (ListView) findViewById(R.id.lsv_tiezi);

        imgv_doctor_argument = (ImageView) findViewById(R.id.imgv_doctor_argument);
        tv_userName_argument = (TextView) findViewById(R.id.tv_userName_argument);
        tv_content_argument = (TextView) findViewById(R.id.tv_content_argument);
        lsv_argument = (ListView) findViewById(R.id.lsv_argument);
        tv_date_argument = (TextView) findViewById(R.id.tv_date_argument);
        imgv_xingxing_argument = (ImageView) findViewById(R.id.imgv_xingxing_argument);

        smartRefreshLayout = (SmartRefreshLayout) findViewById(R.id.smartRefresh);
        smartRefreshLayout.setRefreshHeader(new MaterialHeader(this));
        // With translation off, the header draws over the content instead of pushing it down.
        smartRefreshLayout.setEnableHeaderTranslationContent(false);
    }

    /**
     * 关闭刷新
     */
    private void closeSmartRefresh() {
        //刷新
        if (smartRefreshLayout.getState() == RefreshState.Refreshing) {
            smartRefreshLayout.finishRefresh();
        }
        //加载
        if (smartRefreshLayout.getState() == RefreshState.Loading) {
            smartRefreshLayout.finishLoadMore();
        }
    }

    /**
     * Fills the profile, sets both buttons' look and enabled state, creates fresh list adapters,
     * and caches the values the listeners need.
     */
    private void initData(ResponseDoctorInfoBean bean) {
        DoctorInfo docInfo = bean.getData();
        // With no data the page stays blank, and the lists and adapters are not created.
        if (docInfo == null) return;
        btn_wenzhen.setText("问诊" + "(" + docInfo.consultSet.conCost + "元/次" + ")");
        String imageUrl = docInfo.imgStr;
        LoaderFactory.getInstance().getImage().displayImage(imageUrl, imgv_doctor, R.drawable.doctor, SpfUser::getRealUrl);
        tv_doctorname.setText(docInfo.docName);
        tv_department.setText("" + docInfo.proTitle + "  " + docInfo.docOffName);
        tv_hospitalName.setText(docInfo.hosName);
        tv_score.setText("" + docInfo.feedbace + "%");
        tv_shanchang.setText(docInfo.docAdept);
        tv_jianjie.setText(docInfo.docIntro);

        // getInt returns 0 when the extra is absent, which falls into the enabled "跟随" branch.
        if(getIntent().getExtras().getInt("applyStatus")==10){//10: 申请中   20: 已跟随
            btn_follow.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_153153153_5));//设置背景色
            btn_follow.setText("申请中");
        }else if(getIntent().getExtras().getInt("applyStatus")==20){
            btn_follow.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_153153153_5));//设置背景色
            btn_follow.setText("已跟随");
        }else{
            btn_follow.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_96162245_5));//设置背景色
            btn_follow.setText("跟随");
        }

        // Runs after the applyStatus branch and overrides its enabled state. When followStatus is
        // not 1, the button is greyed and disabled but keeps whatever text was set above.
        if(docInfo.followStatus!=1){  //0 医生不允许患者跟随1：允许
            btn_follow.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_153153153_5));//设置背景色
            btn_follow.setEnabled(false);
        }else{
            btn_follow.setEnabled(true);
        }

        // Consultation needs consultStatus 1 and, in addition, either "每天" in conTime or today's
        // weekday string from getWeekOfDate found inside conTime. For example, if conTime lists
        // two weekdays and today matches neither, the button is greyed and disabled.
        if (docInfo.consultStatus != 1) {
            //设置背景
            btn_wenzhen.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_153153153_5));
            btn_wenzhen.setEnabled(false);
        } else {
            btn_wenzhen.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_96162245_5));//设置背景色
            btn_wenzhen.setEnabled(true);
            if (docInfo.consultSet.conTime.contains("每天")) {
                btn_wenzhen.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_96162245_5));//设置背景色
                btn_wenzhen.setEnabled(true);
            } else {
                String weeks = CommonUtils.getWeekOfDate(new Date());
                if (docInfo.consultSet.conTime.contains(weeks)) {
                    btn_wenzhen.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_96162245_5));//设置背景色
                    btn_wenzhen.setEnabled(true);
                } else {
                    btn_wenzhen.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_153153153_5));
                    btn_wenzhen.setEnabled(false);
                }
            }
        }
        // Checked last so it overrides the schedule result. A doctor viewing their own profile
        // cannot open a consultation with themselves.
        if (docInfo.docId == SpfUser.getInstance().getCurrUserId()) {
            btn_wenzhen.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_153153153_5));
            btn_wenzhen.setEnabled(false);
        }

        // New lists and adapters are created on every call. Posts or comments already shown by an
        // earlier response are dropped until the next refresh fills the new lists.
        lst_tiezi = new ArrayList<>();
        lst_argument = new ArrayList<>();
        argumentAdapter = new ArgumentAdapter(NewDoctorInfoActivity.this,lst_argument);
        lsv_argument.setAdapter(argumentAdapter);
        lsv_argument.setEmptyView(findViewById(R.id.emptyView_argument));

        adapter = new NewTieZiAdapter(this, lst_tiezi);
        lsv_tiezi.setAdapter(adapter);
        lsv_tiezi.setEmptyView(findViewById(R.id.emptyView));
        ScrollView scrollView = ((ScrollView) NewDoctorInfoActivity.this.findViewById(R.id.scrollView));
        scrollView.smoothScrollBy(0, 0);

        // These cached values are passed to the consultation screen and sent with the follow
        // application.
        this.docId = docInfo.docId;//同问诊保存的参数
        this.money = docInfo.consultSet.conCost;
        this.realName = docInfo.docName;
        this.imgStr = docInfo.imgStr;
        this.imgUrl = docInfo.imgUrl;
        this.proTitle = docInfo.proTitle;
        this.consultStatus = docInfo.consultStatus;
    }

    /**
     * Attaches the click and refresh listeners. The comment and post rows pass docId as a string,
     * which is "0" before initData has run.
     */
    private void setListener() {
        findViewById(R.id.linear_argument).setOnClickListener(new View.OnClickListener() {//用户评论
            @Override
            public void onClick(View v) {
                 startActivity(UsArgumentListActivity.jumpIntent(NewDoctorInfoActivity.this,docId+""));
            }
        });

        findViewById(R.id.linear_tiezi).setOnClickListener(new View.OnClickListener() {//跟帖
            @Override
            public void onClick(View v) {
                startActivity(UsTieZiListActivity.jumpIntent(NewDoctorInfoActivity.this, docId + ""));
            }
        });

        btn_wenzhen.setOnClickListener(new View.OnClickListener() {// 新增问诊
            @Override
            public void onClick(View v) {
                // Hands the consultation screen the doctor's id, fee, name, images, title and
                // consult status cached by initData.
                startActivity(NewPatientZiXunActivity.jumpIntent(NewDoctorInfoActivity.this,docId,money,realName,imgStr,imgUrl,proTitle,consultStatus));
            }
        });
        // Each refresh, automatic or pulled, requests comment page 0 with size 1. The callback
        // builds a ResponseArgumentBean and posts it to the comment handler.
        smartRefreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(RefreshLayout refreshlayout) {
                Map<String, Object> params = new HashMap<>();
                // Reads docId from the intent rather than the cached field, so this request is
                // correct even before initData has run.
                params.put("commentedId", getIntent().getExtras().get("docId"));
                params.put("page", 0);
                params.put("size", 1);
                OkNet.post().url(SpfUser.getBaseUrl()+"comment/list")
                        .upJson(params)
                        .build()
                        .enqueue(new BaseResultCall() {
                            @Override
                            public void onComplete(BaseResult baseResult) {
                                ResponseArgumentBean data = new ResponseArgumentBean();
                                ResponseArgumentBean.DataBean dataBean = baseResult.convert(new TypeToken<ResponseArgumentBean.DataBean>() {}.getType());
                                data.setCode(baseResult.getResultCode());
                                data.setData(dataBean);
                                data.setMsg(baseResult.getResultMsg());
                                EventBus.getDefault().post(data);
                            }
                        });

            }
        });
        // Builds the application body from the stored user profile plus docId, then opens the
        // confirmation popup. Submitting the popup completes the body.
        btn_follow.setOnClickListener(new View.OnClickListener() {// 新增跟随医生
            @Override
            public void onClick(View view) {
                // Already applying (10) or following (20), according to the intent extra (set to 10
                // after a successful apply), means no second application popup.
                if (getIntent().getExtras().getInt("applyStatus") == 10 || getIntent().getExtras().getInt("applyStatus") == 20) {
                    return;
                }
                Map<String, Object> params = new HashMap<>();
                // The stored birth value is turned into a string and formatted as yyyy-MM-dd. The
                // same avatar value is sent as both imgStr and imgUrl.
                params.put("birthday", TelCheck.timeFormat(""+SpfUser.getInstance().getCurrUserBirth(),"yyyy-MM-dd"));
                params.put("sex",SpfUser.getInstance().getCurrUserSex());
                params.put("imgStr", SpfUser.getInstance().getCurrUserAvatar());
                params.put("imgUrl", SpfUser.getInstance().getCurrUserAvatar());
                params.put("height",SpfUser.getInstance().getCurrUserHeight());
                params.put("weight",SpfUser.getInstance().getCurrUserWeight());
                params.put("sickness",SpfUser.getInstance().getCurrUserSickness());
                params.put("docId", docId);
                // The decor view serves only as the anchor that the popup is shown over.
                showFollow(getWindow().getDecorView(),params);
            }
        });
    }


    /**
     * Inflates the follow popup, rebinding the popup field references to the new views. The same
     * params map is captured by the submit listener and filled in on submit. Any exception is
     * printed, and the current popFollow is returned.
     */
    private PopupWindow showFollow(View contentView,Map<String, Object> params) {
        try {
            LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View popView = mLayoutInflater.inflate(R.layout.pop_follow, null);
            edt_realname = (EditText) popView.findViewById(R.id.edt_realname);
            edt_remark = (EditText) popView.findViewById(R.id.edt_remark);
            btn_submit_follow = (Button) popView.findViewById(R.id.btn_submit_follow);
            btn_cancel_follow = (Button) popView.findViewById(R.id.btn_cancel_follow);
            edt_realname.setText(SpfUser.getInstance().getCurrUserRealName());
            // The real name comes from the stored profile and cannot be edited. The remark is
            // prefilled as "我是" followed by that name and can be changed.
            edt_realname.setEnabled(false);
            edt_remark.setText("我是"+SpfUser.getInstance().getCurrUserRealName());
            // Full-screen, focusable and outside-touchable. Setting a background drawable lets
            // outside touches and back dismiss the popup.
            popFollow = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            popFollow.setFocusable(true);
            popFollow.setOutsideTouchable(true);
            popFollow.setBackgroundDrawable(new ColorDrawable());
            popFollow.showAtLocation(contentView, Gravity.CENTER, 0, 0);
            //提交报名
            btn_submit_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String realName = edt_realname.getText().toString();
                    String remark = edt_remark.getText().toString();

                    // With the name field disabled, this only triggers when the stored real name
                    // is empty. A toast is shown and nothing is sent.
                    if (TextUtils.isEmpty(realName)) {
                        ToastUtils.showToast(NewDoctorInfoActivity.this, "真实姓名不能为空");
                        return;
                    }
                    // Submitting again writes the same keys into the shared map, so the latest
                    // text replaces earlier values.
                    params.put("realname",realName);
                    if (!TextUtils.isEmpty(realName)) {
                        params.put("applyInfo",remark);
                    }
                    // The loading indicator stays up until the ResonseFollowApplyBean handler
                    // hides it.
                    loadingUtils.show();
                    MYTJManagerApi myTjManagerApi = new MYTJManagerApi();
                    myTjManagerApi.followApply(params);
                }
            });
            //关闭弹窗
            btn_cancel_follow.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the popup. The params map is dropped, and the next follow
                    // click builds a new one.
                    popFollow.dismiss();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        return popFollow;
    }
}
