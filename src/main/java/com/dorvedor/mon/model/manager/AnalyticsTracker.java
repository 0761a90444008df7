package com.dorvedor.mon.model.manager;

import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ui.sleep.SleepScreenView;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent;
import com.dorvedor.mon.utils.json.TimeUtils;
import com.flurry.android.FlurryAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * <b>Description</b> AnalyticsTracker
 * <p>
 * This is the interface to the analytics gateway. Events are only sent while logging is enabled.
 */
public final class AnalyticsTracker {
    protected static AnalyticsTracker instance;
    /**
     * Off by default; nothing is sent until a caller sets this to true.
     */
    public boolean loggingEnabled = false;
    public boolean sessionKey;

    public static synchronized AnalyticsTracker getInstance() {
        if (instance == null) {
            instance = new AnalyticsTracker();
        }
        return instance;
    }

    /**
     * Logs the event with the current fg state and the given app mode.
     */
    public static void logEventWithMode(AnalyticsEvent event, SleepScreenView.UserMode mode) {
        // The connection state is read from IpcManager at call time, so the value reflects the
        // moment the event is logged.
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(AnalyticsEvent.AnalyticsParam.FG_STATE.name(), IpcManager.getInstance().connectionStatus.flowGenState.name());
        parameters.put(AnalyticsEvent.AnalyticsParam.APP_MODE.name(), mode.name());
        AnalyticsTracker.getInstance().logEvent(event, parameters);
    }

    public static void logEventWithDaysSinceLaunch(AnalyticsEvent event, SleepScreenView.UserMode mode) {
        Map<String, String> parameters = new HashMap<String, String>();
        parameters.put(AnalyticsEvent.AnalyticsParam.APP_MODE.name(), mode.name());
        // Sent as a decimal string because all parameter values are strings.
        parameters.put(AnalyticsEvent.AnalyticsParam.DAYS_SINCE_FIRST_LAUNCH.name(), Integer.toString(TimeUtils.getDaysSinceFirstLaunch()));
        AnalyticsTracker.getInstance().logEvent(event, parameters);
    }

    public final void startTimedEvent(AnalyticsEvent event) {
        String realValue = event.name();
        if (loggingEnabled) {
            FlurryAgent.logEvent(realValue, true);
        }
    }

    public final void endTimedEvent(AnalyticsEvent event) {
        String realValue = event.name();
        // The end call is skipped while logging is disabled, just as the start is skipped in
        // logEventWithParams.
        if (loggingEnabled) {
            "logging flurry end time event: ".concat(String.valueOf(realValue));
            FlurryAgent.endTimedEvent(realValue);
        }
    }

    /**
     * Passes null parameters, which takes the no-parameter branch below.
     */
    public final void logEvent(AnalyticsEvent event) {
        logEventWithParams(event.name(), null);
    }

    public final void logEvent(AnalyticsEvent event, Map<String, String> params) {
        logEventWithParams(event.name(), params);
    }

    /**
     * Sends the named event, with parameters if given, while logging is enabled.
     *
     * @param eventName The event name.
     * @param params    These will be available as dimensions of each event. Optional. Pass a map of parameters
     */
    public final void logEventWithParams(String eventName, Map<String, String> params) {
        if (!loggingEnabled) {
            return;
        }
        "logging flurry event: ".concat(String.valueOf(eventName));
        // A null map and a map of parameters take two separate calls. An empty map still goes
        // through the parameter branch.
        if (params == null) {
            FlurryAgent.logEvent(eventName);
        } else {
            FlurryAgent.logEvent(eventName, params);
        }
    }
}
