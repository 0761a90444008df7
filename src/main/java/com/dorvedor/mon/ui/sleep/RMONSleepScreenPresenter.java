/*
 * Drives the sleep screen. It mirrors the flow generator's state, as reported by IpcManager, into
 * a SleepScreenView. It sends therapy, mask-fit, standby, stream and settings commands over IPC,
 * and passes streamed pressure, leak and ramp values back to the view. The lifecycle gates the
 * work: onCreate takes a snapshot of the device state, onStart marks the presenter as started,
 * syncs state, loads settings and starts the stream for the current mode, and onStop stops the
 * streams. Connection updates go through processFlowGenState, and command replies go through
 * checkMode; together these keep currentRunningMode, the streams, the navigation and the
 * comfort-settings panel consistent. Comfort-setting edits are recorded in
 * requestedComfortSettings, sent as partial SET requests, and reconciled against
 * deviceComfortSettings once the stored settings are read back from the database.
 */
package com.dorvedor.mon.ui.sleep;

import org.greenrobot.greendao.query.WhereCondition;

import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.enums.RampEnable;
import com.dorvedor.mon.bluetooth.rpc.enums.RampSetting;
import com.dorvedor.mon.bluetooth.rpc.enums.StreamType;
import com.dorvedor.mon.bluetooth.rpc.enums.Toggle;
import com.dorvedor.mon.bluetooth.rpc.model.AutoRampFeature;
import com.dorvedor.mon.bluetooth.rpc.model.EprFeature;
import com.dorvedor.mon.bluetooth.rpc.model.FeatureProfiles;
import com.dorvedor.mon.bluetooth.rpc.model.SetRpcParams;
import com.dorvedor.mon.bluetooth.rpc.model.SmartStartStopFeature;
import com.dorvedor.mon.bluetooth.rpc.notification.StreamDataNotification;
import com.dorvedor.mon.bluetooth.rpc.request.StreamRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ipc.rmon.RmonSubscriptionNotification;
import com.dorvedor.mon.ipc.rmon.handler.EnterMaskFitHandler;
import com.dorvedor.mon.ipc.rmon.handler.SetRequestHandler;
import com.dorvedor.mon.ipc.rmon.handler.SettingsRequestHandler;
import com.dorvedor.mon.ipc.rmon.handler.StreamDataHandler;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.local.RMON_SleepRecordDao;
import com.dorvedor.mon.model.local.SettingsHistory;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;
import com.dorvedor.mon.utils.ArrayConverter;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import org.joda.time.DateTime;

/**
 * State lives in protected fields and steps in protected methods, so a subclass can override
 * single steps. sleepScreenView and currentFlowGenState both start out null, so any method that
 * touches them depends on onCreate having run first.
 */
public class RMONSleepScreenPresenter implements SleepScreenPresenter {

    /**
     * Global Device settings
     */
    protected SettingsResponse currentSettings;


    /**
     * Comfort Settings set in the device
     */
    protected final ComfortSettings deviceComfortSettings = new ComfortSettings();

    /**
     * Requested Settings requested by user. Need to be synced with {@link RMONSleepScreenPresenter#deviceComfortSettings}
     */
    protected final ComfortSettings requestedComfortSettings = new ComfortSettings();

    /**
     * Running mode: therapy, mask fit
     */
    protected SleepScreenView.RunningMode currentRunningMode = SleepScreenView.RunningMode.THERAPY;

    /**
     * @see SleepScreenView.UserMode
     */
    protected SleepScreenView.UserMode currentUserMode;

    /**
     * Current FG State
     * @see FlowGenState
     */
    protected FlowGenState currentFlowGenState;

    /**
     * Sleep screen view
     */
    protected SleepScreenView sleepScreenView;

    /**
     * a flag to indicate if comfort settings view is displayed.
     */
    protected boolean isComfortSettingsDisplayed = false;

    /**
     * a flag to indicate if the presenter is started; set in onStart() and cleared in onCreate() and onDestroy()
     */
    protected boolean isStarted = false;

    /**
     * Clears the started flag so that processFlowGenState ignores state changes arriving before
     * onStart. It then takes a snapshot of the device state, builds the view from that snapshot
     * and currentSettings (null unless settings were already loaded), and derives the user mode
     * from the account.
     */
    @Override
    public void onCreate(Bundle savedInstanceState, SleepScreenView view) {
        isStarted = false;
        // The view must be stored before createView and before any callback can reach it. The
        // state snapshot taken next is also the baseline that processFlowGenState compares
        // against, so onStart sees no change unless the device moved in the meantime.
        this.sleepScreenView = view;
        // Set the initial FlowGen state (i.e. before we receive a notification):
        currentFlowGenState = IpcManager.getInstance().connectionStatus.flowGenState;
        // Load view with initial state:
        sleepScreenView.createView(savedInstanceState, currentFlowGenState, currentSettings);
        // Set the user mode:
        currentUserMode = (AccountManager.getInstance().isClinicalMode())?SleepScreenView.UserMode.CLINICAL:SleepScreenView.UserMode.PATIENT;
    }

