/*
 * Holds the firmware upgrade specs that Gson maps to and from the JSON key "UpgradeSpec".
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

public class FirmwareUpgradeInformation {

    @SerializedName("UpgradeSpec")
    private FirmwareUpgradeSpec[] firmwareUpgradeSpecs;

    public FirmwareUpgradeInformation(FirmwareUpgradeSpec[] firmwareUpgradeSpecs) {
        this.firmwareUpgradeSpecs = firmwareUpgradeSpecs;
    }

    /**
     * Returns the stored array itself, so changes a caller makes to it also change this object.
     */
    public FirmwareUpgradeSpec[] getFirmwareUpgradeSpecs() {
        return firmwareUpgradeSpecs;
    }
}
