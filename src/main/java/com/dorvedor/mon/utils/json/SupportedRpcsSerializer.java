/*
 * Gson serializer that writes a SupportedRpcs as one flat JSON object with a member for each entry
 * of its getSupportedRpc map.
 */
package com.dorvedor.mon.utils.json;

import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.dorvedor.mon.bluetooth.rpc.model.SupportedRpcs;

import java.lang.reflect.Type;
import java.util.Map;

final class SupportedRpcsSerializer implements JsonSerializer<SupportedRpcs> {
    @Override
    public JsonElement serialize(SupportedRpcs src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject object = new JsonObject();
        // Members appear in the map's iteration order; map keys are unique, so no member
        // overwrites another.
        for (Map.Entry<String, String> rpc : src.getSupportedRpc().entrySet()) {
            // Null values are written as JsonNull.INSTANCE, so no key is dropped. A value takes the
            // String-taking constructor.
            object.add(rpc.getKey(), rpc.getValue() == null ? JsonNull.INSTANCE : new JsonPrimitive(rpc.getValue()));
        }
        return object;
    }
}
