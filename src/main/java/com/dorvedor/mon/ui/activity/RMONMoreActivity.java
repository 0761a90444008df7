/*
 * Shows the More screen from the global navigation drawer. It marks the More entry as current,
 * titles the screen from that drawer section and tints the window and toolbar. On first creation
 * it places a RMONMoreFragment in the base container. Support item clicks go back to the clicked
 * SupportModel with this activity as context, and back leaves for the dashboard unless the drawer
 * is open.
 */
package com.dorvedor.mon.ui.activity;

import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.graphics.drawable.DrawableCompat;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.adapter.SupportAdapter;
import com.dorvedor.mon.ui.adapter.SupportModel;
import com.dorvedor.mon.ui.base.BaseGlobalActivity;
import com.dorvedor.mon.ui.fragment.RMONMoreFragment;
import com.dorvedor.mon.ui.navigation.NavigationDrawerSection;
import com.dorvedor.mon.ui.navigation.SupportNewDataSnackBar;
import com.dorvedor.mon.utils.tools.RMONTools;

public class RMONMoreActivity extends BaseGlobalActivity implements SupportAdapter.ClickListener, SupportNewDataSnackBar {

    /**
     * Set only on first creation. After the activity is recreated from saved state it stays null,
     * so getFragment returns null then.
     */
    private RMONMoreFragment fragment;

    public RMONMoreFragment getFragment() {
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_default);
        // The same ordinal both selects the drawer row and indexes GLOBAL_DRAWER_SECTIONS for the
        // title, so the two stay in step.
        currentNavScreen = NavigationDrawerSection.GLOBAL_SECTION_INDEX.MORE.ordinal();
        drawerFragment.selectedItem(currentNavScreen);
        setStatusBarLightTheme();
        hideDeviceIcon();
        setTitle(NavigationDrawerSection.GLOBAL_DRAWER_SECTIONS.get(NavigationDrawerSection.GLOBAL_SECTION_INDEX.MORE.ordinal()).getResourceString());

        int color = getResources().getColor(R.color.transparent);
        // On Lollipop and later the window gets a tinted more_toolbar_bg and the toolbar color is
        // reduced to 0.35 alpha. Older versions keep the plain transparent color.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {

            final Drawable background = DrawableCompat.wrap(getResources().getDrawable(R.drawable.more_toolbar_bg));
            DrawableCompat.setTintMode(background, PorterDuff.Mode.SCREEN);
            DrawableCompat.setTint(background, RMONTools.boostSaturation(color));
            getWindow().setBackgroundDrawable(background);
            color = RMONTools.withAlpha(color, 0.35f);
        }
        toolbar.setBackgroundColor(color);

        if(savedInstanceState == null) {
            fragment = new RMONMoreFragment();
            showFragmentInBaseActivity(fragment);
        }
    }

    @Override
    public void onBackPressed() {
        // With the drawer closed, the dashboard is started and this activity finished before the
        // default back handling runs.
        if(!drawerFragment.isDrawerOpen()) {
            startDashboardActivity();
            finish();
        }
        super.onBackPressed();
    }

    @Override
    public void onClick(SupportModel support) {
        support.onClick(this);
    }
}
