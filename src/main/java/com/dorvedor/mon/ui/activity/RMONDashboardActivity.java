/*
 * Hosts the dashboard fragment and routes date selection, drawer navigation, back presses and sync
 * notifications to it. In clinical mode, onCreate forwards straight to one of two settings
 * activities and finishes before any layout is set. A date picked in RMONDateNavigatorActivity
 * comes back through onActivityResult with request code 1. The static flagForDateNavigator records
 * whether that date differs from the session date, so a back press first returns to the default
 * date before leaving. Sync notifications are posted through runOnUiThread to start or stop the
 * fragment's loading animation.
 */
package com.dorvedor.mon.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.util.TypedValue;
import android.view.Gravity;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.MaskModelRegistry;
import com.dorvedor.mon.ui.base.BaseActivity;
import com.dorvedor.mon.ui.base.BaseGlobalActivity;
import com.dorvedor.mon.ui.fragment.RMONDashboardFragment;
import com.dorvedor.mon.ui.navigation.NavigationDrawerSection;
import com.dorvedor.mon.ui.section.hme.RMONHmeCurrentSettingsActivity;
import com.dorvedor.mon.ui.section.hme.RMONHmeDeviceSettingsActivity;
import com.dorvedor.mon.utils.json.TimeUtils;
import com.dorvedor.mon.utils.preferences.AppPreferences;

import org.joda.time.DateTime;
import org.joda.time.DateTimeUtils;

public class RMONDashboardActivity extends BaseGlobalActivity implements RMONDashboardFragment.OnFragmentInteractionListener {

    /**
     * Set in onCreate on first launch and in onAttachFragment after recreation, so it points at
     * the fragment the framework restored; the methods below use it without a null check.
     */
    private RMONDashboardFragment fragment;
    /**
     * Static, so the value is shared by every instance and outlives this one. True means the
     * dashboard shows a date other than the session date, and the next back press resets it
     * instead of leaving.
     */
    private static boolean flagForDateNavigator = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // This branch finishes and returns before setContentView, so none of the dashboard setup
        // below runs in clinical mode.
        if (AccountManager.getInstance().isClinicalMode()) {
            Class<? extends BaseActivity> classActivity;
            // A ready connection goes to the current settings screen; otherwise the device
            // settings screen is opened.
            if (isConnectionReady()) {
                classActivity = RMONHmeCurrentSettingsActivity.class;
            } else {
                classActivity = RMONHmeDeviceSettingsActivity.class;
            }

            startActivity(classActivity);
            finish();
            return;
        }

        setContentView(R.layout.activity_default);
        getWindow().setBackgroundDrawable(getResources().getDrawable(R.drawable.background_dashboard));

        // Make sure the registry instance exists
        MaskModelRegistry.getInstance();

        // We clear the account data
        AppPreferences.getAppInstance().putString("com.dorvedor.mon.app.preferences.create_account_data", "");

        // Marks the dashboard as the selected drawer entry for this screen.
        currentNavScreen = NavigationDrawerSection.GLOBAL_SECTION_INDEX.DASHBOARD.ordinal();
        drawerFragment.selectedItem(currentNavScreen);

        // Edit title format
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, getResources().getDimensionPixelSize(R.dimen.text_size_xsmall));
        // Fresh layout params replace the title's own, anchoring it bottom-centre with a margin
        // taken from resources.
        Toolbar.LayoutParams layoutParams = new Toolbar.LayoutParams(Toolbar.LayoutParams.WRAP_CONTENT, Toolbar.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        layoutParams.bottomMargin = getResources().getDimensionPixelSize(R.dimen.dashboard_title_margin);
        textViewTitle.setLayoutParams(layoutParams);
        textViewTitle.setText(R.string.sleep_my_night_sleep_label);

        // Only on first creation; after recreation the restored fragment is picked up in
        // onAttachFragment, and adding a new one would stack a duplicate.
        if (savedInstanceState == null) {
            fragment = new RMONDashboardFragment();
            showFragmentInBaseActivity(fragment);
        }
    }

    @Override
    public void onAttachFragment(Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment instanceof RMONDashboardFragment) {
            this.fragment = (RMONDashboardFragment) fragment;
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Go back to the default date
        fragment.refreshWithDefaultDate();
    }

    // OnFragmentInteractionListener
    @Override
    public void onClickDate() {
        // Request code 1 must match the check in onActivityResult.
        Intent intent = new Intent(this, RMONDateNavigatorActivity.class);
        startActivityForResult(intent, 1);
        overridePendingTransition(R.anim.fade_in, R.anim.no_anim);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled picker (back pressed) returns no RESULT_OK, so the shown date and the flag
        // stay as they were.
        if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
            // The extra holds epoch milliseconds written by RMONDateNavigatorActivity, defaulting
            // to 0 if absent. withZone changes only the display zone, not the instant.
            DateTime dateSelected = new DateTime(data.getLongExtra(RMONDateNavigatorActivity.DATE_NAVIGATOR_DATE, 0)).withZone(TimeUtils.getDefaultDateTimeZone());
            DateTime sessionDate = AccountManager.getInstance().getSessionDate();
            // The flag is true only when the selected instant differs from the session date.
            // Picking exactly the session date clears it, so back leaves the screen normally.
            flagForDateNavigator = (sessionDate.getMillis() == DateTimeUtils.getInstantMillis(dateSelected)) ? false : true;
            fragment.updateDate(dateSelected);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Cleared before any drawer navigation, so no pending date reset survives it.
        flagForDateNavigator = false;
        super.onNavigationDrawerItemSelected(position);

        // Refresh fragment if it is the dashboard item position
        if (position == NavigationDrawerSection.GLOBAL_SECTION_INDEX.DASHBOARD.ordinal()) {
            fragment.refreshWithDefaultDate();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(getResources().getColor(R.color.transparent));
        }
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // If a sync is already running when the screen resumes, the animation is started with the
        // argument false, unlike the notification path.
        if (IpcManager.getInstance().isSyncing()) {
            fragment.startLoadingAnimation(false);
        }
    }

    @Override
    public void onBackPressed() {
        // Order matters: an open drawer closes first, then a non-default date is reset, and only
        // then does back leave the activity.
        if (drawerFragment.isDrawerOpen()) {
            drawerFragment.closeDrawer();
        } else if (flagForDateNavigator) {
            fragment.refreshWithDefaultDate();
            flagForDateNavigator = false;
        } else {
            super.onBackPressed();
        }
    }

    // IpcListener
    @Override
    public void handleRmonNotification(RmonNotification notification) {
        super.handleRmonNotification(notification);

        switch (notification.getType()) {
            case SYNCING_GLD:
                updateLoadingProgressBar();
                break;
        }
    }

    // Handlers
    private void updateLoadingProgressBar() {
        // Skips the update once the activity is no longer alive, so the fragment is not touched
        // after teardown.
        if (!isAlive) { return; }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Reads the current sync state on the UI thread rather than the notification
                // payload, so the animation follows the latest state.
                if (IpcManager.getInstance().isSyncing()) {
                    fragment.startLoadingAnimation(true);
                } else {
                    fragment.stopLoadingAnimation();
                }
            }
        });
    }
}
