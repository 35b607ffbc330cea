/*
 * Runs an eight-question CAT self-test screen: each question view reports a level, and any change
 * re-sums all eight into the score text. On commit, one record holding the eight levels and that
 * score is saved to the local database and posted as JSON to the server, all on a disk-IO worker.
 * The result screen then opens with the score, and this screen closes. The score text is the only
 * shared state between scoring and submitting, so submit depends on refreshScore having written a
 * number there.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import bean.SelfTest;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.DBCAT;

import java.util.HashMap;
import java.util.Map;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.okhttps.OkNet;

public class SelfTestCATActivity extends BaseActivity {
    private SelfTestCatView mSelfTest1;
    private SelfTestCatView mSelfTest2;
    private SelfTestCatView mSelfTest3;
    private SelfTestCatView mSelfTest4;
    private SelfTestCatView mSelfTest5;
    private SelfTestCatView mSelfTest6;
    private SelfTestCatView mSelfTest7;
    private SelfTestCatView mSelfTest8;
    private TextView mTvScore;
    private Button mBtnCommit;

    /**
     * One listener is shared by all eight question views; it ignores the new level it receives and
     * recomputes the total from every view.
     */
    private final SelfTestCatView.OnLevelChangeListener mChangeListener = integer -> {
        refreshScore();
    };

    /**
     * The attached bundle is empty, so this screen takes no input from its caller.
     */
    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, SelfTestCATActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_cat;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        ImageView ivToolbarLeft = findViewById(R.id.iv_toolbar_left);
        TextView tvToolbarTitle = findViewById(R.id.tv_toolbar_title);
        ImageView ivToolbarRight = findViewById(R.id.iv_toolbar_right);

        ivToolbarLeft.setVisibility(View.VISIBLE);
        ivToolbarLeft.setOnClickListener(v -> finish());
        tvToolbarTitle.setText("CAT慢阻肺评测");
        ivToolbarRight.setVisibility(View.VISIBLE);
        ivToolbarRight.setImageResource(R.drawable.s_s_44_200088);
        // The right toolbar icon opens the guide page for the CAT test type.
        ivToolbarRight.setOnClickListener(v -> {
            startActivity(SelfTestGuideActivity.jumpIntent(SelfTestCATActivity.this, SelfTest.TYPE_CAT));
        });

        mSelfTest1 = findViewById(R.id.self_test_1);
        mSelfTest2 = findViewById(R.id.self_test_2);
        mSelfTest3 = findViewById(R.id.self_test_3);
        mSelfTest4 = findViewById(R.id.self_test_4);
        mSelfTest5 = findViewById(R.id.self_test_5);
        mSelfTest6 = findViewById(R.id.self_test_6);
        mSelfTest7 = findViewById(R.id.self_test_7);
        mSelfTest8 = findViewById(R.id.self_test_8);
        mTvScore = findViewById(R.id.tv_score);
        mBtnCommit = findViewById(R.id.btn_commit);
    }

    @Override
    public void doBusiness() {
        // listen events
        mSelfTest1.setChangeListener(mChangeListener);
        mSelfTest2.setChangeListener(mChangeListener);
        mSelfTest3.setChangeListener(mChangeListener);
        mSelfTest4.setChangeListener(mChangeListener);
        mSelfTest5.setChangeListener(mChangeListener);
        mSelfTest6.setChangeListener(mChangeListener);
        mSelfTest7.setChangeListener(mChangeListener);
        mSelfTest8.setChangeListener(mChangeListener);

        // Called once before any change so the score text already holds a number ("0" if every
        // view starts at level 0) when commit is pressed.
        refreshScore();
        mBtnCommit.setOnClickListener(view -> submit());
    }

    /**
     * Saves locally first and then posts, so the local record exists even if the upload does not
     * succeed.
     */
    private void submit() {
        mDialog.show("加载中...");
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // Captured once so createTime, updateTime and testDay all come from the same instant.
            String time = System.currentTimeMillis() + "";
            DBCAT dbcat = new DBCAT();
            dbcat.setCreateTime(TelCheck.timeFormat(time, "yyyy-MM-dd HH:mm:ss"));
            dbcat.setUpdateTime(TelCheck.timeFormat(time, "yyyy-MM-dd HH:mm:ss"));
            dbcat.setTestDay(TelCheck.timeFormat(time, "yyyy-MM-dd"));
            dbcat.setUserId(SpfUser.getInstance().getCurrUserId());
            dbcat.setTestType("5003");
            dbcat.setCat1(mSelfTest1.getCurrentLevel());
            dbcat.setCat2(mSelfTest2.getCurrentLevel());
            dbcat.setCat3(mSelfTest3.getCurrentLevel());
            dbcat.setCat4(mSelfTest4.getCurrentLevel());
            dbcat.setCat5(mSelfTest5.getCurrentLevel());
            dbcat.setCat6(mSelfTest6.getCurrentLevel());
            dbcat.setCat7(mSelfTest7.getCurrentLevel());
            dbcat.setCat8(mSelfTest8.getCurrentLevel());
            // Reads the score back from the label rather than re-summing; this only parses because
            // refreshScore always writes an integer there.
            dbcat.setCatScore(Integer.parseInt(mTvScore.getText().toString()));
            dbcat.setRemark("");
            dbcat.setStatus("3");
            // The id is a second clock reading, taken later than time, so it can differ slightly
            // from createTime.
            dbcat.setCatId(System.currentTimeMillis());
            dbcat.save();

            // The upload body repeats the saved record's fields, read back from dbcat so both
            // copies match.
            Map<String, Object> map = new HashMap<>();
            map.put("token", SpfUser.getInstance().getCurrUserToken());
            map.put("createTime", TelCheck.timeFormat(time, "yyyy-MM-dd HH:mm:ss"));
            map.put("updateTime", TelCheck.timeFormat(time, "yyyy-MM-dd HH:mm:ss"));
            map.put("catId", dbcat.getCatId());
            map.put("testType", "5003");
            // testDay is sent after passing through TelCheck.getTime, not as the "yyyy-MM-dd"
            // string stored locally.
            map.put("testDay", TelCheck.getTime(dbcat.getTestDay()));
            map.put("cat1", dbcat.getCat1());
            map.put("cat2", dbcat.getCat2());
            map.put("cat3", dbcat.getCat3());
            map.put("cat4", dbcat.getCat4());
            map.put("cat5", dbcat.getCat5());
            map.put("cat6", dbcat.getCat6());
            map.put("cat7", dbcat.getCat7());
            map.put("cat8", dbcat.getCat8());
            map.put("catScore", dbcat.getCatScore());
            map.put("remark", "");
            map.put("status", "3");

            // The result screen gets only the test type and the total score, not the eight
            // answers.
            SelfTest selfTest = new SelfTest(SelfTest.TYPE_CAT, true);
            selfTest.setCATResult(dbcat.getCatScore());

            // The post's result is not examined: the dialog hides and the result screen opens
            // whatever the server answers.
            OkNet.post().url(SpfUser.getBaseUrl() + "cat/addcat").upJson(map).build()
                    .executeBaseResult();
            mDialog.hide();
            startActivity(SelfTestResultActivity.jumpIntent(SelfTestCATActivity.this, selfTest));
            finish();
        });
    }

    /**
     * Total score is the plain sum of the eight levels, e.g. if every question sits at level 2 the
     * label shows 16.
     */
    private void refreshScore() {
        int cat1 = mSelfTest1.getCurrentLevel();
        int cat2 = mSelfTest2.getCurrentLevel();
        int cat3 = mSelfTest3.getCurrentLevel();
        int cat4 = mSelfTest4.getCurrentLevel();
        int cat5 = mSelfTest5.getCurrentLevel();
        int cat6 = mSelfTest6.getCurrentLevel();
        int cat7 = mSelfTest7.getCurrentLevel();
        int cat8 = mSelfTest8.getCurrentLevel();
        mTvScore.setText(String.valueOf(cat1 + cat2 + cat3 + cat4 + cat5 + cat6 + cat7 + cat8));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with onPageEnd in onPause so the analytics service times this page for each
        // visible period.
        MobclickAgent.onPageStart(getString(R.string.CATActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.CATActivity));
        MobclickAgent.onPause(this);
    }
}