    /**
     * Nothing is saved; onCreate rebuilds the state from IpcManager and the account, and onStart
     * reloads the settings.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // NOP
    }

    @Override
    public void onStart() {
        // Must be set before processFlowGenState, which does nothing beyond checkMode while the
        // presenter is not started.
        isStarted = true;

        // onCreate already copied this same state, so this usually only runs checkMode; the last
        // line therefore requests the stream for an unchanged mode explicitly.
        processFlowGenState();
        // Navigation is set here because processFlowGenState only updates it when the state
        // actually changed.
        updateNavigation(currentFlowGenState, currentUserMode, isComfortSettingsDisplayed);
        // Does nothing unless the device is ready; a successful reply refreshes the comfort
        // settings from the database.
        requestFGSettings(); // Get current patient settings
        requestStreamForMode(IpcManager.getInstance().connectionStatus.flowGenState);
    }

    /**
     * Stops the streams but leaves isStarted true, so state changes that arrive while stopped are
     * still processed; onStart requests a fresh stream.
     */
    @Override
    public void onStop() {
        // Cancel any pending stream requests:
        stopStreams();
    }

    /**
     * Back is handled in priority order. An open comfort panel is closed first. Otherwise back is
     * ignored while the device is running. Otherwise a clinician closes this screen with a
     * slide-down animation and a patient goes to the dashboard.
     */
    @Override
    public void onBackPressed() {


        if (isComfortSettingsDisplayed) {
            hideComfortSettings();
            return;
        }

        if (currentFlowGenState.isRunning()){
            return;
        }

        if (currentUserMode == SleepScreenView.UserMode.CLINICAL) {
            sleepScreenView.finish(R.anim.no_anim, R.anim.slide_down_out);
        } else {
            sleepScreenView.startDashboardActivity();
        }
    }

    @Override
    public void onDestroy() {
        // Clears the started flag so that late connection updates no longer change the view
        // through processFlowGenState.
        isStarted = false;
    }

    /**
     * A mode-tab selection is applied only when it is a real switch. While the device is idle,
     * either mode is accepted. While it runs, only a switch away from the mode the device is
     * actually in is accepted. For example, choosing THERAPY while the device is already in
     * THERAPY does nothing.
     */
    @Override
    public void onSelectRunningMode(SleepScreenView.RunningMode mode) {
        switch (mode) {
            case THERAPY:
                if (!currentFlowGenState.isRunning() ||
                    (currentRunningMode == SleepScreenView.RunningMode.MASK_FIT && currentFlowGenState == FlowGenState.MASK_FIT)) {

                    requestModeChange(SleepScreenView.RunningMode.THERAPY);
                }
                break;
            case MASK_FIT:
                if (!currentFlowGenState.isRunning() ||
                    (currentRunningMode == SleepScreenView.RunningMode.THERAPY && currentFlowGenState == FlowGenState.THERAPY)) {
                    requestModeChange(SleepScreenView.RunningMode.MASK_FIT);
                }
                break;
        }
    }

    /**
     * Each status update re-reads the device state and, when the device is ready, reloads the
     * settings. The passed object is not read, because processFlowGenState takes IpcManager's
     * copy.
     */
    @Override
    public void handleConnectionStatus(DeviceConnectionStatus connectionStatus) {
        processFlowGenState();
        requestFGSettings();
    }

    @Override
    public void handleRmonNotification(RmonNotification notification) {
        switch (notification.getType()) {
            case SUBSCRIPTION_NOTIFICATION:
                RmonSubscriptionNotification subscription = RmonSubscriptionNotification.fromBundle(notification);
                // Only failed subscriptions reach the view; successful ones are dropped here.
                if (subscription.isError()) {
                    sleepScreenView.dispatchRmonNotification(notification);
                }
                break;
            case STREAM_DATA:
                final Serializable extra = notification.getExtras().getSerializable("STRING_STREAM_VALUES");
                // Each stream delivers a batch of samples and only the newest is shown. For
                // example, pressure samples [8.2, 8.4, 8.6] display 8.6, and a stream with no
                // samples is skipped.
                StreamDataNotification.StreamValues[] streamValues = ArrayConverter.toTypedArray(extra, StreamDataNotification.StreamValues.class);

                for (StreamDataNotification.StreamValues sv : streamValues) {
                    float[] values = sv.getValues();
                    if (values.length > 0) {
                        float lastValue = values[values.length - 1];
                        updateStreamValue(sv.getType(), lastValue);
                    }
                }
                break;
            default:
                // Every other notification type is passed to the view unchanged.
                sleepScreenView.dispatchRmonNotification(notification);
        }
    }

