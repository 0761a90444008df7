/*
 * Wraps an array of stream values as one serializable Bundle entry of a STREAM_DATA notification.
 * Equality ignores the values: any two instances compare equal, and the constant hash stays
 * consistent with that.
 */
package com.dorvedor.mon.ipc.rmon;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.notification.StreamDataNotification;

public final class RmonStreamNotification extends RmonNotification {


    public RmonStreamNotification(final StreamDataNotification.StreamValues[] streamValues) {
        super(IpcNotification.STREAM_DATA, buildBundle(streamValues));
    }

    /**
     * Stores the array object itself under one key; callers read it back from the extras under the
     * same key.
     */
    private static Bundle buildBundle(final StreamDataNotification.StreamValues[] streamValues) {
        Bundle bundle = new Bundle();
        bundle.putSerializable("STRING_STREAM_VALUES", streamValues);
        return bundle;
    }

    @Override
    protected boolean canEqual(Object o) {
        return o instanceof RmonStreamNotification;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) {
            return true;
        }
        if (!(o instanceof RmonStreamNotification)) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        return 1;
    }

    @Override
    public String toString() {
        return "RMONStreamNotification()";
    }

}
