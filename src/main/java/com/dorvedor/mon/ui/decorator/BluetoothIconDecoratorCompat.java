/*
 * Shows the Bluetooth status before Lollipop using static drawables plus a separate progress bar
 * that fades in while syncing. The constructor inflates and attaches the layout, loads the four
 * drawables and shows the disconnected icon. After that, repaint redraws only when the computed
 * state differs from displayedState.
 */
package com.dorvedor.mon.ui.decorator;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ui.tools.UiUtils;

public class BluetoothIconDecoratorCompat extends BluetoothIconDecorator {
    private Drawable connectedIcon;
    private Drawable disconnected;
    private Drawable notification;
    private ProgressBar progressBar;
    private Animation progressBarAnimation;
    private Drawable syncingIcon;

    /**
     * displayedState stays null here, so the first repaint always applies a state, even when that
     * state is DISCONNECTED.
     */
    public BluetoothIconDecoratorCompat(Context context, ViewGroup viewGroup) {
        // Inflated without a parent and then added, so viewGroup becomes its parent.
        View view = LayoutInflater.from(context).inflate(R.layout.item_compat_bluetooth_icon, null, false);
        viewGroup.addView(view);
        this.bluetoothIcon = (ImageView) view.findViewById(R.id.bluetooth_icon_compat);
        this.progressBar = (ProgressBar) view.findViewById(R.id.bluetooth_progress_compat);
        this.disconnected = context.getResources().getDrawable(R.drawable.bluetooth_disconnected);
        this.connectedIcon = context.getResources().getDrawable(R.drawable.bluetooth_connected);
        this.syncingIcon = context.getResources().getDrawable(R.drawable.bluetooth_syncing);
        this.notification = context.getResources().getDrawable(R.drawable.bluetooth_notification);
        // Loaded once and reused every time the state changes to syncing.
        this.progressBarAnimation = AnimationUtils.loadAnimation(context, R.anim.fade_in);
        updateIcon(this.disconnected, R.id.bluetooth_icon_disconnected);
    }

    @Override
    public void repaint() {
        State oldState = getCurrentState();
        if (this.displayedState != getCurrentState()) {
            this.displayedState = oldState;
            // Disconnected and notification hide the progress bar. The other states reach the else
            // branch, which asks isSyncing again to choose between syncing and connected.
            if (this.displayedState == State.DISCONNECTED) {
                UiUtils.setVisibility(this.progressBar, false);
                updateIcon(this.disconnected, R.id.bluetooth_icon_disconnected);
            } else if (this.displayedState == State.NOTIFICATION) {
                UiUtils.setVisibility(this.progressBar, false);
                updateIcon(this.notification, R.id.bluetooth_icon_notification);
            } else {
                boolean syncing = IpcManager.getInstance().isSyncing();
                UiUtils.setVisibility(this.progressBar, syncing);
                // The fade-in restarts on every change into syncing. Returning here keeps the
                // connected icon from replacing the syncing one.
                if (syncing) {
                    this.progressBar.startAnimation(this.progressBarAnimation);
                    updateIcon(this.syncingIcon, R.id.bluetooth_icon_syncing);
                    return;
                }
                updateIcon(this.connectedIcon, R.id.bluetooth_icon_connected);
            }
        }
    }
}
