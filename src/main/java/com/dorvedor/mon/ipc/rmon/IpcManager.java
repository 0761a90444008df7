/*
 * Keeps one process-wide link from the app to RMONServiceIpcManager over Android Messengers.
 * Requests go out through sendRequest, which queues them while no service Messenger exists and
 * otherwise records them by id in the static pendingRequests map before sending;
 * onServiceConnected flushes the queue once it sets the Messenger. Replies arrive on a dedicated
 * HandlerThread in IpcHandler, which completes the matching pending request, turns status messages
 * into a DeviceConnectionStatus, or passes notifications back to this manager. The manager then
 * updates its own sync and status state before forwarding to the app's RmonListener. Bindings are
 * reference counted through acquireBinding and releaseBinding.
 */
package com.dorvedor.mon.ipc.rmon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dorvedor.mon.bluetooth.timeout.TimeoutThread;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.command.ExtendedIpcErrors;
import com.dorvedor.mon.ipc.command.IpcErrors;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.command.IpcRequest.Origin;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.handler.CurrentStatusHandler;
import com.dorvedor.mon.model.messages.MessageMapper;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.SharedPrefsNames;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Manages the communication between the UI and the service, sending IPC requests and notifying the RmonListener when information arrives
 */
public final class IpcManager implements ExtendedIpcErrors, RmonListener {

    /**
     * Singleton instance of the IPC Manager
     */
    static IpcManager instance;

    /**
     * This map is static and shared with IpcHandler and CommandTimeoutListener, keyed by request
     * id. The reply path and the timeout path each look the request up, cancel its timeout and
     * remove it before delivering, and each skips delivery when the entry is already gone.
     */
    static final Map<Integer, IpcRequest> pendingRequests = new ConcurrentHashMap<>();
    /**
     * Set while a SYNCING_GLD true notification is being watched; SyncTimeoutListener sets it back
     * to null when it fires.
     */
    TimeoutThread syncTimer;

    /**
     * Listener for changes on the Service
     */
    RmonListener listener = noOpListener;

    /**
     * Messenger used to send IPC requests to the service
     */
    private Messenger serviceMessenger;

    /**
     * Background thread that handles replies from the service
     */
    private HandlerThread replyThread;

    /**
     * Flag for whether service is currently bound or not
     */
    boolean serviceBound;

    /**
     * Number of acquired bindings
     */
    public final AtomicInteger bindCount = new AtomicInteger();

    /**
     * List of IPC requests to be queued up when the service is not bound
     */
    private List<IpcRequest> queuedRequests = new ArrayList<IpcRequest>();

    /**
     * Flag for whether a data sync is currently in progress or not.
     */
    protected boolean syncing = false;

    public boolean isSyncing() {
        return syncing;
    }

    /**
     * Replaced only by handleConnectionStatus, and only when flowGenState changes.
     */
    public DeviceConnectionStatus connectionStatus = new DeviceConnectionStatus();

    protected IpcManager() {
        bindToService();
    }

    /**
     * Singleton instantiation
     */
    public static synchronized IpcManager getInstance() {
        // SharedPrefsNames.init runs before the first instance is built, and the constructor
        // starts binding at once; reset repeats both steps when it replaces the instance.
        if (instance == null) {
            SharedPrefsNames.init();
            instance = new IpcManager();
        }
        return instance;
    }

    private static final RmonListener noOpListener = new RmonListener() {
        @Override
        public void handleRmonNotification(RmonNotification notification) {
            // No operation
        }

        @Override
        public void handleConnectionStatus(DeviceConnectionStatus status) {
            // No operation
        }
    };

