// Stand-in for the chart library com.bridera.launcher.uilibs.chartings, which can't be had here:
// the easing of LineChart's animation.
package com.bridera.launcher.uilibs.chartings.a;

public class Easing {

    public enum EasingOption {
        EaseInOutQuart
    }

    /**
     * The eased progress for the time fraction t (0 to 1).
     */
    public static float ease(EasingOption easing, float t) {
        t *= 2;
        if (t < 1) {
            return 0.5f * t * t * t * t;
        }
        t -= 2;
        return -0.5f * (t * t * t * t - 2);
    }
}
