package com.dorvedor.mon.ui.navigation;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvedor.airmini.china.R;

/**
 * Left navigation drawer. It is a platform fragment declared with a fragment tag in the drawer
 * frame, so BaseActivity finds it through getFragmentManager(). The host activity must implement
 * NavigationDrawerCallbacks; a tapped row closes the drawer and is reported by its position.
 */
public class NavigationDrawerFragment extends Fragment implements RecyclerItemClickListener.OnItemClickListener {

    private NavigationDrawerCallbacks callbacks;
    private DrawerLayout drawerLayout;
    private ActionBarDrawerToggle drawerToggle;
    private View fragmentContainerView;
    private ViewGroup headerView;
    private RecyclerView drawerList;
    private NavigationDrawerAdapter adapter;
    private int selectedPosition;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host activity must implement the callback interface, or attaching fails with
        // ClassCastException.
        if (!(activity instanceof NavigationDrawerCallbacks)) {
            throw new ClassCastException(activity.toString() + " must implement NavigationDrawerCallbacks");
        }
        callbacks = (NavigationDrawerCallbacks) activity;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        callbacks = null;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_navigation_drawer, container, false);
        headerView = (ViewGroup) v.findViewById(R.id.navigation_drawer_header);
        drawerList = (RecyclerView) v.findViewById(R.id.navigation_drawer_list);
        drawerList.setLayoutManager(new LinearLayoutManager(getActivity()));
        drawerList.addOnItemTouchListener(new RecyclerItemClickListener(this));
        return v;
    }

    /**
     * Ties the drawer to the toolbar's navigation button. It may be called again for the same
     * screen; the earlier toggle is then replaced.
     */
    public void setup(int fragmentId, DrawerLayout drawerLayout, Toolbar toolbar) {
        fragmentContainerView = getActivity().findViewById(fragmentId);
        if (this.drawerLayout != null && drawerToggle != null) {
            this.drawerLayout.removeDrawerListener(drawerToggle);
        }
        this.drawerLayout = drawerLayout;
        // 0 as the open and close descriptions keeps the toolbar's default navigation
        // description.
        drawerToggle = new ActionBarDrawerToggle(getActivity(), drawerLayout, toolbar, 0, 0);
        drawerLayout.addDrawerListener(drawerToggle);
        // The indicator is synced once the drawer has its restored state.
        drawerLayout.post(new Runnable() {
            @Override
            public void run() {
                drawerToggle.syncState();
            }
        });
    }

    public void inflateViewInHeader(int layoutId) {
        headerView.removeAllViews();
        getActivity().getLayoutInflater().inflate(layoutId, headerView, true);
    }

    public void setAdapter(NavigationDrawerAdapter adapter) {
        this.adapter = adapter;
        adapter.setSelectedPosition(selectedPosition);
        drawerList.setAdapter(adapter);
    }

    /**
     * Highlights the row of the current screen without reporting it to the host.
     */
    public void selectedItem(int position) {
        selectedPosition = position;
        if (adapter != null) {
            adapter.setSelectedPosition(position);
        }
    }

    public boolean isDrawerOpen() {
        return drawerLayout != null && drawerLayout.isDrawerOpen(fragmentContainerView);
    }

    public void closeDrawer() {
        if (drawerLayout != null) {
            drawerLayout.closeDrawer(fragmentContainerView);
        }
    }

    public void lockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
    }

    public void unlockDrawer() {
        if (drawerLayout != null) {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        }
    }

    @Override
    public void onItemClick(View view, int position) {
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        closeDrawer();
        if (callbacks != null) {
            callbacks.onNavigationDrawerItemSelected(position);
        }
    }
}
