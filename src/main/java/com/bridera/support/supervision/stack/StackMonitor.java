package com.bridera.support.supervision.stack;

import android.os.IBinder;
import android.os.RemoteException;

import com.bridera.support.util.Logger;

import java.util.ArrayList;

/**
 * Base class of stack monitor.
 * An ideal stack monitor should be able to report stack changes when
 * user enter another different activity quickly and efficiently.
 */
public abstract class StackMonitor {
    private static final String TAG = "StackMonitor";

    private ArrayList<ObserverRecord> observers = new ArrayList<ObserverRecord>();
    private final Object lock = new Object();
    private String lastStackName;
    private String lastStackDetail;

    /**
     * Listening follows the screen state: it starts on screen-on and stops on screen-off.
     */
    public void onScreenOn() {
        Logger.debug(TAG, "onScreenOn");
        startListening();
    }

    public void onScreenOff() {
        Logger.debug(TAG, "onScreenOff");
        stopListening();
    }

    /**
     * Notify about stack changes. It oftentimes should be called
     * from subclasses when the stack dumper or collectors provides
     * any stack changes.
     *
     * This function will only call observers when stack changes
     * occurred. Two stack changes events are considered different
     * when one of the stack name / detail is different. This function
     * should not called when user is staying at the same activity.
     *
     * @param stackName top stack string
     * @param stackDetail top running stack string.
     */
    protected void notifyStackChanged(final String stackName, final String stackDetail) {
        Logger.debug(TAG, "notifyStackChanged");
        if (stackName == null || stackDetail == null) {
            Logger.warn(TAG, "Wrong stack info reported.");
            return;
        }

        int action;

        // A changed name wins over a changed detail: event 2 for a new top activity, event 1 when
        // only the running stack differs. Only a difference from a stored non-null value counts.
        if (lastStackName != null && !lastStackName.equals(stackName)) {
            // We are in a totally new activity, the old
            // one has gone.
            action = 2;
        } else if (lastStackDetail != null && !lastStackDetail.equals(stackDetail)) {
            // Top activity remains the same. But running stack changed.
            // An old activity has been opened according to the running activity
            // reports.
            action = 1;
        } else {
            Logger.warn(TAG, "Stack keep same, will not notify observers");
            lastStackName = stackName;
            lastStackDetail = stackDetail;
            return;
        }
        lastStackName = stackName;
        lastStackDetail = stackDetail;
        // Observers are called while the lock is held. A slow observer therefore delays register,
        // unregister and binder-death cleanup.
        synchronized (lock) { // Prevent concurrent notifying problem.
            int size = observers.size();
            for (int i = 0; i < size; ++i) {
                StackObserver observer = observers.get(i).observer;
                try {
                    observer.onStackChanged(action, stackName, stackDetail);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    /**
     * Registering the same observer twice is ignored. Duplicates are matched by binder identity.
     */
    public void registerObserver(StackObserver observer) {
        synchronized (lock) {
            addObserver(observer);
        }
    }

    public void unregisterObserver(StackObserver observer) {
        if (observer == null) {
            Logger.warn(TAG, "Invalid observer");
            return;
        }
        synchronized (lock) {
            removeObserver(observer);
        }
    }

    /**
     * The caller must hold lock.
     */
    private void addObserver(StackObserver observer) {
        final int size = observers.size();
        final IBinder binder = observer.asBinder();
        for (int i = 0; i < size; ++i) {
            ObserverRecord observerRecord = observers.get(i);
            if (observerRecord.observer.asBinder() == binder) {
                return;
            }
        }
        ObserverRecord record = new ObserverRecord(observer, lock);
        if (binder.isBinderAlive()) {
            observers.add(record);
        }
    }

    /**
     * The caller must hold lock. An observer that is not registered is a no-op, and at most one
     * record is removed.
     */
    private void removeObserver(StackObserver observer) {
        final IBinder binder = observer.asBinder();
        final int size = observers.size();
        for (int i = 0; i < size; ++i) {
            ObserverRecord r = observers.get(i);
            if (r.observer.asBinder() == binder) {
                observers.remove(i);
                binder.unlinkToDeath(r, 0);
                break;
            }
        }
    }

    /**
     * Platform independent stack monitor creator.
     * @return an {@link AndroidStackMonitor}.
     */
    public static StackMonitor create() {
        // This is always the Android implementation.
        return new AndroidStackMonitor();
    }

    public abstract void startListening();

    public abstract void stopListening();

    /**
     * Links to the observer's binder so that, if the hosting process dies, the record is removed
     * under the shared lock.
     */
    private class ObserverRecord implements IBinder.DeathRecipient {
        private final Object lock;
        public final StackObserver observer;

        public ObserverRecord(StackObserver observer, Object lock) {
            this.observer = observer;
            this.lock = lock;
            try {
                observer.asBinder().linkToDeath(this, 0);
            } catch (RemoteException ex) {
                binderDied();
            }
        }

        @Override
        public void binderDied() {
            // Runs on a binder thread, hence the lock.
            synchronized (lock) {
                removeObserver(observer);
            }
        }
    }
}
