/*
 * Shows and edits the device's current therapy settings through RMONHmeCurrentSettingsFragment,
 * talking to the device through IpcManager commands. Each resume with a ready connection sends
 * GET_SETTINGS. Responses handed to handleSettingsResponse are merged into the shared
 * TherapyModeSettings, turned into TherapySettings with the saved pressure unit, and passed to the
 * fragment. Sending edits issues SET; on success it runs the fragment's callback and fetches the
 * settings again. Without a ready connection the activity replaces itself with
 * RMONHmeDeviceSettingsActivity, and erase actions send ERASE_DATA only after a confirmation
 * dialog.
 */
package com.dorvedor.mon.ui.section.hme;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.request.EraseDataRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.enums.PressureUnits;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.handler.EraseDataHandler;
import com.dorvedor.mon.ipc.rmon.handler.SetRequestHandler;
import com.dorvedor.mon.ipc.rmon.handler.SettingsRequestHandler;
import com.dorvedor.mon.model.manager.TherapyModeSettings;
import com.dorvedor.mon.model.therapy.TherapySettings;
import com.dorvedor.mon.ui.base.BaseHmeActivity;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.listener.UICallback;
import com.dorvedor.mon.ui.navigation.NavigationDrawerSection;
import com.dorvedor.mon.ui.sleep.RMONSleepActivity;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.AppPreferences;

public class RMONHmeCurrentSettingsActivity extends BaseHmeActivity implements RMONHmeBaseSettingsFragment.OnFragmentInteractionListener {

    private static final String TAG = "RMONHmeCurrentSettingsActivity";

