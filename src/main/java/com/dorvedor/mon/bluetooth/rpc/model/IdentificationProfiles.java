/*
 * Groups a device's product, software and hardware descriptions and checks another group against
 * them part by part.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@lombok.Data
public class IdentificationProfiles implements Serializable
{
    @SerializedName("Product")
    private Product product;

    @SerializedName("Software")
    private Software software;

    @SerializedName("Hardware")
    private Hardware hardware;

    public IdentificationProfiles( final Product product,
                                   final Software software,
                                   final Hardware hardware )
    {
        this.product = product;
        this.software = software;
        this.hardware = hardware;
    }


    public boolean compatibleWith( final Object o )
    {
        return compatibleWith( (IdentificationProfiles) o );
    }


    /**
     * A part left null here is skipped, and each part that is set must accept the argument's
     * matching part, which fails when that part is null there. For example, with only hardware set
     * here, any argument with an equal hardware identifier matches, whatever its product and
     * software hold.
     */
    public boolean compatibleWith( final IdentificationProfiles identificationProfiles )
    {
        return ( identificationProfiles != null && ( software == null
                                                     || software.compatibleWith( identificationProfiles.software ) )
                 && ( product == null || product.compatibleWith( identificationProfiles.product ) )
                 && ( hardware == null || hardware.compatibleWith( identificationProfiles.hardware ) ) );
    }


    /**
     * Returns the application identifier, not a separate version field.
     */
    public String getSoftwareVersion()
    {
        return software != null ? software.getApplicationIdentifier() : null;
    }

}
