// Stand-in for the Tencent crash-report ("eup") SDK entry point: keeps what it is given.
package com.tencent.feedback.eup;

import android.content.Context;

public class b {

    public static boolean logEnabled;
    public static boolean debugEnabled;

    public static Context context;
    public static a crashListener;
    public static com.tencent.feedback.b.b uploadListener;
    public static boolean enabled;
    public static String extra;

    /**
     * Log switches.
     */
    public static void a(boolean log, boolean debug) {
        logEnabled = log;
        debugEnabled = debug;
    }

    /**
     * Registers crash reporting: the app's crash listener, the upload listener, the on switch and
     * an optional extra value.
     */
    public static void a(Context ctx, a listener, com.tencent.feedback.b.b upload, boolean enable, String extraValue) {
        context = ctx;
        crashListener = listener;
        uploadListener = upload;
        enabled = enable;
        extra = extraValue;
    }
}
