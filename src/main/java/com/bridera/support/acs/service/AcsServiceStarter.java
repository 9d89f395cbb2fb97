package com.bridera.support.acs.service;

import android.content.ComponentName;
import android.content.Context;

import com.bridera.acsdk.accessibility.AccessStateMachine;
import com.bridera.acsdk.accessibility.AcsService;
import com.bridera.acsdk.core.AcsManager;
import com.bridera.support.shell.ShellExecutor;

/**
 * Starts the app's accessibility service for AcsManager: turns it on in the secure settings
 * through the root shell when it is not on yet (the system then connects it), and initialises the
 * manager again, which finds the service connected once the system has done so. AcsManager must
 * have been initialised before.
 */
public class AcsServiceStarter {

    public static void start() {
        AcsManager manager = AcsManager.getInstance();
        Context context = manager.getContext();
        String service = new ComponentName(context, AcsService.class).flattenToString();
        String enabled = ShellExecutor.execute(-1, "settings get secure enabled_accessibility_services").trim();
        if (!enabled.contains(service)) {
            String services = enabled.isEmpty() || enabled.equals("null") ? service : enabled + ":" + service;
            ShellExecutor.execute(-1, "settings put secure enabled_accessibility_services " + services
                    + " && settings put secure accessibility_enabled 1");
        }
        manager.init(context, manager.getInfo(), AccessStateMachine.MODE_WINDOW);
    }
}
