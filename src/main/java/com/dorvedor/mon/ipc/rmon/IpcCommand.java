/*
 * Enumerates the commands the app can send to the service. Each has a numeric id that travels as
 * the Android Message what code, an optional RpcCommand it corresponds to, and a timeout value.
 * The ids fall in bands: 1 to 7 Bluetooth, 10 to 21 RMON, 100 to 120 RPC, the 200s firmware, the
 * 300s database, then 401, the 900s test commands and 999. All of them stay below 1000, because
 * IpcManager.IpcHandler treats any what code of 1000 or more as a notification, so a command id at
 * or above that value would be routed as one.
 */
package com.dorvedor.mon.ipc.rmon;

import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.utils.EnumUtil;

import java.util.Map;

/**
 * Enumeration of available IPC commands, along with a unique ID and the type of RPCCommand it matches.
 */
public enum IpcCommand {

    // Bluetooth Commands
    BIND_SERVICE(1, null,1000L),
    CONNECT(2, null,1000L),
    DISCOVER(3, null,1000L),
    CANCEL_DISCOVER(4, null,1000L),
    DISCONNECT(5, RpcCommand.DISCONNECT,15000L),
    APP_STATE(6, null,1000L),
    APP_SECURITY_UPDATE(7, null,1000L),

    // RMON Commands
    CURRENT_STATUS(10, null,1000L),
    REGISTER_HEARTBEAT(11, null,1000L),
    APP_SETTINGS(12, null,1000L),
    POST_AUTHENTICATION(20, null,1000L),
    REQUEST_DATA_SYNC_STATE_NOTIFICATION(21, null,1000L),

    // RPC Commands
    ENTER_THERAPY(100, RpcCommand.ENTER_THERAPY,15000L),
    ENTER_MASK_FIT(101, RpcCommand.ENTER_MASK_FIT,15000L),
    ENTER_STANDBY(102, RpcCommand.ENTER_STANDBY,15000L),
    GET_VERSION(103, RpcCommand.GET_VERSION,15000L),
    /**
     * The four GLD_* entries share one RpcCommand, as do GET_VERSION and CHECK_VERSION, and
     * GET_PATIENT_HOURS and GET. rpcCommand therefore cannot be used to find a single IpcCommand;
     * only id is unique.
     */
    GLD_NIGHT_PROFILE(104, RpcCommand.GET_LOGGED_DATA,15000L),
    GLD_ERROR_LOG(105, RpcCommand.GET_LOGGED_DATA,15000L),
    GLD_25HZ_DATA(106, RpcCommand.GET_LOGGED_DATA,15000L),
    GLD_CANCEL(107, RpcCommand.GET_LOGGED_DATA,15000L),
    GET_CURRENT_DATE(108, RpcCommand.GET_DATE_TIME,15000L),
    GET_SETTINGS(109, RpcCommand.GET_SETTINGS,15000L),
    SET(110, RpcCommand.SET,15000L),
    GET_SERIAL_NUMBER(111, RpcCommand.GET_SERIAL_NUMBER,15000L),
    SUBSCRIBE_NOTIFICATIONS(112, RpcCommand.SUBSCRIBE,15000L),
    START_STREAM(113, RpcCommand.START_STREAM,15000L),
    ERASE_DATA(114, RpcCommand.ERASE_DATA,15000L),
    GET_PAIR_KEY(115, RpcCommand.GET_PAIR_KEY,10000L),
    GET_SESSION_KEY(116, RpcCommand.GET_SESSION_KEY,15000L),
    GENERATE_AUTH_CODE(117, RpcCommand.GENERATE_AUTH_CODE,15000L),
    DISCARD_PAIR_KEY(118, RpcCommand.DISCARD_PAIR_KEY,15000L),
    GET_PATIENT_HOURS(119, RpcCommand.GET,15000L),
    GET(120, RpcCommand.GET,15000L),

    // Firmware Update Commands
    UPGRADE_FIRMWARE(200, RpcCommand.INITIATE_UPGRADE,15000L),
    UPGRADE_FIRMWARE_CONTINUE(201, null,15000L),

    // Database Commands
    CREATE_THERAPY_SESSION(300, null,10*60*1000L),
    STOP_THERAPY_SESSION(301, null,10*60*1000L),
    UPDATE_SETTINGS(302, null,10*60*1000L),
    UPDATE_VERSION(303, null,10*60*1000L),
    UPDATE_SERIAL_NUMBER(304, null,10*60*1000L),
    UTIL__CLEAR_ALL(305, null,10*60*1000L),
    UTIL__CREATE_RECORD(306, null,10*60*1000L),
    ADD_25Hz_LAST_DATA_DATE(307, null,10*60*1000L),
    ADD_NO_USAGE_SLEEP_RECORDS(308, null,10*60*1000L),
    GET_DATA_SYNC_DATES(309, null,10*60*1000L),
    GET_VERSION_RPC(310, null,10*60*1000L),
    ADD_LOGGED_DATA(311, null,10*60*1000L),
    UPDATE_ERROR_LOGS_DATE(312, null,10*60*1000L),
    UPDATE_THERAPY_RUN_METER(313, null,10*60*1000L),
    UPDATE_FIRMWARE_UPGRADE_POST_CONDITION(314, null,10*60*1000L),
    GET_FIRMWARE_UPGRADE_POST_CONDITION(315, null,10*60*1000L),

    CHECK_VERSION(401, RpcCommand.GET_VERSION,15000L),

    // Testing commands
    TEST_CRASH_SERVICE(900, null,1000L),
    TEST_IPC_TIMEOUT_SIMULATION(901, null,1000L),
    TEST_UPDATE_DB_SERVICE(902, null,1000L),
    TEST_GLD_CUSTOM_NODES(903, RpcCommand.GET_LOGGED_DATA, 60000L),
    TEST_UPGRADE_FIRMWARE(904, RpcCommand.INITIATE_UPGRADE,15000L),
    TEST_GET_RECONNECTING_FGS(905, null,30000L),
    RPC_WRAPPER(999, null,15000L),
    ;

    /**
     * This map is built from each constant's id. Java initialises enum constants before this
     * static field, so the map sees all of them, but the constructor must not use it.
     */
    private static final Map<Integer, IpcCommand> byId = EnumUtil.mapByValueMethod(IpcCommand.class, "id");
    public final int id;
    public final RpcCommand rpcCommand;
    public final long timeout;

    IpcCommand(int id, RpcCommand rpcCommand,long timeout) {
        this.id = id;
        this.rpcCommand = rpcCommand;
        this.timeout = timeout;
    }

    /**
     * Under the Map.get contract this returns null for an id with no constant, such as 8 or any
     * notification id from 1000 up.
     */
    public static IpcCommand forId(int id) {
        return byId.get(id);
    }

    /**
     * RPC_WRAPPER counts as supporting RPC even though its rpcCommand is null;
     * UPGRADE_FIRMWARE_CONTINUE, which has a null rpcCommand, returns false.
     */
    public final boolean supportsRpc() {
        return (rpcCommand != null || this == RPC_WRAPPER);
    }
}