    /**
     * Send an IPC request to the service to process
     * If not yet bound to the service, add to the pending request queue
     *
     * @param command The IPC request to send
     */
    public final boolean sendRequest(IpcRequest command) {
        // If we're not currently bound to the service; queue up the request
        synchronized (queuedRequests) {
            // This test runs under the same lock that onServiceConnected holds while setting the
            // Messenger and while draining the queue. A request that sees null here is therefore
            // added before the drain and is sent by it. A queued request returns false.
            if (serviceMessenger == null) {
                queuedRequests.add(command);
                return false;
            }
        }
        // A request whose id is already pending is neither sent nor queued, and the call returns
        // false.
        if (!pendingRequests.keySet().contains(command.getId())) {
            try {
                // Registered before sending so that a reply arriving quickly on the reply thread
                // finds the request.
                pendingRequests.put(command.getId(), command);

                // add timeout listener
                command.addListener(new CommandTimeoutListener(this, command));

                // send the request to the service
                serviceMessenger.send(command.toMessage());
                return true;
            } catch (RemoteException e) {
                AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! RemoteException sending " + command.getCommand().name() + " to service: " + e.getMessage());

                // The rebind runs on the main thread's Looper after 2000 ms.
                new Handler(Looper.getMainLooper()).postDelayed(new RebindRunnable(this), 2000);
            }
        }
        // False here covers both a duplicate id and a send that threw RemoteException.
        return false;
    }

