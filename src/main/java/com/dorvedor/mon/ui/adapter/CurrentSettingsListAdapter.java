/*
 * Feeds a RecyclerView with settings rows and shows only the items whose isVisible() is true. The
 * count, view type and bind callbacks each filter the full list again, so a visibility change
 * takes effect on the adapter's next pass without rebuilding the list. Each row item supplies its
 * own layout type and binds itself onto a holder created for that type.
 */
package com.dorvedor.mon.ui.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ui.view.RMONSwitchCompat;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.util.List;

/**
 * Adapter for the list of settings
 */
public class CurrentSettingsListAdapter extends RecyclerView.Adapter<CurrentSettingsListAdapter.ViewHolder> {
    private List<SettingsAdapter> items;
    private Context context;
    /**
     * Keeps only visible items when getDisplayedItems filters the list.
     */
    private RMONTools.Predicate2<SettingsAdapter> isDisplayed;

    public CurrentSettingsListAdapter(Context context, List<SettingsAdapter> items) {
        this.context = context;
        this.items = items;
        isDisplayed = new RMONTools.Predicate2<SettingsAdapter>() {
            @Override
            public boolean apply(SettingsAdapter object) {
                return object.isVisible();
            }
        };
    }

    public List<SettingsAdapter> getItems() {
        return items;
    }

    /**
     * Filters on every call. Positions passed to the adapter callbacks index into this visible
     * subset, not into items.
     */
    public List<SettingsAdapter> getDisplayedItems() {
        return RMONTools.filter(items, isDisplayed);
    }

    @Override
    public int getItemViewType(int position) {
        // The enum ordinal serves as the view type, and onCreateViewHolder maps it back to the
        // constant with values()[viewType].
        return getDisplayedItems().get(position).getLayoutType().ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // HEADER and BUTTON share TitleViewHolder with different layouts. Every other type without
        // its own case gets the selector layout and SelectorViewHolder.
        switch (SettingsAdapter.LayoutType.values()[viewType]) {
            case SWITCH:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hme_item_settings_switch_compact, parent, false);
                return new SwitchCompactViewHolder(view);
            case HEADER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hme_item_settings_header, parent, false);
                return new TitleViewHolder(view);
            case BUTTON:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hme_item_settings_button, parent, false);
                return new TitleViewHolder(view);
            case SPINNER:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hme_item_settings_spinner, parent, false);
                return new SpinnerViewHolder(view);
            default:
                view = LayoutInflater.from(parent.getContext()).inflate(R.layout.hme_item_settings_selector, parent, false);
                return new SelectorViewHolder(view);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The item binds the holder itself and receives the visible position, not its index in
        // items.
        getDisplayedItems().get(position).onBindViewHolder(holder, position, context);
    }

    @Override
    public int getItemCount() {
        return getDisplayedItems().size();
    }

    /**
     * Displays or hides one item according to <code>isVisible</code>
     *
     * @param position  - index of the item in the list
     * @param isVisible - set visible if true otherwise set hidden
     */
    public void setItemVisibility(int position, boolean isVisible) {
        // position indexes the full list, not the visible one. With items [A visible, B hidden, C
        // visible], displayed position 1 is C, while setItemVisibility(1, ...) changes B. Nothing
        // here notifies the RecyclerView, so the shown rows change only when it next queries the
        // adapter.
        items.get(position).setVisible(isVisible);
    }

    /**
     * BaseViewHolder with 2 elements
     * - The item layout
     * - A main Textview
     */
    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;
        public TextView field;

        public ViewHolder(View itemView) {
            super(itemView);
            // Every row layout is looked up for these ids; findViewById returns null where a
            // layout lacks one.
            field = (TextView) itemView.findViewById(R.id.hme_settings_field);
            layout = itemView.findViewById(R.id.hme_settings_item_layout);
        }
    }

    /**
     * Reuse ViewHolder for a header and a button
     */
    public static class TitleViewHolder extends ViewHolder {
        public TitleViewHolder(View itemView) {
            super(itemView);
        }
    }

    public static class SelectorViewHolder extends ViewHolder {
        public TextView value;
        public int position;

        public SelectorViewHolder(View itemView) {
            super(itemView);
            value = (TextView) itemView.findViewById(R.id.hme_settings_value);
        }
    }

    public static class SpinnerViewHolder extends ViewHolder {
        public Spinner spinner;

        public SpinnerViewHolder(View itemView) {
            super(itemView);
            spinner = (Spinner) itemView.findViewById(R.id.hme_settings_spinner);
        }
    }

    public static class SwitchCompactViewHolder extends ViewHolder {
        public RMONSwitchCompat switchCompact;

        public SwitchCompactViewHolder(View itemView) {
            super(itemView);
            switchCompact = (RMONSwitchCompat) itemView.findViewById(R.id.hme_settings_switch);
        }
    }
}
