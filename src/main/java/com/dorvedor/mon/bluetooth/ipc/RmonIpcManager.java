/*
 * Connects a Bluetooth accessory link to an IPC client. It keeps one notification listener per
 * notification method and sends each incoming notification to the matching listener. It also
 * passes connection and flow-generator state changes to the IPC side. Each IPC request goes to a
 * handler built for its command. The listener map, the session monitor and the status notifier are
 * shared by these paths. The session monitor is replaced on every connect and cleared on
 * disconnect.
 */
package com.dorvedor.mon.bluetooth.ipc;

import android.bluetooth.BluetoothDevice;
import android.content.Context;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothConnectionStatus;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.connection.NotificationListener;
import com.dorvedor.mon.bluetooth.exception.BluetoothException;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.fig.FigWrapper;
import com.dorvedor.mon.ipc.command.ConnectionStatusListener;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.RequestHandler;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.RmonConnectionStatusNotifier;
import com.dorvedor.mon.ipc.rmon.RmonIpcHandler;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.ipc.rmon.handler.AppStateHandler;
import com.dorvedor.mon.ipc.rmon.handler.IpcCommandHandlerFactory;
import com.dorvedor.mon.model.manager.ModelHolder;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.preferences.ServicePreferences;

import java.util.concurrent.ConcurrentHashMap;

public class RmonIpcManager implements AccessoryService {
    private static final String TAG = "a";
    /**
     * Keyed by the listener's notification method, so each method holds at most one listener at a
     * time.
     */
    protected final ConcurrentHashMap<String, NotificationListener> listeners;
    private final IpcClient ipcChannel;
    protected ConnectionStatusListener rmonSender;
    protected RmonIpcHandler sessionMonitor;
    protected BluetoothController bluetoothController;

    /**
     * The IPC channel is assigned first because getContext() reads it to build the session
     * monitor. The Bluetooth manager receives this instance so it can call back into the
     * connection and notification methods. Receivers are registered only after every field is set.
     */
    public RmonIpcManager(IpcClient ipcClient) throws BluetoothException {
        this.ipcChannel = ipcClient;
        this.listeners = new ConcurrentHashMap<>();
        this.sessionMonitor = new RmonIpcHandler(getContext());
        this.rmonSender = new RmonConnectionStatusNotifier(ipcChannel);
        this.bluetoothController = new BluetoothManager(this);
        this.bluetoothController.registerReceivers();
    }

    @Override
    public final void registerListener(NotificationListener notificationListener) {
        String method = notificationListener.getNotificationMethod();
        // A second listener for the same method replaces the first. A null listener fails on the
        // method lookup above.
        listeners.put(method, notificationListener);
        new StringBuilder("NotificationListener registered: ").append(notificationListener).append(" for method: ").append(method).append(" Size: ").append(listeners.size());
    }

    @Override
    public final void unregisterListener(NotificationListener notificationListener) {
        if (notificationListener == null) {
            return;
        }
        // Removal goes by method key, so it drops whatever listener is stored for that method,
        // even if it is a different instance from the argument.
        if (listeners.get(notificationListener.getNotificationMethod()) != null) {
            listeners.remove(notificationListener.getNotificationMethod());
            new StringBuilder("NotificationListener unregistered: ").append(notificationListener).append(" Size: ").append(listeners.size());
        }
    }

    @Override
    public final boolean hasListener(String method) {
        return getListener(method) != null;
    }


    @Override
    public final NotificationListener getListener(String method) {
        return listeners.get(method);
    }


    @Override
    public final void onConnectionStatusChanged(BluetoothConnectionStatus status) {
        AppLogger.logEvent(AppLogger.LogCategory.IPC, "BluetoothConnectionStatus: " + status);
        // On connect, RPC ids are reset and a fresh session monitor is bound. The session key is
        // cleared, the state becomes CHECKING_VERSION, and then a CHECK_VERSION request runs
        // synchronously through handleIpcMessage using this new monitor.
        if (status.connected) {
            this.bluetoothController.resetRpcIds();
            this.sessionMonitor = new RmonIpcHandler(getContext());
            this.sessionMonitor.bind();
            ModelHolder.getInstance().sessionKey = null;
            updateFlowGenState(FlowGenState.CHECKING_VERSION);
            handleIpcMessage(ipcChannel, new IpcRequest(IpcCommand.CHECK_VERSION));
            return;
        }
        // After disconnect the monitor stays null, so handlers invoked before the next connect
        // receive a null session monitor.
        if (sessionMonitor != null) {
            sessionMonitor.unbind();
            sessionMonitor = null;
        }
        // All listeners are dropped on disconnect and must register again after reconnecting.
        synchronized (listeners) {
            listeners.clear();
        }
        ModelHolder.getInstance().sessionKey = null;
        updateFlowGenState(FlowGenState.DISCONNECTED);
        FigWrapper.reset();
    }


