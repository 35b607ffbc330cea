/*
 * Runs an eight-question CAT self-assessment screen. Each question row is a shared layout filled
 * with a number, the question and two end labels, plus a RadioGroup whose checked button's text is
 * parsed as that question's points. Every selection change updates one per-question field and
 * recomputes the total shown in tv_score. Submitting hands the work to ArchTaskExecutor's disk-IO
 * executor, which stores a DBCAT row and sends the same values through a blocking Retrofit call.
 * It then opens SelfTestResultActivity with a SelfTest that carries the scores and the class name
 * taken from the launch intent. The answer listeners and the score view are wired in initView, so
 * answers only register after it has run.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import bean.SelfTest;
import bean.selfTestBaseData;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.DBCAT;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import retrofit2.Call;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;

/*
CAT慢阻肺评测
 */

public class CATActivity extends BaseActivity {
    @Override
    public int getLayoutId() {
        return R.layout.activity_cat_page;
    }

    /**
     * Builds the launch intent and stores clzName under the "clzName" extra. submit later copies
     * that extra onto the SelfTest it passes to the result screen, and a missing extra leaves that
     * value null.
     */
    public static Intent jumpIntent(Activity mActivity, String clzName) {
        Intent intent = new Intent(mActivity, CATActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("clzName", clzName);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * One RadioGroup per question, in question order 1 to 8. Each is the R.id.rg found inside the
     * matching linear_N row.
     */
    private RadioGroup rbtn_1, rbtn_21, rbtn_31, rbtn_41, rbtn_51, rbtn_61, rbtn_71, rbtn_81;

    /**
     * Shows the running total that score() writes.
     */
    private TextView tv_score;

    //cat
    private int count = 0;
    /**
     * Points chosen for questions 1 to 8. Each stays 0 until its group has a selection, so an
     * unanswered question adds nothing to count (the sum declared above) and is submitted as 0.
     */
    private int count_1 = 0;
    private int count_2 = 0;
    private int count_3 = 0;
    private int count_4 = 0;
    private int count_5 = 0;
    private int count_6 = 0;
    private int count_7 = 0;
    private int count_8 = 0;

    @Override
    public void initView(Bundle savedInstanceState, View mainView) {
        // The left toolbar icon closes the screen. The right icon opens SelfTestGuideActivity for
        // the CAT type and passes this class's name.
        ImageView iv_toolbar_left = (ImageView) findViewById(R.id.iv_toolbar_left);
        TextView tv_toolbar_title = (TextView) findViewById(R.id.tv_toolbar_title);
        ImageView iv_toolbar_right = (ImageView) findViewById(R.id.iv_toolbar_right);
        iv_toolbar_left.setVisibility(View.VISIBLE);
        iv_toolbar_left.setOnClickListener(v -> finish());
        tv_toolbar_title.setText("CAT慢阻肺评测");
        iv_toolbar_right.setVisibility(View.VISIBLE);
        iv_toolbar_right.setImageResource(R.drawable.s_s_44_200088);
        iv_toolbar_right.setOnClickListener(v -> startActivity(SelfTestGuideActivity.jumpIntent(this, SelfTest.TYPE_CAT, true, getClass().getName())));

        //1
        LinearLayout linear_1 = (LinearLayout) findViewById(R.id.linear_1);
        // linear_1 through linear_8 are the eight question rows. Every row holds the same child
        // ids, so each lookup below is scoped to its row rather than to the activity.
        LinearLayout linear_2 = (LinearLayout) findViewById(R.id.linear_2);
        LinearLayout linear_3 = (LinearLayout) findViewById(R.id.linear_3);
        LinearLayout linear_4 = (LinearLayout) findViewById(R.id.linear_4);
        LinearLayout linear_5 = (LinearLayout) findViewById(R.id.linear_5);
        LinearLayout linear_6 = (LinearLayout) findViewById(R.id.linear_6);
        LinearLayout linear_7 = (LinearLayout) findViewById(R.id.linear_7);
        LinearLayout linear_8 = (LinearLayout) findViewById(R.id.linear_8);

        TextView tv_number_1, tv_name_1, tv_one_1, tv_two_1;
        tv_number_1 = (TextView) linear_1.findViewById(R.id.tv_number);
        tv_name_1 = (TextView) linear_1.findViewById(R.id.tv_name);
        tv_one_1 = (TextView) linear_1.findViewById(R.id.tv_one);
        tv_two_1 = (TextView) linear_1.findViewById(R.id.tv_two);
        // This row's answer group, whose listener is attached in setListener.
        rbtn_1 = (RadioGroup) linear_1.findViewById(R.id.rg);

        //2
        TextView tv_number_2, tv_name_2, tv_one_2, tv_two_2;
        tv_number_2 = (TextView) linear_2.findViewById(R.id.tv_number);
        tv_name_2 = (TextView) linear_2.findViewById(R.id.tv_name);
        tv_one_2 = (TextView) linear_2.findViewById(R.id.tv_one);
        tv_two_2 = (TextView) linear_2.findViewById(R.id.tv_two);
        rbtn_21 = (RadioGroup) linear_2.findViewById(R.id.rg);

        //3
        TextView tv_number_3, tv_name_3, tv_one_3, tv_two_3;
        tv_number_3 = (TextView) linear_3.findViewById(R.id.tv_number);
        tv_name_3 = (TextView) linear_3.findViewById(R.id.tv_name);
        tv_one_3 = (TextView) linear_3.findViewById(R.id.tv_one);
        tv_two_3 = (TextView) linear_3.findViewById(R.id.tv_two);
        rbtn_31 = (RadioGroup) linear_3.findViewById(R.id.rg);

        //4
        TextView tv_number_4, tv_name_4, tv_one_4, tv_two_4;
        tv_number_4 = (TextView) linear_4.findViewById(R.id.tv_number);
        tv_name_4 = (TextView) linear_4.findViewById(R.id.tv_name);
        tv_one_4 = (TextView) linear_4.findViewById(R.id.tv_one);
        tv_two_4 = (TextView) linear_4.findViewById(R.id.tv_two);
        rbtn_41 = (RadioGroup) linear_4.findViewById(R.id.rg);

        //5
        TextView tv_number_5, tv_name_5, tv_one_5, tv_two_5;
        tv_number_5 = (TextView) linear_5.findViewById(R.id.tv_number);
        tv_name_5 = (TextView) linear_5.findViewById(R.id.tv_name);
        tv_one_5 = (TextView) linear_5.findViewById(R.id.tv_one);
        tv_two_5 = (TextView) linear_5.findViewById(R.id.tv_two);
        rbtn_51 = (RadioGroup) linear_5.findViewById(R.id.rg);

        //6
        TextView tv_number_6, tv_name_6, tv_one_6, tv_two_6;
        tv_number_6 = (TextView) linear_6.findViewById(R.id.tv_number);
        tv_name_6 = (TextView) linear_6.findViewById(R.id.tv_name);
        tv_one_6 = (TextView) linear_6.findViewById(R.id.tv_one);
        tv_two_6 = (TextView) linear_6.findViewById(R.id.tv_two);
        rbtn_61 = (RadioGroup) linear_6.findViewById(R.id.rg);

        //7
        TextView tv_number_7, tv_name_7, tv_one_7, tv_two_7;
        tv_number_7 = (TextView) linear_7.findViewById(R.id.tv_number);
        tv_name_7 = (TextView) linear_7.findViewById(R.id.tv_name);
        tv_one_7 = (TextView) linear_7.findViewById(R.id.tv_one);
        tv_two_7 = (TextView) linear_7.findViewById(R.id.tv_two);
        rbtn_71 = (RadioGroup) linear_7.findViewById(R.id.rg);

        //8
        TextView tv_number_8, tv_name_8, tv_one_8, tv_two_8;
        tv_number_8 = (TextView) linear_8.findViewById(R.id.tv_number);
        tv_name_8 = (TextView) linear_8.findViewById(R.id.tv_name);
        tv_one_8 = (TextView) linear_8.findViewById(R.id.tv_one);
        tv_two_8 = (TextView) linear_8.findViewById(R.id.tv_two);
        rbtn_81 = (RadioGroup) linear_8.findViewById(R.id.rg);

        tv_score = (TextView) findViewById(R.id.tv_score);

        // Sets the question text and the wording at the low and high ends of the scale. The
        // numeric choices come from the radio buttons' own text in the layout.
        tv_number_1.setText("1");
        tv_name_1.setText("您咳嗽吗");
        tv_one_1.setText("从不咳嗽");
        tv_two_1.setText("一直咳嗽");

        tv_number_2.setText("2");
        tv_name_2.setText("您有痰吗");
        tv_one_2.setText("一点痰也没有");
        tv_two_2.setText("有很多痰");

        tv_number_3.setText("3");
        tv_name_3.setText("您有胸闷的感觉吗");
        tv_one_3.setText("一点感觉也没有");
        tv_two_3.setText("胸闷的感觉很严重");

        tv_number_4.setText("4");
        tv_name_4.setText("当您爬坡或爬一层楼时是否感到喘不过气");
        tv_one_4.setText("没有感到喘不过气");
        tv_two_4.setText("感到非常喘不过气");

        tv_number_5.setText("5");
        tv_name_5.setText("您在家里面进行任何活动时会受到慢阻肺的影响吗");
        tv_one_5.setText("完全不受影响");
        tv_two_5.setText("受到严重影响");

        tv_number_6.setText("6");
        tv_name_6.setText("您平时会外出吗");
        tv_one_6.setText("每当我想外出时就外出");
        tv_two_6.setText("因为慢阻肺,我不敢外出");

        tv_number_7.setText("7");
        tv_name_7.setText("您睡眠情况怎么样");
        tv_one_7.setText("睡眠非常好");
        tv_two_7.setText("因为慢阻肺,所以睡眠很不好");

        tv_number_8.setText("8");
        tv_name_8.setText("您的精力怎么样");
        tv_one_8.setText("精力旺盛");
        tv_two_8.setText("一点精力也没有");

        // Runs only after all eight group fields are assigned, because setListener dereferences
        // each one.
        setListener();
        findViewById(R.id.btn_submit).setOnClickListener(v -> {
            submit();
        });

    }

    /**
     * Saves and uploads the current answers, then moves to the result screen. The loading dialog
     * is shown on the calling thread. Everything after it runs inside the disk-IO task in this
     * order: local save, blocking request, dialog dismissal, navigation and finish.
     */
    private void submit() {
        mDialog.showLoading(this, "加载中");
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // A single epoch-millisecond timestamp, as text, feeds every formatted time below, so
            // createTime, updateTime and testDay all describe the same moment. The first two get
            // the full date-time pattern and testDay gets only the date part.
            String create_time = System.currentTimeMillis() + "";
            DBCAT dbCat = new DBCAT();
            dbCat.setCreateTime(TelCheck.timeFormat(create_time, "yyyy-MM-dd HH:mm:ss"));
            dbCat.setUpdateTime(TelCheck.timeFormat(create_time, "yyyy-MM-dd HH:mm:ss"));
            dbCat.setTestDay(TelCheck.timeFormat(create_time, "yyyy-MM-dd"));
            dbCat.setUserId(SpfUser.getInstance().getCurrUserId());
            // testType and status use the same literals as the request map below, so the stored
            // row and the uploaded record match.
            dbCat.setTestType("5003");
            dbCat.setCat1(count_1);
            dbCat.setCat2(count_2);
            dbCat.setCat3(count_3);
            dbCat.setCat4(count_4);
            dbCat.setCat5(count_5);
            dbCat.setCat6(count_6);
            dbCat.setCat7(count_7);
            dbCat.setCat8(count_8);
            // Takes whatever score() last computed, which is 0 when nothing has been answered.
            dbCat.setCatScore(count);
            dbCat.setRemark("");
            dbCat.setStatus("3");
            // catId comes from a second currentTimeMillis() read, so it can be a few milliseconds
            // later than create_time. The stored value is reused as catId in the request.
            dbCat.setCatId(System.currentTimeMillis());
            // Saved before the upload, so the local record exists even when the request fails.
            dbCat.save();

            // The request body mirrors the DBCAT fields and adds the user token. testDay is sent
            // as TelCheck.getTime applied to the stored day string, not as that string itself.
            Map<String, Object> map = new HashMap<>();
            map.put("token", SpfUser.getInstance().getCurrUserToken());
            map.put("createTime", TelCheck.timeFormat(create_time, "yyyy-MM-dd HH:mm:ss"));
            map.put("updateTime", TelCheck.timeFormat(create_time, "yyyy-MM-dd HH:mm:ss"));
            map.put("catId", dbCat.getCatId());
            map.put("testType", "5003");
            map.put("testDay", TelCheck.getTime(dbCat.getTestDay()));
            map.put("cat1", count_1);
            map.put("cat2", count_2);
            map.put("cat3", count_3);
            map.put("cat4", count_4);
            map.put("cat5", count_5);
            map.put("cat6", count_6);
            map.put("cat7", count_7);
            map.put("cat8", count_8);
            map.put("catScore", count);
            map.put("remark", "");
            map.put("status", "3");
            // A SelfTest for the CAT type that carries the total and all eight item scores to the
            // result screen.
            SelfTest mSelfTest = new SelfTest(this, SelfTest.TYPE_CAT, true);
            mSelfTest.setCATResult(count, count_1, count_2, count_3, count_4, count_5, count_6, count_7, count_8);

            // execute() blocks this worker thread until the server replies, and the response is
            // not read. An IOException is only printed, so the flow reaches the result screen
            // either way.
            Call<selfTestBaseData<Map<String, String>>> mCall = HttpUtils.getRetrofit(CATActivity.this).create(SelfTestingIHttpRequest.class).addcat(HttpUtils.getRequestBody(map));
            try {
                mCall.execute();
            } catch (IOException e) {
                e.printStackTrace();
            }
            // Reached after the request returns or fails with IOException.
            mDialog.dismissAll();
            // Copied from the extra set by jumpIntent. It is null if the launching intent did not
            // include that extra.
            mSelfTest.clzName = getIntent().getStringExtra("clzName");
            startActivity(SelfTestResultActivity.jumpIntent(CATActivity.this, mSelfTest));
            // Finishing removes this form from the back stack, so leaving the result screen does
            // not return to the filled-in answers.
            finish();
        });
    }

