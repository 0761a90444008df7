package com.dorvedor.mon.ui.base;

import android.content.Intent;
import android.support.v4.widget.DrawerLayout;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.navigation.NavigationDrawerAdapter;
import com.dorvedor.mon.ui.navigation.NavigationDrawerSection;

public class BaseGlobalActivity extends BaseBluetoothActivity {

    protected int currentNavScreen;

    /**
     * A method that will load a layout and defaults to NavigationType.NAVIGATION_DRAWER
     *
     * @param layoutResID resource identifier for Layout
     */
    @Override
    public void setContentView(int layoutResID) {
        // This overload defaults to drawer navigation and is the only one that also sets the
        // footer.
        super.setContentView(NavigationType.NAVIGATION_DRAWER, layoutResID);
        setupNavigation();
        setFooter(findViewById(R.id.ll_footer));
    }


    /**
     * A method that will load a layout and navigation type
     *
     * @param type        NavigationType parameter that will initialize drawer or back navigation
     * @param layoutResID resource identifier for Layout
     */
    @Override
    public void setContentView(NavigationType type, int layoutResID) {
        super.setContentView(type, layoutResID);
        setupNavigation();
    }


    private void setupNavigation() {
        // The toolbar must be the action bar before the drawer is attached to it.
        setSupportActionBar(toolbar);

        if (drawerFragment != null) {
            drawerFragment.setup(R.id.fragment_drawer, (DrawerLayout) findViewById(R.id.drawer), toolbar);
            drawerFragment.inflateViewInHeader(R.layout.global_navigation_drawer_header);
            /** setup left navigation drawer items*/
            drawerFragment.setAdapter(new NavigationDrawerAdapter(NavigationDrawerSection.GLOBAL_DRAWER_SECTIONS, R.color.global_drawer_text_color));

            drawerFragment.closeDrawer();
        }
    }


    @Override
    public void onNavigationDrawerItemSelected(int position) {
        // Selecting the current screen again does nothing.
        if (currentNavScreen == position) {
            return;
        }
        // Other positions index GLOBAL_DRAWER_SECTIONS directly, so positions must follow that
        // list's order.
        if (position == NavigationDrawerSection.GLOBAL_SECTION_INDEX.REPORTBUG.ordinal()) {
            sendBugReport();
        } else {
            Intent intent = new Intent(this, NavigationDrawerSection.GLOBAL_DRAWER_SECTIONS.get(position).getActivity());
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
    }


    @Override
    public void onResume() {
        super.onResume();
        // This re-highlights this screen's drawer entry after returning.
        drawerFragment.selectedItem(currentNavScreen);
    }

    protected boolean performBack() {
        // True tells the caller the back press was consumed while the drawer was open.
        if (drawerFragment.isDrawerOpen()) {
            super.onBackPressed();
            return true;
        }
        return false;
    }
}
