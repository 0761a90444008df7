package com.dorvedor.mon.ui.base;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.notification.SubscriptionNotification;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.command.IpcErrors;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.RmonListener;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ipc.rmon.RmonSubscriptionNotification;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.model.manager.TherapyModeSettings;
import com.dorvedor.mon.ui.activity.RMONAppUpdateActivity;
import com.dorvedor.mon.ui.activity.RMONAuthenticationActivity;
import com.dorvedor.mon.ui.activity.RMONDashboardActivity;
import com.dorvedor.mon.ui.activity.RMONFGStatusActivity;
import com.dorvedor.mon.ui.activity.RMONFirmwareUpgradeActivity;
import com.dorvedor.mon.ui.activity.RMONFirmwareUpgradeCompletedActivity;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.navigation.GuidedSetupWorkflow;
import com.dorvedor.mon.ui.navigation.SupportNewDataSnackBar;
import com.dorvedor.mon.ui.section.hme.RMONHmeConnectActivity;
import com.dorvedor.mon.ui.sleep.RMONSleepActivity;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.util.HashMap;
import java.util.Map;

public class BaseBluetoothActivity extends BaseActivity implements IpcErrors, RmonListener {

    /**
     * These are states whose screen must cover any other. A lookup for a state not listed returns
     * null, meaning no blocking screen.
     */
    private static final Map<FlowGenState, Class<? extends BaseBluetoothActivity>> blockingActivities = new HashMap<>();
    /**
     * This is static so a refusal of the enable prompt applies to every Bluetooth activity until a
     * caller allows prompts again or Bluetooth is found on.
     */
    private static boolean userAllowBluetooth = true;
    protected static final int REQUEST_ENABLE_BT = 0xA1;


    static {
        blockingActivities.put(FlowGenState.UPGRADE_COMPLETED, RMONFirmwareUpgradeCompletedActivity.class);
        blockingActivities.put(FlowGenState.APP_UPGRADE_REQUIRED, RMONAppUpdateActivity.class);
    }

    public enum TimeoutDialog {

        /**
         * -1 is a sentinel: show returns early for any negative id, so NONE displays nothing.
         */
        NONE(-1),
        DEFAULT(R.string.error_fg_timeout_other),
        USER_ACTION(R.string.error_fg_timeout_user_action);

        private int messageId;

        TimeoutDialog(int messageId) {
            this.messageId = messageId;
        }

        public final void show(BaseActivity activity) {
            if (messageId < 0) {
                return;
            }
            RMONDialogFragmentFactory.fgConnectionErrorDialog(activity.getString(messageId)).show(activity);
        }
    }

