package com.bridera.acsdk.accessibility;

import android.accessibilityservice.AccessibilityService;
import android.view.accessibility.AccessibilityEvent;

/**
 * The app's accessibility service. Once it is turned on in the accessibility settings, the system
 * connects it and sends it window changes (res/xml/acs_service.xml); it hands them to the
 * AccessStateMachine.
 */
public class AcsService extends AccessibilityService {

    @Override
    protected void onServiceConnected() {
        AccessStateMachine.onServiceConnected(true);
    }

    @Override
    public void onAccessibilityEvent(AccessibilityEvent event) {
        if (event.getEventType() == AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED
                && event.getPackageName() != null && event.getClassName() != null) {
            AccessStateMachine.onWindowChanged(event.getPackageName().toString(), event.getClassName().toString());
        }
    }

    @Override
    public void onInterrupt() {
    }

    @Override
    public void onDestroy() {
        AccessStateMachine.onServiceConnected(false);
        super.onDestroy();
    }
}