    /**
     * Acquire binding when the Application is launched.
     */
    public synchronized void acquireBinding() {
        // Logged only for the first acquisition. Every call still increments the count and calls
        // bindToService, which binds again only while serviceBound is false.
        if (bindCount.get() == 0) {
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "AcquireBinding. App launched.");
        }
        bindCount.incrementAndGet();
        bindToService();
    }

    /**
     * Set RMON listener.
     *
     * @param listener The data listener to add
     */
    public synchronized void setRmonListener(RmonListener listener) {
        this.listener = listener;
        new StringBuilder("RMONAppIpcManager: setRmonIpcDataListener ").append(this.listener);
    }

    /**
     * Release binding to the service
     */
    public synchronized void releaseBinding() {
        new StringBuilder("RMONAppIpcManager: releaseBinding ").append(bindCount.intValue() - 1);

        // The zero test comes first, so the counter never goes below zero. With a count of 0
        // nothing is decremented but the teardown still runs; with 1 it drops to 0 and tears down;
        // with 3 it drops to 2 and the binding is kept.
        if (bindCount.get() == 0 || bindCount.decrementAndGet() == 0) {
            listener = noOpListener;

            AppLogger.logEvent(AppLogger.LogCategory.IPC, "ReleaseBinding. No Activity listening");
            try {
                if (serviceBound) {
                    AppLogger.logEvent(AppLogger.LogCategory.IPC, "IpcManager unBindingFromService");
                    // Any exception from unbinding is swallowed, and serviceBound is cleared
                    // either way. The app listener has already been switched to the no-op one.
                    RMONApplication.getInstance().getApplicationContext().unbindService(serviceConnection);
                }
            } catch (Exception e) {
                new StringBuilder("Exception unbinding service ").append(e.getMessage());
            }
            serviceBound = false;
        }
    }

    /**
     * Stop the background thread that handles replies from the service
     */
    private synchronized void quitReplyThread() {
        if (replyThread != null) {
            replyThread.quit();
            replyThread = null;
        }
    }

    /**
     * Start and bind to the RMONServiceIpcManager service
     */
    private synchronized void bindToService() {
        // startService is called on every bind attempt, before bindService, so under Android's
        // rules the service stays running as a started service even after all bindings are
        // released.
        Context context = RMONApplication.getInstance().getApplicationContext();
        Intent intent = new Intent(context, RMONServiceIpcManager.class);
        context.startService(intent);
        if (!serviceBound) {
            context.bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            synchronized (queuedRequests) {
                serviceMessenger = new Messenger(service);
            }
            serviceBound = true;

            // Register the UI with the service
            try {
                // Replies are handled on a dedicated background thread; each connection replaces
                // the previous one.
                quitReplyThread();
                // A new reply thread is created for each connection after the previous one is
                // quit. Its Looper runs IpcHandler, which receives this manager both as its weakly
                // held manager and as its status and notification callback.
                HandlerThread thread = new HandlerThread("RMONAppIpcManagerThread");
                replyThread = thread;
                thread.start();

                // The BIND_SERVICE message carries the reply Messenger in replyTo; IpcHandler
                // answers a BIND_SERVICE reply by requesting CURRENT_STATUS.
                Message message = Message.obtain(null, IpcCommand.BIND_SERVICE.id);
                message.replyTo = new Messenger(new IpcHandler(thread.getLooper(), IpcManager.this, IpcManager.this)); // create a replyto

                if (serviceMessenger != null) {
                    serviceMessenger.send(message);
                }
            } catch (RemoteException e) {
                AppLogger.logEvent(AppLogger.LogCategory.IPC, "Error!! RemoteException caught when registerToService: " + e.getMessage());
                new StringBuilder("RMONAppIpcManager RemoteException : ").append(e.getMessage());
            }

            AppLogger.logEvent(AppLogger.LogCategory.IPC, "IpcManager service bound");

            // The queue is copied and cleared under the lock, then sent outside it because
            // sendRequest takes the same lock. Requests go out in the order they were queued.
            List<IpcRequest> toSend;
            synchronized (queuedRequests) {
                toSend = new ArrayList<IpcRequest>(queuedRequests);
                queuedRequests.clear();
            }
            for (IpcRequest command : toSend) {
                sendRequest(command);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {
            // With the Messenger gone, later requests queue until the next onServiceConnected.
            serviceMessenger = null;
            serviceBound = false;
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "IpcManager service unbound");
        }
    };

    /**
     * Handle remotely sent messages from the service
     */
    public static final class IpcHandler extends Handler implements IpcErrors {

        /**
         * Held weakly so the reply thread does not keep a manager alive. Once the manager is
         * collected, BIND_SERVICE follow-ups, pending-request cleanup and response delivery are
         * skipped, while callback, held strongly, still receives notifications and status.
         */
        private final WeakReference<IpcManager> managerRef;
        private final RmonListener callback;

        IpcHandler(Looper looper, IpcManager manager, RmonListener callback) {
            super(looper);
            this.managerRef = new WeakReference<>(manager);
            this.callback = callback;

        }

        @Override
        public void handleMessage(Message message) {
            // There is no return after this branch, so a BIND_SERVICE message continues into the
            // checks below and, with id 1, reaches the response branch.
            if (message.what == IpcCommand.BIND_SERVICE.id) {
                if (managerRef.get() != null) {
                    managerRef.get().sendRequest(new IpcRequest(IpcCommand.CURRENT_STATUS, null, null, Origin.APPLICATION.name())); // Get first current status
                }
            }

            // Status replies and status notifications end here. A matching pending request is
            // removed and its timeout cancelled, but deliverResponse is not called. The parsed
            // status goes to callback.handleConnectionStatus instead, and a null status is
            // dropped.
            if (message.what == IpcCommand.CURRENT_STATUS.id || message.what == IpcNotification.CURRENT_STATUS_NOTIFICATION.id) {
                IpcRequest command = IpcRequest.fromMessage(message);
                if (pendingRequests.keySet().contains(command.getId()) && managerRef.get() != null) {
                    IpcRequest pendingCommand = pendingRequests.get(command.getId());
                    if (pendingCommand != null) {
                        pendingCommand.cancelTimeout();
                        pendingRequests.remove(command.getId());
                    }
                }

                DeviceConnectionStatus newStatus;
                if (message.what == IpcCommand.CURRENT_STATUS.id) {
                    RmonResponse<IpcResponse> response = MessageMapper.fromMessage(message);
                    newStatus = CurrentStatusHandler.getStatusFromBundle(response.content.data);
                } else {
                    newStatus = CurrentStatusHandler.getStatusFromBundle(RmonNotification.fromMessage(message).getExtras());
                }

                if (newStatus != null) {
                    callback.handleConnectionStatus(newStatus);
                }
                return;
            }

            // Checking if message is a notification or a response
            boolean isNotification = message.what >= IpcNotification.MINIMUM_NOTIFICATION_ID;
            // Any what code of 1000 or more, the IpcNotification.MINIMUM_NOTIFICATION_ID, is a
            // notification; lower codes are taken as replies to requests.
            if (isNotification) {
                RmonNotification notification = RmonNotification.fromMessage(message);

                String notificationType = notification.getType().name();
                // contains tests the enum name as a substring. STREAM_DATA and
                // GET_LOGGED_DATA_NOTIFICATION go unlogged but are still forwarded.
                if (!(notificationType.contains(IpcNotification.STREAM_DATA.name()) || notificationType.contains(IpcNotification.GET_LOGGED_DATA_NOTIFICATION.name()))) {
                    AppLogger.logEvent(AppLogger.LogCategory.IPC, "NOTIFICATION    " + notificationType + " ");
                }

                callback.handleRmonNotification(notification);
            } else {
                IpcRequest command = IpcRequest.fromMessage(message);

                // Replies whose id is no longer pending, for example after the request has already
                // timed out, are logged and dropped.
                if (!pendingRequests.keySet().contains(command.getId())) {
                    AppLogger.logEvent(AppLogger.LogCategory.IPC, "IpcRequest Request ID " + command.getId() + " is not in the ipcStack IpcCommand = " + command.getCommand());
                    return;
                }

                if (managerRef.get() != null) {
                    IpcRequest requestCommand = pendingRequests.get(command.getId());
                    if (requestCommand != null) {
                        requestCommand.cancelTimeout();
                        pendingRequests.remove(command.getId());
                    }

                    if (requestCommand != null) {
                        requestCommand.deliverResponse(MessageMapper.fromMessage(message));
                    }
                }
            }
        }
    }

    /**
     * Only flowGenState is compared. A status that differs in other fields but has the same
     * flowGenState is neither stored nor forwarded to the listener.
     */
    @Override
    public void handleConnectionStatus(DeviceConnectionStatus newStatus) {
        if (connectionStatus.flowGenState != newStatus.flowGenState) {
            AppLogger.logEvent(AppLogger.LogCategory.IPC, "Received new ConnectionStatus: " + String.valueOf(newStatus));
            this.connectionStatus = newStatus;
            new StringBuilder().append(getClass().getSimpleName()).append(" handleConnectionStatus: ").append(newStatus).append(" currentServiceListener:").append(listener);
            listener.handleConnectionStatus(newStatus);
        }
    }

    @Override
    public void handleRmonNotification(RmonNotification notification) {
        new StringBuilder("RMONAppIpcManager handleRmonNotification notification: ").append(notification);

        // Only SYNCING_GLD has a side effect here, and its payload must be a non-null Boolean for
        // the cast and unboxing to succeed. All other types go straight to the listener, after the
        // sync state is updated.
        switch (notification.getType()) {
            case SYNCING_GLD:
                syncing = (Boolean) notification.getPayload();
                if (syncing){
                    // Each true notification cancels any running timer and starts a fresh 5000L
                    // one, so repeated true notifications push the expiry back; a false one
                    // cancels it. If the timer expires, SyncTimeoutListener asks the service for
                    // REQUEST_DATA_SYNC_STATE_NOTIFICATION.
                    if (syncTimer != null) syncTimer.cancel();
                    syncTimer = new TimeoutThread(5000L, new SyncTimeoutListener(this));
                    syncTimer.start();
                } else {
                    if (syncTimer != null) {
                        syncTimer.cancel();
                        syncTimer = null;
                    }
                }
                break;
        }

        listener.handleRmonNotification(notification);
    }

    /**
     * Send a command to Service
     *
     * @param command IpcCommand
     */
    public static void sendCommand(IpcCommand command) {
        // Sends with no bundle and no callback and origin APPLICATION. Because it goes through
        // getInstance, it creates and binds the manager on first use.
        sendCommandWithBundle(command, null);
    }

    public static void sendCommandWithBundle(IpcCommand command, Bundle bundle) {
        IpcManager.getInstance().sendRequest(new IpcRequest(command, bundle, null, Origin.APPLICATION.name()));
    }

    public static void sendCommandWithCallback(IpcCommand command, Bundle bundle, ResponseCallback callback) {
        IpcManager.getInstance().sendRequest(new IpcRequest(command, bundle, callback, Origin.APPLICATION.name()));
    }

    /**
     * Tears this instance down and replaces the singleton. Pending requests are dropped without
     * any response, since both the reply path and the timeout path look them up in the cleared
     * map. The new instance binds in its constructor and takes the given binding count in place of
     * zero.
     */
    public void reset(int currentBindingCount) {
        listener = noOpListener;
        pendingRequests.clear();
        if (serviceBound) {
            try {
                RMONApplication.getInstance().getApplicationContext().unbindService(serviceConnection);
            } catch (Exception e) {
                new StringBuilder("Exception unbinding service ").append(e.getMessage());
            }
            serviceBound = false;
        }
        serviceMessenger = null;
        quitReplyThread();
        SharedPrefsNames.init();
        instance = new IpcManager();
        instance.bindCount.set(currentBindingCount);
    }
}
