/*
 * Has one static entry point, called from LauncherApplication.onCreate with the application
 * context, which passes a CrashCallback and an upload listener to the feedback library. The
 * listener's two methods only write debug log lines: one with the request key when an upload
 * starts and one with the message when it ends.
 */
package com.bridera.launcher.base;

import android.content.Context;

import com.bridera.support.crash.CrashCallback;
import com.bridera.support.util.Logger;

/**
 * 异常反馈初始化器
 */
public class FeedbackInitializer {

    /**
     * 初始化
     */
    public static void initFeedback(Context context) {
        /*异常反馈*/
        com.tencent.feedback.eup.b.a(false, false);
        com.tencent.feedback.eup.b.a(context, new CrashCallback(), new com.tencent.feedback.b.b() {

            @Override
            public void a(int requestKey) {
                Logger.debug("DEVTEST", "onUploadStart;" + requestKey);
            }

            @Override
            public void a(int requestKey, int responseKey, long sentBytes, long receivedBytes, boolean success, String message) {
                Logger.debug("DEVTEST", "onUploadEnd;" + message);
            }
        }, true, null);
    }
}
