package com.dorvedor.mon.model.json;

import com.c.a.a.c;

public class FirmwareUpgradeInformation {

    @c(a = "UpgradeSpec")
    private FirmwareUpgradeSpec[] firmwareUpgradeSpecs;

    public FirmwareUpgradeInformation(FirmwareUpgradeSpec[] firmwareUpgradeSpecs) {
        // Keeps the caller's array rather than a copy, so later changes to it show through the
        // getter.
        this.firmwareUpgradeSpecs = firmwareUpgradeSpecs;
    }

    public FirmwareUpgradeSpec[] getFirmwareUpgradeSpecs() {
        return firmwareUpgradeSpecs;
    }
}
