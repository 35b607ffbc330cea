/*
 * Collects a star rating and a text review for a consultation and submits it. jumpIntent packs the
 * consultation id and the reviewed user's id as extras. The submit click validates the input,
 * shows the loading dialog and passes the parameters to the consult API. The result comes back as
 * a ResponseCommentAddBean event on the main thread. On code 1 the screen opens the consult
 * history and closes itself, and the bus registration made in onCreate is dropped in onDestroy.
 */
package custom.wbr.com.libconsult.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RatingBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libconsult.R;
import custom.wbr.com.libconsult.bean.ResponseCommentAddBean;
import custom.wbr.com.libconsult.http.ZiXunManagerApi;

import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import wbr.com.libbase.ActivityJump;
import wbr.com.libbase.event.EventManager;
import wbr.com.libbase.utils.ToastUtils;

public class ChatPingJiaActivity extends AppCompatActivity {

    private RatingBar ratingBar;
    private EditText edt_content;
    private Button btn_submit;
    private TextView tv_count;
    /**
     * Shown just before the comment request and hidden as soon as any reply event arrives,
     * whatever its code.
     */
    private LoadingUtils brzProgressDialog;

    /**
     * The userId argument is stored under the "docId" key, and the submit handler reads it back
     * from there as commentedId.
     */
    public static Intent jumpIntent(Activity activity, long conId, long userId) {
        Intent intent = new Intent(activity, ChatPingJiaActivity.class);
        intent.putExtra("conId", conId);
        intent.putExtra("docId", userId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat_argument);
        bindViews();
        brzProgressDialog = LoadingUtils.newBuilder()
                .withCancelable(true)
                .withContext(this)
                .build();
        // Registration happens before any submit is possible, so the reply event always has a
        // subscriber.
        EventManager.register(this);
        btn_submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String content = edt_content.getText().toString();
                // The rating is truncated toward zero, so 3.5 stars submits 3, and anything under
                // one star becomes 0 and is rejected below.
                int count = (int) ratingBar.getRating();
                // Checks run in the order empty text, length over 200, zero score. Only the first
                // failure is toasted, and none of these cases sends a request.
                if (TextUtils.isEmpty(content)) {
                    ToastUtils.showToast(ChatPingJiaActivity.this, "评价内容不能为空");
                } else if(content.length()>200) {
                    ToastUtils.showToast(ChatPingJiaActivity.this, "评价内容不能超过200个字符");
                }else if (count == 0) {
                    ToastUtils.showToast(ChatPingJiaActivity.this, "评分不能为0");
                } else {
                    brzProgressDialog.show("");
                    ZiXunManagerApi ziXunManagerApi = new ZiXunManagerApi();
                    Map<String, Object> paramsMap = new HashMap<>();
                    paramsMap.put("consultId", getIntent().getExtras().getLong("conId"));
                    paramsMap.put("commentedId", getIntent().getExtras().getLong("docId"));
                    paramsMap.put("synScore", count);
                    paramsMap.put("postContent", content);
                    ziXunManagerApi.commentAdd(ChatPingJiaActivity.this, paramsMap);
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventManager.unregister(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(ResponseCommentAddBean event) {
        // Hidden before the null check, so the dialog closes even when a null event is delivered.
        brzProgressDialog.hide();
        if (event != null) {
            // Code 1 toasts the server message, opens the consult history and finishes this
            // screen; code 2 opens the login screen.
            switch (event.getCode()) {
                case 1:
                    ToastUtils.showToast(this, event.getMsg());
                    startActivity(ConsultHistoryActivity.jumpIntent(ChatPingJiaActivity.this));
                    finish();
                    break;
                case 2:
                    ActivityJump.jumpUserLoginActivity(this);
                default:
                    ToastUtils.showToast(this, event.getMsg());
                    break;
            }
        }
    }

    private void bindViews() {
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.tv_title)).setText("评价");
        ratingBar = (RatingBar) findViewById(R.id.ratingBar);
        edt_content = (EditText) findViewById(R.id.edt_content);
        btn_submit = (Button) findViewById(R.id.btn_submit);
        tv_count = (TextView) findViewById(R.id.tv_count);
        // Starts at zero to match the empty field and is rewritten on every text change.
        tv_count.setText("0/120");
        edt_content.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Reads the whole field rather than the changed range, so pastes and deletions
                // both give the right total. Above 120 characters the counter switches to a
                // different colour resource.
                int length = edt_content.getText().toString().length();
                tv_count.setText(length+"/120");
                if(length>120){
                    tv_count.setTextColor(getResources().getColor(R.color.color_25544));
                }else {
                    tv_count.setTextColor(getResources().getColor(R.color.color_153153153));
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
}
