/*
 * Configures an MPAndroidChart BarChart once from the values collected in Builder. build() creates
 * the helper, and its constructor immediately runs init(), which styles the chart, legend and
 * axes, turns the IBarData lists into BarDataSets and sets the data. One list gives a plain bar
 * series with entries at integer x. Several lists are laid side by side with groupBars, each group
 * one x unit wide. After the data is set, the visible range is capped, the view is scrolled to the
 * largest x, and an optional Y animation runs; in both modes the x-axis labels come from the first
 * list's getLabelName values.
 */
package custom.wbr.com.funclibselftesting;

import android.content.Context;
import android.graphics.Color;

import com.github.mikephil.charting.animation.Easing;
import com.github.mikephil.charting.charts.BarChart;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.IBarDataSet;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 柱状图配置: 一组数据 (setBarData) 每条柱子 x = 下标; 多组数据 (setBarSetData) 按组并排,
 * 第 i 组占 x 轴 [i, i+1) . 每个柱子的 Entry 带着它的 IBarData, 点击时可取回.
 * 默认显示最新的 displayCount 个 (组) 柱子, 左右拖动查看更早的.
 */
public class BarChartHelper {

    /**
     * Holds every setting; init() and initYAxis() both read from it, so it must be assigned before
     * init() runs in the constructor.
     */
    private final Builder builder;

    private BarChartHelper(Builder builder) {
        this.builder = builder;
        init();
    }

