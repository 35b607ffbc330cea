/*
 * Lets the user view and edit blood-oxygen alarm thresholds: a normal and a warning saturation
 * value, plus an upper and a lower heart-rate limit, each held in a text field. On creation it
 * fetches the user's own rules and fills the fields, or falls back to locally stored values when
 * the request fails, then fetches the count of doctor-set rules for a badge. Tapping the doctor
 * icon fetches doctor-set rules, groups them per doctor and shows them in a full-screen popup,
 * whose submit button copies the chosen group into the fields. Saving checks the fields, sends
 * four rules, and on success stores them locally and closes. Every request is asynchronous and
 * shares one loading dialog that each callback dismisses.
 */
package custom.wbr.com.funclibselftesting;

import adapter.WarnDoctorBloodAdapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.RequestWarnRuleBean;
import bean.RequestWarnRuleBean.UserWarningRulesBean;
import bean.RequestWarnSelectBean.UserWarningRuleBean;
import bean.ResponseDoctorWarnBlood;
import bean.ResponseDoctorWarnBloodDef;
import bean.ResponseWarnCount;
import bean.ResponseWarnSetting;
import bean.selfTestBaseData;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libdb.DBWarn;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import wbr.com.libbase.SpfUser;

public class UIBloodInfoActivity extends Activity {

    /**
     * tv_count is a badge for the number of doctor-set rules; the four edit fields are the only
     * source the save button reads from.
     */
    private TextView tv_title,tv_info,tv_count;
    private EditText edt_bloodNormal,edt_bloodWarn,edt_heartUp,edt_heartLow;
    private Button btn_save;
    /**
     * Shared by all four requests: each caller shows it before sending and both callbacks of each
     * request dismiss it.
     */
    private LoadingUtils brzProgressDialog;

    private PopupWindow popupWindow;
    private Button btn_submit,btn_cancel;
    private ListView lsv_warn;
    private WarnDoctorBloodAdapter warnDoctorAdapter;
    /**
     * Doctor rules regrouped so each entry holds one doctor and that doctor's rules; null until a
     * doctor query succeeds with at least one rule, and showWindow dereferences it, so the popup
     * must only open after it is set.
     */
    private ResponseDoctorWarnBloodDef responseDoctorWarnDef;                //医生告警规则
    /**
     * The doctor group the popup's submit button reads; preset to the first group before the popup
     * opens, so submitting without tapping a row uses that first group.
     */
    private ResponseDoctorWarnBloodDef.DataBean.WarningRulesBean selectWarnRule;         //选择医生的规则

