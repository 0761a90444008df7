/*
 * Settings row whose value is picked from a drop-down list of strings. The constructor builds one
 * ArrayAdapter for the row's lifetime; each bind attaches it to the holder's spinner and restores
 * the stored selection. A user pick that differs from the stored index, or a call to
 * updateValueSelected, stores the index, syncs the spinner and calls the int listener.
 * updateStringValues swaps the list contents in place.
 */
package com.dorvedor.mon.ui.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyMode;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.tools.UiUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SettingsSpinnerAdapter extends SettingsAdapter {
    private boolean isEnabled = true;
    private Spinner spinner;
    private SpinnerAdapter spinnerArrayAdapter;
    private String[] stringValues;
    /**
     * Index of the selected entry within the current values; it is stored before the spinner is
     * touched, so it survives rebinding.
     */
    private int spinnerSelected;
    private UpdateIntValueListener updateIntValueListener;
    private int position;
    private List<String> lstValues;

    protected SettingsSpinnerAdapter(String[] values, int spinnerSelected, UpdateIntValueListener updateValueListener) {
        this.stringValues = values;
        this.spinnerSelected = spinnerSelected;
        this.updateIntValueListener = updateValueListener;

        this.lstValues = new ArrayList<>(Arrays.asList(stringValues));
        // The constructor has no context parameter, so the application instance supplies one for
        // the adapter.
        spinnerArrayAdapter = new SpinnerAdapter(RMONApplication.getInstance(), R.layout.hme_simple_spinner_dropdown_item, lstValues);
        spinnerArrayAdapter.setDropDownViewResource(R.layout.hme_simple_spinner_dropdown_item);
    }

    public void setEnabled(boolean isEnabled) {
        this.isEnabled = isEnabled;
    }

    @Override
    public void onBindViewHolder(CurrentSettingsListAdapter.ViewHolder holder, final int position, Context context) {
        CurrentSettingsListAdapter.SpinnerViewHolder viewHolder = (CurrentSettingsListAdapter.SpinnerViewHolder) holder;
        this.position = position;

        viewHolder.field.setText(textId);
        spinner = viewHolder.spinner;
        spinner.setAdapter(spinnerArrayAdapter);
        // Setting the stored index may fire onItemSelected; the equality check below keeps that
        // from being reported as a change.
        spinner.setSelection(spinnerSelected);
        spinner.setEnabled(isEnabled);
        spinner.setContentDescription(context.getResources().getString(textId));

        // A disabled row ignores taps on its layout and has its alpha set by UiUtils.setAlphaView,
        // and the spinner itself is disabled as well.
        viewHolder.layout.setEnabled(isEnabled);
        UiUtils.setAlphaView(viewHolder.layout, isEnabled);

        viewHolder.layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                spinner.performClick();
            }
        });

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View itemSelected, int selectedItemPosition, long selectedId) {
                if (spinnerSelected != selectedItemPosition) {
                    updateValueSelected(selectedItemPosition);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    public void updateValueSelected(final int pos) {
        spinnerSelected = pos;
        // Before the first bind there is no spinner: the index is stored, but the listener is not
        // called.
        if (spinner == null) return;

        // The spinner belongs to a reused holder; if it has since been given another row's
        // adapter, its selection is left alone.
        if (spinner.getAdapter() == spinnerArrayAdapter) spinner.setSelection(spinnerSelected);
        spinnerArrayAdapter.notifyDataSetChanged();
        updateIntValueListener.onUpdateValue(pos);
    }

    public void updateStringValues(String[] stringValues) {
        this.stringValues = stringValues;
        spinnerArrayAdapter.clear();
        // Contents are replaced in place, so the adapter already attached to the spinner shows the
        // new strings; the selected index is not changed.
        spinnerArrayAdapter.addAll(lstValues = new ArrayList<String>(Arrays.asList(stringValues)));
        spinnerArrayAdapter.notifyDataSetChanged();
    }

    protected class SpinnerAdapter extends ArrayAdapter<String> {

        public SpinnerAdapter(Context context, int resource, List<String> objects) {
            super(context, resource, objects);
        }

        @Override
        public View getDropDownView(int position, View convertView, ViewGroup parent) {
            // Reads the row's current values, which updateStringValues keeps in step with the
            // adapter contents.
            String[] array = stringValues;
            String unknownStr = TherapyMode.UNKNOWN.getDisplayedName(getContext());

            // the trailing "unknown" entry is hidden from the drop-down list
            if (!Arrays.asList(array).contains(unknownStr) || position != getCount() - 1) {
                View view = getView(position, convertView, parent);
                view.setVisibility(View.VISIBLE);
                view.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_START);
                return view;
            } else {
                // Hidden placeholder: with values A, B and the unknown name, the count is 3 and
                // position 2 gets this view.
                TextView textView = new TextView(getContext());
                textView.setVisibility(View.GONE);
                return textView;
            }
        }
    }
}
