/*
 * Application object holding process-wide state: a static instance, the process kind, and the app
 * state derived from a stored security-update value. It wraps the base context with a fixed locale
 * and initialises TrustKit from the network security configuration. Activity resume and pause
 * calls feed a one-second timer that decides when the app counts as backgrounded, sending
 * APP_STATE to the service only on real foreground and background changes. It also records
 * first-launch data and reports app version details.
 */
package com.dorvedor.mon.ui.base;

import android.app.Application;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import com.datatheorem.android.trustkit.TrustKit;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.AppState;
import com.dorvedor.mon.bluetooth.rpc.notification.SubscriptionNotification;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.RmonSubscriptionNotification;
import com.dorvedor.mon.ipc.rmon.handler.AppSettingsHandler;
import com.dorvedor.mon.ipc.rmon.handler.AppStateHandler;
import com.dorvedor.mon.utils.LocaleHelper;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.json.TimeUtils;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import com.dorvedor.mon.utils.preferences.BasePreferences;
import com.dorvedor.mon.utils.preferences.ServicePreferences;

import java.util.Date;
import java.util.TimeZone;
import java.util.Timer;
import java.util.TimerTask;

import org.acra.ACRA;
import org.acra.ReportingInteractionMode;
import org.acra.annotation.ReportsCrashes;

/**
 * ACRA crash-reporting settings: in toast mode a crash is signalled to the user with the
 * unknown_error string.
 */
@ReportsCrashes(
    mailTo = "crash.reports@mailhost.example",
    mode = ReportingInteractionMode.TOAST,
    resToastText = R.string.unknown_error)


/**
 * represents Application
 */
public class RMONApplication extends Application {

    /**
     * Chooses which preferences store updateAppStatus reads, the app's or the service's. It
     * defaults to APP.
     */
    private RMONProcess process = RMONProcess.APP;
    /**
     * Assigned in onCreate, so getInstance returns null before the application has been created.
     */
    private static RMONApplication ourInstance;
    private AppState appState;

    public AppState getAppState() {
        return appState;
    }

    public void setAppState(AppState appState) {
        this.appState = appState;
    }

    public RMONProcess getProcess() {
        return this.process;
    }

    public void setProcess(RMONProcess process) {
        this.process = process;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        ourInstance = this;
        // Certificate pinning rules come from the app's network security configuration resource.
        TrustKit.initializeWithNetworkSecurityConfiguration(this);
    }


    @Override
    protected void attachBaseContext(Context base) {
        // Every component context derives from this base, so the locale helper's fixed "zh" tag
        // applies app-wide.
        super.attachBaseContext(LocaleHelper.setLocale(base, "zh"));
    }

    public static synchronized RMONApplication getInstance() {
        return ourInstance;
    }

    public enum RMONProcess {
        APP, // android app
        SERVICE // android service
    }


    /**
     * Update the app state from the stored security update version
     */
    public void updateAppStatus() {
        // update the state to latest
        BasePreferences basePreferences = this.process == RMONProcess.APP ? AppPreferences.getAppInstance() : ServicePreferences.getServiceInstance();

        int preVer = basePreferences.getIntOrDefault("com.dorvedor.mon.app.preferences.app_security_update_needed", 0);
        int curVer = RMONApplication.getInstance().getAppVersionCode();
        // The update is required when the stored value equals the current version code. Example:
        // stored 42 and current 42 gives APP_SECURITY_UPDATE_REQUIRED. Stored 41 gives NORMAL and
        // rewrites the stored value to 0.
        if (preVer == curVer) {
            // need app update
            this.appState = AppState.APP_SECURITY_UPDATE_REQUIRED;
        } else {
            appState = AppState.NORMAL;

            basePreferences.putInteger("com.dorvedor.mon.app.preferences.app_security_update_needed", 0);
        }
    }

    public boolean checkAppUpgrade() {
        return this.appState == AppState.APP_SECURITY_UPDATE_REQUIRED;
    }

    private void setupACRA() {
        ACRA.init(this);
    }

    /**
     * Starts true so the first resume sends a foreground APP_STATE. It is volatile because the
     * transition timer writes it on its own thread.
     */
    private volatile boolean isInBackground = true;

