/*
 * Base IPC notification: a notification type plus a Bundle of extras, with helpers to convert to
 * and from an Android Message. Subclasses add typed fields built from the same Bundle. toMessage
 * nests the extras under "data" and sets what to the type id, and fromMessage reverses this into a
 * plain RmonNotification.
 */
package com.dorvedor.mon.ipc.rmon;

import android.os.Bundle;
import android.os.Message;

import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.handler.CurrentStatusHandler;

import java.io.Serializable;

public class RmonNotification {

    /**
     * The type decides the Message what code, and the extras are sent as-is inside the Message.
     */
    protected final IpcNotification type;
    protected final Bundle extras;

    public RmonNotification(final IpcNotification type, final Bundle data) {
        this.type = type;
        this.extras = data;
    }

    /**
     * The status is flattened into a Bundle by CurrentStatusHandler.
     */
    public RmonNotification(final IpcNotification type, final DeviceConnectionStatus status) {
        this(type, CurrentStatusHandler.createStatusBundle(status));
    }

    /**
     * A single value stored under "message" is what getPayload and getMessage read back.
     */
    public RmonNotification(final IpcNotification type, final Serializable data) {
        this(type, buildMessageBundle(data));
    }

    private static Bundle buildMessageBundle(final Serializable data) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("message", data);
        return bundle;
    }

    /**
     * Subclasses override this so that equals, which calls other.canEqual(this), rejects
     * comparisons between different notification classes.
     */
    protected boolean canEqual(Object o) {
        return o instanceof RmonNotification;
    }

    // Only the notification type takes part in equality.
    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RmonNotification)) {
            return false;
        }
        RmonNotification other = (RmonNotification) o;
        if (!other.canEqual(this)) {
            return false;
        }
        if (type == null ? other.type != null : !type.equals(other.type)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        // A null type hashes to 59.
        return (type == null ? 0 : type.hashCode()) + 59;
    }

    public final IpcNotification getType() {
        return type;
    }

    public final Bundle getExtras() {
        return extras;
    }

    public final Serializable getPayload() {
        if (extras == null)
            return null;
        return extras.getSerializable("message");
    }

    /**
     * Returns null when there is no payload or the payload is not a String.
     */
    public String getMessage() {
        Serializable payload = getPayload();

        if (payload != null && payload instanceof String) {
            return (String) payload;
        }

        return null;
    }

    @Override
    public String toString() {
        StringBuilder subObj = new StringBuilder();

        if (null != extras) {
            // Sets the class loader so that DeviceConnectionStatus values can be unparcelled when
            // the keys are read.
            extras.setClassLoader(DeviceConnectionStatus.class.getClassLoader());
            for (String key : extras.keySet()) {
                subObj.append("data.").append(key).append("=").append(extras.get(key)).append(", ");
            }
        }

        // Trims the last separator; for example, a single key "a" with value 1 yields "data.a=1".
        if (subObj.toString().endsWith(", ")) {
            subObj.setLength(subObj.length() - 2);
        }

        return "RMONNotification(notification=" + type + ", " + subObj.toString() + ")";
    }

    /**
     * The extras are nested under "data" so fromMessage can pull them back out intact.
     */
    public final Message toMessage() {

        Bundle b = new Bundle();
        b.putBundle("data", extras);

        Message msg = Message.obtain();
        msg.what = type.id;
        msg.setData(b);

        return msg;
    }

    /**
     * Returns null for a null message; the result is always a base RmonNotification, whatever
     * subclass was sent.
     */
    public static RmonNotification fromMessage(final Message message) {
        if (null == message) {
            return null;
        }

        IpcNotification notification = IpcNotification.forId(message.what);
        Bundle data = message.getData().getBundle("data");

        return new RmonNotification(notification, data);

    }

}
