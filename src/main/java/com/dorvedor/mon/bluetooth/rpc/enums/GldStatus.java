/*
 * Holds the states parsed from a serialized status string, with lookup from wire name and
 * conversion back to it.
 */
package com.dorvedor.mon.bluetooth.rpc.enums;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

public enum GldStatus {
    @SerializedName("Downloading")
    DOWNLOADING,
    @SerializedName("Processing")
    PROCESSING,
    @SerializedName("Processed")
    PROCESSED,
    @SerializedName("Unknown")
    UNKNOWN;

    private static final Map<String, GldStatus> serializedNameMap = EnumUtil.mapByAnnotationValue(GldStatus.class);

    public final String getSerializedName() {
        return EnumUtil.getAnnotationValue(GldStatus.class, this);
    }

    /**
     * Returns null for any string not in the map; it does not fall back to UNKNOWN, which is
     * reached only by the literal text Unknown.
     */
    public static GldStatus fromSerializedName(String serializedName)
    {
        return serializedNameMap.get(serializedName);
    }

    @Override
    public final String toString()
    {
        // Gives the same result as getSerializedName.
        return EnumUtil.getAnnotationValue(GldStatus.class, this);
    }
}
