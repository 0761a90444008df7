/*
 * Shows a settings-and-support list in a RecyclerView with one row per SupportModel and four row
 * layouts: section titles, tappable entries, label/value pairs and a pressure-unit spinner.
 * getItemViewType turns each model's ItemType into its ordinal. onCreateViewHolder turns that
 * number back into an ItemType to pick the layout and holder, and onBindViewHolder dispatches on
 * the same ItemType to the matching bind method. Taps on plain entries go to the ClickListener
 * given at construction, and a spinner choice is written straight to the app preferences.
 */
package com.dorvedor.mon.ui.adapter;

import android.app.Activity;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.PressureUnits;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.EnumUtil;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.AppPreferences;

import java.util.List;

public class SupportAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Activity activity;
    private final List<SupportModel> models;
    private ClickListener listener;
    /**
     * Last spinner position seen, shared between binding and the selection callback so that only a
     * real change by the user writes the preference.
     */
    private int currentSelection;

    public SupportAdapter(Activity activity, List<SupportModel> models, ClickListener listener) {
        this.activity = activity;
        this.models = models;
        this.listener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // The view type is the ItemType ordinal produced by getItemViewType, so fromType maps it
        // back; for example ITEM_TYPE_WITH_VALUE has ordinal 2 and gets the key/value layout.
        SupportModel.ItemType type = SupportModel.ItemType.fromType(viewType);
        switch (type) {
            case ITEM_TYPE_TITLE:
                return new TitleViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support_title, parent, false));
            case ITEM_TYPE_WITHOUT_VALUE:
                return new ItemWithoutValueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support, parent, false));
            case ITEM_TYPE_WITH_VALUE:
                return new ItemWithValueViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support_key_value, parent, false));
            case ITEM_TYPE_WITH_SPINNER:
                return new ItemWithSpinnerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_support_key_spinner, parent, false));
        }
        // Reached only for a view type that none of the cases above handles, and then no holder is
        // created.
        AppLogger.logEvent(AppLogger.LogCategory.UserAction, "SupportAdapter: No view type defined for " + String.valueOf(viewType));
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder == null) return;

        SupportModel model = models.get(position);
        // The casts below hold because the holder was created from this same model's ItemType via
        // getItemViewType, so a title row always arrives with a TitleViewHolder.
        switch (model.getItemType()) {
            case ITEM_TYPE_TITLE:
                onBindTitleViewHolder((TitleViewHolder) holder, position);
                break;
            case ITEM_TYPE_WITHOUT_VALUE:
                onBindItemWithoutValueViewHolder((ItemWithoutValueViewHolder) holder, position);
                break;
            case ITEM_TYPE_WITH_VALUE:
                onBindItemWithValueViewHolder((ItemWithValueViewHolder) holder, position);
                break;
            case ITEM_TYPE_WITH_SPINNER:
                onBindItemWithSpinnerViewHolder((ItemWithSpinnerViewHolder) holder, position);
                break;
        }
    }

    private void onBindItemWithValueViewHolder(ItemWithValueViewHolder holder, int position) {

        SupportModel model = models.get(position);
        String label = model.getLabel(activity);
        // getValue returns null for types it has no case for, so its text is used only when
        // isValueAvailable is true and is otherwise blank.
        String value = model.isValueAvailable() ? model.getValue() : "";

        holder.label.setText(label);
        holder.value.setText(value);
    }

    private void onBindItemWithSpinnerViewHolder(ItemWithSpinnerViewHolder holder, int position) {

        // The label is fixed here rather than taken from the model, so this binding assumes the
        // spinner row is the pressure-unit row.
        holder.label.setText(R.string.hme_configuration_pressure_units);
        String[] supportedPressureUnits = EnumUtil.getStringsWithContext(PressureUnits.class, "getDisplayedName", RMONApplication.getInstance());
        ArrayAdapter<String> adapter = new ArrayAdapter<>(activity, R.layout.hme_simple_spinner_dropdown_item, supportedPressureUnits);
        adapter.setDropDownViewResource(R.layout.hme_simple_spinner_dropdown_item);
        // The preference stores an enum constant name and defaults to CMH2O when absent. Its
        // ordinal becomes the spinner index, which relies on the display strings being listed in
        // PressureUnits.values() order.
        PressureUnits pressureUnit = PressureUnits.valueOf(AppPreferences.getAppInstance().getStringOrDefault("com.dorvedor.mon.app.preferences.pressure_unit", PressureUnits.CMH2O.name()));

        holder.value.setAdapter(adapter);
        holder.value.setSelection(pressureUnit.ordinal());
        // The position is recorded before the listener is attached, so a selection callback for
        // the position just set sees no change and writes nothing.
        currentSelection = holder.value.getSelectedItemPosition();
        holder.value.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
                // Only a position different from the last one seen is saved, as the constant name
                // at that index; for example, choosing index 1 saves
                // PressureUnits.values()[1].name().
                if (currentSelection != pos) {
                    currentSelection = pos;
                    AppPreferences.getAppInstance().putString("com.dorvedor.mon.app.preferences.pressure_unit", PressureUnits.values()[pos].name());
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
    }

    private void onBindItemWithoutValueViewHolder(ItemWithoutValueViewHolder holder, final int position) {

        final SupportModel model = models.get(position);
        String label = model.getLabel(activity);

        holder.label.setText(label);
        // isValueAvailable is false for every Type whose row kind is ITEM_TYPE_WITHOUT_VALUE, so
        // these rows always get a listener; the null branch would clear one left on a recycled
        // view.
        holder.itemView.setOnClickListener(model.isValueAvailable() ? null : new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClick(model);
            }
        });
    }

    private void onBindTitleViewHolder(TitleViewHolder holder, int position) {

        SupportModel model = models.get(position);
        String label = model.getLabel(activity);

        holder.label.setText(label);
    }

    @Override
    public int getItemCount() {
        return models.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The ordinal becomes the RecyclerView view type, so rows of the same ItemType share
        // recycled holders, and onCreateViewHolder decodes it with ItemType.fromType.
        SupportModel model = models.get(position);
        return model.getItemType().ordinal();
    }

    public class ItemWithValueViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;
        private final TextView value;

        public ItemWithValueViewHolder(View itemView) {

            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.support_item_key);
            this.value = (TextView) itemView.findViewById(R.id.support_item_value);
        }
    }

    public class ItemWithoutValueViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;

        public ItemWithoutValueViewHolder(View itemView) {

            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.support_field_item);
        }
    }

    public class TitleViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;

        public TitleViewHolder(View itemView) {

            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.support_field_header);
        }
    }

    /**
     * Uses the same support_item_key id as the key/value layout for its label and looks up the
     * Spinner that lists the pressure units.
     */
    public class ItemWithSpinnerViewHolder extends RecyclerView.ViewHolder {

        private final TextView label;
        private final Spinner value;

        public ItemWithSpinnerViewHolder(View itemView) {

            super(itemView);
            this.label = (TextView) itemView.findViewById(R.id.support_item_key);
            this.value = (Spinner) itemView.findViewById(R.id.support_item_spinner);
        }
    }

    /**
     * Receives the model of a tapped row that has no value; the adapter itself opens nothing.
     */
    public interface ClickListener {
        void onClick(SupportModel supportModel);
    }
}
