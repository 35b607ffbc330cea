/*
 * Lets the user edit their profile (birth date, sex, height, weight) and four free-text
 * medical-history fields, then saves both. onCreate fills the profile views from SpfUser, requests
 * the server profile (whose callback fills the same views again), and loads the newest stored
 * medical record or starts a new one in the shared dbBingLiInfo field. The save button validates
 * the input on the main thread and hands off to mulUserInfo. That method runs on a background
 * executor: it updates the profile, writes the medical record locally, uploads it only if the
 * local write succeeded, then posts EventChecklist(10) and finishes.
 */
package com.dranotra.dell.brz002.activity;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.event.EventChecklist;
import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libcommonview.date.CardDatePickerDialog;
import custom.wbr.com.libcommonview.date.DateTimePicker;
import custom.wbr.com.libdb.BrzDbMedicalInfo;
import custom.wbr.com.libdb.BrzDbUserInfo;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;

import utils.CommonUtils;
import utils.TelCheck;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.ToastUtils;

/**
 * 病历描述界面
 **/
public class BingLiInfoActivity extends AppCompatActivity {
    private ImageView title_left;
    private TextView tv_title;

    private TextView tv_date;
    private RadioButton rbtn_man;
    private RadioButton rbtn_woman;
    private EditText edt_height;
    private EditText edt_weight;

    private LoadingUtils loadingUtils;
    private EditText edt_bs;
    private EditText edt_gms;
    private EditText edt_jzbs;
    private EditText edt_sss;
    private TextView tv_bs;
    private TextView tv_gms;
    private TextView tv_jzbs;
    private TextView tv_sss;

    private Button btn_save;

