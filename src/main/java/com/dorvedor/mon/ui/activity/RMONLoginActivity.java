package com.dorvedor.mon.ui.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.model.json.LoginResponse;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.fragment.RMONLoginFragment;
import com.dorvedor.mon.utils.tools.RMONTools;

/**
 * Sign-in screen opened from registration. The email typed there is handed to the fragment
 * through this activity's extras. A successful login opens the dashboard in a new task.
 */
public class RMONLoginActivity extends BaseBluetoothActivity implements RMONLoginFragment.OnFragmentInteractionListener {

    /**
     * Holds the last started login. A new sign-in is ignored while it is running.
     */
    private AsyncTask task;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment has its own back icon, so the frame has no toolbar.
        setContentView(BaseActivity.NavigationType.NO_NAVIGATION, R.layout.activity_default);
        setStatusBarLightTheme();

        if (savedInstanceState == null) {
            RMONLoginFragment fragment = new RMONLoginFragment();
            // The fragment reads "com.dorvedor.mon.ui.signin.email" from its arguments.
            fragment.setArguments(getIntent().getExtras());
            showFragmentInBaseActivity(fragment);
        }
    }

    /**
     * Read from the container each time, so it is also found after recreation.
     */
    private RMONLoginFragment getLoginFragment() {
        return (RMONLoginFragment) getSupportFragmentManager().findFragmentById(R.id.default_activity_container);
    }

    @Override
    public void onClickSignIn(String email, String password) {
        if (task != null && task.getStatus() != AsyncTask.Status.FINISHED) {
            return;
        }
        if (!RMONTools.isNetworkConnected(this)) {
            getLoginFragment().showNetworkError();
            return;
        }
        task = new LoginTask().execute(email, password);
    }

    @Override
    public void onClickBackIcon() {
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Mirrors the slide used to open this screen.
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

    private void onLoginOk() {
        AccountManager.getInstance().setLoggedIn();
        Intent dashboardIntent = new Intent(RMONLoginActivity.this, RMONDashboardActivity.class);
        // Clearing the task means back from the dashboard cannot return to the registration
        // screens.
        dashboardIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(dashboardIntent);
    }

    class LoginTask extends AsyncTask<String, Void, RmonResponse<LoginResponse>> {
        ProgressDialog progressDialog;

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog = ProgressDialog.show(RMONLoginActivity.this, null,
                    getString(R.string.application_loading), true, false);
        }

        @Override
        protected RmonResponse<LoginResponse> doInBackground(String... params) {
            return AccountManager.getInstance().login(params[0], params[1]);
        }

        @Override
        protected void onPostExecute(RmonResponse<LoginResponse> response) {
            super.onPostExecute(response);
            // The dialog is dismissed before either branch, on success and on error alike.
            if (progressDialog != null) {
                progressDialog.dismiss();
            }
            if (response.successful) {
                onLoginOk();
            } else {
                RMONLoginFragment fragment = getLoginFragment();
                if (fragment != null) {
                    fragment.showSignInError();
                }
            }
        }
    }
}
