/*
 * Displays one saved lung-function record. jumpIntent packs every value into extras and doBusiness
 * reads them back by the same keys, so the screen has no other data source, and missing extras
 * show as 0. Measured values appear as plain doubles, predicted values go through NumberFormat,
 * and the FEV1 percentage drives a colored ring whose color comes from DBWarn.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import custom.wbr.com.libcommonview.base.BaseActivity;
import custom.wbr.com.libcommonview.widget.RoundProgressBar;
import custom.wbr.com.libdb.DBWarn;

import java.math.BigDecimal;

import wbr.com.libbase.utils.NumberFormat;

/**
 * 肺功能检测记录详情（只读），数据全部来自intent
 */
public class SelfTestFev1InfoActivity extends BaseActivity {

    /**
     * fev1Test/fvcTest/pefTest 为测试值，fev1/fvc/pef 为预计值，showProgress 为FEV1占预计值百分比
     */
    public static Intent jumpIntent(Activity activity, String createTime, double fev1Test, double fvcTest, double pefTest,
                                    double fev1, double fvc, double pef, int showProgress) {
        // Keys here and in doBusiness must stay identical; a mismatch silently shows the default
        // 0.
        Intent intent = new Intent(activity, SelfTestFev1InfoActivity.class);
        intent.putExtra("createTime", createTime);
        intent.putExtra("fev1Test", fev1Test);
        intent.putExtra("fvcTest", fvcTest);
        intent.putExtra("pefTest", pefTest);
        intent.putExtra("fev1", fev1);
        intent.putExtra("fvc", fvc);
        intent.putExtra("pef", pef);
        intent.putExtra("showProgress", showProgress);
        return intent;
    }

    @Override
    public int getLayoutId() {
        return R.layout.activity_selftest_fev1_info;
    }

    @Override
    public void initView(Bundle savedInstanceState, View contentView) {
        findViewById(R.id.title_left).setOnClickListener(v -> finish());
        ((TextView) findViewById(R.id.tv_title)).setText("肺功能测试历史记录");
    }

    @Override
    public void doBusiness() {
        Intent intent = getIntent();
        // For example, fev1Test 2.4 and fvcTest 3.0 give a ratio of 2.4 / 3.0 × 100 = 80 below.
        double fev1Test = intent.getDoubleExtra("fev1Test", 0);
        double fvcTest = intent.getDoubleExtra("fvcTest", 0);
        double pefTest = intent.getDoubleExtra("pefTest", 0);
        int showProgress = intent.getIntExtra("showProgress", 0);

        ((TextView) findViewById(R.id.tv_time)).setText(intent.getStringExtra("createTime"));
        ((TextView) findViewById(R.id.tv_fev1_test)).setText(String.valueOf(fev1Test));
        ((TextView) findViewById(R.id.tv_fvc_test)).setText(String.valueOf(fvcTest));
        ((TextView) findViewById(R.id.tv_pef_test)).setText(String.valueOf(pefTest));
        ((TextView) findViewById(R.id.tv_fev1)).setText(NumberFormat.formatToNumber(new BigDecimal(intent.getDoubleExtra("fev1", 0))));
        ((TextView) findViewById(R.id.tv_fvc)).setText(NumberFormat.formatToNumber(new BigDecimal(intent.getDoubleExtra("fvc", 0))));
        ((TextView) findViewById(R.id.tv_pef)).setText(NumberFormat.formatToNumber(new BigDecimal(intent.getDoubleExtra("pef", 0))));
        // fev1与fvc比率，同结果页；fvc为0时不显示
        ((TextView) findViewById(R.id.tv_fev1_fvc)).setText(fvcTest > 0
                ? NumberFormat.formatToNumber(new BigDecimal(fev1Test / fvcTest * 100)) : "-");

        // 百分比按预警设置着色，同列表和首页卡片
        DBWarn dbWarn = DBWarn.getDbWarn(mActivity);
        RoundProgressBar progressBar = findViewById(R.id.progressBar__fev1);
        TextView tvScore = findViewById(R.id.tv_score_fev1);
        // The percentage passed in is used as given for the ring, its color and the text; it is
        // not recomputed from fev1Test and fev1.
        progressBar.setColor(dbWarn.getFev1Color(showProgress));
        progressBar.setProgress(showProgress);
        tvScore.setTextColor(dbWarn.getFev1Color(showProgress));
        tvScore.setText(String.valueOf(showProgress));
    }
}
