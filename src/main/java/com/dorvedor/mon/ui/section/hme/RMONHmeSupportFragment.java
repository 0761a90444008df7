/*
 * Builds the support screen as a vertical list. onCreateView inflates the layout, then mapGUI
 * configures the RecyclerView with a linear layout, line dividers and the default animator.
 * setupSupport then fills a fixed four-row list and attaches the adapter. mapGUI must run first
 * because setupSupport sets the adapter on the recyclerView field that mapGUI assigns.
 */
package com.dorvedor.mon.ui.section.hme;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.adapter.SupportAdapter;
import com.dorvedor.mon.ui.adapter.SupportModel;
import com.dorvedor.mon.ui.navigation.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RMONHmeSupportFragment extends Fragment {
    private SupportAdapter adapter;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.hme_fragment_help, container, false);

        mapGUI(view);
        setupSupport();

        return view;
    }

    private void mapGUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.hme_recycler_view_support);
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new LineItemDecoration(getActivity(), null, false, null));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupSupport() {
        // The cast requires the host to be RMONHmeSupportActivity; any other host throws
        // ClassCastException. The same activity is passed as both the first and the third adapter
        // argument.
        RMONHmeSupportActivity activity = (RMONHmeSupportActivity) getActivity();
        List<SupportModel> list = new ArrayList<>();

        // Row order here is display order: a blank title row first, then the clinical guide, then
        // the two about entries.
        list.add(new SupportModel(SupportModel.Type.BLANK_TITLE));
        list.add(new SupportModel(SupportModel.Type.CLINICAL_GUIDE));
        list.add(new SupportModel(SupportModel.Type.ABOUT_APP));
        list.add(new SupportModel(SupportModel.Type.ABOUT_MONACO));

        adapter = new SupportAdapter(activity, list, activity);
        recyclerView.setAdapter(adapter);
    }
}