    /**
     * Attaches one listener per group. Each listener reads the checked button's label as an
     * integer, stores it in its question's field and refreshes the total. Labels must be plain
     * integers, otherwise Integer.parseInt throws NumberFormatException.
     */
    private void setListener() {

        rbtn_1.setOnCheckedChangeListener((group, checkedId) -> {
            // Looks up the checked button through the activity by the group's checked id; the
            // checkedId argument is not used.
            RadioButton chkRadioBtn = (RadioButton) findViewById(rbtn_1.getCheckedRadioButtonId());
            count_1 = Integer.parseInt(chkRadioBtn.getText().toString());
            score();
        });
        rbtn_21.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton chkRadioBtn = (RadioButton) findViewById(rbtn_21.getCheckedRadioButtonId());
            count_2 = Integer.parseInt(chkRadioBtn.getText().toString());
            score();
        });
        rbtn_31.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton chkRadioBtn = (RadioButton) findViewById(rbtn_31.getCheckedRadioButtonId());
            count_3 = Integer.parseInt(chkRadioBtn.getText().toString());
            score();
        });
        rbtn_41.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton chkRadioBtn = (RadioButton) findViewById(rbtn_41.getCheckedRadioButtonId());
            count_4 = Integer.parseInt(chkRadioBtn.getText().toString());
            score();
        });
        rbtn_51.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton chkRadioBtn = (RadioButton) findViewById(rbtn_51.getCheckedRadioButtonId());
            count_5 = Integer.parseInt(chkRadioBtn.getText().toString());
            score();
        });
        rbtn_61.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton chkRadioBtn = (RadioButton) findViewById(rbtn_61.getCheckedRadioButtonId());
            count_6 = Integer.parseInt(chkRadioBtn.getText().toString());
            score();
        });
        rbtn_71.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton chkRadioBtn = (RadioButton) findViewById(rbtn_71.getCheckedRadioButtonId());
            count_7 = Integer.parseInt(chkRadioBtn.getText().toString());
            score();
        });
        rbtn_81.setOnCheckedChangeListener((group, checkedId) -> {
            RadioButton chkRadioBtn = (RadioButton) findViewById(rbtn_81.getCheckedRadioButtonId());
            count_8 = Integer.parseInt(chkRadioBtn.getText().toString());
            score();
        });

    }

    /**
     * Recomputes the total from all eight fields each time instead of adjusting it, so changing an
     * answer replaces its old points. For example, 3 on question 1 and 5 on question 4 with the
     * rest unanswered gives 8; changing question 4 to 2 then gives 5.
     */
    private void score() {
        count = count_1 + count_2 + count_3 + count_4 + count_5 + count_6 + count_7 + count_8;
        // The empty-string concatenation turns the int into text, so setText receives a
        // CharSequence rather than an int resource id.
        tv_score.setText(count + "");
    }

    /**
     * Starts Umeng page tracking under the name from R.string.CATActivity. onPause ends it with
     * the same name, so each visit is recorded as a matched start and end.
     */
    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart(getString(R.string.CATActivity));
        MobclickAgent.onResume(this);
    }

    /**
     * Closes the page session opened in onResume, using the identical string so the two calls pair
     * up.
     */
    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.CATActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public void doBusiness() {

    }
}