    public void appFirstLaunch() {
        // set the app first launch timestamp
        AppPreferences prefs = AppPreferences.getAppInstance();
        // The offset is computed for the default time zone at the current instant, stored locally,
        // and then pushed to the service's preference store through APP_SETTINGS. This keeps both
        // processes on the same value.
        prefs.putLong("com.dorvedor.mon.app.preferences.app_first_launch_timestamp", System.currentTimeMillis());
        // set the fixed time offset pref
        TimeZone timeZone = TimeZone.getDefault();
        Date currentDate = new Date();
        prefs = AppPreferences.getAppInstance();
        int fixedTime = TimeUtils.getOffsetMinutes(timeZone, currentDate);

        prefs.putInteger("com.dorvedor.mon.app.preferences.default_timezone", fixedTime);
        // Clears TimeUtils' cached values so later conversions read the newly stored offset.
        TimeUtils.resetCache();
        AppLogger.LogCategory ipc = AppLogger.LogCategory.IPC;
        AppLogger.logEvent(ipc, "App fixed time zone offset set to " + fixedTime + ". Fixed time offset sent to service.");
        IpcManager.sendCommandWithBundle(IpcCommand.APP_SETTINGS, AppSettingsHandler.createIntSettingsBundle("com.dorvedor.mon.app.preferences.default_timezone", fixedTime, "com.dorvedor.mon.service.preferences"));

        AppLogger.logEvent(AppLogger.LogCategory.UserAction, "Fixed time zone offset set to " + fixedTime);
    }

    public String getAppVersion() {
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(
                getApplicationContext().getPackageName(), 0);
            return info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // A lookup failure yields an empty name, and the version-code variant below yields -1.
            return "";
        }
    }


    public int getAppVersionCode() {
        PackageManager manager = getApplicationContext().getPackageManager();
        PackageInfo info;
        try {
            info = manager.getPackageInfo(
                getApplicationContext().getPackageName(), 0);
            return info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
    }

    /**
     * this is an async call to the service
     */
    public void onActivityResumed() {
        // Only a resume after a real background period notifies the service; switching between
        // activities within the one-second window sends nothing.
        if (isInBackground) {
            // Since isInBackground is true here, the bundle carries false, which reports the
            // foreground state.
            IpcManager.sendCommandWithCallback(IpcCommand.APP_STATE, AppStateHandler.createBackgroundStateBundle(!isInBackground), new ResponseCallback<IpcResponse>() {
                @Override
                public void onResponse(RmonResponse<IpcResponse> response) {
                    if (!response.successful) {
                        return;
                    }

                    final Bundle data = response.content.data;
                    // simulate an unsolicited notification
                    String serializedNotification = data.getString("KEY_ERROR_NOTIFICATION");
                    // A failed response or one without a serialized error notification ends here.
                    if (serializedNotification == null || serializedNotification.isEmpty()) {
                        return;
                    }

                    // post the notification after a short delay
                    final SubscriptionNotification notification = GsonFactory.createGson().fromJson(serializedNotification, SubscriptionNotification.class);


                    // Waits one transition period, then replays the notification only if the flow
                    // generator is ready at that moment.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            final IpcManager ipcManager = IpcManager.getInstance();
                            boolean connectEvent = ipcManager.connectionStatus.flowGenState.isReady();
                            if (connectEvent) {
                                ipcManager.handleRmonNotification(new RmonSubscriptionNotification(notification.getSubscriptionId(), notification));
                            }
                        }
                    }, ACTIVITY_TRANSITION_TIME);

                }
            });
        }
        // Cancels any pending background timer and marks the app foreground, whether or not a
        // message was sent.
        stopActivityTransitionTimer();
    }


    public void onActivityPaused() {
        // Backgrounding is deferred: the app counts as backgrounded only if no resume cancels the
        // timer within ACTIVITY_TRANSITION_TIME.
        startActivityTransitionTimer();
    }

    /**
     * Milliseconds used both as the pause-to-background delay and as the replay delay for
     * notifications after resume.
     */
    private static final int ACTIVITY_TRANSITION_TIME = 1000;
    private Timer activityTransitionTimer;
    private TimerTask activityTransitionTimerTask;

    private void startActivityTransitionTimer() {
        this.activityTransitionTimer = new Timer();
        this.activityTransitionTimerTask = new TimerTask() {
            public void run() {
                // Runs on the Timer's thread, sets the flag and sends the background APP_STATE
                // without waiting for a response.
                isInBackground = true;
                IpcManager.sendCommandWithBundle(IpcCommand.APP_STATE, AppStateHandler.createBackgroundStateBundle(isInBackground));
            }
        };

        this.activityTransitionTimer.schedule(activityTransitionTimerTask, ACTIVITY_TRANSITION_TIME);
    }

    private void stopActivityTransitionTimer() {
        // Both the task and the timer are cancelled, so a resume within one second prevents the
        // background report.
        if (this.activityTransitionTimerTask != null) {
            this.activityTransitionTimerTask.cancel();
        }

        if (this.activityTransitionTimer != null) {
            this.activityTransitionTimer.cancel();
        }

        isInBackground = false;
    }

    public boolean isAppInBackground() {
        new StringBuilder("isInBackground isInBackground=").append(isInBackground);
        return isInBackground;
    }
}
