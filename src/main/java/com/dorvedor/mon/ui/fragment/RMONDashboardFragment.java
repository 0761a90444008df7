/*
 * Shows one night's sleep record for displayedDate: a date label, a score circle that counts up to
 * the record's total score, and a RecyclerView of seven rows (message, usage, mask leak, events
 * per hour, total, divider, therapy). Three dates drive it. updateDate stores selectedDate,
 * onResume copies it into displayedDate, and onResume also raises latestRecordDate to
 * displayedDate when it is earlier; daysDifferenceCount compares the two to pick the message when
 * there is no usage. startLoadingAnimation swaps in syncing placeholders and makes populateForm
 * return early while the loading circle is active, and stopLoadingAnimation fades the score back
 * and reloads the session date. The host activity must implement OnFragmentInteractionListener and
 * is told when the date header is tapped.
 */
package com.dorvedor.mon.ui.fragment;

import org.greenrobot.greendao.query.QueryBuilder;
import org.greenrobot.greendao.query.WhereCondition;

import android.Manifest;
import android.animation.ValueAnimator;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.model.local.RMON_SleepRecordDao;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.model.scoring.SleepScoreCalculator;
import com.dorvedor.mon.ui.adapter.DashboardAdapter;
import com.dorvedor.mon.ui.model.DashboardRow;
import com.dorvedor.mon.ui.tools.UiUtils;
import com.dorvedor.mon.ui.view.LoadingProgressBar;
import com.dorvedor.mon.ui.view.ScoreProgressBar;
import com.dorvedor.mon.utils.json.DateUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import org.joda.time.DateTime;
import org.joda.time.Days;

public class RMONDashboardFragment extends Fragment implements View.OnClickListener {

	/**
	 * Used as the usage value when there is no record, and as the value in every placeholder score
	 * row.
	 */
	public static final int NO_SCORE = -1;
	public static final String DASH = "-";
	/**
	 * Score text shown before the count-up animation starts and when a record has no usage.
	 */
	public static final String ZERO = "0";

    private OnFragmentInteractionListener listener;

    private TextView                  sleepDay;
    private TextView                  scoreValueText;
    private ScoreProgressBar          sleepScoreProgressBar;
    private LoadingProgressBar        sleepScoreLoadingProgressBar;
    private TextView                  sleepScoreDenominatorLabel;
    private TextView                  montecarloScoreLabel;
    private ViewGroup                 scoreLayout;
    private RecyclerView              scoreList;
    private DashboardAdapter          adapter = null;
    private ValueAnimator             animator;
    private View                      lineOverDenominator;
    private DateTime                   selectedDate;
    private DateTime                   displayedDate;
    private DateTime                   latestRecordDate;

    /**
     * Message index for the syncing placeholder rows; getScoreTextIndex only returns even values
     * from 0 to 16.
     */
    public static final int           SYNCING_TEXT_INDEX = 18;

    /**
     * Start delay in milliseconds for the score count-up; stopLoadingAnimation sets it to 0 for
     * one refresh.
     */
    private int scoreCircleDelayAnim = 300;

    /**
     * count is the whole-day difference from displayedDate to latestRecordDate that
     * daysDifferenceCount matches against; any other difference falls back to DEFAULT_CASE.
     */
    enum ScoreStatementType {
        NO_DATA(-1),
        YESTERDAY(1),
        LATEST(0),
        DEFAULT_CASE(2);

        private final int count;

        ScoreStatementType(int count) {
            this.count = count;
        }
    }

    public interface OnFragmentInteractionListener {
        void onClickDate();
    }

    public RMONDashboardFragment() {
        // empty constructor
    }

    /**
     * Only stored. onResume overwrites it whenever selectedDate is non-null.
     */
    public void setDisplayedDate(DateTime displayedDate) {
        this.displayedDate = displayedDate;
    }

    public void setLatestRecordDate(DateTime latestRecordDate) {
        this.latestRecordDate = latestRecordDate;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_dashboard, container, false);

        mapGUI(v);

        AccountManager.getInstance();
        // The view starts on the account's session date; onResume replaces it with selectedDate if
        // updateDate was called first.
        displayedDate = AccountManager.getSessionDate();

