/*
 * Forwards connectivity broadcasts to one listener, reporting whether the device is connected as
 * RMONTools checks it at delivery time.
 */
package com.dorvedor.mon.network.connector;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.dorvedor.mon.utils.tools.RMONTools;

public final class NetworkStateReceiver extends BroadcastReceiver {
    private NetworkStateListener listener;

    public interface NetworkStateListener {
        void onNetworkStateChange(boolean z);
    }

    public NetworkStateReceiver(NetworkStateListener networkStateListener) {
        this.listener = networkStateListener;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // Broadcasts without extras are ignored; the intent's content is not read beyond that,
        // only the current connection state.
        if (intent != null && intent.getExtras() != null) {
            if (this.listener != null) {
                this.listener.onNetworkStateChange(RMONTools.isNetworkConnected(context));
            }
        }
    }
}
