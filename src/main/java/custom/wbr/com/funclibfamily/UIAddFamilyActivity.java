/*
 * Collects a new relative's relation, name, phone and verification code, and submits them as a new
 * family entry. A code request goes out through UserManagerApi. Its reply comes back as a
 * ResponseVcodeBean event on the main thread, which closes the loading dialog and, on success,
 * starts the button countdown. Submitting posts the code and a FamilyBean to the server, using the
 * phone captured at the last code request. On success it posts an empty FamilyBean event so the
 * family list reloads, then closes this screen.
 */
package custom.wbr.com.funclibfamily;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import bean.FamilyBean;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.CountDownButton;
import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libnewwork.BaseData;
import custom.wbr.com.libnewwork.HttpUtils;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import custom.wbr.com.libuserlogin.bean.ResponseVcodeBean;

import http.FamilyIHttpRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import request.UserManagerApi;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import wbr.com.libbase.CommonUtils;
import wbr.com.libbase.SpfUser;

/**
 * 添加家人
 */
public class UIAddFamilyActivity extends Activity {

    private EditText edt_name, edt_phone, edt_vcode;
    private TextView tv_relation;
    private CountDownButton btn_vcode;
    private Button btn_submit;
    private LinearLayout linear_relation;
    /**
     * Picker options, filled in onCreate; the index the picker returns is a position in this list.
     */
    private List<String> lst_relation;
    /**
     * Set only when the code button is clicked, so submit sends the number typed at the last code
     * request, not the field's current text, and it stays null until a code is requested.
     */
    private String strPhone;
    /**
     * Loading dialog helper, created in onCreate after setListener; the listeners read it only
     * when clicked, so this order is fine.
     */
    private LoadingUtils commonUtils;


