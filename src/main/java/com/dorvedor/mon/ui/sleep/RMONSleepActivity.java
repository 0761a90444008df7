/*
 * Hosts the sleep screen: a therapy fragment and a mask-fit fragment share one container with one
 * shown at a time, and a comfort settings fragment is added over them on demand. The activity is
 * the view of a presenter created in onCreate. Button taps, back presses and lifecycle events are
 * forwarded to that presenter, which calls back through the SleepScreenView methods to build
 * fragments, switch modes and push device data. Most of those callbacks post their work with
 * runOnUiThread before touching fragments or views. The window background follows the current mode
 * and whether comfort settings are open.
 */
package com.dorvedor.mon.ui.sleep;

import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ui.activity.RMONFGStatusActivity;
import com.dorvedor.mon.ui.base.BaseBluetoothActivity;
import com.dorvedor.mon.ui.base.BaseGlobalActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.fragment.RMONDialogFragment;
import com.dorvedor.mon.ui.navigation.NavigationDrawerSection;
import com.dorvedor.mon.ui.navigation.SupportNewDataSnackBar;

public class RMONSleepActivity extends BaseGlobalActivity implements SupportNewDataSnackBar, SleepScreenView {
    /**
     * The fragments are found again by tag after recreation, so the tags used when adding them,
     * their simple class names, must match those passed to findFragmentByTag.
     */
    protected RMONTherapyFragment therapyFragment;
    protected RMONMaskFitFragment maskFitFragment;
    protected RMONComfortSettingsFragment comfortSettingsFragment;

    private Button therapyButton;
    private Button maskButton;
    private ImageView closeButton;
    private SleepScreenPresenter presenter;
    /**
     * The last state and settings given to createView, pushed into the fragments again in
     * onRestoreInstanceState.
     */
    private FlowGenState flowGenState;
    private  SettingsResponse settingsResponse;
    private View sleepTabLayout;

