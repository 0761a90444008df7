/*
 * Runs the firmware upgrade screen. onClickUpdate sends UPGRADE_FIRMWARE over IPC. Phase
 * notifications and connection status updates then move one progress bar through fixed bands: 0–10
 * downloading, 10–80 transferring, 80–85 and 85–99 applying, and 100 when done. Each outcome is
 * stored in deferredChange. That value decides where the error dialog's button leads, and it lets
 * onResumeFragments replay a failure, pause or completion whose dialog could not be shown earlier.
 * Between notifications, the bar is animated by one background UpdateProgressTask at a time,
 * started and stopped only through startProgressTask and stopProgressTask.
 */
package com.dorvedor.mon.ui.activity;

import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.network.connector.NetworkStateReceiver;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.RmonFirmwareUpgradeNotification;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ipc.rmon.handler.FirmwareUpgradeProcessHandler;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.fragment.RMONFirmwareUpgradeFragment;
import com.dorvedor.mon.ui.navigation.UpgradeWorkflow;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.log.AppLogger.LogCategory;
import com.dorvedor.mon.utils.tools.RMONTools;

public class RMONFirmwareUpgradeActivity extends BaseBluetoothActivity implements NetworkStateReceiver.NetworkStateListener, RMONFirmwareUpgradeFragment.OnFragmentInteractionListener, UpgradeWorkflow {


    private static final int DELTA_TIME_OUT = 10;
    /**
     * These are band boundaries in percent. Transfer counts fill the span from STEP_DOWNLOADING to
     * STEP_TRANSFERRING. Applying runs from STEP_APPLYING up to 99. Within this class, only
     * upgradeComplete sets STEP_COMPLETED.
     */
    private static final int STEP_DOWNLOADING = 10;
    private static final int STEP_TRANSFERRING = 80;
    private static final int STEP_APPLYING = 85;
    private static final int STEP_COMPLETED = 100;
    /**
     * Grace period between a TIMEOUT phase and turning it into a BT_TIMEOUT failure. A disconnect
     * status that arrives during the window decides the outcome first.
     */
    private static final int BT_WAIT_DISCONNECT_DELAY_MILLIS = 15000;
    /**
     * Limits showErrorDialog to one dialog at a time. It is cleared when that dialog's button is
     * pressed.
     */
    private boolean isErrorDialogShown = false;
    private RMONFirmwareUpgradeFragment fragment;
    private NetworkStateReceiver networkStateReceiver;
    private UpdateProgressTask updateProgressTask;
    /**
     * Tick length in ms for the applying animation. The range 85..99 holds 15 values, so dividing
     * the total expected wait by 15 makes the bar reach 99 at about the time the wait ends. It is
     * replaced at APPLIED using the delay carried in that notification.
     */
    private int applyStep = (FirmwareUpgradeProcessHandler.DEFAULT_APPLY_DELAY_MS + FirmwareUpgradeProcessHandler.EXTRA_APPLY_WAIT_MS) / 15;
    /**
     * Set at INITIATED and read only for the transfer-complete log line.
     */
    private long fileTransferStartMillis;
    /**
     * Set when the UPGRADE_FIRMWARE command succeeds. The APPLIED and COMPLETE log lines report
     * their elapsed time from it.
     */
    private long upgradeStartMillis;

    /**
     * Last recorded outcome; it stays NONE while the upgrade runs normally. It is read by
     * handleConnectionStatus, the TIMEOUT runnable, onResumeFragments and the error dialog's
     * routing.
     */
    private DeferredChange deferredChange = DeferredChange.NONE;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        this.setContentView(NavigationType.MODAL_CLOSE, R.layout.activity_default_footer);
        this.setFooter(findViewById(R.id.ll_footer));
        this.setStatusBarLightTheme();

        if (savedInstanceState == null || fragment == null) {
            fragment = new RMONFirmwareUpgradeFragment();
            fragment.setArguments(Bundle.EMPTY);
            this.showFragmentInBaseActivity(fragment);
        }

