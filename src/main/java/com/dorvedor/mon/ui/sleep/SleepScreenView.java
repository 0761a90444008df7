/*
 * Contract the sleep screen's host fulfils. The presenter drives it through these calls, and
 * fragments such as RMONTherapyFragment reach the presenter through getPresenter. The pressure,
 * settings and connection setters take the same arguments as the matching RMONTherapyFragment
 * setters.
 */
package com.dorvedor.mon.ui.sleep;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ui.base.BaseView;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;

public interface SleepScreenView extends BaseView {

    /**
     * Narrows the presenter type from BaseView, so fragments can use the result as their click
     * listener without a cast.
     */
    @Override
    SleepScreenPresenter getPresenter();

    void createView(Bundle savedInstanceState, FlowGenState currentState, SettingsResponse lastSettings);

    void dispatchRmonNotification(final RmonNotification notification);

    void setRunningMode(RunningMode mode);

    void setDrawerEnable(boolean enable);

    void setCloseEnable(boolean enable);

    void setCurrentPressure(float pressure);

    void setSettings(SettingsResponse settings, boolean therapyRunning);

    void setRampTimeRemaining(String time);

    void setCurrentConnectionStatus(FlowGenState flowGenStatus, SettingsResponse settings);

    void showDialog(RMONDialogFragment fragment);

    void startDashboardActivity();

    void showFGStatusActivity();

    void finish(int flyInAnimation, int flyOutAnimation);

    void showComfortSettings(final FlowGenState currentState, final SettingsResponse lastSettings);

    void dismissComfortSettings(final RunningMode runningMode);

    void setMaskSeal(float quality);

    /**
     * Passed to onSelectRunningMode and dismissComfortSettings to say which panel is active.
     */
    public enum RunningMode {
        THERAPY, MASK_FIT
    }

    public enum UserMode {
        PATIENT, CLINICAL
    }
}