    public RMONDialogFragment currentErrorDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This binding is paired with releaseBinding in onDestroy; the two must stay balanced per
        // instance.
        IpcManager.getInstance().acquireBinding();
        // only on a clean launch
        if (getIntent().getBooleanExtra("com.dorvedor.mon.ui.base.clean_launch", false)) {
            // display screen according to connection status
            displayActivityOnNewConnectionStatus(IpcManager.getInstance().connectionStatus.flowGenState);
        }
    }

    @Override
    public void onResume() {
        updateConnectionIcon();
        // The listener is set on each resume, so the foreground activity receives connection and
        // notification callbacks.
        IpcManager.getInstance().setRmonListener(this);
        super.onResume();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // This runs on every return to the foreground, so leaving a blocking screen while the
        // state is unchanged brings it back.
        displayBlockingActivityForCurrentFgState(IpcManager.getInstance().connectionStatus.flowGenState);
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissToastsDialogs();
    }


    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        IpcManager.getInstance().releaseBinding();
        super.onDestroy();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_ENABLE_BT:
                // When the request to enable Bluetooth returns
                switch (resultCode) {
                    // Result codes other than OK and CANCELED leave the flag unchanged.
                    case Activity.RESULT_OK:
                        userAllowBluetooth = true;
                        break;
                    case Activity.RESULT_CANCELED:
                        // A refusal stops further prompts and drops the device connection.
                        userAllowBluetooth = false;
                        IpcManager.sendCommand(IpcCommand.DISCONNECT);
                        break;
                }
        }
    }

    private void displayActivityOnNewConnectionStatus(FlowGenState flowGenState) {
        // The instanceof guard keeps the upgrade screen from starting on top of itself.
        if (flowGenState == FlowGenState.FIRMWARE_UPGRADE_REQUIRED && !(this instanceof RMONFirmwareUpgradeActivity)) {
            startModalActivity(RMONFirmwareUpgradeActivity.class);

            // close the connection screens
            if (this instanceof RMONHmeConnectActivity || this instanceof RMONFGStatusActivity) {
                finish();
            }
        }
    }

    /**
     * Starts the blocking activity for the current FG State.
     *
     * @return true if an activity was started for the current FG State
     */
    private boolean displayBlockingActivityForCurrentFgState(FlowGenState flowState) {
        // A state missing from the map yields null, which returns false. True is returned as soon
        // as the start is scheduled 1000 ms later, so callers skip other navigation even though
        // the new screen is not up yet.
        if (startModalActivityIfNeeded(blockingActivities.get(flowState), 1000)) {
            return true;
        }
        // Guided setup suppresses the automatic jump to the sleep screen while therapy runs.
        if (!(this instanceof GuidedSetupWorkflow)) {
            // display sleep session activity
            if (flowState.isRunning() && !(this instanceof RMONSleepActivity)) {
                RMONSleepActivity.start(this);
                return true;
            }
        }
        return false;
    }

    /**
     * This callback can only handle errors and timeouts and shows a dialog in case of one
     *
     * @see BaseBluetoothActivity#showErrorDialog(RmonResponse, TimeoutDialog)
     */
    protected final BaseActivityResponseCallback onlyErrorCallback = new BaseActivityResponseCallback() {
        @Override
        protected void onReceivedResponse(RmonResponse<IpcResponse> response) {
            if (!response.successful) {
                showErrorDialog(response, TimeoutDialog.NONE);
            }
        }
    };

    /**
     * Use this callback when waiting on something the user has to do (e.g. connect to Wifi) instead of the FG
     * directly. If the timeout happens, an explanatory dialog is displayed instead of the "FG took too long" one.
     */
    protected final BaseActivityResponseCallback timeoutUserActionCallback = new BaseActivityResponseCallback() {
        @Override
        protected void onReceivedResponse(RmonResponse<IpcResponse> response) {
            if (!response.successful) {
                showErrorDialog(response, TimeoutDialog.USER_ACTION);
            }
        }
    };

    /**
     * Starts the passed activity if it is not the current activity (i.e. not an instance of that activity)
     *
     * @param activityClass the activity class of the activity to start
     * @param delayMillis   the delay in milliseconds before starting the activity
     * @return true if the activity class is not null and not equal to the current one, false otherwise
     */
    protected boolean startModalActivityIfNeeded(final Class<? extends BaseBluetoothActivity> activityClass, int delayMillis) {
        // if there is an activity for the state and not already on the desired screen
        if (activityClass != null && !activityClass.isInstance(this)) {
            // A no-argument Handler uses the current thread's Looper, so this must be called on a
            // thread that has one.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startModalActivity(activityClass);
                }
            }, delayMillis);

            return true;
        }
        return false;
    }

    @Override
    public void handleConnectionStatus(final DeviceConnectionStatus status) {

        String activityName = getClass().getSimpleName();
        if (!(this instanceof BaseNewConnectionActivity)) {
            new StringBuilder().append(activityName).append(" handleConnectionStatus: ").append(status);
        }


        AccountManager.getInstance();
        TherapyModeSettings therapyModeSettings = TherapyModeSettings.getInstance();
        // Cached therapy settings are dropped whenever the device is not connected, so values from
        // a previous connection are not reused.
        if (!status.flowGenState.isConnected()) {
            therapyModeSettings.settingsResponse = null;
        }

        // The device id is stored only once the status is ready and carries an identifier.
        if (status.isReadyWithIdentifier()) {
            AccountManager.getInstance().setLastAuthenticatedFgId(status.fgIdentifier);
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The runnable can run after the activity is finished, so UI work is skipped
                // unless isAlive is still true.
                if (isAlive) {
                    updateConnectionIcon();

                    // Blocking screens and the sleep screen take priority, and the firmware
                    // upgrade check runs only when neither was started.
                    if (displayBlockingActivityForCurrentFgState(status.flowGenState)) {
                        return; // if we start a new activity, do not launch any more action
                    }

                    // otherwise react to the new connection status
                    displayActivityOnNewConnectionStatus(status.flowGenState);
                }
            }
        });
        // Analytics are logged for every status on the calling thread, even when the UI part is
        // skipped.
        addFlurryEventsForNotifications(status.flowGenState);
    }

    /**
     * This method handles error or timeout responses by showing the right error dialog
     *
     * @param response             the error response that was received
     * @param timeoutDialogCreator creator for a timeout dialog for that particular activity
     */
    protected void showErrorDialog(RmonResponse<IpcResponse> response, TimeoutDialog timeoutDialogCreator) {

        // A timeout shows only the dialog picked by the caller, and NONE shows nothing.
        boolean isTimeout = response.errorCode == IpcErrors.IpcError.TIMEOUT.code;
        if (isTimeout) {
            timeoutDialogCreator.show(this);
            return;
        }

        boolean isSystemError = false;

        // The bundle may lack data; the "FGState" entry is read as an ErrorRpc.State only when
        // data exists.
        ErrorRpc.State flowGenState = response.content.data == null
                ? null
                : (ErrorRpc.State) response.content.data.getSerializable("FGState");

        if (flowGenState != null && flowGenState.getFGState() == FlowGenState.SYSTEM_ERROR) {
            isSystemError = true;
        }

        // A final copy is needed for use inside the anonymous Runnable.
        final boolean finalIsSystemError = isSystemError;

        // generate a error for the response
        final String feedbackMessage = createGenericErrorMessage(response, isSystemError);

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                handleErrorResponse(finalIsSystemError, feedbackMessage);
            }
        });
    }

    /**
     * Creates a generic error message.
     *
     * @param response      the error response that was received
     * @param isSystemError if the fg is in a system error state
     * @return A string containing the generic message related with the error response
     */
    protected String createGenericErrorMessage(RmonResponse<IpcResponse> response, boolean isSystemError) {
        String genericMessage;
        // The system-error text is used only when isSystemError is true and the code is exactly
        // -11101; every other combination gets the general message.
        if (isSystemError && response != null && response.errorCode == -11101) {
            genericMessage = getString(R.string.generic_fg_system_error);
        } else {
            genericMessage = getString(R.string.error_fg_general);
        }
        return genericMessage;
    }

    @Override
    public void handleRmonNotification(RmonNotification rmonNotification) {
        // only subscription notifications are handled below
        switch (rmonNotification.getType()) {
            // Only subscription notifications go past this switch; SYNCING_GLD only refreshes the
            // icon.
            case NEW_DATA_IN_RECORDS:
                if (shouldShowNewDataSnackBar()) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showNewDataSnackBar();
                        }
                    });
                }
                return;
            case SYNCING_GLD:
                updateConnectionIcon();
                return;
            case SUBSCRIPTION_NOTIFICATION:
                break;
            default:
                return;
        }

        final RmonSubscriptionNotification subsNotification = RmonSubscriptionNotification.fromBundle(rmonNotification);

        SubscriptionNotification.Event event;
        // The && chain stops at the first false term, so a missing first event is never
        // dereferenced. This is true only for a STATE change whose new value is a running state.
        boolean therapyStartedNotification =
                subsNotification.subscriptionNotification.getDataId() == SubscriptionNotification.DataType.STATE
                        && (event = subsNotification.getFirstEvent()) != null
                        && event.getEvent() == SubscriptionNotification.EventType.CHANGE
                        && FlowGenState.fromString(event.getValue().getSerializedName()).isRunning();

        // Starting the sleep screen returns before error handling, so an error in the same
        // notification is not shown here.
        if (therapyStartedNotification && !(this instanceof GuidedSetupWorkflow)) {
            RMONSleepActivity.start(this);
            return;
        }
        // Dialog changes are posted to the UI thread because notifications are handled on the
        // caller's thread.
        if (subsNotification.isError()) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    handleErrorNotification(subsNotification);
                }
            });
        }

    }

    private boolean shouldShowNewDataSnackBar() {
        // The new-data snack bar is never shown during therapy or in clinical mode.
        boolean clinicalMode = AppPreferences.getAppInstance().getBoolean("com.dorvedor.mon.app.preferences.clinical_mode");
        boolean isRunning = IpcManager.getInstance().connectionStatus.flowGenState.isRunning();
        if (isRunning || clinicalMode) {
            return false;
        }

        boolean implementsInterface = this instanceof SupportNewDataSnackBar;
        // the FG status activity only shows the snack bar if a fragment answers to the show snack bar tag
        if (this instanceof RMONFGStatusActivity) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            Fragment fragment = fragmentManager.findFragmentByTag("com.dorvedor.mon.ui.base.show_snack_bar");
            implementsInterface = implementsInterface && fragment != null;
        }
        return implementsInterface;
    }

    /**
     * Shows an error dialog for an error response, replacing the currently displayed one if allowed.
     *
     * @param feedbackMessage    the feedback message for the error
     */
    protected void handleErrorResponse(boolean isSystemError, String feedbackMessage) {
        RMONDialogFragment errorDialog = getResponseErrorDialogToShow(isSystemError, feedbackMessage, currentErrorDialog);
        if (errorDialog != null) {
            handleReplaceError(errorDialog);
        }
    }

    private void handleErrorNotification(RmonSubscriptionNotification notification) {
        RMONDialogFragment errorDialog = getNotificationErrorDialogToShow(notification, currentErrorDialog);
        // Null means no error dialog should be visible, so any current one is closed.
        if (errorDialog == null) {
            dismissCurrentErrorDialog();
            return;
        }
        // The same instance coming back means the current dialog should stay, so it is not
        // dismissed and shown again.
        if (errorDialog != currentErrorDialog) {
            handleReplaceError(errorDialog);
        }
    }

    /**
     * Get the error dialog to show for an error response and a currently displayed error dialog (if any).
     * Returns null if a non-recoverable error dialog is displayed and the response is not a system error.
     *
     * @param feedbackMessage     the feedback message for the error
     * @param currentErrorDialog  the current error dialog displayed
     * @return an error dialog if it should be displayed, null if no error dialog should be displayed
     */
    protected static RMONDialogFragment getResponseErrorDialogToShow(boolean isSystemError, String feedbackMessage, RMONDialogFragment currentErrorDialog) {

        // replace the displayed dialog unless it is non-recoverable and the response is not a system error
        if (isSystemError || currentErrorDialog == null || currentErrorDialog.isRecoverableErrorDialog()) {
            // A system error's dialog is marked not recoverable, so later recoverable responses
            // leave it in place.
            return makeErrorDialog(!isSystemError, feedbackMessage);
        }
        return null;
    }

    /**
     * Get the error dialog to display based on the subscription notification and the currently
     * displayed error dialog (if any).
     * This method returns null if no error dialog should be displayed, the currently displayed
     * dialog if it should stay, or a new error dialog to show.
     *
     * @param notification       the subscription notification for which to get the error dialog, can be neutral or an error
     * @param currentErrorDialog the currently displayed error dialog, can be a recoverable error or non-recoverable error
     * @return an error dialog to show, or null if there should not be an error dialog displayed
     */
    protected static RMONDialogFragment getNotificationErrorDialogToShow(RmonSubscriptionNotification notification, RMONDialogFragment currentErrorDialog) {

        // no notification to handle
        if (notification == null) {
            return null;
        }

        // no error dialog is being displayed
        if (currentErrorDialog == null) {

            // subscription notification has no error, do not change error dialog
            if (notification.hasNoError()) {
                return null;
            }

            return makeErrorDialog(notification);
        }

        // subscription notification has no error, but an error dialog is being displayed
        if (notification.hasNoError()) {

            // hide the dialog if its recoverability matches the notification, otherwise keep it
            if (notification.subscriptionNotification.isRecoverableError() == currentErrorDialog.isRecoverableErrorDialog()) {
                return null;
            }
            return currentErrorDialog;
        }

        // displayed error dialog is non recoverable and the new error is recoverable, keep the displayed dialog
        if (!currentErrorDialog.isRecoverableErrorDialog() && notification.subscriptionNotification.isRecoverableError()) {
            return currentErrorDialog;
        }

        return makeErrorDialog(notification);
    }

    private static RMONDialogFragment makeErrorDialog(RmonSubscriptionNotification notification) {
        String errorMessage = getErrorMessage(notification);

        RMONDialogFragment dialog = RMONDialogFragmentFactory.errorDialog(
                R.style.LightDialogErrorStyle,
                R.drawable.device_error_icon,
                errorMessage == null ? RMONApplication.getInstance().getString(R.string.unknown_error) : errorMessage);
        dialog.setRecoverableErrorDialog(notification.subscriptionNotification.isRecoverableError());
        return dialog;
    }

    protected static RMONDialogFragment makeErrorDialog(boolean isRecoverableError, String feedbackMessage) {
        RMONDialogFragment dialog = RMONDialogFragmentFactory.errorDialog(
                R.style.LightDialogErrorStyle,
                R.drawable.device_error_icon,
                feedbackMessage);
        dialog.setRecoverableErrorDialog(isRecoverableError);
        return dialog;
    }

    private static String getErrorMessage(RmonSubscriptionNotification notification) {
        SubscriptionNotification.Event event = notification.getFirstEvent();
        // The event, its type and its value must all be present before the error string is read.
        boolean relevantError = event != null && event.getEvent() != null && event.getValue() != null;
        return relevantError ? event.getValue().getErrorString() : null;
    }

    /**
     * Displays the snack bar that allows the user to go to the dashboard screen
     */
    private void showNewDataSnackBar() {
        // Main content is the parent view of Activity.
        // The message text was lost in the build; the duration is set to 5000 ms below.
        Snackbar snackBar = Snackbar.make(findViewById(android.R.id.content), "", Snackbar.LENGTH_LONG);
        View.OnClickListener actionListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // CLEAR_TOP reuses a dashboard already in the task and removes the activities
                // above it.
                Intent i = new Intent(getBaseContext(), RMONDashboardActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
            }
        };
        // modify the action name, hiding the action when it has no text
        snackBar.setAction(R.string.sync_new_data_action, actionListener);
        snackBar.setDuration(5000);
        int snackBarActionColor = getResources().getColor(R.color.blue);
        snackBar.setActionTextColor(snackBarActionColor);
        // show the snack bar through the snack bar manager
        snackBar.show();
    }

    protected void handleReplaceError(RMONDialogFragment errorDialog) {
        // Dismissing first keeps currentErrorDialog pointing at the single visible error dialog.
        dismissCurrentErrorDialog();
        showErrorDialog(errorDialog);
    }

    private void showErrorDialog(RMONDialogFragment errorDialog) {
        // This is set before showing, and the OK button clears it so later errors are not weighed
        // against a closed dialog.
        currentErrorDialog = errorDialog;
        errorDialog.setPositiveListener(new RMONDialogFragment.OnClickDialogButton() {
            @Override
            public void onClick() {
                currentErrorDialog = null;
                // If this is the authentication activity, close it once the user is done with the
                // error dialog.
                if (BaseBluetoothActivity.this instanceof RMONAuthenticationActivity) {
                    finish();
                }
            }
        });
        errorDialog.show(this);
        AppLogger.logEvent(AppLogger.LogCategory.Dialog, errorDialog.getMessage() + " [OK]");
    }


    protected void dismissCurrentErrorDialog() {
        // This is safe to call repeatedly; with no dialog it does nothing.
        if (currentErrorDialog != null) {
            currentErrorDialog.dismiss();
            currentErrorDialog = null;
        }
    }

    public void showDeviceDisconnectedToast() {
        RMONDialogFragmentFactory.toastDialog(R.string.device_disconnected, R.drawable.dialog_bluetooth_icon).show(this);

        // The toast is dismissed after 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                dismissToastsDialogs();
            }
        }, 1000);
    }


    /**
     * If an intent is passed and its device just disconnected extra is true
     * then the device disconnected toast is shown.
     */
    protected void showDeviceDisconnectedToastIfNeeded() {
        Intent intent = getIntent();

        if (intent == null) {
            return;
        }

        boolean deviceDisconnect = intent.getBooleanExtra(
                "com.dorvedor.mon.ui.base.device_just_disconnected",
                false);
        if (deviceDisconnect) {
            showDeviceDisconnectedToast();
        }
    }


    /**
     * Finishes the current activity and starts the HME connect or FG status activity after a delay,
     * telling it that the device just disconnected.
     *
     * @param isClinicalMode true to start the HME connect activity, false for the FG status activity
     */
    protected void startConnectActivityWithDisconnectToast(final boolean isClinicalMode) {
        // wait 250ms before switching activity
        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
            @Override
            public void run() {
                Bundle args = new Bundle();
                args.putBoolean("com.dorvedor.mon.ui.base.device_just_disconnected", true);
                startActivity(isClinicalMode ? RMONHmeConnectActivity.class : RMONFGStatusActivity.class, args);
                // This finishes only after the next screen is started, 250 ms after the call.
                finish();
            }
        }, 250);
    }


    /**
     * Checks if Bluetooth is enabled. If not and the user allows it, asks the user
     * to enable Bluetooth.
     *
     * @param allowUserPromptsForBluetooth true to allow asking the user again
     * @return if the Bluetooth is enabled
     */
    public boolean checkBluetoothEnabled(boolean allowUserPromptsForBluetooth) {

        // Passing true re-enables prompting; false keeps the earlier choice.
        if (allowUserPromptsForBluetooth) {
            userAllowBluetooth = allowUserPromptsForBluetooth;
        }

        // bluetooth Adapter
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();

        boolean isBluetoothEnabled = bluetoothAdapter.isEnabled();

        // Check if Bluetooth is enabled
        if (!isBluetoothEnabled && userAllowBluetooth) {

            // this opens an Activity with a dialog to the user
            Intent enableBtIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
            enableBtIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            startActivityForResult(enableBtIntent, REQUEST_ENABLE_BT);
        } else if (bluetoothAdapter.isEnabled()) {
            userAllowBluetooth = true;
        }

        // This reflects the state at call time, not the answer to a prompt just shown.
        return bluetoothAdapter.isEnabled();
    }

    protected void updateConnectionIcon() {
        // Without a connection icon there is nothing to repaint.
        if (bluetoothIconDecorator == null) {
            return;
        }
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                bluetoothIconDecorator.repaint();
            }
        });
    }

    private void addFlurryEventsForNotifications(FlowGenState flowState) {

        // The event name is FG_NOTIFY_ plus the state name, for example FG_NOTIFY_STANDBY.
        String flowStateEventName = AnalyticsEvent.FG_NOTIFY_.name() + flowState.name();
        AnalyticsTracker.getInstance().logEventWithParams(flowStateEventName, null);

        // at this stage we are only interested in RAM
        if (flowState == FlowGenState.STANDBY) {

            // log the RAM usage shortly after the flow generator is back to standby
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String availableMemoryString = RMONTools.getAvailableMemory(RMONApplication.getInstance());
                    Map<String, String> memoryMapUsage = new HashMap<>();
                    memoryMapUsage.put(AnalyticsEvent.AnalyticsParam.APP_RAM_USAGE.name(), availableMemoryString);
                    AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.APP_PERFORMANCE_METRICS, memoryMapUsage);
                }
            }, 2000);
        }
    }
}
