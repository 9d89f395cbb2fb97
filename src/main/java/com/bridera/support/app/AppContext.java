package com.bridera.support.app;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

/**
 * The support layer's process environment: the application context and the config params the
 * host fills in once at start (LauncherApplication.initSdk). Keys the host leaves out are taken
 * from the application's manifest meta-data (e.g. the install channel "CON_CHANNEL", "product").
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
            Bundle metaData = null;
            try {
                metaData = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                        PackageManager.GET_META_DATA).metaData;
            } catch (PackageManager.NameNotFoundException e) {
                // no meta-data then
            }
            if (metaData != null) {
                for (String key : metaData.keySet()) {
                    if (!sParams.containsKey(key)) {
                        sParams.put(key, String.valueOf(metaData.get(key)));
                    }
                }
            }
        }
    }

    public static Context getContext() {
        return sContext;
    }

    /**
     * A value put by the ParamsFiller or given as meta-data, or null when there is none.
     */
    public static String getConfig(String key) {
        synchronized (sParams) {
            return sParams.get(key);
        }
    }
}
