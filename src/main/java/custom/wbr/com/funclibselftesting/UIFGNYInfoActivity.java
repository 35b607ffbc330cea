/*
 * Lets the current user view, edit and save two FEV1% warning thresholds, a normal bound and a
 * warn bound, and shows reference values computed from the stored profile. onCreate starts a chain
 * of calls. warningruleSelect fills the two edit fields, then its response handler calls
 * warningruleCount to update the count badge; if the select call fails, the fields are filled from
 * the DBWarn cache instead. Saving validates the fields and posts two rules through
 * warningruleUpdate, which caches the same values on success. The doctor icon loads doctors'
 * rules, groups them per doctor, and lets the user copy one doctor's values into the fields. All
 * calls share one LoadingUtils dialog: it is shown before each request and dismissed in every
 * callback.
 */
package custom.wbr.com.funclibselftesting;

import adapter.WarnDoctorFev1Adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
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
import bean.RequestWarnSelectBean;
import bean.ResponseWarnCount;
import bean.ResponseWarnDoctorFEV1;
import bean.ResponseWarnDoctorFEV1Def;
import bean.ResponseWarnSetting;
import bean.selfTestBaseData;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libdb.DBWarn;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.UserUtils;
import wbr.com.libbase.TelCheck;

/**
 * Single screen with no saved-state handling: every onCreate reloads the thresholds from the
 * server and recomputes the reference values.
 */
public class UIFGNYInfoActivity extends Activity {
    private TextView tv_title;
    private EditText edt_fev1Normal, edt_fev1Warn;
    private Button btn_save, btn_submit, btn_cancel;
    private LoadingUtils brzProgressDialog;
    private TextView tv_count;
    /**
     * One entry per doctor, each holding that doctor's rules. It is rebuilt on each successful
     * doctor query and read by index from the popup's item clicks.
     */
    private List<ResponseWarnDoctorFEV1Def> responseDoctorWarnDef;
    private PopupWindow popupWindow;
    private ListView lsv_warn;
    private WarnDoctorFev1Adapter warnDoctorAdapter;
    /**
     * The doctor group that the popup's submit button reads. It is preset to the first group, so
     * submitting without tapping a row uses the first doctor.
     */
    private ResponseWarnDoctorFEV1Def selectWarnRule;

