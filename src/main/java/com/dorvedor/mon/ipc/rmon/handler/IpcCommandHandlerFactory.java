/*
 * Maps each IpcCommand to a handler that will serve it, building a new instance on every call.
 * Each instance keeps its own per-request state, such as KeyExchangeHandler's timer and flag, and
 * that state is never shared between requests. Some commands deliberately get no handler and yield
 * null. Any constant not listed falls to the default branch, which gives a plain RpcHandler when
 * the command supports RPC. Otherwise it logs the gap and also returns null. Callers must
 * therefore handle a null result.
 */
package com.dorvedor.mon.ipc.rmon.handler;

import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.handler.test.CustomNodesLoggedDataHandler;
import com.dorvedor.mon.ipc.rmon.handler.test.DelayedResponseHandler;
import com.dorvedor.mon.ipc.rmon.handler.test.SimulatedCrashHandler;
import com.dorvedor.mon.ipc.rmon.handler.test.TimeoutSimulationHandler;
import com.dorvedor.mon.ipc.rmon.handler.test.UpgradeFirmwareHandler;
import com.dorvedor.mon.utils.log.AppLogger;

public final class IpcCommandHandlerFactory {
    /**
     * Returns a new handler, or null both for the commands mapped to null and for unknown commands
     * without RPC support.
     */
    public static RequestHandler create(IpcCommand ipcCommand) {
        switch (ipcCommand) {
            case BIND_SERVICE:
                // BIND_SERVICE has no handler here, so a null result means there is nothing to
                // dispatch.
                return null;
            case DISCOVER:
                return new DiscoveryRequestHandler();
            case CANCEL_DISCOVER:
                return new StopRequestHandler();
            case DISCONNECT:
                return new DisconnectRequestHandler();
            case APP_SECURITY_UPDATE:
                return new AppSecurityUpdateHandler();
            case CONNECT:
                return new ConnectAndPairHandler();
            case APP_STATE:
                return new AppStateHandler();
            case CURRENT_STATUS:
                return new CurrentStatusHandler();
            case REGISTER_HEARTBEAT:
                return new HeartBeatHandler();
            case APP_SETTINGS:
                return new AppSettingsHandler();
            case POST_AUTHENTICATION:
                return new PostAuthenticationHandler();
            case REQUEST_DATA_SYNC_STATE_NOTIFICATION:
                return new LoggedDataSyncHandler();
            case UPGRADE_FIRMWARE:
                return new FirmwareUpgradeProcessHandler();
            // Starting and continuing an upgrade share one handler type, which has to tell the two
            // apart from the request itself.
            case UPGRADE_FIRMWARE_CONTINUE:
                return new FirmwareUpgradeProcessHandler();
            // The TEST_ commands map to handlers in the test package that simulate delays,
            // crashes, custom logged-data pulls and firmware transfers.
            case TEST_IPC_TIMEOUT_SIMULATION:
                return new TimeoutSimulationHandler();
            case TEST_CRASH_SERVICE:
                return new SimulatedCrashHandler();
            case TEST_UPDATE_DB_SERVICE:
                return new DelayedResponseHandler();
            case TEST_GLD_CUSTOM_NODES:
                return new CustomNodesLoggedDataHandler();
            case TEST_UPGRADE_FIRMWARE:
                return new UpgradeFirmwareHandler();
            case RPC_WRAPPER:
                return new FirmwareUpgradeHandler();
            case ENTER_STANDBY:
                return new SubscriptionStateHandler();
            case ENTER_THERAPY:
                return new RunningStateHandler();
            case ENTER_MASK_FIT:
                return new EnterMaskFitHandler();
            case GLD_NIGHT_PROFILE:
                return new DataSyncHandler();
            case GLD_ERROR_LOG:
                return new ErrorLogHandler();
            case GLD_CANCEL:
                return new CommandRelayHandler();
            case GLD_25HZ_DATA:
                return new HighResDataSyncHandler();
            case GET_VERSION:
                return new VersionHandler();
            case GET_SETTINGS:
                return new SettingsRequestHandler();
            case GET:
                return new GetHandler();
            case SET:
                return new SetRequestHandler();
            case GET_SERIAL_NUMBER:
                return new SerialNumberRequestHandler();
            case GET_PATIENT_HOURS:
                return new GetPatientHoursHandler();
            case SUBSCRIBE_NOTIFICATIONS:
                return new SubscriptionHandler();
            case START_STREAM:
                return new StreamDataHandler();
            case ERASE_DATA:
                return new EraseDataHandler();
            case CHECK_VERSION:
                return new CheckAuthenticationHandler();
            case GENERATE_AUTH_CODE:
                return new GenerateAuthCodeHandler();
            case GET_PAIR_KEY:
                return new KeyExchangeHandler();
            case GET_SESSION_KEY:
                // GET_PAIR_KEY and GET_SESSION_KEY share KeyExchangeHandler, whose
                // createRpcRequest chooses the RPC by the request's command.
                return new KeyExchangeHandler();
            case DISCARD_PAIR_KEY:
                return new DisconnectRpcHandler();
            case TEST_GET_RECONNECTING_FGS:
                return new AclConnectedHandler();
            case ADD_LOGGED_DATA:
                // From here down to GET_FIRMWARE_UPGRADE_POST_CONDITION, each command returns null
                // explicitly, so it never reaches the default RPC fallback even if it supports
                // RPC.
                return null;
            case CREATE_THERAPY_SESSION:
                return null;
            case STOP_THERAPY_SESSION:
                return null;
            case UPDATE_SETTINGS:
                return null;
            case UPDATE_VERSION:
                return null;
            case UPDATE_SERIAL_NUMBER:
                return null;
            case UTIL__CLEAR_ALL:
                return null;
            case UTIL__CREATE_RECORD:
                return null;
            case ADD_25Hz_LAST_DATA_DATE:
                return null;
            case ADD_NO_USAGE_SLEEP_RECORDS:
                return null;
            case GET_DATA_SYNC_DATES:
                return null;
            case GET_VERSION_RPC:
                return null;
            case UPDATE_ERROR_LOGS_DATE:
                return null;
            case UPDATE_THERAPY_RUN_METER:
                return null;
            case UPDATE_FIRMWARE_UPGRADE_POST_CONDITION:
                return null;
            case GET_FIRMWARE_UPGRADE_POST_CONDITION:
                return null;
            default:
                // Commands not listed are served by a generic RpcHandler when supportsRpc() is
                // true, so adding an RPC command needs no new case.
                if (ipcCommand.supportsRpc()) {
                    return new RpcHandler();
                }
                // Logs the command's name, then falls through to the null return below.
                AppLogger.logEvent(
                        AppLogger.LogCategory.IPC,
                        "Error!! "+IpcCommandHandlerFactory.class.getSimpleName()+": Don't know how to create CommandHandler for IpcCommand: " + ipcCommand);
        }
        // Reached only from the default branch when the command does not support RPC.
        return null;
    }
}
