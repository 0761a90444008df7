/*
 * Lists the RPC commands the app can send. Each constant carries the wire method name, a
 * human-readable description, the expected result class and a timeout in milliseconds. RpcClient
 * arms each request's TimeoutThread with getTimeout(). fromMethod maps a wire name back to a
 * constant through a lookup table built from getMethod() when the class is initialised.
 */
package com.dorvedor.mon.bluetooth.rpc;

import com.dorvedor.mon.bluetooth.rpc.response.ApplyUpgradeResponseRpc;
import com.dorvedor.mon.bluetooth.rpc.response.AuthCodeResult;
import com.dorvedor.mon.bluetooth.rpc.response.EnterMaskFitResponse;
import com.dorvedor.mon.bluetooth.rpc.response.EraseDataResponse;
import com.dorvedor.mon.bluetooth.rpc.response.GetDateTimeResponse;
import com.dorvedor.mon.bluetooth.rpc.response.GetLoggedDataResponse;
import com.dorvedor.mon.bluetooth.rpc.response.GetResponse;
import com.dorvedor.mon.bluetooth.rpc.response.KeyExchangeResult;
import com.dorvedor.mon.bluetooth.rpc.response.SerialNumberResponse;
import com.dorvedor.mon.bluetooth.rpc.response.SettingsResponse;
import com.dorvedor.mon.bluetooth.rpc.response.StreamResponse;
import com.dorvedor.mon.bluetooth.rpc.response.SubscriptionResponse;
import com.dorvedor.mon.bluetooth.rpc.response.TransferBlockSizeRpc;
import com.dorvedor.mon.bluetooth.rpc.response.VersionRpc;
import com.dorvedor.mon.utils.EnumUtil;

import java.io.Serializable;
import java.util.Map;

/**
 * Enumeration of all the available commands that can be sent through RPC.
 * Note that {@link #GET_PAIR_KEY} and {@link #GET_SESSION_KEY} are reported
 * as not loggable.
 */
public enum RpcCommand {

    /**
     * Upgrade commands get 30000 ms, GET_PAIR_KEY gets 10000 ms and the rest get 5000 ms; this
     * value becomes the request's TimeoutThread delay.
     */
    APPLY_AUTH_UPGRADE("ApplyAuthenticatedUpgrade", "Applying authenticated upgrade", ApplyUpgradeResponseRpc.class, 30000L),
    /**
     * The only constant with a null result class.
     */
    DISCONNECT("BtDisconnect", "Disconnecting", null, 5000L),
    CHECK_UPGRADE_FILE("CheckUpgradeFile", "Checking upgrade file", Boolean.class, 30000L),
    DISCARD_PAIR_KEY("DiscardPairKey", "Discarding device", Boolean.class, 5000L),
    ENTER_MASK_FIT("EnterMaskFit", "Starting Mask Fit", EnterMaskFitResponse.class, 5000L),
    ENTER_STANDBY("EnterStandby", "Stopping Therapy", SettingsResponse.class, 5000L),
    ENTER_THERAPY("EnterTherapy", "Starting Therapy", SettingsResponse.class, 5000L),
    ERASE_DATA("EraseData", "Erasing Data", EraseDataResponse.class, 5000L),
    GENERATE_AUTH_CODE("GenerateAuthCode", "Getting Signing Key", AuthCodeResult.class, 5000L),
    /**
     * GET_SERIAL_NUMBER, GET and GET_SETTINGS share the wire name "Get" and differ only in
     * description and result class. The method name alone cannot tell them apart, and the reverse
     * map can hold just one of them for "Get".
     */
    GET_SERIAL_NUMBER("Get", "Getting Serial Number", SerialNumberResponse.class, 5000L),
    GET("Get", "Generic Get", GetResponse.class, 5000L),
    GET_SETTINGS("Get", "Getting Settings", SettingsResponse.class, 5000L),
    GET_DATE_TIME("GetDateTime", "Getting current date", GetDateTimeResponse.class, 5000L),
    GET_LOGGED_DATA("GetLoggedData", "Getting Logged Data", GetLoggedDataResponse.class, 5000L),
    GET_PAIR_KEY("GetPairKey", "Getting Pair Key", KeyExchangeResult.class, 10000L),
    GET_SESSION_KEY("GetSessionKey", "Getting Session Key", KeyExchangeResult.class, 5000L),
    GET_VERSION("GetVersion", "Getting Version", VersionRpc.class, 5000L),
    INITIATE_UPGRADE("InitiateUpgrade", "Initiating upgrade", TransferBlockSizeRpc.class, 30000L),
    SET("Set", "Setting", SettingsResponse.class, 5000L),
    START_STREAM("StartStream", "Starting Stream Data", StreamResponse.class, 5000L),
    SUBSCRIBE("SubscribeEvent", "Subscribing", SubscriptionResponse.class, 5000L),
    UPGRADE_DATA_BLOCK("UpgradeDataBlock", "Upgrading data block", Boolean.class, 30000L);

    /**
     * Built once at class initialisation, keyed by getMethod(); constants with duplicate method
     * names collapse to a single entry.
     */
    private static final Map<String, RpcCommand> byMethod =
            EnumUtil.mapByValueMethod(RpcCommand.class, "getMethod");

    private final String method;
    private final String description;
    private final Class<? extends Serializable> resultClass;
    /**
     * Public as well as readable through getTimeout().
     */
    public final long timeout;

    RpcCommand(String method, String description, Class<? extends Serializable> resultClass, long timeout) {

        this.method = method;
        this.description = description;
        this.resultClass = resultClass;
        this.timeout = timeout;
    }

    public final String getMethod() {
        return method;
    }

    public final String getDescription() {
        return description;
    }

    public final Class<? extends Serializable> getResultClass() {
        return resultClass;
    }

    public final long getTimeout() {
        return timeout;
    }

    /**
     * Returns null for a method name not in the map.
     */
    public static RpcCommand fromMethod(String method) {
        return byMethod.get(method);
    }

    /**
     * Indicates whether responses to this command may be logged.
     *
     * @return {@code true} if this RPC response can be logged as is;
     * {@code false} otherwise
     */
    public final boolean isLoggable() {
        return this != GET_PAIR_KEY && this != GET_SESSION_KEY;
    }
}
