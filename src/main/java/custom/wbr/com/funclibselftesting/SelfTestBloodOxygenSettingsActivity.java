/*
 * Lets the user edit four warning limits: the blood-oxygen saturation normal and warning levels,
 * and the upper and lower heart-rate limits. On start, doBusiness loads the user's saved rules
 * from warningrule/select into the four fields, or falls back to the local DBWarn record when no
 * data comes back. After that load, it queries warningrule/count to set the badge. The
 * doctor-settings icon fetches doctor rule sets, groups them per doctor and lets showAlert copy
 * one set into the fields. Save checks the fields, posts four rules to warningrule/update, then
 * stores the values in DBWarn and closes.
 */
package custom.wbr.com.funclibselftesting;

import adapter.WarnDoctorBloodAdapter;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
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

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

/**
 * The four EditTexts are the only state shared between loading, the doctor popup and saving; each
 * path reads or writes them as integer text.
 */
public class SelfTestBloodOxygenSettingsActivity extends BaseActivity {


    /**
     * Badge showing the number returned by warningrule/count; it is hidden when that number is
     * below 1 or when the doctor list is opened.
     */
    TextView tv_count;
    private TextView tv_title;
    private TextView tv_info;

    EditText edt_bloodNormal, edt_bloodWarn, edt_heartUp, edt_heartLow;
    //选中的医生预警规则
    private WarnDoctorRules selectWarnRule;
    private Button btn_save;



