/*
 * Checks StackMonitor under Robolectric in two ways. The first test feeds window-state
 * accessibility events to the AcsService and expects observers to hear only changes of top
 * activity or package, and only while the screen is on. The second expects that an observer
 * unregistered while a notification waits on the monitor's lock is not called. The first test must
 * init the manager, then create and connect the service, before events flow.
 */
package com.bridera.support.supervision.stack;

import android.view.accessibility.AccessibilityEvent;

import com.bridera.acsdk.accessibility.AcsService;
import com.bridera.acsdk.core.AcsInfo;
import com.bridera.acsdk.core.AcsManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.FutureTask;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StackMonitorTest {

    /**
     * JUnit makes a new test instance for each test, so each test gets a fresh controller, which
     * tearDown destroys.
     */
    private final ServiceController<AcsService> acs = Robolectric.buildService(AcsService.class);

    @After
    public void tearDown() {
        acs.destroy();
    }

    @Test
    public void observersGetEachNewTopActivityWithItsPackageWhileTheScreenIsOn() {
        // Runs before the service is created and connected, the order this test relies on; the
        // flags value is passed as it stands.
        AcsManager.getInstance().init(RuntimeEnvironment.getApplication(), new AcsInfo(), 0b11);
        acs.create();
        // onServiceConnected is protected on AccessibilityService, so reflection calls it as the
        // system would on binding.
        ReflectionHelpers.callInstanceMethod(acs.get(), "onServiceConnected");
        final List<String> seen = new ArrayList<>();
        StackMonitor monitor = StackMonitor.create();
        monitor.registerObserver(new StackObserver.StackObserverStub() {
            @Override
            public void onStackChanged(int event, String topStack, String topRunningStack) {
                seen.add(event + " " + topStack + " " + topRunningStack);
            }
        });
        monitor.onScreenOn();

        window("com.example.notes", "com.example.notes.NoteActivity");   // the first report sets the base
        // Same package and activity as the base, so no callback is expected.
        window("com.example.notes", "com.example.notes.NoteActivity");
        // The activity changes, so event 2 with the new activity and package is expected.
        window("com.example.game", "com.example.game.GameActivity");
        // Only the package changes while the activity stays, so event 1 is expected.
        window("com.example.game2", "com.example.game.GameActivity");
        monitor.onScreenOff();
        // Sent after onScreenOff, so no callback is expected.
        window("com.example.notes", "com.example.notes.NoteActivity");

        assertEquals(Arrays.asList("2 com.example.game.GameActivity com.example.game",
                "1 com.example.game.GameActivity com.example.game2"), seen);
    }

    @Test
    public void anObserverLeavingWhileANotificationWaitsForTheLockIsNotCalled() throws Exception {
        final List<String> seen = new ArrayList<>();
        final StackMonitor monitor = StackMonitor.create();
        StackObserver[] observers = new StackObserver[2];
        for (int i = 0; i < 2; i++) {
            observers[i] = new StackObserver.StackObserverStub() {
                @Override
                public void onStackChanged(int event, String topStack, String topRunningStack) {
                    seen.add(event + " " + topStack);
                }
            };
            monitor.registerObserver(observers[i]);
        }
        monitor.notifyStackChanged("NoteActivity", "com.example.notes");   // the base
        FutureTask<Void> notify = new FutureTask<>(() -> monitor.notifyStackChanged("GameActivity", "com.example.game"), null);
        Thread notifier = new Thread(notify);
        // The test thread holds the monitor's lock, waits until the notifier is BLOCKED on it,
        // then unregisters the second observer before releasing it.
        synchronized (ReflectionHelpers.getField(monitor, "lock")) {   // another thread unregistering
            notifier.start();
            while (notifier.getState() != Thread.State.BLOCKED) Thread.sleep(5);
            monitor.unregisterObserver(observers[1]);
        }
        // get() waits for the notifier and rethrows any exception it hit.
        notify.get();
        // Only the first observer's call is expected, and the base notification gives none.
        assertEquals(Arrays.asList("2 GameActivity"), seen);
    }

    private void window(String pkg, String activity) {
        // Builds a window-state-change event and hands it straight to the service.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
        event.setPackageName(pkg);
        event.setClassName(activity);
        acs.get().onAccessibilityEvent(event);
    }
}
