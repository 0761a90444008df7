/*
 * Base for sleep-screen fragments. It defines shared argument keys for flow generator settings and
 * state, a helper that packs both into a Bundle, and an isAlive check for use before touching the
 * activity.
 */
package com.dorvedor.mon.ui.sleep;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.ipc.command.IpcErrors;

public class BaseSleepFragment extends Fragment implements IpcErrors {
    protected static final String FG_SETTINGS = "com.dorvedor.mon.ui.sleep.fg_settings";
    protected static final String FLOWGEN_STATE = "com.dorvedor.mon.ui.sleep.flowgen_state";

    /**
     * Returns a Bundle holding the settings under FG_SETTINGS and the state under FLOWGEN_STATE;
     * readers must use the same keys.
     */
    protected static Bundle getBundle(FlowGenState fgState, SettingsResponse fgSettings) {
        RMONTherapyFragment fragment = new RMONTherapyFragment();
        Bundle args = new Bundle();
        args.putSerializable(FG_SETTINGS, fgSettings);
        args.putSerializable(FLOWGEN_STATE, fgState);
        fragment.setArguments(args);
        return args;
    }

    /**
     * True only while the fragment is added and has a non-null activity; check it before work that
     * needs the activity, such as callbacks that may arrive after detach.
     */
    protected boolean isAlive() {
        return isAdded() && getActivity() != null;
    }
}