    /**
     * The single fragment this activity talks to; the settings and connection handlers call into
     * it.
     */
    private RMONHmeCurrentSettingsFragment fragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);
        setTitle(R.string.hme_drawer_device_settings);

        // fragment is null on every new instance, so this always creates and shows a fresh
        // fragment, keeping the field set for the handlers below.
        if (savedInstanceState == null || fragment == null) {
            fragment = new RMONHmeCurrentSettingsFragment();
            showFragmentInBaseActivity(fragment);
        }

        // Highlights SETTINGS, position 0 in HME_DRAWER_SECTIONS, in the drawer.
        currentNavScreen = NavigationDrawerSection.HME_SECTION_INDEX.SETTINGS.ordinal();
        drawerFragment.selectedItem(currentNavScreen);
    }

    @Override
    public void onResume() {
        // Registered before super.onResume, replacing any earlier registration, and removed only in
        // onDestroy, so the exit broadcast is still received while this screen is paused.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(exitBroadcastReceiver);
        LocalBroadcastManager.getInstance(this).registerReceiver(
                exitBroadcastReceiver, new IntentFilter("com.dorvedor.mon.ui.base.exit_clinical_mode"));

        super.onResume();

        // Moving to the device settings screen returns before any GET_SETTINGS request goes out.
        if (!isConnectionReady()) {
            showDeviceSettingsActivity();
            return;
        }

        obtainCurrentSettings();

    }

    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(exitBroadcastReceiver);
        } catch (Exception e) {
            // Receiver cleanup failures are ignored
        }
        super.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        // Dialogs are dismissed on pause so none stays attached to a screen that is no longer in
        // front.
        dismissDialogFragments();
    }

    public void obtainCurrentSettings() {
        // With no stored error dialog, or one already resumed, a downloading toast is shown. A
        // stored error dialog that is not resumed is shown again instead of the toast.
        if (currentErrorDialog == null || currentErrorDialog.isResumed()) {
            showToastDialog(R.string.hme_current_settings_downloading, R.drawable.sending_loading_icon);
        } else {
            currentErrorDialog.show(this);
        }
        // Logged before sending, so the log records the request even if the command then fails.
        AppLogger.logEvent(AppLogger.LogCategory.UserAction, "Load clinical settings");
        IpcManager.sendCommandWithCallback(IpcCommand.GET_SETTINGS, SettingsRequestHandler.buildRequestBundle(), gettingSettingsCallback);
    }

    @Override
    public void handleSettingsResponse(final SettingsResponse settingsResponse) {
        // All the work below touches the fragment and shared settings, so it runs on the UI
        // thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {

                // A response that only reports flow generator state updates the fragment's state
                // and leaves the stored settings untouched.
                if (settingsResponse.isFgStateResponse()) {
                    fragment.updateOnFgState(settingsResponse.getFgState());
                    return;
                }

                TherapyModeSettings modeSettings = TherapyModeSettings.getInstance();
                // The shared response object is created on first use and afterwards updated in
                // place from each response rather than replaced.
                if (modeSettings.settingsResponse == null) {
                    modeSettings.settingsResponse = new SettingsResponse().build();
                }
                modeSettings.settingsResponse.updateFromResponse(settingsResponse);

                // Built from the raw response, not from the merged shared copy.
                TherapySettings therapySettings = new TherapySettings(settingsResponse);
                StringBuilder description = new StringBuilder("Current Settings received from FG: ");
                com.google.gson.GsonBuilder gsonBuilder = new com.google.gson.GsonBuilder();
                gsonBuilder.serializeSpecialFloatingPointValues();
                description.append(gsonBuilder.create().toJson(therapySettings));

                AppPreferences preferences = AppPreferences.getAppInstance();
                // A saved pressure unit overrides the unit reported by the device. valueOf throws
                // IllegalArgumentException if the stored name matches no PressureUnits constant.
                // The fragment writes this preference with name() after a successful send.
                String pressureValue = preferences.getString("com.dorvedor.mon.app.preferences.pressure_unit");
                if (pressureValue != null) {
                    therapySettings.pressureUnits = PressureUnits.valueOf(pressureValue);
                }

                // Skipped when the fragment is not attached, since a response can arrive after it
                // has been removed.
                if (fragment.isAdded()) {
                    fragment.onSettingsUpdated(therapySettings);
                }
            }
        });


    }

    @Override
    public void handleConnectionStatus(DeviceConnectionStatus deviceConnectionStatus) {
        // Any status that is not ready with an identifier leaves this screen; otherwise only the
        // flow generator state is forwarded. The superclass handler is not called here.
        if (!deviceConnectionStatus.isReadyWithIdentifier()) {
            showDeviceSettingsActivity();
        } else {
            fragment.updateOnFgState(deviceConnectionStatus.flowGenState);
        }
    }

    @Override
    public void onSendToDevice(TherapySettings therapySettings, final UICallback uiCallback) {
        AppLogger.logEvent(AppLogger.LogCategory.UserAction, "Send clinical settings");
        // The settings are converted to RPC parameters for SET. The response may arrive off the UI
        // thread, so the UI work below is posted.
        IpcManager.sendCommandWithCallback(IpcCommand.SET, SetRequestHandler.createBundleForSetParams(therapySettings.toRpcParams()), new BaseActivityResponseCallback() {
            @Override
            protected void onReceivedResponse(RmonResponse<IpcResponse> response) {
                // A failed SET shows the error dialog marked as a user action and neither calls
                // uiCallback nor refreshes, so the fragment keeps its edited state.
                if (!response.successful) {
                    showErrorDialog(response, TimeoutDialog.USER_ACTION);
                    return;
                }
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The callback runs first, then the settings are fetched again so the
                        // screen matches what the device holds.
                        uiCallback.execute();
                        obtainCurrentSettings();
                    }
                });
            }
        });
    }

    @Override
    public void onClickSleepScreen() {
        RMONSleepActivity.start(this);
    }

    @Override
    public void onClickRestoreDefaultSettings() {
        confirmEraseData(R.string.hme_restore_default_setting, EraseDataHandler.createSettingsEraseRequest());
    }

    @Override
    public void onClickEraseComplianceData() {
        confirmEraseData(R.string.hme_erase_compliance_data, EraseDataHandler.createSleepDataEraseRequest());
    }

    /**
     * Nothing is sent unless the user confirms; the cancel button has a null action. The erase
     * result goes to onlyErrorCallback.
     */
    private void confirmEraseData(int messageId, final EraseDataRpcRequest eraseRequest) {
        RMONDialogFragmentFactory.confirmationDialog(messageId, R.string.ok, new RMONDialogFragment.OnClickDialogButton() {
            @Override
            public void onClick() {
                IpcManager.sendCommandWithCallback(IpcCommand.ERASE_DATA, EraseDataHandler.toBundle(eraseRequest), onlyErrorCallback);
            }
        }, R.string.cancel, null).show(this);
    }

    private void showDeviceSettingsActivity() {
        // Starts the next screen only while isAlive is true; both onResume and
        // handleConnectionStatus call this.
        if (isAlive) {
            Intent intent = new Intent(this, RMONHmeDeviceSettingsActivity.class);
            startActivity(intent);
            finish();
            // Called after finish so the swap to the device settings screen shows no animation in
            // either direction.
            overridePendingTransition(R.anim.no_anim, R.anim.no_anim);
        }
    }
}
