/*
 * Walks the registration activity through its mask, profile and e-mail steps under Robolectric by
 * clicking real views and feeding the profile's date callbacks. It works against the account
 * server that the test application runs on this machine. The field registration is the shared
 * state: toProfile sets it, and fillIn, click and current then act on it. createAccount chains
 * fillIn and the create click. It then polls, through LoginTest.await, until either the e-mail
 * error shows or an activity start is queued.
 */
package com.dorvedor.mon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import com.dorvedor.airmini.china.R;
import com.dorvedor.host.ServerStandIn;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.MaskModelRegistry;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.fragment.RMONEmailPasswordFragment;
import com.dorvedor.mon.ui.fragment.RMONPatientProfileFragment;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.ui.view.RMONDialog;
import com.dorvedor.mon.utils.json.DateUtils;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import java.util.concurrent.TimeUnit;
import java.util.Date;
import org.joda.time.DateTime;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

/** The three registration steps (mask, profile, e-mail and password) against the records API stand-in, and the
 *  e-mail check screen that follows them. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {
    /**
     * This is replaced each time toProfile gets a newly built activity, so the helpers always act
     * on the latest one.
     */
    private RMONRegistrationActivity registration;

    @Before
    public void firstLaunch() {
        // This runs before every test so that the dates entered below are handled with a fixed
        // offset.
        RMONApplication.getInstance().appFirstLaunch(); // fixes the app's time zone offset, as the launcher does
    }

    @Test
    public void threeStepsCreateTheAccountAndAskForTheEmailCheck() throws Exception {
        Intent next = createAccount("noor@mail.example");
        assertEquals(RMONValidateEmailActivity.class.getName(), next.getComponent().getClassName());
        assertFalse(AccountManager.getInstance().validateEmail("noor@mail.example").successful); // the server keeps it
        // The same address in upper case is refused, so the server matches addresses without
        // regard to case.
        assertFalse(ServerStandIn.addAccount("NOOR@mail.example", "Other1234", "N", "A"));
    }

    @Test
    public void anAddressInUseShowsItsError() throws Exception {
        // The address is registered before the app tries it, so the create step's address check
        // finds it taken.
        ServerStandIn.addAccount("sam@mail.example", "Secret123", "Sam", "Roe");
        createAccount("sam@mail.example");
        TextView warning = registration.findViewById(R.id.ep_email_error_text);
        String[] parts = registration.getResources().getStringArray(R.array.registration_email_validation_error_msg);
        // The error is the two array parts joined with no separator. The next check shows that the
        // first part ends in a full stop and a space.
        assertEquals(parts[0] + parts[1], warning.getText().toString());
        assertTrue(warning.getText().toString().contains(". " + parts[1])); // the sentence and the link apart
        // No screen was started, so a taken address keeps the flow on the e-mail step.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void theEmailCheckScreenShowsTheAddressAndContinuesSignedIn() {
        // The check screen reads the address from the registry's registration data, so the test
        // sets it directly instead of running the steps.
        MaskModelRegistry.getInstance().getRegistrationData().setEmail("ida@mail.example"); // as the e-mail step saves it
        AccountManager.setHasToValidateEmail(true);
        RMONValidateEmailActivity check = Robolectric.buildActivity(RMONValidateEmailActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertEquals("ida@mail.example", ((TextView) check.findViewById(R.id.validate_email_address)).getText().toString());
        // performClick returns true only when a click listener ran, so this also proves that the
        // button has one.
        assertTrue(check.findViewById(R.id.validate_email_continue_button).performClick());
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RMONDashboardActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(AppPreferences.getBoolean("com.dorvedor.mon.app.preferences.logged_in"));
        assertFalse(AppPreferences.getBoolean("com.dorvedor.mon.app.preferences.has_to_validate_email"));
    }

    @Test
    public void aRefusalFromTheServerShowsItsMessageOnTheEmailStep() throws Exception {
        fillIn("max@mail.example");
        View email = registration.findViewById(R.id.ep_textField_email), create = registration.findViewById(R.id.create_account_button);
        // The focus listener is called by hand with hasFocus false, which is what leaving the
        // field delivers.
        email.getOnFocusChangeListener().onFocusChange(email, false); // leaving the field checks the address: still free
        // The test waits until the check has answered and Continue is lit, and only then adds the
        // account on the server.
        LoginTest.await(registration, () -> create.getAlpha() == UiUtils.ALPHA_ENABLE_VALUE);
        ServerStandIn.addAccount("max@mail.example", "Other1234", "Max", "Roe"); // meanwhile, from another phone
        click(R.id.create_account_button); // registers at once: the address was checked
        // The server's refusal arrives as a dialog fragment under DIALOG_TAG. Polling until it is
        // added lets the network call finish.
        LoginTest.await(registration, () -> registration.getSupportFragmentManager().findFragmentByTag(RMONDialogFragment.DIALOG_TAG) != null);
        RMONDialogFragment refusal = (RMONDialogFragment) registration.getSupportFragmentManager().findFragmentByTag(RMONDialogFragment.DIALOG_TAG);
        assertEquals(ServerStandIn.NOT_UNIQUE, refusal.getMessage());
        // Confirming the refusal leaves the e-mail fragment in the container and starts no screen.
        assertTrue(((RMONDialog) refusal.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick());
        assertTrue(current() instanceof RMONEmailPasswordFragment);
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void turningThePhoneBeforeTheDatePickerOpensIsSafe() {
        // The controller is kept so the activity can be recreated the way a rotation does it.
        ActivityController<RMONRegistrationActivity> controller = Robolectric.buildActivity(RMONRegistrationActivity.class).setup();
        toProfile(controller.get());
        View born = registration.findViewById(R.id.patientprofile_dob_edittext);
        born.getOnFocusChangeListener().onFocusChange(born, true); // the picker is due 350 ms later
        // Recreating destroys the old activity while the picker is still queued. Idling a full
        // second then runs that delayed post, and the test passes if nothing throws.
        controller.recreate();
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
    }

    private Intent createAccount(String email) throws Exception {
        fillIn(email);
        click(R.id.create_account_button); // checks the address on the server, then registers
        // The poll stops at either outcome. peekNextStartedActivity leaves the intent queued, so
        // callers can still take it with getNextStartedActivity.
        return LoginTest.await(registration, () -> registration.findViewById(R.id.ep_email_error_text).isShown()
                || Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
    }

    private void fillIn(String email) {
        toProfile(Robolectric.buildActivity(RMONRegistrationActivity.class).setup().get());
        ((EditText) registration.findViewById(R.id.patientprofile_firstname_edittext)).setText("Noor");
        ((EditText) registration.findViewById(R.id.patientprofile_lastname_edittext)).setText("Amin");
        registration.findViewById(R.id.patientprofile_gender_female).performClick(); // a radio button: no click listener
        RMONPatientProfileFragment profile = (RMONPatientProfileFragment) current();
        Date born = new DateTime(1970, 5, 6, 0, 0).toDate(), started = new DateTime(2020, 1, 2, 0, 0).toDate();
        // Each call passes the field's id, its formatted text and the Date, which are the values a
        // picker hands back, so no picker dialog is opened.
        profile.onDateSet(R.id.patientprofile_dob_edittext, DateUtils.formatDateTime(registration, born), born); // the date pickers' answers
        profile.onDateSet(R.id.patientprofile_therapy_date_edittext, DateUtils.formatDateTime(registration, started), started);
        click(R.id.patientprofile_continue_button);

        ((EditText) registration.findViewById(R.id.ep_textField_email)).setText(email);
        ((EditText) registration.findViewById(R.id.ep_textField_password)).setText("Secret123");
        ((CheckBox) registration.findViewById(R.id.checkbox_confirmation_button)).setChecked(true);
    }

    /** The mask step, done: the profile step shows. */
    private void toProfile(RMONRegistrationActivity activity) {
        registration = activity;
        // 300 ms leaves a margin past that delay. With less, the mask layout below is not there
        // yet and the click helper fails.
        ShadowLooper.idleMainLooper(300, TimeUnit.MILLISECONDS); // the mask step follows after 250 ms
        click(R.id.select_mask_model_nasal_layout);
        RecyclerView models = registration.findViewById(R.id.select_mask_model_list);
        // The list is measured and laid out by hand so that its first row has a holder.
        // findViewHolderForAdapterPosition gives null for rows that are not laid out.
        models.measure(0, 0);
        models.layout(0, 0, 1000, 1000);
        models.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.registration_mask_model_layout).performClick();
        click(R.id.select_mask_continue_button);
    }

    private void click(int id) {
        // Asserting on performClick fails the test when the view has no click listener.
        assertTrue(registration.findViewById(id).performClick());
        ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS); // fragment transitions and their animations
    }

    private Fragment current() {
        // The fragment in the activity's container is the step on screen.
        return registration.getSupportFragmentManager().findFragmentById(R.id.default_activity_container);
    }
}
