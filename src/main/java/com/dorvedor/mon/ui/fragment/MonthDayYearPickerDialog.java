/*
 * Wraps the platform DatePickerDialog in a fragment that edits one date, passed in as a formatted
 * string, and returns both a formatted string and a Date. The arguments set by newInstance control
 * the start date, an optional month-and-year mode, and an optional number of years that caps the
 * latest date that can be picked. The result goes to the target fragment, tagged with the target
 * request code, only when that fragment implements OnFragmentInteractionListener.
 */
package com.dorvedor.mon.ui.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.DatePicker;

import com.dorvedor.mon.utils.json.DateUtils;

import java.text.ParseException;
import java.util.Calendar;
import java.util.Date;

public class MonthDayYearPickerDialog extends DialogFragment implements DatePickerDialog.OnDateSetListener {
    public static final String HIDE_DAY = "hideDay";
    public static final String MIN_YEAR_DIFF = "minYearDiff";
    public static final String START_DATE = "startDate";
    /**
     * Replaced in onCreateDialog by the parsed start date. onDateSet changes only its year, month
     * and day, so the time of day from the start date is kept.
     */
    private Calendar selectedDate = Calendar.getInstance();

    public static MonthDayYearPickerDialog newInstance(String startDate, boolean hideDay) {
        MonthDayYearPickerDialog fragment = new MonthDayYearPickerDialog();
        Bundle args = new Bundle();
        args.putString(START_DATE, startDate);
        args.putBoolean(HIDE_DAY, hideDay);
        fragment.setArguments(args);
        return fragment;
    }

    public static MonthDayYearPickerDialog newInstance(String startDate, boolean hideDay, int minYearDiff) {
        MonthDayYearPickerDialog fragment = new MonthDayYearPickerDialog();
        Bundle args = new Bundle();
        args.putString(START_DATE, startDate);
        args.putBoolean(HIDE_DAY, hideDay);
        args.putInt(MIN_YEAR_DIFF, minYearDiff);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * A string that fails to parse is ignored, and the current date and time are returned instead.
     */
    private Calendar parse(String date) {
        Calendar calendar = Calendar.getInstance();
        try {
            calendar.setTime(DateUtils.parseDateTime(getActivity(), date));
        } catch (ParseException e) {
        }
        return calendar;
    }

    /**
     * With HIDE_DAY the result is a month-year string; otherwise it is a date-time string.
     */
    private String format(Calendar calendar) {
        if (getArguments().getBoolean(HIDE_DAY)) {
            return DateUtils.formatMonthYear(calendar.getTimeInMillis());
        }
        return DateUtils.formatDateTime(getActivity(), calendar.getTime());
    }

    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Without a START_DATE argument, the default is today formatted the same way and then
        // parsed back.
        String startDate = getArguments().getString(START_DATE, format(Calendar.getInstance()));
        this.selectedDate = parse(startDate);
        int year = this.selectedDate.get(Calendar.YEAR);
        int month = this.selectedDate.get(Calendar.MONTH);
        int day = this.selectedDate.get(Calendar.DAY_OF_MONTH);
        // -1 means the value was not given; the two-argument newInstance never stores it.
        int minYearDiff = getArguments().getInt(MIN_YEAR_DIFF, -1);
        DatePickerDialog dialog = new DatePickerDialog(getActivity(), this, year, month, day);
        Calendar maxCalendar = Calendar.getInstance();
        // The latest date is today moved back minYearDiff years. For example, with minYearDiff 18
        // in year Y, the latest choice is the same day in year Y−18.
        if (minYearDiff != -1) {
            maxCalendar.set(Calendar.YEAR, maxCalendar.get(Calendar.YEAR) - minYearDiff);
        }
        dialog.getDatePicker().setMaxDate(maxCalendar.getTimeInMillis());
        // The same calendar is reused, so the earliest date is that capped day and month in 1900.
        maxCalendar.set(Calendar.YEAR, 1900);
        dialog.getDatePicker().setMinDate(maxCalendar.getTimeInMillis());
        if (getArguments().getBoolean(HIDE_DAY)) {
            // The day spinner is found by the framework's internal "day" id. When no view is
            // found, the day stays visible.
            View dayPickerView = dialog.getDatePicker().findViewById(Resources.getSystem().getIdentifier("day", "id", "android"));
            if (dayPickerView != null) {
                dayPickerView.setVisibility(View.GONE);
            }
        }
        return dialog;
    }

    public void onDateSet(DatePicker datePicker, int year, int month, int day) {
        this.selectedDate.set(Calendar.YEAR, year);
        this.selectedDate.set(Calendar.MONTH, month);
        this.selectedDate.set(Calendar.DAY_OF_MONTH, day);
        Fragment fragment = getTargetFragment();
        if (fragment instanceof OnFragmentInteractionListener) {
            ((OnFragmentInteractionListener) fragment).onDateSet(getTargetRequestCode(), format(this.selectedDate), this.selectedDate.getTime());
        }
    }

    public static interface OnFragmentInteractionListener {
        void onDateSet(int id, String formattedDate, Date date);
    }
}
