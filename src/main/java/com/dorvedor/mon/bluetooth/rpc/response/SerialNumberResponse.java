/*
 * Carries a device serial number together with a FlowGenState, bound by Gson to the JSON keys
 * "SerialNumber" and "FGState". Both fields take part in value equality, hashing and printing.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;

import java.io.Serializable;

public class SerialNumberResponse implements Serializable {

    /**
     * Protected rather than private, so subclasses can assign it directly.
     */
    @SerializedName("FGState")
    protected FlowGenState fgState;
    @SerializedName("SerialNumber")
    private String serialNumber;

    protected boolean canEqual(Object obj) {
        return obj instanceof SerialNumberResponse;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof SerialNumberResponse)) {
            return false;
        }
        SerialNumberResponse serialNumberResponse = (SerialNumberResponse) obj;
        // After this symmetric check, fgState and then serialNumber are compared; each pair
        // matches when both values are null or when equals accepts.
        if (!serialNumberResponse.canEqual(this)) {
            return false;
        }
        FlowGenState fgState = getFgState();
        FlowGenState otherFgState = serialNumberResponse.getFgState();
        if (fgState == null) {
            if (otherFgState != null) {
                return false;
            }
        } else if (!fgState.equals(otherFgState)) {
            return false;
        }
        String serialNumber = getSerialNumber();
        String otherSerialNumber = serialNumberResponse.getSerialNumber();
        if (serialNumber == null) {
            if (otherSerialNumber != null) {
                return false;
            }
            return true;
        } else if (serialNumber.equals(otherSerialNumber)) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public int hashCode() {
        FlowGenState fgState = getFgState();
        // fgState hashes first as its hash plus 59, then the result becomes result * 59 plus the
        // serial hash. With both fields null the hash is 59 * 59 = 3481.
        int result = (fgState == null ? 0 : fgState.hashCode()) + 59;
        String serialNumber = getSerialNumber();
        return (result * 59) + (serialNumber != null ? serialNumber.hashCode() : 0);
    }

    public void setFgState(FlowGenState fgState) {
        this.fgState = fgState;
    }

    public void setSerialNumber(String serialNumber) {
        this.serialNumber = serialNumber;
    }

    @Override
    public String toString() {
        return "SerialNumberResponse(fgState=" + getFgState() + ", serialNumber=" + getSerialNumber() + ")";
    }

    /**
     * Leaves both fields null, to be filled through setters or by Gson.
     */
    public SerialNumberResponse() {
    }

    public SerialNumberResponse(FlowGenState fgState, String serialNumber) {
        this.fgState = fgState;
        this.serialNumber = serialNumber;
    }

    public FlowGenState getFgState() {
        return this.fgState;
    }

    public String getSerialNumber() {
        return this.serialNumber;
    }
}
