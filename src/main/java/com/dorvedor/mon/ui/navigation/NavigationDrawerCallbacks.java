package com.dorvedor.mon.ui.navigation;

/**
 * Implemented by the activity that hosts the NavigationDrawerFragment. The position is the row
 * index, which equals the index in the section list given to the NavigationDrawerAdapter.
 */
public interface NavigationDrawerCallbacks {

    void onNavigationDrawerItemSelected(int position);
}
