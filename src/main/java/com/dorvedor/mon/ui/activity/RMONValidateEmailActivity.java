/*
 * Hosts the email validation fragment after registration. Changing the email or pressing back
 * finishes this screen and returns to the activity below it. Continuing marks the account logged
 * in, clears the pending validation flag and opens the dashboard as a new task.
 */
package com.dorvedor.mon.ui.activity;

import android.content.Intent;
import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONValidateEmailFragment;

public class RMONValidateEmailActivity extends BaseBluetoothActivity implements RMONValidateEmailFragment.OnFragmentInteractionListener{

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_default);
        if(savedInstanceState == null) {
            showFragmentInBaseActivity(new RMONValidateEmailFragment());
        }
        setTitle(R.string.registration_validating_email);
    }

    @Override
    public void onClickChange() {
        goToRegistration();
    }

    @Override
    public void onClickContinue() {
        // Both account flags are set before the dashboard starts. CLEAR_TASK with NEW_TASK removes
        // the registration screens, so back can't return to them.
        AccountManager.getInstance().setLoggedIn();
        AccountManager.getInstance().setHasToValidateEmail(false);
        Intent dashboardSlideIntent = new Intent(RMONValidateEmailActivity.this, RMONDashboardActivity.class);
        dashboardSlideIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dashboardSlideIntent);
    }

    @Override
    public void onBackPressed() {
        goToRegistration();
    }

    private void goToRegistration() {
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

}
