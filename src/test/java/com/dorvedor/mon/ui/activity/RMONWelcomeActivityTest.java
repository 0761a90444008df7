/*
 * Drives the welcome screen under Robolectric to check that Continue works only while the terms
 * box is ticked, and that a successful Continue stores the answers and opens three screens at
 * once. The single test builds the activity and accepts through the privacy dialog shown on start.
 * It then unticks the box to show that Continue does nothing. Finally it ticks the box again and
 * reads the started intents off the application's shadow.
 */
package com.dorvedor.mon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.app.Application;
import android.widget.CheckBox;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.utils.preferences.BasePreferences;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RMONWelcomeActivityTest {

    /** Continue goes on only with the terms box ticked (the cookie box is optional), storing both answers. */
    @Test
    public void termsBoxGatesContinueToStatusOverGuidedSetupOverDashboard() {
        Application app = RuntimeEnvironment.getApplication();
        RMONWelcomeActivity welcome = Robolectric.buildActivity(RMONWelcomeActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        CheckBox cookies = welcome.findViewById(R.id.cookies_confirmation_checkbox_button);
        CheckBox terms = welcome.findViewById(R.id.welcome_confirmation_checkbox_button);
        assertFalse(terms.isChecked());
        // The button's alpha is what the test reads as its state, and a delta of 0 demands the
        // exact constant.
        assertEquals(UiUtils.ALPHA_DISABLE_VALUE, welcome.findViewById(R.id.welcome_continue_button).getAlpha(), 0);

        // The privacy dialog's agree ticks the terms box; unticking it again dims Continue, which then does nothing.
        AlertDialog privacy = (AlertDialog) ShadowAlertDialog.getLatestDialog();
        // The dialog's views live in its window, not in the activity, so the agree view is looked
        // up there.
        privacy.getWindow().findViewById(R.id.tv_agree).performClick();
        assertTrue(terms.isChecked());
        assertEquals(UiUtils.ALPHA_ENABLE_VALUE, welcome.findViewById(R.id.welcome_continue_button).getAlpha(), 0);
        // This unticks the terms box that the dialog's agree had ticked, and toggles the cookie
        // box, so Continue is tried with the terms unticked.
        terms.performClick();
        cookies.performClick();
        welcome.findViewById(R.id.welcome_continue_button).performClick();
        ShadowLooper.idleMainLooper();
        ShadowApplication started = Shadows.shadowOf(app);
        // Nothing was queued, so the dimmed Continue started no screen.
        assertNull(started.getNextStartedActivity());
        assertFalse(welcome.isFinishing() || BasePreferences.hasAcceptedCurrentTerms(app));

        terms.performClick();
        // With the terms ticked again, the same click now goes through.
        welcome.findViewById(R.id.welcome_continue_button).performClick();
        ShadowLooper.idleMainLooper();
        // the most recent first: the status screen on top, then guided setup, then the dashboard below
        for (Class<?> screen : new Class<?>[]{RMONFGStatusActivity.class, RMONSelectMaskActivity.class, RMONDashboardActivity.class}) {
            // Each call removes and returns the most recently started intent. A missing start
            // gives null, and the test then fails with a NullPointerException rather than an
            // assertion message.
            assertEquals(screen.getName(), started.getNextStartedActivity().getComponent().getClassName());
        }
        assertTrue(welcome.isFinishing() && BasePreferences.hasAcceptedCurrentTerms(app));
        assertFalse(BasePreferences.areCookiesAccepted());
    }
}
