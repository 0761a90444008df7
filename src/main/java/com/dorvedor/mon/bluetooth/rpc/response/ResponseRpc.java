/*
 * Represents a JSON-RPC 2.0 reply whose result is held as an untyped Gson JsonElement. It is bound
 * to a concrete Serializable class only when getResult is called, directly or through the class an
 * RpcCommand names. Replies are built from a result object or JSON text, or read with fromJson,
 * and are written with toJson, which toString also uses. setError marks a reply with an ErrorRpc
 * code, and isError only checks that one is present.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;
import java.io.StringReader;

import org.json.JSONException;

public class ResponseRpc {

    private ErrorRpc error;
    @SerializedName("id")
    private int id;
    @SerializedName("jsonrpc")
    private String jsonRpc;
    @SerializedName("result")
    private JsonElement resultJson;

    protected boolean canEqual(Object obj) {
        return obj instanceof ResponseRpc;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ResponseRpc)) {
            return false;
        }
        ResponseRpc responseRpc = (ResponseRpc) obj;
        if (!responseRpc.canEqual(this)) {
            return false;
        }
        if (getId() != responseRpc.getId()) {
            return false;
        }
        String jsonRpc = getJsonRpc();
        String otherJsonRpc = responseRpc.getJsonRpc();
        if (jsonRpc == null) {
            if (otherJsonRpc != null) {
                return false;
            }
        } else if (!jsonRpc.equals(otherJsonRpc)) {
            return false;
        }
        JsonElement resultJson = getResultJson();
        JsonElement otherResultJson = responseRpc.getResultJson();
        if (resultJson == null) {
            if (otherResultJson != null) {
                return false;
            }
        } else if (!resultJson.equals(otherResultJson)) {
            return false;
        }
        ErrorRpc error = getError();
        ErrorRpc otherError = responseRpc.getError();
        if (error == null) {
            if (otherError != null) {
                return false;
            }
            return true;
        } else if (error.equals(otherError)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        // Folds id, jsonRpc, result and error in the same order as equals, multiplying by 59
        // between steps. With id 1 and the rest null: (1+59)*59 = 3540, then 208860, then
        // 12322740, plus 0 for the error.
        int result = (getId() + 59) * 59;
        String jsonRpc = getJsonRpc();
        result = (result + (jsonRpc == null ? 0 : jsonRpc.hashCode())) * 59;
        JsonElement resultJson = getResultJson();
        result = (result + (resultJson == null ? 0 : resultJson.hashCode())) * 59;
        ErrorRpc error = getError();
        return result + (error != null ? error.hashCode() : 0);
    }

    public int getId() {
        return this.id;
    }

    public String getJsonRpc() {
        return this.jsonRpc;
    }

    public JsonElement getResultJson() {
        return this.resultJson;
    }

    public ErrorRpc getError() {
        return this.error;
    }

    public ResponseRpc() {
    }

    public ResponseRpc(int id, Serializable result) {
        // The result is written to JSON text and then parsed back into a new tree. A null result
        // serializes to the text null and so becomes a JSON null element, not a Java null.
        this(id, GsonFactory.createGson().toJson(result));
    }

    public ResponseRpc(int id, String result) {
        this.id = id;
        this.jsonRpc = "2.0";
        // A null string leaves resultJson null, unlike a null Serializable passed to the other
        // constructor.
        if (result != null) {
            this.resultJson = new JsonParser().parse(new StringReader(result));
        }
    }

    public static ResponseRpc fromJson(String json) throws JSONException {
        // Null or empty input returns null instead of a response, so callers must check for null.
        if (json == null || json.length() == 0) {
            return null;
        }
        return GsonFactory.createGson().fromJson(json, ResponseRpc.class);
    }

    public Serializable getResult(RpcCommand rpcCommand) {
        if (rpcCommand == null) {
            return null;
        }
        // The command supplies the class to bind; a null command gives null.
        return getResult(rpcCommand.getResultClass());
    }

    public Serializable getResult(Class<? extends Serializable> resultClass) {
        // Parses the stored tree into resultClass on every call, so each call returns a new
        // object; a null resultJson yields null.
        return GsonFactory.createGson().fromJson(this.resultJson, resultClass);
    }

    public void setError(int code) {
        ErrorRpc errorRpc = new ErrorRpc();
        errorRpc.setCode(code);
        this.error = errorRpc;
    }

    public boolean isError() {
        return this.error != null;
    }

    @Override
    public String toString() {
        return toJson();
    }

    public String toJson() {
        return GsonFactory.createGson().toJson(this, ResponseRpc.class);
    }
}
