/*
 * Shows a fixed list of about-the-app rows in a RecyclerView. onCreateView inflates the layout,
 * mapGUI configures the list, and setupSupport builds the row models and attaches a
 * SupportAdapter. refresh redraws every row from the same models.
 */
package com.dorvedor.mon.ui.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.activity.RMONMoreDetailsActivity;
import com.dorvedor.mon.ui.adapter.SupportAdapter;
import com.dorvedor.mon.ui.adapter.SupportModel;
import com.dorvedor.mon.ui.navigation.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RMONAboutAppFragment extends Fragment {
    private SupportAdapter adapter;
    private RecyclerView recyclerView;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View layout = inflater.inflate(R.layout.fragment_about_app, container, false);
        // mapGUI must run first because setupSupport attaches the adapter to the RecyclerView that
        // mapGUI finds.
        mapGUI(layout);
        setupSupport();
        return layout;
    }

    private void mapGUI(View layout) {
        this.recyclerView = (RecyclerView) layout.findViewById(R.id.recycler_view_about_app);
        this.recyclerView.setHasFixedSize(true);
        this.recyclerView.addItemDecoration(new LineItemDecoration(getActivity(), null, false, null));
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(mLayoutManager);
    }

    private void setupSupport() {
        // The host must be an RMONMoreDetailsActivity; any other activity makes this cast throw
        // ClassCastException. The same activity is passed as both the first and the last adapter
        // argument.
        RMONMoreDetailsActivity activity = (RMONMoreDetailsActivity) getActivity();
        // Rows appear in list order: six rows, two of them BLANK_TITLE, each placed before a
        // group.
        List<SupportModel> values = new ArrayList<>();
        values.add(new SupportModel(SupportModel.Type.BLANK_TITLE));
        values.add(new SupportModel(SupportModel.Type.TERMS_OF_USE));
        values.add(new SupportModel(SupportModel.Type.PRIVACY_POLICY));
        values.add(new SupportModel(SupportModel.Type.BLANK_TITLE));
        values.add(new SupportModel(SupportModel.Type.APP_VERSION));
        values.add(new SupportModel(SupportModel.Type.UDI));
        this.adapter = new SupportAdapter(activity, values, activity);
        this.recyclerView.setAdapter(this.adapter);
    }

    /**
     * Rebinds all rows. onCreateView must have run first, since adapter is null before that.
     */
    public void refresh() {
        this.adapter.notifyDataSetChanged();
    }
}
