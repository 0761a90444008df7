/*
 * Carries a device's identifiers, software and name for JSON under keys that match the field
 * names; all eight values, managedByThisSystem included, are strings.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;

public class DeviceInfo {
    @SerializedName("uid")
    private String uid;
    @SerializedName("serialNo")
    private String serialNo;
    @SerializedName("deviceNumber")
    private String deviceNumber;
    @SerializedName("mid")
    private String mid;
    @SerializedName("vid")
    private String vid;
    @SerializedName("software")
    private String software;
    @SerializedName("deviceName")
    private String deviceName;
    @SerializedName("managedByThisSystem")
    private String managedByThisSystem;

    /**
     * Stores each argument unchanged, with no null or format checks, and the class offers no
     * getters.
     */
    public DeviceInfo(String uid, String serialNo, String deviceNumber, String mid, String vid, String software, String deviceName, String managedByThisSystem) {
        this.uid = uid;
        this.serialNo = serialNo;
        this.deviceNumber = deviceNumber;
        this.mid = mid;
        this.vid = vid;
        this.software = software;
        this.deviceName = deviceName;
        this.managedByThisSystem = managedByThisSystem;
    }
}