        return v;
    }


    private void requestPermission() {
        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) &&
                (android.support.v4.content.ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED)) {
            requestPermissions(new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 100);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length <= 0) {
            return;
        }

        switch (requestCode) {
            case 100:
                return;

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        adapter = null;

        // Cancelling the animator first stops its update listener from writing to the progress bar
        // recycled below. After this, refresh, populateForm and the loading methods must not run
        // until onCreateView binds new views.
        if(animator != null)
            animator.cancel();
        animator = null;

        sleepScoreProgressBar.recycle();
        sleepScoreProgressBar = null;

        sleepScoreLoadingProgressBar.recycle();
        sleepScoreLoadingProgressBar = null;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Checked with instanceof, so a host without the interface fails at attach time instead of
        // on the first date tap.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new ClassCastException(context.toString() + " must implement " + getClass().getSimpleName() + ".OnFragmentInteractionListener");
        }
        listener = (OnFragmentInteractionListener) context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        listener = null;
    }

    @Override
    public void onStop() {
        super.onStop();
        // While the loading circle reports active, populateForm and startLoadingAnimation return
        // without doing anything, so its state after this stop decides whether the next onResume
        // redraws.
        sleepScoreLoadingProgressBar.forceStop();
    }

    //----------------------------------------------------------------------------------------------
    // SUB ROUTINES
    //----------------------------------------------------------------------------------------------

    private void populateForm() {
        // While syncing, the placeholders from updateSyncingText stay on screen; the record is
        // drawn when stopLoadingAnimation's callback calls refreshWithDefaultDate.
        if(sleepScoreLoadingProgressBar.isActive()) return;

        SleepRecord userRecordData = DatabaseManager.getInstance().findSleepRecordOn(displayedDate.toDate());
        // The Joda zone is converted to a java.util TimeZone by its ID, so the label is formatted
        // in displayedDate's own zone.
        TimeZone timeZone = TimeZone.getTimeZone(displayedDate.getChronology().getZone().getID());
        sleepDay.setText(DateUtils.formatDate(displayedDate.getMillis(), timeZone));
        ArrayList<DashboardRow> forms = new ArrayList<>();

        // The divider line and denominator label appear only when a record exists.
        final boolean scoreVisibility = (userRecordData != null);

        UiUtils.setVisibility(lineOverDenominator, scoreVisibility);
        UiUtils.setVisibility(sleepScoreDenominatorLabel, scoreVisibility);

        if (userRecordData == null) {
            // NO_SCORE is negative, so getScoreTextIndex takes the date branch and never gives the
            // 14 or 16 used for zero usage. It gives 8 or 10 when displayedDate is the latest
            // date, else 12.
            forms = getBlankUsageItems(getScoreTextIndex(NO_SCORE));
            adapter = new DashboardAdapter(forms);
            scoreList.setAdapter(adapter);

            scoreValueText.setTextAppearance(getActivity(), R.style.grey_text_normal_light);
            UiUtils.setVisibility(montecarloScoreLabel, false); //hide for no data
            scoreValueText.setText(getString(R.string.date_navigator_no_data));

            sleepScoreProgressBar.showInactiveProgress();
            return;
        }

        int usageMinutes                        = userRecordData.minutes;
        final float sessionPressureMin          = zeroOr(userRecordData.pressureMin);
        final float sessionEventsPerHour        = zeroOr(userRecordData.leakRate);
        final int   sessionNumberOfEvents       = userRecordData.collectEvents().size();

        scoreValueText.setTextAppearance(getActivity(), R.style.dashboard_score_text);

        // Minutes become h:mm, e.g. 125 gives "2:05". The leak text is picked from pressureMin.
        // Events per hour (the record's leakRate field) are shown with one decimal in the default
        // locale, e.g. 3.25 gives "3.3", or "3,3" with a comma-decimal locale.
        if (usageMinutes > 0) {
            final int usageMinutesVal = usageMinutes / 60;
            final int usageMinutesUnit = usageMinutes % 60;
            final String                finalUsageTime      = String.format("%d:%02d", usageMinutesVal, usageMinutesUnit);
            String finalLeak                                = getResources().getString(SleepScoreCalculator.getLeakMessage(sessionPressureMin));
            final String                finalEventsPerHour  = String.format("%.1f", sessionEventsPerHour);
            final String                finalNumberEvent    = Integer.toString(sessionNumberOfEvents);
            final String                finalHighPressure   = String.valueOf(userRecordData.pressureMax);

            forms = usageAction(usageMinutes, finalUsageTime, finalLeak, finalEventsPerHour, finalNumberEvent, finalHighPressure, userRecordData);

            // reset our circle progress bar
            sleepScoreProgressBar.setProgress(0, false);
            scoreValueText.setText(ZERO);

            // The count-up starts after scoreCircleDelayAnim, so the reset above shows 0 during
            // the delay.
            startAnimation(userRecordData.totalScore());
        }
        else {
            // A record with zero or negative usage keeps its counts in the rows but shows dashes
            // for every text. For zero usage the message index is 14 on the latest date and 16
            // otherwise.
            forms = usageAction(usageMinutes, DASH, DASH, DASH, DASH, DASH, userRecordData);
            scoreValueText.setText(ZERO);

            //show montecarlo since no score shown
            UiUtils.setVisibility(montecarloScoreLabel, true);
            sleepScoreProgressBar.showInactiveProgress();
        }
        adapter = new DashboardAdapter(forms);
        scoreList.setAdapter(adapter);
    }

    /**
     * Thresholds are in minutes: above 420 gives 0, 241 to 420 gives 2, 121 to 240 gives 4, and 1
     * to 120 gives 6. E.g. 300 minutes gives 2. For zero or less, the index depends on how far
     * displayedDate is from latestRecordDate.
     */
    public int getScoreTextIndex(long usageTime) {
        final int ONE_HOUR_IN_MINUTES  = (int)TimeUnit.HOURS.toMinutes(1);

        if (usageTime > 0) {
            //usage > 7hours
            if (((int) usageTime) > (ONE_HOUR_IN_MINUTES * 7)) return 0;

            //usage <=7hours && usage>4hours
            if (((int) usageTime) <= (ONE_HOUR_IN_MINUTES * 7) && ((int)usageTime) > (ONE_HOUR_IN_MINUTES * 4)) return 2;

            //usage <=4hours && usage>2hours
            if (((int) usageTime) <= (ONE_HOUR_IN_MINUTES * 4) && ((int)usageTime) > (ONE_HOUR_IN_MINUTES * 2)) return 4;

            //usage <=2hours
            if (((int) usageTime) <= (ONE_HOUR_IN_MINUTES * 2) && ((int)usageTime) > 0) return 6;

            // Reached only when a positive long becomes zero or negative under the int cast, e.g.
            // 4294967296.
            return 12;


        } else {
            // LATEST gives 14 for zero usage; for negative usage it gives 8 if hasPreviousData is
            // true, else 10. Every other day difference gives 16 for zero and 12 for negative.
            switch (daysDifferenceCount()) {
                case LATEST:
                    if (usageTime == 0) return 14;
                    else if (hasPreviousData()) return 8;
                    else return 10;

                case YESTERDAY:
                case DEFAULT_CASE:
                case NO_DATA:
                default:
                    if (usageTime == 0) return 16;
                    else return 12;
            }
        }
    }

    /**
     * A missing value reads as 0.0f, so a null from the record never throws on unboxing.
     */
    private static float zeroOr(Float f) {
        float f2;
        if (f == null) {
            f2 = 0.0f;
        } else {
            f2 = f.floatValue();
        }
        return f2;
    }

    //----------------------------------------------------------------------------------------------
    // GUI MANAGER
    //----------------------------------------------------------------------------------------------

    private void mapGUI(View rootView) {
        sleepDay                = (TextView) rootView.findViewById(R.id.dashboard_sleep_day);
        scoreValueText          = (TextView) rootView.findViewById(R.id.dashboard_score_value);
        sleepScoreProgressBar   = (ScoreProgressBar) rootView.findViewById(R.id.scoreCircle);
        sleepScoreLoadingProgressBar = (LoadingProgressBar) rootView.findViewById(R.id.syncingScoreCircle);
        lineOverDenominator     = rootView.findViewById(R.id.line_over_denominator);
        sleepScoreDenominatorLabel  = (TextView) rootView.findViewById(R.id.dashboard_score_denominator_label);
        montecarloScoreLabel    = (TextView) rootView.findViewById(R.id.dashboard_score_label);
        scoreList               = (RecyclerView) rootView.findViewById(R.id.dashboard_recycler_view);
        scoreLayout             = (ViewGroup) rootView.findViewById(R.id.score_layout);
        final View dashboardDate= rootView.findViewById(R.id.dashboard_date_layout);

        sleepScoreLoadingProgressBar.setVisibility(View.INVISIBLE);
        scoreList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Only the date header is clickable; onClick forwards the tap to the host's onClickDate.
        dashboardDate.setOnClickListener(this);
    }

    public void refresh() {
        populateForm();
    }

    /**
     * Clears selectedDate so the next onResume keeps the session date. latestRecordDate is set
     * equal to displayedDate, so the day difference is 0 and daysDifferenceCount returns LATEST.
     */
    public void refreshWithDefaultDate() {
        selectedDate = null;
        AccountManager.getInstance();
        displayedDate = AccountManager.getSessionDate();
        latestRecordDate = displayedDate;

        refresh();
    }

    @Override
    public void onResume() {
        super.onResume();

        // selectedDate takes priority over displayedDate; the first time, it simply takes
        // displayedDate's value.
        if (selectedDate == null) {
            selectedDate = displayedDate;
        }
        displayedDate = selectedDate;

        // E.g. with latestRecordDate on the 1st and displayedDate on the 3rd, latestRecordDate
        // becomes the 3rd. After this, the day difference in daysDifferenceCount is never
        // negative.
        if (latestRecordDate == null) {
            latestRecordDate = displayedDate;
        } else if (latestRecordDate.compareTo(displayedDate) < 0) {
            latestRecordDate = displayedDate;
        }
        populateForm();
    }

    /**
     * Only stores the date; it is shown after the next onResume, not immediately.
     */
    public void updateDate(DateTime newSelectedDate) {
        selectedDate = newSelectedDate;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.dashboard_date_layout) {
            if (listener != null) {
                listener.onClickDate();
            }
        }
    }

    //----------------------------------------------------------------------------------------------
    // ANIMATION METHODS
    //----------------------------------------------------------------------------------------------

    private void startAnimation(final int progress) {
        //show montecarlo since not loading
        UiUtils.setVisibility(montecarloScoreLabel, true);

        // Cancelling any running count-up keeps two animators from writing the text at once. Over
        // 600 ms each frame shows (int)(ratio × progress). E.g. progress 80 at ratio 0.5 shows 40,
        // and the last frame, at ratio 1, shows the full 80.
        if (animator != null) animator.cancel();
        animator = ValueAnimator.ofFloat(0f, 1f);
        animator.setInterpolator(new LinearInterpolator());
        animator.setDuration(600);
        // The delay is read at call time, which is why stopLoadingAnimation's temporary 0 takes
        // effect.
        animator.setStartDelay(scoreCircleDelayAnim);
        animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                final float ratio = (float) animation.getAnimatedValue();
                final int value = (int) (ratio * progress);
                scoreValueText.setText(String.valueOf(value));
                sleepScoreProgressBar.setProgress(value, false);
            }
        });
        animator.start();
    }

    public void startLoadingAnimation(boolean animate) {
        // A second call while syncing does nothing, so the placeholders are built once.
        if(sleepScoreLoadingProgressBar.isActive()) return;
        prepSyncingUI();

        // With animate true, the inactive score circle is shown once the loading animation reports
        // it has started; with false, it is shown and the loader is started at once.
        if (animate) sleepScoreLoadingProgressBar.start(new LoadingProgressBar.OnAnimationStartListener() {
            @Override
            public void hasStarted() {
                sleepScoreProgressBar.showInactiveProgress();
            }
        });

        else {
            sleepScoreProgressBar.showInactiveProgress();
            sleepScoreLoadingProgressBar.forceStart();
        }
    }

    public void stopLoadingAnimation() {
        sleepScoreLoadingProgressBar.stop(new LoadingProgressBar.OnAnimationStopListener() {
            @Override
            public void hasStopped() {
                // Order matters: the delay is 0 while refreshWithDefaultDate runs, so a count-up
                // started by it begins at once instead of after 300 ms. The delay is then restored
                // for later refreshes.
                fadeInScoreLayout();
                final int temp = scoreCircleDelayAnim;
                scoreCircleDelayAnim = 0;
                refreshWithDefaultDate();
                scoreCircleDelayAnim = temp;
            }
        });
    }

    //----------------------------------------------------------------------------------------------
    // SCORE LAYOUT TRANSITION METHODS
    //----------------------------------------------------------------------------------------------

    private void prepSyncingUI() {
        // Stops the count-up so it cannot overwrite the syncing text.
        if (animator != null) animator.cancel();
        resetScoreLayoutUI();
        updateSyncingText();
    }

    private void resetScoreLayoutUI() {
        UiUtils.setVisibility(montecarloScoreLabel, false);
        UiUtils.setVisibility(lineOverDenominator, false);
        UiUtils.setVisibility(sleepScoreDenominatorLabel, false);
        scoreValueText.setTextAppearance(getActivity(), R.style.grey_text_normal_light);
    }

    private void updateSyncingText() {
        scoreValueText.setText(getString(R.string.syncing_literal));
        // The rows carry SYNCING_TEXT_INDEX as their message, with dashes and NO_SCORE elsewhere.
        adapter = new DashboardAdapter(getBlankUsageItems(SYNCING_TEXT_INDEX));
        scoreList.setAdapter(adapter);
    }

    private void fadeInScoreLayout() {
        scoreLayout.setAlpha(0);
        // setListener(null) clears any listener left on the view's reused ViewPropertyAnimator.
        scoreLayout.animate().alpha(1).setDuration(300).setListener(null);
    }

    //----------------------------------------------------------------------------------------------
    // DATE DISPLAY TEXT DETERMINATION METHODS
    //----------------------------------------------------------------------------------------------

    private ScoreStatementType daysDifferenceCount() {
        // Returned when latestRecordDate is null or the difference matches no constant, e.g. 5
        // days.
        ScoreStatementType scoreStatementType = ScoreStatementType.DEFAULT_CASE;

        if (null != latestRecordDate) {
            for (ScoreStatementType scoreStatementLoopType : ScoreStatementType.values()) {
                // The displayed day is taken at 18:00 and partial days are truncated. E.g.
                // displayed on the 2nd with latest at 20:00 on the 3rd gives 1 (YESTERDAY), but
                // latest at 12:00 on the 3rd gives 0 (LATEST).
                final int days = Days.daysBetween(displayedDate.withTime(18, 0, 0, 0), latestRecordDate).getDays();

                if (scoreStatementLoopType.count == days) {
                    return scoreStatementLoopType;
                }
            }
        }
        return scoreStatementType;
    }

    /**
     * Called only for LATEST, so latestRecordDate is non-null here. It returns true when the count
     * query finds no rows. Otherwise it returns true only if a record exists at 12:00 of the date
     * from latestRecordDate.minusDays(1).
     */
    private boolean hasPreviousData() {
        boolean hasPreviousScoreValue = false;

        DatabaseManager databaseManager = DatabaseManager.getInstance();
        Date latestDate = latestRecordDate.toDate();
        // Counts records whose startDate is before latestRecordDate.
        QueryBuilder<SleepRecord> queryBuilder = databaseManager.daoSession.sleepRecordDao.queryBuilder()
                .where(RMON_SleepRecordDao.Properties.startDate.lt(latestDate), new WhereCondition[0]);

        // no record matches the date condition
        if (queryBuilder.count() <= 0L) {
            hasPreviousScoreValue = true;
        }
        else {
            // E.g. latestRecordDate at 07:30 on the 5th gives 12:00 on the 4th; seconds and
            // milliseconds are kept from latestRecordDate.
            DateTime previousNightDate = latestRecordDate.minusDays(1);
            //get noon of previous
            previousNightDate = previousNightDate.withHourOfDay(12);
            previousNightDate = previousNightDate.withMinuteOfHour(0);

            if (DatabaseManager.getInstance().findSleepRecordOn(previousNightDate.toDate()) != null) {
                hasPreviousScoreValue = true;
            }
        }

        return hasPreviousScoreValue;
    }

    //----------------------------------------------------------------------------------------------
    // DASHBOARD ROWS DATA CREATION METHODS
    //----------------------------------------------------------------------------------------------

    private ArrayList<DashboardRow> usageAction(int usageMinutes, String usageText, String leakText, String eventsPerHourText, String eventsText, String pressureText, SleepRecord record) {
        // Builds the same seven rows as getBlankUsageItems, in the same order, but fills them from
        // the record. The awake, REM and light counts, totalScore and usageMinutes go into the
        // entries' numeric slot as they stand.
        ArrayList<DashboardRow> newItems = new ArrayList<>();

        String scoreKey = getResources().getString(R.string.myair_score_value_label);

        // The message index follows the usage rules in getScoreTextIndex.
        final DashboardRow userTextRow = new DashboardRow(DashboardRow.DashboardRowType.USER_TEXT_ROW, getScoreTextIndex(usageMinutes), null);
        newItems.add(userTextRow);

        final DashboardRow scoreRowUsage = new DashboardRow(DashboardRow.DashboardRowType.SCORE_ROW, 0,
                new DashboardRow.ScoreEntry(DashboardRow.ScoreType.USAGE, usageText, record.awakeCount));
        newItems.add(scoreRowUsage);

        final DashboardRow scoreRowMaskLeak = new DashboardRow(DashboardRow.DashboardRowType.SCORE_ROW, 0,
                new DashboardRow.ScoreEntry(DashboardRow.ScoreType.MASK_LEAK, leakText, record.remCount));
        newItems.add(scoreRowMaskLeak);

        final DashboardRow scoreRowEventsPerHour = new DashboardRow(DashboardRow.DashboardRowType.SCORE_ROW, 0,
                new DashboardRow.ScoreEntry(DashboardRow.ScoreType.EVENTS_PER_HOUR, eventsPerHourText, record.lightCount));

        newItems.add(scoreRowEventsPerHour);

        final DashboardRow scoreRowTotal = new DashboardRow(DashboardRow.DashboardRowType.SCORE_ROW, 0,
                new DashboardRow.ScoreEntry(DashboardRow.ScoreType.TOTAL, scoreKey, record.totalScore()));
        newItems.add(scoreRowTotal);

        // The divider row carries a string resource id in the slot where the message row carries
        // its index.
        final DashboardRow divider = new DashboardRow(DashboardRow.DashboardRowType.DIVIDER_ROW, R.string.therapy_divider_text, null);
        newItems.add(divider);

        final DashboardRow therapyRow = new DashboardRow(DashboardRow.DashboardRowType.THERAPY_ROW, 0,
                new DashboardRow.ScoreEntry(DashboardRow.ScoreType.THERAPY_ROW, pressureText, usageMinutes));
        newItems.add(therapyRow);

        return newItems;
    }

    private ArrayList<DashboardRow> getBlankUsageItems(int userTextIndex) {
        ArrayList<DashboardRow> newItems = new ArrayList<>();

        // Only the total row keeps a label; every other text is DASH and every value NO_SCORE.
        String scoreKey = getResources().getString(R.string.myair_score_value_label);

        // userTextIndex is passed straight through: the NO_SCORE-based index from populateForm, or
        // SYNCING_TEXT_INDEX while syncing.
        final DashboardRow userTextRow = new DashboardRow(DashboardRow.DashboardRowType.USER_TEXT_ROW, userTextIndex, null);
        newItems.add(userTextRow);

        final DashboardRow scoreRowUsage = new DashboardRow(DashboardRow.DashboardRowType.SCORE_ROW, 0,
                new DashboardRow.ScoreEntry(DashboardRow.ScoreType.USAGE, DASH, NO_SCORE));
        newItems.add(scoreRowUsage);

        final DashboardRow scoreRowMaskLeak = new DashboardRow(DashboardRow.DashboardRowType.SCORE_ROW, 0,
                new DashboardRow.ScoreEntry(DashboardRow.ScoreType.MASK_LEAK, DASH, NO_SCORE));
        newItems.add(scoreRowMaskLeak);

        final DashboardRow scoreRowEventsPerHour = new DashboardRow(DashboardRow.DashboardRowType.SCORE_ROW, 0,
                new DashboardRow.ScoreEntry(DashboardRow.ScoreType.EVENTS_PER_HOUR, DASH, NO_SCORE));
        newItems.add(scoreRowEventsPerHour);

        final DashboardRow scoreRowTotal = new DashboardRow(DashboardRow.DashboardRowType.SCORE_ROW, 0,
                new DashboardRow.ScoreEntry(DashboardRow.ScoreType.TOTAL, scoreKey, NO_SCORE));
        newItems.add(scoreRowTotal);

        final DashboardRow divider = new DashboardRow(DashboardRow.DashboardRowType.DIVIDER_ROW, R.string.therapy_divider_text, null);
        newItems.add(divider);

        final DashboardRow therapyRow = new DashboardRow(DashboardRow.DashboardRowType.THERAPY_ROW, 0,
                new DashboardRow.ScoreEntry(DashboardRow.ScoreType.THERAPY_ROW, DASH, NO_SCORE));
        newItems.add(therapyRow);

        return newItems;
    }
}
