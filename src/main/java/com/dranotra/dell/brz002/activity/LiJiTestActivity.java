/*
 * Shows the current user's results for a seven-day window as a line chart, with buttons to switch
 * between the fev1, pef and fvc columns and one to start a new self-test. onCreate fills time from
 * CommonUtils.getWeekDays, then initChart builds the x-axis labels once and loads fev1. Each
 * metric button restyles the three buttons so only the chosen one looks selected, then calls
 * getAxisPoints and initLineChart in that order. getAxisPoints refills the shared point lists from
 * LitePal aggregates over BrzDbFev1, and initLineChart turns those lists into a new chart. The
 * lists are fields because both methods share them between calls.
 */
package com.dranotra.dell.brz002.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.dranotra.dell.brz002.R;

import custom.wbr.com.funclibselftesting.SelfTestFev1PreNoticeActivity;
import custom.wbr.com.libdb.BrzDbFev1;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.gesture.ContainerScrollType;
import lecho.lib.hellocharts.gesture.ZoomType;
import lecho.lib.hellocharts.listener.LineChartOnValueSelectListener;
import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.ValueShape;
import lecho.lib.hellocharts.model.Viewport;
import lecho.lib.hellocharts.view.LineChartView;

import org.litepal.crud.DataSupport;

import utils.CommonUtils;

import wbr.com.libbase.SpfUser;

public class LiJiTestActivity extends AppCompatActivity {

