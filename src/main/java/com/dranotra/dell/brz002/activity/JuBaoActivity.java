/*
 * Report form whose four reason check boxes and text field are sent through
 * TieZilManagerApi.report; the outcome arrives later as a selfTestBaseData event on the main
 * thread. The activity registers with EventManager in onCreate and unregisters in onDestroy, so
 * events are handled only between those calls. Code 1 closes the screen silently, code 2 opens the
 * login screen and shows the message, and any other code only shows the message.
 */
package com.dranotra.dell.brz002.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import bean.selfTestBaseData;

import com.dranotra.dell.brz002.R;
import com.dranotra.dell.brz002.activity.userlogin.UserLoginActivity;
import com.dranotra.dell.brz002.manager.TieZilManagerApi;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

public class JuBaoActivity extends AppCompatActivity {

    private EditText edt_content;
    private Button btn_submit;
    private CheckBox ck_one;
    private CheckBox ck_two;
    private CheckBox ck_three;
    private CheckBox ck_four;
    private TextView tv_title;

    /**
     * Builds the Intent that opens this screen; the caller starts it.
     */
    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, JuBaoActivity.class);
        return intent;
    }


    /**
     * Receives any selfTestBaseData posted on the bus while registered, not only replies to this
     * screen's report; null events are ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(selfTestBaseData event) {
        if (event == null) {
            return;
        }
        switch (event.getCode()) {
            case 1:
                finish();
                return;
            case 2:
                startActivity(UserLoginActivity.jumpIntent(this));
                break;
        }
        ToastUtils.showToast(this, event.getMsg());
    }

    private void bindView() {
        tv_title = findViewById(R.id.tv_title);
        tv_title.setText("举报");
        ck_one = findViewById(R.id.ck_one);
        ck_two = findViewById(R.id.ck_two);
        ck_three = findViewById(R.id.ck_three);
        ck_four = findViewById(R.id.ck_four);
        edt_content = findViewById(R.id.edt_content);
        btn_submit = findViewById(R.id.btn_submit);

        edt_content.setShadowLayer(10, 0, 0, Color.RED);
    }

    private void setListener() {
        //点击返回按钮
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //点击提交按钮
        btn_submit.setOnClickListener(new View.OnClickListener() {
            // Sends the ticked reasons (their texts, comma separated) and the text; the reply
            // comes to onMessageEvent.
            @Override
            public void onClick(View v) {
                StringBuilder reason = new StringBuilder();
                // Checked boxes are joined in fixed order with commas and no leading comma, so
                // ticking the first and third gives "<first text>,<third text>". With none ticked,
                // the reason sent is empty.
                for (CheckBox ck : new CheckBox[]{ck_one, ck_two, ck_three, ck_four}) {
                    if (ck.isChecked()) {
                        reason.append(reason.length() > 0 ? "," : "").append(ck.getText());
                    }
                }
                Map<String, Object> params = new HashMap<>();
                params.put("reason", reason.toString());
                // The content is trimmed; nothing here stops an empty reason or empty content from
                // being sent.
                params.put("content", edt_content.getText().toString().trim());
                new TieZilManagerApi().report(params);
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jubao);
        // Views must be bound before listeners are set, because setListener uses btn_submit.
        bindView();
        setListener();
        EventManager.register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering stops the bus from delivering events to this destroyed activity.
        EventManager.unregister(this);
    }
}
