/*
 * Fans broadcasts out to many receivers while the application context holds only one registration
 * per action. registerReceiver adds a receiver to its action's list and registers the shared
 * instance only the first time that action is seen. onReceive copies the action's list under the
 * lock, then calls each receiver outside it.
 */
package com.bridera.launcher.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.bridera.launcher.base.LauncherApplication;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * One receiver, registered on the application context, that hands each broadcast on to the
 * receivers added for its action. Screen on/off are only sent to receivers registered at run time,
 * which is why they come through here.
 */
public class LauncherCommonReceiver extends BroadcastReceiver {

    private static final LauncherCommonReceiver sInstance = new LauncherCommonReceiver();
    private static final HashMap<String, List<BroadcastReceiver>> sReceivers = new HashMap<>();

    public static void registerReceiver(String action, BroadcastReceiver receiver) {
        boolean newAction;
        synchronized (sReceivers) {
            List<BroadcastReceiver> list = sReceivers.get(action);
            newAction = list == null;
            if (newAction) {
                list = new ArrayList<>();
                sReceivers.put(action, list);
            }
            // A receiver added twice for one action keeps a single entry, so it is called once per
            // broadcast.
            if (!list.contains(receiver)) {
                list.add(receiver);
            }
        }
        // The context registration is made outside the lock. A list that empties stays in the map
        // with its registration, so a later add for that action does not register again.
        if (newAction) {
            LauncherApplication.getContext().registerReceiver(sInstance, new IntentFilter(action));
        }
    }

    public static void unregisterReceiver(String action, BroadcastReceiver receiver) {
        synchronized (sReceivers) {
            List<BroadcastReceiver> list = sReceivers.get(action);
            if (list != null) {
                list.remove(receiver);
            }
        }
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        List<BroadcastReceiver> receivers;
        synchronized (sReceivers) {
            List<BroadcastReceiver> list = sReceivers.get(intent.getAction());
            if (list == null) {
                return;
            }
            // Working on a copy lets a receiver register or unregister during its own onReceive
            // without changing the list being walked.
            receivers = new ArrayList<>(list);
        }
        for (BroadcastReceiver receiver : receivers) {
            receiver.onReceive(context, intent);
        }
    }
}
