/*
 * Binds a dashboard RecyclerView from a list of DashboardRow items, each of which is a score,
 * therapy, divider or user-message row. The row type's ordinal serves as the view type.
 * onCreateViewHolder uses it to pick the layout and holder class, and onBindViewHolder casts the
 * holder back to that class before filling it. Resources come from the application instance, and
 * therapy rows also read the saved pressure unit from AppPreferences. The list is held by
 * reference, so changes made to it appear only after the caller notifies the adapter.
 */
package com.dorvedor.mon.ui.adapter;

import android.content.res.Resources;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.bluetooth.rpc.enums.PressureUnits;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.ui.model.DashboardRow;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.ui.view.ScoreProgressBar;
import com.dorvedor.mon.utils.preferences.AppPreferences;

import java.util.List;

public class DashboardAdapter extends RecyclerView.Adapter<DashboardAdapter.ViewHolder> {

    /**
     * Placeholder text for a missing score; a therapy value equal to it is shown without number
     * parsing.
     */
    public final static String DASH = "-";
    public final static String ZERO = "0";
    /**
     * Score sentinel handled like null: an empty progress bar and DASH as the text.
     */
    public final static int NO_SCORE = -1;

    private final List<DashboardRow> items;

    public DashboardAdapter(List<DashboardRow> items) {
        this.items = items;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getType().ordinal();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        // Row types without a case here fall through to the score-list layout below the switch.
        switch (DashboardRow.DashboardRowType.values()[viewType]) {
            case DIVIDER_ROW:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_dashboard_divider_row, parent, false);
                return new DividerRowViewHolder(view);
            case THERAPY_ROW:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_dashboard_therapy_row, parent, false);
                return new TherapyRowViewHolder(view);
            case SCORE_ROW:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_dashboard_score_list, parent, false);
                return new ScoreValueViewHolder(view);
            case USER_TEXT_ROW:
                view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.item_dashboard_user_message, parent, false);
                return new UserMessageViewHolder(view);
        }
        view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_dashboard_score_list, parent, false);
        return new ScoreValueViewHolder(view);

    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DashboardRow item = items.get(position);
        // The casts hold because RecyclerView binds a holder only to rows of the view type it was
        // created for.
        switch (item.getType()) {
            case SCORE_ROW:
                onBindScoreViewHolder((ScoreValueViewHolder) holder, item);
                return;
            case DIVIDER_ROW:
                onBindDividerRowHolder((DividerRowViewHolder) holder, item);
                return;
            case THERAPY_ROW:
                onBindTherapyRowHolder((TherapyRowViewHolder) holder, item);
                return;
            case USER_TEXT_ROW:
                onBindUserMessageHolder((UserMessageViewHolder) holder, item);
                return;
        }
    }

    public void onBindUserMessageHolder(UserMessageViewHolder holder, DashboardRow row) {
        final Resources resources = RMONApplication.getInstance().getResources();
        // The string array is read in pairs: texts[scoreIndex] is the message and texts[scoreIndex
        // + 1] the explanation, so scoreIndex 2 shows entries 2 and 3. An empty explanation hides
        // that view.
        final String[] texts = resources.getStringArray(R.array.score_text_statements);
        holder.userMessage.setText(Html.fromHtml(texts[row.getScoreIndex()]));
        final String explanationText = texts[row.getScoreIndex() + 1];
        UiUtils.setVisibility(holder.explanation, !explanationText.isEmpty());
        holder.explanation.setText(Html.fromHtml(explanationText));
    }

    public void onBindScoreViewHolder(ScoreValueViewHolder holder, DashboardRow item) {
        final DashboardRow.ScoreEntry entry = item.getScoreEntry();
        final DashboardRow.ScoreType scoreType = entry.scoreType;
        final Resources resources = RMONApplication.getInstance().getResources();

        // Color, maximum, icon and label all come from the ScoreType, so every score row uses one
        // layout and differs only by its type.
        holder.progressBar.setPrimaryProgressColor(resources.getColor(scoreType.colorId));
        holder.progressBar.setMaxProgress(scoreType.denominator);
        // A null or NO_SCORE score draws an empty bar; otherwise the score is the progress against
        // the type's denominator.
        holder.progressBar.setProgress(entry.score == null || entry.score == NO_SCORE ? 0 : entry.score);

        holder.icon.setImageDrawable(resources.getDrawable(scoreType.imageId));
        holder.value.setTextColor(resources.getColor(scoreType.colorId));
        holder.value.setText(entry.value);
        holder.label.setText(resources.getString(scoreType.labelId));
        holder.score.setText(entry.score == null || entry.score == NO_SCORE ? DASH : entry.score + "");
        holder.score.setTextColor(resources.getColor(scoreType.colorId));
        // Prints the maximum after the score, so a score of 50 with denominator 70 reads 50 / 70.
        holder.denominator.setText(" / " + scoreType.denominator);
    }

    public void onBindDividerRowHolder(DividerRowViewHolder holder, DashboardRow item) {
        final Resources resources = RMONApplication.getInstance().getResources();
        // For divider rows the score index holds a string resource id rather than an array index.
        holder.label.setText(resources.getString(item.getScoreIndex()));
    }

    public void onBindTherapyRowHolder(TherapyRowViewHolder holder, DashboardRow item) {
        final DashboardRow.ScoreEntry entry = item.getScoreEntry();
        final DashboardRow.ScoreType scoreType = entry.scoreType;
        final Resources resources = RMONApplication.getInstance().getResources();
        holder.icon.setImageDrawable(resources.getDrawable(scoreType.imageId));
        holder.label.setText(resources.getString(scoreType.labelId));
        // The unit is stored by enum name and defaults to CMH2O; valueOf throws
        // IllegalArgumentException if the stored name matches no constant.
        PressureUnits pressureUnit = PressureUnits.valueOf(AppPreferences.getAppInstance().getStringOrDefault("com.dorvedor.mon.app.preferences.pressure_unit", PressureUnits.CMH2O.name()));
        String pressureUnitStr = pressureUnit.getDisplayedName(RMONApplication.getInstance().getApplicationContext());
        // DASH is shown as-is with the unit. Any other value must parse as a float and is shown
        // with one decimal, so 7 becomes 7.0 followed by the unit name. String.format uses the
        // default locale, so the decimal separator can be a comma.
        String valueStr = entry.value.equals(DASH) ?
                String.format("%s %s", entry.value, pressureUnitStr) :
                String.format("%.1f %s", Float.parseFloat(entry.value), pressureUnitStr);
        holder.value.setText(valueStr);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public View layout;

        public ViewHolder(View itemView) {
            super(itemView);
            // Looked up in every row layout; null where a layout has no such id.
            layout = itemView.findViewById(R.id.dashboard_list_item);
        }
    }

    public static class ScoreValueViewHolder extends ViewHolder {
        TextView value;
        TextView label;
        TextView score;
        TextView denominator;
        ImageView icon;
        ScoreProgressBar progressBar;

        public ScoreValueViewHolder(View itemView) {
            super(itemView);

            value = itemView.findViewById(R.id.item_score_value);
            label = itemView.findViewById(R.id.item_score_label);
            score = itemView.findViewById(R.id.item_score_score);
            denominator = itemView.findViewById(R.id.item_score_denominator);
            icon = itemView.findViewById(R.id.item_score_icon_imageview);
            progressBar = itemView.findViewById(R.id.dorvedorProgressBar);
        }
    }

    public static class TherapyRowViewHolder extends ViewHolder {
        ImageView icon;
        TextView label;
        TextView value;

        public TherapyRowViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_therapy_imageview);
            label = itemView.findViewById(R.id.item_therapy_label);
            value = itemView.findViewById(R.id.item_therapy_value);
        }
    }

    public static class DividerRowViewHolder extends ViewHolder {
        TextView label;

        public DividerRowViewHolder(View itemView) {
            super(itemView);
            label = itemView.findViewById(R.id.divider_label);
        }
    }

    public static class UserMessageViewHolder extends ViewHolder {
        TextView userMessage;
        TextView explanation;

        public UserMessageViewHolder(View itemView) {
            super(itemView);
            userMessage = itemView.findViewById(R.id.dashboard_text_user_message);
            explanation = itemView.findViewById(R.id.dashboard_text_explanation);
        }
    }

}