    /**
     * Explicit intent with no extras; the screen reads everything it needs from stored user data
     * and the server.
     */
    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, UIFGNYInfoActivity.class);
        return intent;
    }

    /**
     * Must run after setContentView, since it looks views up by id. The doctor-icon listener reads
     * brzProgressDialog only when clicked, so creating that helper after this call still works.
     */
    private void bindView() {
        tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("个人设置");
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tv_count = (TextView) findViewById(R.id.tv_count);
        edt_fev1Normal = (EditText) findViewById(R.id.edt_fev1Normal);
        edt_fev1Warn = (EditText) findViewById(R.id.edt_fev1Warn);
        btn_save = (Button) findViewById(R.id.btn_save);
        findViewById(R.id.imgv_doctorSetting).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                brzProgressDialog.showLoading(UIFGNYInfoActivity.this, "");
                // The doctor query uses the same item group as the other requests, with type 20
                // and paging fields page 0 and size 10. The user's own query in onCreate uses type
                // 10 and sends no paging fields.
                RequestWarnSelectBean.UserWarningRuleBean userWarningRuleBean = new RequestWarnSelectBean.UserWarningRuleBean();
                userWarningRuleBean.setItemGroup("肺功能");
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("type", 20);
                paramMap.put("page", 0);
                paramMap.put("size", 10);
                paramMap.put("userWarningRule", userWarningRuleBean);
                warningruleSelectDoctor(UIFGNYInfoActivity.this, paramMap);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_fgny_info);
        bindView();
        // Must exist before the showLoading call below and before any click reaches a listener
        // that uses it.
        brzProgressDialog = new LoadingUtils(this);
        setListener();
        brzProgressDialog.showLoading(this, "");
        RequestWarnSelectBean.UserWarningRuleBean userWarningRuleBean = new RequestWarnSelectBean.UserWarningRuleBean();
        userWarningRuleBean.setItemGroup("肺功能");
        Map<String, Object> paramMap = new HashMap<>();
        paramMap.put("type", 10);
        paramMap.put("userWarningRule", userWarningRuleBean);
        // The count request is not sent here; it is chained from this call's response handler, so
        // the two requests run one after the other.
        warningruleSelect(UIFGNYInfoActivity.this, paramMap);
        // Runs synchronously from stored profile data and does not wait for the network.
        initCanKaoZhi();
    }

    /**
     * Only the save button is wired here. The popup's buttons are wired each time showWindow
     * builds a new popup.
     */
    private void setListener() {
        btn_save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int fev1Normal = 0, fev1Warn = 0;
                try {
                    // Integer.parseInt throws on empty text and on non-integers such as "85.5".
                    // Both cases show the same toast and stop before any request is sent.
                    fev1Normal = Integer.parseInt(edt_fev1Normal.getText().toString());
                } catch (Exception ex) {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "肺功能正常值为空，请核对");
                    return;
                }
                try {
                    fev1Warn = Integer.parseInt(edt_fev1Warn.getText().toString());
                } catch (Exception ex) {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "肺功能警示值为空，请核对");
                    return;
                }
                // The normal bound must be strictly above the warn bound. Normal 80 with warn 80
                // is rejected; normal 80 with warn 60 passes.
                if (fev1Normal <= fev1Warn) {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "肺功能和度设置不正确，请核对");
                    return;
                }
                // Two rules on item "fev1%", both with warningType 10. Level 10 uses ">=" with the
                // normal value, and level 20 uses "<" with the warn value. warningruleSelect later
                // maps these levels back to the fields, and showWindow maps the "<" operator to
                // the warn field.
                List<RequestWarnRuleBean.UserWarningRulesBean> userWarningRulesList = new ArrayList<>();
                RequestWarnRuleBean.UserWarningRulesBean userWarningRulesBean1 = new RequestWarnRuleBean.UserWarningRulesBean();
                userWarningRulesBean1.setItemGroup("肺功能");
                userWarningRulesBean1.setItemName("fev1%");
                userWarningRulesBean1.setOperator(">=");
                // Both rules carry the current user id read from SpfUser at click time.
                userWarningRulesBean1.setUserId(SpfUser.getInstance().getCurrUserId());
                userWarningRulesBean1.setValueNum(fev1Normal);
                userWarningRulesBean1.setValueRemark("");
                userWarningRulesBean1.setWarningType(10);
                userWarningRulesBean1.setWarningLevel(10);
                userWarningRulesBean1.setExtStr("");
                userWarningRulesList.add(userWarningRulesBean1);
                RequestWarnRuleBean.UserWarningRulesBean userWarningRulesBean2 = new RequestWarnRuleBean.UserWarningRulesBean();
                userWarningRulesBean2.setItemGroup("肺功能");
                userWarningRulesBean2.setItemName("fev1%");
                userWarningRulesBean2.setUserId(SpfUser.getInstance().getCurrUserId());
                userWarningRulesBean2.setOperator("<");
                userWarningRulesBean2.setValueNum(fev1Warn);
                userWarningRulesBean2.setValueRemark("");
                userWarningRulesBean2.setWarningType(10);
                userWarningRulesBean2.setWarningLevel(20);
                userWarningRulesBean2.setExtStr("");
                userWarningRulesList.add(userWarningRulesBean2);
                RequestWarnRuleBean requestWarnRuleBean = new RequestWarnRuleBean();
                requestWarnRuleBean.setUserWarningRules(userWarningRulesList);
                brzProgressDialog.showLoading(UIFGNYInfoActivity.this, "");
                warningruleUpdate(UIFGNYInfoActivity.this, requestWarnRuleBean);
            }
        });
    }

    /**
     * Sends the rule list through the shared Retrofit interface. A reply with code 1 caches both
     * values in DBWarn and closes the screen; any other code shows the server message and keeps
     * the screen open.
     */
    private void warningruleUpdate(final Context context, RequestWarnRuleBean requestWarnRuleBean) {
        SelfTestingIHttpRequest brzIHttpRequest = HttpUtils.getRetrofit(context).create(SelfTestingIHttpRequest.class);
        Call<selfTestBaseData<Map<String, String>>> call = brzIHttpRequest.warningruleUpdate(HttpUtils.getRequestBody(requestWarnRuleBean));
        call.enqueue(new Callback<selfTestBaseData<Map<String, String>>>() {
            @Override
            public void onResponse(Call<selfTestBaseData<Map<String, String>>> call, Response<selfTestBaseData<Map<String, String>>> response) {
                // Dismissed before the body is read, so the dialog closes even when reading the
                // body throws.
                brzProgressDialog.dismissAll();
                try {
                    selfTestBaseData<Map<String, String>> responseCommonList = new selfTestBaseData<Map<String, String>>();
                    responseCommonList = response.body();
                    // The server message is shown for both success and rejection replies.
                    ToastUtils.showLength(UIFGNYInfoActivity.this, responseCommonList.getMsg());
                    if (responseCommonList.getCode() != 1) {
                        return;
                    }
                    DBWarn dbWarn = DBWarn.getDbWarn(context);
                    // The cache is filled from the edit fields, not from the response, and only
                    // after a successful reply (code 1) arrived and its message was shown. If the
                    // body is null, the exception is swallowed, so nothing is cached and the screen
                    // stays open.
                    dbWarn.fev1WarningLevel20 = Integer.parseInt(edt_fev1Warn.getText().toString());
                    dbWarn.fev1WarningLevel10 = Integer.parseInt(edt_fev1Normal.getText().toString());
                    dbWarn.saveOrUpdate();
                    finish();
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Call<selfTestBaseData<Map<String, String>>> call, Throwable t) {
                brzProgressDialog.dismissAll();
                // String.valueOf turns a null message into "null", so a failure with no message
                // shows the generic network toast rather than throwing.
                if (String.valueOf(t.getMessage()).contains("Failed to connect to")) {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "连接失败，服务已断开");
                } else {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "连接失败，请检查网络");
                }
            }
        });
    }

    /**
     * Loads the user's saved rules into the edit fields, then always sends the count request from
     * its response handler. The failure path falls back to the cache and sends no count request.
     */
    private void warningruleSelect(final Context context, Map<String, Object> paramMap) {
        SelfTestingIHttpRequest brzIHttpRequest = HttpUtils.getRetrofit(context).create(SelfTestingIHttpRequest.class);
        Call<ResponseWarnSetting> call = brzIHttpRequest.warningruleSelect(HttpUtils.getRequestBody(paramMap));
        call.enqueue(new Callback<ResponseWarnSetting>() {
            @Override
            public void onResponse(Call<ResponseWarnSetting> call, Response<ResponseWarnSetting> response) {
                brzProgressDialog.dismissAll();
                try {
                    ResponseWarnSetting responseWarnSetting = new ResponseWarnSetting();
                    responseWarnSetting = response.body();
                    // If the reply has any code other than 1, only the message is shown and the
                    // fields keep whatever text they had.
                    if (responseWarnSetting.getCode() == 1) {
                        try {
                            for (ResponseWarnSetting.DataBean.WarningRulesBean warningRulesBean : responseWarnSetting.getData().getWarningRules()) {
                                // Only "fev1%" rules are used. If two rules share a level, the
                                // later one in the list overwrites the field.
                                if (warningRulesBean.getItemName().equals("fev1%")) {
                                    if (warningRulesBean.getWarningLevel() == 10) {
                                        // The (int) cast truncates toward zero, so any fractional
                                        // part of the stored value is not shown.
                                        edt_fev1Normal.setText("" + (int) warningRulesBean.getValueNum());
                                    }
                                    if (warningRulesBean.getWarningLevel() == 20) {
                                        edt_fev1Warn.setText("" + (int) warningRulesBean.getValueNum());
                                    }
                                }
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        ToastUtils.showLength(UIFGNYInfoActivity.this, responseWarnSetting.getMsg());
                    }
                } catch (Exception ex) {
                }
                // Placed after the try block, so the count request goes out even when the body was
                // null or the code was not 1.
                brzProgressDialog.showLoading(UIFGNYInfoActivity.this, "");
                RequestWarnSelectBean.UserWarningRuleBean userWarningRuleBean = new RequestWarnSelectBean.UserWarningRuleBean();
                userWarningRuleBean.setItemGroup("肺功能");
                Map<String, Object> paramMap = new HashMap<>();
                paramMap.put("userWarningRule", userWarningRuleBean);
                warningruleCount(UIFGNYInfoActivity.this, paramMap);
            }

            @Override
            public void onFailure(Call<ResponseWarnSetting> call, Throwable t) {
                brzProgressDialog.dismissAll();
                if (String.valueOf(t.getMessage()).contains("Failed to connect to")) {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "连接失败，服务已断开");
                } else {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "连接失败，请检查网络");
                }
                // The fields fall back to the last values saved by warningruleUpdate, as cached in
                // DBWarn.
                DBWarn dbWarn = DBWarn.getDbWarn(context);
                edt_fev1Normal.setText(dbWarn.fev1WarningLevel10 + "");
                edt_fev1Warn.setText(dbWarn.fev1WarningLevel20 + "");
            }
        });
    }

    /**
     * Updates the count badge for the same item group. It is only called from warningruleSelect's
     * response.
     */
    private void warningruleCount(final Context context, Map<String, Object> paramMap) {
        SelfTestingIHttpRequest brzIHttpRequest = HttpUtils.getRetrofit(context).create(SelfTestingIHttpRequest.class);
        Call<ResponseWarnCount> call = brzIHttpRequest.warningruleCount(HttpUtils.getRequestBody(paramMap));
        call.enqueue(new Callback<ResponseWarnCount>() {
            @Override
            public void onResponse(Call<ResponseWarnCount> call, Response<ResponseWarnCount> response) {
                brzProgressDialog.dismissAll();
                try {
                    ResponseWarnCount responseWarnCount = new ResponseWarnCount();
                    responseWarnCount = response.body();
                    if (responseWarnCount.getCode() == 1) {
                        try {
                            // A count of 1 or more is shown in the badge. Zero or less clears the
                            // badge and removes it from the layout.
                            if (responseWarnCount.getData().getCount() >= 1) {
                                tv_count.setText("" + responseWarnCount.getData().getCount());
                                tv_count.setVisibility(View.VISIBLE);
                            } else {
                                tv_count.setText("");
                                tv_count.setVisibility(View.GONE);
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        ToastUtils.showLength(UIFGNYInfoActivity.this, responseWarnCount.getMsg());
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Call<ResponseWarnCount> call, Throwable t) {
                brzProgressDialog.dismissAll();
                if (String.valueOf(t.getMessage()).contains("Failed to connect to")) {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "连接失败，服务已断开");
                } else {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "连接失败，请检查网络");
                }
            }
        });
    }

    /**
     * Fetches rules set by doctors, groups them per doctor into responseDoctorWarnDef, selects the
     * first group and opens the popup. It changes no saved data.
     */
    private void warningruleSelectDoctor(final Context context, Map<String, Object> paramMap) {
        SelfTestingIHttpRequest brzIHttpRequest = HttpUtils.getRetrofit(context).create(SelfTestingIHttpRequest.class);
        Call<ResponseWarnDoctorFEV1> call = brzIHttpRequest.warningruleSelectDoctorFev1(HttpUtils.getRequestBody(paramMap));
        call.enqueue(new Callback<ResponseWarnDoctorFEV1>() {
            @Override
            public void onResponse(Call<ResponseWarnDoctorFEV1> call, Response<ResponseWarnDoctorFEV1> response) {
                // Any response, including a rejected one, hides the count badge. The failure path
                // leaves the badge as it was.
                tv_count.setVisibility(View.GONE);
                brzProgressDialog.dismissAll();
                try {
                    ResponseWarnDoctorFEV1 responseWarnDoctorFEV1 = new ResponseWarnDoctorFEV1();
                    responseWarnDoctorFEV1 = response.body();
                    if (responseWarnDoctorFEV1.getCode() == 1) {
                        try {
                            // With an empty rule list the "no doctor setting" toast is shown and
                            // no popup opens.
                            if (responseWarnDoctorFEV1 != null && responseWarnDoctorFEV1.getData().getWarningRules().size() >= 1) {
                                List<ResponseWarnDoctorFEV1Def> lst_responseWarnDoctorFEV1Def = new ArrayList<>();
                                // Groups rules by docId. For each index, every rule of the same
                                // doctor not yet flagged is collected and flagged, so each rule
                                // joins exactly one group. For doctors A, B, A, index 0 builds A
                                // with rules 0 and 2, and index 1 builds B with rule 1. Index 2
                                // finds only flagged rules and is dropped by the size check.
                                for (int i = 0; i < responseWarnDoctorFEV1.getData().getWarningRules().size(); i++) {
                                    long docId = responseWarnDoctorFEV1.getData().getWarningRules().get(i).getDoctor().getDocId();
                                    String itemName = responseWarnDoctorFEV1.getData().getWarningRules().get(i).getItemName();
                                    ResponseWarnDoctorFEV1Def responseWarnDoctorFEV1Def = new ResponseWarnDoctorFEV1Def();
                                    responseWarnDoctorFEV1Def.setDoctor(responseWarnDoctorFEV1.getData().getWarningRules().get(i).getDoctor());
                                    List<ResponseWarnDoctorFEV1.DataBean.WarningRulesBean> warningRulesLst = new ArrayList<>();
                                    for (ResponseWarnDoctorFEV1.DataBean.WarningRulesBean warningRulesBean : responseWarnDoctorFEV1.getData().getWarningRules()) {
                                        // The flag is stored on the response's own rule beans, so
                                        // grouping depends on them starting unflagged.
                                        if (warningRulesBean.getDoctor().getDocId().equals(docId) && !warningRulesBean.isAdd()) {
                                            warningRulesLst.add(warningRulesBean);
                                            warningRulesBean.setAdd(true);
                                        }
                                    }
                                    if (warningRulesLst.size() >= 1) {
                                        responseWarnDoctorFEV1Def.setLst_doctorWarnRule(warningRulesLst);
                                        lst_responseWarnDoctorFEV1Def.add(responseWarnDoctorFEV1Def);
                                    }
                                }
                                responseDoctorWarnDef = new ArrayList<>();
                                responseDoctorWarnDef.addAll(lst_responseWarnDoctorFEV1Def);
                                // Preselects the first doctor so that submit has a group even
                                // before any row is tapped.
                                selectWarnRule = responseDoctorWarnDef.get(0);
                                // The decor view serves only as an anchor for showAtLocation.
                                showWindow(UIFGNYInfoActivity.this.getWindow().getDecorView(), UIFGNYInfoActivity.this);
                            } else {
                                ToastUtils.showLength(UIFGNYInfoActivity.this, "暂无医生设置");
                            }
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    } else {
                        ToastUtils.showLength(UIFGNYInfoActivity.this, responseWarnDoctorFEV1.getMsg());
                    }
                } catch (Exception ex) {
                }
            }

            @Override
            public void onFailure(Call<ResponseWarnDoctorFEV1> call, Throwable t) {
                brzProgressDialog.dismissAll();
                if (String.valueOf(t.getMessage()).contains("Failed to connect to")) {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "连接失败，服务已断开");
                } else {
                    ToastUtils.showLength(UIFGNYInfoActivity.this, "连接失败，请检查网络");
                }
            }
        });
    }

    /**
     * Builds a new popup on each call and rebinds the button and list fields to its views. The
     * list index maps directly to responseDoctorWarnDef, because the adapter gets a copy of that
     * list in the same order.
     */
    public PopupWindow showWindow(View v, Context context) {
        View inflate = ((LayoutInflater) context.getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.pop_warn_doctor, null);
        btn_submit = (Button) inflate.findViewById(R.id.btn_submit);
        btn_cancel = (Button) inflate.findViewById(R.id.btn_cancel);
        lsv_warn = (ListView) inflate.findViewById(R.id.lsv_warn);

        popupWindow = new PopupWindow(inflate, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        warnDoctorAdapter = new WarnDoctorFev1Adapter(context, new ArrayList<>(responseDoctorWarnDef));
        lsv_warn.setAdapter(warnDoctorAdapter);
        // Not focusable and ignores outside touches, so the submit and cancel buttons are what
        // close it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        lsv_warn.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Highlights the tapped row and selects the group at the same index, relying on
                // the adapter list and responseDoctorWarnDef sharing one order.
                warnDoctorAdapter.setPos(i);
                warnDoctorAdapter.notifyDataSetChanged();
                selectWarnRule = responseDoctorWarnDef.get(i);
            }
        });
        popupWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A "<" rule sets the warn value and any other operator sets the normal value. A
                // bound with no matching rule stays 0. Rules ">= 80" and "< 60" give normal 80 and
                // warn 60.
                int normalValue = 0, warnValue = 0;
                for (ResponseWarnDoctorFEV1.DataBean.WarningRulesBean warningRulesBean : selectWarnRule.getLst_doctorWarnRule()) {
                    if (warningRulesBean.getItemName().equals("fev1%")) {
                        if (warningRulesBean.getOperator().equals("<")) {
                            warnValue = warningRulesBean.getValueNum();
                        } else {
                            normalValue = warningRulesBean.getValueNum();
                        }
                    }
                }
                // Only the fields are changed. Nothing is sent until the user presses save, which
                // runs the usual checks.
                edt_fev1Normal.setText("" + normalValue);
                edt_fev1Warn.setText("" + warnValue);
                popupWindow.dismiss();
            }
        });
        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        return popupWindow;
    }

    /**
     * Computes reference FEV1, FVC and PEF from stored age, height, weight and sex using the fixed
     * linear and polynomial formulas below. A sex value other than the two handled strings leaves
     * all three at 0, so each shows "0.00".
     */
    private void initCanKaoZhi() {
        // Always prints two decimals and at least one integer digit.
        DecimalFormat decimalFormat = new DecimalFormat("#0.00");
        double m_Fev1 = 0, m_Fvc = 0, m_Pef = 0;
        double age = 0;
        try {
            // If the birthdate cannot be parsed, the exception is caught and age stays 0.
            age = TelCheck.getCurrentAgeByBirthdate(SpfUser.getInstance().getCurrUserBirth() + "");
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // Like age, weight and height stay 0 if the stored value is not a numeric string.
        double weight = UserUtils.profileValue(SpfUser.getInstance().getCurrUserWeight());
        double height = UserUtils.profileValue(SpfUser.getInstance().getCurrUserHeight());
        String sex = SpfUser.getInstance().getCurrUserSex();
        // 男
        if (sex.equals("男")) {
            // Male, age 30, height 170, weight 70: FEV1 = -3.65523 - 0.555 + 7.2811 + 0.646 ≈
            // 3.72, and FVC = -4.33058 - 0.3978 + 7.9373 + 1.1648 ≈ 4.37.
            m_Fev1 = -3.65523 - 0.0185 * age + 0.04283 * height + 0.009228832 * weight;
            m_Fvc = -4.33058 - 0.01326 * age + 0.04669 * height + 0.01664 * weight;

            // PEF stays 0 for minors
            if (age >= 18)
                m_Pef = (20.4 * age + 75.6 - 0.41 * age * age + 0.002 * age * age * age + 1.19 * height);
        }

        // 女
        if (sex.equals("女")) {
            m_Fev1 = -4.04947 - 0.0185 * age + 0.04283 * height + 0.009228832 * weight;
            m_Fvc = -4.79287 - 0.01326 * age + 0.04669 * height + 0.01664 * weight;
            // Under 18, PEF stays 0 here as well.
            if (age >= 18)
                m_Pef = (1.79 * age + 282.0 - 0.046 * age * age + 0.68 * height);
        }
        //肺活量平均值(正常)
        TextView tv_fvc = (TextView) findViewById(R.id.tv_fvc);

        //肺功能平均值(正常)
        TextView tv_fev1 = (TextView) findViewById(R.id.tv_fev1);
        tv_fev1.setText(decimalFormat.format(m_Fev1));

        //呼气峰值流速平均值(正常)
        TextView tv_pef = (TextView) findViewById(R.id.tv_pef);
        // Only PEF is divided by 60 before display; FEV1 and FVC are shown as computed.
        tv_pef.setText(decimalFormat.format(m_Pef / 60));
        tv_fvc.setText(decimalFormat.format(m_Fvc));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking uses the same string resource in onResume and onPause, so the start and
        // end events pair up. Changing one name without the other would break that pairing.
        MobclickAgent.onPageStart(getString(R.string.UIFGNYInfoActivity)); // Activity名称或Fragment名称
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the page that onResume started, before reporting the pause.
        MobclickAgent.onPageEnd(getString(R.string.UIFGNYInfoActivity)); // Activity名称或Fragment名称
        MobclickAgent.onPause(this);
    }
}