    @Override
    public void onClickStartStopTherapy() {

        log("onClickStartStopTherapy: isReady():" + currentFlowGenState.isReady() + " flowGenCurrentState: " + IpcManager.getInstance().connectionStatus.flowGenState);

        // If not connected, show the status screen and allow them to retry
        if (!currentFlowGenState.isReady()) {
            // Not ready means no usable connection, so the user is sent to the status screen
            // instead of a command being sent.
            log("Connecting to FG");
            sleepScreenView.showFGStatusActivity();
            return;
        }

        // While therapy runs, a tap stops it by entering standby and also requests patient hours.
        // Any other ready state, mask fit included, enters therapy.
        if (currentFlowGenState == FlowGenState.THERAPY) {
            log("Stop Therapy - " + currentUserMode.name());
            AnalyticsTracker.logEventWithDaysSinceLaunch(AnalyticsEvent.UI_THERAPY_STOP, currentUserMode);
            // The callback only re-syncs the running mode or shows an error. Streams, navigation
            // and connection UI change only when handleConnectionStatus runs processFlowGenState.
            IpcManager.sendCommandWithCallback(IpcCommand.ENTER_STANDBY, null, fgStateChangeCallback);
            IpcManager.sendCommand(IpcCommand.GET_PATIENT_HOURS);
        } else {
            log("Start Therapy - " + currentUserMode.name());
            AnalyticsTracker.logEventWithDaysSinceLaunch(AnalyticsEvent.UI_THERAPY_START, currentUserMode);
            IpcManager.sendCommandWithCallback(IpcCommand.ENTER_THERAPY, null, fgStateChangeCallback);
        }
    }

    @Override
    public void onClickStartStopMaskFit() {

        // If not connected, show the status screen and allow them to retry
        if (!currentFlowGenState.isReady()) {
            log("Connecting to FG");
            sleepScreenView.showFGStatusActivity();
            return;
        }

        // Mirrors the therapy button: in MASK_FIT a tap enters standby, and any other ready state,
        // therapy included, enters mask fit.
        if (currentFlowGenState == FlowGenState.MASK_FIT) {
            log("Stop MaskFit - " + currentUserMode.name());
            AnalyticsTracker.logEventWithDaysSinceLaunch(AnalyticsEvent.UI_MASKFIT_STOP, currentUserMode);
            IpcManager.sendCommandWithCallback(IpcCommand.ENTER_STANDBY, null, fgStateChangeCallback);

        } else {
            log("Start MaskFit - " + currentUserMode.name());
            AnalyticsTracker.logEventWithDaysSinceLaunch(AnalyticsEvent.UI_MASKFIT_START, currentUserMode);
            // The pressure comes from the loaded settings or the sleep history; see
            // getMaskFitPressure for the fallback rules.
            final float pressure = getMaskFitPressure(currentSettings);
            IpcManager.sendCommandWithCallback(IpcCommand.ENTER_MASK_FIT, EnterMaskFitHandler.bundleWithMaskFitPressure(pressure), fgStateChangeCallback);
        }
    }

    @Override
    public void onClickOptionsButton() {
        // check if the fg profile is loaded.
        String fgIdentifier = IpcManager.getInstance().connectionStatus.fgIdentifier;
        // Opens the comfort panel only when the connected device has a stored FgDevice record;
        // otherwise the tap is ignored.
        if (DatabaseManager.getInstance().findFgDevice(fgIdentifier) == null) {
            // the comfort settings will be enabled when the profile is loaded.
            return;
        }
        showComfortSettings();
    }

    @Override
    public void setSmartStartEnabled(boolean smartStart) {

        // Recorded as pending before the send, so that refreshDeviceComfortSettings can clear it
        // once the device reports the same value.
        requestedComfortSettings.smartStart = smartStart;

        // Only the start toggle is set; the stop toggle is left null in the feature.
        SmartStartStopFeature feature = new SmartStartStopFeature(Toggle.fromBoolean(smartStart), null);
        FeatureProfiles features = new FeatureProfiles();
        features.setSmartStartStopFeature(feature);

        SetRpcParams params = new SetRpcParams();
        params.setFeatureProfiles(features);

        log("Change Patient Settings SmartStart to " + smartStart);

        // On success, setSettingsCallback fetches the settings again. On failure it shows an error
        // dialog, and the pending value stays recorded.
        IpcManager.sendCommandWithCallback(IpcCommand.SET, SetRequestHandler.createBundleForSetParams(params), setSettingsCallback);
    }

