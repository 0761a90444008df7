/*
 * Shows the Bluetooth status on Lollipop and later using vector drawables, with two animated
 * vectors for the moves between connected and syncing. The icon is an ImageView created in code
 * that fills the parent. repaint compares the computed state with displayedState and acts only on
 * a change.
 */
package com.dorvedor.mon.ui.decorator;

import android.annotation.TargetApi;
import android.content.Context;
import android.support.graphics.drawable.AnimatedVectorDrawableCompat;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.rmon.IpcManager;

public class BluetoothIconDecoratorMaterial extends BluetoothIconDecorator {
    private VectorDrawableCompat disconnected;
    private AnimatedVectorDrawableCompat connectedToSync;
    private AnimatedVectorDrawableCompat syncToConnected;
    private VectorDrawableCompat notification;

    /**
     * Both animated drawables are built up front so repaint can switch between them without
     * reloading. The disconnected icon is shown first, while displayedState stays null until the
     * first repaint.
     */
    @TargetApi(21)
    public BluetoothIconDecoratorMaterial(Context context, ViewGroup viewGroup) {
        this.bluetoothIcon = new ImageView(context);
        this.bluetoothIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        viewGroup.addView(this.bluetoothIcon);
        this.disconnected = VectorDrawableCompat.create(context.getResources(), R.drawable.bluetooth_disconnected, null);
        this.connectedToSync = AnimatedVectorDrawableCompat.create(context, R.drawable.bluetooth_connected_to_sync);
        this.syncToConnected = AnimatedVectorDrawableCompat.create(context, R.drawable.bluetooth_sync_to_connected);
        this.notification = VectorDrawableCompat.create(context.getResources(), R.drawable.bluetooth_notification, null);
        updateIcon(this.disconnected, R.id.bluetooth_icon_disconnected);
    }

    @Override
    public void repaint() {
        State oldState = getCurrentState();
        if (this.displayedState != oldState) {
            this.displayedState = oldState;
            if (this.displayedState == State.DISCONNECTED) {
                updateIcon(this.disconnected, R.id.bluetooth_icon_disconnected);
            } else if (this.displayedState == State.NOTIFICATION) {
                updateIcon(this.notification, R.id.bluetooth_icon_notification);
            } else {
                // For CONNECTED and SYNCING, the animation toward the current state is set and
                // started, and the opposite one is stopped if it is still running. Example: when
                // syncing begins, connectedToSync is shown with the syncing id and a running
                // syncToConnected is halted.
                boolean shouldAnimate = IpcManager.getInstance().isSyncing();
                AnimatedVectorDrawableCompat first = shouldAnimate ? this.connectedToSync : this.syncToConnected;
                AnimatedVectorDrawableCompat second = shouldAnimate ? this.syncToConnected : this.connectedToSync;
                updateIcon(first, shouldAnimate ? R.id.bluetooth_icon_syncing : R.id.bluetooth_icon_connected);
                first.start();
                if (second.isRunning()) {
                    second.stop();
                }
            }
        }
    }
}
