// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// told of the gestures on the chart: onChartGestureStart at their start, onChartGestureEnd at their
// end. This stand-in sends only single taps; the other callbacks are never called.
package com.bridera.launcher.uilibs.chartings.h;

import android.view.MotionEvent;

public interface OnChartGestureListener {

    void onChartGestureStart(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartGestureEnd(MotionEvent me, ChartTouchListener.ChartGesture lastPerformedGesture);

    void onChartLongPressed(MotionEvent me);

    void onChartDoubleTapped(MotionEvent me);

    void onChartSingleTapped(MotionEvent me);

    void onChartFling(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    void onChartScale(MotionEvent me, float scaleX, float scaleY);

    void onChartTranslate(MotionEvent me, float dX, float dY);
}
