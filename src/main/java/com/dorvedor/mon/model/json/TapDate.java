package com.dorvedor.mon.model.json;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * A Date whose text form is "yyyy-MM-dd'T'HH:mm:ss" with US locale in the JVM's default time zone,
 * so epoch 0 in a UTC zone prints as "1970-01-01T00:00:00". The Gson serializer and deserializer
 * use the same pattern, so values round-trip to whole seconds; milliseconds and the zone are not
 * written and are lost.
 */
public class TapDate extends Date {

    private static final String TAP_STRING_DATE_TIME_FORMAT = "yyyy-MM-dd'T'HH:mm:ss";

    public TapDate(long date) {
        super(date);
    }

    @Override
    public String toString() {
        // A new formatter is made on every call because SimpleDateFormat is not thread-safe and
        // must not be shared.
        SimpleDateFormat tapStringDateTimeFormat = new SimpleDateFormat(TAP_STRING_DATE_TIME_FORMAT, Locale.US);
        return tapStringDateTimeFormat.format(this);
    }

    public static JsonSerializer<TapDate> getSerializer() {
        return new JsonSerializer<TapDate>() {
            @Override
            public JsonElement serialize(TapDate src, Type typeOfSrc, JsonSerializationContext context) {
                if (src == null) {
                    return null;
                }
                return new JsonPrimitive(src.toString());
            }
        };
    }

    public static JsonDeserializer<TapDate> getDeserializer() {
        return new JsonDeserializer<TapDate>() {
            @Override
            public TapDate deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
                try {
                    SimpleDateFormat tapStringDateTimeFormat = new SimpleDateFormat(TAP_STRING_DATE_TIME_FORMAT,
                            Locale.US);
                    Date d = tapStringDateTimeFormat.parse(json.getAsString());
                    return new TapDate(d.getTime());
                }
                catch (ParseException e) {
                    throw new JsonParseException("Unparseable date: \"" + json.getAsString() + "\". Supported format: " + TAP_STRING_DATE_TIME_FORMAT);
                }
            }
        };
    }

}
