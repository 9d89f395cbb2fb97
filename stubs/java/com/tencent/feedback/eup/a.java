// Stand-in for the Tencent crash-report ("eup") SDK: the crash listener type the app implements.
package com.tencent.feedback.eup;

public interface a {

    /**
     * Called with a crash the SDK caught.
     */
    void a(Thread thread, Throwable error);
}
