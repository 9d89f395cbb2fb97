// Stand-in for the Tencent crash-report SDK's upload listener type.
package com.tencent.feedback.b;

public interface b {

    /**
     * An upload starts.
     */
    void a(int requestKey);

    /**
     * An upload ended.
     */
    void a(int requestKey, int responseKey, long sentBytes, long receivedBytes, boolean success, String message);
}
