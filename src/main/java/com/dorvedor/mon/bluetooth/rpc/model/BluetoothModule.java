/*
 * Wraps the device's identification profiles, read from the IdentificationProfiles JSON key, and
 * answers two questions: whether another module is compatible, and which software version this one
 * reports. Both answers are delegated to the profiles object, and both handle the case where it is
 * absent.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class BluetoothModule implements Serializable {

    @SerializedName("IdentificationProfiles")
    private IdentificationProfiles identificationProfiles;


    /**
     * The cast makes the call resolve to the BluetoothModule overload instead of recursing. A null
     * argument stays null and yields false there, while any other non-module type throws
     * ClassCastException.
     */
    public boolean compatibleWith(Object o) {
        return this.compatibleWith((BluetoothModule) o);
    }

    protected boolean canEqual(Object other) {
        return other instanceof BluetoothModule;
    }

    @Override
    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof BluetoothModule)) return false;
        BluetoothModule other = (BluetoothModule) o;
        if (!other.canEqual(this)) return false;
        Object this$identificationProfiles = this.getIdentificationProfiles();
        Object other$identificationProfiles = other.getIdentificationProfiles();
        return !(this$identificationProfiles == null ? other$identificationProfiles != null : !this$identificationProfiles.equals(other$identificationProfiles));
    }

    @Override
    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $identificationProfiles = this.getIdentificationProfiles();
        result = result * PRIME + ($identificationProfiles == null ? 0 : $identificationProfiles.hashCode());
        return result;
    }

    public void setIdentificationProfiles(IdentificationProfiles identificationProfiles) {
        this.identificationProfiles = identificationProfiles;
    }

    public String toString() {
        return "BluetoothModule(identificationProfiles=" + this.getIdentificationProfiles() + ")";
    }

    public BluetoothModule(IdentificationProfiles identificationProfiles) {
        this.identificationProfiles = identificationProfiles;
    }

    public IdentificationProfiles getIdentificationProfiles() {
        return this.identificationProfiles;
    }

    public boolean compatibleWith(BluetoothModule other) {
        // A null other module is never compatible. A module without its own profiles accepts any
        // non-null module; otherwise the profiles decide, and they receive the other module's
        // profiles even when those are null.
        return other != null && (identificationProfiles == null || identificationProfiles.compatibleWith(other.identificationProfiles));
    }

    public String getSoftwareVersion() {
        // Returns null when no profiles are present.
        if (identificationProfiles != null) {
            return identificationProfiles.getSoftwareVersion();
        }
        return null;
    }
}
