/*
 * Picks a Bluetooth status icon suited to the platform level and turns the shared connection and
 * sync status into one of four display states. createInstance chooses the subclass; each subclass
 * calls getCurrentState on repaint and pushes the result through updateIcon, which swaps both the
 * image and the view id.
 */
package com.dorvedor.mon.ui.decorator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.rmon.IpcManager;

public abstract class BluetoothIconDecorator implements Viewable {
    protected ImageView bluetoothIcon;
    protected State displayedState;
    protected State state;

    public static BluetoothIconDecorator createInstance(Context context, ViewGroup parent) {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? new BluetoothIconDecoratorMaterial(context, parent) : new BluetoothIconDecoratorCompat(context, parent);
    }

    /**
     * The firmware-upgrade case is tested before connectivity, so it wins whatever isConnected
     * reports; only a connected link is split into SYNCING or CONNECTED.
     */
    protected State getCurrentState() {
        FlowGenState connectionState = IpcManager.getInstance().connectionStatus.flowGenState;
        if (connectionState == FlowGenState.FIRMWARE_UPGRADE_REQUIRED) {
            return State.NOTIFICATION;
        }
        if (!connectionState.isConnected()) {
            return State.DISCONNECTED;
        }
        return IpcManager.getInstance().isSyncing() ? State.SYNCING : State.CONNECTED;
    }

    protected void updateIcon(Drawable drawable, int id) {
        this.bluetoothIcon.setImageDrawable(drawable);
        this.bluetoothIcon.setId(id);
    }

    enum State {
        DISCONNECTED,
        NOTIFICATION,
        CONNECTED,
        SYNCING
    }
}
