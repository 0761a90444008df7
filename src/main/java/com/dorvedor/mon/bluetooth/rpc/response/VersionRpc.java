/*
 * Holds version details for a flow generator and a Bluetooth module, parsed by Gson from the keys
 * FlowGenerator and BluetoothModule. The getters walk the nested objects and return null when any
 * level is missing. compatibleWith checks each part present here against the matching part of
 * another reply.
 */
package com.dorvedor.mon.bluetooth.rpc.response;

import com.google.gson.annotations.SerializedName;
import com.google.gson.JsonObject;
import com.dorvedor.mon.bluetooth.rpc.model.BluetoothModule;
import com.dorvedor.mon.bluetooth.rpc.model.FlowGenerator;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;

import lombok.Data;

@Data
public class VersionRpc implements Serializable {
    @SerializedName("FlowGenerator")
    private FlowGenerator flowGenerator;
    @SerializedName("BluetoothModule")
    private BluetoothModule bluetoothModule;

    public VersionRpc(FlowGenerator flowGenerator, BluetoothModule bluetoothModule) {
        this.flowGenerator = flowGenerator;
        this.bluetoothModule = bluetoothModule;
    }

    /**
     * Casts before delegating, so a non-VersionRpc argument throws ClassCastException, while null
     * passes the cast and gives false.
     */
    public boolean compatibleWith(Object o) {
        return compatibleWith((VersionRpc) o);
    }

    public String getFgSoftwareVersion() {
        if (flowGenerator != null && flowGenerator.getSoftware() != null) {
            return flowGenerator.getSoftware().getApplicationIdentifier();
        }
        return null;
    }

    public String getBluetoothSoftwareVersion() {
        if (bluetoothModule != null) {
            return bluetoothModule.getSoftwareVersion();
        }
        return null;
    }

    public String getFgUniversalIdentifier() {
        if (this.flowGenerator != null && this.flowGenerator.getProduct() != null) {
            return this.flowGenerator.getProduct().getUniversalIdentifier();
        }
        return null;
    }

    public static VersionRpc fromJson(String jsonObject) {
        return GsonFactory.createGson().fromJson(jsonObject, VersionRpc.class);
    }

    /**
     * Same as the String overload but takes an already parsed JsonObject.
     */
    public static VersionRpc fromJson(JsonObject jsonElement) {
        return GsonFactory.createGson().fromJson(jsonElement, VersionRpc.class);
    }

    /**
     * A null argument gives false, and a part that is null here is skipped, so with no flow
     * generator the result rests on bluetoothModule.compatibleWith alone. The other side's part is
     * passed on even when null, and a.compatibleWith(b) need not match b.compatibleWith(a).
     */
    public boolean compatibleWith(VersionRpc versionRpc) {
        return versionRpc != null &&
                (flowGenerator == null || flowGenerator.compatibleWith(versionRpc.flowGenerator)) &&
                (bluetoothModule == null || bluetoothModule.compatibleWith(versionRpc.bluetoothModule));
    }
}
