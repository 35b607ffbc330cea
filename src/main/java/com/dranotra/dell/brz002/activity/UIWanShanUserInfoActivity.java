/*
 * Lets a user complete their profile of sex, birthday, height, weight and disease types, loading
 * current values from the server and posting the edited ones back. onCreate binds the views, shows
 * a progress dialog and fetches the profile with the stored token, and initView fills the form
 * from the reply. The sex field and the two EditTexts together drive whether the save button is
 * enabled, through text watchers and the sex selectors. Save validates the form, builds a map and
 * sends it as JSON to mulUserInfo, whose success path copies the values into SpfUser and opens
 * MainActivity.
 */
package com.dranotra.dell.brz002.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.selfTestBaseData;

import com.dranotra.dell.brz002.R;
import com.google.gson.Gson;

import custom.wbr.com.libnewwork.HttpUtils;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import custom.wbr.com.libuserlogin.bean.ResponseUserBean;

import java.util.HashMap;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import request.IHttpRequest;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import utils.CommonUtils;
import utils.TelCheck;

import wbr.com.libbase.PointLengthFilter;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.utils.DpSpPxUtils;
import wbr.com.libbase.utils.ToastUtils;

/*
*
*
*   完善信息页面
*
* */
public class UIWanShanUserInfoActivity extends Activity {


    
    private ImageView title_left;
    
    private LinearLayout linear_male;
    
    private LinearLayout linear_female;
    
    private ImageView imgv_male;
    
    private ImageView imgv_female;
    
    private TextView tv_date_info;

    
    private TextView tv_date;

    
    private EditText edt_weight;

    
    private EditText edt_height;

    
    private CheckBox ck_mzf;

    
    private CheckBox ck_xc;

    
    private CheckBox ck_other;

    
    private Button btn_save;


    /**
     * Holds "男" or "女" once chosen, or whatever sex the server returned; while empty, the watchers
     * keep the save button disabled and the save click refuses to submit.
     */
    private String sex ;

    /**
     * Created in onCreate and used by the save click and both network callbacks to show and close
     * the progress dialog.
     */
    private CommonUtils commonUtils;