    @Override
    public void setSmartStopEnabled(boolean smartStop) {

        // Same flow as smart start, but with the start toggle left null and only the stop toggle
        // set.
        requestedComfortSettings.smartStop = smartStop;

        SmartStartStopFeature feature = new SmartStartStopFeature(null, Toggle.fromBoolean(smartStop));
        FeatureProfiles features = new FeatureProfiles();
        features.setSmartStartStopFeature(feature);

        SetRpcParams params = new SetRpcParams();
        params.setFeatureProfiles(features);

        log("Change Patient Settings SmartStop to " + smartStop);

        IpcManager.sendCommandWithCallback(IpcCommand.SET, SetRequestHandler.createBundleForSetParams(params), setSettingsCallback);
    }

    @Override
    public void setEprEnabled(boolean eprEnabled) {

        requestedComfortSettings.eprEnabled = eprEnabled;

        // Only the first toggle comes from the argument; the two middle arguments are null and the
        // last is fixed at ON.
        EprFeature feature = new EprFeature(Toggle.fromBoolean(eprEnabled), null, null, Toggle.ON);
        FeatureProfiles features = new FeatureProfiles();
        features.setEprFeature(feature);

        SetRpcParams params = new SetRpcParams();
        params.setFeatureProfiles(features);

        log("Change Patient Settings EPR to " + eprEnabled);

        IpcManager.sendCommandWithCallback(IpcCommand.SET, SetRequestHandler.createBundleForSetParams(params), setSettingsCallback);
    }

    @Override
    public void setRampTime(RampSetting rampTime) {
        // No request is sent when the chosen setting equals what the device last reported, as
        // derived from deviceComfortSettings.
        if (deviceComfortSettings.getRampSetting() == rampTime) {
            return;
        }else {
            // For AUTO and OFF the pending time is left as it was, and only the enable flag
            // changes. For example, choosing OFF after a pending time of 20 sends 20 together with
            // OFF's enable value. If no time was ever requested, it sends null.
            if (rampTime != RampSetting.AUTO && rampTime != RampSetting.OFF) {
                requestedComfortSettings.rampTime = rampTime.getTime();
            }
            requestedComfortSettings.rampEnable = rampTime.getRampEnable();

            // Updates the cached settings at once so the view reflects the new ramp before the
            // device confirms. This is skipped unless currentSettings is loaded and contains an
            // AutoRampFeature.
            AutoRampFeature autoRampFeature = (currentSettings == null) ? null : currentSettings.getFeatureProfiles().getAutoRampFeature();
            // The cached copy uses rampTime.getTime() for every setting, while the request below
            // uses the pending requested time.
            if (autoRampFeature != null) {
                autoRampFeature.setRampEnable(rampTime.getRampEnable());
                autoRampFeature.setRampTime(rampTime.getTime());
                sleepScreenView.setSettings(currentSettings, currentFlowGenState.isRunning()); // Update ramp settings
            }

            // Send command to set ramp.
            AutoRampFeature feature = new AutoRampFeature(requestedComfortSettings.rampTime, requestedComfortSettings.rampEnable);
            FeatureProfiles features = new FeatureProfiles();
            features.setAutoRampFeature(feature);

            SetRpcParams params = new SetRpcParams();
            params.setFeatureProfiles(features);


            log("Change Patient Settings RampTime to " + String.valueOf(requestedComfortSettings.rampEnable) + " - " + String.valueOf(requestedComfortSettings.rampTime));

            IpcManager.sendCommandWithCallback(IpcCommand.SET, SetRequestHandler.createBundleForSetParams(params), setSettingsCallback);
        }
    }

    // Presenter Internal
    //
    protected void showComfortSettings() {
        // The flag is set before updateNavigation so that the drawer and close controls follow the
        // open panel. processFlowGenState closes the panel again if the device stops being ready.
        isComfortSettingsDisplayed = true;
        sleepScreenView.showComfortSettings(currentFlowGenState, currentSettings);
        // update the navigation panels
        updateNavigation(currentFlowGenState, currentUserMode, isComfortSettingsDisplayed);
    }

    protected void hideComfortSettings() {
        // Cleared before updateNavigation so that the drawer can become enabled again for a
        // patient on an idle device.
        isComfortSettingsDisplayed = false;
        sleepScreenView.dismissComfortSettings(currentRunningMode);
        // update the navigation panels
        updateNavigation(currentFlowGenState, currentUserMode, isComfortSettingsDisplayed);
    }

