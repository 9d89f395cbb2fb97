// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// told of the gestures on the chart: a(event, gesture) at their start, b(event, gesture) at their
// end. This stand-in sends only single taps; the other callbacks are never called.
package com.bridera.launcher.uilibs.chartings.h;

import android.view.MotionEvent;

public interface c {

    void a(MotionEvent me, b.a lastPerformedGesture);

    void b(MotionEvent me, b.a lastPerformedGesture);

    void a(MotionEvent me);

    void b(MotionEvent me);

    void c(MotionEvent me);

    void a(MotionEvent me1, MotionEvent me2, float velocityX, float velocityY);

    void a(MotionEvent me, float scaleX, float scaleY);

    void b(MotionEvent me, float dX, float dY);
}
