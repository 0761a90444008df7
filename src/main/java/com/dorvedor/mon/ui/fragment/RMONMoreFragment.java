/*
 * Shows the More screen as a vertical list of support rows, built once in onCreateView. The
 * content is fixed and has three sections: preferences, support and about. Each section is a title
 * row followed by its items. SupportAdapter renders the rows and handles taps, and it is given the
 * host activity, which must be an RMONMoreActivity.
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
import com.dorvedor.mon.ui.activity.RMONMoreActivity;
import com.dorvedor.mon.ui.adapter.SupportAdapter;
import com.dorvedor.mon.ui.adapter.SupportModel;
import com.dorvedor.mon.ui.navigation.LineItemDecoration;

import java.util.ArrayList;
import java.util.List;

public class RMONMoreFragment extends Fragment {
    private RecyclerView recyclerView;
    private SupportAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        mapGUI(view);
        setupSupport();
        return view;
    }

    private void mapGUI(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.recycler_view_support);
        // Declares that the RecyclerView's own size does not change with adapter contents, so item
        // changes do not force it to relayout itself.
        recyclerView.setHasFixedSize(true);
        recyclerView.addItemDecoration(new LineItemDecoration(getActivity(), null, false, null));

        // use default animator
        recyclerView.setItemAnimator(new DefaultItemAnimator());

        // linear layout
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        recyclerView.setLayoutManager(layoutManager);
    }

    private void setupSupport() {
        // The cast throws ClassCastException if any other activity hosts this fragment.
        RMONMoreActivity activity = (RMONMoreActivity) getActivity();
        List<SupportModel> data = new ArrayList<>();

        // The order of the adds is the display order, with each section's title row placed before
        // its items.
        data.add(new SupportModel(SupportModel.Type.PREFERENCES_TITLE));
        data.add(new SupportModel(SupportModel.Type.PRESSURE_UNITS));

        data.add(new SupportModel(SupportModel.Type.SUPPORT_TITLE));
        data.add(new SupportModel(SupportModel.Type.APP_USER_GUIDE));
        data.add(new SupportModel(SupportModel.Type.FIRMWARE_USER_GUIDE));
        data.add(new SupportModel(SupportModel.Type.SUPPORT_WEBSITE));
        data.add(new SupportModel(SupportModel.Type.GUIDED_SETUP));

        data.add(new SupportModel(SupportModel.Type.ABOUT_TITLE));
        data.add(new SupportModel(SupportModel.Type.ABOUT_APP));
        data.add(new SupportModel(SupportModel.Type.ABOUT_MONACO));

        // The same activity is passed as both the first and the third constructor argument.
        adapter = new SupportAdapter(activity, data, activity);
        recyclerView.setAdapter(adapter);
    }
}
