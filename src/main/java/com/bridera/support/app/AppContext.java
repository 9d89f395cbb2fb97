package com.bridera.support.app;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

/**
 * The support layer's process environment: the application context and the config params the
 * host fills in once at start (LauncherApplication.initSdk).
 */
public class AppContext {

    /**
     * Called once by init() to put the host's config values into the params map.
     */
    public interface ParamsFiller {
        void fillParams(Map<String, String> params);
    }

    private static Context sContext;

    private static final Map<String, String> sParams = new HashMap<String, String>();

    public static void init(ParamsFiller filler, Context context) {
        sContext = context;
        synchronized (sParams) {
            sParams.clear();
            if (filler != null) {
                filler.fillParams(sParams);
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * A value put by the ParamsFiller, or null when it put none under that key.
     */
    public static String getConfig(String key) {
        synchronized (sParams) {
            return sParams.get(key);
        }
    }
}