    protected float getMaskFitPressure(SettingsResponse settings) {

        // 10.0 is both the fallback and a floor: a set pressure or history value at or below it is
        // never returned.
        final float defaultPressure = 10.0f;

        if (settings == null) {
            return defaultPressure;
        }

        switch (settings.getTherapyMode()) {
            case CPAP:
                // For example, a CPAP set pressure of 12.5 returns 12.5, while 8.0 or a missing
                // value returns 10.0.
                Float setPressure = settings.getSetPressure(settings.getTherapyMode());
                if (setPressure != null && setPressure > defaultPressure) {
                    return setPressure;
                }
                return defaultPressure;
            case AUTOSET:
            case HER_AUTO:
                // The auto modes use pressureMax from the newest sleep record (by start date)
                // whose totalUsage exceeds 180. The result is used only if it is above 10.0, and
                // no matching record gives 10.0.
                RMON_SleepRecordDao dao = DatabaseManager.getInstance().daoSession.sleepRecordDao;
                // Latest sleep record with a total usage above 180
                SleepRecord sleepRecord = dao.queryBuilder()
                        .where(new WhereCondition.PropertyCondition(RMON_SleepRecordDao.Properties.totalUsage, ">?", 180))
                        .orderDesc(RMON_SleepRecordDao.Properties.startDate).limit(1).build().unique();
                if (sleepRecord != null && sleepRecord.pressureMax > defaultPressure) {
                    return sleepRecord.pressureMax;
                }
                return defaultPressure;
            // Any other therapy mode uses the fallback.
            default:
                return defaultPressure;
        }
    }

    /**
     * Stores the mode, logs a screen-view analytics event and pushes the mode to the view.
     * checkMode calls this every time, so the event is logged even when the mode is unchanged.
     */
    protected void updateRunningMode(SleepScreenView.RunningMode currentRunningMode) {
        this.currentRunningMode = currentRunningMode;
        logViewAppAnalytics(sleepScreenView.getClass().getSimpleName(), this.currentRunningMode);
        sleepScreenView.setRunningMode(currentRunningMode);
    }

    protected void requestModeChange(SleepScreenView.RunningMode mode) {
        log("Request for ModeChange requestedMode = " + mode + " currentMode = " + currentRunningMode);

        // While the device is idle the switch only changes the view; nothing is sent until a start
        // button is tapped.
        if (!currentFlowGenState.isRunning()) {
            updateRunningMode(mode);
            return;
        }

        // While running, the device is told to switch directly. The view mode follows once
        // fgStateChangeCallback runs checkMode or a later state change arrives.
        switch (mode){
            case THERAPY:
                IpcManager.sendCommandWithCallback(IpcCommand.ENTER_THERAPY, null, fgStateChangeCallback);
                break;
            case MASK_FIT:
                float pressure = getMaskFitPressure(currentSettings);
                IpcManager.sendCommandWithCallback(IpcCommand.ENTER_MASK_FIT, EnterMaskFitHandler.bundleWithMaskFitPressure(pressure), fgStateChangeCallback);
        }
    }

    protected void updateStreamValue(StreamType streamType, float streamValue) {
        switch (streamType) {
            case CURRENT_PRESSURE:
                // Ignore current pressure stream when the device is not running:
                if (currentFlowGenState != null && currentFlowGenState.isRunning()) {
                    sleepScreenView.setCurrentPressure(streamValue);
                }
                break;
            case REMAINING_RAMP_TIME:
                // The remaining ramp time is rounded before formatting. For example, 4.6 becomes
                // 5, while 0.4 becomes 0, which yields empty text.
                sleepScreenView.setRampTimeRemaining(getRampTimeText(Math.round(streamValue)));
                break;
            case FILTERED_LEAK:
                // Filtered leak is streamed only by requestMaskFitStream, and it drives the
                // mask-seal indicator.
                sleepScreenView.setMaskSeal(streamValue);
                break;
        }
    }

    /**
     * Returns the ramp time remaining text.
     *
     * @param remainingRampTime remaining ramp time
     * @return string, to be displayed on the view
     */
    protected String getRampTimeText(int remainingRampTime) {

        RMONApplication app = RMONApplication.getInstance();

        // Empty text unless settings are loaded and include an auto-ramp feature.
        if (currentSettings == null || currentSettings.getFeatureProfiles().getAutoRampFeature() == null) {
            return app.getString(R.string.empty_string);
        }

        RampEnable rampEnable = currentSettings.getRampEnable();
        // Only THERAPY with ramp ON or AUTO produces text; any other enable value or device state
        // gives empty text.
        if ((rampEnable != RampEnable.ON && rampEnable != RampEnable.AUTO) ||
                currentFlowGenState != FlowGenState.THERAPY) {
            return app.getString(R.string.empty_string);
        }

        // Zero blanks the label, which is why processFlowGenState passes 0 to clear it.
        if (remainingRampTime == 0) {
            return app.getString(R.string.empty_string);
        }

        // ON formats the count into the ramp-remaining string, so 5 is inserted as 5. AUTO shows a
        // fixed text whatever the count is.
        if (rampEnable == RampEnable.ON) {
            return String.format(app.getString(R.string.therapy_ramp_remaining), remainingRampTime);
        } else {
            return app.getString(R.string.therapy_ramp_auto);
        }
    }

