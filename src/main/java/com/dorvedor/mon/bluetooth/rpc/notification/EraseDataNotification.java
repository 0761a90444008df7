/*
 * Carries an erase-data notification: a results flag, the erase method string and the affected
 * data types, which reuse the request's DataType enum. Gson fills the fields from the annotated
 * JSON keys, and code reads them only through getters.
 */
package com.dorvedor.mon.bluetooth.rpc.notification;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.request.EraseDataRpcRequest;

import java.io.Serializable;

public class EraseDataNotification
        implements Serializable {

    @SerializedName("results")
    protected boolean results;
    @SerializedName("eraseMethod")
    protected String eraseMethod;
    @SerializedName("dataTypes")
    protected EraseDataRpcRequest.DataType[] dataTypes;

    public boolean isResults() {
        return results;
    }

    public String getEraseMethod() {
        return eraseMethod;
    }

    public EraseDataRpcRequest.DataType[] getDataTypes() {
        return dataTypes;
    }
}
