/*
 * Joins the RMON listener, the presenter role for SleepScreenView, and the click callbacks of the
 * comfort-settings, mask-fit and therapy fragments, so one object serves the whole sleep screen.
 */
package com.dorvedor.mon.ui.sleep;

import com.dorvedor.mon.ipc.rmon.RmonListener;
import com.dorvedor.mon.ui.base.Presenter;

public interface SleepScreenPresenter extends RmonListener, Presenter<SleepScreenView>,
        RMONComfortSettingsFragment.OnFragmentInteractionListener,
        RMONMaskFitFragment.OnFragmentInteractionListener,
        RMONTherapyFragment.OnFragmentInteractionListener {

    void onBackPressed();

    void onSelectRunningMode(SleepScreenView.RunningMode runningMode);
}