    /**
     * Process Flowgen state
     */
    protected void processFlowGenState() {
        // if view is not started, ignore fg state.
        checkMode(currentFlowGenState);
        // checkMode above ran with the previous state; the live state is read only now. Nothing
        // below runs unless the presenter is started and the state actually changed, so a repeated
        // STANDBY report only triggers checkMode.
        FlowGenState newState = IpcManager.getInstance().connectionStatus.flowGenState;
        if (isStarted && currentFlowGenState != newState) {
            currentFlowGenState = newState;

            // THERAPY and MASK_FIT switch the view mode and start that mode's stream. SYSTEM_ERROR
            // and STANDBY stop the streams. Any other state leaves the streams as they are.
            switch (currentFlowGenState){
                case THERAPY:
                    updateRunningMode(SleepScreenView.RunningMode.THERAPY);
                    handleStartTherapy();
                    break;
                case MASK_FIT:
                    updateRunningMode(SleepScreenView.RunningMode.MASK_FIT);
                    requestMaskFitStream();
                    break;
                case SYSTEM_ERROR:
                case STANDBY:
                    stopStreams();
            }


            // Update UI
            sleepScreenView.setCurrentConnectionStatus(currentFlowGenState, currentSettings);

            // Navigation depends on whether the device is running, so it is recomputed for every
            // real state change.
            updateNavigation(currentFlowGenState, currentUserMode, isComfortSettingsDisplayed);

            // hide comfort settings if the flag is set to true and fg is not ready
            if (!currentFlowGenState.isReady() && isComfortSettingsDisplayed) {
                // Losing readiness closes an open comfort panel, and hideComfortSettings
                // recomputes navigation once more.
                hideComfortSettings();
            }

            // getRampTimeText(0) always returns empty text, so this clears any leftover ramp
            // countdown once the device stops running.
            if (!currentFlowGenState.isRunning()){
                sleepScreenView.setRampTimeRemaining(getRampTimeText(0));
            }
        }
    }

    protected void updateNavigation(FlowGenState flowGenState, SleepScreenView.UserMode userMode, boolean isComfortSettingsDisplayed) {

        // The drawer is enabled only for a patient on an idle device with the comfort panel
        // closed.
        boolean isLeftNavigationEnable = !flowGenState.isRunning() && userMode == SleepScreenView.UserMode.PATIENT && !isComfortSettingsDisplayed;

        boolean isRightNavigationEnable;

        if (isLeftNavigationEnable) {
            isRightNavigationEnable = false;
        } else {
            // This reduces to: close is enabled when the comfort panel is shown, or when a
            // clinician is on an idle device. For example, patient idle with the panel closed
            // gives drawer on and close off; clinician idle gives drawer off and close on; anyone
            // in therapy with the panel closed gives both off; an open panel always gives drawer
            // off and close on.
            isRightNavigationEnable = !((flowGenState.isRunning() || userMode != SleepScreenView.UserMode.CLINICAL) && !isComfortSettingsDisplayed);
        }
        
        sleepScreenView.setDrawerEnable(isLeftNavigationEnable);
        sleepScreenView.setCloseEnable(isRightNavigationEnable);
    }

    /**
     * stops the stream data from fg.
     */
    protected void stopStreams() {
        // Stop all stream updates
        IpcManager.sendCommandWithCallback(IpcCommand.START_STREAM,
                StreamDataHandler.createBundleForStreamRequest(StreamRpcRequest.createStopStreamRpcRequest(500, 500)), onlyErrorCallback);
    }

    /**
     * starts the therapy stream and shows the not-charging dialog if appropriate
     */
    protected void handleStartTherapy() {

        // Start receiving therapy updates:
        requestTherapyStream();

        // Show not-charging dialog if appropriate:
        if (!RMONTools.isPluggedIn(RMONApplication.getInstance())) {
            // The dialog appears only while unplugged, and at most three times overall. The stored
            // counter moves 0→1, 1→2 and 2→3 with a dialog each time, and from 3 onward no dialog
            // appears. The count persists in app preferences across launches.
            int startTherapyCount = AppPreferences.getAppInstance().getIntOrDefault("com.dorvedor.mon.app.preferences.count_start_therapy", 0);
            if (startTherapyCount < 3) {
                AppPreferences.getAppInstance().putInteger("com.dorvedor.mon.app.preferences.count_start_therapy", startTherapyCount + 1);
                sleepScreenView.showDialog(RMONDialogFragmentFactory.notChargingDialog());
            }
        }
    }

    /**
     * Only THERAPY and MASK_FIT have streams; any other state requests nothing. onStart uses this
     * because processFlowGenState starts no stream for an unchanged state.
     */
    protected void requestStreamForMode(FlowGenState mode) {
        switch (mode) {
            case THERAPY:
                requestTherapyStream();
                break;
            case MASK_FIT:
                requestMaskFitStream();
                break;
        }
    }

