package com.dorvedor.mon.ui.base;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.DrawerLayout;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.ui.activity.RMONLaunchActivity;
import com.dorvedor.mon.ui.navigation.NavigationDrawerAdapter;
import com.dorvedor.mon.ui.navigation.NavigationDrawerSection;
import com.dorvedor.mon.ui.tools.RMONDialogFragmentFactory;

/**
 * Base of the clinical (HME) screens: the HME counterpart of BaseGlobalActivity, with the HME
 * drawer sections. The drawer's EXIT row leaves clinical mode and tells the other HME screens to
 * close through the local "exit_clinical_mode" broadcast.
 */
public abstract class BaseHmeActivity extends BaseBluetoothActivity {

    protected int currentNavScreen;

    /**
     * Subclasses register it for "com.dorvedor.mon.ui.base.exit_clinical_mode"; the broadcast
     * closes them.
     */
    protected final BroadcastReceiver exitBroadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Answer to GET_SETTINGS: the "downloading" toast is closed, then an error shows the default
     * dialog and a result goes to handleSettingsResponse (on the calling thread).
     */
    protected final BaseActivityResponseCallback gettingSettingsCallback = new BaseActivityResponseCallback() {
        @Override
        protected void onReceivedResponse(RmonResponse<IpcResponse> response) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    dismissToastsDialogs();
                }
            });
            if (!response.successful) {
                showErrorDialog(response, TimeoutDialog.DEFAULT);
                return;
            }
            // The result is stored under "KEY_RPC_RESULT" by IpcResponseFactory.successResponseWithData.
            SettingsResponse settingsResponse = response.content.data == null
                    ? null
                    : (SettingsResponse) response.content.data.getSerializable("KEY_RPC_RESULT");
            if (settingsResponse != null) {
                handleSettingsResponse(settingsResponse);
            }
        }
    };

    public abstract void handleSettingsResponse(SettingsResponse settingsResponse);

    /**
     * The one-argument form uses the drawer frame, as in BaseGlobalActivity.
     */
    @Override
    public void setContentView(int layoutResID) {
        setContentView(NavigationType.NAVIGATION_DRAWER, layoutResID);
    }

    @Override
    public void setContentView(NavigationType type, int layoutResID) {
        super.setContentView(type, layoutResID);
        setupNavigation();
    }

    private void setupNavigation() {
        // drawerFragment is only found for the drawer frame.
        if (drawerFragment == null) {
            return;
        }
        // The toolbar must be the action bar before the drawer is attached to it.
        setSupportActionBar(toolbar);
        drawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);
        drawerFragment.setAdapter(new NavigationDrawerAdapter(NavigationDrawerSection.HME_DRAWER_SECTIONS, R.color.global_drawer_text_color));
        drawerFragment.closeDrawer();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This re-highlights this screen's drawer entry after returning.
        if (drawerFragment != null) {
            drawerFragment.selectedItem(currentNavScreen);
        }
    }

    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Selecting the current screen again does nothing.
        if (currentNavScreen == position) {
            return;
        }
        // Other positions index HME_DRAWER_SECTIONS directly, so positions must follow that
        // list's order.
        if (position == NavigationDrawerSection.HME_SECTION_INDEX.REPORTBUG.ordinal()) {
            sendBugReport();
        } else if (position == NavigationDrawerSection.HME_SECTION_INDEX.EXIT.ordinal()) {
            exitClinicalMode();
        } else {
            Intent intent = new Intent(this, NavigationDrawerSection.HME_DRAWER_SECTIONS.get(position).getActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }

    /**
     * Leaves clinical mode and restarts the app from the launcher in a new task. The launcher is
     * started before the broadcast goes out, because the broadcast also finishes this screen when
     * it is registered.
     */
    private void exitClinicalMode() {
        AccountManager.setClinicalMode(false);
        Intent intent = new Intent(this, RMONLaunchActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
        LocalBroadcastManager.getInstance(this).sendBroadcast(new Intent("com.dorvedor.mon.ui.base.exit_clinical_mode"));
        finish();
    }

    protected void showToastDialog(int messageId, int iconId) {
        RMONDialogFragmentFactory.toastDialog(messageId, iconId).show(this);
    }
}
