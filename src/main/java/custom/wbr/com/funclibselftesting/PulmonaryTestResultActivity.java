/*
 * Shows a lung test result screen. bindViews fills three measured figures (FEV1, PEF, FVC) with
 * random values and computes formula values from the stored user's age, height, weight and sex. It
 * then shows the percentage gap between each pair and the FEV1/FVC ratio. onCreate next loads
 * curve points from the asset test.txt and draws them on a line chart with a fixed viewport.
 * Saving reads the shown text back into the shared BrzDbFev1 record and stores it locally; only if
 * that succeeds does it post the record through addfev1, whose callback dismisses the loading
 * dialog and calls netOperation on the same record.
 */
package custom.wbr.com.funclibselftesting;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import bean.selfTestBaseData;

import com.umeng.analytics.MobclickAgent;

import custom.wbr.com.libcommonview.LoadingUtils;
import wbr.com.libbase.utils.ToastUtils;
import custom.wbr.com.libdb.BrzDbFev1;
import custom.wbr.com.libnewwork.HttpUtils;

import http.SelfTestingIHttpRequest;

import java.text.DecimalFormat;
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

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;
import retrofit2.Retrofit;

import wbr.com.libbase.SpfUser;
import wbr.com.libbase.utils.UserUtils;
import wbr.com.libbase.TelCheck;
import wbr.com.libbase.TimeUtils;

/**
 * Description:肺部测试结果
 */

public class PulmonaryTestResultActivity extends Activity {