    /**
     * Only builds the explicit intent; the caller must start it.
     */
    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, SelfTestBloodOxygenSettingsActivity.class);
        return intent;
    }


    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_blood_oxygen_settings;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {

        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("个人设置");
        tv_info = findViewById(R.id.tv_info);
        tv_count = findViewById(R.id.tv_count);
        edt_bloodNormal = findViewById(R.id.edt_bloodNormal);
        edt_bloodWarn = findViewById(R.id.edt_bloodWarn);
        edt_heartUp = findViewById(R.id.edt_heartUp);
        edt_heartLow = findViewById(R.id.edt_heartLow);
        btn_save = findViewById(R.id.btn_save);

    }

    @Override
    public void doBusiness() {
        findViewById(R.id.title_left).setOnClickListener(v -> finish());
        // Requests rule sets with type 20, first page of 10, limited to the 血氧 item group, and
        // hides the badge once the reply arrives.
        findViewById(R.id.imgv_doctorSetting).setOnClickListener(v -> {
            JsonObject userWarningRule = new JsonObject();
            userWarningRule.addProperty("itemGroup", "血氧");
            OkNet.post()
                    .url(SpfUser.getBaseUrl() + "warningrule/select")
                    .upJson("type", 20)
                    .upJson("page", 0)
                    .upJson("size", 10)
                    .upJson("userWarningRule", userWarningRule)
                    .build()
                    .enqueue(new BaseResultCall() {
                        @Override
                        public void onComplete(BaseResult result) {
                            tv_count.setVisibility(View.GONE);
                            // This reply keeps its list under the "warningRules" key, while the
                            // start-up load below converts the result with no key.
                            List<WarningRules> data = result.convert("warningRules", new TypeToken<List<WarningRules>>() {
                            }.getType());
                            // Groups rules by doctor.docId. The first rule for a doctor creates a
                            // WarnDoctorRules holding that doctor and a one-item list, and later
                            // rules for the same docId are appended. For example, rules from docId
                            // 7, 9 and 7 give two groups: 7 with two rules and 9 with one.
                            Map<Long, WarnDoctorRules> temp = new HashMap<>();
                            List<WarnDoctorRules> rules = new ArrayList<>();
                            if (data != null) {
                                for (WarningRules warningRule : data) {
                                    WarnDoctorRules bean = temp.get(warningRule.doctor.docId);
                                    if (bean != null) {
                                        List<WarningRules> warningRules = bean.warnDoctorRules;
                                        if (warningRules == null) {
                                            warningRules = new ArrayList<>();
                                        }
                                        warningRules.add(warningRule);
                                    } else {
                                        bean = new WarnDoctorRules();
                                        bean.doctor = warningRule.doctor;
                                        bean.warnDoctorRules = new ArrayList<>();
                                        bean.warnDoctorRules.add(warningRule);
                                        temp.put(warningRule.doctor.docId, bean);
                                    }
                                }
                            }
                            // HashMap iteration order is unspecified, so the popup's doctor order
                            // need not match the reply order.
                            for (Map.Entry<Long, WarnDoctorRules> entry : temp.entrySet()) {
                                rules.add(entry.getValue());
                            }
                            // showAlert always gets a non-empty list because of this check; it
                            // relies on that when it preselects item 0.
                            if (rules.isEmpty()) {
                                ToastUtils.showToast(mActivity, "暂无医生设置");
                            } else {
                                showAlert(rules);
                            }
                        }
                    });
        });

        // Renders a fixed explanation of SpO2 and perfusion index with bold headings and coloured
        // terms; the null image getter and tag handler mean only standard tags are handled.
        tv_info.setText(Html.fromHtml("<strong>血氧饱和度</strong>(<font color= '#5b8cff'>SpO2</font>)：是血液中被氧结合的氧合血红蛋白(<font color= '#5b8cff'>HbO2</font>)的容量占全部可结合的血红蛋白(<font color= '#5b8cff'>Hb，hemoglobin</font>)容量的百分比，即血液中血氧的浓度，它是呼吸循环的重要生理参数。<br><strong>PI是指血流灌注指数</strong>(<font color= '#5b8cff'>Perfusion Index，PI</font>), <font color= '#5b8cff'>PI</font>值反映了脉动血流情况，即反映了血流灌注能力。脉动的血流越大，脉动分量就越多，<font color= '#5b8cff'>PI</font>值就越大。因此，测量部位（皮肤、指甲、骨骼等影响）和病人本身的血流灌注情况（动脉血液的流动情况）都将影响PI值。", null, null));

        // Checks run in field order and stop at the first failure, so only one toast is shown per
        // tap.
        btn_save.setOnClickListener(v -> {
            int bloodNormal, bloodWarn, heartUp, heartLow;
            // Integer.parseInt throws on empty text, decimals or overflow, and all of these get
            // the same "empty" toast. For example, "95.5" is rejected here.
            try {
                bloodNormal = Integer.parseInt(edt_bloodNormal.getText().toString());
            } catch (Exception e) {
                ToastUtils.showToast(this, "血氧正常值为空，请核对");
                return;
            }
            try {
                bloodWarn = Integer.parseInt(edt_bloodWarn.getText().toString());
            } catch (Exception e) {
                ToastUtils.showToast(this, "血氧警示值为空，请核对");
                return;
            }
            try {
                heartUp = Integer.parseInt(edt_heartUp.getText().toString());
            } catch (Exception e) {
                ToastUtils.showToast(this, "心率上限为空，请核对");
                return;
            }
            try {
                heartLow = Integer.parseInt(edt_heartLow.getText().toString());
            } catch (Exception e) {
                ToastUtils.showToast(this, "心率下限为空，请核对");
                return;
            }
            // The normal level must be strictly above the warning level. For example, 95 and 90
            // pass, but 90 and 90 are rejected. The heart-rate limits follow the same strict rule.
            if (bloodNormal <= bloodWarn) {
                ToastUtils.showToast(this, "血氧饱和度设置不正确，请核对");
                return;
            }
            if (heartUp <= heartLow) {
                ToastUtils.showToast(this, "心率设置不正确，请核对");
                return;
            }
            // The user id is stored as a string and must parse as a long, or this throws.
            long userId = Long.parseLong(DBUser.getInstance().getUserId());
            JsonObject json = new JsonObject();
            JsonArray jsonArray = new JsonArray();
            {
                // Saturation at or above the normal value is warning level 10. The load callback
                // tells this rule apart from the next one only by warningLevel 10 versus 20, so
                // changing levels here breaks loading.
                JsonObject userWarningRules = new JsonObject();
                userWarningRules.addProperty("userId", userId);
                userWarningRules.addProperty("itemGroup", "血氧");
                userWarningRules.addProperty("itemName", "血氧饱和度");
                userWarningRules.addProperty("operator", ">=");
                userWarningRules.addProperty("valueNum", bloodNormal);
                userWarningRules.addProperty("valueRemark", "");
                userWarningRules.addProperty("warningType", 10);
                userWarningRules.addProperty("warningLevel", 10);
                userWarningRules.addProperty("extStr", "");
                jsonArray.add(userWarningRules);
            }
            {
                // Saturation below the warning value is warning level 20, which the load callback
                // puts back into edt_bloodWarn.
                JsonObject userWarningRules = new JsonObject();
                userWarningRules.addProperty("userId", userId);
                userWarningRules.addProperty("itemGroup", "血氧");
                userWarningRules.addProperty("itemName", "血氧饱和度");
                userWarningRules.addProperty("operator", "<");
                userWarningRules.addProperty("valueNum", bloodWarn);
                userWarningRules.addProperty("valueRemark", "");
                userWarningRules.addProperty("warningType", 10);
                userWarningRules.addProperty("warningLevel", 20);
                userWarningRules.addProperty("extStr", "");
                jsonArray.add(userWarningRules);
            }
            {
                // Heart rate above the upper limit. When loading, the heart rules are told apart
                // by operator (">" versus "<"), not by level, since both use level 10.
                JsonObject userWarningRules = new JsonObject();
                userWarningRules.addProperty("userId", userId);
                userWarningRules.addProperty("itemGroup", "血氧");
                userWarningRules.addProperty("itemName", "心率");
                userWarningRules.addProperty("operator", ">");
                userWarningRules.addProperty("valueNum", heartUp);
                userWarningRules.addProperty("valueRemark", "");
                userWarningRules.addProperty("warningType", 10);
                userWarningRules.addProperty("warningLevel", 10);
                userWarningRules.addProperty("extStr", "");
                jsonArray.add(userWarningRules);
            }
            {
                // Heart rate below the lower limit. The popup submit also maps any saturation or
                // heart rule with "<" to the lower field.
                JsonObject userWarningRules = new JsonObject();
                userWarningRules.addProperty("userId", userId);
                userWarningRules.addProperty("itemGroup", "血氧");
                userWarningRules.addProperty("itemName", "心率");
                userWarningRules.addProperty("operator", "<");
                userWarningRules.addProperty("valueNum", heartLow);
                userWarningRules.addProperty("valueRemark", "");
                userWarningRules.addProperty("warningType", 10);
                userWarningRules.addProperty("warningLevel", 10);
                userWarningRules.addProperty("extStr", "");
                jsonArray.add(userWarningRules);
            }
            json.add("userWarningRules", jsonArray);
            // The whole set of four rules is sent as one JSON body; nothing is saved locally until
            // the reply arrives.
            OkNet.post().url(SpfUser.getBaseUrl() + "warningrule/update")
                    .upJson(json.toString())
                    .build()
                    .enqueue(new BaseResultCall() {
                        @Override
                        public void onComplete(BaseResult result) {
                            // Takes the values from the field text again rather than from the
                            // checked locals. The values are written to DBWarn, which is the
                            // fallback source when the server has no rules, and then the screen
                            // closes.
                            DBWarn dbWarn = DBWarn.getDbWarn(mActivity);
                            dbWarn.bloodWarningLevel10 = Integer.parseInt(edt_bloodNormal.getText().toString());
                            dbWarn.bloodWarningLevel20 = Integer.parseInt(edt_bloodWarn.getText().toString());
                            dbWarn.heartUp = Integer.parseInt(edt_heartUp.getText().toString());
                            dbWarn.heartLow = Integer.parseInt(edt_heartLow.getText().toString());
                            dbWarn.saveOrUpdate();
                            finish();
                        }
                    });

        });

        // Start-up load of the user's own rules, type 10, same item group as the doctor query.
        JsonObject userWarningRule = new JsonObject();
        userWarningRule.addProperty("itemGroup", "血氧");
        OkNet.post()
                .url(SpfUser.getBaseUrl() + "warningrule/select")
                .upJson("type", 10)
                .upJson("userWarningRule", userWarningRule)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        // A null result skips to the DBWarn fallback. An empty list fills nothing
                        // and leaves the fields as laid out.
                        List<WarningRules> data = result.convert(new TypeToken<List<WarningRules>>() {
                        }.getType());
                        if (data != null) {
                            for (WarningRules warningRules : data) {
                                if (TextUtils.equals(warningRules.itemName, "血氧饱和度")) {
                                    // Levels other than 10 or 20 are ignored. If several rules
                                    // match the same field, the last one in the list wins.
                                    if (warningRules.warningLevel == 10) {
                                        edt_bloodNormal.setText(String.valueOf(warningRules.valueNum));
                                    }
                                    if (warningRules.warningLevel == 20) {
                                        edt_bloodWarn.setText(String.valueOf(warningRules.valueNum));
                                    }
                                }
                                if (TextUtils.equals(warningRules.itemName, "心率")) {
                                    if (TextUtils.equals(warningRules.operator, ">")) {
                                        edt_heartUp.setText(String.valueOf(warningRules.valueNum));
                                    }
                                    if (TextUtils.equals(warningRules.operator, "<")) {
                                        edt_heartLow.setText(String.valueOf(warningRules.valueNum));
                                    }
                                }
                            }
                        } else {
                            // Used when the server returns no list. The fields show the values
                            // saved by the last successful save.
                            DBWarn dbWarn = DBWarn.getDbWarn(mActivity);
                            edt_bloodNormal.setText(String.valueOf(dbWarn.bloodWarningLevel10));
                            edt_bloodWarn.setText(String.valueOf(dbWarn.bloodWarningLevel20));
                            edt_heartUp.setText(String.valueOf(dbWarn.heartUp));
                            edt_heartLow.setText(String.valueOf(dbWarn.heartLow));
                        }

                        // Runs only after the select reply is handled, so the badge is updated
                        // after the fields are filled. It reuses the same item-group filter
                        // object.
                        OkNet.post().url(SpfUser.getBaseUrl() + "warningrule/count")
                                .upJson("userWarningRule", userWarningRule)
                                .build()
                                .enqueue(new BaseResultCall() {
                                    @Override
                                    public void onComplete(BaseResult result) {
                                        int count = result.getValueFromData("count", 0);
                                        // The default of 0 applies when the count is missing,
                                        // which keeps the badge hidden.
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
    }


    /**
     * 显示弹窗
     */
    final void showAlert(List<WarnDoctorRules> rules) {
        // Inflated with a null parent, so the popup's own size comes from the PopupWindow
        // parameters below.
        View popView = LayoutInflater.from(mActivity).inflate(R.layout.pop_warn_doctor
                , null);
        View btn_submit = popView.findViewById(R.id.btn_submit);
        View btn_cancel = popView.findViewById(R.id.btn_cancel);

        ListView lsv_warn = (ListView) popView.findViewById(R.id.lsv_warn);
        // The popup fills the whole window. It is neither focusable nor outside-touchable, so it
        // is closed only through its submit or cancel buttons.
        final PopupWindow popMenu = new PopupWindow(popView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);
        WarnDoctorBloodAdapter adapter = new WarnDoctorBloodAdapter(mActivity, rules);
        lsv_warn.setAdapter(adapter);
        popMenu.setFocusable(false);
        popMenu.setOutsideTouchable(false);
        // Preselects the first doctor so that submit works even if no row is tapped; this needs a
        // non-empty list.
        selectWarnRule = adapter.getItem(0);
        // Moves the adapter's highlighted row and the selection together, so submit always copies
        // the highlighted doctor's rules.
        lsv_warn.setOnItemClickListener((parent, view1, position, id) -> {
            adapter.setPos(position);
            adapter.notifyDataSetChanged();
            selectWarnRule = adapter.getItem(position);
        });

        popMenu.showAtLocation(getWindow().getDecorView(),
                Gravity.CENTER, 0, 0);

        // Maps the chosen doctor's rules into the four fields. For each item name, "<" goes to the
        // lower field, and any other operator goes to the normal or upper field. A slot with no
        // matching rule is written as 0. This only fills the fields; the user must still press
        // save to send them.
        btn_submit.setOnClickListener(v -> {
            int bloodNormal = 0, bloodWarn = 0, heartUp = 0, heartLow = 0;
            for (WarningRules warningRule : selectWarnRule.warnDoctorRules) {
                if (TextUtils.equals(warningRule.itemName, "血氧饱和度")) {
                    if (TextUtils.equals(warningRule.operator, "<")) {
                        // valueNum is text that may hold decimals. It is parsed as a double and
                        // rounded half up. For example, "94.5" gives 95 and "89.4" gives 89. Text
                        // that is not a number throws here.
                        bloodWarn = (int) Math.round(Double.parseDouble(warningRule.valueNum));
                    } else {
                        bloodNormal = (int) Math.round(Double.parseDouble(warningRule.valueNum));
                    }
                }
                if (TextUtils.equals(warningRule.itemName, "心率")) {
                    if (TextUtils.equals(warningRule.operator, "<")) {
                        heartLow = (int) Math.round(Double.parseDouble(warningRule.valueNum));
                    } else {
                        heartUp = (int) Math.round(Double.parseDouble(warningRule.valueNum));
                    }
                }
            }
            // The fields are overwritten even with 0, so a doctor set missing a rule clears that
            // field to 0. The save check would then reject it if the order no longer holds.
            edt_bloodNormal.setText(bloodNormal + "");
            edt_bloodWarn.setText(bloodWarn + "");
            edt_heartUp.setText(heartUp + "");
            edt_heartLow.setText(heartLow + "");
            popMenu.dismiss();
        });
        // Cancel closes the popup without touching the fields. selectWarnRule keeps the last
        // highlighted doctor until the next popup resets it.
        btn_cancel.setOnClickListener(v -> popMenu.dismiss());
    }
}
