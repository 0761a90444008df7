/*
 * Models all four firmware-upgrade steps as one generic request whose params payload type is
 * chosen by the command. Building a request takes a command and a ready params object. Rebuilding
 * one from JSON looks up the full generic type for that command in a static map filled when the
 * class loads. Both directions go through the shared Gson factory.
 */
package com.dorvedor.mon.bluetooth.rpc.request;

import com.google.gson.annotations.SerializedName;
import com.google.gson.reflect.TypeToken;
import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.utils.json.GsonFactory;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.HashMap;
import java.util.Map;

import lombok.AllArgsConstructor;
import lombok.EqualsAndHashCode;
import lombok.Getter;
import lombok.Setter;

@Getter
@Setter
@EqualsAndHashCode(callSuper = true)
public class FirmwareUpgradeRpcRequest<T extends Serializable> extends RpcRequest {

    // Generic target type used to deserialize each firmware upgrade command
    private static final Map<RpcCommand, Type> REQUEST_TYPES = new HashMap<>();

    static {
        // Each anonymous TypeToken subclass keeps the concrete type argument at runtime. With
        // plain erasure, Gson would not know the params class and would fill params with a generic
        // map instead.
        REQUEST_TYPES.put(RpcCommand.INITIATE_UPGRADE, new TypeToken<FirmwareUpgradeRpcRequest<InitiateUpgradeRpcParams>>() {
        }.getType());
        REQUEST_TYPES.put(RpcCommand.UPGRADE_DATA_BLOCK, new TypeToken<FirmwareUpgradeRpcRequest<UpgradeDatBlockRpcParams>>() {
        }.getType());
        REQUEST_TYPES.put(RpcCommand.CHECK_UPGRADE_FILE, new TypeToken<FirmwareUpgradeRpcRequest<CheckUpgradeFileRpcParams>>() {
        }.getType());
        REQUEST_TYPES.put(RpcCommand.APPLY_AUTH_UPGRADE, new TypeToken<FirmwareUpgradeRpcRequest<ApplyAuthenticatedUpgradeRpcParams>>() {
        }.getType());
    }

    private T params;

    public FirmwareUpgradeRpcRequest(RpcCommand command, T params) {
        super(command);
        this.params = params;
    }

    public static FirmwareUpgradeRpcRequest fromJson(RpcCommand command, String json) {
        // Only the four commands registered above have an entry. Any other command gives a null
        // type to Gson. The raw return type means callers must cast params to the class that
        // matches the command.
        return GsonFactory.createGson().fromJson(json, REQUEST_TYPES.get(command));
    }

    @Override
    public String toJson() {
        return GsonFactory.createGson().toJson(this);
    }

    @Override
    public String getVersion() {
        return "1.0";
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    @Getter
    public static class ApplyAuthenticatedUpgradeRpcParams implements Serializable {
        /**
         * The Java field is hash, but it is written as upgradeFileHash, the same JSON key used by
         * CheckUpgradeFileRpcParams.
         */
        @SerializedName("upgradeFileHash")
        private String hash;

        @SerializedName("authentication")
        private String authentication;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    @Getter
    public static class CheckUpgradeFileRpcParams implements Serializable {
        @SerializedName("upgradeFileHash")
        private String hash;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    @Getter
    public static class UpgradeDatBlockRpcParams implements Serializable {

        @SerializedName("data")
        private String data;

        /**
         * Stored as an int, so an offset past Integer.MAX_VALUE cannot be expressed.
         */
        @SerializedName("fileOffset")
        private int fileOffset;

        @SerializedName("encoding")
        private String encoding;
    }

    @EqualsAndHashCode
    @AllArgsConstructor
    @Getter
    public static class InitiateUpgradeRpcParams implements Serializable {
        @SerializedName("upgradeFileSize")
        private int upgradeFileSize;
    }
}
