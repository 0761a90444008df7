/*
 * Holds the application, bootloader, configuration and data model version identifiers of a
 * device's software, read from JSON, and checks another software description against them.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

@lombok.Data
public class Software implements Serializable
{
    @SerializedName("ApplicationIdentifier")
    private final String applicationIdentifier;

    @SerializedName("BootloaderIdentifier")
    private final String bootloaderIdentifier;

    @SerializedName("ConfigurationIdentifier")
    private final String configurationIdentifier;

    @SerializedName("DataModelVersionIdentifier")
    private final String dataModelVersionIdentifier;

    public Software( final String applicationIdentifier,
                     final String bootloaderIdentifier,
                     final String configurationIdentifier,
                     final String dataModelVersionIdentifier )
    {
        this.applicationIdentifier = applicationIdentifier;
        this.bootloaderIdentifier = bootloaderIdentifier;
        this.configurationIdentifier = configurationIdentifier;
        this.dataModelVersionIdentifier = dataModelVersionIdentifier;
    }


    public boolean compatibleWith( final Object o )
    {
        return compatibleWith( (Software) o );
    }


    /**
     * Every identifier set here must equal the argument's, while a null one here is skipped, and a
     * set identifier fails against a null in the argument. For example, with only the application
     * identifier set here, an argument with the same application identifier matches whatever its
     * bootloader, configuration or data model values are, but one with a different application
     * identifier does not.
     */
    public boolean compatibleWith( final Software software )
    {
        return ( software != null && ( applicationIdentifier == null
                                       || applicationIdentifier.equals( software.applicationIdentifier ) )
                 && ( bootloaderIdentifier == null
                      || bootloaderIdentifier.equals( software.bootloaderIdentifier ) )
                 && ( configurationIdentifier == null
                      || configurationIdentifier.equals( software.configurationIdentifier ) )
                 && ( dataModelVersionIdentifier == null
                      || dataModelVersionIdentifier.equals( software.dataModelVersionIdentifier ) ) );
    }
}
