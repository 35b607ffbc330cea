/*
 * Shows a COPD combined assessment made of a GOLD grade (01 to 04) and a group (A to D),
 * pre-selects both from stored test results, lets the user override either, and saves the pair.
 * doBusiness runs on the disk IO executor. It grades the latest FEV1 record, reads the newest mMRC
 * and CAT records and counts recent check records of one type, while a loading dialog lists each
 * step. Every setter posts to the main thread, where it writes golds or ersRisks and redraws the
 * label and the highlight; grade setters also replay the current group so its buttons are redrawn.
 * setSave stores the pair locally, sends it with a blocking Retrofit call on the IO executor, then
 * opens the result screen and finishes.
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
import bean.selfTestBaseData;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.FullDialog;
import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libdb.BrzDbCheckList;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libdb.DBCAT;
import custom.wbr.com.libdb.DBCOPD;
import custom.wbr.com.libdb.DBMRC;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.litepal.crud.DataSupport;

import retrofit2.Call;
import retrofit2.Retrofit;

import wbr.com.libbase.ArchTaskExecutor;
import wbr.com.libbase.CommonUtils;
import wbr.com.libbase.SpfUser;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;

/**
 * 描述：COPD 综合评估
 */
public class MZFXHPGActivity extends BaseActivity implements View.OnClickListener {

    private Button btnSave;
    private TextView tv_level;
    private TextView tb_1, tb_2, tb_3, tb_4;
    private Button btn_a, btn_b, btn_c, btn_d;
    /**
     * Group currently shown, one of A to D; it starts as A and is written only inside main-thread
     * runnables, but setSave reads it on the IO thread.
     */
    private String ersRisks = "A";
    /**
     * Grade currently shown, 01 to 04; it is paired with ersRisks in the label text and in the
     * saved record.
     */
    private String golds = "01";
    /**
     * Loading dialog created in doBusiness and dismissed both when the automatic assessment
     * finishes and in onPause.
     */
    private FullDialog fullDialog;