    @Override
    public SleepScreenPresenter getPresenter() {
        return presenter;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sleep);
        // Marks this screen as the sleep section for the navigation drawer.
        currentNavScreen = NavigationDrawerSection.GLOBAL_SECTION_INDEX.SLEEP.ordinal();
        setupUI();
        this.presenter = new RMONSleepScreenPresenter();
        presenter.onCreate(savedInstanceState,this);
    }

    @Override
    public void createView(Bundle savedInstanceState, FlowGenState flowGenState, SettingsResponse fgSettings) {
        this.settingsResponse =fgSettings;
        this.flowGenState = flowGenState;
        // After recreation the fragment manager has already restored the fragments, so they are
        // looked up by tag instead of being created again.
        if (savedInstanceState != null) {
            therapyFragment = (RMONTherapyFragment) getSupportFragmentManager().findFragmentByTag(RMONTherapyFragment.class.getSimpleName());
            maskFitFragment = (RMONMaskFitFragment) getSupportFragmentManager().findFragmentByTag(RMONMaskFitFragment.class.getSimpleName());
            comfortSettingsFragment = (RMONComfortSettingsFragment) getSupportFragmentManager().findFragmentByTag(RMONComfortSettingsFragment.class.getSimpleName());
            // A restored comfort settings panel is removed, and the screen is returned to therapy
            // mode instead of reopening the panel.
            if (comfortSettingsFragment != null) {
                getSupportFragmentManager().beginTransaction().remove(comfortSettingsFragment).commit();
                dismissComfortSettings(RunningMode.THERAPY);
            }

        } else {
            // On first start both mode fragments are built from the current state and added in one
            // transaction; which one shows is decided later by setRunningMode.
            therapyFragment = RMONTherapyFragment.newInstance(flowGenState,fgSettings);
            maskFitFragment = RMONMaskFitFragment.newInstance(flowGenState);

            // add fragments
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
            fragmentTransaction.add(R.id.activity_sleep_fragment_container, therapyFragment, RMONTherapyFragment.class.getSimpleName());
            fragmentTransaction.add(R.id.activity_sleep_fragment_container, maskFitFragment, RMONMaskFitFragment.class.getSimpleName());
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();


        }
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null) {
            if (therapyFragment != null) {
                therapyFragment.setCurrentConnectionStatus(flowGenState,settingsResponse);
            }
            if (maskFitFragment != null) {
                maskFitFragment.setCurrentConnectionStatus(flowGenState);
            }


        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        // setIntent makes getIntent return the new intent before the presenter starts again.
        setIntent(intent);
        super.onNewIntent(intent);
        presenter.onStart();
    }

    @Override
    public void onResumeFragments() {
        super.onResumeFragments();
        // The presenter's onStart runs each time fragments resume and also on a new intent, so it
        // can run more than once per instance.
        presenter.onStart();
    }

    @Override
    public void onBackPressed() {
        // performBack gets the first chance to consume the press; the presenter decides only when
        // it does not.
        if(performBack()){
            return;
        }
        presenter.onBackPressed();
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    @Override
    public void handleRmonNotification(RmonNotification rmonNotification) {
        presenter.handleRmonNotification(rmonNotification);
    }

    @Override
    public void handleConnectionStatus(DeviceConnectionStatus connectionStatus) {
        super.handleConnectionStatus(connectionStatus);
        presenter.handleConnectionStatus(connectionStatus);

    }

    @Override
    public void setRunningMode(final RunningMode mode) {
        // The switch is posted to the UI thread and skipped entirely while isAvailableToCommit is
        // false, so no fragment transaction is committed then.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isAvailableToCommit){
                    return;
                }
                showFragment(mode);
                updateBackgroundDrawable(mode);

                therapyButton.setSelected(mode == RunningMode.THERAPY);
                maskButton.setSelected(mode == RunningMode.MASK_FIT);

                // The selected tab's label is drawn with the medium face and the other with the
                // light face.
                Typeface medium = Typeface.create("sans-serif-medium", Typeface.NORMAL);
                Typeface light = Typeface.create("sans-serif-light", Typeface.NORMAL);
                therapyButton.setTypeface(mode == RunningMode.THERAPY ? medium : light);
                maskButton.setTypeface(mode == RunningMode.MASK_FIT ? medium : light);


            }
        });
    }

    @Override
    public void finish(int enterAnim, int exitAnim) {
        finish();
        overridePendingTransition(R.anim.no_anim, R.anim.slide_down_out);
    }

    @Override
    public void showComfortSettings(FlowGenState flowGenState,SettingsResponse settingsResponse) {
        // Added over the mode fragments with a back-stack entry, which
        // dismissComfortSettingsOnUiThread later pops; while it shows, the tab bar is hidden and
        // the comfort background is used.
        comfortSettingsFragment = RMONComfortSettingsFragment.newInstance(flowGenState,settingsResponse);

        sleepTabLayout.setVisibility(View.GONE);

        getSupportFragmentManager().beginTransaction().add(R.id.activity_sleep_fragment_container, comfortSettingsFragment, RMONComfortSettingsFragment.class.getSimpleName()).addToBackStack(null).commit();

        Drawable drawable = getResources().getDrawable(R.drawable.comfort_settings_background);
        getWindow().setBackgroundDrawable(drawable);
    }


    @Override
    public void dismissComfortSettings(final RunningMode mode) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dismissComfortSettingsOnUiThread(mode);
            }
        });
    }

    private void dismissComfortSettingsOnUiThread(RunningMode runningMode) {
        // Cleared first because updateBackgroundDrawable returns early while a comfort fragment is
        // set.
        comfortSettingsFragment = null;
        dismissDialogFragments();
        sleepTabLayout.setVisibility(View.VISIBLE);
        // Calls the base back handling directly, which pops the entry added by showComfortSettings
        // and skips this class's onBackPressed and its presenter call.
        super.onBackPressed();
        updateBackgroundDrawable(runningMode);
    }


    @Override
    public void setSettings(final SettingsResponse fgSettings, final boolean therapyRunning) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                therapyFragment.setSettings(fgSettings,therapyRunning);
                // The comfort fragment gets updates only while it is open; the field is null
                // otherwise.
                if (comfortSettingsFragment != null) {
                    comfortSettingsFragment.setSettings(fgSettings, therapyRunning);
                }
            }
        });
    }

    @Override
    public void dispatchRmonNotification(final RmonNotification rmonNotification) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Hands the notification to the base class's handling on the UI thread, unlike
                // handleRmonNotification above, which sends it to the presenter.
                RMONSleepActivity.super.handleRmonNotification(rmonNotification);
            }
        });
    }

    @Override
    public void setCurrentPressure(final float currentPressure) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                therapyFragment.setCurrentPressure(currentPressure);
            }
        });
    }

    @Override
    public void setMaskSeal(final float pressure) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The value is passed on as the reading that the mask-fit fragment turns into a
                // good or adjust seal state.
                maskFitFragment.setMaskSealUi(pressure);
            }
        });
    }

    @Override
    public void setRampTimeRemaining(final String rampTime) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                therapyFragment.setRampTime(rampTime);
            }
        });
    }

    @Override
    public void setCurrentConnectionStatus(final FlowGenState flowGenState,final SettingsResponse settingsResponse) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                therapyFragment.setCurrentConnectionStatus(flowGenState,settingsResponse);
                maskFitFragment.setCurrentConnectionStatus(flowGenState);

                if (comfortSettingsFragment != null) {
                    comfortSettingsFragment.setConnectionStatus(flowGenState);
                }
            }
        });
    }

    @Override
    public void showDialog(final RMONDialogFragment dialogFragment) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if(!isAvailableToCommit){
                    return;
                }
                dialogFragment.show(RMONSleepActivity.this);
            }
        });
    }

    @Override
    public void showErrorDialog(RmonResponse<IpcResponse> rmonResponse, BaseBluetoothActivity.TimeoutDialog errorDialog) {
        // Error dialogs are skipped while isAvailableToCommit is false.
        if(!isAvailableToCommit){
            return;
        }
        super.showErrorDialog(rmonResponse, errorDialog);
    }

    @Override
    public void showFGStatusActivity() {
        startModalActivity(RMONFGStatusActivity.class);
    }

    @Override
    public void startDashboardActivity() {
        super.startDashboardActivity();
        // Closes this screen once the dashboard has been started.
        finish();
    }

    @Override
    public void setDrawerEnable(final boolean enable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (enable) {
                    drawerFragment.unlockDrawer();
                } else {
                    drawerFragment.lockDrawer();
                }
            }
        });
    }

    @Override
    public void setCloseEnable(final boolean closeEnable) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // INVISIBLE keeps the close button's space in the layout, so the header does not
                // shift.
                closeButton.setVisibility(closeEnable ? View.VISIBLE : View.INVISIBLE);
            }
        });
    }


    /**
     * Uses the blurred dashboard image: plain for THERAPY, and lightened with the mask-fit colour
     * for any other mode, null included. It does nothing while comfort settings are open, because
     * that panel sets its own background.
     */
    private void updateBackgroundDrawable(RunningMode runningMode) {
        if (comfortSettingsFragment != null) {
            return;
        }
        Drawable drawable = getResources().getDrawable(R.drawable.background_dashboard_blurred);
        if (drawable == null) {
            return;
        }
        if (runningMode != null && runningMode == RunningMode.THERAPY) {
            drawable.clearColorFilter();
        } else {
            drawable.setColorFilter(RMONApplication.getInstance().getResources().getColor(R.color.mask_fit_background),
                    PorterDuff.Mode.LIGHTEN);
        }
        getWindow().setBackgroundDrawable(drawable);
    }

    /**
     * One transaction shows the fragment for the mode and hides the other; THERAPY shows
     * therapyFragment and hides maskFitFragment, and any other mode does the reverse.
     */
    private synchronized void showFragment(RunningMode runningMode) {
        FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();
        // A no-argument transaction setter stood here; it could not be identified and is left out.

        BaseSleepFragment showFragment = runningMode == RunningMode.THERAPY ? therapyFragment : maskFitFragment;
        BaseSleepFragment hideFragment = runningMode == RunningMode.THERAPY ? maskFitFragment : therapyFragment;

        fragmentTransaction.show(showFragment);
        fragmentTransaction.hide(hideFragment);


        fragmentTransaction.commit();
    }

    private void setupUI() {

        setTitle(R.string.empty_string);

        therapyButton = (Button) findViewById(R.id.activity_sleep_therapy_button);
        // Therapy starts as the selected tab until setRunningMode says otherwise.
        therapyButton.setSelected(true);
        maskButton = (Button) findViewById(R.id.activity_sleep_mask_fit_button);

        therapyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSelectRunningMode(RunningMode.THERAPY);
            }
        });
        maskButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onSelectRunningMode(RunningMode.MASK_FIT);
            }
        });

        closeButton = (ImageView) findViewById(R.id.header_imageview_close);
        sleepTabLayout = findViewById(R.id.sleep_tab_layout);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The close button goes straight to the presenter's back handling and skips
                // performBack.
                presenter.onBackPressed();
            }
        });
        hideDeviceIcon();
    }


    public static void start(Context context) {

        // Nothing is opened while the app is in the background.
        if (RMONApplication.getInstance().isAppInBackground()) {
            return;
        }

        Intent intent = new Intent(context, RMONSleepActivity.class);
        context.startActivity(intent);
    }

}