    /**
     * Looks up every view, then installs the input filters, text watchers, button background and
     * click listeners; it must run after setContentView.
     */
    private void bindViews() {

        title_left = (ImageView) findViewById(R.id.title_left);
        linear_male = (LinearLayout) findViewById(R.id.linear_male);
        linear_female = (LinearLayout) findViewById(R.id.linear_female);
        imgv_male = (ImageView) findViewById(R.id.imgv_male);
        imgv_female = (ImageView) findViewById(R.id.imgv_female);
        tv_date_info = (TextView) findViewById(R.id.tv_date_info);
        tv_date = (TextView) findViewById(R.id.tv_date);
        edt_weight = (EditText) findViewById(R.id.edt_weight);
        edt_height = (EditText) findViewById(R.id.edt_height);
        ck_mzf = (CheckBox) findViewById(R.id.ck_mzf);
        ck_xc = (CheckBox) findViewById(R.id.ck_xc);
        ck_other = (CheckBox) findViewById(R.id.ck_other);
        btn_save = (Button) findViewById(R.id.btn_save);


        edt_height.setFilters(new InputFilter[]{new PointLengthFilter(3, 1, 4)});
        edt_weight.setFilters(new InputFilter[]{new PointLengthFilter(3, 1, 4)});

        edt_weight.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // The button is disabled first and only re-enabled when the whole value passes, so
                // any bad or partial input leaves it off. For example "6" stays disabled, "65"
                // enables it if a sex is set, "65." disables it, and "400" disables it and shows a
                // toast.
                btn_save.setEnabled(false);

                try {

                    // Skips the range check while input is still being typed: a single character
                    // or a trailing point, so typing "7" on the way to "70" gives no toast.
                    if (!(s.toString().endsWith(".") || s.length() < 2)) {

                        // Only this field's value is checked here; whether height is filled is not
                        // looked at.
                        if (Float.parseFloat(s.toString()) < 10 || Float.parseFloat(s.toString()) > 300) {

                            ToastUtils.showToast(UIWanShanUserInfoActivity.this, "体重范围10~300kg");

                        } else {

                            btn_save.setEnabled(TextUtils.isEmpty(sex) ? false : true);

                        }
                    }
                } catch (Exception e) {

                }
            }
        });

        edt_height.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Same rule as the weight watcher: disabled unless the height parses within 10 to
                // 300 and a sex is chosen, with no toast for one character or a trailing point.
                btn_save.setEnabled(false);

                // An unparseable value is swallowed here, so the button just stays disabled.
                try {

                    if (!(s.toString().endsWith(".") || s.length() < 2)) {

                        if (Float.parseFloat(s.toString()) < 10 || Float.parseFloat(s.toString()) > 300) {

                            ToastUtils.showToast(UIWanShanUserInfoActivity.this, "身高范围10~300cm");

                        } else {

                            btn_save.setEnabled(TextUtils.isEmpty(sex) ? false : true);

                        }
                    }
                } catch (Exception e) {

                }

            }
        });


        GradientDrawable gd1 = new GradientDrawable();//创建drawable
        gd1.setShape(GradientDrawable.RECTANGLE);
        gd1.setCornerRadius(DpSpPxUtils.dip2px( this, 5));
        gd1.setColor(Color.parseColor("#6a96ff"));



        GradientDrawable gd2 = new GradientDrawable();//创建drawable
        gd2.setShape(GradientDrawable.RECTANGLE);
        gd2.setCornerRadius(DpSpPxUtils.dip2px(UIWanShanUserInfoActivity.this,5));
        gd2.setColor(Color.parseColor("#e5e5e5"));


        // A StateListDrawable uses the first state set that matches, and the empty set matches
        // every state, so the gray fallback must be added after the enabled one.
        StateListDrawable sd = new StateListDrawable();
        sd.addState(new int[]{android.R.attr.state_enabled}, gd1);
        sd.addState(new int[]{}, gd2);

        // The button starts disabled and is only enabled later by a watcher, a sex click or
        // initView setting the field text.
        btn_save.setEnabled(false);
        btn_save.setBackground(sd);

        // Birthday defaults to today's date in yyyy-MM-dd form until the user or the server reply
        // changes it.
        tv_date.setText(TimeUtils.stamp2Time(System.currentTimeMillis(),
                "yyyy-MM-dd"));

        tv_date.setOnClickListener(v -> {


            CommonUtils.initDate(tv_date, tv_date_info, false);


            try {

                // If the text now holds a time later than the current moment, it is cleared, and
                // an empty birthday is rejected by the save click.
                if (System.currentTimeMillis() < TelCheck.getTime(tv_date.getText().toString())) {
                    tv_date.setText("");
                }
            } catch (Exception e) {

                e.printStackTrace();
            }

        });

        title_left.setOnClickListener(v -> {

            // Back goes to the login screen and finishes this one.
            startActivity(UserLoginActivity.jumpIntent(UIWanShanUserInfoActivity.this));
            finish();
        });

        tv_date_info.setOnClickListener(v -> {

            CommonUtils.initDate(tv_date, tv_date_info, false);

            if (System.currentTimeMillis() < TelCheck.getTime(tv_date.getText().toString())) {
                tv_date.setText("");

            }

        });

        linear_male.setOnClickListener(v -> {

            sex = "男";

            imgv_male.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
            imgv_female.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));

            // Enables save when both height and weight are non-empty; unlike the watchers, this
            // does not range-check them.
            btn_save.setEnabled(TextUtils.isEmpty(edt_height.getText()) ? false :
                    TextUtils.isEmpty(edt_weight.getText()) ? false : true);

        });

        linear_female.setOnClickListener(v -> {

            sex = "女";

            imgv_female.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
            imgv_male.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
            btn_save.setEnabled(TextUtils.isEmpty(edt_height.getText()) ? false :
                    TextUtils.isEmpty(edt_weight.getText()) ? false : true);

        });

        // Checks run in order (sex, disease, birthday, empty fields, ranges), and each failure
        // shows a toast and returns before any request is made.
        btn_save.setOnClickListener(v -> {

            String weight = edt_weight.getText().toString();
            String height = edt_height.getText().toString();

            if (TextUtils.isEmpty(sex)) {
                ToastUtils.showToast(UIWanShanUserInfoActivity.this, "请选择性别");
                return;
            }

            // Built as a semicolon-terminated list in a fixed order, for example the first two
            // boxes give "慢阻肺;哮喘;".
            String sickness = "";

            if (ck_mzf.isChecked()) {
                sickness += "慢阻肺;";
            }

            if (ck_xc.isChecked()) {
                sickness += "哮喘;";
            }

            if (ck_other.isChecked()) {
                sickness += "其他;";
            }


            if (TextUtils.isEmpty(sickness)) {

                ToastUtils.showToast(UIWanShanUserInfoActivity.this, "疾病类型不能为空,请核对");
                return;
            }


            if (TextUtils.isEmpty(tv_date.getText().toString())) {
                ToastUtils.showToast(UIWanShanUserInfoActivity.this, "生日不能为空,请核对");
                return;
            }
            if (TextUtils.isEmpty(weight) || TextUtils.isEmpty(height)) {
                ToastUtils.showToast(UIWanShanUserInfoActivity.this, "身高或体重不能为空,请核对");
                return;
            }
            try {

                // Save accepts height 10 to 300 and weight 1 to 300, while the weight watcher only
                // enables the button for 10 to 300.
                if (!(Double.parseDouble(height) >= 10 && Double.parseDouble(height) <= 300)) {
                    ToastUtils.showToast(this, "身高范围10-300cm,请核对");
                    return;
                }

                if (!(Double.parseDouble(weight) >= 1 && Double.parseDouble(weight) <= 300)) {
                    ToastUtils.showToast(this, "体重范围1-300kg,请核对");
                    return;
                }


            } catch (Exception e) {

                // Reached when either string fails to parse, such as a lone ".", which the
                // watchers let through without a toast.
                ToastUtils.showToast(UIWanShanUserInfoActivity.this, "身高或身高数据不正确,请核对");
                return;
            }

            // The dialog is closed in mulUserInfo's callbacks, on both success and failure.
            commonUtils.showPDG(UIWanShanUserInfoActivity.this, "加载中");

            Map<String, Object> map = new HashMap();

            map.put("token", SpfUser.getInstance().getCurrUserToken());
            map.put("birthday", tv_date.getText().toString());

            // drop the trailing ';'
            if (!TextUtils.isEmpty(sickness)) {

                // For example "慢阻肺;哮喘;" becomes "慢阻肺;哮喘".
                sickness = sickness.substring(0, sickness.length() - 1);

            }

            map.put("sex", sex);
            map.put("sickness", sickness);
            // Height and weight are sent as the exact strings typed, not as parsed numbers.
            map.put("weight", weight);
            map.put("height", height);

            mulUserInfo(map);
        });

    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before bindViews, because findViewById needs it.
        setContentView(R.layout.ui_activity_person_info);
        bindViews();

        // Assigned after bindViews, which is safe because the listeners that use it only run on
        // later user actions.
        commonUtils = new CommonUtils();

        commonUtils.showPDG(UIWanShanUserInfoActivity.this, "");

        Map<String, String> map = new HashMap<>();
        map.put("token", SpfUser.getInstance().getCurrUserToken());

        // The dialog shown just above is closed in getUserInfo's callbacks.
        getUserInfo(map);

    }

    /**
     * Copies a server profile into the form. Setting the EditText text fires the watchers, so the
     * save button state is recomputed from the loaded values.
     */
    private void initView(ResponseUserBean.DataBean dataBean) {

        // A value other than the two known ones is still kept here, leaving the icons as they were
        // but counting as a chosen sex.
        sex = dataBean.getSex();

        if ("男".equals(dataBean.getSex())) {

            imgv_male.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
            imgv_female.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));

            sex = "男";

        } else if ("女".equals(dataBean.getSex())) {

            sex = "女";
            imgv_male.setImageDrawable(getResources().getDrawable(R.drawable.ui_uncheck));
            imgv_female.setImageDrawable(getResources().getDrawable(R.drawable.ui_check));
        }

        if (!TextUtils.isEmpty(dataBean.getBirthday())) {

            tv_date.setText("" + dataBean.getBirthday());
        }

        // A height of 0 or less counts as unset and clears the field; otherwise the cursor is
        // moved to the end of the filled text.
        if (dataBean.getHeight() > 0) {

            edt_height.setText("" + dataBean.getHeight());
            edt_height.setSelection(edt_height.getText().length());
        } else {
            edt_height.setText(null);
        }

        if (dataBean.getWeight() > 0) {
            edt_weight.setText("" + dataBean.getWeight());
            edt_weight.setSelection(edt_weight.getText().length());
        } else {
            edt_weight.setText(null);
        }

        // Boxes are matched by substring, so "慢阻肺;其他" ticks the first and third, and "其" matches
        // "其他".
        String sickness = dataBean.getSickness();
        if (TextUtils.isEmpty(sickness)){

            ck_mzf.setChecked(false);
            ck_xc.setChecked(false);
            ck_other.setChecked(false);
        }
        if (sickness.contains("慢阻肺")) {

            ck_mzf.setChecked(true);
        }

        if (sickness.contains("哮喘")) {
            ck_xc.setChecked(true);

        }

        if (sickness.contains("其")) {
            ck_other.setChecked(true);

        }
    }

    /**
     * Posts the token map and, on code 1, fills the form; any other code shows the server message.
     * Exceptions in the reply handling, such as from a missing body, are caught and printed.
     */
    private void getUserInfo(Map<String, String> map) {


        HttpUtils.getLoginRetrofit(UIWanShanUserInfoActivity.this).create(IHttpRequest.class)
                .getuserBase(HttpUtils.getRequestBody((Object) map))
                .enqueue(new Callback<ResponseUserBean>() {
                    @Override
                    public void onResponse(Call<ResponseUserBean> call, Response<ResponseUserBean> response) {


                        commonUtils.closePDG(UIWanShanUserInfoActivity.this);
                        try {

                            ResponseUserBean userBean = new ResponseUserBean();
                            userBean = response.body();

                            if (1 == userBean.getCode()) {

                                initView(userBean.getData());
                            } else {

                                ToastUtils.showToast(UIWanShanUserInfoActivity.this,
                                        userBean.getMsg());
                            }
                        } catch (Exception e) {

                            e.printStackTrace();
                        }


                    }

                    @Override
                    public void onFailure(Call<ResponseUserBean> call, Throwable t) {

                        // On a network failure the dialog is closed and no message is shown.
                        commonUtils.closePDG(UIWanShanUserInfoActivity.this);
                    }
                });
    }

    /**
     * Serializes the map with Gson into a JSON request body and sends it; the callback reads the
     * same map to update local user data.
     */
    private void mulUserInfo(Map<String, Object> map) {

        Gson gson = new Gson();

        BRZApplication.retrofit.create(Interface.IHttpRequest.class)
                .mulUserInfo(RequestBody.create(MediaType.parse("application/json; charset=utf-8"),
                        new Gson().toJson(map)))
                .enqueue(new Callback<selfTestBaseData>() {
                    @Override
                    public void onResponse(Call<selfTestBaseData> call, Response<selfTestBaseData> response) {

                        commonUtils.closePDG(UIWanShanUserInfoActivity.this);
                        try {

                            // The server message is shown whatever the code is.
                            ToastUtils.showToast(UIWanShanUserInfoActivity.this, response.body().getMsg());

                            if (1 == response.body().getCode()) {

                                // The key is optional, and the save click never puts it in the
                                // map, so this and the address update only run for callers that
                                // add it.
                                if (map.get("username") != null) {
                                    SpfUser.getInstance().setCurrUserName((String) map.get("username"));
                                }
                                // Copies the submitted values into SpfUser only after the server
                                // reports code 1.
                                SpfUser.getInstance().setCurrUserWeight((String) map.get("weight"));
                                SpfUser.getInstance().setCurrUserHeight((String) map.get("height"));
                                SpfUser.getInstance().setCurrUserSex((String) map.get("sex"));
                                SpfUser.getInstance().setCurrUserSickness((String) map.get("sickness"));
                                SpfUser.getInstance().setCurrUserBirth((String) map.get("birthday"));
                                if (map.get("username") != null) {
                                    SpfUser.getInstance().setCurrUserAddress((String) map.get("username"));
                                }

                                // Opens MainActivity and finishes this screen so Back does not
                                // return to the form.
                                Intent intent = new Intent(UIWanShanUserInfoActivity.this, MainActivity.class);
                                startActivity(intent);

                                finish();
                            }

                            // Code 2 opens the login screen without finishing this one.
                            if (2 == response.body().getCode()) {


                                startActivity(UserLoginActivity.jumpIntent(UIWanShanUserInfoActivity.this));
                            }

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<selfTestBaseData> call, Throwable t) {
                        // Failure only closes the dialog, leaving the form as entered so it can be
                        // saved again.
                        commonUtils.closePDG(UIWanShanUserInfoActivity.this);
                    }
                });
    }
}
