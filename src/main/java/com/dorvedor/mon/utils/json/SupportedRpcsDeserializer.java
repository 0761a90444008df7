/*
 * Gson deserializer that reads a flat JSON object into a SupportedRpcs holding each member as a
 * String-to-String entry.
 */
package com.dorvedor.mon.utils.json;

import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.dorvedor.mon.bluetooth.rpc.model.SupportedRpcs;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

final class SupportedRpcsDeserializer implements JsonDeserializer<SupportedRpcs> {

    @Override
    public SupportedRpcs deserialize(final JsonElement json,
                                     final Type typeOfT,
                                     final com.google.gson.JsonDeserializationContext context) throws JsonParseException {
        return parseSupportedRpcs(json);
    }

    private static SupportedRpcs parseSupportedRpcs(final JsonElement json) throws JsonParseException {
        try {
            JsonObject jsonObject = json.getAsJsonObject();
            // A HashMap keeps no member order from the JSON.
            Map<String, String> dictionary = new HashMap<>();
            for (Map.Entry<String, JsonElement> entry : jsonObject.entrySet()) {
                // getAsString turns numbers and booleans into their text, while a nested object or
                // a JSON null value throws and sends control to the catch.
                dictionary.put(entry.getKey(), entry.getValue().getAsString());
            }
            return new SupportedRpcs(dictionary);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
