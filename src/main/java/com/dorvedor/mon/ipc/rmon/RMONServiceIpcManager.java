/*
 * Hosts the Bluetooth accessory service in the service process and bridges it to one client over a
 * Messenger. In ManagerHandler, BIND_SERVICE stores the reply Messenger in clientMessenger and
 * acknowledges it. Every other message becomes an IpcRequest passed to
 * bluetoothService.handleIpcMessage, with this service as the IpcClient. The accessory service
 * answers through sendResult and sendNotification, which send Messages to clientMessenger and drop
 * them while no client has bound.
 */
package com.dorvedor.mon.ipc.rmon;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.Process;
import android.os.RemoteException;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.exception.BluetoothException;
import com.dorvedor.mon.bluetooth.ipc.RmonIpcManager;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.IpcClient;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.model.messages.MessageMapper;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.log.AppLogger.LogCategory;
import com.dorvedor.mon.utils.preferences.ServicePreferences;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.lang.ref.WeakReference;

public class RMONServiceIpcManager extends Service implements IpcClient {

    // Bluetooth Service:
    AccessoryService bluetoothService;
    // Bluetooth Service bindings
    boolean bound = false;
    // Bluetooth Service UI binding
    Messenger clientMessenger;

    /**
     * One Messenger serves all bindings; its handler is created on the thread constructing the
     * service, the main thread, so requests are handled there.
     */
    private final Messenger ipcMessenger = new Messenger(new ManagerHandler(this));

    @Override
    public void onCreate() {
        super.onCreate();

        final RMONApplication app = RMONApplication.getInstance();
        app.setProcess(RMONApplication.RMONProcess.SERVICE);
        AppLogger.initFileLogging(this, RMONApplication.RMONProcess.SERVICE);
        String message = "App " + app.getAppVersion() + " Launched in process: " + RMONTools.getProcessName(this, RMONApplication.RMONProcess.SERVICE);
        AppLogger.logEvent(LogCategory.UserAction, message);
        app.updateAppStatus();
        ServicePreferences.getInstance();
        // Analytics logging follows the stored cookie-acceptance preference and is left unchanged
        // when the preferences cannot be obtained.
        if (ServicePreferences.obtainInstance(this) != null){
            ServicePreferences.getInstance();
            final boolean loggingEnabled = ServicePreferences.areCookiesAccepted();
            AnalyticsTracker.getInstance().loggingEnabled = loggingEnabled;
        }
        AppLogger.logEvent(LogCategory.IPC, "Bluetooth Service created. Pid:" + Process.myPid());

        try {
            // If construction throws, bluetoothService stays null and ManagerHandler ignores every
            // request other than bind.
            this.bluetoothService = new RmonIpcManager(this);
        } catch (BluetoothException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        AppLogger.logEvent(LogCategory.IPC, "Bluetooth Ipc Service onDestroy!!");
        super.onDestroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        AppLogger.logEvent(LogCategory.IPC, "Bluetooth Ipc Service onLowMemory!!");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // If we get killed, after returning from here, restart
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        AppLogger.logEvent(LogCategory.IPC, "Bluetooth Ipc Service onBind");
        // bound is set on bind, rebind and every handled message, and cleared only in
        // unbindService.
        this.bound = true;
        return ipcMessenger.getBinder();
    }

    @Override
    public void unbindService(ServiceConnection conn) {
        // Runs only when this service unbinds from a connection it made itself, not when a client
        // unbinds from it.
        AppLogger.logEvent(LogCategory.IPC, "Bluetooth Ipc Service unBind!!");
        this.bound = false;
        super.unbindService(conn);
    }

    @Override
    public void onRebind(Intent intent) {
        AppLogger.logEvent(LogCategory.IPC, "Bluetooth Ipc Service onRebind!!");
        this.bound = true;
        super.onRebind(intent);
    }

    @Override
    public final void sendResult(RmonResponse<IpcResponse> response) {
        // A result produced before any client has bound is dropped silently.
        if (clientMessenger == null)
            return;
        final Message responseMessage = MessageMapper.toMessage(response);
        try {
            clientMessenger.send(responseMessage);
        } catch (RemoteException e) {
            // On failure the response is lost; the log names its command.
            AppLogger.logEvent(LogCategory.IPC, "Error!! RemoteException caught sending response " + response.content.command + " to client " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public final void sendNotification(RmonNotification notification) {
        if (clientMessenger == null)
            return;
        try {
            clientMessenger.send(notification.toMessage());
        } catch (RemoteException e) {
            AppLogger.logEvent(LogCategory.IPC, "Error!! RemoteException caught sending notification to client " + e.getMessage());
            e.printStackTrace();
        }
    }

    @Override
    public final Context getContext() {
        // Returns the service itself, giving the accessory service a Context in this service
        // process.
        return RMONServiceIpcManager.this;
    }

    /**
     * Runs on the main looper; when the weak reference is cleared, the service is gone and
     * messages are ignored.
     */
    public static final class ManagerHandler extends Handler {
        private final WeakReference<RMONServiceIpcManager> managerRef;

        public ManagerHandler(RMONServiceIpcManager manager) {
            super();
            // Weak reference so the handler does not keep the service alive
            this.managerRef = new WeakReference<>(manager);
        }


        @Override
        public final void handleMessage(Message msg) {
            if (managerRef.get() == null)
                return;
            final RMONServiceIpcManager manager = this.managerRef.get();
            // Any message, not only a bind, marks the service bound.
            manager.bound = true;

            if (msg.what == IpcCommand.BIND_SERVICE.id) {
                Messenger replyTo = msg.replyTo;
                if (managerRef.get() != null) {

                    // Only one client is tracked: a new bind replaces clientMessenger, and results
                    // and notifications then go to the new client only.
                    managerRef.get().clientMessenger = replyTo;
                    Message reply = obtainMessage(IpcCommand.BIND_SERVICE.id);
                    try {
                        replyTo.send(reply);
                    } catch (RemoteException e) {
                        AppLogger.logEvent(LogCategory.IPC, "Error!! RemoteException binding to client");
                        e.printStackTrace();
                    }
                }
                return;
            }
            // Converted before returning because the Looper recycles the Message after dispatch;
            // the manager is passed as the IpcClient that receives the result.
            final IpcRequest command = IpcRequest.fromMessage(msg);
            if (manager.bluetoothService != null) {
                manager.bluetoothService.handleIpcMessage(manager, command);
            }
        }
    } // end Handler class
}