    /**
     * Applies settings in a fixed order: chart flags, legend, x axis, both y axes, then data,
     * visible range, scroll and animation. The range and scroll calls come after setData because
     * they depend on the axis range that the data produces.
     */
    private void init() {
        Builder b = builder;
        BarChart chart = b.barChart;

        chart.getDescription().setEnabled(b.descriptionEnable);
        chart.setScaleEnabled(b.scaleEnabled);
        chart.setPinchZoom(b.pinchZoom);
        chart.setDoubleTapToZoomEnabled(b.doubleTapToZoomEnabled);
        chart.setDrawValueAboveBar(b.drawValueAboveBar);

        Legend legend = chart.getLegend();
        legend.setEnabled(b.legendEnable);
        // A size of 0 or less keeps the legend's default text size.
        if (b.legendTextSize > 0) {
            legend.setTextSize(b.legendTextSize);
        }
        legend.setVerticalAlignment(Legend.LegendVerticalAlignment.TOP);
        legend.setHorizontalAlignment(Legend.LegendHorizontalAlignment.CENTER);

        XAxis xAxis = chart.getXAxis();
        xAxis.setPosition(XAxis.XAxisPosition.BOTTOM);
        xAxis.setDrawGridLines(b.drawXGridLines);
        xAxis.setDrawLabels(b.xValueEnable);
        // Granularity 1 keeps x labels on whole steps, matching entries placed at integer indices.
        xAxis.setGranularity(1f);
        xAxis.setTextColor(Color.parseColor("#666666"));

        // 数值轴
        initYAxis(chart.getAxisLeft(), b.yAxisLeftEnable);
        initYAxis(chart.getAxisRight(), b.yAxisRightEnable);

        // barSetData takes precedence, so barData is ignored whenever both are given.
        List<List<? extends IBarData>> sets = new ArrayList<>();
        if (b.barSetData != null) {
            sets.addAll(b.barSetData);
        } else if (b.barData != null) {
            sets.add(b.barData);
        }
        // count is the longest list's length and sizes the grouped x axis; for example, lists of 5
        // and 7 entries give count 7 and an axis from 0 to 7.
        int count = 0;
        for (List<? extends IBarData> set : sets) {
            count = Math.max(count, set.size());
        }
        if (count == 0) {
            // 没有数据: 显示 noDataText
            chart.clear();
            return;
        }

        // One formatter is shared by all data sets for the bar value text. With xValueInt, 3.6
        // shows as "4". Otherwise "0.#" keeps at most one decimal, so 3.46 shows "3.5" and 3.0
        // shows "3".
        ValueFormatter valueFormatter = new ValueFormatter() {
            private final DecimalFormat format = new DecimalFormat("0.#");

            @Override
            public String getFormattedValue(float value) {
                return b.xValueInt ? String.valueOf(Math.round(value)) : format.format(value);
            }
        };

        List<IBarDataSet> dataSets = new ArrayList<>();
        for (int s = 0; s < sets.size(); s++) {
            List<? extends IBarData> list = sets.get(s);
            List<BarEntry> entries = new ArrayList<>();
            for (int i = 0; i < list.size(); i++) {
                IBarData item = list.get(i);
                // x is the index within its own list, so item i of every list lines up in group i;
                // the item itself is kept as the entry's data object.
                entries.add(new BarEntry(i, item.getValue(), item));
            }
            // A missing or short labels list leaves the remaining sets with a null label.
            String label = b.labels != null && s < b.labels.size() ? b.labels.get(s) : null;
            BarDataSet dataSet = new BarDataSet(entries, label);
            // Colors cycle by set index, so with three sets and two colors, set 2 reuses color 0.
            // Without barColors, every set gets the single barColor.
            if (b.barColors != null && !b.barColors.isEmpty()) {
                dataSet.setColor(b.barColors.get(s % b.barColors.size()));
            } else {
                dataSet.setColor(b.barColor);
            }
            dataSet.setValueTextColor(Color.parseColor("#666666"));
            dataSet.setValueFormatter(valueFormatter);
            dataSets.add(dataSet);
        }
        BarData data = new BarData(dataSets);

        if (dataSets.size() > 1) {
            // 分组: 每组宽 1, 组间距 groupSpace, 柱子平分其余宽度
            float barWidth = (1f - b.groupSpace) / dataSets.size();
            data.setBarWidth(barWidth);
            xAxis.setAxisMinimum(0f);
            xAxis.setAxisMaximum(count);
            // With centered labels, the label positions fall mid-group (for example 1.5 for group
            // 1), so the formatter truncates with an int cast to get the list index.
            xAxis.setCenterAxisLabels(true);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    return labelAt(sets.get(0), (int) value);
                }
            });
            // groupBars rearranges the chart's current data, so setData must come first; grouping
            // starts at x 0 with no space between the bars of one group.
            chart.setData(data);
            chart.groupBars(0f, b.groupSpace, 0f);
        } else {
            data.setBarWidth(b.barWidth);
            // Resetting the minimum, maximum and centering undoes values that an earlier grouped
            // configuration of the same chart may have left.
            xAxis.resetAxisMinimum();
            xAxis.resetAxisMaximum();
            xAxis.setCenterAxisLabels(false);
            xAxis.setValueFormatter(new ValueFormatter() {
                @Override
                public String getAxisLabel(float value, AxisBase axis) {
                    // Labels here sit at the entries' integer x values, so rounding maps 2.0 to
                    // index 2. Positions outside the first list, including negatives, get an empty
                    // label from labelAt.
                    return labelAt(sets.get(0), Math.round(value));
                }
            });
            chart.setData(data);
        }

        // 一屏最多 displayCount 个, 移到最新的一端
        if (b.displayCount > 0) {
            chart.setVisibleXRangeMaximum(b.displayCount);
        }
        // Reads the axis maximum after setData, when it reflects the data, so the view lands on
        // the last bars.
        chart.moveViewToX(chart.getXAxis().getAxisMaximum());
        // A duration of 0 skips the animation; a null easing falls back to Linear.
        if (b.durationMillis > 0) {
            chart.animateY(b.durationMillis, b.easing != null ? b.easing : Easing.Linear);
        }
        chart.invalidate();
    }

    /**
     * Applies the same settings to the given y axis whether or not it is enabled. The minimum
     * comes from xMinValue; the maximum comes from yMaxValue when set, and is otherwise computed
     * by the chart from the data.
     */
    private void initYAxis(YAxis axis, boolean enable) {
        Builder b = builder;
        axis.setEnabled(enable);
        axis.setDrawGridLines(b.drawYGridLines);
        axis.setTextColor(Color.parseColor("#666666"));
        axis.setAxisMinimum(b.xMinValue);
        if (b.yMaxValue != null) {
            axis.setAxisMaximum(b.yMaxValue);
        } else {
            axis.resetAxisMaximum();
        }
        // Existing limit lines are removed first, so configuring the same chart again does not
        // stack a second target line.
        axis.removeAllLimitLines();
        if (b.yLine != null) {
            // 目标值参考线
            LimitLine line = new LimitLine(b.yLine);
            line.setLineWidth(1f);
            line.setLineColor(Color.parseColor("#ff6b6b"));
            line.enableDashedLine(10f, 10f, 0f);
            axis.addLimitLine(line);
        }
        // With xValueInt, the value axis steps by whole numbers; otherwise granularity is turned
        // off and the chart picks its own steps.
        if (b.xValueInt) {
            axis.setGranularity(1f);
        } else {
            axis.setGranularityEnabled(false);
        }
    }

    /**
     * Returns an empty string for an index outside the list or a null label name, so positions
     * past the data never show "null" or throw.
     */
    private static String labelAt(List<? extends IBarData> list, int index) {
        if (index < 0 || index >= list.size()) {
            return "";
        }
        String name = list.get(index).getLabelName();
        return name == null ? "" : name;
    }

    /**
     * Collects settings through chainable setters. init() uses barChart directly, so it must be
     * set; every other option falls back to the field initializers here.
     */
    public static class Builder {
        private Context context;
        private BarChart barChart;
        private List<? extends IBarData> barData;
        private List<? extends List<? extends IBarData>> barSetData;
        private List<String> labels;
        /**
         * 0 by default, which means no limit on the visible range.
         */
        private int displayCount;
        private boolean legendEnable;
        private float legendTextSize;
        private boolean yAxisRightEnable;
        private boolean yAxisLeftEnable = true;
        private boolean drawXGridLines;
        private boolean drawYGridLines;
        private boolean scaleEnabled = true;
        private boolean doubleTapToZoomEnabled;
        private boolean descriptionEnable;
        private boolean drawValueAboveBar = true;
        private boolean pinchZoom;
        /**
         * Used only when a single set is drawn; grouped mode computes its own width from
         * groupSpace.
         */
        private float barWidth = 0.6f;
        /**
         * The fraction of each one-unit group left empty; used only with more than one set.
         */
        private float groupSpace = 0.4f;
        /**
         * Boxed so that null means unset: no fixed maximum, and no target line for yLine.
         */
        private Float yMaxValue;
        private Float yLine;
        /** 数值轴的最小值 */
        private float xMinValue;
        /** 数值按整数显示 */
        private boolean xValueInt;
        private int durationMillis;
        private Easing.EasingFunction easing;
        private int barColor = Color.parseColor("#5b8cff");
        private List<Integer> barColors;
        /** x 轴显示标签 */
        private boolean xValueEnable;

        public Builder setContext(Context context) {
            this.context = context;
            return this;
        }

        public Builder setBarChart(BarChart barChart) {
            this.barChart = barChart;
            return this;
        }

        /** 一组柱子 */
        public Builder setBarData(List<? extends IBarData> barData) {
            this.barData = barData;
            return this;
        }

        /** 多组柱子并排, 每组一个图例 (setLabels) 和颜色 (setBarColors) */
        public Builder setBarSetData(List<? extends List<? extends IBarData>> barSetData) {
            this.barSetData = barSetData;
            return this;
        }

        public Builder setLabels(List<String> labels) {
            this.labels = labels;
            return this;
        }

        public Builder setDisplayCount(int displayCount) {
            this.displayCount = displayCount;
            return this;
        }

        public Builder setLegendEnable(boolean legendEnable) {
            this.legendEnable = legendEnable;
            return this;
        }

        public Builder setLegendTextSize(float legendTextSize) {
            this.legendTextSize = legendTextSize;
            return this;
        }

        public Builder setyAxisRightEnable(boolean yAxisRightEnable) {
            this.yAxisRightEnable = yAxisRightEnable;
            return this;
        }

        public Builder setyAxisRLeftEnable(boolean yAxisLeftEnable) {
            this.yAxisLeftEnable = yAxisLeftEnable;
            return this;
        }

        public Builder setDrawXGridLines(boolean drawXGridLines) {
            this.drawXGridLines = drawXGridLines;
            return this;
        }

        public Builder setDrawYGridLines(boolean drawYGridLines) {
            this.drawYGridLines = drawYGridLines;
            return this;
        }

        public Builder setScaleEnabled(boolean scaleEnabled) {
            this.scaleEnabled = scaleEnabled;
            return this;
        }

        public Builder setDoubleTapToZoomEnabled(boolean doubleTapToZoomEnabled) {
            this.doubleTapToZoomEnabled = doubleTapToZoomEnabled;
            return this;
        }

        public Builder setDescriptionEnable(boolean descriptionEnable) {
            this.descriptionEnable = descriptionEnable;
            return this;
        }

        public Builder setDrawValueAboveBar(boolean drawValueAboveBar) {
            this.drawValueAboveBar = drawValueAboveBar;
            return this;
        }

        public Builder setPinchZoom(boolean pinchZoom) {
            this.pinchZoom = pinchZoom;
            return this;
        }

        public Builder setBarWidth(float barWidth) {
            this.barWidth = barWidth;
            return this;
        }

        public Builder setGroupSpace(float groupSpace) {
            this.groupSpace = groupSpace;
            return this;
        }

        public Builder setYMaxValue(float yMaxValue) {
            this.yMaxValue = yMaxValue;
            return this;
        }

        /** 在这个值画一条虚线 (目标值) */
        public Builder setYLine(float yLine) {
            this.yLine = yLine;
            return this;
        }

        public Builder setXMinValue(float xMinValue) {
            this.xMinValue = xMinValue;
            return this;
        }

        public Builder setXValueInt(boolean xValueInt) {
            this.xValueInt = xValueInt;
            return this;
        }

        public Builder setDurationMillis(int durationMillis) {
            this.durationMillis = durationMillis;
            return this;
        }

        public Builder setEasing(Easing.EasingFunction easing) {
            this.easing = easing;
            return this;
        }

        public Builder setBarColor(int barColor) {
            this.barColor = barColor;
            return this;
        }

        public Builder setBarColors(List<Integer> barColors) {
            this.barColors = barColors;
            return this;
        }

        public Builder setXValueEnable(boolean xValueEnable) {
            this.xValueEnable = xValueEnable;
            return this;
        }

        /**
         * Building applies the configuration to the chart at once; calling it again creates a new
         * helper that configures the same chart again.
         */
        public BarChartHelper build() {
            return new BarChartHelper(this);
        }
    }
}
