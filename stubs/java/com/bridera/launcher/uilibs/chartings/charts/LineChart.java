// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// a line chart that draws the lines of the data it is given (with circles and fill as each line
// asks) over the left axis' range and grid, grows the values from the bottom when animated, and on
// a tap highlights the point nearest in x, shows the marker view over it and tells the listeners. No
// description, legend, axis labels, dragging or zooming.
package com.bridera.launcher.uilibs.chartings.charts;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.bridera.launcher.uilibs.chartings.a.Easing;
import com.bridera.launcher.uilibs.chartings.c.Legend;
import com.bridera.launcher.uilibs.chartings.c.MarkerView;
import com.bridera.launcher.uilibs.chartings.c.XAxis;
import com.bridera.launcher.uilibs.chartings.c.YAxis;
import com.bridera.launcher.uilibs.chartings.d.Entry;
import com.bridera.launcher.uilibs.chartings.d.LineData;
import com.bridera.launcher.uilibs.chartings.d.LineDataSet;
import com.bridera.launcher.uilibs.chartings.f.Highlight;
import com.bridera.launcher.uilibs.chartings.h.ChartTouchListener;
import com.bridera.launcher.uilibs.chartings.h.OnChartGestureListener;
import com.bridera.launcher.uilibs.chartings.h.OnChartValueSelectedListener;

public class LineChart extends View {

    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    private final XAxis xAxis = new XAxis();
    private final Legend legend = new Legend();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float density;
    private LineData data;
    private MarkerView marker;
    private OnChartGestureListener gestureListener;
    private OnChartValueSelectedListener selectedListener;
    private boolean touchEnabled = true;
    private Highlight highlight;
    private float phase = 1f;

    public LineChart(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
    }

    public void setOnChartGestureListener(OnChartGestureListener listener) {
        gestureListener = listener;
    }

    public void setOnChartValueSelectedListener(OnChartValueSelectedListener listener) {
        selectedListener = listener;
    }

    /**
     * Ignored here: no grid background is ever drawn, whatever is passed. The chart library
     * instead fills the area behind the grid when this is on.
     */
    public void setDrawGridBackground(boolean draw) {
    }

    public void setDescription(String description) {
    }

    public void setNoDataTextDescription(String text) {
    }

    public void setTouchEnabled(boolean enabled) {
        touchEnabled = enabled;
    }

    public void setDragEnabled(boolean enabled) {
    }

    public void setScaleEnabled(boolean enabled) {
    }

    public void setPinchZoom(boolean enabled) {
    }

