/*
 * Holds the boolean Gson reads from the reply key "Bool".
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

public class Successful {

    @SerializedName("Bool")
    private Boolean status;
}
