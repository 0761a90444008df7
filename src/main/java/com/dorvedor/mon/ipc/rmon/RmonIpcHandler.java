/*
 * Sends DefaultCommand requests to the database service over a Messenger and matches the replies
 * back to them by request id. bind starts and binds the service. On connection, registerToService
 * sends a BIND_SERVICE message whose replyTo is a MessageHandler; the service's BIND_SERVICE reply
 * then triggers sendPendingRequests, and every other reply goes to handleResponse. A request is
 * kept in pendingRequests from sendRequest until its reply or its timeout removes it. If no
 * Messenger is ready yet, the request waits there until registration completes.
 */
package com.dorvedor.mon.ipc.rmon;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.dorvedor.mon.ipc.command.CommandCallback;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.IpcErrors;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.model.messages.MessageMapper;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.log.AppLogger.LogCategory;

import java.lang.ref.WeakReference;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class RmonIpcHandler implements CommandCallback {

    private static final String TAG = RmonIpcHandler.class.getSimpleName();

    /**
     * In-flight requests keyed by id; the timeout listener and handleResponse remove entries
     * without holding this object's lock, which is why a concurrent map is used.
     */
    protected final Map<Integer, DefaultCommand> pendingRequests = new ConcurrentHashMap<Integer, DefaultCommand>();
    private Context context;
    private ServiceConnection connection;
    /**
     * The Messenger and the bound flag are set and cleared by the ServiceConnection callbacks and
     * by unbind.
     */
    Messenger messenger;
    boolean bound;

    public RmonIpcHandler(Context context) {
        this.context = context;
    }

    /**
     * Returns early only when both a Messenger and the bound flag are set. The service is started
     * before binding, and a stale connection is unbound first so only one connection stays
     * registered.
     */
    public final synchronized void bind() {
        if (messenger != null && bound) {
            return;
        }
        Intent intent = new Intent(context, RMONDatabaseService.class);
        context.startService(intent);

        if (!bound) {
            if (connection != null) {
                context.unbindService(connection);
            }
            connection = new ServiceConnection() {
                @Override
                public void onServiceDisconnected(ComponentName name) {
                    messenger = null;
                    bound = false;
                    AppLogger.logEvent(LogCategory.DBS, "IPC service unbound");
                }

                @Override
                public void onServiceConnected(final ComponentName name, final IBinder service) {
                    messenger = new Messenger(service);
                    bound = true;
                    registerToService();
                    AppLogger.logEvent(LogCategory.DBS, "IPC service bound");
                }
            };
            context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        }

    }

    @Override
    public final synchronized void sendRequest(final DefaultCommand request) {
        AppLogger.logEventWithDetail(LogCategory.DBS, "OUT", " " + request.getId() + " " + request.getCommand());
        // The request goes into the map before anything is sent, so a fast reply or a later replay
        // after binding can find it.
        pendingRequests.put(request.getId(), request); // add to the pending requests
        request.addListener(new IpcRequest.CommandListener() {
            @Override
            public void onCommandTimeout(IpcCommand command) {

                DefaultCommand pending = removePendingRequest(request.getId());
                // Null means the reply already arrived and removed the entry, so no timeout
                // response is delivered.
                if (pending == null) {
                    return;
                }

                AppLogger.logEvent(LogCategory.DBS,
                        "Error!! Timeout to receive the response for IpcQueryRequest" + " ID: " + request.getId() + " Command: " + command);
                pending.deliverResponse(IpcResponseFactory.timeoutResponse(request));
            }
        });

        // Without a Messenger, the request stays only in the map and is sent later by
        // sendPendingRequests.
        if (messenger == null) {
            bind();
        } else {
            sendMessage(request.toMessage());
        }
    }

    /**
     * Entries in pendingRequests are left in place; they are resent after a later bind or removed
     * by their timeouts.
     */
    public final synchronized void unbind() {
        if (connection != null) {
            context.unbindService(connection);
            connection = null;
        }
        context.stopService(new Intent(context, RMONDatabaseService.class));
        bound = false;
        messenger = null;
    }

    /**
     * Holds the owner weakly, so the Messenger given to the service does not by itself keep the
     * RmonIpcHandler reachable.
     */
    public static final class MessageHandler extends Handler implements IpcErrors {

        private final WeakReference<RmonIpcHandler> handlerRef;

        public MessageHandler(RmonIpcHandler rmonServiceIpcHandler) {
            this.handlerRef = new WeakReference<RmonIpcHandler>(rmonServiceIpcHandler);
        }

        @Override
        public void handleMessage(Message msg) {
            // The service echoes BIND_SERVICE to acknowledge registration; every other message is
            // treated as a reply to a request.
            if (msg.what == IpcCommand.BIND_SERVICE.id) {
                handlerRef.get().sendPendingRequests();
            } else {
                handlerRef.get().handleResponse(msg);
            }
        }

    }

    /**
     * A RemoteException is only logged, and the request stays in pendingRequests.
     */
    private void sendMessage(Message message) {
        try {
            messenger.send(message);
        } catch (RemoteException e) {
            AppLogger.logEvent(LogCategory.DBS, "Error!! RemoteException caught when sendMessageToClient: " + e.getMessage());
            e.printStackTrace();
        }
    }

    /**
     * Cancels the request's timeout, then removes it from the map; returns null when the id is not
     * pending.
     */
    private DefaultCommand removePendingRequest(Integer id) {
        DefaultCommand pend = pendingRequests.get(id);
        if (pend != null) {
            pend.cancelTimeout();
            pendingRequests.remove(id);
        }
        return pend;
    }

    /**
     * Replies whose id is no longer pending, such as those that arrive after a timeout, are logged
     * and dropped.
     */
    protected final void handleResponse(final Message message) {
        IpcRequest ipcRequestResponse = IpcRequest.fromMessage(message);
        AppLogger.logEventWithDetail(LogCategory.DBS, "IN", " " + ipcRequestResponse.getId() + " " + ipcRequestResponse.getCommand());

        if (pendingRequests.keySet().contains(ipcRequestResponse.getId())) {
            removePendingRequest(ipcRequestResponse.getId()).deliverResponse(MessageMapper.fromMessage(message));
        } else {
            AppLogger.logEvent(LogCategory.DBS, "IPCQuery Request ID " + ipcRequestResponse.getId() + " is not in the ipcQueryStack!!");
        }
    }

    private void registerToService() {
        try
        {
            // The replyTo Messenger is how the service knows where to send both the
            // acknowledgement and later replies.
            Message msg = Message.obtain(null, IpcCommand.BIND_SERVICE.id);
            msg.replyTo = new Messenger(new MessageHandler(this));
            if (messenger != null) {
                messenger.send(msg);
            }
        } catch (RemoteException e) {
            AppLogger.logEvent(LogCategory.DBS, "Error!! RemoteException caught when registerToService: " + e.getMessage());
        }
    }

    /**
     * Sends every entry still in the map, including requests that were already sent before a
     * rebind.
     */
    private void sendPendingRequests() {
        AppLogger.logEvent(LogCategory.DBS, "RMONServiceIpcHandler IPCQuery " + pendingRequests.entrySet().size() + " sendPendingRequests");
        Set<Map.Entry<Integer, DefaultCommand>> entries = pendingRequests.entrySet();
        for (Map.Entry<Integer, DefaultCommand> entry : entries) {
            sendMessage(entry.getValue().toMessage());
        }
    }

}
