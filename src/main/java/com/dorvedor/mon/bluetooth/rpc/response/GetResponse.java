package com.dorvedor.mon.bluetooth.rpc.response;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The constructor is private, so instances come only from fromJson.
 */
public class GetResponse extends JSONObject implements Serializable {
    private GetResponse(String responseString) throws JSONException {
        super(responseString);
    }

    public static GetResponse fromJson(String json) {
        try {
            return new GetResponse(json);
        } catch (JSONException e) {
            // Malformed input gives null, not an exception, so callers must check for null.
            return null;
        }
    }
}
