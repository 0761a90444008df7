/*
 * Shows a scrolling list of recent days, newest first, each with its sleep score, broken up by
 * month headers, and reports a tapped day to the host activity. onCreateView finds the
 * RecyclerView, attaches a fresh DatePickerAdapter and then fills it once from the database, in
 * that order, because each step needs what the previous one set. getRecords walks back from the
 * session date one day at a time and looks up a sleep record for each day. It wraps each day in a
 * RecordDate, and the adapter turns every RecordDate into a record row or a month divider
 * according to its ViewType. The host must implement OnFragmentInteractionListener, which receives
 * the date of any clicked row.
 */
package com.dorvedor.mon.ui.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.view.ScoreProgressBar;
import com.dorvedor.mon.utils.json.DateUtils;
import com.dorvedor.mon.utils.json.TimeUtils;
import com.dorvedor.mon.utils.log.AppLogger;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Days;

/**
 * The adapter and recyclerView are rebuilt on every onCreateView. The listener lives only between
 * onAttach and onDetach.
 */
public class RMONDateNavigatorFragment extends Fragment {
    private DatePickerAdapter adapter;
    private OnFragmentInteractionListener listener;
    private RecyclerView recyclerView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_date_navigator, container, false);
        mapGUI(rootView);
        setupUI();
        firstLoad();
        return rootView;
    }

    /**
     * The start date is the startInterval of the first loaded record, or yesterday in the app's
     * default zone when the table is empty. The end date is the account session date, and it is
     * also the first row shown.
     */
    private void firstLoad() {
        List<SleepRecord> records = DatabaseManager.getInstance().daoSession.sleepRecordDao.loadAll();
        DateTime startDate = records.isEmpty() ? new DateTime().minusDays(1).withZone(TimeUtils.getDefaultDateTimeZone()) : records.get(0).startInterval();
        AccountManager.getInstance();
        DateTime endDate = AccountManager.getSessionDate();
        // getRecords caps the span, so a database holding months of records still yields at most
        // 30 day rows here.
        List<RecordDate> recordDates = getRecords(startDate, endDate);
        this.adapter.setRecordDates(recordDates);
    }

    /**
     * Day rows run from finishListDate backwards, capped at 30 days. For example, a start 10 days
     * before the finish gives 11 rows, while one 40 days before gives 30. Dividers add rows beyond
     * that count, so the list can be longer than its initial capacity.
     */
    protected List<RecordDate> getRecords(DateTime lastSleepRecordDate, DateTime finishListDate) {
        int finalDateListSize = Math.min(30, calculateListSize(lastSleepRecordDate, finishListDate));
        List<RecordDate> recordDates = new ArrayList(finalDateListSize);
        for (int i = 0; i < finalDateListSize; i++) {
            DateTime dateOfThisRecord = finishListDate.minusDays(i);
            // Each day queries the database separately, so building the list costs one lookup per
            // day.
            SleepRecord sleepRecord = DatabaseManager.getInstance().findSleepRecordOn(dateOfThisRecord.toDate());
            // hasRecord is true if sleepRecord is not null
            boolean hasRecord = (sleepRecord != null);
            // The score stays null when there is no record, and RecordDate uses that null to pick
            // the no-data and inactive displays.
            Integer score = (sleepRecord == null) ? null : sleepRecord.totalScore();
            // Divider row before the last day of a month
            if(dateOfThisRecord.getDayOfMonth() == dateOfThisRecord.dayOfMonth().getMaximumValue()){
                // The divider carries the month-end date, so its header names that month. It is
                // added just before that month's last day, which is the first of that month's days
                // met on the way backwards. For example, with a finish of 2 March (non-leap year),
                // the rows are 2 Mar, 1 Mar, February divider, 28 Feb.
                recordDates.add(new RecordDate(ViewType.DIVIDER, dateOfThisRecord.toDate(), score, hasRecord));
            }       
            recordDates.add(new RecordDate(ViewType.RECORD, dateOfThisRecord.toDate(), score, hasRecord));
        }
        return recordDates;
    }

    /**
     * Always returns at least 1 when isAfter(...) holds. Otherwise it adds 1, so a value of 0 from
     * Days.daysBetween(...).getDays() still gives one day and 6 gives 7.
     */
    protected int calculateListSize(DateTime startDate, DateTime endDate) {
        // A start after the end, as when the first record lies after the session date, still gives
        // a one-row list rather than a zero or negative size.
        if (startDate.isAfter(endDate)) {
            return 1;
        }
        return Days.daysBetween(startDate, endDate).getDays() + 1;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            this.listener = (OnFragmentInteractionListener) context;
            return;
        }
        // Failing here at attach time keeps a host without the callback from reaching the click
        // handler, which calls the listener without a null check.
        throw new ClassCastException(context.toString() + " must implement " + getClass().getSimpleName() + ".OnFragmentInteractionListener");
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.listener = null;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The layout manager and child views are released along with the field. The next
        // onCreateView creates them again through mapGUI and setupUI.
        this.recyclerView.setLayoutManager(null);
        this.recyclerView.removeAllViews();
        this.recyclerView = null;
    }

    private void mapGUI(View view) {
        this.recyclerView = (RecyclerView) view.findViewById(R.id.date_navigator_recycler_view);
    }

    /**
     * This needs mapGUI to have run first, since it uses recyclerView. The adapter starts with no
     * list, so firstLoad must give it one before the RecyclerView first asks for getItemCount.
     */
    private void setupUI() {
        this.adapter = new DatePickerAdapter();
        LinearLayoutManager linearLayout = new LinearLayoutManager(getActivity());
        this.recyclerView.setLayoutManager(linearLayout);
        this.recyclerView.setItemAnimator(new DefaultItemAnimator());
        this.recyclerView.setAdapter(this.adapter);
    }

    public interface OnFragmentInteractionListener {
        void onDateSelected(Date date);
    }

    class DatePickerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private List<RecordDate> recordDates;

        public class RecordViewHolder extends RecyclerView.ViewHolder {
            private final TextView date;
            private final TextView lastNightLabel;
            private final View rootView;
            private final TextView score;
            private final TextView noScore;
            private ScoreProgressBar sleepScoreProgressBar;

            public RecordViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView.findViewById(R.id.date_navigator_date_layout);
                this.score = (TextView) itemView.findViewById(R.id.date_navigator_score_text);
                this.noScore = (TextView) itemView.findViewById(R.id.date_navigator_no_data_text);
                this.date = (TextView) itemView.findViewById(R.id.date_navigator_date_text);
                this.lastNightLabel = (TextView) itemView.findViewById(R.id.date_navigator_date_last_night_label);
                this.sleepScoreProgressBar = (ScoreProgressBar) itemView.findViewById(R.id.date_navigator_score_progress_bar);
            }
        }

        public class DividerViewHolder extends RecyclerView.ViewHolder {
            private final TextView textDivider;

            public DividerViewHolder(View itemView) {
                super(itemView);
                this.textDivider = (TextView) itemView.findViewById(R.id.date_navigator_divider_text);
            }
        }

        private DatePickerAdapter() {
        }

        /**
         * The list reference is stored as given and no change is signalled to the RecyclerView.
         * That works for the first load, which happens before any layout.
         */
        public void setRecordDates(List<RecordDate> recordDates) {
            this.recordDates = recordDates;
        }

        public List<RecordDate> getRecordDates() {
            return this.recordDates;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // viewType is an ordinal produced by getItemViewType, so it maps straight back to a
            // ViewType constant.
            switch (ViewType.values()[viewType]) {
                case RECORD:
                    return new RecordViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_navigator_record, parent, false));
                case DIVIDER:
                    return new DividerViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_date_navigator_divider, parent, false));
                default:
                    AppLogger.logEvent(AppLogger.LogCategory.UserAction, "RMONDateNavigatorFragment: No view type defined for " + String.valueOf(viewType));
                    return null;
            }
        }

        @Override
        public int getItemViewType(int position) {
            // A position equal to the list size is reported as a RECORD row instead of being
            // looked up in the list.
            if (position == this.recordDates.size()) {
                return ViewType.RECORD.ordinal();
            }
            return this.recordDates.get(position).getViewType().ordinal();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder baseHolder, int position) {
            // Binding is skipped when the holder is null or the list is empty.
            if (baseHolder != null && !this.recordDates.isEmpty()) {
                switch (ViewType.values()[getItemViewType(position)]) {
                    case RECORD:
                        onBindRecordViewHolder((RecordViewHolder) baseHolder, position);
                        return;
                    case DIVIDER:
                        onBindDividerViewHolder((DividerViewHolder) baseHolder, position);
                        return;
                    default:
                        return;
                }
            }
        }

        public void onBindDividerViewHolder(DividerViewHolder baseHolder, int position) {
            baseHolder.textDivider.setText(DateUtils.formatMonthYearLong(this.recordDates.get(position).getDate().getTime()));
        }

        public void onBindRecordViewHolder(RecordViewHolder baseHolder, final int positionSelected) {
            final RecordDate item = this.recordDates.get(positionSelected);
            // A day with no record or no score shows the no-data text and hides the number. Both
            // views keep their space (INVISIBLE), so row height stays the same.
            baseHolder.score.setVisibility(item.showNoDataScore() ? View.INVISIBLE : View.VISIBLE);
            baseHolder.noScore.setVisibility(item.showNoDataScore() ? View.VISIBLE : View.INVISIBLE);
            // Only the first record row shows the last-night label (a divider before it shares its date).
            baseHolder.lastNightLabel.setVisibility(item.getDate().equals(this.recordDates.get(0).getDate()) ? View.VISIBLE : View.INVISIBLE);
            baseHolder.date.setText(item.getDateDisplayed());
            baseHolder.date.setContentDescription(item.getDate().toString());
            // The number is set even for a null score (it becomes the text "null"), but in that
            // case the view was just made invisible.
            baseHolder.score.setText(String.valueOf(item.getScore()));
            // The inactive state covers both null and zero. This means intValue is only reached
            // for a non-null, non-zero score.
            if (item.showInactiveProgressBar()) {
                baseHolder.sleepScoreProgressBar.showInactiveProgress();
            } else {
                baseHolder.sleepScoreProgressBar.setProgress(item.getScore().intValue(), false);
            }
            baseHolder.rootView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The date is read from the list at click time using the position captured at
                    // bind time.
                    RMONDateNavigatorFragment.this.listener.onDateSelected(DatePickerAdapter.this.recordDates.get(positionSelected).getDate());
                }
            });
        }

        @Override
        public int getItemCount() {
            return this.recordDates.size();
        }
    }

    /**
     * A single row's data. The displayed date string is formatted once, in the constructor, using
     * the default time zone.
     */
    protected class RecordDate {
        private Date date;
        private String dateDisplayed;
        private boolean hasRecord;
        private Integer score;
        private ViewType viewType;

        public RecordDate(ViewType viewType, Date date, Integer score, boolean hasRecord) {
            this.viewType = viewType;
            this.date = date;
            this.score = score;
            this.dateDisplayed = DateUtils.formatDate(date, TimeUtils.getDefaultTimeZone());
            this.hasRecord = hasRecord;
        }

        public Date getDate() {
            return this.date;
        }

        public String getDateDisplayed() {
            return this.dateDisplayed;
        }

        public Integer getScore() {
            return this.score;
        }

        public ViewType getViewType() {
            return this.viewType;
        }

        public boolean isHasRecord() {
            return this.hasRecord;
        }

        public boolean showNoDataScore() {
            return !this.hasRecord || this.score == null;
        }

        public boolean showInactiveProgressBar() {
            return this.score == null || this.score.intValue() == 0;
        }
    }

    /**
     * The ordinals double as RecyclerView view-type ints, so reordering the constants changes
     * those ints.
     */
    enum ViewType {
        DIVIDER,
        RECORD
    }
}
