package com.dorvedor.mon.model.json;

import com.c.a.a.c;

/**
 * There are no getters or equals, so two instances holding the same values are still unequal.
 */
public class DeviceInfo {
    @c(a = "uid")
    private String uid;
    @c(a = "serialNo")
    private String serialNo;
    @c(a = "deviceNumber")
    private String deviceNumber;
    @c(a = "mid")
    private String mid;
    @c(a = "vid")
    private String vid;
    @c(a = "software")
    private String software;
    @c(a = "deviceName")
    private String deviceName;
    @c(a = "managedByThisSystem")
    private String managedByThisSystem;

    /**
     * All eight parameters are Strings, including managedByThisSystem, so the compiler cannot
     * catch swapped arguments.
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
