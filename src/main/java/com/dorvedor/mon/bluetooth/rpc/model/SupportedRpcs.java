/*
 * Holds a map from RPC identifier to dotted version string and decides whether one such set is
 * compatible with another by matching major version numbers. getFgRpcs builds an instance from a
 * GET_VERSION response read from an app asset. compatibleWith then checks each entry of this map
 * against the other instance. equals, hashCode and toString all depend on the map alone.
 */
package com.dorvedor.mon.bluetooth.rpc.model;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.rpc.response.VersionRpc;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.IOException;
import java.io.Serializable;
import java.util.Map;

import org.json.JSONException;

public class SupportedRpcs implements Serializable {

    /**
     * Values are dotted versions such as "2.1". compatibleWith iterates this map, so it must be
     * non-null before that call.
     */
    private Map<String, String> supportedRpc;

    /**
     * equals calls this on the other side, so a subclass that overrides it can refuse equality
     * with a plain SupportedRpcs and keep equals symmetric.
     */
    protected boolean canEqual(Object other) {
        return other instanceof SupportedRpcs;
    }

    /**
     * Casts its argument to SupportedRpcs and defers to the typed overload, so callers must pass a
     * SupportedRpcs.
     */
    public boolean compatibleWith(Object that) {
        return this.compatibleWith((SupportedRpcs) that);
    }

    public boolean equals(Object o) {
        if (o == this) return true;
        if (!(o instanceof SupportedRpcs)) return false;
        SupportedRpcs other = (SupportedRpcs) o;
        if (!other.canEqual(this)) return false;
        Object this$supportedRpc = this.getSupportedRpc();
        Object other$supportedRpc = other.getSupportedRpc();
        if (this$supportedRpc == null ? other$supportedRpc != null : !this$supportedRpc.equals(other$supportedRpc))
            return false;
        return true;
    }

    public int hashCode() {
        int PRIME = 59;
        int result = 1;
        Object $supportedRpc = this.getSupportedRpc();
        // With a single field the result is 59 plus the map's hash, or 59 when the map is null.
        result = result * PRIME + ($supportedRpc == null ? 0 : $supportedRpc.hashCode());
        return result;
    }

    public void setSupportedRpc(Map<String, String> supportedRpc) {
        this.supportedRpc = supportedRpc;
    }

    public String toString() {
        return "SupportedRpcs(supportedRpc=" + this.getSupportedRpc() + ")";
    }

    public SupportedRpcs(Map<String, String> supportedRpc) {
        this.supportedRpc = supportedRpc;
    }

    public Map<String, String> getSupportedRpc() {
        return supportedRpc;
    }

    /**
     * Compatibility is one-way: every entry here must exist in the other map with the same major
     * version, and extra entries in the other map are ignored. Example: {a:"2.1"} against
     * {a:"2.7", b:"1.0"} gives true, but against {a:"3.0"} it gives false. An empty map here is
     * compatible with any non-null map.
     */
    public boolean compatibleWith(SupportedRpcs otherRpcs) {
        Map<String, String> otherSupportedRpc = otherRpcs.getSupportedRpc();
        // An instance without a map cannot satisfy any entry, so it is rejected before the loop.
        if (otherSupportedRpc == null) {
            return false;
        }

        for (Map.Entry<String, String> entry : supportedRpc.entrySet()) {
            String otherRpcVersion = otherSupportedRpc.get(entry.getKey());
            if (otherRpcVersion == null)
                return false;

            if (!compareRpcVersion(entry.getValue(), otherRpcVersion))
                return false;
        }

        return true;
    }

    /**
     * Compares only the text before the first dot, as strings. So "2.1" matches "2.9" and "2", but
     * "2" does not match "02".
     */
    private boolean compareRpcVersion(String rpcVersion, String otherRpcVersion) {
        String[] rpcDottedVersion = rpcVersion.split("\\.");
        String[] otherRpcDottedVersion = otherRpcVersion.split("\\.");
        return rpcDottedVersion[0].equals(otherRpcDottedVersion[0]);
    }

    /**
     * Reads the asset as text, parses it as an RPC response, takes its GET_VERSION result as a
     * VersionRpc and returns the flow generator's supported RPCs. Read failures surface as
     * IOException and parse failures as JSONException.
     */
    public static SupportedRpcs getFgRpcs(String assetFilePath) throws IOException, JSONException {
        String getVersionAsset = RMONTools.readAssetAsString(RMONApplication.getInstance(), assetFilePath);
        ResponseRpc getVersionRpc = ResponseRpc.fromJson(getVersionAsset);
        return ((VersionRpc) getVersionRpc.getResult(RpcCommand.GET_VERSION)).getFlowGenerator().getSupportedRpcs();
    }
}