    /**
     * Only builds an explicit intent for this screen; the caller still has to start it.
     */
    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, UIBloodInfoActivity.class);
        return intent;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // bindView must run before initData and setListener, because both use views it looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_xyy_info);

        brzProgressDialog = new LoadingUtils(this);
        bindView();
        initData();
        setListener();

        // The dialog is dismissed in the callbacks of the request below, and the success path
        // reopens it for the follow-up count query.
        brzProgressDialog.showLoading(this, "");
        UserWarningRuleBean rule = new UserWarningRuleBean();
        rule.setItemGroup("血氧");
        // Type 10 together with the item group asks for the user's own rules; the doctor query
        // built in bindView sends type 20 instead.
        Map map = new HashMap();
        map.put("type",10);
        map.put("userWarningRule",rule);
        warningruleSelect(this,map);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // Page start here and page end in onPause use the same string resource, so the analytics
        // library pairs them as one page visit.
        MobclickAgent.onPageStart(getString(R.string.UIBloodInfoActivity));
        MobclickAgent.onResume(this);
    }
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.UIBloodInfoActivity));
        MobclickAgent.onPause(this);
    }


    public PopupWindow showWindow(View parent, Context context)
    {
        // Inflates a fresh layout on every call, so the popup's buttons and list fields are
        // replaced each time the popup is shown.
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE);

        // 加载布局
        View view = layoutInflater.inflate(R.layout.pop_warn_doctor, null);
        btn_submit = (Button) view.findViewById(R.id.btn_submit);
        btn_cancel = (Button) view.findViewById(R.id.btn_cancel);
        lsv_warn = (ListView) view.findViewById(R.id.lsv_warn);

        // MATCH_PARENT in both directions makes the popup cover the whole parent window.
        popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);         //创建PopupWindow实例
        // The adapter gets its own list built from the grouped doctor rules, but clicks read from
        // responseDoctorWarnDef, so positions line up only because both lists hold the same groups
        // in the same order.
        warnDoctorAdapter = new WarnDoctorBloodAdapter(context,new ArrayList<>(responseDoctorWarnDef.getData().getWarningRules()));
        lsv_warn.setAdapter(warnDoctorAdapter);

        // Not focusable and not dismissed by outside touches, so only the submit and cancel
        // buttons close it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);


        lsv_warn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // The adapter highlights the tapped row, and the list is redrawn so the old
                // highlight clears.
                warnDoctorAdapter.setPos(position);
                warnDoctorAdapter.notifyDataSetChanged();
                selectWarnRule = responseDoctorWarnDef.getData().getWarningRules().get(position);
            }
        });

        //显示PopupWindow
        popupWindow.showAtLocation(parent, Gravity.CENTER, 0, 0);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // All four start at 0, so an item or operator missing from the chosen group shows
                // as "0" in its field after submit.
                int sys = 0;
                int dial = 0;
                int heart = 0;
                int xyBlood = 0;
                // Walks every rule of the chosen doctor; if two rules share an item name and
                // operator, the later one wins.
                for(ResponseDoctorWarnBlood.DataBean.WarningRulesBean rule:selectWarnRule.getLst_doctorWarnRule()){
                    if(rule.getItemName().equals("血氧饱和度")){
                        // For saturation, "<" is the warning value and any other operator is taken
                        // as the normal value; e.g. rules "< 90" and ">= 95" fill warning 90 and
                        // normal 95.
                        if(rule.getOperator().equals("<")){
                            xyBlood = rule.getValueNum();
                        }else{
                            sys = rule.getValueNum();
                        }

                    }
                    if(rule.getItemName().equals("心率")){

                        // For heart rate, "<" is the lower limit and any other operator the upper;
                        // e.g. "< 50" and "> 120" fill low 50 and up 120.
                        if(rule.getOperator().equals("<")){
                            dial = rule.getValueNum();
                        }else{
                            heart = rule.getValueNum();
                        }

                    }
                }
                // Only fills the fields; nothing is sent until the user presses save.
                edt_bloodNormal.setText(""+ sys);
                edt_bloodWarn.setText(""+ xyBlood);
                edt_heartUp.setText(""+ heart);
                edt_heartLow.setText(""+ dial);
                popupWindow.dismiss();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 关闭窗口
                popupWindow.dismiss();
            }
        });

        return popupWindow;
    }

    private void bindView(){

        tv_title = (TextView)findViewById(R.id.tv_title);
        tv_title.setText("个人设置");
        // The title bar's left view closes this screen without saving.
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_info = (TextView)findViewById(R.id.tv_info);
        tv_count = (TextView)findViewById(R.id.tv_count);
        edt_bloodNormal = (EditText)findViewById(R.id.edt_bloodNormal);
        edt_bloodWarn = (EditText)findViewById(R.id.edt_bloodWarn);
        edt_heartUp = (EditText)findViewById(R.id.edt_heartUp);
        edt_heartLow = (EditText)findViewById(R.id.edt_heartLow);
        btn_save = (Button)findViewById(R.id.btn_save);
        //查询医生设置的血氧告警规则
        findViewById(R.id.imgv_doctorSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                brzProgressDialog.showLoading(UIBloodInfoActivity.this, "");
                UserWarningRuleBean rule = new UserWarningRuleBean();
                rule.setItemGroup("血氧");
                Map map = new HashMap();
                // Type 20 asks for doctor-set rules; page 0 with size 10 requests one page of at
                // most ten rules.
                map.put("type",20);
                map.put("page",0);
                map.put("size",10);
                map.put("userWarningRule",rule);
                warningruleSelectDoctor(UIBloodInfoActivity.this,map);
            }
        });
    }
    private void initData(){

        // HTML markup so the text shows bold headings, colored terms and a line break once parsed.
        String strInfo = "<strong>血氧饱和度</strong>(<font color= '#5b8cff'>SpO2</font>)：是血液中被氧结合的氧合血红蛋白(<font color= '#5b8cff'>HbO2</font>)的容量占全部可结合的血红蛋白(<font color= '#5b8cff'>Hb，chemoglobin</font>)容量的百分比，即血液中血氧的浓度，它是呼吸循环的重要生理参数。"
                            +"<br><strong>PI是指血流灌注指数</strong>(<font color= '#5b8cff'>Perfusion Index，PI</font>), <font color= '#5b8cff'>PI</font>值反映了脉动血流情况，即反映了血流灌注能力。脉动的血流越大，脉动分量就越多，<font color= '#5b8cff'>PI</font>值就越大。因此，测量部位（皮肤、指甲、骨骼等影响）和病人本身的血流灌注情况（动脉血液的流动情况）都将影响PI值。";
        // Null image getter and tag handler, so only the standard tags in the string are rendered.
        tv_info.setText(Html.fromHtml(strInfo, null, null));
    }
    private void setListener(){

        //保存告警警示度
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                int bloodNormal = 0;
                int bloodWarn = 0;
                int heartUp = 0;
                int heartLow = 0;

                // Each field is parsed in order and the first one that fails, whether empty or not
                // a number, shows its own message and stops the save.
                try {
                    bloodNormal = Integer.parseInt(edt_bloodNormal.getText().toString());
                }catch (Exception e){
                    ToastUtils.showLength(UIBloodInfoActivity.this,"血氧正常值为空，请核对");
                    return;
                }

                try {
                    bloodWarn = Integer.parseInt(edt_bloodWarn.getText().toString());
                }catch (Exception e){
                    ToastUtils.showLength(UIBloodInfoActivity.this,"血氧警示值为空，请核对");
                    return;
                }

                try {
                    heartUp = Integer.parseInt(edt_heartUp.getText().toString());
                } catch (Exception e){
                    ToastUtils.showLength(UIBloodInfoActivity.this,"心率上限为空，请核对");
                    return;
                }

                try {
                    heartLow = Integer.parseInt(edt_heartLow.getText().toString());
                } catch (Exception e){
                    ToastUtils.showLength(UIBloodInfoActivity.this,"心率下限为空，请核对");
                    return;
                }
                // Normal saturation must be strictly above the warning value: 95 and 90 pass, 90
                // and 90 are rejected.
                if(bloodNormal <= bloodWarn){
                    ToastUtils.showLength(UIBloodInfoActivity.this,"血氧饱和度设置不正确，请核对");
                    return;
                }

                // The upper heart limit must be strictly above the lower: 100 and 60 pass, 60 and
                // 60 are rejected.
                if(heartUp <= heartLow) {
                    ToastUtils.showLength(UIBloodInfoActivity.this,"心率设置不正确，请核对");
                    return;
                }


                // Builds four rules, all of warning type 10 and item group "血氧", for the current
                // user.
                List<UserWarningRulesBean> list = new ArrayList<>();
                UserWarningRulesBean sysBean = new UserWarningRulesBean();
                sysBean.setItemGroup("血氧");
                sysBean.setItemName("血氧饱和度");
                // Normal saturation is sent as ">=" at level 10; warningruleSelect later reads
                // saturation back by level, so the level is what must stay paired with the right
                // field.
                sysBean.setOperator(">=");
                sysBean.setUserId(SpfUser.getInstance().getCurrUserId());
                sysBean.setValueNum(bloodNormal);
                sysBean.setValueRemark("");
                sysBean.setWarningType(10);
                sysBean.setWarningLevel(10);
                sysBean.setExtStr("");
                list.add(sysBean);

                UserWarningRulesBean xyBlood = new UserWarningRulesBean();
                xyBlood.setItemGroup("血氧");
                xyBlood.setItemName("血氧饱和度");
                xyBlood.setUserId(SpfUser.getInstance().getCurrUserId());
                xyBlood.setOperator("<");
                xyBlood.setValueNum(bloodWarn);
                xyBlood.setValueRemark("");
                xyBlood.setWarningType(10);
                // The saturation warning value is the only rule at level 20, which is how the
                // loader tells it apart from the normal value.
                xyBlood.setWarningLevel(20);
                xyBlood.setExtStr("");
                list.add(xyBlood);

                UserWarningRulesBean heartHigh = new UserWarningRulesBean();
                heartHigh.setItemGroup("血氧");
                heartHigh.setItemName("心率");
                heartHigh.setUserId(SpfUser.getInstance().getCurrUserId());
                // The two heart-rate rules share level 10, so the loader tells them apart by
                // operator: ">" for the upper limit and "<" for the lower.
                heartHigh.setOperator(">");
                heartHigh.setValueNum(heartUp);
                heartHigh.setValueRemark("");
                heartHigh.setWarningType(10);
                heartHigh.setWarningLevel(10);
                heartHigh.setExtStr("");
                list.add(heartHigh);

                UserWarningRulesBean heartLowBean = new UserWarningRulesBean();
                heartLowBean.setItemGroup("血氧");
                heartLowBean.setItemName("心率");
                heartLowBean.setUserId(SpfUser.getInstance().getCurrUserId());
                heartLowBean.setOperator("<");
                heartLowBean.setValueNum(heartLow);
                heartLowBean.setValueRemark("");
                heartLowBean.setWarningType(10);
                heartLowBean.setWarningLevel(10);
                heartLowBean.setExtStr("");
                list.add(heartLowBean);

                RequestWarnRuleBean requestWarnRuleBean = new RequestWarnRuleBean();
                requestWarnRuleBean.setUserWarningRules(list);
                // Dismissed by either callback in warningruleUpdate.
                brzProgressDialog.showLoading(UIBloodInfoActivity.this, "");
                warningruleUpdate(UIBloodInfoActivity.this,requestWarnRuleBean);
            }
        });
    }

    /**
     * 查询告警数
     * @param context
     * @param map
     */
    private void warningruleCount(final Context context, Map<String, Object> map) {

        // A service is created from HttpUtils' Retrofit on every call, and the map is turned into
        // the request body by HttpUtils.
        Retrofit retrofit = HttpUtils.getRetrofit(context);
        SelfTestingIHttpRequest tbrzBizHttpRequest = retrofit.create(SelfTestingIHttpRequest.class);
        Call<ResponseWarnCount> call = tbrzBizHttpRequest.warningruleCount(HttpUtils.getRequestBody(map));
        call.enqueue(new Callback<ResponseWarnCount>() {
            @Override
            public void onFailure(Call<ResponseWarnCount> call, Throwable throwable) {

                brzProgressDialog.dismissAll();

                // String.valueOf turns a null message into "null", so the contains check never
                // throws; a message naming a failed connection gets the service-down text, all
                // else the network text.
                if(String.valueOf(throwable.getMessage()).contains("Failed to connect to")){
                    ToastUtils.showLength(UIBloodInfoActivity.this,"连接失败，服务已断开");
                }else{
                    ToastUtils.showLength(UIBloodInfoActivity.this,"连接失败，请检查网络");
                }
            }

            @Override
            public void onResponse(Call<ResponseWarnCount> call, Response<ResponseWarnCount> response) {
                brzProgressDialog.dismissAll();
                try {
                    ResponseWarnCount remind = new ResponseWarnCount();
                    remind = response.body();
                    // Any code other than 1 shows the server message and leaves the badge as it
                    // was.
                    if(remind.getCode() != 1){
                        ToastUtils.showLength(UIBloodInfoActivity.this,remind.getMsg());
                        return;
                    }


                    try {

                        // A count of one or more shows the number in the badge; zero or less hides
                        // it and clears its text.
                        if(remind.getData().getCount() >=1){
                            tv_count.setText("" + remind.getData().getCount());
                            tv_count.setVisibility(View.VISIBLE);
                        }else{
                            tv_count.setText("");
                            tv_count.setVisibility(View.GONE);
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){

                }
            }
        });
    }


    /**
     * 根据用户查自己的规则
     * @param context
     * @param map
     */
    private void warningruleSelect(final Context context, Map<String, Object> map) {

        Retrofit retrofit = HttpUtils.getRetrofit(context);
        SelfTestingIHttpRequest tbrzBizHttpRequest = retrofit.create(SelfTestingIHttpRequest.class);
        Call<ResponseWarnSetting> call = tbrzBizHttpRequest.warningruleSelect(HttpUtils.getRequestBody(map));
        call.enqueue(new Callback<ResponseWarnSetting>() {
            @Override
            public void onFailure(Call<ResponseWarnSetting> call, Throwable throwable) {

                brzProgressDialog.dismissAll();

                if(String.valueOf(throwable.getMessage()).contains("Failed to connect to")){
                    ToastUtils.showLength(UIBloodInfoActivity.this,"连接失败，服务已断开");
                }else{
                    ToastUtils.showLength(UIBloodInfoActivity.this,"连接失败，请检查网络");
                }
                // Only on a transport failure do the fields fall back to the locally stored
                // values, which warningruleUpdate writes after each successful save.
                DBWarn dbWarn = DBWarn.getDbWarn(context);
                edt_bloodNormal.setText("" + dbWarn.bloodWarningLevel10);
                edt_bloodWarn.setText("" + dbWarn.bloodWarningLevel20);
                edt_heartUp.setText("" + dbWarn.heartUp);
                edt_heartLow.setText("" + dbWarn.heartLow);
            }

            @Override
            public void onResponse(Call<ResponseWarnSetting> call, Response<ResponseWarnSetting> response) {
                brzProgressDialog.dismissAll();
                try {
                    ResponseWarnSetting warnSetting = new ResponseWarnSetting();

                    warnSetting = response.body();
                    // A code other than 1 shows the server message and keeps whatever the fields
                    // held.
                    if(warnSetting.getCode() == 1){
                        try {
                            //显示设置值
                            for(ResponseWarnSetting.DataBean.WarningRulesBean warnRule: warnSetting.getData().getWarningRules()){

                                // Saturation rules are matched by warning level, 10 to the normal
                                // field and 20 to the warning field; rules at other levels are
                                // skipped.
                                if(warnRule.getItemName().equals("血氧饱和度")){
                                    if(warnRule.getWarningLevel() == 10){
                                        // The value is cast to int, dropping any fraction, so the
                                        // field always holds a whole number that the save button
                                        // can parse.
                                        edt_bloodNormal.setText("" + (int)warnRule.getValueNum());
                                    }
                                    if(warnRule.getWarningLevel() == 20){
                                        edt_bloodWarn.setText("" + (int)warnRule.getValueNum());
                                    }
                                }

                                // Heart-rate rules are matched by operator only, so a ">=" or "<="
                                // rule fills neither field.
                                if(warnRule.getItemName().equals("心率")){
                                    if(warnRule.getOperator().equals(">")){
                                        edt_heartUp.setText("" + (int)warnRule.getValueNum());
                                    }
                                    if(warnRule.getOperator().equals("<")){
                                        edt_heartLow.setText("" + (int)warnRule.getValueNum());
                                    }
                                }
                            }


                        }catch (Exception e){
                            // A failure inside the loop keeps fields already filled and skips the
                            // rest.
                            e.printStackTrace();
                        }
                    }else{
                        ToastUtils.showLength(UIBloodInfoActivity.this,warnSetting.getMsg());
                    }
                }catch (Exception e){

                }

                //查询医生设置告警规则数
                brzProgressDialog.showLoading(UIBloodInfoActivity.this, "");
                // This block runs after the code check whatever its result, so the badge count is
                // requested after every reply from the own-rules query, including an error code; a
                // failed request does not reach it.
                UserWarningRuleBean rule = new UserWarningRuleBean();
                rule.setItemGroup("血氧");
                Map map = new HashMap();
                map.put("userWarningRule",rule);
                warningruleCount(UIBloodInfoActivity.this,map);
            }
        });
    }
    /**
     * 查询医生设置的规则
     * @param context
     * @param map
     */
    private void warningruleSelectDoctor(final Context context, Map<String, Object> map) {

        Retrofit retrofit = HttpUtils.getRetrofit(context);
        SelfTestingIHttpRequest tbrzBizHttpRequest = retrofit.create(SelfTestingIHttpRequest.class);
        Call<ResponseDoctorWarnBlood> call = tbrzBizHttpRequest.warningruleSelectDoctor(HttpUtils.getRequestBody(map));
        call.enqueue(new Callback<ResponseDoctorWarnBlood>() {
            @Override
            public void onFailure(Call<ResponseDoctorWarnBlood> call, Throwable throwable) {

                brzProgressDialog.dismissAll();

                if(String.valueOf(throwable.getMessage()).contains("Failed to connect to")){
                    ToastUtils.showLength(UIBloodInfoActivity.this,"连接失败，服务已断开");
                }else{
                    ToastUtils.showLength(UIBloodInfoActivity.this,"连接失败，请检查网络");
                }
            }

            @Override
            public void onResponse(Call<ResponseDoctorWarnBlood> call, Response<ResponseDoctorWarnBlood> response) {
                // The badge is hidden as soon as doctor rules come back, before the reply is
                // checked.
                tv_count.setVisibility(View.GONE);
                brzProgressDialog.dismissAll();
                try {
                    ResponseDoctorWarnBlood warnSetting = new ResponseDoctorWarnBlood();

                    // Retrofit yields a null body for an unsuccessful HTTP status; the resulting
                    // exception is caught by the outer block, which ends the handler without a
                    // message.
                    warnSetting = response.body();
                    if(warnSetting.getCode() != 1){
                        ToastUtils.showLength(UIBloodInfoActivity.this,warnSetting.getMsg());
                        return;
                    }

                    try {

                        // An empty rule list ends with a message and leaves responseDoctorWarnDef
                        // as it was, so no popup opens.
                        if(warnSetting == null || warnSetting.getData().getWarningRules().size()<1){
                            ToastUtils.showLength(UIBloodInfoActivity.this,"暂无医生设置");
                            return;
                        }

                        //将同一个医生设置的告警规则分开
                        List<ResponseDoctorWarnBloodDef.DataBean.WarningRulesBean> listDoctor = new ArrayList<>();
                        List<ResponseDoctorWarnBlood.DataBean.WarningRulesBean> list;
                        // Groups rules per doctor in order of first appearance: the first rule
                        // seen for a doctor collects every still-unmarked rule with that doctor id
                        // and marks them. E.g. doctor ids 5, 7, 5 give a group of two rules for 5,
                        // then one for 7, and the third pass finds nothing left and adds no group.
                        for(int i=0;i<warnSetting.getData().getWarningRules().size();i++){

                            long lDocId = warnSetting.getData().getWarningRules().get(i).getDoctor().getDocId();
                            String strItemGroup = warnSetting.getData().getWarningRules().get(i).getItemName();

                            ResponseDoctorWarnBloodDef.DataBean.WarningRulesBean warnRule = new ResponseDoctorWarnBloodDef.DataBean.WarningRulesBean();
                            warnRule.setDoctor(warnSetting.getData().getWarningRules().get(i).getDoctor());

                            list = new ArrayList<>();
                            for(ResponseDoctorWarnBlood.DataBean.WarningRulesBean warn :warnSetting.getData().getWarningRules()){
                                // The marks are set on the response objects, which belong to this
                                // single reply, so a new query starts with no rules marked.
                                if(warn.getDoctor().getDocId().equals(lDocId) && !warn.isAdd()){
                                    list.add(warn);
                                    warn.setAdd(true);
                                }
                            }

                            // Skips passes whose doctor was already gathered, so each doctor
                            // appears once.
                            if(list.size()>=1) {
                                warnRule.setLst_doctorWarnRule(list);
                                listDoctor.add(warnRule);
                            }
                        }

                        ResponseDoctorWarnBloodDef.DataBean dataBean = new ResponseDoctorWarnBloodDef.DataBean();
                        dataBean.setWarningRules(listDoctor);
                        responseDoctorWarnDef = new ResponseDoctorWarnBloodDef();
                        responseDoctorWarnDef.setData(dataBean);

                        // Preselects the first group so submit has a rule to read even if no row
                        // is tapped.
                        selectWarnRule = responseDoctorWarnDef.getData().getWarningRules().get(0);
                        //调用popwindow
                        showWindow(UIBloodInfoActivity.this.getWindow().getDecorView(), UIBloodInfoActivity.this);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }catch (Exception e){

                }
            }
        });
    }
    /**
     * 更新用户的告警规则
     * @param context
     * @param urBean
     */
    private void warningruleUpdate(final Context context, RequestWarnRuleBean urBean) {

        Retrofit retrofit = HttpUtils.getRetrofit(context);
        SelfTestingIHttpRequest tbrzBizHttpRequest = retrofit.create(SelfTestingIHttpRequest.class);
        Call<selfTestBaseData<Map<String, String>>> call = tbrzBizHttpRequest.warningruleUpdate(HttpUtils.getRequestBody(urBean));
        call.enqueue(new Callback<selfTestBaseData<Map<String, String>>>() {
            @Override
            public void onFailure(Call<selfTestBaseData<Map<String, String>>> call, Throwable throwable) {

                brzProgressDialog.dismissAll();

                if(String.valueOf(throwable.getMessage()).contains("Failed to connect to")){
                    ToastUtils.showLength(UIBloodInfoActivity.this,"连接失败，服务已断开");
                }else{
                    ToastUtils.showLength(UIBloodInfoActivity.this,"连接失败，请检查网络");
                }
            }

            @Override
            public void onResponse(Call<selfTestBaseData<Map<String, String>>> call, Response<selfTestBaseData<Map<String, String>>> response) {
                brzProgressDialog.dismissAll();
                try {
                    selfTestBaseData<Map<String, String>> warnSetting = new selfTestBaseData<Map<String, String>>();
                    warnSetting = response.body();
                    // The server message is shown for success and failure alike; only code 1 goes
                    // on to store the values locally.
                    ToastUtils.showLength(UIBloodInfoActivity.this,warnSetting.getMsg());
                    if(warnSetting.getCode() != 1){
                        return;
                    }

                    // The local copy is written only after a successful server reply, and the
                    // activity then closes. The fields were validated before sending, so parsing
                    // them again yields the same numbers.
                    DBWarn dbWarn = DBWarn.getDbWarn(context);
                    dbWarn.bloodWarningLevel10 = Integer.parseInt(edt_bloodNormal.getText().toString());
                    dbWarn.bloodWarningLevel20 = Integer.parseInt(edt_bloodWarn.getText().toString());
                    dbWarn.heartUp = Integer.parseInt(edt_heartUp.getText().toString());
                    dbWarn.heartLow = Integer.parseInt(edt_heartLow.getText().toString());
                    dbWarn.saveOrUpdate();

                    finish();
                }catch (Exception e){

                }
            }
        });
    }

}
