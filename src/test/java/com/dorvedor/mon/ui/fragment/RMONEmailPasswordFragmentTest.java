/*
 * Drives the registration activity, opened straight on its e-mail and password step by the
 * change_email extra, and checks the password field and its list of validation rows. Each sample
 * password is typed in, and the four rows' icons are read back as a string of selected flags that
 * is compared with the expected string.
 */
package com.dorvedor.mon.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.activity.RMONRegistrationActivity;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class RMONEmailPasswordFragmentTest {

    /** Each password against the four rows of password_validations: 8 to 16 characters without spaces, a digit, a lower-case and an upper-case letter. */
    @Test
    public void passwordRulesTickTheirRows() {
        // Each pair is a password and its expected flags, one character per row in adapter order.
        // For example, "Abcd efg1" has a space, so the first row is 0 while the digit, lower and
        // upper rows stay 1. "Abcdefghijklmno1x" is 17 characters, past 16, so its first row is 0
        // as well.
        String[][] cases = {{"Abcdefg1", "1111"}, {"Abcd efg1", "0111"}, {"Abcdefghijklmno1x", "0111"},
                {"Abcdefgh", "1011"}, {"ABCDEFG1", "1101"}, {"abcdefg1", "1110"}};
        Intent changeEmail = new Intent(RuntimeEnvironment.getApplication(), RMONRegistrationActivity.class)
                .putExtra("com.dorvedor.mon.utils.change_email", true); // opens on the e-mail/password step
        RMONRegistrationActivity registration = Robolectric.buildActivity(RMONRegistrationActivity.class, changeEmail).setup().get();
        // Runs the tasks posted to the main looper during setup, so the step's views are in place
        // before they are looked up.
        ShadowLooper.idleMainLooper();
        EditText password = registration.findViewById(R.id.ep_textField_password);
        assertNull(password.getTransformationMethod()); // in clear at first, so the toggle offers to hide it
        assertEquals(registration.getString(R.string.email_password_password_hide_prompt),
                ((TextView) registration.findViewById(R.id.hide_show_button)).getText().toString());
        ListView rows = registration.findViewById(R.id.list_validations);
        // The loop below reads exactly four rows, so a change in the number of rules must change
        // both this count and every expected string.
        assertEquals(4, rows.getAdapter().getCount());
        for (String[] c : cases) {
            password.setText(c[0]);
            StringBuilder ticks = new StringBuilder();
            for (int i = 0; i < 4; i++) {
                // Asks the adapter for a new row view each time, with no view to reuse, so the
                // selected flag comes from the row as the adapter builds it after setText.
                ticks.append(rows.getAdapter().getView(i, null, rows).findViewById(R.id.validation_icon).isSelected() ? '1' : '0');
            }
            // The password is the failure message, so a mismatch names the case that failed.
            assertEquals(c[0], c[1], ticks.toString());
        }
    }
}