    /**
     * Requests CURRENT_PRESSURE and REMAINING_RAMP_TIME, which updateStreamValue routes to the
     * pressure and ramp labels. The 500, 500 arguments match those in stopStreams.
     */
    private void requestTherapyStream() {
        // only request stream for current_pressure and remaining_ramp_time
        IpcManager.sendCommandWithCallback(IpcCommand.START_STREAM,
                StreamDataHandler.createBundleForStreamRequest(StreamRpcRequest.createStartStreamRpcRequest(new StreamType[]{StreamType.CURRENT_PRESSURE, StreamType.REMAINING_RAMP_TIME}, 500, 500)), onlyErrorCallback);
    }

    private void requestMaskFitStream() {
        // Mask fit streams only FILTERED_LEAK, which updateStreamValue sends to setMaskSeal.
        IpcManager.sendCommandWithCallback(IpcCommand.START_STREAM,
                StreamDataHandler.createBundleForStreamRequest(StreamRpcRequest.createStartStreamRpcRequest(new StreamType[]{StreamType.FILTERED_LEAK}, 500, 500)), onlyErrorCallback);
    }

    /**
     * Aligns currentRunningMode with a THERAPY or MASK_FIT device state; any other state,
     * including null, keeps the current mode. It always ends in updateRunningMode, so the view and
     * analytics are refreshed even when nothing changed.
     */
    private void checkMode(FlowGenState fgState) {
        // the fg state is different from the current state
        if (fgState == FlowGenState.MASK_FIT && currentRunningMode != SleepScreenView.RunningMode.MASK_FIT) {
            currentRunningMode = SleepScreenView.RunningMode.MASK_FIT;
        }
        else if (fgState == FlowGenState.THERAPY && currentRunningMode != SleepScreenView.RunningMode.THERAPY){
            currentRunningMode = SleepScreenView.RunningMode.THERAPY;
        }

        updateRunningMode(currentRunningMode);
    }

    /**
     * Loads FG Patient Settings
     */
    private void requestFGSettings() {
        // Don't make request patient settings unless we have a connection to FG

        if (!currentFlowGenState.isReady()) {
            // Returns silently when the device is not ready; handleConnectionStatus calls this
            // again on the next status update.
            return;
        }

        log("Load Patient Settings " + currentUserMode.name());
        // Uses the DEFAULT timeout dialog, whereas the reload after a user change in
        // setSettingsCallback uses USER_ACTION.
        IpcManager.sendCommandWithCallback(IpcCommand.GET_SETTINGS, SettingsRequestHandler.buildRequestBundle(), new GetSettingsCallback(BaseBluetoothActivity.TimeoutDialog.DEFAULT));
    }

    /**
     * fetches the device comfort settings from database and stores them under {@link #deviceComfortSettings}
     */
    private void refreshDeviceComfortSettings() {
        String fgIdentifier = IpcManager.getInstance().connectionStatus.fgIdentifier;
        // Without an identifier nothing changes: neither the comfort values, nor currentSettings,
        // nor the view.
        if (fgIdentifier == null) {
            return;
        }

        FgDevice fgDevice = DatabaseManager.getInstance().findFgDevice(fgIdentifier);
        if (fgDevice == null) {
            // An unknown device clears the device comfort values but leaves currentSettings and
            // the view as they were.
            deviceComfortSettings.clear();
        } else {
            SettingsHistory sh = DatabaseManager.getInstance().findSettingsHistory(fgDevice.rowKey);
            // Settings come from the device's stored settings history, not from the GET_SETTINGS
            // response payload.
            SettingsResponse settingsResponse = (sh == null) ? null : sh.parseSettings();
            if (settingsResponse == null) {
                deviceComfortSettings.clear();
            } else {
                // Both ramp enable and ramp time are required; if either is missing, all device
                // comfort values are cleared. currentSettings is still replaced below in that
                // case.
                if (settingsResponse.getRampEnable() == null) {
                    deviceComfortSettings.clear();
                } else if (settingsResponse.getRampTime() == null) {
                    deviceComfortSettings.clear();
                } else {
                    deviceComfortSettings.rampEnable = settingsResponse.getRampEnable();
                    deviceComfortSettings.rampTime = settingsResponse.getRampTime();
                    deviceComfortSettings.eprEnabled = settingsResponse.getEprEnabled();
                    deviceComfortSettings.smartStart = settingsResponse.getSmartStart();
                    deviceComfortSettings.smartStop = settingsResponse.getSmartStop();

                    // Clear out any previously pending requested settings that have now been committed to the device:
                    if (requestedComfortSettings.rampTime == deviceComfortSettings.rampTime) {
                        requestedComfortSettings.rampTime = null;
                    }
                    if (requestedComfortSettings.eprEnabled == deviceComfortSettings.eprEnabled) {
                        requestedComfortSettings.eprEnabled = null;
                    }
                    if (requestedComfortSettings.smartStart == deviceComfortSettings.smartStart) {
                        requestedComfortSettings.smartStart = null;
                    }
                    if (requestedComfortSettings.smartStop == deviceComfortSettings.smartStop) {
                        requestedComfortSettings.smartStop = null;
                    }
                }
            }
            // Replaced even when parsing gave null, so a missing history leaves currentSettings
            // null and the ramp text empty.
            currentSettings = settingsResponse;
            sleepScreenView.setSettings(currentSettings, currentFlowGenState.isRunning());
        }
    }

