package com.bridera.support.crash;

import com.bridera.support.util.Logger;

/**
 * The app's listener for the crash-report SDK: logs each crash the SDK catches.
 */
public class CrashCallback implements com.tencent.feedback.eup.a {

    @Override
    public void a(Thread thread, Throwable error) {
        Logger.error("CrashCallback", "crash in thread " + thread.getName(), error);
    }
}
