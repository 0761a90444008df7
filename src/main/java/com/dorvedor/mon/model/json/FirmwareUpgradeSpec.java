/*
 * Describes one firmware upgrade step as JSON: the file to apply, its hash, and the device
 * versions expected before and after the upgrade. Both compare methods check a device's reported
 * VersionRpc against one of the two conditions through a single shared check that guards against
 * null.
 */
package com.dorvedor.mon.model.json;

import com.google.gson.annotations.SerializedName;
import com.dorvedor.mon.bluetooth.rpc.response.VersionRpc;

import java.io.Serializable;

/**
 * Java serialization of an instance also requires VersionRpc to be serializable, since both
 * condition fields hold it.
 */
public class FirmwareUpgradeSpec implements Serializable {

    @SerializedName("UpgradeFile")
    private String upgradeFile;
    @SerializedName("UpgradeFileHash")
    private String upgradeFileHash;

    @SerializedName("PreCondition")
    private VersionRpc preCondition;
    @SerializedName("PostCondition")
    private VersionRpc postCondition;

    public FirmwareUpgradeSpec(String upgradeFile,
                               String upgradeFileHash,
                               VersionRpc preCondition,
                               VersionRpc postCondition) {
        this.upgradeFile = upgradeFile;
        this.upgradeFileHash = upgradeFileHash;
        this.preCondition = preCondition;
        this.postCondition = postCondition;
    }

    public String getUpgradeFile() {
        return upgradeFile;
    }

    public String getUpgradeFileHash() {
        return upgradeFileHash;
    }

    public VersionRpc getPreCondition() {
        return preCondition;
    }

    public VersionRpc getPostCondition() {
        return postCondition;
    }

    public boolean compareWithPreCondition(VersionRpc device) {
        return compareVersionRpc(preCondition, device);
    }

    public boolean compareWithPostCondition(VersionRpc device) {
        return compareVersionRpc(postCondition, device);
    }

    /**
     * Returns false if either side is null, so a missing condition or a missing device version
     * never matches. Otherwise the result is whatever one.compatibleWith(two) returns, with the
     * condition as the receiver.
     */
    protected static boolean compareVersionRpc(VersionRpc one, VersionRpc two) {
        return one != null && two != null && one.compatibleWith(two);
    }
}
