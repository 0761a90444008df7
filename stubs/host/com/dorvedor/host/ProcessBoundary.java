package com.dorvedor.host;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Stand-in for the Binder between the app's two processes, which Robolectric runs in one JVM: a Messenger message
 * that crosses it is parcelled and read back, so the receiver gets copies (of its Bundle's values too) as it would
 * from another process, not the sender's objects. A reply Messenger in it crosses back the same way.
 */
public final class ProcessBoundary extends Binder {
    private final IBinder target;

    private ProcessBoundary(IBinder target) {
        this.target = target;
    }

    /** The binder of a Messenger's handler, as the other process sees it. */
    public static IBinder of(IBinder messengerBinder) {
        return messengerBinder instanceof ProcessBoundary ? messengerBinder : new ProcessBoundary(messengerBinder);
    }

    @Override
    public IInterface queryLocalInterface(String descriptor) {
        return null; // callers take a proxy, which parcels each call
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
        data.enforceInterface("android.os.IMessenger");
        Message message = data.readInt() != 0 ? Message.CREATOR.createFromParcel(data) : null;
        if (message == null) {
            return false;
        }
        if (message.replyTo != null) {
            message.replyTo = new Messenger(of(message.replyTo.getBinder()));
        }
        new Messenger(target).send(message);
        return true;
    }
}
