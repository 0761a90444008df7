/*
 * Writes a logged-data JSON file and syncs it into the database before each test. The file holds
 * two nights of mask-on and mask-off events, one apnea and a leak series. The test then checks the
 * scores that the dashboard and the date navigator show. The dashboard's date title opens the
 * navigator for a result. The test builds the navigator from that recorded intent, taps the older
 * night, and hands the result back to the dashboard before resuming it.
 */
package com.dorvedor.mon.ui.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;
import com.dorvedor.airmini.china.R;
import com.dorvedor.mon.ipc.rmon.request.LoggedDataSync;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.ui.activity.RMONDashboardActivity;
import com.dorvedor.mon.ui.activity.RMONDateNavigatorActivity;
import com.dorvedor.mon.ui.base.RMONApplication;
import java.io.File;
import java.io.FileWriter;
import java.time.Duration;
import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Nights synced into the database as the device's logged data is, then shown by the dashboard and the date navigator. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "h2000dp") // tall enough to lay out every row
public class DashboardTest {
    private final DateTime lastNight = SleepRecord.defaultSleepWindow().getStart().plusHours(5);  // 23:00 yesterday
    /**
     * Two days before last night, which leaves the night between with no mask events.
     */
    private final DateTime earlier = lastNight.minusDays(2);

    @Before
    public void syncTwoNights() throws Exception {
        // This must run before the sync so the stored nights are dated with the app's offset.
        RMONApplication.getInstance().appFirstLaunch();
        // The first pair spans 450 minutes (7.5 h) and the second 270 (4.5 h). The apnea ends one
        // hour into last night with a 10 s backdate, and the leak holds 0.5 over three one-minute
        // periods.
        String json = "["
                + mask("MaskOn", earlier) + "," + mask("MaskOff", earlier.plusMinutes(450)) + ","
                + mask("MaskOn", lastNight) + "," + mask("MaskOff", lastNight.plusMinutes(270)) + ","
                + "{\"dataId\":\"TherapyEvents-RespiratoryEvent\",\"events\":[{\"event\":\"ObstructiveApneaEnd\",\"time\":\""
                + utc(lastNight.plusHours(1)) + "\",\"backdateSeconds\":10}]},"
                + "{\"dataId\":\"TherapyOneMinutePeriodic-Leak\",\"periodic\":{\"interval\":60,\"startTime\":\""
                + utc(lastNight.plusMinutes(1)) + "\",\"values\":[0.5,0.5,0.5]}}]";
        File file = File.createTempFile("gld", ".json");
        try (FileWriter out = new FileWriter(file)) {
            out.write(json);
        }
        // getBundle parses the file and stores the nights, the same step the sync command takes.
        new LoggedDataSync(file.getPath(), "00:11:22:33:44:55", false).getBundle(); // as ADD_LOGGED_DATA runs it
    }

    @Test
    public void dashboardShowsTheNightAndTheNavigatorPicksAnother() {
        ActivityController<RMONDashboardActivity> dashboard = Robolectric.buildActivity(RMONDashboardActivity.class).setup();
        idle();
        // 4.5 h of 7 h: 45; 1 apnea in 4.5 h, clamped to 5/h: 10; leak 0.5 L/s = 30 L/min: 13 and "Adjust"
        assertEquals("68", text(dashboard.get(), R.id.dashboard_score_value));
        RecyclerView rows = dashboard.get().findViewById(R.id.dashboard_recycler_view);
        // Each row shows its value, then its score. Usage is 4:30 and scores 45, and the single
        // apnea over 4.5 h shows as 0.2 per hour.
        assertEquals("4:30 45", row(rows, 1));
        assertEquals("Adjust 13", row(rows, 2));
        assertEquals("0.2 10", row(rows, 3));
        assertEquals("68", text(rows.getChildAt(4), R.id.item_score_score));

        dashboard.get().findViewById(R.id.dashboard_date_layout).performClick(); // the date title opens the navigator
        ShadowActivity shadow = shadowOf(dashboard.get());
        // The recorded entry holds the intent and request code of startActivityForResult, and only
        // the intent is reused.
        Intent open = shadow.getNextStartedActivityForResult().intent;
        assertEquals(RMONDateNavigatorActivity.class.getName(), open.getComponent().getClassName());
        ActivityController<RMONDateNavigatorActivity> navigator = Robolectric.buildActivity(RMONDateNavigatorActivity.class, open).setup();
        idle();
        RecyclerView days = navigator.get().findViewById(R.id.date_navigator_recycler_view);
        View earlierRow = null;
        StringBuilder scores = new StringBuilder();
        for (int i = 0; i < days.getChildCount(); i++) { // newest first; month dividers have no score
            View row = days.getChildAt(i);
            TextView score = row.findViewById(R.id.date_navigator_score_text);
            if (score == null) continue;
            if (scores.length() == 0) { // the newest day's label, and the text a day with no night shows
                assertEquals("Last night No data", text(row, R.id.date_navigator_date_last_night_label) + " " + text(row, R.id.date_navigator_no_data_text));
            }
            // A hidden score would show as a dash. The expected string has none, so every day row
            // shows a number.
            scores.append(score.getVisibility() == View.VISIBLE ? score.getText() : "-").append(' ');
            // The older night is the one that scored 100, and it is the row tapped below.
            if ("100".contentEquals(score.getText())) earlierRow = row;
        }
        assertEquals("68 0 100 ", scores.toString()); // the night between was synced as an empty one
        earlierRow.findViewById(R.id.date_navigator_date_layout).performClick();
        ShadowActivity picked = shadowOf(navigator.get());
        // The navigator's result code and intent are passed on unchanged to the dashboard below.
        assertEquals(Activity.RESULT_OK, picked.getResultCode());

        // The dashboard is paused and stopped, given the result, then restarted and resumed, the
        // order of a real return from another screen, so the result is handled before resume.
        dashboard.pause().stop();
        shadow.receiveResult(open, picked.getResultCode(), picked.getResultIntent());
        dashboard.restart().resume();
        idle();
        assertEquals("100", text(dashboard.get(), R.id.dashboard_score_value)); // 7.5 h capped at 7: 70 + 10 + 20
        // rows is the same RecyclerView found earlier, now rebound with the older night: 7:30 and
        // a score of 70.
        assertEquals("7:30 70", row(rows, 1));
    }

    private static String mask(String event, DateTime time) {
        return "{\"dataId\":\"UsageEvents-TherapyStatusEvent\",\"events\":[{\"event\":\"" + event + "\",\"time\":\"" + utc(time) + "\"}]}";
    }

    private static String utc(DateTime time) {
        // Joda's toString writes ISO 8601 with the offset, which is Z for UTC.
        return time.withZone(DateTimeZone.UTC).toString();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // past the score's count-up
    }

    private static String text(Object root, int id) {
        // The root can be an activity or a view, so one helper serves both screens and rows.
        View view = root instanceof Activity ? ((Activity) root).findViewById(id) : ((View) root).findViewById(id);
        return ((TextView) view).getText().toString();
    }

    private static String row(RecyclerView rows, int position) {
        View row = rows.getChildAt(position);
        // The row's value and score are joined with one space, matching the expected strings
        // above.
        return text(row, R.id.item_score_value) + " " + text(row, R.id.item_score_score);
    }
}