    /**
     * Measured figures: bindViews fills them with random values, and the save handler parses them
     * back from their text.
     */
    private TextView tv_fev1_test;
    private TextView tv_pef_test;
    private TextView tv_fvc_test;
    /**
     * Formula values from the user profile, also parsed back when saving.
     */
    private TextView tv_fev1;
    private TextView tv_pef;
    private TextView tv_fvc;
    /**
     * Percentage gap between measured and formula value, recoloured when it reaches 20.
     */
    private TextView tv_fev1_dif;
    private TextView tv_pef_dif;
    private TextView tv_fvc_dif;
    /**
     * Loading dialog shown while the upload runs; dismissed on response, on failure and in
     * onDestroy.
     */
    private LoadingUtils commonUtils;
    /**
     * One record per screen: the save handler fills it, and the network callback later calls
     * netOperation on this same instance.
     */
    BrzDbFev1 dbfev1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pulmonary_test);
        dbfev1 = new BrzDbFev1();
        commonUtils = new LoadingUtils(PulmonaryTestResultActivity.this);
        // bindViews assigns lineChart, and the two list builders fill mAxisXValues and
        // mPointValuesMax, so all three must run before initLineChart reads them.
        bindViews();
        getAxisXLabels();
        try {
            getAxisPoints("fev1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        initLineChart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Start and end use the same string resource, so the tracked page names pair up.
        MobclickAgent.onPageStart(getString(R.string.PulmonaryTestResultActivity));
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd(getString(R.string.PulmonaryTestResultActivity));
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        // Dismisses any loading dialog still showing before the activity's window goes away.
        commonUtils.dismissAll();
        super.onDestroy();
    }


    /**
     * Posts the map as a request body asynchronously; success and failure both dismiss the dialog
     * and call finish.
     */
    private void addfev1(Context mcontext, Map<String, Object> m) {
        Retrofit rf =HttpUtils.getRetrofit(mcontext);

        SelfTestingIHttpRequest sth=rf.create(SelfTestingIHttpRequest.class);

        Call<selfTestBaseData<Map<String,String>>>call=sth.addfev1(HttpUtils.getRequestBody(m));
        call.enqueue(new Callback<selfTestBaseData<Map<String,String>>>() {
            @Override
            public void onResponse(Call<selfTestBaseData<Map<String,String>>> call, Response<selfTestBaseData<Map<String,String>>> response) {
                commonUtils.dismissAll();

                // A null body or any error in this block is swallowed, so the toast and
                // netOperation are skipped, but finish still runs.
                try {
                    selfTestBaseData<Map<String,String>> bData=new selfTestBaseData<Map<String,String>>();
                    bData=response.body();
                    ToastUtils.showLength(PulmonaryTestResultActivity.this, bData.getMsg());
                    dbfev1.netOperation(PulmonaryTestResultActivity.this);
                }catch (Exception e){

                }
                finish();
            }

            @Override
            public void onFailure(Call<selfTestBaseData<Map<String,String>>> call, Throwable t) {
                commonUtils.dismissAll();
                finish();
            }
        });
    }



    /**
     * 绑定控件
     */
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

        Double lowerBound = 0.8;
        Random random = new Random();
        DecimalFormat dFormat = new DecimalFormat("#0.00");
        Double upperBound = 8d;
        // nextInt(8) gives 0–7, which is always below 8.2, so the modulo leaves it unchanged; e.g.
        // 3 gives 3 % 8.2 + 0.8 = 3.80, so values run 0.8–7.8 in whole steps.
        Double testFEV1 = random.nextInt(8) % (upperBound - lowerBound + 1) + lowerBound;
        Double testPEF = random.nextInt(8) % (upperBound - lowerBound + 1) + lowerBound;
        Double testFVC = random.nextInt(8) % (upperBound - lowerBound + 1) + lowerBound;
        tv_fev1_test.setText(dFormat.format(testFEV1));
        tv_pef_test.setText(dFormat.format(testPEF));
        tv_fvc_test.setText(dFormat.format(testFVC));

        // Defaults kept when sex is neither value; pef also keeps its default when age is under
        // 18.
        Double fev1 = 6.58;
        Double pef = 5.58;
        Double fvc = 4.58;
        double age = 0;
        try {
            // age stays 0 if the birthdate cannot be parsed.
            age = TelCheck.getCurrentAgeByBirthdate(SpfUser.getInstance().getCurrUserBirth()+"");
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Like age, weight and height stay 0 when the stored value is empty or non-numeric.
        double weight = UserUtils.profileValue(SpfUser.getInstance().getCurrUserWeight());
        double height = UserUtils.profileValue(SpfUser.getInstance().getCurrUserHeight());


        String sex = SpfUser.getInstance().getCurrUserSex();
        if(sex.equals("男")){
            // Example: age 30, height 175, weight 70 gives -3.65523 - 0.555 + 7.49525 + 0.64602 ≈
            // 3.93.
            fev1 = -3.65523-age*0.0185+height*0.04283+weight*0.009228832;
            fvc =-4.33058-age*0.01326+height*0.04669+weight*0.01664;
            if(age>=18){
                pef = (75.6+20.4*age -0.41*age*age+0.002*age*age*age +1.19*height)/60;
            }
        }if(sex.equals("女")){
            fev1 =-4.04947-0.0185*age+0.04283*height+0.009228832*weight;
            fvc =-4.79287 - 0.01326*age+0.04669*height+0.01664*weight;
            if(age>=18){
                pef =(282+1.79*age-0.046*age*age+0.68*height)/60;
            }
        }
        tv_fev1.setText(dFormat.format(fev1));
        // The PEF formula's result is divided by 60 above, so display and difference both use the
        // per-second value.
        tv_pef.setText(dFormat.format(pef));
        tv_fvc.setText(dFormat.format(fvc));

        // Gap as a percentage of the formula value; e.g. test 3.80 against 3.93 gives 0.13 × 100 /
        // 3.93 ≈ 3.33.
        Double diffFEV1 = Math.abs(testFEV1 - fev1) * 100 / fev1;
        Double diffPEF = Math.abs(testPEF - pef) * 100 / pef;
        Double diffFVC = Math.abs(testFVC - fvc) * 100 / fvc;
        tv_fev1_dif.setText(dFormat.format(diffFEV1));
        tv_pef_dif.setText(dFormat.format(diffPEF));
        tv_fvc_dif.setText(dFormat.format(diffFVC));
        ((TextView) findViewById(R.id.tv_fev1_fvc)).setText(dFormat.format(testFEV1/testFVC*100));
        if (diffFEV1 >= 20) {
            tv_fev1_dif.setTextColor(getResources().getColor(R.color.color_25500));
        }
        if (diffPEF >= 20) {
            tv_pef_dif.setTextColor(getResources().getColor(R.color.color_25500));
        }
        if (diffFVC >= 20) {
            tv_fvc_dif.setTextColor(getResources().getColor(R.color.color_25500));
        }


        // Reset reopens PulmonaryActivity and closes this screen without saving.
        findViewById(R.id.btn_reset).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PulmonaryTestResultActivity.this, PulmonaryActivity.class);
                startActivity(intent);
                finish();
            }
        });
        findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // Values are read back from the TextViews, so what is stored is the
                    // two-decimal text shown, and PEF is the per-second display figure.
                    double tfev1 = Double.parseDouble(tv_fev1_test.getText().toString());
                    double ttpef = Double.parseDouble(tv_pef_test.getText().toString());
                    double tfvc = Double.parseDouble(tv_fvc_test.getText().toString());
                    double fev1 = Double.parseDouble(tv_fev1.getText().toString());
                    double pef = Double.parseDouble(tv_pef.getText().toString());
                    double fvc = Double.parseDouble(tv_fvc.getText().toString());
                    // One timestamp feeds the day stamp, all three time strings and fev1Id, so
                    // they describe the same instant.
                    long nowTime = System.currentTimeMillis();

                    dbfev1.testDayStamp = TimeUtils.stampShort(nowTime);
                    dbfev1.testDay = TimeUtils.stamp2Time(nowTime, "yyyy-MM-dd");
                    dbfev1.createTime = TimeUtils.stamp2Time(nowTime, "yyyy-MM-dd HH:mm:ss");
                    dbfev1.updateTime = TimeUtils.stamp2Time(nowTime, "yyyy-MM-dd HH:mm:ss");

                    dbfev1.fev1 = fev1;
                    dbfev1.fev1Id = nowTime;
                    dbfev1.pef = pef;
                    dbfev1.fev1Test = tfev1;
                    dbfev1.fvcTest = tfvc;
                    dbfev1.pefTest = ttpef;
                    dbfev1.fvc = fvc;
                    // The local record uses testType "5001" and status 3; the request below sends
                    // testType "3".
                    dbfev1.testType = "5001";
                    dbfev1.status = 3;
                    // Upload happens only when the local write returns true; otherwise the screen
                    // stays open with no message.
                    if (dbfev1.localOperation(PulmonaryTestResultActivity.this, 1)){
                        ToastUtils.showLength(PulmonaryTestResultActivity.this, "保存成功");
                        commonUtils.showLoading(PulmonaryTestResultActivity.this,"加载中");
                        Map<String, Object> m=new HashMap<String, Object>();
                        m.put("token",SpfUser.getInstance().getCurrUserToken());
                        m.put("createTime",dbfev1.createTime);
                        m.put("updateTime",dbfev1.updateTime);
                        m.put("fev1Id",dbfev1.fev1Id);
                        // Server keys fev1/pef/fvc carry the measured figures, while f004, f005
                        // and f006 carry the formula fvc, fev1 and pef.
                        m.put("fev1",dbfev1.fev1Test);
                        m.put("pef",dbfev1.pefTest);
                        m.put("fvc",dbfev1.fvcTest);
                        m.put("f004",dbfev1.fvc);
                        m.put("f005",dbfev1.fev1);
                        m.put("f006",dbfev1.pef);
                        m.put("testType","3");
                        m.put("remark",dbfev1.remark);
                        m.put("status",dbfev1.status);
                        m.put("testDay",dbfev1.testDayStamp);
                        // The request is asynchronous: this screen starts PulmonaryActivity and
                        // finishes at once, and the callback runs later, calling finish again.
                        addfev1(PulmonaryTestResultActivity.this,m);

                        Intent intent = new Intent(PulmonaryTestResultActivity.this, PulmonaryActivity.class);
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
     * 设置X 轴的显示
     */
    private void getAxisXLabels() {
        DecimalFormat df = new DecimalFormat("0.0");
        // Steps are 0.2 from 0 to 2.2, each labelled with one decimal plus "s" (e.g. "0.4s"), so
        // float drift in i does not show in the text.
        for (float i = 0; i <= 2.2; i += 0.2) {
            mAxisXValues.add(new AxisValue(i).setLabel(df.format(i) + "s"));
        }
    }

    private LineChartView lineChart;
    private List<AxisValue> mAxisXValues = new ArrayList<>();
    private List<PointValue> mPointValuesMax = new ArrayList<>();

    /**
     * 图表的每个点的显示
     */
    private void getAxisPoints(String type) throws Exception {
        mPointValuesMax = new ArrayList<>();
        mPointValuesMax.clear();
        // Replaces the points with those parsed from the asset stream; initLineChart uses whatever
        // list this leaves.
        mPointValuesMax.addAll(FileUtils.readTextFromSDcard(getAssets().open("test.txt")));
    }

    private void initLineChart() {
        LineChartData data = new LineChartData();
        //坐标轴
        Axis axisX = new Axis(); //X轴
        axisX.setHasTiltedLabels(false);  //X坐标轴字体是斜的显示还是直的，true是斜的显示
        axisX.setTextColor(getResources().getColor(R.color.color_204204204));  //设置字体颜色
        axisX.setTextSize(10);//设置字体大小
        axisX.setMaxLabelChars(1); //最多几个X轴坐标，意思就是你的缩放让X轴上数据的个数7<=x<=mAxisXValues.length
        axisX.setValues(mAxisXValues);  //填充X轴的坐标名称
        data.setAxisXBottom(axisX); //x 轴在底部
        axisX.setHasLines(true); //x 轴分割线

        Axis axisY = new Axis();  //Y轴
        axisY.setTextSize(10);//设置字体大小
        axisY.setTextColor(getResources().getColor(R.color.color_204204204));
        axisY.setMaxLabelChars(1); //最多几个Y轴坐标
        List<AxisValue> yValues = new ArrayList<AxisValue>();
        AxisValue axisValue;
        // Y ticks run 0 to 1.4 in 0.2 steps; labels use the float's own string form rather than a
        // DecimalFormat.
        for (float i = 0; i <= 1.4; i += 0.2) {
            axisValue = new AxisValue(i);
            axisValue.setLabel("" + i);
            yValues.add(axisValue);
        }
        axisY.setValues(yValues);
        axisY.setHasLines(true);

        data.setAxisYLeft(axisY);  //Y轴设置在左边


        // The line wraps the current mPointValuesMax, so getAxisPoints must have run before this.
        Line line = new Line(mPointValuesMax).setColor(getResources().getColor(R.color.color_96162245));  //折线的颜色
        List<Line> lines = new ArrayList<Line>();
        line.setStrokeWidth(1);
        line.setShape(ValueShape.CIRCLE);
        line.setCubic(false);
        line.setFilled(false);
        line.setHasLabels(false);
        line.setHasLabelsOnlyForSelected(true);

        line.setHasLines(true);
        // Points are hidden and labels are off, so only the polyline between readings is drawn.
        line.setHasPoints(false);
        lines.add(line);
        data.setLines(lines);
        //设置行为属性，支持缩放、滑动以及平移
        lineChart.setZoomEnabled(true);//设置是否可以缩放
        lineChart.setInteractive(true);//设置是否可以与用户交互；
        //放大缩小的类型 Horizontal水平放大缩小; Vertical竖向放大缩小;Both全部可以放大缩小.
        lineChart.setZoomType(ZoomType.HORIZONTAL);
        // Zoom is horizontal only and capped at twice the full view.
        lineChart.setMaxZoom((float) 2);//放大的级别
        lineChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);//设置横向可滑动
        lineChart.setLineChartData(data);
        lineChart.setVisibility(View.VISIBLE);
        // The max and current viewports are both pinned to 0–2.2 on X and -0.1–1.4 on Y, matching
        // the axis ticks; the -0.1 leaves a margin below zero.
        Viewport viewport = new Viewport(lineChart.getMaximumViewport());
        viewport.left = 0;
        viewport.right = (float) 2.2;
        viewport.bottom = (float) -0.1;
        viewport.top = (float) 1.4;
        lineChart.setMaximumViewport(viewport);
        lineChart.setCurrentViewport(viewport);
    }


}
