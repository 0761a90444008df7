package com.dorvedor.mon.utils.json;

import com.c.a.k;
import com.c.a.l;
import com.c.a.o;
import com.c.a.p;
import com.dorvedor.mon.bluetooth.rpc.model.SupportedRpcs;

import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

final class SupportedRpcsDeserializer implements k<SupportedRpcs> {

    @Override
    public SupportedRpcs deserialize(final l json,
                                     final Type typeOfT,
                                     final com.c.a.j context) throws p {
        return parseSupportedRpcs(json);
    }

    /**
     * Input must be a JSON object with values that can be read as strings. Otherwise the whole
     * result is null rather than a partial map.
     */
    private static SupportedRpcs parseSupportedRpcs(final l json) throws p {
        try {
            o jsonObject = json.i();
            // A HashMap does not keep the order of the JSON keys.
            Map<String, String> dictionary = new HashMap<>();
            for (Map.Entry<String, l> entry : jsonObject.a.entrySet()) {
                dictionary.put(entry.getKey(), entry.getValue().c());
            }
            return new SupportedRpcs(dictionary);
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }
}
