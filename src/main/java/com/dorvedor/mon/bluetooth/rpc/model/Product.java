/*
 * Holds a universal product identifier from JSON and tests whether another product matches it.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@lombok.Data
public class Product implements Serializable
{
    @SerializedName("UniversalIdentifier")
    private final String universalIdentifier;

    public Product( final String universalIdentifier )
    {
        this.universalIdentifier = universalIdentifier;
    }


    public boolean compatibleWith( final Object o )
    {
        return compatibleWith( (Product) o );
    }


    /**
     * A null identifier here matches any non-null product; otherwise equality is required, so a
     * null identifier in the argument fails, as does a null argument.
     */
    public boolean compatibleWith( final Product product )
    {
        return ( product != null && ( universalIdentifier == null
                                      || universalIdentifier.equals( product.universalIdentifier ) ) );
    }
}
