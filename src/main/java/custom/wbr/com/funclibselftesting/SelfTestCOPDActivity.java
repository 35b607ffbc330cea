/*
 * Runs a COPD combined assessment screen. On start, a background task reads the user's latest
 * stored FEV1 result, mMRC and CAT answers, and discharge-summary check records. It derives a GOLD
 * grade from FEV1 as a percentage of the expected value, and an A/B/C/D group from symptom scores
 * and recent discharges, then shows both in one label. The grade and group live in two string
 * fields that the setGold and set-group methods change only inside runnables posted to the main
 * thread, so each label refresh combines both current values. The user can override either choice
 * by tapping the grade text views or group buttons. Saving writes a local DBCOPD record, posts the
 * same values as JSON to the copd/addcopd endpoint, then opens the result screen and closes this
 * one.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import bean.SelfTest;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.FullDialog;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libdb.DBCAT;
import custom.wbr.com.libdb.DBCOPD;
import custom.wbr.com.libdb.DBMRC;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.CommonUtils;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.OkNet;

/**
 * COPD 综合评估：GOLD 分级与 A/B/C/D 分组.
 */
public class SelfTestCOPDActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Builds the launch intent with an empty extras bundle; this class reads no extras, because
     * its inputs come from the local database.
     */
    public static Intent jumpIntent(Activity activity) {
        Intent intent = new Intent(activity, SelfTestCOPDActivity.class);
        Bundle bundle = new Bundle();
        intent.putExtras(bundle);
        return intent;
    }

    private Button btnSave;
    private TextView tv_level;
    private TextView tb_1, tb_2, tb_3, tb_4;
    private Button btn_a, btn_b, btn_c, btn_d;
    /**
     * Current group letter, one of A to D; it starts at A, so the label and a save have a value
     * before the assessment finishes.
     */
    private String ersRisks = "A";
    /**
     * Current GOLD grade as a two-digit string from 01 to 04, shown after GOLD in the label and
     * saved as it is; it starts at 01.
     */
    private String golds = "01";

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_copd;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        btnSave = findViewById(R.id.btn_save);
        tv_level = findViewById(R.id.tv_level);
        tb_1 = findViewById(R.id.tv_gold1);
        tb_2 = findViewById(R.id.tv_gold2);
        tb_3 = findViewById(R.id.tv_gold3);
        tb_4 = findViewById(R.id.tv_gold4);
        btn_a = findViewById(R.id.btn_a);
        btn_b = findViewById(R.id.btn_b);
        btn_c = findViewById(R.id.btn_c);
        btn_d = findViewById(R.id.btn_d);
        //toolbar
        ImageView ivLeft = findViewById(R.id.iv_toolbar_left);
        TextView tvTitle = findViewById(R.id.tv_toolbar_title);
        ImageView ivRight = findViewById(R.id.iv_toolbar_right);
        Button btnOne = findViewById(R.id.btn_one);
        Button btnTwo = findViewById(R.id.btn_two);
        Button btnThree = findViewById(R.id.btn_three);
        Button btnSeven = findViewById(R.id.btn_seven);
        Button btnEight = findViewById(R.id.btn_eight);

        ivRight.setVisibility(View.VISIBLE);
        ivLeft.setVisibility(View.VISIBLE);
        ivRight.setImageResource(R.drawable.s_s_44_200088);
        ivLeft.setOnClickListener(v -> finish());
        tvTitle.setText("综合评估 ");

        // Makes each of these buttons as wide as it is tall; the numbered toolbar buttons get only
        // this sizing here and no click listener.
        CommonUtils.setViewWidthByHeight(btnOne);
        CommonUtils.setViewWidthByHeight(btnTwo);
        CommonUtils.setViewWidthByHeight(btnThree);
        CommonUtils.setViewWidthByHeight(btnSeven);
        CommonUtils.setViewWidthByHeight(btnEight);
        CommonUtils.setViewWidthByHeight(btn_a);
        CommonUtils.setViewWidthByHeight(btn_b);
        CommonUtils.setViewWidthByHeight(btn_c);
        CommonUtils.setViewWidthByHeight(btn_d);

        // All grade, group, save and right-icon clicks go to onClick, which dispatches on the view
        // id.
        ivRight.setOnClickListener(this);
        tb_1.setOnClickListener(this);
        tb_2.setOnClickListener(this);
        tb_3.setOnClickListener(this);
        tb_4.setOnClickListener(this);
        btn_a.setOnClickListener(this);
        btn_b.setOnClickListener(this);
        btn_c.setOnClickListener(this);
        btn_d.setOnClickListener(this);
        btnSave.setOnClickListener(this);
    }

    private FullDialog fullDialog;
    @Override
    public void doBusiness() {
        // The dialog is created here, and onPause dismisses it, so it has to exist before the
        // first pause.
        fullDialog = new FullDialog(this);

        // One builder collects every progress line, so each updateMsg shows the full list of steps
        // reached so far.
        StringBuilder dialogMsg = new StringBuilder();
        dialogMsg.append("正在检索您的FEV1测试结果");
        fullDialog.showLoading(this, dialogMsg.toString());

        // The database reads and the fixed pauses run off the main thread; every grade or group
        // change inside goes through the posting set methods.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {

            //[1]. 历史FEV1,如果无法获取，则直接归为GOLD4
            BrzDbFev1 fev1 = BrzDbFev1.loadShowFev1(SelfTestCOPDActivity.this);
            if (fev1 != null) {
                // Percentage of the expected value, using the absolute measured value. For
                // example, fev1Test 1.8 against fev1 3.0 gives 60, which falls in the 50 to 80
                // band and selects GOLD 02; 80 and above gives 01, 30 to below 50 gives 03, below
                // 30 gives 04.
                double fev1persent = Math.abs(fev1.fev1Test) * 100 / fev1.fev1;
                if (fev1persent >= 80) {
                    setGold1();
                }
                if (fev1persent >= 50 && fev1persent < 80) {
                    setGold2();
                }
                if (fev1persent >= 30 && fev1persent < 50) {
                    setGold3();
                }
                if (fev1persent < 30) {
                    setGold4();
                }
            } else {
                // Without a stored FEV1 result, the grade goes to the most severe level, 04.
                setGold4();
            }

            // Each 500 ms pause holds the worker so the newly appended line stays visible; the
            // five pauses add about 2.5 seconds before the dialog closes.
            SystemClock.sleep(500);
            dialogMsg.append("\n");
            dialogMsg.append("正在检索您的mMRC测试结果");
            fullDialog.updateMsg(dialogMsg.toString());

            //[2]. mMRC 作答结果
            DBMRC mmrc = DataSupport.where("userId = ? ", SpfUser.getInstance().getCurrUserId() + "")
                    .order("createTime asc").findLast(DBMRC.class);

            //[3]. CAT 作答结果
            dialogMsg.append("\n");
            dialogMsg.append("正在检索您的CAT测试结果");
            SystemClock.sleep(500);
            fullDialog.updateMsg(dialogMsg.toString());
            // Like the mMRC query above, this sorts the current user's rows by createTime
            // ascending and findLast takes the newest; the result is null when the user has none.
            DBCAT cat = DataSupport.where("userId = ? ", SpfUser.getInstance().getCurrUserId() + "")
                    .order("createTime asc").findLast(DBCAT.class);

            //[4].检索近期是否有急性发作
            dialogMsg.append("\n");
            dialogMsg.append("正在检索您的病历报告");
            SystemClock.sleep(500);
            fullDialog.updateMsg(dialogMsg.toString());

            // Loads check records of the discharge-summary type; each one dated on or after the
            // cutoff below counts as a recent discharge.
            List<BrzDbCheckList> dbCheckLists = BrzDbCheckList.loadIfCheckType(SelfTestCOPDActivity.this, "出院小结");
            SystemClock.sleep(500);
            //判断是否三个月内

            //[5].综合评估并落地（A、B、C、D）
            dialogMsg.append("\n");
            dialogMsg.append("正在生成COPD综合评估");
            fullDialog.updateMsg(dialogMsg.toString());

            //三个月前
            long halfyear = System.currentTimeMillis() - 7884000000L;
            // The cutoff is now minus 7,884,000,000 ms, which is 91.25 days, and checkDate is
            // parsed with the yyyy-MM-dd pattern. Example: one record from 30 days ago and one
            // from 120 days ago leave caryyupNum at 1.
            int caryyupNum = 0;
            for (BrzDbCheckList d : dbCheckLists) {
                if (TimeUtils.time2Stamp(d.checkDate, "yyyy-MM-dd") >= halfyear) {
                    caryyupNum++;
                }
            }

            // Missing answers are replaced by new objects so the checks below need no null tests;
            // their scores are then whatever DBMRC and DBCAT hold by default.
            if (mmrc == null) {
                mmrc = new DBMRC();
            }
            if (cat == null) {
                cat = new DBCAT();
            }

            // This condition and the one below are exact opposites, so exactly one of them posts a
            // group. Low symptoms give A with no recent discharge and C with any; for example,
            // mMRC 1, CAT 8 and one recent discharge give C.
            if (mmrc.getMmrc() < 2 && cat.getCatScore() < 10) {
                try {
                    if (caryyupNum <= 0) {
                        //mMRC 分级 0-1 级且 CAT 评分 0-9 分，三个月内无出院记录
                        setA();
                    }else {
                        setC();
                    }
                } catch (Exception e) {
                    // Any exception thrown inside the branch makes the group fall back to A.
                    setA();
                }
            }

            // High symptoms means mMRC 2 or more or CAT 10 or more. With no recent discharge this
            // gives B; with one or more it gives D.
            if (mmrc.getMmrc() >= 2 || cat.getCatScore() >= 10) {
                try {
                    if (caryyupNum <= 0) {
                        //mMRC 分级≥2 级或 CAT 评分≥10 分，三个月内无出院记录
                        setB();
                    }else {
                        setD();
                    }
                } catch (Exception e) {
                    // Any exception thrown inside the branch makes the group fall back to B.
                    setB();
                }
            }
            SystemClock.sleep(500);
            // Closes the loading dialog only after the grade and group have both been posted.
            fullDialog.dismissAll();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics page name comes from a string resource; onPause ends the same name, so the
        // two calls stay paired.
        MobclickAgent.onPageStart(getString(R.string.MZFXHPGActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // Dismisses the loading dialog if the screen is left before the assessment task ends.
        fullDialog.dismissAll();
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.MZFXHPGActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    public void onClick(View v) {
        // Manual taps reuse the same set methods as the automatic assessment, so a tap overwrites
        // the computed grade or group and the last change wins.
        int id = v.getId();
        if (id == R.id.btn_a) {
            setA();
        } else if (id == R.id.btn_b) {
            setB();
        } else if (id == R.id.btn_c) {
            setC();
        } else if (id == R.id.btn_d) {
            setD();
        } else if (id == R.id.tv_gold1) {
            setGold1();
        } else if (id == R.id.tv_gold2) {
            setGold2();
        } else if (id == R.id.tv_gold3) {
            setGold3();
        } else if (id == R.id.tv_gold4) {
            setGold4();
        } else if (id == R.id.btn_save) {
            setSave();
        } else if (id == R.id.iv_toolbar_right) {
            // Opens the guide screen for the COPD test type.
            startActivity(SelfTestGuideActivity.jumpIntent(this,SelfTest.TYPE_COPD));
        }
    }

    /**
     * 选中 A 组并刷新显示.
     */
    private void setA() {
        // On the main thread, writes the field, rebuilds the label from both fields (for example
        // GOLD02级, a newline, then A组), highlights A and resets B to D to the plain colours.
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            ersRisks = "A";
            tv_level.setText("GOLD" + golds + "级" + "\n" + ersRisks + "组");
            btn_a.setBackgroundColor(ContextCompat.getColor(this, R.color.color_225234250));
            btn_b.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            btn_c.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            btn_d.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));

            btn_a.setTextColor(ContextCompat.getColor(this,R.color.color_text_accent));
            btn_b.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            btn_c.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            btn_d.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
        });
    }

    /**
     * Re-applies the current group so its button highlight and the label are refreshed. Each
     * setGold method calls this after changing the grade, and the chosen set method posts once
     * more rather than running at once.
     */
    private void setABCD() {
        if (ersRisks.equals("A")) {
            setA();
        }
        if (ersRisks.equals("B")) {
            setB();
        }
        if (ersRisks.equals("C")) {
            setC();
        }
        if (ersRisks.equals("D")) {
            setD();
        }
    }

    /**
     * Same steps as setA for group B; the four set-group methods differ only in the letter and in
     * which button is highlighted.
     */
    private void setB() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            ersRisks = "B";
            tv_level.setText("GOLD" + golds + "级" + "\n" + ersRisks + "组");
            btn_b.setBackgroundColor(ContextCompat.getColor(this, R.color.color_225234250));
            btn_a.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            btn_c.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            btn_d.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));

            btn_b.setTextColor(ContextCompat.getColor(this,R.color.color_text_accent));
            btn_a.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            btn_c.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            btn_d.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
        });
    }

    /**
     * Same steps as setA for group C.
     */
    private void setC() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            ersRisks = "C";
            tv_level.setText("GOLD" + golds + "级" + "\n" + ersRisks + "组");
            btn_c.setBackgroundColor(ContextCompat.getColor(this, R.color.color_225234250));
            btn_b.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            btn_a.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            btn_d.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));

            btn_c.setTextColor(ContextCompat.getColor(this,R.color.color_text_accent));
            btn_b.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            btn_a.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            btn_d.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
        });
    }

    /**
     * Same steps as setA for group D.
     */
    private void setD() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            ersRisks = "D";
            tv_level.setText("GOLD" + golds + "级" + "\n" + ersRisks + "组");
            btn_d.setBackgroundColor(ContextCompat.getColor(this, R.color.color_225234250));
            btn_b.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            btn_c.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            btn_a.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));

            btn_d.setTextColor(ContextCompat.getColor(this,R.color.color_text_accent));
            btn_b.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            btn_c.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            btn_a.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
        });
    }

    /**
     * Grade counterpart of setA: writes 01, rebuilds the label, highlights the first grade view
     * and greys the rest, then calls setABCD from inside the same posted runnable.
     */
    private void setGold1() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            golds = "01";
            tv_level.setText("GOLD" + golds + "级" + "\n" + ersRisks + "组");
            tb_1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_225234250));
            tb_2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            tb_3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            tb_4.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));

            tb_1.setTextColor(ContextCompat.getColor(this,R.color.color_text_accent));
            tb_2.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            tb_3.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            tb_4.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            setABCD();
        });
    }

    /**
     * Same steps as setGold1 for grade 02 and the second grade view.
     */
    private void setGold2() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            golds = "02";
            tv_level.setText("GOLD" + golds + "级" + "\n" + ersRisks + "组");
            tb_2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_225234250));
            tb_1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            tb_3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            tb_4.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));

            tb_2.setTextColor(ContextCompat.getColor(this,R.color.color_text_accent));
            tb_1.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            tb_3.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            tb_4.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            setABCD();
        });
    }

    /**
     * Same steps as setGold1 for grade 03 and the third grade view.
     */
    private void setGold3() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            golds = "03";
            tv_level.setText("GOLD" + golds + "级" + "\n" + ersRisks + "组");
            tb_3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_225234250));
            tb_2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            tb_1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            tb_4.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));

            tb_3.setTextColor(ContextCompat.getColor(this,R.color.color_text_accent));
            tb_2.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            tb_1.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            tb_4.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            setABCD();
        });
    }

    /**
     * Same steps as setGold1 for grade 04 and the fourth grade view.
     */
    private void setGold4() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            golds = "04";
            tv_level.setText("GOLD" + golds + "级" + "\n" + ersRisks + "组");
            tb_4.setBackgroundColor(ContextCompat.getColor(this, R.color.color_225234250));
            tb_2.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            tb_3.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));
            tb_1.setBackgroundColor(ContextCompat.getColor(this, R.color.color_ffffff));

            tb_4.setTextColor(ContextCompat.getColor(this,R.color.color_text_accent));
            tb_2.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            tb_3.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            tb_1.setTextColor(ContextCompat.getColor(this,R.color.color_153153153));
            setABCD();
        });
    }

    private void setSave() {
        // Runs on the disk IO thread and reads golds and ersRisks as they stand when the task
        // runs.
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {
            // One timestamp string feeds createTime, updateTime and testDay, so all three agree.
            String times = System.currentTimeMillis() + "";
            DBCOPD dbcopd = new DBCOPD();
            dbcopd.setCreateTime(TelCheck.timeFormat(times, "yyyy-MM-dd HH:mm:ss"));
            dbcopd.setUpdateTime(TelCheck.timeFormat(times, "yyyy-MM-dd HH:mm:ss"));
            dbcopd.setTestDay(TelCheck.timeFormat(times, "yyyy-MM-dd"));
            dbcopd.setUserId(SpfUser.getInstance().getCurrUserId());
            dbcopd.setTestType(5004);
            dbcopd.setGolds(golds);
            dbcopd.setErsRisks(ersRisks);
            dbcopd.setRemark("");
            dbcopd.setStatus(3);
            // copdId is a second clock read, so it may differ from times by a few milliseconds;
            // the server receives this same id.
            dbcopd.setCopdId(System.currentTimeMillis());
            // The local record is written before the upload is attempted.
            dbcopd.save();

            // The request body mirrors the saved record plus the user token; testDay is sent as
            // TelCheck.getTime of the yyyy-MM-dd string, not as the string itself.
            Map map = new HashMap();
            map.put("token", SpfUser.getInstance().getCurrUserToken());
            map.put("createTime", TelCheck.timeFormat(times, "yyyy-MM-dd HH:mm:ss"));
            map.put("updateTime", TelCheck.timeFormat(times, "yyyy-MM-dd HH:mm:ss"));
            map.put("copdId", dbcopd.getCopdId());
            map.put("testType", 5004);
            map.put("testDay", TelCheck.getTime(dbcopd.getTestDay()));
            map.put("golds", golds);
            map.put("ersRisks", ersRisks);
            map.put("remark", "");
            map.put("status", 3);
            // The result screen is opened only after this call returns.
            OkNet.post().url(SpfUser.getBaseUrl() + "copd/addcopd").upJson(map).build().executeBaseResult();

            // The result carries the same grade and group that were saved and uploaded.
            SelfTest selfTest = new SelfTest(SelfTest.TYPE_COPD, true);
            selfTest.setCOPDResult(golds, ersRisks);
            startActivity(SelfTestResultActivity.jumpIntent(SelfTestCOPDActivity.this, selfTest));
            // Closes this screen so that going back from the result does not return to the
            // assessment.
            this.finish();
        });
    }
}