    // Analytics and Logs
    private void logViewAppAnalytics(String screenName, SleepScreenView.RunningMode runningMode) {

        // Strips the prefixes and suffixes and uppercases the rest. For example, a class named
        // RMONSleepScreenActivity becomes SLEEPSCREEN, which gives the event
        // LAUNCH_SCREEN_SLEEPSCREEN.
        String formattedName = screenName.replace("RMON", "").replace("View", "").replace("Activity", "");

        formattedName = formattedName.trim();
        formattedName = formattedName.toUpperCase();

        Map<String, String> params = new HashMap<>();
        // Only the hour is reported; for example, 23:45 local time gives "23:00".
        String time = new DateTime(System.currentTimeMillis()).getHourOfDay() + ":00";
        params.put(AnalyticsEvent.AnalyticsParam.LOCAL_TIME.name(), time);
        params.put(AnalyticsEvent.AnalyticsParam.SLEEP_SCREEN_TYPE.name(), runningMode.name());

        AnalyticsTracker.getInstance().logEventWithParams(AnalyticsEvent.LAUNCH_SCREEN_.name() + formattedName, params);
    }

    private static void log(String message) {
        // Every presenter log entry goes under the UserAction category.
        AppLogger.logEvent(AppLogger.LogCategory.UserAction, message);
    }

    // Callbacks
    protected final ResponseCallback<IpcResponse> fgStateChangeCallback = new ResponseCallback<IpcResponse>() {
        // On success only the running mode is re-synced with the live device state; streams and
        // navigation wait for processFlowGenState. A failure shows an error dialog with the
        // USER_ACTION timeout.
        @Override
        public void onResponse(RmonResponse<IpcResponse> rmonResponse) {
            if (rmonResponse.successful) {

                checkMode(IpcManager.getInstance().connectionStatus.flowGenState);
            } else {
                sleepScreenView.showErrorDialog(rmonResponse, BaseBluetoothActivity.TimeoutDialog.USER_ACTION);
            }
        }
    };


    /**
     * After a successful SET the settings are fetched again, and GetSettingsCallback then
     * reconciles pending values with the stored ones. Analytics records both outcomes, and on
     * failure the pending values stay in place.
     */
    protected final ResponseCallback<IpcResponse> setSettingsCallback = new ResponseCallback<IpcResponse>() {
        @Override
        public void onResponse(RmonResponse<IpcResponse> response) {
            if (response.successful) {
                // Load the view with updated settings:
                AnalyticsTracker.logEventWithMode(AnalyticsEvent.PATIENT_SETTINGS_SENT_SUCCESS, currentUserMode);
                IpcManager.sendCommandWithCallback(IpcCommand.GET_SETTINGS, SettingsRequestHandler.buildRequestBundle(), new GetSettingsCallback(BaseBluetoothActivity.TimeoutDialog.USER_ACTION));
            } else {
                AnalyticsTracker.logEventWithMode(AnalyticsEvent.PATIENT_SETTINGS_SENT_ERROR, currentUserMode);
                sleepScreenView.showErrorDialog(response, BaseBluetoothActivity.TimeoutDialog.USER_ACTION);
            }
        }
    };

    /**
     * Stream request callback that only handles errors.
     */
    protected final ResponseCallback<IpcResponse> onlyErrorCallback = new ResponseCallback<IpcResponse>() {
        @Override
        public void onResponse(RmonResponse<IpcResponse> response) {
            // Successful stream start or stop replies need no action; only failures reach the
            // view, and they use the NONE timeout dialog.
            if (!response.successful) {
                sleepScreenView.showErrorDialog(response, BaseBluetoothActivity.TimeoutDialog.NONE);
            }
        }
    };

    /**
     * Holds which timeout dialog to show on failure: DEFAULT for loads from requestFGSettings and
     * USER_ACTION after a user's SET. On success it refreshes the comfort settings from the
     * database.
     */
    protected class GetSettingsCallback implements ResponseCallback<IpcResponse> {

        private final BaseBluetoothActivity.TimeoutDialog timeoutDialog;

        public GetSettingsCallback(BaseBluetoothActivity.TimeoutDialog timeoutDialog) {
            this.timeoutDialog = timeoutDialog;
        }

        @Override
        public void onResponse(RmonResponse<IpcResponse> response) {
            if (response.successful) {
                refreshDeviceComfortSettings();
            } else {
                sleepScreenView.showErrorDialog(response, timeoutDialog);
            }
        }
    }
}
