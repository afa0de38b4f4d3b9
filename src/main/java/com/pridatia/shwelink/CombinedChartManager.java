package com.pridatia.shwelink;

import com.github.mikephil.charting.charts.CombinedChart;

import java.util.List;

/**
 * Puts month labels and their counts into a CombinedChart: the counts as bars in one colour and
 * as a line in another.
 */
public class CombinedChartManager {

    private final CombinedChart mCombinedChart;

    public CombinedChartManager(CombinedChart combinedChart) {
        mCombinedChart = combinedChart;
    }

    public void showCombinedChart(List<String> xAxisValues, List<Float> yAxisValues, String label,
                                  int barColor, int lineColor) {
        mCombinedChart.setData(xAxisValues, yAxisValues, label, barColor, lineColor);
    }
}
