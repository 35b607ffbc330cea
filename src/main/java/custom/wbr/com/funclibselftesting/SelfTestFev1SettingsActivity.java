/*
 * Lets the user view and edit their own FEV1% thresholds (a normal value and a lower warning
 * value), shows reference values computed from the stored profile, and lets them adopt thresholds
 * a doctor has set. On start, doBusiness wires the click handlers and then calls
 * warningrule/select (type 10) to fill the two fields, falling back to the local DBWarn record
 * when the list is null. Only after that reply does it call warningrule/count, which drives the
 * tv_count badge. The doctor icon loads type 20 rules, groups them per doctor and opens a popup
 * through showAlert; Save validates the pair, posts two rules to warningrule/update, then mirrors
 * them into DBWarn and closes.
 */
package custom.wbr.com.funclibselftesting;

import adapter.WarnDoctorFev1Adapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import bean.WarnDoctorRules;
import bean.WarningRules;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.DBUser;
import custom.wbr.com.libdb.DBWarn;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.UserUtils;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.NumberFormat;
import wbr.com.libbase.utils.ToastUtils;

public class SelfTestFev1SettingsActivity extends BaseActivity {
    /**
     * Badge showing the count returned by warningrule/count; it is hidden again once doctor rules
     * are fetched.
     */
    TextView tv_count;
    EditText edt_fev1Normal, edt_fev1Warn;
    private TextView tv_title;
    private Button btn_save;
    /**
     * Doctor group currently picked in the popup; showAlert sets it to the first group on open,
     * and its submit handler reads it.
     */
    private WarnDoctorRules selectWarnRule;