    /**
     * Builds the launch intent; clzName rides along as an extra and is copied into the SelfTest
     * result when the assessment is saved.
     */
    public static Intent jumpIntent(Activity activity, String clzName) {
        Intent intent = new Intent(activity, MZFXHPGActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("clzName", clzName);
        intent.putExtras(bundle);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_mzfzhpg;
    }

    @Override
    public void initView(Bundle savedInstanceState, View mContentView) {

        btnSave = (Button) findViewById(R.id.btn_save);
        tv_level = (TextView) findViewById(R.id.tv_level);
        tb_1 = (TextView) findViewById(R.id.tv_gold1);
        tb_2 = (TextView) findViewById(R.id.tv_gold2);
        tb_3 = (TextView) findViewById(R.id.tv_gold3);
        tb_4 = (TextView) findViewById(R.id.tv_gold4);
        btn_a = (Button) findViewById(R.id.btn_a);
        btn_b = (Button) findViewById(R.id.btn_b);
        btn_c = (Button) findViewById(R.id.btn_c);
        btn_d = (Button) findViewById(R.id.btn_d);
        ImageView iv_toolbar_left = (ImageView) this.findViewById(R.id.iv_toolbar_left);
        TextView tv_toolbar_title = (TextView) this.findViewById(R.id.tv_toolbar_title);
        ImageView iv_toolbar_right = (ImageView) this.findViewById(R.id.iv_toolbar_right);

        Button btn_one = (Button) findViewById(R.id.btn_one);
        Button btn_two = (Button) findViewById(R.id.btn_two);
        Button btn_three = (Button) findViewById(R.id.btn_three);
        Button btn_seven = (Button) findViewById(R.id.btn_seven);
        Button btn_eight = (Button) findViewById(R.id.btn_eight);

        iv_toolbar_right.setVisibility(View.VISIBLE);
        iv_toolbar_left.setVisibility(View.VISIBLE);
        iv_toolbar_right.setImageResource(R.drawable.s_s_44_200088);

        // The back arrow finishes the screen without saving anything.
        iv_toolbar_left.setOnClickListener(v -> MZFXHPGActivity.this.finish());

        tv_toolbar_title.setText("综合评估 ");

        // Each round button, the group buttons included, is passed to
        // CommonUtils.setViewWidthByHeight.
        CommonUtils.setViewWidthByHeight(btn_one);
        CommonUtils.setViewWidthByHeight(btn_two);
        CommonUtils.setViewWidthByHeight(btn_three);
        CommonUtils.setViewWidthByHeight(btn_seven);
        CommonUtils.setViewWidthByHeight(btn_eight);

        CommonUtils.setViewWidthByHeight(btn_a);
        CommonUtils.setViewWidthByHeight(btn_b);
        CommonUtils.setViewWidthByHeight(btn_c);
        CommonUtils.setViewWidthByHeight(btn_d);

        // All selectable views share the single onClick dispatcher below.
        iv_toolbar_right.setOnClickListener(this);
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


    /**
     * Pre-selects grade and group from stored data on the disk IO executor while the dialog shows
     * progress. Each selection is posted to the main thread, so the UI changes arrive in the order
     * they were posted.
     */
    @Override
    public void doBusiness() {


        // 检索症状，预测评分
        fullDialog = new FullDialog(this);

        // The builder accumulates one line per step, and each updateMsg shows the whole text so
        // far.
        StringBuilder builder = new StringBuilder();
        builder.append("正在检索您的FEV1测试结果");
        fullDialog.showLoading(this, builder.toString());
        ArchTaskExecutor.getInstance().executeOnDiskIO(() -> {

            BrzDbFev1 fev1 = BrzDbFev1.loadShowFev1(MZFXHPGActivity.this);

            if (fev1 != null) {
                // Percentage of the absolute fev1Test over the stored fev1. Example: fev1Test 1.6
                // and fev1 3.2 give 50.0, which falls in the 50 to 80 band and selects grade 02.
                double pc = Math.abs(fev1.fev1Test) * 100.0 / (fev1).fev1;
                // The four bands, 80 and up, 50 to under 80, 30 to under 50, and under 30, don't
                // overlap, so at most one grade setter is posted.
                if (pc >= 80) {
                    setGold1();
                }
                if (pc >= 50 && pc < 80) {
                    setGold2();
                }

                if (pc >= 30 && pc < 50) {
                    setGold3();
                }

                if (pc < 30) {
                    setGold4();
                }
            } else {
                // No FEV1 record is treated like a reading under 30 percent, so grade 04 is
                // selected.
                setGold4();
            }

            // The sleeps pace the progress messages at 500 ms each; the lookups themselves don't
            // depend on them.
            SystemClock.sleep(500);

            builder.append("\n");
            builder.append("正在检索您的mMRC测试结果");
            fullDialog.updateMsg(builder.toString());
            // Ascending createTime with findLast returns the newest mMRC record of the current
            // user, or null when there is none. The CAT query below works the same way.
            DBMRC mrc = DataSupport.where("userId = ? ", SpfUser.getInstance().getCurrUserId() + "").order("createTime asc").findLast(DBMRC.class);


            builder.append("\n");
            builder.append("正在检索您的CAT测试结果");
            SystemClock.sleep(500);
            fullDialog.updateMsg(builder.toString());

            DBCAT dbcat = DataSupport.where("userId = ? ", SpfUser.getInstance().getCurrUserId() + "").order("createTime asc").findLast(DBCAT.class);

            builder.append("\n");
            builder.append("正在检索您的病历报告");
            SystemClock.sleep(500);
            fullDialog.updateMsg(builder.toString());
            // Loads the current user's check records of the given check type; only their checkDate
            // is used below.
            List<BrzDbCheckList> checks = BrzDbCheckList.loadIfCheckType(this, "出院小结");
            SystemClock.sleep(500);
            int count = 0;
            builder.append("\n");
            builder.append("正在生成COPD综合评估");
            fullDialog.updateMsg(builder.toString());
            // 约三个月前
            long timeStamp = System.currentTimeMillis() - 7884000000L;
            // Counts records whose checkDate, parsed with the yyyy-MM-dd pattern, is at or after
            // the cutoff. The cutoff lies 7,884,000,000 ms, that is 91.25 days, before now. Any
            // count above zero moves the pick from group A or B to C or D.
            for (BrzDbCheckList item : checks) {
                if (TimeUtils.time2Stamp(item.checkDate, "yyyy-MM-dd") >= timeStamp) {
                    count++;
                }
            }

            // Missing mMRC or CAT records are replaced with newly constructed ones, so the score
            // comparisons below need no null checks; their scores then come from the entity's
            // defaults.
            if (mrc == null) {
                mrc = new DBMRC();
            }
            if (dbcat == null) {
                dbcat = new DBCAT();
            }

            // Both scores low gives the low-symptom groups. Either score high, for example mMRC 3
            // and CAT 5, gives the high-symptom groups.
            if (mrc.getMmrc() < 2 && dbcat.getCatScore() < 10) {
                try {
                    if (count <= 0) {
                        setA();

                    } else {
                        setC();
                    }
                } catch (Exception e) {
                    setA();
                }
            }

            // This condition is the exact negation of the one above, so exactly one of the two
            // blocks runs. Example: mMRC 1 and CAT 12 fail the first test and pass this one,
            // giving B, or D with a recent check record.
            if (mrc.getMmrc() >= 2 || dbcat.getCatScore() >= 10) {
                try {
                    if (count <= 0) {
                        setB();

                    } else {
                        setD();
                    }
                } catch (Exception e) {
                    setB();
                }
            }
            // A final pause keeps the last message visible before the dialog is dismissed from
            // this IO thread.
            SystemClock.sleep(500);
            fullDialog.dismissAll();
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Page tracking pairs with onPageEnd and onPause in onPause, using the screen name from
        // string resources.
        MobclickAgent.onPageStart(this.getString(R.string.MZFXHPGActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        // fullDialog is assigned in doBusiness, so this relies on it being created before the
        // first pause; it closes the loading dialog when the screen leaves the foreground.
        fullDialog.dismissAll();
        super.onPause();
        MobclickAgent.onPageEnd(this.getString(R.string.MZFXHPGActivity));
        MobclickAgent.onPause(this);
    }


    /**
     * Manual taps override the computed picks. Group buttons call setA to setD and grade views
     * call setGold1 to setGold4, the same main-thread setters the automatic pass uses.
     */
    @Override
    public void onClick(View v) {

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
            // The toolbar's right icon opens the guide screen for the COPD self-test, passing this
            // class's name.
            startActivity(SelfTestGuideActivity.jumpIntent(this, SelfTest.TYPE_COPD, true, this.getClass().getName()));
        }
    }

    /**
     * Selects group A on the main thread: writes ersRisks, rebuilds the label from the current
     * golds, for example GOLD02级 then A组, and gives button A the highlight background and accent
     * text while B, C and D get a white background and the other text color.
     */
    private void setA() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            ersRisks = "A";
            tv_level.setText("GOLD" + golds + "级\n" + ersRisks + "组");
            btn_a.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_225234250));
            btn_b.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_c.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_d.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_a.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_text_accent));
            btn_b.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            btn_c.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            btn_d.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
        });
    }

    /**
     * Re-applies whichever group ersRisks holds; a value other than A to D redraws nothing. The
     * grade setters call it so the group highlight is posted again after a grade change.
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
     * Same steps as setA, highlighting button B instead.
     */
    private void setB() {

        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            ersRisks = "B";
            tv_level.setText("GOLD" + golds + "级\n" + ersRisks + "组");
            btn_b.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_225234250));
            btn_a.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_c.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_d.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_b.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_text_accent));
            btn_a.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            btn_c.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            btn_d.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
        });
    }

    /**
     * Same steps as setA, highlighting button C instead.
     */
    private void setC() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            ersRisks = "C";
            tv_level.setText("GOLD" + golds + "级\n" + ersRisks + "组");
            btn_c.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_225234250));
            btn_b.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_a.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_d.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_c.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_text_accent));
            btn_b.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            btn_a.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            btn_d.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
        });
    }

    /**
     * Same steps as setA, highlighting button D instead.
     */
    private void setD() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {

            ersRisks = "D";
            tv_level.setText("GOLD" + golds + "级\n" + ersRisks + "组");
            btn_d.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_225234250));
            btn_b.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_c.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_a.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            btn_d.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_text_accent));
            btn_b.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            btn_c.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            btn_a.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
        });
    }

    /**
     * Selects grade 01 on the main thread: writes golds, rebuilds the label with the current
     * ersRisks, highlights the first grade view and resets the other three. setGold2 to setGold4
     * do the same for their own view and value.
     */
    private void setGold1() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            golds = "01";
            tv_level.setText("GOLD" + golds + "级\n" + ersRisks + "组");
            tb_1.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_225234250));
            tb_2.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_3.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_4.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_1.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_text_accent));
            tb_2.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            tb_3.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            tb_4.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            // Posts the current group's setter again, which runs in a later main-thread pass and
            // redraws the group buttons and the label.
            setABCD();
        });
    }

    private void setGold2() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            golds = "02";
            tv_level.setText("GOLD" + golds + "级\n" + ersRisks + "组");
            tb_2.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_225234250));
            tb_1.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_3.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_4.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_2.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_text_accent));
            tb_1.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            tb_3.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            tb_4.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            setABCD();
        });
    }

    private void setGold3() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            golds = "03";
            tv_level.setText("GOLD" + golds + "级\n" + ersRisks + "组");
            tb_3.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_225234250));
            tb_2.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_1.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_4.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_3.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_text_accent));
            tb_2.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            tb_1.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            tb_4.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            setABCD();

        });
    }

    private void setGold4() {
        ArchTaskExecutor.getInstance().postToMainThread(() -> {
            golds = "04";
            tv_level.setText("GOLD" + golds + "级\n" + ersRisks + "组");
            tb_4.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_225234250));
            tb_2.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_3.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_1.setBackgroundColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_ffffff));
            tb_4.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_text_accent));
            tb_2.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            tb_3.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            tb_1.setTextColor(ContextCompat.getColor(MZFXHPGActivity.this, R.color.color_153153153));
            setABCD();

        });
    }


    /**
     * Runs entirely on the disk IO executor and reads golds and ersRisks as last written by the
     * main-thread setters. The order is local save, blocking upload, then navigation to the result
     * screen.
     */
    private void setSave() {

        ArchTaskExecutor.getInstance().executeOnDiskIO(new Runnable() {
            @Override
            public void run() {
                // One timestamp feeds every formatted time below, so createTime, updateTime and
                // testDay agree.
                String timeInMillis = System.currentTimeMillis() + "";

                DBCOPD dbcopd = new DBCOPD();
                dbcopd.setCreateTime(TelCheck.timeFormat(timeInMillis, "yyyy-MM-dd HH:mm:ss"));
                dbcopd.setUpdateTime(TelCheck.timeFormat(timeInMillis, "yyyy-MM-dd HH:mm:ss"));
                dbcopd.setTestDay(TelCheck.timeFormat(timeInMillis, "yyyy-MM-dd"));
                dbcopd.setUserId(SpfUser.getInstance().getCurrUserId());
                // testType 5004 and status 3 are fixed codes; the upload map below sends the same
                // values.
                dbcopd.setTestType(5004);
                dbcopd.setGolds(golds);
                dbcopd.setErsRisks(ersRisks);
                dbcopd.setRemark("");
                dbcopd.setStatus(3);
                // copdId reads the clock again, so it can differ from timeInMillis by a few
                // milliseconds; the upload uses this stored id.
                dbcopd.setCopdId(System.currentTimeMillis());
                // Saved locally before the upload, so the record exists even when the request
                // fails.
                dbcopd.save();

                Map<String, Object> map = new HashMap<>();
                map.put("token", SpfUser.getInstance().getCurrUserToken());
                map.put("createTime", TelCheck.timeFormat(timeInMillis, "yyyy-MM-dd HH:mm:ss"));
                map.put("updateTime", TelCheck.timeFormat(timeInMillis, "yyyy-MM-dd HH:mm:ss"));
                map.put("copdId", dbcopd.getCopdId());
                map.put("testType", 5004);
                // testDay is sent as TelCheck.getTime of the stored yyyy-MM-dd string, not as that
                // string itself.
                map.put("testDay", TelCheck.getTime(dbcopd.getTestDay()));
                map.put("golds", golds);
                map.put("ersRisks", ersRisks);
                map.put("remark", "");
                map.put("status", 3);

                Retrofit retrofit = HttpUtils.getRetrofit(MZFXHPGActivity.this);
                SelfTestingIHttpRequest service = retrofit.create(SelfTestingIHttpRequest.class);
                // HttpUtils.getRequestBody turns the map into a request body, which is sent to the
                // addcopd endpoint.
                Call<selfTestBaseData<Map<String, String>>> call = service.addcopd(HttpUtils.getRequestBody(map));

                // execute() blocks this IO thread until a response or failure arrives. The
                // response is not read, and an IOException is only printed, so the flow goes on to
                // the result screen either way.
                try {
                    call.execute();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                // Builds the COPD self-test result and carries over the clzName extra that
                // jumpIntent put into the launching intent.
                SelfTest selfTest = new SelfTest(MZFXHPGActivity.this, SelfTest.TYPE_COPD, true);
                selfTest.clzName = MZFXHPGActivity.this.getIntent().getStringExtra("clzName");

                selfTest.setCOPDResult(golds, ersRisks);

                // startActivity is called from the IO thread here; finish() then removes this
                // screen from the back stack.
                startActivity(SelfTestResultActivity.jumpIntent(MZFXHPGActivity.this, selfTest));
                MZFXHPGActivity.this.finish();

            }
        });
    }
}