    @Override
    public final DeviceConnectionStatus getConnectionState() {
        return this.rmonSender.getConnectionStatus();
    }


    @Override
    public final void updateFlowGenState(FlowGenState flowGenState) {
        // The device address, or null, is sent only when connected-ness flips. For example, if the
        // current state reports isConnected() true and the new state reports false, the address
        // message goes out before the state change. No address message is sent while the
        // connection status is still null.
        if (getConnectionState() != null) {
            if (getConnectionState().flowGenState.isConnected() != flowGenState.isConnected()) {
                BluetoothDevice device = bluetoothController.getConnectedDevice();
                this.rmonSender.onStatusMessage(device == null ? null : device.getAddress());
            }
        }
        this.rmonSender.onFlowGenStateChanged(flowGenState);
    }

    @Override
    public final void setDeviceAddress(String str) {
        this.rmonSender.onStatusMessage(str);
    }

    @Override
    public final void onNotification(NotificationRpc notificationRPC) {
        // Only the listener registered for this notification's method receives it. Without one,
        // delivery is skipped but the background check below still runs.
        NotificationListener notificationListener = this.listeners.get(notificationRPC.getMethod());
        if (notificationListener != null) {
            notificationListener.onNotification(notificationRPC);
        }
        // Error notifications that arrive while the app is in the background are stored for later
        synchronized (AppStateHandler.STATE_LOCK) {
            // The lock is shared with AppStateHandler, so the background flag is read consistently
            // with its updates. Each stored error overwrites the previous one because the same
            // preference key is reused.
            if (notificationRPC.isFgErrorNotificationWithValue() && AppStateHandler.isAppInBackground) {
                String json = GsonFactory.createGson().toJson(notificationRPC.getParams());
                "RMONAccessoryService App in background. Storing error notification: ".concat(String.valueOf(json));
                ServicePreferences.getInstance();
                ServicePreferences.putString("com.dorvedor.mon.service.preferences.subscription_notification", json);
            }
            return;
        }
    }

    @Override
    public final void dispatchToListeners(String str) {
        // Every registered listener gets the raw message, in the map's iteration order, which has
        // no fixed sequence.
        for (NotificationListener listener : listeners.values()) {
            listener.onMessage(str);
        }
    }

    @Override
    public final void sendResult(RmonResponse<IpcResponse> rmonStatusResponse) {
        this.ipcChannel.sendResult(rmonStatusResponse);
    }

    @Override
    public final void sendNotification(RmonNotification parcelable) {
        this.ipcChannel.sendNotification(parcelable);
    }

    @Override
    public final Context getContext() {
        return this.ipcChannel.getContext();
    }

    @Override
    public final void handleIpcMessage(IpcClient ipcClient, IpcRequest rmonCommand) {
        IpcCommand ipcCommand = rmonCommand.getCommand();
        new StringBuilder().append(IpcRequest.Origin.BT_SERVICE).append("\tIPC Command: ").append(ipcCommand).append(" RMONServiceIpcManager::handleMessage");
        // The factory returns one handler per command. A null result is logged and the request is
        // dropped without any response from this method.
        RequestHandler abstractCommandHandler = IpcCommandHandlerFactory.create(rmonCommand.getCommand());
        if (abstractCommandHandler == null) {
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "RMONAccessoryService: Creating IPC Handler failed for command: " + ipcCommand.name());
            return;
        }
        // The handler receives this manager, the controller and the current session monitor. The
        // OUT log entry is written only after handleRequest returns.
        abstractCommandHandler.handleRequest(rmonCommand, ipcClient, this, this.bluetoothController, this.sessionMonitor);
        AppLogger.logEvent(AppLogger.LogCategory.IPC, "OUT " + rmonCommand.getId() + " " + rmonCommand.getCommand().name());
    }
}
