package com.dorvedor.mon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Intent;
import com.dorvedor.mon.bluetooth.DeviceLinkTest;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.section.hme.RMONHmeCurrentSettingsActivity;
import com.dorvedor.mon.ui.section.hme.RMONHmeDeviceSettingsActivity;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** The launcher sends each kind of launch to its first screen, with the clean launch flag. */
@RunWith(RobolectricTestRunner.class)
public class RMONLaunchActivityTest {
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void outsideClinicalMode() {
        // One JVM holds both processes' preference statics, and a previous test's service thread may still relay its
        // last clinical-mode setting: each launch here starts outside clinical mode unless the test turns it on.
        AccountManager.setClinicalMode(false);
    }

    @After
    public void disconnect() {
        IpcManager.getInstance().connectionStatus = new DeviceConnectionStatus();
    }

    /** Starts the launcher as the home screen does; returns the class names of the screens it opened, the bottom one first. */
    private String launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        RMONLaunchActivity launcher = Robolectric.buildActivity(RMONLaunchActivity.class, launch).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(launcher.isFinishing());
        String opened = "";
        Intent next = null;
        for (Intent started; (started = Shadows.shadowOf(app).getNextStartedActivity()) != null; next = started) { // the top one first
            opened = (started.getComponent().getClassName() + " " + opened).trim();
        }
        assertTrue(next.getBooleanExtra(BaseActivity.CLEAN_LAUNCH, false));
        return opened;
    }

    @Test
    public void firstLaunchRecordsItselfAndOpensWelcome() {
        assertEquals(RMONWelcomeActivity.class.getName(), launch());
        assertNotEquals(0, AppPreferences.getLongOrDefault("com.dorvedor.mon.app.preferences.app_first_launch_timestamp", 0));
    }

    @Test
    public void acceptedTermsOpenDashboardUnderTheAccountScreensUntilLoggedIn() {
        AccountManager.getInstance().setTermsAndPrivacyAccepted(app.getResources(), true); // as the welcome screen's Continue
        String dashboard = RMONDashboardActivity.class.getName();
        assertEquals(dashboard + " " + RMONRegistrationActivity.class.getName(), launch());
        AccountManager.setHasToValidateEmail(true); // as the registration when it succeeds
        assertEquals(dashboard + " " + RMONValidateEmailActivity.class.getName(), launch());
        AccountManager.setLoggedIn(); // as the e-mail check's Continue
        AccountManager.setHasToValidateEmail(false);
        assertEquals(dashboard, launch());
    }

    @Test
    public void clinicalModeOpensHmeSettingsByConnection() throws Exception {
        AccountManager.setClinicalMode(true);
        assertEquals(RMONHmeDeviceSettingsActivity.class.getName(), launch());
        new DeviceLinkTest().authenticate(); // a ready device
        assertEquals(RMONHmeCurrentSettingsActivity.class.getName(), launch());
    }
}
