/*
 * Imports sleep sessions from a JSON array whose elements are themselves JSON strings. Each
 * element is decoded to a SessionRecord and saved as a new SleepRecord. Every element is parsed
 * before anything is written, so a syntax error in any element inserts nothing and returns an
 * empty Bundle.
 */
package com.dorvedor.mon.ipc.rmon.request;

import android.os.Bundle;

import com.google.gson.JsonSyntaxException;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.model.local.SleepRecord;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public final class ImportSessionsAction extends QueryResult {

    private final String json;

    public ImportSessionsAction(String json) {
        this.json = json;
    }

    @Override
    public Bundle getBundle() {
        List<SessionRecord> records = new ArrayList<>();
        try {
            // First decoding level: the outer array is read as plain strings, and each string is
            // decoded again into a SessionRecord below.
            final List<String> jsons =
                    GsonFactory.createGson().fromJson(json, (new com.google.gson.reflect.TypeToken<List<String>>(){}).getType());
            for (String jsonElement : jsons) {
                records.add(
                        GsonFactory.createGson()
                                .fromJson(jsonElement, SessionRecord.class));
            }
        } catch (JsonSyntaxException ex) {
            ex.printStackTrace();
            return Bundle.EMPTY;
        }
        // Each record is inserted on its own call, outside a transaction.
        for (SessionRecord sessionRecord : records) {
            SleepRecord record = new SleepRecord(sessionRecord.startTime);
            record.awakeCount = sessionRecord.stageOne;
            // Worked example: stage values 10, 20, 30 and 40 give minutes 60 (stages one to three)
            // and sleepScore 100 (all four stages).
            record.minutes = sessionRecord.stageOne + sessionRecord.stageThree + sessionRecord.stageTwo;
            record.lightCount = sessionRecord.stageThree;
            record.deepCount = sessionRecord.stageFour;
            record.remCount = sessionRecord.stageTwo;
            record.sleepScore = sessionRecord.stageOne + sessionRecord.stageTwo + sessionRecord.stageThree + sessionRecord.stageFour;
            record.pressureMax = sessionRecord.score;

            DatabaseManager.getInstance().daoSession.insert(record);
        }
        return Bundle.EMPTY;
    }

    /**
     * Gson fills these package-private fields by reflection.
     */
    public static class SessionRecord {
        Date startTime;
        int stageOne;
        int stageTwo;
        int stageThree;
        int stageFour;
        float score;
    }
}
