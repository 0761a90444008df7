/*
 * Reads settings from the device with a get request whose JSON travels in the IPC request bundle
 * under GET_REQUEST. buildRequestBundle builds that bundle for the four SettingsField names, and
 * createRpcRequest turns it back into a request with a SettingsRpcCallback.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import android.os.Bundle;

import com.dorvedor.mon.bluetooth.rpc.request.GetRpcRequest;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.utils.EnumUtil;

/**
 * Handler class for reading the device settings.
 */
public final class SettingsRequestHandler extends SettingsRpcHandler {

    @Override
    protected final RpcRequest createRpcRequest(IpcRequest cmd) {
        Bundle data     = cmd.getBundle();
        // The bundle must hold GET_REQUEST, normally from buildRequestBundle; whatever fields it
        // lists are requested, not only SettingsField's.
        String json     = data.getString("GET_REQUEST");
        RpcRequest rpcRequest = GetRpcRequest.fromJson(json);
        rpcRequest.setCallback(new SettingsRpcCallback(rpcRequest));
        return rpcRequest;
    }

    public enum SettingsField {
        @com.google.gson.annotations.SerializedName("FGState") FG_STATE,
        @com.google.gson.annotations.SerializedName("ActiveTherapyProfile") ACTIVE_THERAPY_PROFILE,
        @com.google.gson.annotations.SerializedName("FeatureProfiles") FEATURE_SETTINGS,
        @com.google.gson.annotations.SerializedName("TherapyProfiles") THERAPY_SETTINGS;

        @Override
        public final String toString() {
            this.getClass().getSimpleName();
            return getSerializedName();
        }

        public final String getSerializedName() {
            return EnumUtil.getAnnotationValue(SettingsField.class, this);
        }
    }

    public static Bundle buildRequestBundle() {
        String[] settings = EnumUtil.getAnnotationValues(SettingsField.class);
        GetRpcRequest rpcRequest = new GetRpcRequest(settings);

        Bundle bundle = new Bundle();
        bundle.putString("GET_REQUEST", rpcRequest.toJson());

        return bundle;
    }

}
