package com.dorvedor.mon.utils.json;

import com.dorvedor.mon.bluetooth.rpc.model.SupportedRpcs;
import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.bluetooth.rpc.notification.StreamDataNotification;
import com.dorvedor.mon.bluetooth.rpc.response.GetResponse;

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
    public static com.google.gson.Gson createGson() {
        // Date, SupportedRpcs and EventTypeWrapper each register a serializer and a deserializer
        // separately. StreamValues and GetResponse register only a deserializer.
        return new com.google.gson.GsonBuilder()
                .registerTypeAdapter(Date.class, new DateSerializer())
                .registerTypeAdapter(Date.class, new DateDeserializer())
                .registerTypeAdapter(SupportedRpcs.class, new SupportedRpcsSerializer())
                .registerTypeAdapter(SupportedRpcs.class, new SupportedRpcsDeserializer())
                .registerTypeAdapter(GetLoggedDataNotification.EventTypeWrapper.class, GetLoggedDataNotification.EventTypeWrapper.serializer)
                .registerTypeAdapter(GetLoggedDataNotification.EventTypeWrapper.class, GetLoggedDataNotification.EventTypeWrapper.deserializer)
                .registerTypeAdapter(StreamDataNotification.StreamValues.class, StreamDataNotification.getDeserializer())
                .registerTypeAdapter(GetResponse.class, new com.google.gson.JsonDeserializer<GetResponse>() {
                    @Override
                    public GetResponse deserialize(com.google.gson.JsonElement json, java.lang.reflect.Type type, com.google.gson.JsonDeserializationContext context) {
                        return GetResponse.fromJson(json.toString());
                    }
                })
                .create();
    }

    /**
     * Creates a Gson instance which uses year-month-day format for dates.
     *
     * @return the new instance.
     */
    public static com.google.gson.Gson createDateGson() {
        com.google.gson.GsonBuilder builder = new com.google.gson.GsonBuilder();
        // No custom adapters are registered here. Only the "yyyy-MM-dd" pattern is set, so time of
        // day is not part of it.
        builder.setDateFormat("yyyy-MM-dd");
        return builder.create();
    }
}
