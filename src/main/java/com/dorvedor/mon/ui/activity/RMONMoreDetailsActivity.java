/*
 * Hosts the detail pages opened from the support list: the about-monaco fragment or the about-app
 * fragment. The page is chosen by a SupportModel.Type passed in the intent along with a title.
 * Styling depends on the clinical mode preference: the non-clinical path uses the light tinted
 * background, and the clinical path puts the hme colors on the toolbar and status bar. On every
 * resume and every connection status change it looks up the last connected device and stores its
 * name in the static firmwareVersion. It then asks the about-monaco fragment to refresh, if this
 * instance created one.
 */
package com.dorvedor.mon.ui.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;
import android.view.View;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.model.local.FgDevice;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.adapter.SupportAdapter;
import com.dorvedor.mon.ui.adapter.SupportModel;
import com.dorvedor.mon.ui.base.BaseGlobalActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.fragment.RMONAboutAppFragment;
import com.dorvedor.mon.ui.fragment.RMONAboutMonacoFragment;
import com.dorvedor.mon.ui.navigation.SupportNewDataSnackBar;
import com.dorvedor.mon.utils.preferences.AppPreferences;
import com.dorvedor.mon.utils.tools.RMONTools;

public class RMONMoreDetailsActivity extends BaseGlobalActivity  implements SupportAdapter.ClickListener, SupportNewDataSnackBar {

    /**
     * Intent extra keys: FRAGMENT_TO_NAVIGATE carries a SupportModel.Type and TITLE_LABEL carries
     * the screen title.
     */
    public final static String FRAGMENT_TO_NAVIGATE = "com.dorvedor.mon.ui.activity.RMONMoreDetailsActivity.FragmentToNavigate";
    public final static String TITLE_LABEL = "com.dorvedor.mon.ui.activity.RMONMoreDetailsActivity.TITLE_LABEL";

    private RMONAboutAppFragment aboutAppFragment;
    private RMONAboutMonacoFragment aboutMonacoFragment;

    private String appVersion;
    private boolean isClinicalMode;
    /**
     * Static, so the value outlives this activity and is shared by every instance. It holds either
     * the device name or the unknown_value string.
     */
    public static String firmwareVersion = "";

    public String getAppVersion() {
        return appVersion;
    }

    public RMONAboutAppFragment getAboutAppFragment() {
        return aboutAppFragment;
    }

    public RMONAboutMonacoFragment getAboutMonacoFragment() {
        return aboutMonacoFragment;
    }

    public boolean isClinicalMode() {
        return isClinicalMode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);
        modalLeftIcon.setImageResource(R.drawable.back_icon);
        modalLeftIcon.setVisibility(View.VISIBLE);

        isClinicalMode = AppPreferences.getAppInstance().getBoolean("com.dorvedor.mon.app.preferences.clinical_mode");
        final Bundle extras = getIntent().getExtras();

        if (extras != null) {
            // When extras are present they must hold a Type under FRAGMENT_TO_NAVIGATE, because
            // switching on a null enum throws NullPointerException. Any type other than the two
            // below shows no fragment.
            final SupportModel.Type toDisplay = (SupportModel.Type) extras.get(FRAGMENT_TO_NAVIGATE);
            setTitle(extras.getString(TITLE_LABEL));
            // Fragments are added only on first creation. After recreation the fragment manager
            // restores the shown fragment, and both fields stay null.
            if (savedInstanceState == null) {
                switch (toDisplay) {
                    case ABOUT_MONACO:
                        aboutMonacoFragment = new RMONAboutMonacoFragment();
                        showFragmentInBaseActivity(aboutMonacoFragment);
                        break;
                    case ABOUT_APP:
                        aboutAppFragment = new RMONAboutAppFragment();
                        showFragmentInBaseActivity(aboutAppFragment);
                        break;
                }
            }
        }
        overridePendingTransition(R.anim.slide_right_in, R.anim.slide_left_out);

        appVersion = RMONApplication.getInstance().getAppVersion();

        if (!isClinicalMode) {
            setStatusBarLightTheme();
            hideDeviceIcon();

            int color = getResources().getColor(R.color.transparent);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

                final Drawable background = DrawableCompat.wrap(getResources().getDrawable(R.drawable.more_toolbar_bg));
                DrawableCompat.setTintMode(background, PorterDuff.Mode.SCREEN);
                DrawableCompat.setTint(background, RMONTools.boostSaturation(color));
                getWindow().setBackgroundDrawable(background);
                color = RMONTools.withAlpha(color, 0.35f);
            }
            textViewTitle.setTextColor(getResources().getColor(R.color.support_text_primary_color));
            toolbar.setBackgroundColor(color);
            modalLeftIcon.getDrawable().setColorFilter(getResources().getColor(R.color.support_text_primary_color), PorterDuff.Mode.SRC_IN);
        } else {
            textViewTitle.setTextColor(getResources().getColor(R.color.hme_text_primary_color));
            modalLeftIcon.getDrawable().setColorFilter(getResources().getColor(R.color.hme_text_primary_color), PorterDuff.Mode.SRC_IN);

            int color = getResources().getColor(R.color.hme_primary);
            toolbar.setBackgroundColor(color);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { // Lollipop specific call.
                getWindow().setStatusBarColor(color);
            }
        }

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                drawerFragment.lockDrawer();
            }
        });
    }

    @Override
    public void onModalLeftIconPressed() {
        onBackPressed();
    }

    @Override
    public void onPostResume() {
        super.onPostResume();
        // Recomputed on every resume, so a device connected while the screen was in the background
        // is reflected.
        determineFirmwareVersion();
    }

    private void determineFirmwareVersion() {
        AccountManager.getInstance();
        // A null last device id skips the database lookup. A null id, or an id not found in the
        // database, yields the unknown_value string; otherwise the device's name is used as the
        // firmware text.
        String lastFgId = AccountManager.getLastConnectedFgId();
        FgDevice device = lastFgId == null ? null : DatabaseManager.getInstance().findFgDevice(lastFgId);
        firmwareVersion = device == null ? getString(R.string.unknown_value) : device.name;
        // Only the about-monaco page is refreshed. The about-app page gets no call, and neither
        // does anything after recreation, because the field is null then.
        if(aboutMonacoFragment != null) {
            RMONMoreDetailsActivity.this.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    aboutMonacoFragment.refresh();
                }
            });
        }
    }

    @Override
    public void handleConnectionStatus(final DeviceConnectionStatus status) {
        super.handleConnectionStatus(status);
        // A connection change may alter the last connected device, so the firmware text is
        // recomputed after the base handling.
        determineFirmwareVersion();
    }

    @Override
    public void onClick(SupportModel support) {
        support.onClick(this);
    }

    @Override
    public void onBackPressed() {
        // These slide animations mirror the ones used on entry in onCreate, so the page leaves
        // toward the right.
        finish();
        overridePendingTransition(R.anim.slide_left_in, R.anim.slide_right_out);
    }

}
