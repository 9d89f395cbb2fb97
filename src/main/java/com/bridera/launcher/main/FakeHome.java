/*
 * An empty Activity with no layout or behaviour of its own.
 */
package com.bridera.launcher.main;

import android.app.Activity;

public class FakeHome extends Activity {

}
