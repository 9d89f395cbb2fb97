/*
 * Passes stack changes from AcsManager's listener to notifyStackChanged, which drops repeats and
 * informs observers. startListening asks for the service to start when it is not connected. It
 * registers the listener only if the service reports connected at the second check. stopListening
 * stops the manager only while it is connected.
 */
package com.bridera.support.supervision.stack;

import com.bridera.acsdk.core.AcsManager;
import com.bridera.acsdk.core.ResultListener;
import com.bridera.support.acs.service.AcsServiceStarter;

/**
 * Android platform stack monitor.
 */
public class AndroidStackMonitor extends StackMonitor {
    private ResultListener stackListener = new ResultListener() {
        @Override
        public void onResult(String stackName, String stackDetail) {
            AndroidStackMonitor.this.notifyStackChanged(stackName, stackDetail);
        }
    };

    public AndroidStackMonitor() {
    }

    @Override
    public void startListening() {
        if(!AcsManager.getInstance().isServiceConnected()) {
            AcsServiceStarter.start();
        }

        if(AcsManager.getInstance().isServiceConnected()) {
            AcsManager.getInstance().registerListener(this.stackListener);
        }
    }

    @Override
    public void stopListening() {
        if(AcsManager.getInstance().isServiceConnected()) {
            AcsManager.getInstance().stop();
        }
    }
}
