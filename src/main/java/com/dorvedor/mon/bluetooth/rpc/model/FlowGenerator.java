/*
 * Describes a device by its identification profiles and its supported RPC set, with JSON keys
 * mapped by Gson, and decides whether another device matches it. The software, product and
 * hardware getters delegate to the profiles and return null when no profiles are set.
 * Compatibility checks only the profiles and never the RPC set.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@lombok.Data
public class FlowGenerator implements Serializable
{
    @SerializedName("IdentificationProfiles")
    private IdentificationProfiles identificationProfiles;

    @SerializedName("RPC")
    private SupportedRpcs supportedRpcs;

    public FlowGenerator( final IdentificationProfiles identificationProfiles, final SupportedRpcs supportedRpcs )
    {
        this.identificationProfiles = identificationProfiles;
        this.supportedRpcs = supportedRpcs;
    }


    public Software getSoftware()
    {
        return ( identificationProfiles != null ) ? identificationProfiles.getSoftware() : null;
    }


    public Product getProduct()
    {
        return ( identificationProfiles != null ) ? identificationProfiles.getProduct() : null;
    }


    public Hardware getHardware()
    {
        return ( identificationProfiles != null ) ? identificationProfiles.getHardware() : null;
    }


    /**
     * Casts before delegating, so a non-null argument of another type throws ClassCastException.
     */
    public boolean compatibleWith( final Object o )
    {
        return compatibleWith( (FlowGenerator) o );
    }


    public boolean compatibleWith( final FlowGenerator flowGenerator )
    {
        // With no profiles here, any non-null flow generator matches.
        return ( flowGenerator != null && ( identificationProfiles == null || identificationProfiles.compatibleWith( flowGenerator.identificationProfiles ) ) );
    }
}
