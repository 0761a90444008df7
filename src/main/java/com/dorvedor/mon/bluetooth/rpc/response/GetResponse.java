/*
 * Wraps a raw JSON reply as an org.json JSONObject so callers can read any key, and makes it
 * Serializable by writing its JSON text.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import java.io.IOException;
import java.io.InvalidObjectException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class GetResponse extends JSONObject implements Serializable {
    private GetResponse(String responseString) throws JSONException {
        super(responseString);
    }

    /**
     * Returns null instead of throwing when the text is not a valid JSON object, so callers must
     * check for null.
     */
    public static GetResponse fromJson(String json) {
        try {
            return new GetResponse(json);
        } catch (JSONException e) {
            return null;
        }
    }

    // JSONObject is not Serializable: the content crosses to the app process as its JSON text.
    private void writeObject(ObjectOutputStream out) throws IOException {
        out.writeObject(toString());
    }

    /**
     * Java builds the object through JSONObject's no-arg constructor, so the keys are refilled one
     * by one from the parsed text; a parse failure becomes InvalidObjectException.
     */
    private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
        try {
            JSONObject content = new JSONObject((String) in.readObject());
            for (Iterator<String> keys = content.keys(); keys.hasNext(); ) {
                String key = keys.next();
                put(key, content.get(key));
            }
        } catch (JSONException e) {
            throw new InvalidObjectException(e.getMessage());
        }
    }
}
