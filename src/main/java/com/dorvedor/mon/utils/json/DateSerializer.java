package com.dorvedor.mon.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Date;

import org.joda.time.DateTime;
import org.joda.time.DateTimeZone;

final class DateSerializer implements JsonSerializer<Date> {
    @Override
    public JsonElement serialize(Date src, Type typeOfSrc, JsonSerializationContext context) {
        // Every date is written in the same fixed zone, DateTimeZone.UTC, whatever the device zone is.
        DateTime joda = new DateTime(src, DateTimeZone.UTC);
        return new JsonPrimitive(joda.toString());
    }
}
