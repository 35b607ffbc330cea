/*
 * Shows a lung-function self-test result screen: it fills in test values for FEV1, PEF and FVC,
 * computes predicted values from the stored user profile, and shows the percentage gap between
 * them and the FEV1/FVC ratio. It also plots a curve read from a bundled asset. onCreate must wire
 * the views first, then build the X labels and points, and only then draw the chart, because
 * initLineChart reads lineChart, mAxisXValues and mPointValuesMax. Saving writes a BrzDbFev1
 * record locally, posts the same values to the server, and moves to the pre-notice screen. The
 * retest button goes there without saving.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import custom.wbr.com.libdb.BrzDbFev1;

import java.io.InputStream;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.UserUtils;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;
import wbr.com.libbase.okhttps.BaseResult;
import wbr.com.libbase.okhttps.OkNet;
import wbr.com.libbase.okhttps.impl.BaseResultCall;
import wbr.com.libbase.utils.NumberFormat;
import wbr.com.libbase.utils.ToastUtils;

public class SelfTestFev1ResultActivity extends Activity {
    private LineChartView lineChart;
    /**
     * Filled by getAxisXLabels. The list is final and only appended to, so a second call would add
     * duplicate ticks.
     */
    private final List<AxisValue> mAxisXValues = new ArrayList<>();
    /**
     * Replaced by getAxisPoints and then handed to the single Line in initLineChart. It stays
     * empty if the asset cannot be read.
     */
    private List<PointValue> mPointValuesMax = new ArrayList<>();

    private TextView tv_fev1_test, tv_pef_test, tv_fvc_test;
    private TextView tv_fev1, tv_pef, tv_fvc;
    private TextView tv_fev1_dif, tv_pef_dif, tv_fvc_dif;
    /**
     * Loading overlay shown while the save request runs. It is hidden by the request callback and
     * again in onDestroy.
     */
    private LoadingUtils commonUtils;
    /**
     * One record object serves both the local save and the sync call in addfev1's callback.
     */
    BrzDbFev1 dbfev1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selftest_fev1_result);
        dbfev1 = new BrzDbFev1();
        commonUtils = LoadingUtils.newBuilder().withCancelable(true).withContext(this).build();
        // This must run before initLineChart, because it assigns lineChart.
        bindViews();
        //获取x轴的标注
        getAxisXLabels();
        //获取坐标点
        try {
            // A failure to read the asset is only logged here, so the chart is then drawn with an
            // empty point list.
            getAxisPoints("fev1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initLineChart();
    }

    //调用友盟统计方法

    @Override
    protected void onResume() {
        super.onResume();

        // The same string resource ends the page in onPause, so start and end stay paired.
        MobclickAgent.onPageStart(getString(R.string.PulmonaryTestResultActivity)); //统计页面
        MobclickAgent.onResume(this);          //统计时长
    }

    @Override
    protected void onPause() {
        super.onPause();

        MobclickAgent.onPageEnd(getString(R.string.PulmonaryTestResultActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // The save flow finishes the activity before its request completes, so the overlay may
        // still be showing here.
        commonUtils.hide();
        super.onDestroy();
    }

    /**
     * 添加fev1记录
     */
    private void addfev1(Context context, Map<String, Object> params) {
        // Posts params as JSON to fev1/addfev1 under the stored base URL. Only a successful result
        // triggers netOperation on the shared record. The overlay is hidden and finish() is called
        // whether or not the request succeeded.
        String url = SpfUser.getBaseUrl();
        OkNet.post()
                .url(url + "fev1/addfev1")
                .upJson(params)
                .build()
                .enqueue(new BaseResultCall() {
                    @Override
                    public void onComplete(BaseResult result) {
                        if (result.isSuccess()) {
                            dbfev1.netOperation(getApplicationContext());
                        }
                        commonUtils.hide();
                        finish();
                    }
                });
    }

    private void bindViews() {
        lineChart = (LineChartView) findViewById(R.id.line_chart);
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我的日常");
        tv_fev1_test = (TextView) findViewById(R.id.tv_fev1_test);
        tv_pef_test = (TextView) findViewById(R.id.tv_pef_test);
        tv_fvc_test = (TextView) findViewById(R.id.tv_fvc_test);
        tv_fev1 = (TextView) findViewById(R.id.tv_fev1);
        tv_pef = (TextView) findViewById(R.id.tv_pef);
        tv_fvc = (TextView) findViewById(R.id.tv_fvc);
        tv_fev1_dif = (TextView) findViewById(R.id.tv_fev1_dif);
        tv_pef_dif = (TextView) findViewById(R.id.tv_pef_dif);
        tv_fvc_dif = (TextView) findViewById(R.id.tv_fvc_dif);

        /**************************此处为测试数据**************************/
        //肺功能检测值
        Double testValueFev1 = 0.8;
        Double testValuePef = 0.8;
        Double testValueFvc = 0.8;
        //生成【0.8-7.8】的随机数
        Random random = new Random();
        // nextInt(8) yields 0 to 7, and taking it modulo 8 - 0.8 + 1 = 8.2 leaves it unchanged.
        // Adding 0.8 therefore gives one of 0.8, 1.8, …, 7.8; for example, nextInt returning 3
        // gives 3.8. The next two lines work the same way.
        testValueFev1 = random.nextInt(8) % (8 - testValueFev1 + 1) + testValueFev1;
        testValuePef = random.nextInt(8) % (8 - testValuePef + 1) + testValuePef;
        testValueFvc = random.nextInt(8) % (8 - testValueFvc + 1) + testValueFvc;
        // These texts are parsed back when saving, so what gets stored is the formatted value, not
        // the raw double.
        tv_fev1_test.setText(NumberFormat.formatToNumber(new BigDecimal(testValueFev1)));
        tv_pef_test.setText(NumberFormat.formatToNumber(new BigDecimal(testValuePef)));
        tv_fvc_test.setText(NumberFormat.formatToNumber(new BigDecimal(testValueFvc)));
        //计算肺功能预测值
        double predictedFev1 = 6.58;
        double predictedPef = 5.58;
        double predictedFvc = 4.58;
        double age = 0;//用户年龄
        try {
            // If the birthdate lookup throws, age stays 0. The FEV1 and FVC formulas then use age
            // 0, and both PEF branches below skip their age formula.
            age = TelCheck.getCurrentAgeByBirthdate(SpfUser.getInstance().getCurrUserBirth() + "");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Like age, weight and height stay 0 if the stored value is not a number.
        double weight = UserUtils.profileValue(SpfUser.getInstance().getCurrUserWeight());//体重
        double height = UserUtils.profileValue(SpfUser.getInstance().getCurrUserHeight());//身高
        String sex = SpfUser.getInstance().getCurrUserSex();
        if (sex.equals("男")) {
            // Male example with age 40, height 170 and weight 70: -3.65523 - 0.74 + 7.2811 + 0.646
            // ≈ 3.53.
            predictedFev1 = -3.65523 - age * 0.01850 + height * 0.04283 + weight * 0.009228832;
            predictedFvc = -4.33058 - age * 0.01326 + height * 0.04669 + weight * 0.01664;
            // Below 18, or for any sex value other than the two checked strings, predictedPef keeps its
            // default 5.58; predictedFev1 and predictedFvc likewise keep 6.58 and 4.58 when sex matches neither.
            if (age >= 18) {
                predictedPef = (75.6 + 20.4 * age - 0.41 * age * age + 0.002 * age * age * age + 1.19 * height) / 60;
            }
        }
        if (sex.equals("女")) {
            predictedFev1 = -4.04947 - age * 0.01850 + height * 0.04283 + weight * 0.009228832;
            predictedFvc = -4.79287 - age * 0.01326 + height * 0.04669 + weight * 0.01664;
            if (age >= 18) {
                predictedPef = (282 + 1.79 * age - 0.046 * age * age + height * 0.68) / 60;
            }
        }
        tv_fev1.setText(NumberFormat.formatToNumber(new BigDecimal(predictedFev1)));
        // The age-based predictedPef formulas are divided by 60 where computed, so predictedPef is per second like the
        // default 5.58.
        tv_pef.setText(NumberFormat.formatToNumber(new BigDecimal(predictedPef)));
        tv_fvc.setText(NumberFormat.formatToNumber(new BigDecimal(predictedFvc)));
        //计算差值百分比
        Double dif_fev1 = Math.abs(testValueFev1 - predictedFev1) * 100 / predictedFev1;
        // The PEF difference is taken against predictedPef, the same per-second value shown on screen.
        Double dif_pef = Math.abs(testValuePef - predictedPef) * 100 / predictedPef;
        // Each gap is the absolute difference as a percentage of the prediction. For example, test
        // 3.8 against predicted 3.53 gives 0.268 × 100 / 3.53 ≈ 7.6.
        Double dif_fvc = Math.abs(testValueFvc - predictedFvc) * 100 / predictedFvc;
        tv_fev1_dif.setText(NumberFormat.formatToNumber(new BigDecimal(dif_fev1)));
        tv_pef_dif.setText(NumberFormat.formatToNumber(new BigDecimal(dif_pef)));
        // The ratio shown next uses the two test values, not the predictions: 3.8 / 4.8 × 100 ≈
        // 79.2.
        tv_fvc_dif.setText(NumberFormat.formatToNumber(new BigDecimal(dif_fvc)));
        ((TextView) findViewById(R.id.tv_fev1_fvc)).setText(NumberFormat.formatToNumber(new BigDecimal(testValueFev1 / testValueFvc * 100)));//fev1与fvc比率
        //如果差值百分比大于等于20%，提示用户

        if (dif_fev1 >= 20) {
            tv_fev1_dif.setTextColor(getResources().getColor(R.color.color_25500));
        }
        if (dif_pef >= 20) {
            tv_pef_dif.setTextColor(getResources().getColor(R.color.color_25500));
        }
        if (dif_fvc >= 20) {
            tv_fvc_dif.setTextColor(getResources().getColor(R.color.color_25500));
        }

        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {//重新测试
            @Override
            public void onClick(View v) {
                // Retest opens the pre-notice screen and finishes this one, so the shown values
                // are dropped unsaved.
                Intent intent = new Intent(SelfTestFev1ResultActivity.this, SelfTestFev1PreNoticeActivity.class);
                startActivity(intent);
                finish();
            }
        });

        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {//保存记录
            @Override
            public void onClick(View v) {
                try {
                    // All six values are read back from the TextViews. If any text fails to parse,
                    // the catch below only logs it, and nothing is stored or sent.
                    double fev1Test = Double.parseDouble(tv_fev1_test.getText().toString());
                    double pefTest = Double.parseDouble(tv_pef_test.getText().toString());
                    double fvcTest = Double.parseDouble(tv_fvc_test.getText().toString());
                    double fev1Real = Double.parseDouble(tv_fev1.getText().toString());
                    double pefReal = Double.parseDouble(tv_pef.getText().toString());
                    double fvcReal = Double.parseDouble(tv_fvc.getText().toString());
                    //fev1添加记录
                    long currentTime = System.currentTimeMillis();
                    // One timestamp feeds every date field and also fev1Id, so the id equals the
                    // creation time in milliseconds.
                    dbfev1.testDayStamp = TimeUtils.stampDayMin(currentTime);
                    dbfev1.testDay = TimeUtils.stamp2Time(currentTime, "yyyy-MM-dd");
                    dbfev1.createTime = TimeUtils.stamp2Time(currentTime, "yyyy-MM-dd HH:mm:ss");
                    dbfev1.updateTime = TimeUtils.stamp2Time(currentTime, "yyyy-MM-dd HH:mm:ss");
                    dbfev1.fev1 = fev1Real;
                    dbfev1.fev1Id = (currentTime);
                    dbfev1.pef = pefReal;
                    dbfev1.fev1Test = fev1Test;
                    dbfev1.fvcTest = fvcTest;
                    dbfev1.pefTest = pefTest;
                    dbfev1.fvc = fvcReal;
                    dbfev1.testType = "5001";
                    dbfev1.status = 3;
                    // The server post and the navigation happen only when the local save returns
                    // true. Otherwise the screen stays as it is.
                    if (dbfev1.localOperation(SelfTestFev1ResultActivity.this, 1)) {
                        ToastUtils.showToast(SelfTestFev1ResultActivity.this, "保存成功");
                        commonUtils.show("加载中...");
                        Map<String, Object> params = new HashMap<>();
                        params.put("token", SpfUser.getInstance().getCurrUserToken());
                        //添加的检测时间
                        params.put("createTime", dbfev1.createTime);
                        params.put("updateTime", dbfev1.updateTime);
                        params.put("fev1Id", dbfev1.fev1Id);
                        // Server keys fev1, pef and fvc carry the measured test values. f004, f005
                        // and f006 carry the predicted fvc, fev1 and pef, in that order. testType
                        // is sent as "3", while the local record holds "5001".
                        params.put("fev1", dbfev1.fev1Test);
                        params.put("pef", dbfev1.pefTest);
                        params.put("fvc", dbfev1.fvcTest);

                        params.put("f004", dbfev1.fvc);
                        params.put("f005", dbfev1.fev1);
                        params.put("f006", dbfev1.pef);
                        params.put("testType", "3");
                        params.put("remark", dbfev1.remark);
                        params.put("status", dbfev1.status);
                        params.put("testDay", dbfev1.testDayStamp);
                        addfev1(SelfTestFev1ResultActivity.this, params);
                        // The next screen starts right after the request is enqueued, without
                        // waiting for addfev1's callback.
                        Intent intent = new Intent(SelfTestFev1ResultActivity.this, SelfTestFev1PreNoticeActivity.class);
                        startActivity(intent);
                        finish();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * 描述：获取曲线坐标点
     */
    private void getAxisPoints(String type) throws Exception {
        // The type argument is not read. Points come from the bundled test.txt asset through
        // FileUtils, and any exception propagates to onCreate.
        mPointValuesMax = new ArrayList<>();
        mPointValuesMax.clear();

        InputStream open = getAssets().open("test.txt");
        List<PointValue> list = FileUtils.readTextFromSDcard(open);
        mPointValuesMax.addAll(list);
    }

    /**
     * 描述：获取X轴的显示数据
     */
    private void getAxisXLabels() {
        // Adds ticks from 0 in steps of 0.2 while a stays at most 2.2. Each tick is labelled with
        // the formatted value plus "s", for example "0.2s". The step is added in float, so the
        // tick values carry float rounding.
        String label = "";
        float a = 0;
        while (a <= 2.2) {
            label = NumberFormat.formatToNumber(new BigDecimal(a));
            mAxisXValues.add(new AxisValue(a).setLabel(label + "s"));
            a = (float) (a + 0.2);
        }
    }


    @SuppressWarnings("deprecation")
    private void initLineChart() {

        LineChartData data = new LineChartData();// 创建一个LineChartData对象。

        //设置X轴的颜色，宽度，字的大小
        Axis axisX = new Axis();
        // The X axis gets the labels built in getAxisXLabels, and grid lines are drawn at each
        // tick.
        axisX.setHasTiltedLabels(false);
        axisX.setTextColor(this.getResources().getColor(R.color.color_204204204));
        axisX.setTextSize(10);//设置字的大小
        axisX.setMaxLabelChars(1);
        axisX.setValues(mAxisXValues);  //填充X轴的坐标名称
        data.setAxisXBottom(axisX); //x 轴在底部
        axisX.setHasLines(true);

        //设置y轴的颜色，宽度，字的大小
        Axis axisY = new Axis();  //Y轴
        axisY.setTextSize(10);//设置字的大小
        axisY.setTextColor(this.getResources().getColor(R.color.color_204204204));
        axisY.setMaxLabelChars(1);
        List<AxisValue> values = new ArrayList<AxisValue>();
        float a = 0;
        // Y ticks step by 0.2 from 0 up to 1.4. Unlike the X axis, the labels are the float's own
        // string rather than NumberFormat output.
        while (a <= 1.4) {
            AxisValue value = new AxisValue(a);
            value.setLabel(a + "");
            values.add(value);
            a = (float) (a + 0.2);
        }
        axisY.setValues(values);
        axisY.setHasLines(true);
        data.setAxisYLeft(axisY);  //Y轴设置在左边

        //线设置颜色及画点的属性
        Line line = new Line(mPointValuesMax).setColor(this.getResources().getColor(R.color.color_96162245));
        List<Line> lines = new ArrayList<Line>();

        // The line joins the points with straight, thin segments and draws no point markers.
        // Labels appear only for a selected value.
        line.setStrokeWidth(1);
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(true);
        line.setHasLines(true);
        line.setHasPoints(false);

        lines.add(line);
        data.setLines(lines);

        // Zoom and container scrolling are horizontal only, up to 2x.
        lineChart.setZoomEnabled(true);
        lineChart.setInteractive(true);
        lineChart.setZoomType(ZoomType.HORIZONTAL);
        lineChart.setMaxZoom((float) 2);
        lineChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);

        lineChart.setLineChartData(data);
        lineChart.setVisibility(View.VISIBLE);

        // Copying the maximum viewport and then setting all four edges gives x from 0 to 2.2 and y
        // from -0.1 to 1.4, matching the tick ranges above. Setting this as both the maximum and
        // the current viewport keeps zoom and scroll inside these bounds, whatever range the
        // loaded points cover.
        Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.left = 0;
        v.right = 2.2f;
        v.bottom = -0.1f;
        v.top = 1.4f;
        //画布的显示范围最大范围
        lineChart.setMaximumViewport(v);
        //画布初始的范围
        lineChart.setCurrentViewport(v);

    }


}
