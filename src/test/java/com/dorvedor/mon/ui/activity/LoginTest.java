/*
 * Signs in on the login screen against accounts registered with ServerStandIn. signIn builds the
 * screen, fills in both fields and presses sign in. await then idles the main looper until the
 * background request's result shows up, and returns the next started intent. One test checks that
 * the dashboard opens and the user row is stored; the other checks that a wrong password shows the
 * error and starts nothing.
 */
package com.dorvedor.mon.ui.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;
import com.dorvedor.airmini.china.R;
import com.dorvedor.host.ServerStandIn;
import com.dorvedor.mon.model.local.UserAccount;
import com.dorvedor.mon.model.manager.DatabaseManager;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

/** Signing in on the login screen against the records API stand-in: the account becomes the app's user. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    @Test
    public void signInStoresTheUserAndOpensTheDashboard() throws Exception {
        // The account must exist on the server before sign-in.
        ServerStandIn.addAccount("lee@mail.example", "Secret123", "Lee", "Hart");
        Activity login = signIn("lee@mail.example", "Secret123");
        // The condition uses peek so it does not consume the intent; await then takes it.
        Intent next = await(login, () -> Shadows.shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(RMONDashboardActivity.class.getName(), next.getComponent().getClassName());
        // After a successful sign-in the user table holds this account as its first row.
        UserAccount user = DatabaseManager.getInstance().daoSession.userDao.loadAll().get(0);
        // The stored user's displayName carries the email address.
        assertEquals("lee@mail.example", user.displayName);
    }

    @Test
    public void aWrongPasswordShowsTheSignInError() throws Exception {
        ServerStandIn.addAccount("kim@mail.example", "Secret123", "Kim", "Lo");
        // The password differs from the registered one by its last character.
        Activity login = signIn("kim@mail.example", "Secret124");
        TextView error = login.findViewById(R.id.login_button_sign_in_error_label);
        await(login, () -> error.isShown());
        assertEquals(login.getString(R.string.login_incorrect), error.getText().toString());
        // No screen was started after the failed sign-in.
        assertNull(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private static Activity signIn(String email, String password) {
        Activity login = Robolectric.buildActivity(RMONLoginActivity.class).setup().get();
        // Lets the screen's posted setup work finish before typing.
        ShadowLooper.idleMainLooper();
        ((EditText) login.findViewById(R.id.login_textfield_email)).setText(email);
        ((EditText) login.findViewById(R.id.login_textfield_password)).setText(password);
        // performClick returns true only when a click listener is set, so this checks the button
        // is wired up.
        assertTrue(login.findViewById(R.id.login_button_sign_in).performClick());
        return login;
    }

    /** Idles the main looper until the condition holds (the request runs on the AsyncTask's own thread). */
    static Intent await(Activity activity, BooleanSupplier condition) throws InterruptedException {
        // Ten seconds at most before giving up.
        long deadline = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean() && System.currentTimeMillis() < deadline) {
            ShadowLooper.idleMainLooper();
            // Sleeping gives the background thread time to finish.
            Thread.sleep(10);
        }
        // Checked once more after the loop, so a timeout fails here.
        assertTrue("timed out", condition.getAsBoolean());
        // Removes the next started intent from the shadow's queue, or returns null if none was
        // started.
        return Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }
}
