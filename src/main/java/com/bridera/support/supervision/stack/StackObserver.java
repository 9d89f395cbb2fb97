package com.bridera.support.supervision.stack;

import android.os.IInterface;

/**
 * Watcher other component could register through
 * {@link StackMonitor} if it's interested in stack changes
 * by stack monitor components.
 */
public interface StackObserver extends IInterface {
    /**
     * Called when user enters another different activity,
     * within *SAME* APP or *ANOTHER* APP.
     *
     * @param event event type: 2 when the top stack changed, 1 when only the running stack changed
     * @param topStack top activity name string
     * @param topRunningStack top application name string
     */
    public void onStackChanged(int event, String topStack, String topRunningStack)
            throws android.os.RemoteException;

    /**
     * A hand-written binder stub. DESCRIPTOR and transaction code 1 must match what the calling
     * side writes, and the read order (int, String, String) must match its write order.
     */
    public static abstract class StackObserverStub extends android.os.Binder implements StackObserver {
        private static final String DESCRIPTOR = "com.bridera.support.supervision.stack.IStackObserver";
        private static final int TRANSACTION_onStackChanged = 1;

        public StackObserverStub() {
            // Lets queryLocalInterface return this object in-process, so local calls skip
            // parcelling.
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public android.os.IBinder asBinder() {
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data,
                                  android.os.Parcel reply, int flags) throws android.os.RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onStackChanged: {
                    // Throws SecurityException if the caller's interface token differs from
                    // DESCRIPTOR.
                    data.enforceInterface(DESCRIPTOR);
                    int event = data.readInt();
                    String topStack = data.readString();
                    String topRunningStack = data.readString();
                    this.onStackChanged(event, topStack, topRunningStack);
                    reply.writeNoException();
                    return true;
                }
                default: {
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }
    }
}
