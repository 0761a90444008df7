/*
 * Hosts RMONHmeWelcomeFragment and answers its callbacks to enter clinical mode. Terms acceptance
 * is read from preferences once in onCreate and cached in termsAndPolicyAgreed, which the fragment
 * queries to decide what to show. Continuing stores acceptance if needed and switches the account
 * to clinical mode. It then opens current settings, or a new task with device settings and
 * connect. Exiting and back both return to the launch activity.
 */
package com.dorvedor.mon.ui.section.hme;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.ui.activity.RMONLaunchActivity;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseNewConnectionActivity;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.AppPreferences;

public class RMONHmeWelcomeActivity extends BaseNewConnectionActivity
        implements RMONHmeWelcomeFragment.OnFragmentInteractionListener {
    private static final String TAG = RMONHmeWelcomeActivity.class.getSimpleName();
    private boolean termsAndPolicyAgreed;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(BaseActivity.NavigationType.MODAL_CLOSE, R.layout.activity_default_footer);
        // The header close button is hidden, so leaving goes through onClickExit or onBackPressed.
        findViewById(R.id.header_imageview_close).setVisibility(View.GONE);
        termsAndPolicyAgreed = AppPreferences.getAppInstance()
                .hasAcceptedCurrentTerms(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.hme_primary));
        }

        modalLeftIcon.setImageResource(R.drawable.back_icon);
        setFooter(findViewById(R.id.ll_footer));
        // The fragment is added only on a fresh start, so a fragment restored after recreation is
        // not replaced by a new one.
        if (savedInstanceState == null) {
            showFragmentInBaseActivity(new RMONHmeWelcomeFragment());
        }
    }

    @Override
    public void onClickContinue() {
        // Acceptance is written at most once per visit; when the terms were already accepted on
        // entry, nothing is stored again.
        if (!termsAndPolicyAgreed) {
            termsAndPolicyAgreed = true;
            AccountManager.getInstance().setTermsAndPrivacyAccepted(getResources(), termsAndPolicyAgreed);
        }
        addFlurryEventForActivity();
        AccountManager.getInstance().setClinicalMode(true);
        AppLogger.logEvent(AppLogger.LogCategory.UserAction, "Enter clinical mode");
        // With a ready connection the user goes straight to current settings. Otherwise a new task
        // is started with device settings below connect, so backing out of connect lands on device
        // settings.
        if (isConnectionReady()) {
            startSlideActivity(RMONHmeCurrentSettingsActivity.class);
        } else {
            Intent deviceSettingsIntent = new Intent(this, RMONHmeDeviceSettingsActivity.class);
            deviceSettingsIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivities(new Intent[]{deviceSettingsIntent, new Intent(this, RMONHmeConnectActivity.class)});
            overridePendingTransition(R.anim.slide_up_in, R.anim.no_anim);
        }
        // Runs in both branches so the welcome screen does not stay in the back stack.
        finish();
    }

    @Override
    public boolean getTermsAndPolicyAgreed() {
        return termsAndPolicyAgreed;
    }

    @Override
    public void onClickExit() {
        onBackPressed();
    }

    @Override
    public void setCookiesAccepted(boolean cookiesAccepted) {
        AppPreferences.getAppInstance().setCookiesAccepted(cookiesAccepted);
    }

    @Override
    public boolean isCookiesAccepted() {
        return AppPreferences.getAppInstance().areCookiesAccepted();
    }

    @Override
    public void onBackPressed() {
        startActivity(RMONLaunchActivity.class);
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.slide_right_out);
    }
}
