/*
 * Keeps one JSON-RPC request in flight between the app and an accessory and routes whatever comes
 * back. send() records the request in pendingRequest and arms a TimeoutThread. Incoming bytes go
 * from decodeBytes to RpcDispatcher's decode executor and come back as JSON through
 * NcpDecodeListener. ResponseParser then classifies that JSON on a single-thread pool and posts
 * the result to a main-looper Handler. The handler matches responses to pendingRequest by id,
 * cancels the timer, runs the request's callback and calls completeRequest. Notifications and raw
 * logged-data text are passed on to the AccessoryService.
 */
package com.dorvedor.mon.bluetooth.ipc;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.google.gson.JsonParseException;
import com.dorvedor.mon.bluetooth.dispatch.RpcDispatcher;
import com.dorvedor.mon.bluetooth.rpc.notification.GetLoggedDataNotification;
import com.dorvedor.mon.bluetooth.rpc.notification.NotificationRpc;
import com.dorvedor.mon.bluetooth.rpc.notification.StreamDataNotification;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.ResponseRpc;
import com.dorvedor.mon.bluetooth.timeout.TimeoutThread;
import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.RpcTransport;
import com.dorvedor.mon.fig.FigWrapper;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.RmonIpcDelegate;
import com.dorvedor.mon.utils.log.AppLogger;

import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;

/**
 * RpcClient handles RPC messaging between device(s) and the app.
 * <p/>
 * It manages only one request at a time (i.e. it's up to the consumer to
 * synchronize calls to {@link #send(com.dorvedor.mon.bluetooth.rpc.request.RpcRequest, Callback)})
 * and includes a timeout-and-cancellation mechanism for robustness.
 */
public class RpcClient implements RpcTransport {

    // -------------------------------------------------------------------------------------------
    // Constants
    // -------------------------------------------------------------------------------------------

    /**
     * Log tag for the class
     */
    private static final String TAG = RpcClient.class.getSimpleName();

    /**
     * No-op callback put on requests that arrive without one, so the handler, the timeout and
     * cancel() can call getCallback() without null checks.
     */
    private static final RpcRequest.RpcCallback EMPTY_CALLBACK = new RpcRequest.RpcCallback() {

        @Override
        public final void execute() {
        }

        @Override
        public final void onError(ErrorRpc errorRpc) {
        }

        @Override
        public final void onTimeout() {
        }
    };

    // -------------------------------------------------------------------------------------------
    // Attributes
    // -------------------------------------------------------------------------------------------

    private final ThreadPoolExecutor executor;
    /**
     * A single instance is handed to every decode task, and its onDecoded feeds ResponseParser.
     */
    private final NcpDecodeListener ncpListener = new NcpDecodeListener();
    /**
     * The one in-flight request; null means idle. Only send() sets it and only completeRequest()
     * clears it.
     */
    RpcRequest pendingRequest;
    /**
     * Receives notifications, raw logged-data text and the disconnect request raised on an
     * unreliable-transport notification.
     */
    final AccessoryService transport;
    /**
     * Callback from the most recent send() call, told onComplete whenever the pending slot is
     * released.
     */
    private RpcTransport.Callback listener;
    /**
     * Timer for the current pendingRequest; null when none is armed.
     */
    private transient TimeoutThread timeoutTimer;
    private Handler handler;

    // -------------------------------------------------------------------------------------------
    // Constructor
    // -------------------------------------------------------------------------------------------

