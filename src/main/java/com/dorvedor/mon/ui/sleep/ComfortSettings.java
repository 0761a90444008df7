/*
 * Holds comfort values in boxed fields so null can mean not set; clear resets all five fields to
 * that state.
 */
package com.dorvedor.mon.ui.sleep;

import com.dorvedor.mon.bluetooth.rpc.enums.RampEnable;
import com.dorvedor.mon.bluetooth.rpc.enums.RampSetting;

public class ComfortSettings {
    Boolean eprEnabled;
    RampEnable rampEnable;
    Integer rampTime;
    Boolean smartStart;
    Boolean smartStop;

    /**
     * Combines ramp enable and ramp time into one RampSetting through the enum's lookup.
     */
    public RampSetting getRampSetting() {
        return RampSetting.getRampTime(this.rampEnable, this.rampTime);
    }

    public void clear() {
        this.eprEnabled = null;
        this.rampTime = null;
        this.rampEnable = null;
        this.smartStart = null;
        this.smartStop = null;
    }
}
