// Stand-in for the MPAndroidChart renderer: a View that draws the values it is given as bars
// with a line through their tops, the labels under them (only what CombinedChartManager uses).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class CombinedChart extends View {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private List<String> labels = new ArrayList<>();
    private List<Float> values = new ArrayList<>();
    private String label = "";
    private int barColor;
    private int lineColor;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** values[i] is drawn above labels[i]; label names the data set. */
    public void setData(List<String> labels, List<Float> values, String label, int barColor, int lineColor) {
        this.labels = new ArrayList<>(labels);
        this.values = new ArrayList<>(values);
        this.label = label;
        this.barColor = barColor;
        this.lineColor = lineColor;
        invalidate();
    }

    public List<Float> getValues() {
        return values;
    }

    public List<String> getLabels() {
        return labels;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float text = 12 * getResources().getDisplayMetrics().density;
        paint.setTextSize(text);
        paint.setColor(Color.DKGRAY);
        canvas.drawText(label, 0, text, paint);
        int n = values.size();
        if (n == 0) {
            return;
        }
        // Bars are scaled against the largest value but never against less than 1. Apart from the
        // set's label nothing else is drawn: no axes, grid or legend, which MPAndroidChart draws
        // by default.
        float max = 1;
        for (Float value : values) {
            max = Math.max(max, value);
        }
        float slot = getWidth() / (float) n;
        float top = 2 * text;
        float bottom = getHeight() - 1.5f * text;
        float lastX = 0;
        float lastY = 0;
        for (int i = 0; i < n; i++) {
            float x = slot * i + slot / 2;
            float y = bottom - (bottom - top) * values.get(i) / max;
            paint.setColor(barColor);
            canvas.drawRect(x - slot / 4, y, x + slot / 4, bottom, paint);
            paint.setColor(lineColor);
            paint.setStrokeWidth(text / 4);
            if (i > 0) {
                canvas.drawLine(lastX, lastY, x, y, paint);
            }
            canvas.drawCircle(x, y, text / 3, paint);
            lastX = x;
            lastY = y;
            paint.setColor(Color.DKGRAY);
            if (i < labels.size()) {
                canvas.drawText(labels.get(i), x - paint.measureText(labels.get(i)) / 2, getHeight() - text / 3, paint);
            }
        }
    }
}
