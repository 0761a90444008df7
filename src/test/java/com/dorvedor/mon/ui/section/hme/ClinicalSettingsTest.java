package com.dorvedor.mon.ui.section.hme;

import static com.dorvedor.mon.bluetooth.DeviceLinkTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static java.util.concurrent.TimeUnit.MILLISECONDS;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.support.v4.app.DialogFragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorvedor.airmini.china.R;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.mon.bluetooth.DeviceLinkTest;
import com.dorvedor.mon.bluetooth.rpc.enums.RampSetting;
import com.dorvedor.mon.model.manager.TherapyModeSettings;
import com.dorvedor.mon.ui.activity.RMONFGStatusActivity;
import com.dorvedor.mon.ui.activity.RMONLaunchActivity;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.navigation.NavigationDrawerFragment;
import com.dorvedor.mon.ui.navigation.NavigationDrawerSection;
import com.dorvedor.mon.ui.view.RMONDialog;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import com.dorvedor.mon.utils.preferences.ServicePreferences;
import com.google.gson.JsonObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/** Clinical (HME) mode: in by the hidden gesture and out by the drawer; the prescription settings read, applied, restored; the nights erased. */
@RunWith(RobolectricTestRunner.class)
public class ClinicalSettingsTest {
    /**
     * Key under which the app preferences hold the clinical-mode flag, checked alongside
     * ServicePreferences so that both sides are seen to agree.
     */
    private static final String CLINICAL_MODE = "com.dorvedor.mon.app.preferences.clinical_mode";
    private final FlowGeneratorStandIn fg = FlowGeneratorStandIn.current;