    /**
     * Record being edited: the newest stored one, or a new one built in onCreate, so it is
     * non-null once onCreate ends; mulUserInfo copies the four text fields into it on a worker
     * thread before saving and uploading.
     */
    private BrzDbMedicalInfo dbBingLiInfo;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bingli_info);

        bindViews();

        // The dialog shown here is hidden only in getUserInfo's callback, so it stays up until
        // that request completes.
        loadingUtils = LoadingUtils.newBuilder().withContext(this).build();
        loadingUtils.show();

        // Any stored sex other than exactly "男", null included, checks the woman button.
        if ("男".equals(SpfUser.getInstance().getCurrUserSex())) {
            rbtn_man.setChecked(true);
        } else {
            rbtn_woman.setChecked(true);
        }
        tv_date.setText(SpfUser.getInstance().getCurrUserBirth());
        // These values are provisional: getUserInfo's callback rewrites all four profile views
        // from SpfUser once the server answers.
        edt_weight.setText(SpfUser.getInstance().getCurrUserWeight() + "");
        edt_height.setText(SpfUser.getInstance().getCurrUserHeight() + "");

        Map<String, String> map = new HashMap<>();
        map.put("token", SpfUser.getInstance().getCurrUserToken());
        getUserInfo(map);


        // The text watchers were attached in bindViews, so the setText calls below also refresh
        // the n/120 counters.
        dbBingLiInfo = BrzDbMedicalInfo.loadNewest(this);
        if (dbBingLiInfo == null) {
            dbBingLiInfo = new BrzDbMedicalInfo();
            // Current millis becomes the id of a new record; mulUserInfo sends it as medicalId in
            // the upload.
            dbBingLiInfo.medicalId = System.currentTimeMillis();
            dbBingLiInfo.localStatus = 1;

            edt_bs.setText("");
            edt_jzbs.setText("");
            edt_gms.setText("");
            edt_sss.setText("");
        } else {
            edt_bs.setText(dbBingLiInfo.medHistory);
            edt_jzbs.setText(dbBingLiInfo.familyMedHis);
            edt_gms.setText(dbBingLiInfo.allergicHis);
            edt_sss.setText(dbBingLiInfo.opeHis);
        }

        // Checks run in a fixed order: empty, numeric range, then length. The first failure shows
        // its own toast and returns before the loading dialog is shown, so nothing is sent.
        btn_save.setOnClickListener(view -> {
            String weight = edt_weight.getText().toString();
            String height = edt_height.getText().toString();
            // Empty text is caught here so it gets its own message rather than the generic
            // parse-failure toast below.
            if (TextUtils.isEmpty(weight) || TextUtils.isEmpty(height)) {
                ToastUtils.showToast(this, "身高或体重不能为空,请核对");
                return;
            }
            // Height must parse as a double in the range 10 to 300 and weight in 1 to 300, both
            // inclusive. Text that does not parse is caught below and rejected with one message.
            try {
                if (!(Double.parseDouble(height) >= 10 && Double.parseDouble(height) <= 300)) {
                    ToastUtils.showToast(this, "身高范围10-300cm,请核对");
                    return;
                }

                if (!(Double.parseDouble(weight) >= 1 && Double.parseDouble(weight) <= 300)) {
                    ToastUtils.showToast(this, "体重范围1-300kg,请核对");
                    return;
                }
            } catch (Exception e) {
                ToastUtils.showToast(this, "身高或身高数据不正确,请核对");
                return;
            }

            String bsStr = edt_bs.getText().toString();//疾病史
            String gmsStr = edt_gms.getText().toString();//过敏史
            String jzbsStr = edt_jzbs.getText().toString();//家族疾病史
            String sssStr = edt_sss.getText().toString();//手术史
            // Length counts UTF-16 chars, the same measure the n/120 counters show; 120 characters
            // pass and 121 are rejected. The EditText does not stop longer input, so this check is
            // the limit.
            if (bsStr.length() > 120) {
                ToastUtils.showToast(this, "疾病史不能超过120个字符,请核对");
                return;
            }
            if (gmsStr.length() > 120) {
                ToastUtils.showToast(this, "过敏史不能超过120个字符,请核对");
                return;
            }
            if (jzbsStr.length() > 120) {
                ToastUtils.showToast(this, "家族病史不能超过120个字符,请核对");
                return;
            }
            if (sssStr.length() > 120) {
                ToastUtils.showToast(this, "手术史不能超过120个字符,请核对");
                return;
            }

            // This dialog is hidden at the end of the mulUserInfo background task, whatever the
            // outcome there.
            loadingUtils.show();

            //修改用户信息
            Map<String, Object> map1 = new HashMap<>();
            map1.put("token", SpfUser.getInstance().getCurrUserToken());
            map1.put("birthday", tv_date.getText().toString());
            if (rbtn_man.isChecked()) {
                map1.put("sex", "男");
            } else {
                map1.put("sex", "女");
            }
            // Weight and height are sent as the raw typed strings, so "170.50" goes out as
            // written, not as a parsed number.
            map1.put("weight", weight);
            map1.put("height", height);
            mulUserInfo(map1);
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Ends the analytics page session that onResume started under the same string resource.
        MobclickAgent.onPageEnd(getString(R.string.BingLiInfoActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.BingLiInfoActivity));
        MobclickAgent.onResume(this);
    }

    /**
     * Must run before anything else touches the view fields, which stay null until assigned here;
     * onCreate calls it right after setContentView.
     */
    private void bindViews() {
        tv_date = (TextView) findViewById(R.id.tv_date);
        rbtn_man = (RadioButton) findViewById(R.id.rbtn_man);
        rbtn_woman = (RadioButton) findViewById(R.id.rbtn_woman);
        edt_height = (EditText) findViewById(R.id.edt_height);
        edt_weight = (EditText) findViewById(R.id.edt_weight);
        title_left = (ImageView) findViewById(R.id.title_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        btn_save = (Button) findViewById(R.id.btn_save);

        tv_title.setText("病历描述");

        edt_bs = (EditText) findViewById(R.id.edt_bs);
        edt_gms = (EditText) findViewById(R.id.edt_gms);
        edt_jzbs = (EditText) findViewById(R.id.edt_jzbs);
        edt_sss = (EditText) findViewById(R.id.edt_sss);

        tv_bs = (TextView) findViewById(R.id.tv_bs);
        tv_gms = (TextView) findViewById(R.id.tv_gms);
        tv_jzbs = (TextView) findViewById(R.id.tv_jzbs);
        tv_sss = (TextView) findViewById(R.id.tv_sss);

        title_left.setOnClickListener(view -> finish());

        CommonUtils.edtListener(edt_weight, 15, ContextCompat.getColor(this, R.color.color_b2000000),
                17, ContextCompat.getColor(this, R.color.color_333333));
        CommonUtils.edtListener(edt_height, 15, ContextCompat.getColor(this, R.color.color_b2000000),
                17, ContextCompat.getColor(this, R.color.color_333333));

        CommonUtils.edtListener(edt_bs, 15, ContextCompat.getColor(this, R.color.color_b2000000),
                15, ContextCompat.getColor(this, R.color.color_333333));
        CommonUtils.edtListener(edt_gms, 15, ContextCompat.getColor(this, R.color.color_b2000000),
                15, ContextCompat.getColor(this, R.color.color_333333));
        CommonUtils.edtListener(edt_jzbs, 15, ContextCompat.getColor(this, R.color.color_b2000000),
                15, ContextCompat.getColor(this, R.color.color_333333));
        CommonUtils.edtListener(edt_sss, 15, ContextCompat.getColor(this, R.color.color_b2000000),
                15, ContextCompat.getColor(this, R.color.color_333333));


        // Each change shows the current length over 120; for example, 37 characters display
        // "37/120". The other three fields repeat this for their own counters.
        edt_bs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_bs.setText(edt_bs.getText().toString().length() + "/120");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt_gms.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_gms.setText(edt_gms.getText().toString().length() + "/120");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        edt_jzbs.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_jzbs.setText(edt_jzbs.getText().toString().length() + "/120");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        edt_sss.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                tv_sss.setText(edt_sss.getText().toString().length() + "/120");
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tv_date.setOnClickListener(view -> {
            Calendar calendar = Calendar.getInstance();
            // The picker opens on the stored birth date parsed as yyyy-MM-dd, or 30 years before
            // today if none is stored. It ignores any date already picked in tv_date.
            if (TextUtils.isEmpty(SpfUser.getInstance().getCurrUserBirth())) {
                calendar.setTime(new Date());
                calendar.add(Calendar.YEAR, -30);
            } else {
                calendar.setTime(new Date(TimeUtils.time2Stamp(SpfUser.getInstance().getCurrUserBirth(), "yyyy-MM-dd")));
            }

            // Selectable range runs from 120 years ago up to the present moment.
            Calendar minCalendar = Calendar.getInstance();
            minCalendar.add(Calendar.YEAR, -120);

            Calendar maxCalendar = Calendar.getInstance();

            // The chosen date goes into tv_date as yyyy-MM-dd, and the save handler sends that
            // text as birthday.
            new CardDatePickerDialog.Builder(this)
                    .setDisplayType(DateTimePicker.YEAR, DateTimePicker.MONTH, DateTimePicker.DAY)
                    .setModel(1)
                    .setDefaultTime(calendar.getTimeInMillis())
                    .setDateLabel(true)
                    .setFocusDateInfo(false)
                    .setMaxTime(maxCalendar.getTimeInMillis())
                    .setMinTime(minCalendar.getTimeInMillis())
                    .setOnChooseListener(result -> tv_date.setText(TimeUtils.stamp2Time(result, "yyyy-MM-dd")))
                    .build()
                    .show();
        });

    }

    /**
     * 获取用户信息
     */
    private void getUserInfo(Map<String, String> map) {
        // Posts the token to the doctor base URL; the callback may be the only place the loading
        // dialog from onCreate is hidden.
        OkNet.post().url(SpfUser.getDoctorUrl() + "user/getuserbase").upJson(map).build().enqueue(new BaseResultCall() {
            @Override
            public void onComplete(BaseResult response) {
                loadingUtils.hide();
                // On success the parsed profile is saved locally; a logout result opens the login
                // screen, and any other failure shows the server message.
                if (response.isSuccess()) {
                    BrzDbUserInfo dbUserInfo = response.convert(new TypeToken<BrzDbUserInfo>() {
                    }.getType());
                    if (dbUserInfo != null) {
                        dbUserInfo.localSave();
                    }
                } else if (response.isLogout()) {
                    ActivityJump.jumpUserLoginActivity(BingLiInfoActivity.this);
                } else {
                    ToastUtils.showToast(getApplicationContext(), response.getResultMsg());
                }

                // Runs for every response outcome, refilling the profile views from SpfUser, so
                // edits typed before the response arrives are overwritten.
                if ("男".equals(SpfUser.getInstance().getCurrUserSex())) {
                    rbtn_man.setChecked(true);
                } else {
                    rbtn_woman.setChecked(true);
                }
                tv_date.setText(SpfUser.getInstance().getCurrUserBirth());
                edt_weight.setText(SpfUser.getInstance().getCurrUserWeight() + "");
                edt_height.setText(SpfUser.getInstance().getCurrUserHeight() + "");
            }
        });
    }

    /**
     * 修改用户信息
     */
    private void mulUserInfo(Map<String, Object> map) {
        // All work here runs on the disk IO executor, with blocking network calls, and reads the
        // current view text inside the task rather than from the map built on click.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // Profile update goes to the base URL, not the doctor URL used by getUserInfo; it
            // blocks this worker until the response arrives.
            BaseResult baseResult = OkNet.post().url(SpfUser.getBaseUrl() + "user/updateuserbase").upJson(map).build().executeBaseResult();

            // SpfUser is updated only when the profile update succeeds. The medical-record save
            // below runs whether it succeeded or not.
            if (baseResult.isSuccess()) {
                String birth = tv_date.getText().toString();
                String height = edt_height.getText().toString();
                String weight = edt_weight.getText().toString();
                String sex;
                if (rbtn_man.isChecked()) {
                    sex = "男";
                } else {
                    sex = "女";
                }

                SpfUser.getInstance().setCurrUserBirth(birth);
                SpfUser.getInstance().setCurrUserHeight(height);
                SpfUser.getInstance().setCurrUserWeight(weight);
                SpfUser.getInstance().setCurrUserSex(sex);
            }

            //保存病历描述信息,本地和云端同步,
            String bsStr = edt_bs.getText().toString();//疾病史
            String gmsStr = edt_gms.getText().toString();//过敏史
            String jzbsStr = edt_jzbs.getText().toString();//家族疾病史
            String sssStr = edt_sss.getText().toString();//手术史


            Long time = System.currentTimeMillis();
            // Stamps the record with the save time as yyyy-MM-dd HH:mm:ss text, and that same
            // string is uploaded as updateTime.
            dbBingLiInfo.updateTime = TelCheck.timeFormat("" + time, "yyyy-MM-dd HH:mm:ss");
            dbBingLiInfo.allergicHis = gmsStr;
            dbBingLiInfo.familyMedHis = jzbsStr;
            dbBingLiInfo.opeHis = sssStr;
            dbBingLiInfo.medHistory = bsStr;

            //本地保存
            if (dbBingLiInfo.localOperation(this, 1)) {
                Map<String, Object> map1 = new HashMap<>();
                map1.put("token", SpfUser.getInstance().getCurrUserToken());
                map1.put("medicalId", dbBingLiInfo.medicalId);
                map1.put("medHistory", dbBingLiInfo.medHistory);
                map1.put("allergicHis", dbBingLiInfo.allergicHis);
                map1.put("familyMedHis", dbBingLiInfo.familyMedHis);
                map1.put("opeHis", dbBingLiInfo.opeHis);
                map1.put("updateTime", dbBingLiInfo.updateTime);
                map1.put("createTime", dbBingLiInfo.createTime);
                //远端上传
                OkNet.post().url(SpfUser.getBaseUrl() + "medical/addmedical").upJson(map1).build().executeBaseResult();
            }

            // Reached on every path through the task: hides the dialog, posts EventChecklist(10)
            // and closes the screen.
            loadingUtils.hide();
            EventBus.getDefault().post(new EventChecklist(10));
            finish();
        });
    }
}