        // Built once here, but registered only between onResume and onPause. It forwards
        // connectivity changes to the fragment through onNetworkStateChange.
        networkStateReceiver = new NetworkStateReceiver(this);
    }

    @Override
    public void handleConnectionStatus(DeviceConnectionStatus connectionStatus) {
        // A lost connection with no outcome yet recorded counts as an interrupted upgrade. While
        // APPLY is pending, a disconnect is ignored, and the next connected status completes the
        // upgrade.
        if (deferredChange == DeferredChange.NONE && !connectionStatus.flowGenState.isConnected()) {
            upgradeFailed(DeferredChange.BT_TIMEOUT, R.string.error_fg_timeout_other);
        } else if (deferredChange == DeferredChange.APPLY && connectionStatus.flowGenState.isConnected()) {
            upgradeComplete();
        }
        super.handleConnectionStatus(connectionStatus);

        // An UPGRADE_COMPLETED status closes this screen whatever deferredChange holds, after the
        // checks above have run.
        if (connectionStatus.flowGenState == FlowGenState.UPGRADE_COMPLETED) {
            this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    finish();
                }
            });
        }
    }

    @Override
    public void handleRmonNotification(final RmonNotification notification) {
        super.handleRmonNotification(notification);

        // Only notifications that carry an upgrade phase are handled here. Their handling is
        // posted to the UI thread because it touches the fragment and shows dialogs.
        if (!notification.getExtras().containsKey("UPGRADE_STATUS_PHASE")) {
            return;
        }

        this.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleUpgradeNotification(new RmonFirmwareUpgradeNotification(notification.getExtras()));
            }
        });
    }

    /**
     * Maps each upgrade phase to progress, log lines and recorded outcomes.
     * SSL_PIN_VALIDATION_ERROR changes nothing.
     */
    private void handleUpgradeNotification(RmonFirmwareUpgradeNotification notification) {

        switch (notification.phase) {
            case INITIATED:
                AppLogger.logEvent(LogCategory.UserAction, " *** File transfer started.");
                fileTransferStartMillis = System.currentTimeMillis();
                break;
            case TRANSFERRING:
                // The message has the form "done/total", and the fraction is scaled into the 10–80
                // band. For example, "50/200" gives round(0.25 × 70) + 10 = 28. A message without
                // a slash, or with non-numeric parts, throws from the array index or from
                // parseInt.
                String[] split = notification.getMessage().split("/");
                int progress = Math.round((float) Integer.parseInt(split[0].trim()) / Integer.parseInt(split[1].trim()) * (STEP_TRANSFERRING - STEP_DOWNLOADING)) + STEP_DOWNLOADING;
                // The download animation stops here because real transfer counts now drive the
                // bar.
                stopProgressTask();
                fragment.transferStarted();
                "Transferring progress ".concat(String.valueOf(progress));
                hideModalLeftIconIfNeeded();
                fragment.setProgress(progress);
                break;

            case TRANSFERRED:
                AppLogger.logEvent(LogCategory.UserAction, " *** File transfer complete in " + secondsElapsedSince(fileTransferStartMillis) + " seconds.");
                hideModalLeftIconIfNeeded();
                fragment.transferApplying();
                // The bar creeps from 80 to 85 at one value per second, six values in about six
                // seconds, until APPLIED replaces the task.
                startProgressTask(STEP_TRANSFERRING, STEP_APPLYING, 1000);

                break;
            case APPLIED:
                AppLogger.logEvent(LogCategory.UserAction, " *** Firmware upgrade applied in " + secondsElapsedSince(upgradeStartMillis) + " seconds.");
                // The message holds the apply delay in ms as a decimal integer. Delay plus
                // EXTRA_APPLY_WAIT_MS is spread over the 15 values from 85 to 99; a total of 30000
                // ms gives 2000 ms per step.
                int delay = Integer.valueOf(notification.getMessage());
                applyStep = (delay + FirmwareUpgradeProcessHandler.EXTRA_APPLY_WAIT_MS) / 15;
                hideModalLeftIconIfNeeded();
                fragment.transferApplying();
                // From now on a disconnect is tolerated, and the next connected status completes
                // the upgrade (see handleConnectionStatus).
                deferredChange = DeferredChange.APPLY;
                startProgressTask(STEP_APPLYING, 99, applyStep);
                break;

            // COMPLETE ends the flow directly, without waiting for the APPLY reconnection path.
            case COMPLETE:
                AppLogger.logEvent(LogCategory.UserAction, " *** Firmware upgrade complete in " + secondsElapsedSince(upgradeStartMillis) + " seconds.");
                stopProgressTask();
                fragment.upgradeCompleted();
                upgradeComplete();
                break;

            case FAILED:
                stopProgressTask();
                upgradeFailed(DeferredChange.FAIL, R.string.upgrade_firmware_rpc_error);
                break;

            case SERVER_ERROR:
                stopProgressTask();
                upgradeFailed(DeferredChange.SERVER_ERROR, R.string.error_message_mp_server_not_reachable);
                break;

            case SSL_PIN_VALIDATION_ERROR:
                break;

            case IN_THERAPY:
                // IN_THERAPY pauses the upgrade rather than failing it. The dialog's OK button
                // sends UPGRADE_FIRMWARE_CONTINUE.
                upgradePaused(DeferredChange.IN_THERAPY);
                break;

            case TIMEOUT:
                // Failure is delayed 15 s. If any outcome is recorded in that window, including
                // BT_TIMEOUT from a disconnect, this runnable then does nothing.
                final DeferredChange pending = deferredChange;
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        if (deferredChange == pending && deferredChange != DeferredChange.BT_TIMEOUT) { //BT disconnect notification came during the delay
                            stopProgressTask();
                            upgradeFailed(DeferredChange.BT_TIMEOUT, R.string.error_fg_timeout_other);
                        }
                    }
                }, BT_WAIT_DISCONNECT_DELAY_MILLIS);
                break;
        }
    }

    /**
     * Hiding this icon also locks navigation, because onBackPressed ignores presses while it is
     * INVISIBLE.
     */
    private void hideModalLeftIconIfNeeded() {
        if (modalLeftIcon.getVisibility() == View.VISIBLE) {
            modalLeftIcon.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onNetworkStateChange(boolean isConnected) {
        fragment.onNetworkStateChange(isConnected);
    }

    @Override
    public void onBackPressed() {
        // Back does nothing once the icon is hidden, which happens after onClickUpdate or during
        // any transfer or apply phase. The user cannot leave mid-upgrade this way.
        if (modalLeftIcon.getVisibility() == View.INVISIBLE)
            return;

        RMONDialogFragment.OnClickDialogButton listener = new RMONDialogFragment.OnClickDialogButton() {
            @Override
            public void onClick() {
                RMONFirmwareUpgradeActivity.this.finish();
                RMONFirmwareUpgradeActivity.this.overridePendingTransition(R.anim.no_anim, R.anim.slide_down_out);
            }
        };

        // Before an upgrade starts, back asks for confirmation. The update button calls
        // onClickUpdate only when the network is connected; otherwise pressing it does nothing
        // here. The later button finishes the screen with a slide-down animation.
        RMONDialogFragmentFactory.confirmationDialog(R.string.dialog_update_firmware_message, R.string.dialog_update_firmware_upgrade_button, // ok, update
                new RMONDialogFragment.OnClickDialogButton() {
                    @Override
                    public void onClick() {
                        if (RMONTools.isNetworkConnected(getApplicationContext()))
                            onClickUpdate();
                    }
                }, R.string.dialog_update_firmware_later_button, listener).setDialogCancelable(false).show(this);
    }

    public void onResume() {
        super.onResume();
        // The receiver gets connectivity broadcasts only while the screen is resumed. Each
        // registration here must be matched by the unregister in onPause.
        registerReceiver(networkStateReceiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
    }

    public void onPause() {
        super.onPause();
        unregisterReceiver(networkStateReceiver);
    }

    /**
     * Replays the recorded outcome each time fragments resume. A dialog that showErrorDialog
     * skipped because nothing could be committed is therefore shown on return. NONE and APPLY do
     * nothing here.
     */
    public void onResumeFragments() {
        super.onResumeFragments();

        switch (deferredChange) {
            case FAIL:
                upgradeFailed(DeferredChange.FAIL, R.string.upgrade_firmware_rpc_error);
                break;
            case SERVER_ERROR:
                upgradeFailed(DeferredChange.SERVER_ERROR, R.string.error_message_mp_server_not_reachable);
                break;
            case COMPLETE:
                upgradeComplete();
                break;
            case IN_THERAPY:
                upgradePaused(DeferredChange.IN_THERAPY);
                break;
            case BT_TIMEOUT:
                upgradeFailed(DeferredChange.BT_TIMEOUT, R.string.error_fg_timeout_other);
                break;
        }
    }

    private void continueUpgrade() {
        AppLogger.logEvent(LogCategory.UserAction, " *** Firmware upgrade continues.");
        IpcManager.sendCommand(IpcCommand.UPGRADE_FIRMWARE_CONTINUE);
    }

    /**
     * Resetting to NONE before continuing means a later disconnect is again treated as a
     * BT_TIMEOUT failure.
     */
    private void showPausedErrorDialog(final int messageId) {
        RMONDialogFragmentFactory.confirmationDialog(messageId, R.string.ok, new RMONDialogFragment.OnClickDialogButton() {
            @Override
            public void onClick() {
                deferredChange = DeferredChange.NONE;
                continueUpgrade();
            }
        }).setDialogCancelable(false).show(this);
    }

    /**
     * deferredChange is set before the dialog so the dialog's button routes by this failure.
     * Calling this again while a dialog is up changes the state and logs, but shows no second
     * dialog.
     */
    private void upgradeFailed(DeferredChange failure, int messageId) {
        stopProgressTask();
        deferredChange = failure;
        AppLogger.logEvent(LogCategory.UserAction, " *** Firmware upgrade failed." + messageId);
        showErrorDialog(messageId);
    }

    /**
     * Only IN_THERAPY shows a dialog. Any other value just records the state and stops progress.
     */
    private void upgradePaused(DeferredChange failure) {
        deferredChange = failure;
        stopProgressTask();

        AppLogger.logEvent(LogCategory.UserAction, " *** Firmware upgrade paused.");

        switch (failure) {
            case IN_THERAPY:
                showPausedErrorDialog(R.string.error_message_therapy_running);
                break;
        }
    }

    /**
     * COMPLETE is recorded so onResumeFragments can run this again after an interruption. The
     * method then either shows the reconnect dialog or finishes.
     */
    private void upgradeComplete() {
        stopProgressTask();
        fragment.setProgress(STEP_COMPLETED);
        deferredChange = DeferredChange.COMPLETE;

        showUpgradeReconnectDialogIfNeeded();
    }

    /**
     * Returns whole seconds, truncated: 2999 ms gives "2".
     */
    private static String secondsElapsedSince(long startMillis) {
        return "" + (System.currentTimeMillis() - startMillis) / 1000;
    }

    /**
     * Without a network connection it only shows an error. Otherwise it hides the icon to lock
     * back navigation and animates 0 to 10 over about 11 s (11 values at 1000 ms each). It then
     * sends UPGRADE_FIRMWARE. A failed response records FAIL. A successful one only starts the
     * timer, and later progress comes from notifications.
     */
    @Override
    public void onClickUpdate() {
        if (!RMONTools.isNetworkConnected(getApplicationContext())) {
            showErrorDialog(R.string.error_message_network_error);
            return;
        }
        
        fragment.transferDownloading();
        modalLeftIcon.setVisibility(View.INVISIBLE);

        startProgressTask(0, STEP_DOWNLOADING, 1000);

        IpcManager.sendCommandWithCallback(IpcCommand.UPGRADE_FIRMWARE, Bundle.EMPTY, new BaseActivityResponseCallback() {
            @Override
            public void onReceivedResponse(RmonResponse<IpcResponse> response) {
                if (!response.successful) {
                    stopProgressTask();
                    upgradeFailed(DeferredChange.FAIL, R.string.upgrade_firmware_rpc_error);
                } else {
                    AppLogger.logEvent(LogCategory.UserAction, " *** Firmware upgrade started.");
                    upgradeStartMillis = System.currentTimeMillis();
                }
            }
        });
    }

    /**
     * The reconnect dialog appears only if the device is DISCONNECTED at this moment, and its OK
     * button opens the device status screen. Otherwise the screen finishes at once.
     */
    protected void showUpgradeReconnectDialogIfNeeded() {
        if (IpcManager.getInstance().connectionStatus.flowGenState == FlowGenState.DISCONNECTED) {
            RMONDialogFragmentFactory.confirmationDialog(R.string.firmware_upgrade_reconnect_message, R.string.ok, new RMONDialogFragment.OnClickDialogButton() {
                @Override
                public void onClick() {

                    RMONFirmwareUpgradeActivity.this.startModalActivity(RMONFGStatusActivity.class);
                    RMONFirmwareUpgradeActivity.this.finish();
                }
            }).setDialogCancelable(false).show(this);
            AppLogger.logEvent(LogCategory.Dialog, this.getString(R.string.firmware_upgrade_reconnect_message));
        } else {
            finish();
        }

    }

    /**
     * Skipped while fragment transactions cannot be committed, in which case onResumeFragments
     * tries again, or while another error dialog is up. OK opens a screen chosen by
     * deferredChange: BT_TIMEOUT leads to the interrupted screen, NONE to the status screen, and
     * anything else to the failed screen.
     */
    private void showErrorDialog(final int messageId) {
        if (!isAvailableToCommit()) {
            return;
        }

        if (isErrorDialogShown) {
            return;
        }

        isErrorDialogShown = true;
        RMONDialogFragmentFactory.confirmationDialog(messageId, R.string.ok, new RMONDialogFragment.OnClickDialogButton() {
            @Override
            public void onClick() {
                isErrorDialogShown = false;
                RMONFirmwareUpgradeActivity.this.startModalActivity(deferredChange == DeferredChange.BT_TIMEOUT ? RMONFirmwareUpgradeInterruptedActivity.class : deferredChange == DeferredChange.NONE ? RMONFGStatusActivity.class : RMONFirmwareUpgradeFailedActivity.class);
                RMONFirmwareUpgradeActivity.this.finish();
            }
        }).setDialogCancelable(false).show(this);
    }

	/**
	 * Any running task is flagged to stop before the new one starts counting from start.
	 */
	private void startProgressTask (int start, int end, int step) {
		if (updateProgressTask != null) {
	        updateProgressTask.cancel();
        }
	    updateProgressTask = new UpdateProgressTask(start, end, step);
        updateProgressTask.start();
	}
	
	/**
	 * When no task exists, this only clears the field.
	 */
	private void stopProgressTask () {
	    if (updateProgressTask != null) {
            updateProgressTask.cancel();
        }
	    updateProgressTask = null;
	}
	
	/**
	 * Counts from progress to end inclusive, calling fragment.setProgress once per value and
	 * sleeping step ms between values. A span therefore takes about (end − start + 1) × step ms.
	 * The cancel flag is checked at the top of each pass, so a cancelled task exits after its
	 * current sleep without another update.
	 */
	class UpdateProgressTask extends Thread {
        private int progress, end, step;
        /**
         * Volatile because it is written from the caller's thread and read by this thread's loop.
         */
        private volatile boolean cancel;

        public void setCancel(boolean cancel) {
        	this.cancel = cancel;
        }

        public UpdateProgressTask(int progress, int end, int step) {
            this.end = end;
            this.step = step;
            this.progress = progress;
            this.cancel = false;
        }

        private void cancel(){
        	this.cancel = true;
        }
        
        @Override
        public void run() {
            super.run();

            while(!cancel && progress <= end) {
                String s = "UpdateProgressTask progress to: " + progress;
    			fragment.setProgress(progress);
    	        try {
    				Thread.sleep(step);
    			} catch (InterruptedException e) {
    				e.printStackTrace();
    			}
    	        progress++;
            }
        }
    }

    /**
     * NONE means no outcome yet, and APPLY means applying while waiting for a reconnection. The
     * rest are failure, pause or completion outcomes that onResumeFragments replays.
     */
    enum DeferredChange {
        NONE, APPLY, BT_TIMEOUT, SERVER_ERROR, FAIL, COMPLETE, IN_THERAPY
    }
}
