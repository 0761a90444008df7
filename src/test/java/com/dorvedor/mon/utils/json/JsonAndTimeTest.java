/*
 * Checks the app's Gson set-up from GsonFactory against device-style JSON, and checks the app's
 * date helpers. It covers enum and nested feature mapping in SettingsResponse, the loss of
 * milliseconds in TapDate's serializer and deserializer, ISO parsing and formatting in UTC and
 * with offsets, and time zones built from minute offsets.
 */
package com.dorvedor.mon.utils.json;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.enums.TherapyProfileType;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.model.json.TapDate;
import com.google.gson.Gson;
import java.util.Date;
import java.util.TimeZone;
import org.junit.Test;

/** The device's JSON read through the app's Gson set-up, and the date rules built on Joda-Time. */
public class JsonAndTimeTest {
    private final Gson gson = GsonFactory.createGson();

    @Test
    public void settingsResponseFromDeviceJson() {
        // Only EprFeature is present, so the other feature objects stay null, as checked for
        // ComfortFeature.
        SettingsResponse settings = gson.fromJson("{\"FGState\":\"Standby\",\"ActiveTherapyProfile\":\"AutoSetProfile\","
                + "\"FeatureProfiles\":{\"EprFeature\":{\"EprPressure\":2}}}", SettingsResponse.class);
        assertEquals(FlowGenState.STANDBY, settings.getFgState());
        assertEquals(TherapyProfileType.AUTOSET_PROFILE, settings.getActiveTherapyProfile());
        assertEquals(Integer.valueOf(2), settings.getFeatureProfiles().getEprFeature().getEprPressure());
        assertNull(settings.getFeatureProfiles().getComfortFeature());
    }

    @Test
    public void tapDateRoundTripDropsMilliseconds() {
        TapDate date = new TapDate(1_500_000_000_789L);
        String json = TapDate.getSerializer().serialize(date, TapDate.class, null).toString();
        TapDate back = TapDate.getDeserializer().deserialize(new com.google.gson.JsonPrimitive(date.toString()), TapDate.class, null);
        assertEquals("\"" + date + "\"", json);
        // The 789 ms are lost: 1_500_000_000_789 comes back as 1_500_000_000_000.
        assertEquals(1_500_000_000_000L, back.getTime());
    }

    @Test
    public void isoDatesInUtcAndWithOffsets() throws Exception {
        Date utc = DateUtils.parseIsoDateTime("2020-01-02T03:04:05.006Z");
        // Midnight on 2020-01-01 UTC is 1577836800 s; one day, 3 h, 4 min and 5 s later is
        // 1577934245 s, plus the 6 ms.
        assertEquals(1577934245006L, utc.getTime());
        assertEquals("2020-01-02T03:04:05.006Z", TimeUtils.toIsoString(utc));
        // the app's Gson reads an offset and a "Z" date alike, and gives null for text it can't read
        assertEquals(utc, gson.fromJson("\"2020-01-02T04:04:05.006+01:00\"", Date.class));
        assertNull(gson.fromJson("\"yesterday\"", Date.class));
        // Etc/GMT ids invert the sign and drop partial hours
        assertEquals(TimeZone.getTimeZone("Etc/GMT-5"), TimeUtils.getTimeZoneFromMinutes(330));
        // -180 min gives an offset of -10,800,000 ms at the epoch.
        assertEquals(-3 * 3600_000, TimeUtils.getDateTimeZoneFromMinutes(-180).getOffset(0L));
    }
}
