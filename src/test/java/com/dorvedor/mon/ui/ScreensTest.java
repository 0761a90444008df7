/*
 * Opens each activity declared in the manifest and asserts that it stays open and shows its main
 * view, then exercises guided setup's page dots and help icon. For each screen,
 * asItsCallersStartIt fills in the intent extras and a fresh DeviceConnectionStatus and returns
 * the id of the view to look for. The status is installed on the IpcManager singleton before the
 * activity is built, because screens read the connection state from there. The @After method
 * resets that shared status so one test's connected state does not carry into the next.
 */
package com.dorvedor.mon.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.model.manager.MaskModelRegistry;
import com.dorvedor.mon.ui.activity.RMONGuidedSetupActivity;
import com.dorvedor.mon.ui.activity.RMONGuidedSetupHelpActivity;
import com.dorvedor.mon.ui.activity.RMONLaunchActivity;
import com.dorvedor.mon.ui.activity.RMONMoreDetailsActivity;
import com.dorvedor.mon.ui.adapter.SupportModel;
import com.dorvedor.mon.ui.base.BaseActivity;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Every screen of the manifest opens, as its callers start it, and shows its main view. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    /**
     * Used as the connected device's fgIdentifier and as the device row that the completed-upgrade
     * screen looks up.
     */
    private static final String DEVICE = "00:11:22:33:44:55";

    @After
    public void disconnect() {
        // IpcManager is a singleton, so a connected state left by one screen would otherwise leak
        // into the next test.
        IpcManager.getInstance().connectionStatus = new DeviceConnectionStatus();
    }

    @Test
    public void everyActivityOfTheManifestOpensAndShowsItsMainView() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_ACTIVITIES lists every declared activity, so adding a screen without a case below
        // fails through the default AssertionError.
        for (ActivityInfo info : app.getPackageManager().getPackageInfo(app.getPackageName(), PackageManager.GET_ACTIVITIES).activities) {
            if (info.name.equals(RMONLaunchActivity.class.getName())) continue; // routes and finishes: RMONLaunchActivityTest
            // asSubclass throws if a manifest entry is not an Activity.
            Class<? extends Activity> type = Class.forName(info.name).asSubclass(Activity.class);
            Intent intent = new Intent(app, type);
            // Starts disconnected; only cases that call connect change it.
            DeviceConnectionStatus status = new DeviceConnectionStatus();
            int mainView = asItsCallersStartIt(type.getSimpleName(), intent, status);
            // Installed after the switch has filled it in and before the build, so the screen's
            // onCreate sees it.
            IpcManager.getInstance().connectionStatus = status;
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs posted work, so a screen that finishes itself or hides its view in a posted
            // task is caught below.
            ShadowLooper.idleMainLooper();
            assertFalse(info.name, activity.isFinishing());
            View view = activity.findViewById(mainView);
            // isShown also requires every ancestor to be visible and the view to be attached to a
            // window.
            assertTrue(info.name, view != null && view.isShown());
        }
    }

    /** Guided setup: its dots show the current page apart, and a step that calls for help opens it from the icon. */
    @Test
    public void guidedSetupShowsItsPagesAndAStepsHelp() {
        // Set before the activity is built, matching the RMONGuidedSetupActivity case below.
        MaskModelRegistry.getInstance().getRegistrationData().setMaskTypeId(1); // as the mask choice saves it
        RMONGuidedSetupActivity setup = Robolectric.buildActivity(RMONGuidedSetupActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        ViewGroup dots = setup.findViewById(R.id.guided_setup_page_indicator);
        // Pages 1 and 2 are both non-current and share a color, while the current page 0 differs.
        assertEquals(dot(dots, 1), dot(dots, 2));
        assertTrue(dot(dots, 0) != dot(dots, 1) && dot(dots, 1) != Color.WHITE); // on the white page
        View help = setup.findViewById(R.id.header_imageview_help);
        assertFalse(help.isShown()); // fitting the mask
        ((ViewPager) setup.findViewById(R.id.guided_setup_view_pager)).setCurrentItem(1); // adjusting it
        // Lets the page change run its updates before the help icon's visibility is read.
        ShadowLooper.idleMainLooper();
        assertTrue(help.isShown());
        help.performClick();
        // Help opens for a result; its recorded intent is reused to build the help page, so the
        // extras the setup screen passed decide the title.
        Intent open = Shadows.shadowOf(setup).getNextStartedActivityForResult().intent;
        RMONGuidedSetupHelpActivity page = Robolectric.buildActivity(RMONGuidedSetupHelpActivity.class, open).setup().get();
        // The leak help title shows that the adjusting step's help was passed on.
        assertEquals(page.getString(R.string.guided_setup_leak_help_title), ((TextView) page.findViewById(R.id.equipment_setup_title)).getText().toString());
    }

    private static int dot(ViewGroup dots, int page) {
        // Reads the solid color of the page-th dot's background; throws if that background is not
        // a GradientDrawable.
        return ((GradientDrawable) dots.getChildAt(page).getBackground()).getColor().getDefaultColor();
    }

    /** Gives the intent and the connection state that the screen's callers start it with; returns its main view's id. */
    private static int asItsCallersStartIt(String screen, Intent intent, DeviceConnectionStatus status) {
        // Matched on the simple class name, so renaming an activity sends it to the default case.
        switch (screen) {
            case "RMONAppUpdateActivity": // the launcher, or any screen on APP_UPGRADE_REQUIRED (modal)
                // Modal screens are started with the close-style navigation.
                intent.putExtra(BaseActivity.NAVIGATION_TYPE, BaseActivity.NavigationType.MODAL_CLOSE);
                return R.id.app_version_label;
            case "RMONAuthenticationActivity": // a connected device that is not authenticated
                intent.putExtra(BaseActivity.NAVIGATION_TYPE, BaseActivity.NavigationType.MODAL_CLOSE);
                // Gives the screen the unauthenticated device it is opened for.
                connect(status, FlowGenState.NOT_AUTHENTICATED);
                return R.id.manual_key_continue_button;
            case "RMONConnectionHelpActivity":
                // Sets the help-type flag that callers pass to this screen.
                intent.putExtra("com.dorvedor.mon.ui.base.help_type", true);
                return R.id.connection_help_flashing;
            case "RMONDashboardActivity":
                // Opened as a fresh launch, as its callers start it.
                intent.putExtra(BaseActivity.CLEAN_LAUNCH, true);
                return R.id.scoreCircle;
            case "RMONDateNavigatorActivity":
                return R.id.date_navigator_recycler_view;
            case "RMONFGStatusActivity":
                return R.id.connect_button_continue;
            case "RMONFirmwareUpgradeActivity":
                intent.putExtra(BaseActivity.NAVIGATION_TYPE, BaseActivity.NavigationType.MODAL_CLOSE);
                return R.id.firmware_upgrade_update_button;
            case "RMONFirmwareUpgradeCompletedActivity": // on UPGRADE_COMPLETED of a device the app knows
                intent.putExtra(BaseActivity.NAVIGATION_TYPE, BaseActivity.NavigationType.MODAL_CLOSE);
                connect(status, FlowGenState.UPGRADE_COMPLETED);
                // Creates the database row for DEVICE before the screen opens.
                DatabaseManager.getInstance().getOrCreateFgDevice(DEVICE);
                return R.id.firmware_upgrade_continue_button;
            case "RMONFirmwareUpgradeFailedActivity":
                return R.id.firmware_upgrade_failed_oh_well_label;
            case "RMONFirmwareUpgradeInterruptedActivity":
                return R.id.firmware_upgrade_interrupted_try_again_label;
            case "RMONGuidedSetupActivity": // after a mask is chosen
                MaskModelRegistry.getInstance().getRegistrationData().setMaskTypeId(1);
                return R.id.guided_setup_view_pager;
            case "RMONGuidedSetupHelpActivity": // a step's help icon, with that step's help (here none)
                return R.id.guided_setup_help_exit_button;
            case "RMONLoginActivity":
                // Prefills the email field, as a caller that already knows the address would.
                intent.putExtra("com.dorvedor.mon.ui.signin.email", "patient@example.com");
                return R.id.login_button_sign_in;
            case "RMONMoreActivity":
                return R.id.recycler_view_support;
            case "RMONMoreDetailsActivity":
                // The fragment extra chooses which detail list is shown, here the about-app list.
                intent.putExtra(RMONMoreDetailsActivity.FRAGMENT_TO_NAVIGATE, SupportModel.Type.ABOUT_APP);
                intent.putExtra(RMONMoreDetailsActivity.TITLE_LABEL, "About");
                return R.id.recycler_view_about_app;
            case "RMONRegistrationActivity":
                return R.id.connected_done_button;
            case "RMONSelectMaskActivity":
                return R.id.select_mask_model_list;
            case "RMONValidateEmailActivity":
                return R.id.validate_email_continue_button;
            case "RMONWebViewActivity":
                // Points the web view at a bundled asset page.
                intent.setData(Uri.parse("file:///android_asset/terms_of_use.html"));
                return R.id.webview;
            case "RMONWelcomeActivity":
                intent.putExtra(BaseActivity.CLEAN_LAUNCH, true);
                return R.id.welcome_continue_button;
            case "RMONHmeConnectActivity":
                return R.id.connect_button_continue;
            case "RMONHmeConnectedActivity": // a ready device
                // STANDBY stands for a ready device; the current-settings case below uses the same
                // state.
                connect(status, FlowGenState.STANDBY);
                return R.id.hme_connected_disconnect_button;
            case "RMONHmeCurrentSettingsActivity":
                connect(status, FlowGenState.STANDBY);
                return R.id.recycler_view_device_settings;
            case "RMONHmeDeviceSettingsActivity":
                // No device is connected here, so the screen's no-device view is the one expected.
                return R.id.hme_device_settings_no_device;
            case "RMONHmeSupportActivity":
                return R.id.hme_recycler_view_support;
            case "RMONHmeWelcomeActivity":
                return R.id.clinical_welcome_continue;
            case "RMONSleepActivity":
                return R.id.activity_sleep_therapy_button;
            default:
                // Fails for any manifest screen that has no entry here.
                throw new AssertionError("no main view named for " + screen);
        }
    }

    /**
     * Sets only the state and identifier; every other status field keeps its default.
     */
    private static void connect(DeviceConnectionStatus status, FlowGenState state) {
        status.flowGenState = state;
        status.fgIdentifier = DEVICE;
    }
}
