/*
 * Receives cloud results; the soft-update check passes a null bundle with event 2 or 3.
 */
package com.bridera.support.cloud;

import android.os.Bundle;

public interface CloudResultListener {

	public void onResult(Bundle resultData, int event);
}
