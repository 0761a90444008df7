/*
 * Gson deserializer that reads a JSON string primitive as a Date through Joda's ISO-8601 parsers.
 */
package com.dorvedor.mon.utils.json;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Date;

final class DateDeserializer implements JsonDeserializer<Date> {

    @Override
    public Date deserialize(final JsonElement json,
                            final Type typeOfT,
                            final com.google.gson.JsonDeserializationContext context) throws JsonParseException {
        return parseDate(json);
    }

    private static Date parseDate(final JsonElement json) throws JsonParseException {
        try {
            final String timeString = json.getAsJsonPrimitive().getAsString();

            final org.joda.time.format.DateTimeFormatter fallbackFormatter = org.joda.time.format.ISODateTimeFormat.dateTimeParser();
            // Text ending in "Z" goes to the full ISO dateTime formatter, which expects a complete
            // date and time with fractional seconds; anything else goes to the more lenient
            // dateTimeParser.
            final org.joda.time.format.DateTimeFormatter formatter = timeString.endsWith("Z") ? org.joda.time.format.ISODateTimeFormat.dateTime() : fallbackFormatter;

            return formatter.parseDateTime(timeString).toDate();
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
