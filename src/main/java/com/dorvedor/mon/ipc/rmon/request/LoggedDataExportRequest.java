/*
 * Builds logged-data notifications from a list of summary records and feeds them through
 * LoggedDataSync. The input is a JSON array of strings, each a JSON LoggedDataRecord. Each record
 * with a positive duration becomes a mask on/off pair, one apnea event per counted apnea, a
 * per-minute leak series and a per-minute IPAP series from generateSamples. The collected Data
 * array is serialized to a temp file that LoggedDataSync reads by path for the identifier
 * "1234567890", and the result is always Bundle.EMPTY.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.google.gson.JsonSyntaxException;
import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification.Data;
import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification.DataType;
import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification.EventType;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.files.FileUtils;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Random;

import org.joda.time.DateTime;

public final class LoggedDataExportRequest extends QueryResult {

    private final String recordsJson;

    public LoggedDataExportRequest(String parameters) {
        this.recordsJson = parameters;
    }

    @Override
    public final Bundle getBundle() {
        List<LoggedDataRecord> mockRecords = new ArrayList<>();

        try {
            // Parses the input in two steps: first the outer array of strings, then each element
            // as a record. If either step throws JsonSyntaxException, nothing is exported.
            for (String input : (List<String>) GsonFactory.createGson().fromJson(recordsJson, new com.google.gson.reflect.TypeToken<List<String>>() { }.getType())) {
                mockRecords.add(GsonFactory.createGson().fromJson(input, LoggedDataRecord.class));
            }
        } catch (JsonSyntaxException e) {
            e.printStackTrace();
            return Bundle.EMPTY;
        }

        // Called before the sync with the same identifier that is passed to LoggedDataSync below,
        // so the device row is resolved before its data is imported.
        DatabaseManager.getInstance().getOrCreateFgDevice("1234567890");

        List<Data> gldData = new ArrayList<>();
        for (LoggedDataRecord therapy : mockRecords) {
            final Date startTime = therapy.startDate;
            // The float duration is truncated: 30.9 becomes 30 samples per series, and anything
            // under 1.0 becomes 0, so the record is skipped.
            final int durationMinutes = (int) therapy.durationMinutes;
            if (durationMinutes <= 0) {
                continue;
            }
            // Events
            final DateTime startDateTime = new DateTime(startTime);
            // Mask-on and every series start one millisecond after the record's start, while
            // mask-off is exactly durationMinutes after it; a 08:00 start with 30 minutes gives on
            // at 08:00:00.001 and off at 08:30.
            final DateTime startCal = startDateTime.plusMillis(1);
            final DateTime endCal = new DateTime(startTime).plusMinutes(durationMinutes);
            gldData.add(new GetLoggedDataNotification.Data(DataType.MASK,
                                                           new GetLoggedDataNotification.Event[] {
                    new GetLoggedDataNotification.Event(EventType.MASK_ON, startCal),
                    new GetLoggedDataNotification.Event(EventType.MASK_OFF, endCal)
            },
                                                           null,
                                                           true));

            // Respiratory events
            for (int i = 0; i < therapy.apneaCount; i++) {
                // Apnea events are spaced one minute apart from startCal, each as its own Data
                // entry: apneaCount 3 gives events at +0, +1 and +2 minutes.
                gldData.add(new GetLoggedDataNotification.Data(DataType.RESPIRATORY,
                                                               new GetLoggedDataNotification.Event[] {
                        new GetLoggedDataNotification.Event(EventType.APNEA, startCal.plusMinutes(i).toDate(), 20, null),
                },
                                                               null,
                                                               true));
            }

            // Leak
            {
                // One sample per minute, each the total divided by 60; leakTotal 120 gives
                // durationMinutes values of 2.0.
                Float[] measurements = new Float[durationMinutes];
                Arrays.fill(measurements, therapy.leakTotal / 60f);
                gldData.add(new GetLoggedDataNotification.Data(DataType.LEAK,
                                                               null,
                                                               new GetLoggedDataNotification.Periodic(60f, startCal.toDate(), measurements),
                                                               true));
            }

            // IPAP
            {
                List<Float> ipapValues = generateSamples(therapy.minPressure, durationMinutes);
                gldData.add(new GetLoggedDataNotification.Data(DataType.IPAP,
                                                               null,
                                                               new GetLoggedDataNotification.Periodic(60f,
                                                                                                      startCal.toDate(),
                                                                                                      ipapValues.toArray(new Float[ipapValues.size()])),
                                                               true));
            }
        }

        Data[] data = gldData.toArray(new Data[gldData.size()]);

        String dataJson = GsonFactory.createGson().toJson(data);

        try {
            // LoggedDataSync takes a file path, so the JSON is written to a temp file first; an
            // IOException is printed and the request still returns empty.
            File gldFile = FileUtils.createTempFileWithContent("gld", dataJson, false);
            LoggedDataSync loggedDataSync = new LoggedDataSync(gldFile.getAbsolutePath(), "1234567890", false);
            loggedDataSync.getBundle();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return Bundle.EMPTY;
    }

    /**
     * Returns sampleCount values: indexes below ceil(sampleCount * 0.95) get random values in [0,
     * min), the next index gets exactly min, and the rest get random values in [min, 20); the list
     * is then shuffled. For 60 samples that is 57 below min, one equal to min and two in [min,
     * 20); for 30 samples ceil(28.5) = 29 below and one equal, none above.
     */
    private static List<Float> generateSamples(float minPressureValue, int sampleCount) {
        float maxPressure = 20f;
        float eventProbability = 0.95f;
        float firstLimit = minPressureValue;
        float secondLimit = maxPressure;
        float eventIpap = minPressureValue;
        int eventCount = (int) Math.ceil(sampleCount * eventProbability);
        List<Float> numbers = new ArrayList<>();
        Random random = new Random();
        for (int i = 0; i < sampleCount; i++) {
            if (i < eventCount) { // min pressure

                numbers.add(random.nextFloat() * firstLimit);
            } else if (i == eventCount) { // apnea event

                numbers.add(eventIpap);
            } else { // max pressure

                float n = random.nextFloat() * (secondLimit - firstLimit) + firstLimit;
                numbers.add(n);
            }
        }
        Collections.shuffle(numbers);
        return numbers;
    }

    /**
     * Gson target for each inner string; fields are filled by name, and keys missing from the JSON
     * leave them 0 or null.
     */
    public static class LoggedDataRecord {
        Date startDate;
        float durationMinutes;
        int apneaCount;
        float leakTotal;
        float minPressure;
    }
}