    public void setHighlightPerDragEnabled(boolean enabled) {
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setMarkerView(MarkerView marker) {
        this.marker = marker;
    }

    public void setData(LineData data) {
        this.data = data;
        highlight = null;
        invalidate();
    }

    /**
     * Grows the values from the bottom of the range over durationMs, eased.
     */
    public void animateY(int durationMs, final Easing.EasingOption easing) {
        ValueAnimator animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setDuration(durationMs);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                phase = Easing.ease(easing, animation.getAnimatedFraction());
                invalidate();
            }
        });
        // The phase starts at 0, and y() uses it to grow each value from the bottom of the axis
        // range. The chart library instead multiplies each value by the phase, so its lines grow
        // from zero.
        phase = 0f;
        animator.start();
    }

    private float left() {
        return 16 * density;
    }

    private float x(int xIndex) {
        int count = data.xVals.size();
        float width = getWidth() - 2 * left();
        return count < 2 ? getWidth() / 2f : left() + width * xIndex / (count - 1);
    }

    private float y(float value) {
        float min = axisLeft.min;
        float max = axisLeft.max;
        // With no range set, the data's lowest and highest values sit exactly on the bottom and
        // top grid lines. The chart library instead leaves extra space above and below the data's
        // range by default.
        if (Float.isNaN(min) || Float.isNaN(max)) {
            min = Float.MAX_VALUE;
            max = -Float.MAX_VALUE;
            for (LineDataSet set : data.dataSets) {
                for (Entry entry : set.entries) {
                    min = Math.min(min, entry.getVal());
                    max = Math.max(max, entry.getVal());
                }
            }
        }
        float top = left();
        float bottom = getHeight() - left();
        float shown = min + (value - min) * phase;
        return max == min ? (top + bottom) / 2 : bottom - (bottom - top) * (shown - min) / (max - min);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(1);
        if (axisLeft.enabled && axisLeft.drawGridLines && axisLeft.labelCount > 1) {
            paint.setColor(axisLeft.gridColor);
            float top = left();
            float step = (getHeight() - 2 * top) / (axisLeft.labelCount - 1);
            for (int n = 0; n < axisLeft.labelCount; n++) {
                canvas.drawLine(left(), top + n * step, getWidth() - left(), top + n * step, paint);
            }
        }
        if (xAxis.drawGridLines) {
            paint.setColor(axisLeft.gridColor);
            for (int n = 0; n < data.xVals.size(); n++) {
                canvas.drawLine(x(n), left(), x(n), getHeight() - left(), paint);
            }
        }
        for (LineDataSet set : data.dataSets) {
            if (set.entries.isEmpty()) {
                continue;
            }
            Path line = new Path();
            for (int n = 0; n < set.entries.size(); n++) {
                Entry entry = set.entries.get(n);
                if (n == 0) {
                    line.moveTo(x(entry.xIndex), y(entry.getVal()));
                } else {
                    line.lineTo(x(entry.xIndex), y(entry.getVal()));
                }
            }
            if (set.drawFilled) {
                Path fill = new Path(line);
                fill.lineTo(x(set.entries.get(set.entries.size() - 1).xIndex), getHeight() - left());
                fill.lineTo(x(set.entries.get(0).xIndex), getHeight() - left());
                fill.close();
                paint.setStyle(Paint.Style.FILL);
                paint.setColor(set.fillColor);
                canvas.drawPath(fill, paint);
            }
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(set.lineColor);
            paint.setStrokeWidth(set.lineWidth * density);
            canvas.drawPath(line, paint);
            if (set.drawCircles) {
                paint.setStyle(Paint.Style.FILL);
                for (Entry entry : set.entries) {
                    if (!entry.hidden) {
                        paint.setColor(set.circleColor);
                        canvas.drawCircle(x(entry.xIndex), y(entry.getVal()), set.circleSize * density, paint);
                        paint.setColor(set.circleHoleColor);
                        canvas.drawCircle(x(entry.xIndex), y(entry.getVal()), set.circleSize * density / 2, paint);
                    }
                }
            }
        }
        Entry selected = highlighted();
        if (selected != null) {
            float px = x(selected.xIndex);
            float py = y(selected.getVal());
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(density);
            paint.setColor(data.dataSets.get(highlight.dataSetIndex).highlightColor);
            canvas.drawLine(px, left(), px, getHeight() - left(), paint);
            if (marker != null) {
                canvas.save();
                canvas.translate(px + marker.getXOffset(px), py + marker.getYOffset(py));
                marker.draw(canvas);
                canvas.restore();
            }
        }
    }

    private Entry highlighted() {
        if (highlight == null) {
            return null;
        }
        for (Entry entry : data.dataSets.get(highlight.dataSetIndex).entries) {
            if (entry.xIndex == highlight.xIndex) {
                return entry;
            }
        }
        return null;
    }

    /**
     * A tap highlights the point whose x is nearest to it (or, on the highlighted one, clears the highlight).
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!touchEnabled || data == null) {
            return false;
        }
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            if (gestureListener != null) {
                gestureListener.onChartGestureStart(event, ChartTouchListener.ChartGesture.SINGLE_TAP);
            }
            return true;
        }
        if (event.getActionMasked() != MotionEvent.ACTION_UP) {
            return true;
        }
        Entry nearest = null;
        int nearestSet = 0;
        for (int s = 0; s < data.dataSets.size(); s++) {
            for (Entry entry : data.dataSets.get(s).entries) {
                if (nearest == null || Math.abs(x(entry.xIndex) - event.getX()) < Math.abs(x(nearest.xIndex) - event.getX())) {
                    nearest = entry;
                    nearestSet = s;
                }
            }
        }
        if (nearest == null || nearest == highlighted()) {
            highlight = null;
            if (selectedListener != null) {
                selectedListener.onNothingSelected();
            }
        } else {
            highlight = new Highlight(nearest.xIndex, nearestSet);
            if (marker != null) {
                marker.refreshContent(nearest, highlight);
                marker.measure(MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
                        MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
                marker.layout(0, 0, marker.getMeasuredWidth(), marker.getMeasuredHeight());
            }
            if (selectedListener != null) {
                selectedListener.onValueSelected(nearest, nearestSet, highlight);
            }
        }
        if (gestureListener != null) {
            // A tap ends here with only onChartGestureEnd, and onChartSingleTapped is never
            // called. The chart library also calls onChartSingleTapped on a single tap.
            gestureListener.onChartGestureEnd(event, ChartTouchListener.ChartGesture.SINGLE_TAP);
        }
        invalidate();
        return true;
    }
}
