package com.dorvedor.mon.utils.json;

import com.dorvedor.mon.bluetooth.rpc.model.SupportedRpcs;
import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.bluetooth.rpc.notification.StreamDataNotification;

import java.util.Date;

/**
 * Used to provide different Gson instances.
 */
public final class GsonFactory {

    /**
     * Creates a Gson instance which uses ISO format for dates.
     *
     * @return the new instance.
     */
    public static com.c.a.f createGson() {
        // Date, SupportedRpcs and EventTypeWrapper each register a serializer and a deserializer
        // separately. StreamValues registers only a deserializer.
        return new com.c.a.g()
                .a(Date.class, new DateSerializer())
                .a(Date.class, new DateDeserializer())
                .a(SupportedRpcs.class, new SupportedRpcsSerializer())
                .a(SupportedRpcs.class, new SupportedRpcsDeserializer())
                .a(GetLoggedDataNotification.EventTypeWrapper.class, GetLoggedDataNotification.EventTypeWrapper.serializer)
                .a(GetLoggedDataNotification.EventTypeWrapper.class, GetLoggedDataNotification.EventTypeWrapper.deserializer)
                .a(StreamDataNotification.StreamValues.class, StreamDataNotification.getDeserializer())
                .a();
    }

    /**
     * Creates a Gson instance which uses year-month-day format for dates.
     *
     * @return the new instance.
     */
    public static com.c.a.f createDateGson() {
        com.c.a.g builder = new com.c.a.g();
        // No custom adapters are registered here. Only the "yyyy-MM-dd" pattern is set, so time of
        // day is not part of it.
        builder.a = "yyyy-MM-dd";
        return builder.a();
    }
}