    @Test
    public void twoFingerHoldEntersClinicalModeAndTheDrawerExitLeavesIt() throws Exception {
        new DeviceLinkTest().authenticate();
        RMONFGStatusActivity status = Robolectric.buildActivity(RMONFGStatusActivity.class).setup().get();
        View area = status.findViewById(R.id.base_view_detection_area);
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_DOWN, 1));
        // The second pointer's index, 1, is shifted into the action's pointer-index bits, so the
        // area sees a second finger join the first and both held down.
        area.dispatchTouchEvent(touch(MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT), 2));
        // Advances the main looper's clock past the hold time, so the task scheduled for the hold
        // runs.
        ShadowLooper.idleMainLooper(1600, MILLISECONDS); // held for 1.5 s
        RMONHmeWelcomeActivity welcome = Robolectric.buildActivity(RMONHmeWelcomeActivity.class,
                started(status, RMONHmeWelcomeActivity.class)).setup().get();
        welcome.findViewById(R.id.welcome_clinical_confirmation_checkbox_button).performClick(); // the terms
        welcome.findViewById(R.id.clinical_welcome_continue).performClick();
        Intent current = started(welcome, RMONHmeCurrentSettingsActivity.class); // the device is ready
        // Polled, because the service's flag is not yet set when the click returns; the app-side
        // flag is then checked directly.
        DeviceLinkTest.waitFor(() -> ServicePreferences.isClinicalMode()); // relayed to the service (APP_SETTINGS)
        assertTrue(AppPreferences.getAppInstance().getBoolean(CLINICAL_MODE));

        RMONHmeCurrentSettingsActivity settings = Robolectric.buildActivity(RMONHmeCurrentSettingsActivity.class, current).setup().get();
        NavigationDrawerFragment drawer = (NavigationDrawerFragment) settings.getFragmentManager().findFragmentById(R.id.fragment_drawer);
        // The exit item is chosen by its enum ordinal, used as the drawer position; the view
        // argument is passed as null.
        drawer.onItemClick(null, NavigationDrawerSection.HME_SECTION_INDEX.EXIT.ordinal());
        ShadowLooper.idleMainLooper();
        // Exiting finishes the settings screen and starts the launch activity, and the flag is
        // then cleared on both sides.
        assertTrue(settings.isFinishing());
        started(settings, RMONLaunchActivity.class);
        DeviceLinkTest.waitFor(() -> !ServicePreferences.isClinicalMode());
        assertFalse(AppPreferences.getAppInstance().getBoolean(CLINICAL_MODE));
    }

    @Test
    public void currentSettingsAreReadAppliedRestoredToDefaultsAndTheNightsErased() throws Exception {
        // Seeds one night, from 0 to 60000 ms, so that the erase at the end has something to
        // remove and fg.nights.isEmpty() proves it happened.
        fg.nights.add(new long[] {0, 60000});
        new DeviceLinkTest().authenticate();
        // Clears any earlier response, so the wait below passes only once this screen's own read
        // arrives.
        TherapyModeSettings.getInstance().settingsResponse = null;
        RMONHmeCurrentSettingsActivity settings = Robolectric.buildActivity(RMONHmeCurrentSettingsActivity.class).setup().get();
        DeviceLinkTest.waitFor(() -> TherapyModeSettings.getInstance().settingsResponse != null); // GET_SETTINGS read
        ViewGroup rows = settings.findViewById(R.id.recycler_view_device_settings);
        row(rows, R.string.hme_ramp_smart_start).performClick(); // SmartStart on, an edit
        row(rows, R.string.hme_ramp_time).performClick(); // and a ramp of 10 min, picked in its list
        // The ramp-time row opens its list dialog asynchronously, so the test waits until both the
        // dialog and its list exist before picking.
        DeviceLinkTest.waitFor(() -> dialog(settings) != null && dialog(settings).getListView() != null);
        // The position is RampSetting's ordinal, so the dialog's list must follow the enum's
        // order.
        dialog(settings).getListView().performItemClick(null, RampSetting.MIN_10.ordinal(), 0);
        dialog(settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Advances the main looper 300 ms, so tasks posted by the OK click run before Apply is
        // pressed.
        ShadowLooper.idleMainLooper(300, MILLISECONDS);
        settings.findViewById(R.id.hme_button_apply_settings).performClick();
        DeviceLinkTest.waitFor(() -> smartStart().equals("On"));
        JsonObject ramp = feature("AutoRampFeature");
        // Both values are joined so that one assertion reports both: RampTime 10 for MIN_10, and
        // RampEnable On.
        assertEquals("10 On", ramp.get("RampTime").getAsString() + " " + ramp.get("RampEnable").getAsString());
        // Waits for the re-read settings to show SmartStart and for no dialog to remain, so the
        // next row click's wait sees a new dialog and not the old one.
        DeviceLinkTest.waitFor(() -> TherapyModeSettings.getInstance().settingsResponse.getSmartStart() && dialog(settings) == null); // read again

        row(rows, R.string.hme_restore_default_setting).performClick();
        DeviceLinkTest.waitFor(() -> dialog(settings) != null && dialog(settings).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        dialog(settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // confirmed: the settings erased
        // Restoring the defaults turns SmartStart back to Off on the device.
        DeviceLinkTest.waitFor(() -> smartStart().equals("Off"));

        row(rows, R.string.hme_erase_compliance_data).performClick();
        DeviceLinkTest.waitFor(() -> dialog(settings) != null && dialog(settings).getButton(DialogInterface.BUTTON_POSITIVE) != null);
        dialog(settings).getButton(DialogInterface.BUTTON_POSITIVE).performClick(); // confirmed: the recorded nights erased
        DeviceLinkTest.waitFor(() -> fg.nights.isEmpty());
    }

    /** A feature profile as the device holds it. */
    private JsonObject feature(String name) {
        return fg.settings().getAsJsonObject("FeatureProfiles").getAsJsonObject(name);
    }

    private String smartStart() {
        // The profile's SmartStart value as a string, compared above with "On" and "Off".
        return feature("SmartStartStopFeature").get("SmartStart").getAsString();
    }

    private static MotionEvent touch(int action, int pointers) {
        // One pointer per finger, with ids 0, 1 and so on and x at 50 + 50·i, all at y 100; with
        // two pointers the fingers sit at (50,100) and (100,100).
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[pointers];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[pointers];
        for (int i = 0; i < pointers; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = 50 + 50 * i;
            coords[i].y = 100;
        }
        long now = SystemClock.uptimeMillis();
        // Down time and event time are both now; the remaining arguments give meta state 0, button
        // state 0, x and y precision 1, device id 0, edge flags 0, source 0 and flags 0.
        return MotionEvent.obtain(now, now, action, pointers, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0);
    }

    /** The settings list laid out whole, and the row that shows the text (a button's label or a switch). */
    private static View row(ViewGroup list, int textId) {
        // Lays the list out 20000 px tall, so it creates views for rows far down, and not only for
        // those a phone-sized screen would show, before they are searched.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 20000);
        String text = list.getContext().getString(textId);
        View found = find(list, text);
        if (found == null) {
            // Fails with the text sought, so a missing row is named in the report.
            throw new AssertionError("no row " + text);
        }
        return found;
    }

    private static View find(View v, String text) {
        // A switch is matched by its content description rather than by a text field.
        if (v instanceof android.widget.CompoundButton && text.contentEquals(String.valueOf(v.getContentDescription()))) {
            return v; // a switch
        }
        // A button row must also be clickable, so a layout with the same id and text that is not
        // clickable is passed over.
        if (v.getId() == R.id.hme_settings_item_layout && v.isClickable()
                && text.contentEquals(((TextView) v.findViewById(R.id.hme_settings_field)).getText())) {
            return v; // a button row
        }
        // Depth-first search that returns the first match in child order.
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                View f = find(((ViewGroup) v).getChildAt(i), text);
                if (f != null) {
                    return f;
                }
            }
        }
        return null;
    }

    private static RMONDialog dialog(Activity activity) {
        DialogFragment f = (DialogFragment) ((android.support.v4.app.FragmentActivity) activity).getSupportFragmentManager()
                .findFragmentByTag(RMONDialogFragment.DIALOG_TAG);
        // Null when no fragment with the tag is shown, which the waits above use to tell when a
        // dialog has opened or closed.
        return f == null ? null : (RMONDialog) f.getDialog();
    }
}
