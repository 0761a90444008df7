package com.dorvedor.mon.ui.navigation;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;

import java.util.List;

/**
 * One drawer row per section, in list order, so a row position is the section's index in the
 * list. Each row shows the section icon and label; the row of the current screen is selected, and
 * the text colour state list decides how that looks.
 */
public class NavigationDrawerAdapter extends RecyclerView.Adapter<NavigationDrawerAdapter.ViewHolder> {

    private final List<NavigationDrawerSection> sections;
    private final int textColorRes;
    private int selectedPosition;

    public NavigationDrawerAdapter(List<NavigationDrawerSection> sections, int textColorRes) {
        this.sections = sections;
        this.textColorRes = textColorRes;
    }

    public void setSelectedPosition(int position) {
        selectedPosition = position;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row layout's root is the TextView; the icon is its left compound drawable.
        TextView textView = (TextView) LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_navigation_drawer, parent, false);
        textView.setTextColor(parent.getResources().getColorStateList(textColorRes));
        return new ViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        NavigationDrawerSection section = sections.get(position);
        holder.textView.setText(section.getResourceString());
        holder.textView.setCompoundDrawablesWithIntrinsicBounds(section.getResourceDrawable(), 0, 0, 0);
        holder.textView.setSelected(position == selectedPosition);
    }

    @Override
    public int getItemCount() {
        return sections.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        public final TextView textView;

        public ViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
        }
    }
}