    /**
     * Looks up the views; the title's left icon closes the screen.
     */
    private void bindView() {
        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText("添加亲属");
        ImageView title_left = (ImageView) findViewById(R.id.title_left);
        title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                UIAddFamilyActivity.this.finish();
            }
        });
        linear_relation = (LinearLayout) findViewById(R.id.linear_relation);
        tv_relation = (TextView) findViewById(R.id.tv_relation);
        edt_name = (EditText) findViewById(R.id.edt_name);
        edt_phone = (EditText) findViewById(R.id.edt_phone);
        edt_vcode = (EditText) findViewById(R.id.edt_vcode);
        btn_vcode = (CountDownButton) findViewById(R.id.btn_vcode);
        btn_submit = (Button) findViewById(R.id.btn_submit);

    }

    private void setListener() {
        linear_relation.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new picker is built on each click, and the chosen first-column index options1
                // is used to read lst_relation.
                OptionsPickerView pvOptions = new OptionsPickerBuilder(UIAddFamilyActivity.this, new OnOptionsSelectListener() {
                    @Override
                    public void onOptionsSelect(int options1, int option2, int options3, View v) {
                        String relation = lst_relation.get(options1);
                        tv_relation.setText("" + relation);
                    }
                }).build();
                pvOptions.setPicker(lst_relation);
                pvOptions.show();
                // Hides the soft keyboard while the picker is shown.
                UIAddFamilyActivity.this.hintKeyBoard();
            }
        });

        btn_vcode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                strPhone = edt_phone.getText().toString();
                // Only length is checked: "1380013800" (10 characters) shows the error toast,
                // while any 11-character text passes.
                if (!TextUtils.isEmpty(strPhone) && strPhone.length() == 11) {
                    // A request is sent only when the button shows exactly this idle label, so a
                    // click under any other label does nothing.
                    if (btn_vcode.getText().toString().equals("获取验证码")) {
                        commonUtils.showLoading(UIAddFamilyActivity.this, "加载中");
                        UserManagerApi userManagerApi = new UserManagerApi();
                        Map<String, Object> map = new HashMap<String, Object>();
                        map.put("telephone", strPhone);
                        map.put("status", UIAddFamilyActivity.this.getResources().getString(R.string.vcode_status_family_add));
                        // The reply is handled in onMessageEvent when a ResponseVcodeBean is
                        // posted, and that handler closes the loading dialog opened above.
                        userManagerApi.getVCode(UIAddFamilyActivity.this, map);
                    }
                } else {
                    ToastUtils.showLength(UIAddFamilyActivity.this, "手机号码不正确,请核对");
                }


            }
        });


        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Map<String, Object> map = new HashMap<>();
                String relation = tv_relation.getText().toString();
                String name = edt_name.getText().toString();



                // The checks run in order, and the first one that fails shows its toast and stops
                // the submit.
                if(TextUtils.isEmpty(edt_vcode.getText().toString())){
                    ToastUtils.showLength(UIAddFamilyActivity.this, "请输入验证码");
                    return;
                }else if (relation.length() < 2) {
                    ToastUtils.showLength(UIAddFamilyActivity.this, "请选择亲属关系");
                    return;
                } else if (TextUtils.isEmpty(name)) {

                    ToastUtils.showLength(UIAddFamilyActivity.this, "请输入亲属姓名");
                    return;
                } else if (strPhone == null || strPhone.length() != 11) {
                    ToastUtils.showLength(UIAddFamilyActivity.this, "手机号码不正确");
                    return;
                }
                FamilyBean familyBean = new FamilyBean();
                familyBean.setRealname(name);
                familyBean.setRelation(relation);
                familyBean.setTelephone(strPhone);

                // The request body pairs the typed code with the family bean under the keys "code"
                // and "family".
                map.put("code", edt_vcode.getText().toString());
                map.put("family", familyBean);
                familyAdd(map);
            }
        });

        // All three input fields get the same sizes and colours passed to CommonUtils.edtListener.
        CommonUtils.edtListener(edt_name, 16f, getResources().getColor(R.color.color_999999), 17f, getResources().getColor(R.color.color_333333));
        CommonUtils.edtListener(edt_phone, 16f, getResources().getColor(R.color.color_999999), 17f, getResources().getColor(R.color.color_333333));
        CommonUtils.edtListener(edt_vcode, 16f, getResources().getColor(R.color.color_999999), 17f, getResources().getColor(R.color.color_333333));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_activity_add_family);
        bindView();
        setListener();
        // Registration lets onMessageEvent receive code replies, and onDestroy unregisters it.
        EventBus.getDefault().register(this);
        commonUtils=new LoadingUtils(this);
        // The order of this list sets the picker's order and the meaning of each index.
        lst_relation = new ArrayList<>();
        lst_relation.add("父母");
        lst_relation.add("配偶");
        lst_relation.add("儿女");
        lst_relation.add("其他");
    }

    /**
     * Runs on the main thread because it touches views. Code 1 starts the countdown, code 2 opens
     * the login screen, and any other code shows the message.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseVcodeBean responseVcodeBean) {
        if (responseVcodeBean != null) {
            // Closes the loading dialog opened by the code button.
            commonUtils.dismissAll();
            int reslucode = responseVcodeBean.getCode();
            switch (reslucode) {
                case 1:                                    //成功
                    ToastUtils.showLength(this, responseVcodeBean.getMsg());
                    btn_vcode.start();
                    break;
                case 2:                                    //token失效
                    startActivity(UserLoginActivity.jumpIntent(this));
                    break;
                default:

                    // A message that contains the configured base URL is replaced by a fixed
                    // string resource; any other message is shown as is.
                    if (responseVcodeBean.getMsg().contains(SpfUser.getBaseUrl())) {
                        ToastUtils.showLength(this, getResources().getString(R.string.error_code3));
                    } else {
                        ToastUtils.showLength(this, responseVcodeBean.getMsg());
                    }


            }
        }
    }


    /**
     * Sends the map as the request body through Retrofit. Code 1 toasts, notifies listeners and
     * finishes; code 2 opens the login screen and toasts the code and message; any other code
     * toasts the message.
     */
    private void familyAdd(Map<String, Object> map) {
        HttpUtils.getRetrofit(this).create(FamilyIHttpRequest.class).familyAdd(HttpUtils.getRequestBody(map))
                .enqueue(new Callback<BaseData>() {
                    @Override
                    public void onResponse(Call<BaseData> call, Response<BaseData> response) {
                        commonUtils.dismissAll();
                        try {
                            BaseData<String> baseData = new BaseData<>();
                            baseData = response.body();
                            if (1 == baseData.getCode()) {
                                ToastUtils.showLength(UIAddFamilyActivity.this, baseData.getMsg());

                                // The posted bean is empty; UIFamilyActivity's subscriber uses it
                                // only as a signal to reload its list.
                                EventBus.getDefault().post(new FamilyBean());

                                // The screen closes only on code 1, so other outcomes leave the
                                // input in place.
                                UIAddFamilyActivity.this.finish();

                            } else if (2 == baseData.getCode()) {
                                // The login screen is resolved by class name at runtime.
                                Class nameClass = Class.forName("com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity");
                                Intent intent = new Intent(UIAddFamilyActivity.this, nameClass);
                                startActivity(intent);
                                ToastUtils.showLength(UIAddFamilyActivity.this, baseData.getCode() + "/" + baseData.getMsg() + "/");
                            } else {
                                ToastUtils.showLength(UIAddFamilyActivity.this, baseData.getMsg());
                            }
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onFailure(Call<BaseData> call, Throwable t) {
                        commonUtils.dismissAll();

                    }
                });
    }

    /**
     * Hides the soft keyboard only if the input method is active and a focused view with a window
     * token exists.
     */
    public void hintKeyBoard() {
        //拿到InputMethodManager
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //如果window上view获取焦点 && view不为空
        if (imm.isActive() && getCurrentFocus() != null && getCurrentFocus().getWindowToken() != null) {
            //拿到view的token 不为空
            //表示软键盘窗口总是隐藏，除非开始时以SHOW_FORCED显示。
            imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate.
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The page-start and resume calls pair with the page-end and pause calls in onPause.
        MobclickAgent.onPageStart(getString(R.string.UIAddFamilyActivity));
        MobclickAgent.onResume(this);         //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getString(R.string.UIAddFamilyActivity));
        MobclickAgent.onPause(this);         //统计时长
    }
}