    private LineChartView lineChart;
    /**
     * btn_fev1, btn_pef and btn_fvc act as a three-way toggle for which column is plotted;
     * btn_test only opens another screen.
     */
    private Button btn_test,btn_fev1,btn_pef,btn_fvc;
    private List<AxisValue> mAxisXValues = new ArrayList<>();//x轴点的list
    private List<PointValue> mPointValuesHigh = new ArrayList<>();//高点的list
    private List<PointValue> mPointValuesLow = new ArrayList<>();//低点的list
    private List<PointValue> mPointValuesMax = new ArrayList<>();//最大值的list
    private List<PointValue> mPointValuesMiddle = new ArrayList<>();//中点的list
    private List<PointValue> mPointValuesMin = new ArrayList<>();//最小值的list
    private List<PointValue> mPointValuesPj = new ArrayList<>();//平均值的list
    private List<String> time;//x轴显示的7天日期

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_liji);
        // bindViews must run before initChart because it assigns lineChart, which initLineChart
        // uses.
        bindViews();
        time=new ArrayList<>();
        // time must be set before initChart, because both the label and point builders index into
        // it; getAxisPoints reads indexes 0 to 6, so fewer than seven entries would throw
        // IndexOutOfBoundsException.
        time= CommonUtils.getWeekDays(0,"");

        initChart();
    }


    private void bindViews() {
        // The title-bar back control just closes this screen.
        findViewById(R.id.title_left).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.tv_title)).setText("我的日常");
        lineChart=findViewById(R.id.line_chart);
        btn_test=findViewById(R.id.btn_test);
        btn_fev1=findViewById(R.id.btn_fev1);
        btn_pef=findViewById(R.id.btn_pef);
        btn_fvc=findViewById(R.id.btn_fvc);

        btn_test.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the self-test notice screen; this class reloads points only in onCreate or
                // on a metric click, so the chart is not refreshed when the user comes back.
                Intent intent=new Intent(LiJiTestActivity.this, SelfTestFev1PreNoticeActivity.class);
                startActivity(intent);
            }
        });

        btn_fev1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selected style is white text on the filled left-end shape, while the other two
                // buttons get the unselected text colour and pale shapes; the three handlers
                // differ only in which button gets the filled drawable and which column name they
                // pass.
                btn_fev1.setTextColor(getResources().getColor(R.color.color_ffffff));
                btn_fev1.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_left_bottom));

                btn_pef.setTextColor(getResources().getColor(R.color.color_96162245));
                btn_pef.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_96162245_245244250_0));

                btn_fvc.setTextColor(getResources().getColor(R.color.color_96162245));
                btn_fvc.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_right_bottom_245244250));

                // The string is used directly as the column name for max, min and average, so it
                // must match a BrzDbFev1 column.
                getAxisPoints("fev1");
                initLineChart();
            }
        });

        btn_pef.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_fev1.setTextColor(getResources().getColor(R.color.color_96162245));
                btn_fev1.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_left_bottom_245244250));

                btn_pef.setTextColor(getResources().getColor(R.color.color_ffffff));
                btn_pef.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_96162245_96162245_0));

                btn_fvc.setTextColor(getResources().getColor(R.color.color_96162245));
                btn_fvc.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_right_bottom_245244250));
                // Same order as the fev1 handler: points first, then the rebuild, because
                // initLineChart only reads the lists.
                getAxisPoints("pef");
                initLineChart();
            }
        });

        btn_fvc.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_fev1.setTextColor(getResources().getColor(R.color.color_96162245));
                btn_fev1.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_left_bottom_245244250));

                btn_pef.setTextColor(getResources().getColor(R.color.color_96162245));
                btn_pef.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_96162245_245244250_0));

                btn_fvc.setTextColor(getResources().getColor(R.color.color_ffffff));
                btn_fvc.setBackground(getResources().getDrawable(R.drawable.shape_rectangle_right_bottom));
                // Same order again: the lists are refilled with fvc values before the chart is
                // rebuilt from them.
                getAxisPoints("fvc");
                initLineChart();
            }
        });
    }

    /**
     * 构造点数据
     */
    private void getAxisPoints(String item) {
        // All six series are cleared before refilling because they are fields reused on every
        // metric switch; without this each click would append another seven points per series.
        // mAxisXValues is not touched here.
        mPointValuesMax.clear();
        mPointValuesMin.clear();
        mPointValuesPj.clear();
        mPointValuesLow.clear();
        mPointValuesMiddle.clear();
        mPointValuesHigh.clear();
        // The three reference lines are constant at 50, 80 and 100 for x 0 to 6, whatever item or
        // stored data is.
        for (int i = 0; i < 7; i++) {
            mPointValuesLow.add(new PointValue(i, 50));
            mPointValuesMiddle.add(new PointValue(i, 80));
            mPointValuesHigh.add(new PointValue(i, 100));
        }
        // For each day index i, LitePal filters BrzDbFev1 rows whose testDay equals time.get(i),
        // whose localUserId equals the current user id turned into a string, and whose localStatus
        // is not negative. It then takes the maximum of the item column as an int. Point x is the
        // day index, so x 0 is time.get(0).
        mPointValuesMax.add(new PointValue(0, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(0),SpfUser.getInstance().getCurrUserId()+"").max(BrzDbFev1.class, item, int.class)));
        mPointValuesMax.add(new PointValue(1, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(1),SpfUser.getInstance().getCurrUserId()+"").max(BrzDbFev1.class, item, int.class)));
        mPointValuesMax.add(new PointValue(2, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(2),SpfUser.getInstance().getCurrUserId()+"").max(BrzDbFev1.class, item, int.class)));
        mPointValuesMax.add(new PointValue(3, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(3),SpfUser.getInstance().getCurrUserId()+"").max(BrzDbFev1.class, item, int.class)));
        mPointValuesMax.add(new PointValue(4, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(4),SpfUser.getInstance().getCurrUserId()+"").max(BrzDbFev1.class, item, int.class)));
        mPointValuesMax.add(new PointValue(5, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(5),SpfUser.getInstance().getCurrUserId()+"").max(BrzDbFev1.class, item, int.class)));
        mPointValuesMax.add(new PointValue(6, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(6),SpfUser.getInstance().getCurrUserId()+"").max(BrzDbFev1.class, item, int.class)));

        // Same filter per day, taking the minimum of the column; every day and aggregate is a
        // separate query, 21 queries in total per call.
        mPointValuesMin.add(new PointValue(0, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(0),SpfUser.getInstance().getCurrUserId()+"").min(BrzDbFev1.class, item, int.class)));
        mPointValuesMin.add(new PointValue(1, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(1),SpfUser.getInstance().getCurrUserId()+"").min(BrzDbFev1.class, item, int.class)));
        mPointValuesMin.add(new PointValue(2, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(2),SpfUser.getInstance().getCurrUserId()+"").min(BrzDbFev1.class, item, int.class)));
        mPointValuesMin.add(new PointValue(3, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(3),SpfUser.getInstance().getCurrUserId()+"").min(BrzDbFev1.class, item, int.class)));
        mPointValuesMin.add(new PointValue(4, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(4),SpfUser.getInstance().getCurrUserId()+"").min(BrzDbFev1.class, item, int.class)));
        mPointValuesMin.add(new PointValue(5, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(5),SpfUser.getInstance().getCurrUserId()+"").min(BrzDbFev1.class, item, int.class)));
        mPointValuesMin.add(new PointValue(6, DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(6),SpfUser.getInstance().getCurrUserId()+"").min(BrzDbFev1.class, item, int.class)));

        // average returns a double and the int cast truncates toward zero, so an average of 412.7
        // is plotted as 412.
        mPointValuesPj.add(new PointValue(0, (int)DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(0),SpfUser.getInstance().getCurrUserId()+"").average(BrzDbFev1.class, item)));
        mPointValuesPj.add(new PointValue(1, (int)DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(1),SpfUser.getInstance().getCurrUserId()+"").average(BrzDbFev1.class, item)));
        mPointValuesPj.add(new PointValue(2, (int)DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(2),SpfUser.getInstance().getCurrUserId()+"").average(BrzDbFev1.class, item)));
        mPointValuesPj.add(new PointValue(3, (int)DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(3),SpfUser.getInstance().getCurrUserId()+"").average(BrzDbFev1.class, item)));
        mPointValuesPj.add(new PointValue(4, (int)DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(4),SpfUser.getInstance().getCurrUserId()+"").average(BrzDbFev1.class, item)));
        mPointValuesPj.add(new PointValue(5, (int)DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(5),SpfUser.getInstance().getCurrUserId()+"").average(BrzDbFev1.class, item)));
        mPointValuesPj.add(new PointValue(6, (int)DataSupport.where("testDay = ? and localUserId = ? and localStatus >= 0", time.get(6),SpfUser.getInstance().getCurrUserId()+"").average(BrzDbFev1.class, item)));
    }


    /**
     * X 轴的显示
     */
    private void getAxisXLables() {
        // Labels are appended and never cleared, so this must run only once; it is called only
        // from initChart in onCreate, and a second call would give each x value a second label.
        for (int i = 0; i < time.size(); i++) {
            // substring(5) drops the first five characters of each day string, so a value in
            // yyyy-MM-dd form shows as MM-dd; a string shorter than five characters would throw.
            mAxisXValues.add(new AxisValue(i).setLabel(time.get(i).substring(5)));
        }
    }

    /**
     * 初始化图表
     */

    private void initChart() {
        // Order matters: labels and points must exist before initLineChart reads them.
        getAxisXLables();//获取x轴的标注
        getAxisPoints("fev1");//获取坐标点
        initLineChart();//初始化
    }

    /**
     * Builds a new LineChartData from the current field lists on every call and replaces whatever
     * the chart showed before. Lines are added in the order average, maximum, minimum, then the
     * high, middle and low baselines, and later lines are drawn over earlier ones where they
     * cross.
     */
    private void initLineChart() {

        //平均
        Line line = new Line(mPointValuesPj).setColor(getResources().getColor(R.color.color_5115351));
        List<Line> lines = new ArrayList<Line>();
        line.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形
        line.setCubic(false);//曲线是否平滑
        line.setFilled(false);//是否填充曲线的面积
        line.setHasLabels(false);//曲线的数据坐标是否加上备注
        line.setHasLines(true);//是否用直线显示。如果为false 则没有曲线只有点显示
        line.setHasPoints(true);//是否显示圆点
        lines.add(line);

        //最大值
        Line line2 = new Line(mPointValuesMax).setColor(getResources().getColor(R.color.color_25500));
        line2.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形
        line2.setCubic(false);//曲线是否平滑
        line2.setFilled(false);//是否填充曲线的面积
        // Only the maximum series shows value labels on its points.
        line2.setHasLabels(true);//曲线的数据坐标是否加上备注
        line2.setHasLines(true);//是否用直线显示。如果为false 则没有曲线只有点显示
        line2.setHasPoints(true);//是否显示圆点
        lines.add(line2);

        //最小值
        Line line3 = new Line(mPointValuesMin).setColor(getResources().getColor(R.color.color_105121170));
        line3.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形
        line3.setCubic(false);//曲线是否平滑
        line3.setFilled(false);//是否填充曲线的面积
        line3.setHasLabels(false);//曲线的数据坐标是否加上备注
        line3.setHasLines(true);//是否用直线显示。如果为false 则没有曲线只有点显示
        // The minimum series is drawn as a bare line without point markers, unlike the average and
        // maximum series.
        line3.setHasPoints(false);//是否显示圆点
        lines.add(line3);

        //高基线
        Line line4 = new Line(mPointValuesHigh).setColor(Color.parseColor("#00FF00")); //绿色
        line4.setStrokeWidth(0);//宽度为0
        line4.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形
        line4.setCubic(false);//曲线是否平滑
        line4.setFilled(false);//是否填充曲线的面积
        line4.setHasLabels(false);//曲线的数据坐标是否加上备注
        line4.setHasLines(true);//是否用直线显示。如果为false 则没有曲线只有点显示
        line4.setHasPoints(false);//是否显示圆点
        lines.add(line4);

        //中基线
        Line line5 = new Line(mPointValuesMiddle).setColor(Color.parseColor("#FFFF00"));//黄色
        line5.setStrokeWidth(0);
        line5.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形
        line5.setCubic(false);//曲线是否平滑
        line5.setFilled(false);//是否填充曲线的面积
        line5.setHasLabels(false);//曲线的数据坐标是否加上备注
        line5.setHasLines(true);//是否用直线显示。如果为false 则没有曲线只有点显示
        line5.setHasPoints(false);//是否显示圆点
        lines.add(line5);

        //低基线
        Line line6 = new Line(mPointValuesLow).setColor(Color.parseColor("#FF0000"));//红色
        line6.setStrokeWidth(0);
        line6.setShape(ValueShape.CIRCLE);//折线图上每个数据点的形状  这里是圆形
        line6.setCubic(false);//曲线是否平滑
        line6.setFilled(false);//是否填充曲线的面积
        line6.setHasLabels(false);//曲线的数据坐标是否加上备注
        line6.setHasLines(true);//是否用直线显示。如果为false 则没有曲线只有点显示
        line6.setHasPoints(false);//是否显示圆点
        lines.add(line6);

        // A fresh data object per call means nothing from the previous metric carries over except
        // the shared x-label list.
        LineChartData data = new LineChartData();
        data.setLines(lines);

        //坐标轴
        Axis axisX = new Axis(); //X轴
        axisX.setHasTiltedLabels(false);  //X坐标轴字体是斜的显示还是直的，true是斜的显示
        axisX.setTextColor(getResources().getColor(R.color.color_102102102));  //设置字体颜色
        axisX.setTextSize(10);//设置字体大小

        axisX.setMaxLabelChars(1); //标签最大字符数

        // Label x values 0 to 6 match the point x values, so each label sits under that day's
        // points.
        axisX.setValues(mAxisXValues);  //填充X轴的坐标名称
        data.setAxisXBottom(axisX); //x 轴在底部
        axisX.setHasLines(true); //x 轴分割线

        //Y轴固定刻度 0~90
        Axis axisY = new Axis();  //Y轴
        axisY.setTextSize(10);//设置字体大小
        axisY.setTextColor(getResources().getColor(R.color.color_102102102));
        axisY.setMaxLabelChars(1);
        List<AxisValue> yLabel=new ArrayList<>();
        // Ten labels at 0, 10, up to 90. They set tick labels only, so the 100 baseline and any
        // larger readings lie above the last label.
        for (int i = 0; i < 10; i++) {
            AxisValue value=new AxisValue(i*10);
            value.setLabel(i * 10+"");
            yLabel.add(value);
        }
        axisY.setValues(yLabel);

        axisY.setHasLines(true); //y 轴分割线

        data.setAxisYLeft(axisY);  //Y轴设置在左边

        lineChart.setZoomEnabled(true);//支持缩放
        lineChart.setInteractive(true);//设置图表是可以交互的（拖拽，缩放等效果的前提）
        lineChart.setZoomType(ZoomType.HORIZONTAL);//缩放类型，水平
        // Horizontal zoom is capped at 2x, so at the closest zoom about half of the range fills
        // the view.
        lineChart.setMaxZoom((float) 2);//缩放比例
        lineChart.setContainerScrollEnabled(true, ContainerScrollType.HORIZONTAL);
        lineChart.setLineChartData(data);
        // Both callbacks are empty, so touching a point triggers nothing in this class.
        lineChart.setOnValueTouchListener(new LineChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int lineIndex, int pointIndex, PointValue pointValue) {
            }
            @Override
            public void onValueDeselected() {
            }
        });

        lineChart.setVisibility(View.VISIBLE);

        //x轴显示0~7的范围
        Viewport v = new Viewport(lineChart.getMaximumViewport());
        v.left = 0;
        v.right = 7;
        lineChart.setCurrentViewport(v);
    }
}
