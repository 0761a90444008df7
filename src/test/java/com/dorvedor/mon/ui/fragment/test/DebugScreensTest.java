package com.dorvedor.mon.ui.fragment.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.preference.ListPreference;
import android.preference.PreferenceFragment;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The debug screens: nothing in the app shows them, so this test hosts them as a debug build's activity would. */
@RunWith(RobolectricTestRunner.class)
public class DebugScreensTest {
    /** Shows the screen in an activity of its own; the caller leaves it (one debug screen at a time). */
    private ActivityController<Activity> host(PreferenceFragment fragment) {
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).setup();
        controller.get().getFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ShadowLooper.idleMainLooper();
        assertTrue(fragment.isResumed());
        assertTrue(fragment.getPreferenceScreen().getPreferenceCount() > 0);
        return controller;
    }

    @Test
    public void eachDebugScreenShowsItsPreferencesAndAChangeIsStored() {
        host(new AppSettingsFragment()).pause().stop().destroy();
        host(new SimulatedSettingsFragment()).pause().stop().destroy();
        PreferenceFragment server = new AppServerFragment();
        host(server);
        ListPreference environment = (ListPreference) server.getPreferenceScreen().getPreference(0);
        environment.setValue("2"); // relayed to the service as APP_SETTINGS by the screen's listener
        assertEquals("2", server.getActivity().getSharedPreferences(SharedPrefsNames.getAppPreferencesName(), 0)
                .getString(environment.getKey(), null));
    }
}