    public RpcClient(AccessoryService accessoryService) {
        transport = accessoryService;
        // Bound to the main looper, so response handling and request callbacks run on the main
        // thread, the same thread where TimeoutThread posts its expiry.
        handler = new Handler(Looper.getMainLooper()) {

            @Override
            public final void handleMessage(Message msg) {

                // Only code 17 is handled, which ResponseParser uses for every result it posts;
                // other codes fall through untouched.
                switch (msg.what) {

                    case 17:

                        if (msg.obj instanceof ResponseRpc) {

                            final ResponseRpc response = (ResponseRpc) msg.obj;

                            // A reply that arrives after its request timed out or was cancelled
                            // finds the slot empty or holding a newer id, and is logged and
                            // dropped. For example, request 5 times out and request 6 is sent; a
                            // late reply 5 fails the id check, and request 6's timer keeps
                            // running.
                            if (pendingRequest == null || pendingRequest.getId() != response.getId()) {

                                final String requestMethod =
                                        pendingRequest == null ? "none" : pendingRequest.getMethod();

                                AppLogger.logEventWithDetail(AppLogger.LogCategory.RPC, "IN",
                                        response.getId() + " " + requestMethod
                                                + " Error!! Received response for an unknown/timed-out RPC");
                                break;
                            }

                            // The timer is stopped before any callback runs, so a request that has
                            // already been answered cannot also report a timeout.
                            cancelTimeout();

                            if (response.isError()) {

                                AppLogger.logEventWithDetail(AppLogger.LogCategory.RPC, "IN",
                                        response.getId() + " " + pendingRequest.getMethod()
                                                + " Error!!  Message:"
                                                + response.getError().getMessage());

                                // An error reply goes to onError and still releases the slot
                                // below.
                                pendingRequest.getCallback().onError(response.getError());
                            } else {

                                // Only the outcome is logged, never the response contents
                                pendingRequest.getCommand().isLoggable();

                                final String logEvent =
                                        response.getId() + "  "
                                                + pendingRequest.getMethod()
                                                + " {Success}";

                                AppLogger.logEventWithDetail(AppLogger.LogCategory.RPC, "IN", logEvent);

                                // The response is attached before execute() so the callback can
                                // read it from the request.
                                pendingRequest.setResponse(response);
                                pendingRequest.getCallback().execute();
                            }

                            // Runs after either callback, so callbacks still see pendingRequest
                            // set; afterwards the slot is freed and the send() listener is
                            // notified.
                            completeRequest();
                        } else if (msg.obj instanceof NotificationRpc) {

                            final NotificationRpc notification = (NotificationRpc) msg.obj;
                            String notificationParamsName = "";

                            if (notification.getParams() != null)
                                notificationParamsName = notification.getParams().getClass().getName();

                            //Do not log stream data notification
                            if (!notificationParamsName.contains(StreamDataNotification.class.getName())
                                    && !notificationParamsName.contains(GetLoggedDataNotification.class.getName()))
                                AppLogger.logEventWithDetail(AppLogger.LogCategory.RPC, "NOTIFICATION", notification.getMethod()+ "    " );

                            // An unreliable-transport notification is not forwarded; instead it
                            // makes the AccessoryService handle a DISCONNECT IPC request.
                            if (notification.getMethod().equals(NotificationRpc.NotificationRpcParamType.UNRELIABLE_TRANSPORT.getMethod())) {

                                AppLogger.logEvent(AppLogger.LogCategory.RPC,
                                        "Error!! Disconneting from FG by receiving Unreliable Transport Notification from FG ");
                                transport.handleIpcMessage(new RmonIpcDelegate(transport), new IpcRequest(IpcCommand.DISCONNECT));


                            } else {
                                transport.onNotification(notification);
                            }
                        } else if (msg.obj instanceof String) {

                            // A plain String is a LoggedData payload carrying 25Hz flow or
                            // pressure data, which ResponseParser passes on unparsed; it goes to
                            // the listeners as text.
                            final String rawMessage = (String) msg.obj;
                            transport.dispatchToListeners(rawMessage);

                        } else if (msg.obj instanceof JsonParseException) {
                        }

                        break;
                }
            }
        };

        // One worker thread with an unbounded queue parses payloads strictly in arrival order, so
        // the handler receives them in the order they were decoded.
        executor = new ThreadPoolExecutor(1, 1, 30L, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
    }

    // -------------------------------------------------------------------------------------------
    // RpcTransport interface
    // -------------------------------------------------------------------------------------------

    @Override
    public final void cancel() {

        // Stopping the timer first keeps it from firing a second onTimeout for the same request.
        cancelTimeout();

        if (pendingRequest != null) {
            // Cancellation is reported to the request's callback as a timeout.
            pendingRequest.getCallback().onTimeout();
        }

        // Called even when nothing is pending, so the send() listener still gets onComplete.
        completeRequest();
    }

    @Override
    public final void send(RpcRequest request, Callback callback) {

        // Stored on every call; completeRequest notifies whichever callback was passed last.
        listener = callback;

        // A second send while a request is pending is logged and dropped, and neither callback is
        // invoked.
        if (pendingRequest != null) {

            AppLogger.logEventWithDetail(
                    AppLogger.LogCategory.RPC,
                    "OUT",
                    "ERROR!! TRYING TO SEND AN RPC WHEN RESPONSE NOT RECEIVED!"
                            + " New Rpc ID: " + request.getId()
                            + " Waiting Rpc ID:" + pendingRequest.getId());
            return;
        }

        pendingRequest = request;

        if (pendingRequest.getCallback() == null) {
            pendingRequest.setCallback(EMPTY_CALLBACK);
        }

        // Any leftover timer is cleared before a new one is armed from the command's timeout, for
        // example 10000 ms for GET_PAIR_KEY.
        cancelTimeout();
        timeoutTimer = new TimeoutThread(pendingRequest.getCommand().getTimeout(),
                new TimeoutThread.TimeoutListener() {

                    @Override
                    public final void onTimeout() {
                        // Runs on the main looper when the timeout expires. It reports onTimeout
                        // and frees the slot, so a reply arriving later fails the id check.
                        AppLogger.logEventWithDetail(AppLogger.LogCategory.RPC, "TIMEOUT",
                                "" + pendingRequest.getId() + " " + pendingRequest.getCommand());
                        pendingRequest.getCallback().onTimeout();
                        completeRequest();
                    }
                });

        // The thread only posts a delayed runnable to the main looper and then ends.
        timeoutTimer.start();
    }

    @Override
    public final void decodeBytes(byte[] incomingBytes) {

        final RpcDispatcher bluetoothManager = RpcDispatcher.getInstance();
        final NcpDecodeListener listener = ncpListener;
        // Null input is rejected before any decode task is queued.
        if (incomingBytes == null) {
            throw new NullPointerException();
        }
        // Decoding runs on RpcDispatcher's executor. The decoded JSON comes back through
        // ncpListener.onDecoded().
        bluetoothManager.executor.execute(new RpcDispatcher.RpcDecodeTask(incomingBytes, listener));
    }

    // -------------------------------------------------------------------------------------------
    // Static helpers
    // -------------------------------------------------------------------------------------------

    protected static boolean hasResult(String json) {
        // A text match, not a parse: true when the key appears in single or double quotes anywhere
        // in the payload.
        return json.matches(".*['\"]result['\"].*");
    }

    protected static boolean hasError(String json) {
        return json.matches(".*['\"]error['\"].*");
    }

    public static boolean isNotification(String json) {
        // A method key with neither a result nor an error key: {"method":"X","params":{}} is true,
        // while {"id":1,"result":0} is false.
        return json.matches(".*['\"]method['\"].*") &&
                !json.matches(".*['\"]result['\"].*") &&
                !json.matches(".*['\"]error['\"].*");
    }

    // -------------------------------------------------------------------------------------------
    // Package-private methods
    // -------------------------------------------------------------------------------------------
    final void completeRequest() {
        // The slot is cleared before onComplete, so the listener can send the next request from
        // inside its callback.
        pendingRequest = null;

        if (listener != null) {
            listener.onComplete();
        }
    }

    /**
     * Cancelling sets the timer's flag so its posted runnable skips the listener. Nulling the
     * field lets send() and cancel() call this repeatedly.
     */
    final void cancelTimeout() {

        if (timeoutTimer == null)
            return;

        timeoutTimer.cancel();
        timeoutTimer = null;
    }

    // -------------------------------------------------------------------------------------------
    // Inner classes
    // -------------------------------------------------------------------------------------------


    /**
     * Asynchronous NCP/JSON-RPC response parser, which handles
     * {@link ResponseRpc}s and {@link NotificationRpc}s on a
     * pool thread.
     */
    public static final class ResponseParser implements Runnable {

        private Handler replyHandler;
        private String payload;

        public ResponseParser(Handler replyHandler, String payload) {
            this.replyHandler = replyHandler;
            this.payload = payload;
        }

        @Override
        public final void run() {

            // A null payload posts nothing to the handler.
            if (payload == null) {
                return;
            }

            Object result;

            try {


                // Result and error are checked first, so any reply is parsed as a ResponseRpc even
                // if it also carries a method. Anything unmatched or unparseable becomes
                // a JsonParseException, which the handler ignores.
                if (hasResult(payload) || hasError(payload))
                    result = ResponseRpc.fromJson(payload);
                else if (payload.contains("\"method\":\"LoggedData\"") && (payload.contains(GetLoggedDataNotification.DataType.FLOW_25Hz.getSerializedName())
                        || payload.contains(GetLoggedDataNotification.DataType.PRESS_25Hz.getSerializedName())))
                    result = payload;
                else if (isNotification(payload))
                    result = NotificationRpc.fromJson(payload);
                else
                    result = new JsonParseException("Unrecognized JSON-RPC: " + payload);
            } catch (JSONException | JsonParseException e) {
                result = new JsonParseException("Error parsing JSON-RPC", e);
            }

            // Every non-null payload produces exactly one message with code 17: a ResponseRpc, a
            // NotificationRpc, a raw String or a JsonParseException.
            Message.obtain(replyHandler, 17, result).sendToTarget();
        }
    }

    /**
     * Bridges the decoder back into this client, moving each decoded string onto the client's own
     * parse executor.
     */
    protected final class NcpDecodeListener implements FigWrapper.DecodeCallback {
        @Override
        public final void onDecoded(String jsonResponse) {

            "NCP decode: ".concat(String.valueOf(jsonResponse));

            // A null decode result is dropped without reaching the parser.
            if (jsonResponse == null)
                return;

            executor.execute(new ResponseParser(handler, jsonResponse));
        }
    }
}
