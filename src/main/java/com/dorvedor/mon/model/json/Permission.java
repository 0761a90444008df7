/*
 * Pairs a permission code with a mask, both mapped from JSON keys.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

public class Permission {
    @SerializedName("Permission")
    private int permission;
    @SerializedName("Mask")
    private int mask;
}
