/*
 * Holds a hardware identifier read from JSON and checks whether another hardware description
 * matches it.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@lombok.Data
public class Hardware implements Serializable
{
    @SerializedName("HardwareIdentifier")
    private final String hardwareIdentifier;

    public Hardware( final String hardwareIdentifier )
    {
        this.hardwareIdentifier = hardwareIdentifier;
    }


    public boolean compatibleWith( final Object o )
    {
        return compatibleWith( (Hardware) o );
    }


    /**
     * A null identifier here matches any non-null argument; otherwise the identifiers must be
     * equal, so a null identifier on the argument's side fails.
     */
    public boolean compatibleWith( final Hardware hardware )
    {
        return ( hardware != null && ( hardwareIdentifier == null
                                       || hardwareIdentifier.equals( hardware.hardwareIdentifier ) ) );
    }
}