    /**
     * Only builds the explicit intent; the caller must start it.
     */
    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, SelfTestFev1SettingsActivity.class);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_fev1_settings;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("个人设置");
        tv_count = findViewById(R.id.tv_count);
        edt_fev1Normal = findViewById(R.id.edt_fev1Normal);
        edt_fev1Warn = findViewById(R.id.edt_fev1Warn);
        btn_save = findViewById(R.id.btn_save);
    }

    @Override
    public void doBusiness() {

        findViewById(R.id.title_left).setOnClickListener(v -> {
            finish();
        });

        // Fetches doctor-set rules (type 20, first page of 10) filtered to the same item group
        // used for the user's own rules.
        findViewById(R.id.imgv_doctorSetting).setOnClickListener(v -> {

            JsonObject userWarningRules = new JsonObject();
            userWarningRules.addProperty("itemGroup", "肺功能");
            OkNet.post().url(SpfUser.getBaseUrl() + "warningrule/select")
                    .upJson("type", 20)
                    .upJson("page", 0)
                    .upJson("size", 10)
                    .upJson("userWarningRule", userWarningRules)
                    .build()
                    .enqueue(new BaseResultCall() {

                        @Override
                        public void onComplete(BaseResult result) {

                            tv_count.setVisibility(View.GONE);

                            // Reads the list under the "warningRules" key of the reply, unlike the
                            // initial load, which converts the whole result.
                            List<WarningRules> warningRulesList = result.convert("warningRules", new TypeToken<List<WarningRules>>() {
                            }.getType());

                            // Groups rules by doctor id. Because it is a HashMap, the order of
                            // groups in the popup need not match the server order.
                            Map<Long, WarnDoctorRules> warnDoctorRulesMap = new HashMap<>();

                            List<WarnDoctorRules> warnDoctorRulesList = new ArrayList<>();
                            if (warningRulesList != null) {
                                for (WarningRules w : warningRulesList) {
                                    WarnDoctorRules warnDoctorRules = warnDoctorRulesMap.get(w.doctor.docId);

                                    // A later rule from a doctor already seen joins that doctor's
                                    // group.
                                    if (warnDoctorRules != null) {//add
                                        List<WarningRules> warningRulesListTemp = warnDoctorRules.warnDoctorRules;
                                        if (warningRulesListTemp == null) {
                                            warningRulesListTemp = new ArrayList<>();
                                        }
                                        warningRulesListTemp.add(w);
                                    } else {//new

                                        // The first rule from a doctor creates its group. For
                                        // example, rules from doctors 5, 5 and 7 give two groups,
                                        // with doctor 5 holding two rules.
                                        WarnDoctorRules warnDoctorRules2 = new WarnDoctorRules();
                                        warnDoctorRules2.doctor = w.doctor;
                                        warnDoctorRules2.warnDoctorRules = new ArrayList<>();
                                        warnDoctorRules2.warnDoctorRules.add(w);
                                        warnDoctorRulesMap.put(w.doctor.docId, warnDoctorRules2);
                                    }
                                }
                            }

                            Set<Map.Entry<Long, WarnDoctorRules>> entrySet = warnDoctorRulesMap.entrySet();
                            for (Map.Entry<Long, WarnDoctorRules> entry : entrySet) {
                                warnDoctorRulesList.add(entry.getValue());
                            }
                            // The popup is opened only with at least one group, which showAlert
                            // relies on when it preselects item 0.
                            if (warnDoctorRulesList.isEmpty()) {
                                ToastUtils.showToast(mActivity, "暂无医生设置");
                            } else {
                                showAlert(warnDoctorRulesList);
                            }
                        }
                    });
        });

        btn_save.setOnClickListener(v -> {
            // Integer.parseInt throws on empty text and on decimals such as "85.5", so either case
            // shows a toast and aborts before any request.
            int valueNum10, valueNum20;
            try {
                valueNum10 = Integer.parseInt(edt_fev1Normal.getText().toString());
            } catch (Exception ex) {
                ToastUtils.showToast(SelfTestFev1SettingsActivity.this, "肺功能正常值为空，请核对");
                return;
            }

            try {
                valueNum20 = Integer.parseInt(edt_fev1Warn.getText().toString());
            } catch (Exception ex) {
                ToastUtils.showToast(SelfTestFev1SettingsActivity.this, "肺功能警示值为空，请核对");
                return;
            }

            // The normal value must be strictly above the warning value: 80 and 60 pass, while 60
            // and 60 are rejected.
            if (valueNum10 <= valueNum20) {
                ToastUtils.showToast(SelfTestFev1SettingsActivity.this, "肺功能和度设置不正确，请核对");
                return;
            }

            // The user id is stored as text and sent as a number.
            long userId = Long.parseLong(DBUser.getInstance().getUserId());
            String itemGroup = "肺功能";
            String itemName = "fev1%";

            JsonObject params = new JsonObject();

            JsonArray userWarningRules = new JsonArray();

            // Level 10 rule: fev1% at or above the normal value.
            JsonObject userWarningRuleLevel10 = new JsonObject();
            userWarningRuleLevel10.addProperty("userId", userId);
            userWarningRuleLevel10.addProperty("itemGroup", itemGroup);
            userWarningRuleLevel10.addProperty("itemName", itemName);
            userWarningRuleLevel10.addProperty("operator", ">=");
            userWarningRuleLevel10.addProperty("valueNum", valueNum10);
            userWarningRuleLevel10.addProperty("valueRemark", "");
            userWarningRuleLevel10.addProperty("warningType", 10);
            userWarningRuleLevel10.addProperty("warningLevel", 10);
            userWarningRuleLevel10.addProperty("extStr", "");

            // Level 20 rule: fev1% below the warning value. Both rules use warningType 10, the
            // type the initial load selects.
            JsonObject userWarningRuleLevel20 = new JsonObject();
            userWarningRuleLevel20.addProperty("userId", userId);
            userWarningRuleLevel20.addProperty("itemGroup", itemGroup);
            userWarningRuleLevel20.addProperty("itemName", itemName);
            userWarningRuleLevel20.addProperty("operator", "<");
            userWarningRuleLevel20.addProperty("valueNum", valueNum20);
            userWarningRuleLevel20.addProperty("valueRemark", "");
            userWarningRuleLevel20.addProperty("warningType", 10);
            userWarningRuleLevel20.addProperty("warningLevel", 20);
            userWarningRuleLevel20.addProperty("extStr", "");


            userWarningRules.add(userWarningRuleLevel10);
            userWarningRules.add(userWarningRuleLevel20);

            params.add("userWarningRules", userWarningRules);

            // Sends both rules in one JSON body, so they are written together.
            OkNet.post().url(SpfUser.getBaseUrl() + "warningrule/update")
                    .upJson(params.toString())
                    .build()
                    .enqueue(new BaseResultCall() {
                        @Override
                        public void onComplete(BaseResult result) {

                            // On completion, both field values are parsed again and stored
                            // locally, so the null-list fallback during the next load shows them.
                            DBWarn dbWarn = DBWarn.getDbWarn(mActivity);
                            dbWarn.fev1WarningLevel20 = Integer.parseInt(edt_fev1Warn.getText().toString());
                            dbWarn.fev1WarningLevel10 = Integer.parseInt(edt_fev1Normal.getText().toString());
                            dbWarn.saveOrUpdate();

                            finish();
                        }
                    });
        });


        // This filter object is also captured by the count request nested in the callback below.
        JsonObject userWarningRules = new JsonObject();
        userWarningRules.addProperty("itemGroup", "肺功能");
        OkNet.post().url(SpfUser.getBaseUrl() + "warningrule/select")
                .upJson("type", 10)
                .upJson("userWarningRule", userWarningRules)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        // Rules other than fev1% are ignored. Level 10 fills the normal field and
                        // level 20 fills the warning field, with valueNum shown as-is.
                        List<WarningRules> listWarningRules = result.convert(new TypeToken<List<WarningRules>>() {
                        }.getType());

                        if (listWarningRules != null) {
                            for (WarningRules warningRules : listWarningRules) {
                                if (warningRules.itemName.equals("fev1%")) {

                                    if (warningRules.warningLevel == 10) {
                                        edt_fev1Normal.setText(warningRules.valueNum);
                                    }

                                    if (warningRules.warningLevel == 20) {
                                        edt_fev1Warn.setText(warningRules.valueNum);
                                    }

                                }
                            }
                        } else {
                            // Local cache is used only when the converted list is null; an empty
                            // list leaves the fields untouched.
                            DBWarn dbWarn = DBWarn.getDbWarn(mActivity);
                            edt_fev1Normal.setText(String.valueOf(dbWarn.fev1WarningLevel10));
                            edt_fev1Warn.setText(String.valueOf(dbWarn.fev1WarningLevel20));
                        }

                        // Chained inside the select callback, so the count request starts only
                        // after the select reply arrives.
                        OkNet.post()
                                .url(SpfUser.getBaseUrl() + "warningrule/count")
                                .upJson("userWarningRule", userWarningRules)
                                .build()
                                .enqueue(new BaseResultCall() {
                                    @Override
                                    public void onComplete(BaseResult result) {
                                        int count = result.getValueFromData("count", 0);
                                        // A count of zero, or a missing count that defaults to 0,
                                        // hides the badge.
                                        if (count >= 1) {
                                            tv_count.setText(String.valueOf(count));
                                            tv_count.setVisibility(View.VISIBLE);
                                        } else {
                                            tv_count.setText("");
                                            tv_count.setVisibility(View.GONE);
                                        }
                                    }
                                });
                    }
                });

        // Reference values come only from local profile data, so they do not wait for the network.
        initCanKaoZhi();

    }

    /**
     * Estimates predicted FEV1, FVC and PEF from age, height, weight and sex, and writes them to
     * three text views, with PEF divided by 60 before display.
     */
    private void initCanKaoZhi() {

        // Age stays 0 if the birthdate cannot be turned into an age.
        double age = 0;
        try {
            String birthdate = "" + SpfUser.getInstance().getCurrUserBirth();
            age = TelCheck.getCurrentAgeByBirthdate(birthdate);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Like age, weight and height fall back to 0 when the stored value is missing or
        // non-numeric.
        double weight = UserUtils.profileValue(SpfUser.getInstance().getCurrUserWeight());

        double height = UserUtils.profileValue(SpfUser.getInstance().getCurrUserHeight());

        String sex = SpfUser.getInstance().getCurrUserSex();

        // Sex is compared against two literal values; any other value leaves all three results at
        // 0. A worked example for a male aged 40, 170 tall, weight 70: fev1 ≈ -3.655 - 0.74 +
        // 7.281 + 0.646 ≈ 3.53; fvc ≈ -4.331 - 0.530 + 7.937 + 1.165 ≈ 4.24; pef ≈ 565.9, shown as
        // 565.9 / 60 ≈ 9.43.
        double fev1 = 0;
        double fvc = 0;
        double pef = 0;
        if (sex.equals("男")) {
            fev1 = -3.65523 - age * 0.0185 + height * 0.04283 + weight * 0.009228832;
            fvc = -4.33058 - age * 0.01326 + height * 0.04669 + weight * 0.01664;

            // PEF is computed only for age 18 or more; younger users see 0.
            if (age >= 18) {
                pef = 75.6 + (20.4 * age) - (0.41 * age * age) + (0.002 * age * age * age) + (1.19 * height);
            }
        }
        // The female FEV1 and FVC formulas differ from the male ones only in the constant term.
        if (sex.equals("女")) {
            fev1 = -4.04947 - age * 0.0185 + height * 0.04283 + weight * 0.009228832;
            fvc = -4.79287 - age * 0.01326 + height * 0.04669 + weight * 0.01664;
            if (age >= 18) {
                pef = 282.0 + (1.79 * age) - (0.046 * age * age) + (0.68 * height);
            }
        }

        ((TextView) findViewById(R.id.tv_fev1)).setText(NumberFormat.formatToNumber(new BigDecimal(fev1)));
        ((TextView) findViewById(R.id.tv_pef)).setText(NumberFormat.formatToNumber(new BigDecimal(pef / 60)));
        ((TextView) findViewById(R.id.tv_fvc)).setText(NumberFormat.formatToNumber(new BigDecimal(fvc)));
    }

    /**
     * pop提醒
     */
    final void showAlert(List<WarnDoctorRules> warnDoctorRulesList) {
        // Builds a full-screen popup listing one row per doctor group.
        View popWarnDoctor = LayoutInflater.from(mActivity).inflate(R.layout.pop_warn_doctor, null);

        View btn_submit = popWarnDoctor.findViewById(R.id.btn_submit);
        View btn_cancel = popWarnDoctor.findViewById(R.id.btn_cancel);

        ListView lsv_warn = popWarnDoctor.findViewById(R.id.lsv_warn);

        PopupWindow popupWindow = new PopupWindow(popWarnDoctor,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        WarnDoctorFev1Adapter adapter = new WarnDoctorFev1Adapter(mActivity, warnDoctorRulesList);
        lsv_warn.setAdapter(adapter);

        // The popup is neither focusable nor closed by outside touches, so only the submit and
        // cancel buttons dismiss it.
        popupWindow.setFocusable(false);
        popupWindow.setOutsideTouchable(false);
        // The first group is preselected, so submitting without tapping a row uses it.
        selectWarnRule = adapter.getItem(0);
        // A tap marks the row in the adapter for highlighting and makes that group the selection.
        lsv_warn.setOnItemClickListener((parent, view, position, id) -> {
            adapter.setPos(position);
            adapter.notifyDataSetChanged();
            selectWarnRule = adapter.getItem(position);


        });
        // 相对某个控件的位置
        popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
        // Scans the selected doctor's fev1% rules: a "<" rule gives the warning value, and any
        // other operator gives the normal value. Values are parsed as doubles and rounded, so
        // "72.6" becomes 73. A missing rule leaves 0, and a later rule overwrites an earlier one.
        btn_submit.setOnClickListener(v -> {
            int fev1Normal = 0, fev1Warn = 0;
            for (WarningRules warnRules : selectWarnRule.warnDoctorRules) {
                if (TextUtils.equals(warnRules.itemName, "fev1%")) {
                    if (TextUtils.equals(warnRules.operator, "<")) {
                        fev1Warn = (int) Math.round(Double.parseDouble(warnRules.valueNum));
                    } else {
                        fev1Normal = (int) Math.round(Double.parseDouble(warnRules.valueNum));
                    }
                }
            }
            // This only fills the fields; nothing is sent or stored until Save is pressed.
            edt_fev1Normal.setText("" + fev1Normal);
            edt_fev1Warn.setText("" + fev1Warn);
            popupWindow.dismiss();
        });
        // Cancel closes the popup and leaves the fields unchanged.
        btn_cancel.setOnClickListener(v -> {
            popupWindow.dismiss();
        });
    }

}
