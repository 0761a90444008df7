/*
 * Keeps one Bluetooth RFCOMM link to an accessory and carries RPC traffic over it. Discovery lists
 * nearby devices whose names match a word pattern. A link starts either as an outgoing connection
 * from ConnectThread or as an incoming one from the saved device accepted by AcceptConnectThread,
 * and both hand the socket to a ConnectedThread that feeds received bytes to the transport.
 * Outgoing requests go through sendRpc, which allows one request in flight and queues the rest
 * until the transport reports completion. The bytes for each request come back from RpcDispatcher
 * and are written to the socket. Status changes go through onConnectionStatusChanged, which closes
 * broken links and tells the AccessoryService on the main thread.
 */
package com.dorvedor.mon.bluetooth.ipc;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.dorvedor.mon.bluetooth.connection.AccessoryService;
import com.dorvedor.mon.bluetooth.connection.BluetoothConnectionStatus;
import com.dorvedor.mon.bluetooth.connection.BluetoothController;
import com.dorvedor.mon.bluetooth.connection.BluetoothSocketConnector;
import com.dorvedor.mon.bluetooth.connection.RpcTransport;
import com.dorvedor.mon.bluetooth.dispatch.RpcDispatcher;
import com.dorvedor.mon.bluetooth.exception.BluetoothException;
import com.dorvedor.mon.bluetooth.receiver.BluetoothReconnectReceiver;
import com.dorvedor.mon.bluetooth.receiver.BluetoothStateReceiver;
import com.dorvedor.mon.bluetooth.receiver.BondStateReceiver;
import com.dorvedor.mon.bluetooth.receiver.DiscoveryFinishedReceiver;
import com.dorvedor.mon.bluetooth.receiver.DiscoveryStartedReceiver;
import com.dorvedor.mon.bluetooth.rpc.model.SupportedRpcs;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.ipc.rmon.IpcNotification;
import com.dorvedor.mon.ipc.rmon.RmonNotification;
import com.dorvedor.mon.model.manager.AnalyticsTracker;
import com.dorvedor.mon.ui.base.RMONApplication;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent;
import com.dorvedor.mon.utils.analytics.AnalyticsEvent.AnalyticsParam;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.log.AppLogger.LogCategory;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Queue;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.regex.Pattern;

public class BluetoothManager implements BluetoothController, RpcSender {
    private static final String TAG = "b";
    /**
     * Matched with matches() against the lowercased name, so the name must start with one of these
     * words: "DorveDor AirSense" passes, "My DorveDor" does not.
     */
    private static final Pattern DEVICE_NAME_PATTERN = Pattern.compile("(?:simplicity|flow gen|dorvedor).*");
    /**
     * Worker threads for the link. connectDevice and reconnectDevice only create a new worker
     * while the relevant ones are not alive. ConnectThread and AcceptConnectThread clear their own
     * field when they finish, and closeConnectedSocket clears connectedThread.
     */
    private AcceptConnectThread acceptThread;
    private AccessoryService connectionListener;
    private ConnectThread connectThread;
    private ConnectedThread connectedThread;
    /**
     * Set when a ConnectedThread is built. Cleared by onConnectionStatusChanged whenever the new
     * status is not connected.
     */
    private BluetoothDevice connectedDevice;
    /**
     * sendRpc and the read loop read this without taking the manager lock. Writers change it under
     * the lock, except the constructor.
     */
    protected BluetoothConnectionStatus connectionStatus;
    /**
     * Not part of registerReceivers. Only startDiscovery registers it. It is unregistered after
     * three minutes or when a ConnectedThread is built, whichever comes first.
     */
    BroadcastReceiver bondStateReceiver;
    private BroadcastReceiver adapterStateReceiver;
    private BroadcastReceiver discoveryStartedReceiver;
    private BroadcastReceiver discoveryFinishedReceiver;
    private BroadcastReceiver aclConnectedReceiver;
    private BluetoothAdapter bluetoothAdapter;
    /**
     * startDiscovery replaces this list for each scan. deviceFoundReceiver keeps it sorted by name
     * and sends the whole list in every discovery notification.
     */
    private ArrayList<BluetoothDevice> discoveredDevices;
    /**
     * Maps an RPC method name to the single version accepted for it. send() checks every outgoing
     * request against this map.
     */
    private static Map<String, String> SUPPORTED_RPCS;

    static {
        try {
            // Runs once, when the class is first initialised. It needs the application instance to
            // exist already, because the asset is read through it.
            final String supportedRpcs = RMONTools.readAssetAsString(RMONApplication.getInstance(), "AppRpcSpec.json");
            SupportedRpcs rpcsWrapper = GsonFactory.createGson().fromJson(supportedRpcs, SupportedRpcs.class);
            SUPPORTED_RPCS = rpcsWrapper.getSupportedRpc();
        } catch (IOException ioe) {
            // On an IOException the map stays unset, and the failure is only reported through
            // logIpcStatus(false).
            RMONTools.logIpcStatus(false);
        }
    }

    private RpcTransport transport;
    /**
     * Starts at the int default of 0 until resetRpcIds sets it to 1.
     */
    private int rpcIdCounter;
    /**
     * FIFO of requests waiting for the one in flight to complete. It is only touched while holding
     * the manager lock.
     */
    private Queue<RpcRequest> pendingRequests = new LinkedList<>();
    /**
     * True from the moment send() hands a request to the transport until the transport's
     * onComplete callback runs.
     */
    private boolean rpcInFlight = false;
    /**
     * Starts as this manager, so sendRpc reaches send() below unless the field is replaced.
     */
    private RpcSender rpcDispatcher = this;

    /**
     * Builds the receivers but registers none of them. The fields are assigned before the adapter
     * check, so a missing adapter surfaces as BluetoothException and no manager is returned.
     */
    public BluetoothManager(AccessoryService accessoryService) throws BluetoothException {
        connectionListener = accessoryService;
        transport = new RpcClient(connectionListener);
        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        connectionStatus = BluetoothConnectionStatus.SOCKET_NOT_CONNECTED;

        // create all receivers
        bondStateReceiver = new BondStateReceiver(this);
        adapterStateReceiver = new BluetoothStateReceiver(this);
        discoveryStartedReceiver = new DiscoveryStartedReceiver(this);
        discoveryFinishedReceiver = new DiscoveryFinishedReceiver(this);
        aclConnectedReceiver = new BluetoothReconnectReceiver(this);

        discoveredDevices = new ArrayList<>();

        if (null == bluetoothAdapter) {
            throw new BluetoothException();
        }
    }

    @Override
    public final void registerReceivers() {
        final Context context = connectionListener.getContext();
        context.registerReceiver(this.deviceFoundReceiver, new IntentFilter(BluetoothDevice.ACTION_FOUND));
        context.registerReceiver(this.adapterStateReceiver, new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
        context.registerReceiver(this.aclConnectedReceiver, new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED));
        context.registerReceiver(this.discoveryStartedReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
        context.registerReceiver(this.discoveryFinishedReceiver, new IntentFilter(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
    }

    @Override
    public final synchronized void shutdown() {
        // Unregister all receivers
        unregisterReceivers(deviceFoundReceiver, bondStateReceiver, aclConnectedReceiver,
                discoveryStartedReceiver, discoveryFinishedReceiver, adapterStateReceiver);

        Log.i(TAG, TAG + " all receivers unregistered");
    }

    @Override
    public final synchronized void disconnect() {
        // The status is set and announced before any socket is closed. A read failure caused by
        // the close below then sees SOCKET_NOT_CONNECTED, and the read loop does not report it as
        // SOCKET_BROKEN.
        connectionStatus = BluetoothConnectionStatus.SOCKET_NOT_CONNECTED;
        onConnectionStatusChanged(connectionStatus);

        // Returns at once. The close thread waits for the manager lock, which this synchronized
        // method holds, so the close happens after disconnect returns.
        closeConnectedSocket();

        if (connectThread != null) {
            try {
                // ConnectThread assigns socket only after connect() succeeds. While an attempt is
                // still pending the field is null, and the NullPointerException from close() is
                // caught by the generic catch here.
                connectThread.socket.close();
            } catch (Exception e) {
                Log.e(TAG, TAG + " ConnectThread error closing socket: " + e.getMessage());
            }

            connectThread.interrupt();
            connectThread = null;
        }

        closeAcceptThread();
        // Stop any discovery
        bluetoothAdapter.cancelDiscovery();
    }

    // Unregister the given receivers
    private void unregisterReceivers(BroadcastReceiver... receivers) {
        // Each receiver gets its own try, so one failure does not stop the others. Only exceptions
        // whose message says the receiver was not registered are silenced.
        for (BroadcastReceiver receiver : receivers) {
            try {
                connectionListener.getContext().unregisterReceiver(receiver);
            } catch (IllegalArgumentException e) {
                // Ignore exceptions where receiver was not registered
                if (!e.getMessage().contains("Receiver not registered")) {
                    Log.e(TAG, TAG + " error unregistering receiver: " + e);
                }
            }
        }
    }

    /**
     * Handles each found device. Duplicates and devices with a null or blank name are dropped
     * first. Matching devices are added, the list is re-sorted, and the full list goes to the
     * client as a DEVICE_DISCOVERED notification.
     */
    private BroadcastReceiver deviceFoundReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            final BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
            if (device != null) {
                // contains relies on BluetoothDevice.equals, which compares hardware addresses. A
                // device found twice in one scan is therefore ignored the second time.
                if (!discoveredDevices.contains(device)) {
                    // If the name of the device is not null and not empty then and then only log it.
                    if (device.getName() != null && !device.getName().trim().isEmpty()) {
                        AppLogger.logEvent(LogCategory.Bluetooth, "ACTION_FOUND Bluetooth device found: " + BluetoothReconnectReceiver.describeDevice(device));
                    } else {
                        return;
                    }
                } else {
                    return;
                }

                // Named devices that fail the pattern are logged but not stored. They pass the
                // contains check again and are logged again each time they are reported.
                if (isDorveDorDevice(device)) {
                    discoveredDevices.add(device);
                    // Every name here is non-null, because unnamed devices returned earlier.
                    // compareTo is case-sensitive: "Zeta" sorts before "alpha" because uppercase
                    // letters have lower code points.
                    Collections.sort(discoveredDevices, new Comparator<BluetoothDevice>() {
                        @Override
                        public int compare(BluetoothDevice device, BluetoothDevice device2) {
                            return device.getName().compareTo(device2.getName());
                        }
                    });
                    final Bundle bundle = new Bundle();
                    // The live list goes into the bundle, so each notification carries every
                    // matching device found so far in this scan.
                    bundle.putParcelableArrayList("KEY_DEVICE_DISCOVERED", discoveredDevices);

                    final RmonNotification notification = new RmonNotification(IpcNotification.DEVICE_DISCOVERED,
                            bundle);
                    connectionListener.sendNotification(notification);
                    AppLogger.logEvent(LogCategory.IPC, "Discovered new bluetooth device. " + "Sending notification to client: "
                            + notification.getType());
                }
            }

        }
    };

    /**
     * Lowercases the name before matching, so case does not matter. For example, "Flow Gen 2"
     * becomes "flow gen 2" and matches. The device name must be non-null, since it is dereferenced
     * directly.
     */
    public static boolean isDorveDorDevice(BluetoothDevice device) {
        return DEVICE_NAME_PATTERN.matcher(device.getName().toLowerCase()).matches();
    }

    @Override
    public final synchronized void startDiscovery() {
        Log.i(TAG, "discoverDorveDorDevices connection status : " + connectionStatus);

        if (connectionStatus.connected) {
            return;
        }

        // shutdown() unregisters every receiver, so registration has to come after it.
        this.disconnect();
        this.shutdown();

        this.registerReceivers();

        // The bond receiver is active only for the three minutes after a scan starts, or until a
        // link is made.
        connectionListener.getContext().registerReceiver(this.bondStateReceiver, new IntentFilter(BluetoothDevice.ACTION_BOND_STATE_CHANGED));

        // The no-argument Handler uses the calling thread's Looper, so startDiscovery must run on
        // a thread that has one. If a ConnectedThread has already removed the receiver, the later
        // unregister hits the silenced "not registered" case.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                unregisterReceivers(bondStateReceiver);
            }
        }, TimeUnit.MINUTES.toMillis(3));

        // Create or clear the list of discovered devices
        discoveredDevices = new ArrayList<>();

        // Stop any discovery
        if (bluetoothAdapter.isDiscovering()) {
            // Cancelling first makes a scan that is already running start again from the
            // beginning, instead of continuing the old one.
            bluetoothAdapter.cancelDiscovery();
        }

        // Start the Bluetooth discovery
        if (!bluetoothAdapter.startDiscovery()) {
            // A refused start is only logged. No discovery notification is sent for it.
            AppLogger.logEvent(LogCategory.IPC, "Error!! in discoverDorveDorDevices!! bluetooth adapter not ready");
        }
    }

    @Override
    public final void bondDevice(BluetoothDevice device) {
        if (BluetoothDevice.BOND_NONE == device.getBondState()) {
            Log.i(TAG, "Bonding to device: " + BluetoothReconnectReceiver.describeDevice(device));
            device.createBond();
        }
    }

    @Override
    public final boolean isPaired(BluetoothDevice device) {
        if (device == null) {
            return false;
        }
        Set<BluetoothDevice> bondedDevices = bluetoothAdapter.getBondedDevices();
        for (BluetoothDevice bondedDevice : bondedDevices) {
            if (bondedDevice.equals(device)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Establishes a new connection with the given device, unless a connection is already
     * established or being made.
     */
    @Override
    public final synchronized void connectDevice(BluetoothDevice device) {
        // do not create ConnectThread when reconnect proccess is going on.
        if (device == null || isThreadAlive(connectedThread) || isThreadAlive(connectThread) || isThreadAlive(acceptThread)) {
            return;
        }
        //Start the thread to connect to the given device
        Log.i(TAG, TAG + "::connectDevice(device) isPaired : " + isPaired(device));
        // start() is called inside the lock. A later caller serialised on the same lock therefore
        // sees this thread alive and returns early.
        connectThread = new ConnectThread(device);
        connectThread.start();
    }

    /**
     * Creates an AcceptConnectThread which accepts an incoming connection from the saved device.
     *
     * @param savedDevice The last connected device
     */
    @Override
    public final synchronized void reconnectDevice(BluetoothDevice savedDevice) {
        // do not create AcceptThread when socket is already connected or socket connection is going on.
        if (!isThreadAlive(connectedThread) && !isThreadAlive(acceptThread)) {

            // set connection status
            connectionStatus = BluetoothConnectionStatus.SOCKET_RECONNECTING;

            // The server socket is opened in the constructor on the caller's thread. The status is
            // set to SOCKET_RECONNECTING directly, without onConnectionStatusChanged, so the
            // listener is not told of this state.
            acceptThread = new AcceptConnectThread(savedDevice);

            // Only start the AcceptConnectionThread if it has a serverSocket, 'null' otherwise.
            if (acceptThread.serverSocket != null) {
                acceptThread.start();
            } else {
                // If opening the server socket failed, the constructor's logError has already
                // moved the status to SOCKET_NOT_CONNECTED. That holds because no connected thread
                // is alive on this path. This call then drops the unusable thread.
                closeAcceptThread();
            }
        }
    }

    /**
     * This method is called when we already created a connection base on connection type (server or client).
     * When we already created this connectionThread is getting started with this particular socket connection.
     */
    private synchronized void manageConnection(BluetoothSocket socket) {

        // A null socket is ignored, and the status is left as it is.
        if (null == socket) {
            return;
        }

        Log.i(TAG, TAG + " manage new connection socket: device: " + BluetoothReconnectReceiver.describeDevice(socket.getRemoteDevice()));

        try {
            // The new thread replaces the field. It announces SOCKET_CONNECTED itself, on the
            // first pass of its read loop, and not here.
            connectedThread = new ConnectedThread(socket);
            connectedThread.start();

        } catch (IOException e) {
            Log.e(TAG, TAG + "Error starting connect thread");
        }
    }


    /**
     * Cancels the current Bluetooth discovery.
     */
    @Override
    public final boolean cancelDiscovery() {
        // Returns the adapter's own result, which is false when the cancel request was not
        // accepted.
        return bluetoothAdapter.cancelDiscovery();
    }

    @Override
    public final void notifyDiscoveryStarted() {
        // Sent with an empty bundle, because the notification type is the whole message.
        sendIpcMessage(IpcNotification.BLUETOOTH_DISCOVERY_STARTED);
    }

    @Override
    public final void notifyDiscoveryEnded() {
        sendIpcMessage(IpcNotification.BLUETOOTH_DISCOVERY_ENDED);
    }

    @Override
    public final void sendRpc(RpcRequest rpcRequest) {
        // fail fast if we are not connected
        if (!connectionStatus.connected) {
            // Fails fast when disconnected. The callback's onTimeout runs on the caller's thread,
            // before any ID is assigned, so the logged ID is whatever the request already carried.
            rpcRequest.getCallback().onTimeout();
            AppLogger.logEvent(LogCategory.RPC, "RPC " + rpcRequest.getMethod() + " ID " + rpcRequest.getId() + " Timeout!! BluetoothManager is " +
                    "disconnected");
            return;
        }

        // ensure we always have an ID
        rpcRequest.setId(nextRpcId());

        synchronized (this) {
            // Queued while another request is in flight. Requests are not queued while
            // disconnected, because of the check above. The queue is cleared when the socket
            // reports SOCKET_CONNECTED.
            if (transport == null || rpcInFlight) {
                pendingRequests.add(rpcRequest);
                AppLogger.logEvent(LogCategory.RPC, "RPC " + rpcRequest.getMethod() + " ID " + rpcRequest.getId() + " QUEUED. Queue size = " + pendingRequests.size());
            } else {
                // With the default dispatcher this calls send() while already holding the lock.
                // Java monitors are re-entrant, so this does not block.
                rpcDispatcher.send(rpcRequest);
            }
        }
    }

    @Override
    public final synchronized void send(RpcRequest rpcRequest) {
        // Both the method and its exact version must match. For a map {"m": "1"}, a request m/1
        // passes, while m/2 or an unknown method is rejected.
        final boolean isValid = SUPPORTED_RPCS.keySet().contains(rpcRequest.getMethod()) && SUPPORTED_RPCS.get(rpcRequest.getMethod()).equals(rpcRequest
                .getVersion());
        if (!isValid) {
            final Map<String, String> params = new HashMap<>();
            params.put(AnalyticsParam.ERROR.name(), rpcRequest.getCommand().name());
            AnalyticsTracker.getInstance().logEvent(AnalyticsEvent.DATA_VALIDATION_INVALID_JSON_COMMAND, params);

            RMONTools.logIpcStatus(false);
            return;
        }

        final String message = rpcRequest.getId() + "  " + rpcRequest.getMethod();
        rpcRequest.getCommand().isLoggable();
        AppLogger.logEventWithDetail(
                LogCategory.RPC,
                "OUT",
                message);

        // Set before transport.send. If the transport completes at once on this thread, onComplete
        // then clears a flag that is already set, rather than one set afterwards.
        rpcInFlight = true;
        transport.send(rpcRequest, new RpcTransport.Callback() {
            @Override
            public final void onComplete() {
                // Runs on whatever thread the transport completes on. It takes the manager lock,
                // so draining the next queued request is serialised with other senders.
                synchronized (BluetoothManager.this) {
                    rpcInFlight = false;

                    if (!pendingRequests.isEmpty()) {
                        // Sends the oldest waiting request through the same validation and
                        // in-flight path. Draining goes one request per completion.
                        send(pendingRequests.poll());
                    }
                }
            }
        });
        // The transport tracks completion, while the dispatcher supplies the bytes to send.
        // Whatever reaches onResult is written to the connected socket.
        RpcDispatcher.getInstance().dispatch(rpcRequest, new RpcDispatcher.ResultCallback() {
            @Override
            public final void onResult(byte[] data) {
                final ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                writeData(byteBuffer);
            }
        });

    }


    @Override
    public final void requestIncomingData() {
        // Asks the dispatcher for bytes with no request. Only non-empty results are written, so a
        // null or zero-length answer sends nothing.
        RpcDispatcher.getInstance().dispatch(null, new RpcDispatcher.ResultCallback() {
            @Override
            public void onResult(byte[] data) {
                if (data != null && data.length > 0) {
                    final ByteBuffer byteBuffer = ByteBuffer.wrap(data);
                    writeData(byteBuffer);

                }
            }
        });
    }

    @Override
    public final synchronized void onConnectionStatusChanged(final BluetoothConnectionStatus status) {
        Log.i(TAG, "Connection status changed from: " + connectionStatus + " to: " + status);

        connectionStatus = status;
        // Requests left from an earlier link are dropped when a new link comes up, so they are not
        // sent over it.
        if (status == BluetoothConnectionStatus.SOCKET_CONNECTED && transport != null) {
            // we are now connected. Clear any existing pending requests.
            pendingRequests.clear();
        }

        if (status.hasBeenDisconnected()) {
            // Only for statuses that report hasBeenDisconnected(). The close runs on its own
            // thread after this method releases the lock.
            closeConnectedSocket();
        }

        if (status.connected) {
            // the socket is connected - no need to keep discovering
            bluetoothAdapter.cancelDiscovery();
        } else {
            // the socket is disconnected - clear the device
            connectedDevice = null;
        }

        // Ensure UI change on the main thread.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public final void run() {
                if (connectionListener != null) {
                    connectionListener.onConnectionStatusChanged(status);
                }
                if (transport != null && status.hasBeenDisconnected()) {
                    // Cancelling the transport is also deferred to the main thread. It only
                    // happens for statuses that report hasBeenDisconnected().
                    transport.cancel();
                }
            }
        });
    }

    @Override
    public final synchronized void resetRpcIds() {
        // The next ID handed out after this call is 1.
        rpcIdCounter = 1;
    }

    private synchronized int nextRpcId() {
        // Post-increment. After a reset, calls return 1, 2, 3 and so on. Before any reset the
        // first ID is 0. Past Integer.MAX_VALUE the counter wraps to negative values.
        return rpcIdCounter++;
    }

    @Override
    public final synchronized BluetoothConnectionStatus getConnectionStatus() {
        return connectionStatus;
    }

    @Override
    public final BluetoothDevice getConnectedDevice() {
        return connectedDevice;
    }

    /**
     * Writes the buffer to the output stream of the connected socket.
     */
    private synchronized void writeData(ByteBuffer buffer) {
        // Writes under the manager lock, so whole messages from different callbacks do not
        // interleave. A write failure is only logged and does not change the connection status.
        if (connectedThread != null) {
            ConnectedThread r = connectedThread;
            // The buffer was made with wrap(data), so array() is the caller's byte array itself,
            // with no offset to account for.
            final byte[] data = buffer.array();
            try {
                Log.i(TAG, " bluetooth bytes to write : " + RMONTools.bytesToHexString(data));
                r.outputStream.write(data);
                r.outputStream.flush();
                Log.i(TAG, " bluetooth bytes written : " + Arrays.toString(data));
            } catch (IOException e) {
                Log.e(TAG, TAG + " ConnectedThread error writing data: " + e.getMessage());
            }
        } else {
            AppLogger.logEvent(LogCategory.IPC, "Error!! in writeData connectedThread is null");
        }
    }

    /**
     * Reads the socket until cancel() clears running. Each read returns at most 2048 bytes, so a
     * longer message reaches decodeBytes in several chunks.
     */
    protected final class ConnectedThread extends Thread {
        private final int BUFFER_SIZE = 2048;
        final BluetoothSocket socket;
        final InputStream inputStream;
        final OutputStream outputStream;
        /**
         * Makes SOCKET_CONNECTED be announced once, from this thread, before its first blocking
         * read.
         */
        private boolean connectedNotified = false;
        /**
         * Guarded by this thread's own monitor through cancel and isRunning. It is not guarded by
         * the manager lock.
         */
        private boolean running = true;


        public ConnectedThread(BluetoothSocket socket) throws IOException {
            this.socket = socket;

            InputStream tempIn = null;
            OutputStream tempOut = null;

            // Get input and output streams and set them accordingly
            try {
                // If getting a stream fails, the error is only logged and that stream field stays
                // null.
                tempIn = socket.getInputStream();
                tempOut = socket.getOutputStream();
            } catch (IOException e) {
                Log.e(TAG, TAG + " Failed to get input/output streams");
            }

            inputStream = tempIn;
            outputStream = tempOut;
            // Runs in the caller's thread, inside the synchronized manageConnection, so this and
            // the bond unregister happen under the manager lock.
            connectedDevice = socket.getRemoteDevice();
            unregisterReceivers(bondStateReceiver);
        }

        final synchronized void cancel() {
            running = false;
        }

        public final synchronized boolean isRunning() {
            return running;
        }


        @Override
        public final void run() {
            setName(getName());

            int bytes;
            byte[] buffer = new byte[BUFFER_SIZE];

            Log.i(TAG, TAG + " ConnectedThread, run()!");
            // Keep listening to the InputStream while connected
            while (isRunning()) {
                try {
                    if (!connectedNotified) {
                        connectedNotified = true;
                        onConnectionStatusChanged(
                                BluetoothConnectionStatus.SOCKET_CONNECTED);
                    }
                    // Read from the InputStream.
                    bytes = inputStream.read(buffer);
                    Log.i(TAG, TAG + " ConnectedThread::run() bytesRead: " + bytes);

                    if (bytes > 0) {
                        // bytes received, take only received bytes
                        byte[] data = Arrays.copyOf(buffer, bytes);

                        Log.i(TAG, "received data : " + RMONTools.bytesToHexString(data));
                        //send bytes to transport layer (RPC client)
                        if (transport != null) {
                            transport.decodeBytes(data);

                        }
                    }
                } catch (IOException e) {
                    if (e.getMessage().contains("bt socket closed")) {
                        Log.e(TAG, TAG + " ConnectedThread: bt socket closed");
                    } else {
                        Log.e(TAG, TAG + " ConnectedThread: error reading socket");
                    }
                    // disconnect sets SOCKET_NOT_CONNECTED before closing, so a read failure
                    // caused by that close is not reported as a broken link. The loop itself only
                    // ends once closeConnectedSocket calls cancel().
                    if (connectionStatus != BluetoothConnectionStatus.SOCKET_NOT_CONNECTED) {
                        onConnectionStatusChanged(BluetoothConnectionStatus.SOCKET_BROKEN);
                    }
                }
            }
        }
    }

    /**
     * Close the connectedThread socket on a separate thread
     */
    private void closeConnectedSocket() {
        // Runs on its own thread, then takes the manager lock. Callers that already hold the lock
        // return at once instead of waiting for the close. The link closed is the one that ended, not
        // a newer one made before this thread takes the lock.
        final ConnectedThread r = connectedThread;
        new Thread(new Runnable() {
            @Override
            public void run() {
                synchronized (BluetoothManager.this) {
                    // The isRunning check makes repeated calls harmless. A second close thread
                    // finds running already false and does nothing.
                    if (r != null && r.isRunning()) {
                        try {
                            r.cancel();

                            if (r.inputStream != null) {
                                r.inputStream.close();
                            }
                            if (r.outputStream != null) {
                                r.outputStream.close();
                            }
                            if (r.socket != null) {
                                r.socket.close();
                            }
                        } catch (IOException e) {
                            Log.e(TAG, TAG + " ConnectedThread error closing socket");
                        }
                        r.interrupt();
                        // The field is cleared only if it still refers to the thread being closed.
                        // A newer link stored in the meantime is left in place.
                        if (connectedThread == r) {
                            connectedThread = null;
                        }
                    }
                }
            }
        }).start();
    }

    final class ConnectThread extends Thread {
        /**
         * Written by run() and read by disconnect() on another thread. It stays null until the
         * connect succeeds.
         */
        BluetoothSocket socket;
        private final BluetoothDevice device;


        public ConnectThread(BluetoothDevice thisDevice) {
            this.device = thisDevice;
        }

        @Override
        public final void run() {
            setName(getName());
            try {
                // Blocks until the connection succeeds or fails. A failure sets
                // SOCKET_NOT_CONNECTED and exits without clearing the connectThread field.
                // connectDevice still works afterwards, because it checks isAlive().
                socket = new BluetoothSocketConnector(device, bluetoothAdapter).connect().socket;
            } catch (IOException e) {
                onConnectionStatusChanged(BluetoothConnectionStatus.SOCKET_NOT_CONNECTED);
                return;
            }
            // Runs while this thread is still alive, so connectDevice keeps refusing new attempts
            // across the handoff to ConnectedThread.
            manageConnection(socket);
            // Reset the ConnectThread because we're done
            synchronized (BluetoothManager.this) {
                // Cleared under the manager lock, the same lock connectDevice and disconnect hold
                // while reading it.
                BluetoothManager.this.connectThread = null;
            }

        }
    }

    /**
     * Waits for the saved device to connect back over the SPP UUID. Connections from other devices
     * are closed and the wait starts again. A failure, including an accept timeout, ends in
     * logError.
     */
    final class AcceptConnectThread extends Thread {
        BluetoothServerSocket serverSocket;
        private BluetoothDevice device;
        private BluetoothSocket clientSocket;

        public AcceptConnectThread(BluetoothDevice savedDevice) {
            device = savedDevice;

            // Try to open server socket to listen for incoming bluetooth connections
            try {
                // Uses the default adapter directly rather than the manager's field. A failure
                // leaves serverSocket null, which reconnectDevice checks before starting the
                // thread.
                serverSocket = BluetoothAdapter.getDefaultAdapter().listenUsingRfcommWithServiceRecord(
                        "BluetoothConnection", BluetoothSocketConnector.SPP_UUID);
            } catch (IOException e) {
                logError("Error opening BT Server Socket!", e);
            }
        }

        @Override
        public final void run() {
            // Make sure to close socket when finished
            try {
                // Keep listening until exception occurs or a socket from the saved device is returned
                boolean accepted = false;

                while (!accepted) {
                    try {
                        Log.i(TAG, TAG + " Listening for BT connection from: " + BluetoothReconnectReceiver.describeDevice(device));

                        // This will block for a maximum of 15 seconds
                        clientSocket = serverSocket.accept(15000);

                        // equals compares addresses, so only the saved device's address is
                        // accepted.
                        accepted = clientSocket != null && clientSocket.getRemoteDevice().equals(device);

                        // Reject unexpected connection requests
                        if (!accepted && clientSocket != null) {
                            AppLogger.logEvent(LogCategory.Bluetooth, "Rejecting unexpected connection from: " + BluetoothReconnectReceiver.describeDevice
                                    (clientSocket.getRemoteDevice()));
                            clientSocket.close();
                        }
                    } catch (IOException e) {
                        throw e;
                    }
                }

                // The accepted socket goes through the same path as an outgoing connection.
                manageConnection(clientSocket);
                logEvent(AnalyticsEvent.BT_INBOUND_CONNECT_SUCCESS, "INBOUND_CONNECT_SUCCESS");
            } catch (IOException e) {
                // clientSocket may still hold the last rejected, already closed socket. In that
                // case the message names that device.
                String errorMessage = "Failed to accept reconnection on socket: " + clientSocket;
                if (clientSocket != null) {
                    errorMessage += ", rejecting connection from " + BluetoothReconnectReceiver.describeDevice(clientSocket
                            .getRemoteDevice());
                }
                logError(errorMessage, e);
            } finally {
                try {
                    if (serverSocket != null) {
                        // The server socket is closed on every exit path, so no further
                        // connections are accepted once a link exists or the wait fails.
                        serverSocket.close();
                    }
                } catch (IOException e) {
                    logError("failed to close serverSocket", e);
                }

                // Reset state ready for next reconnect attempt
                synchronized (BluetoothManager.this) {
                    // Cleared even when logError has already nulled the field. This leaves
                    // reconnectDevice free to start a new attempt.
                    BluetoothManager.this.acceptThread = null;
                }
            }
        }


        /**
         * Logs and records the failure, then drops the accept thread. If no connected thread is
         * alive, it also sets SOCKET_NOT_CONNECTED. When called from the constructor, the field
         * still refers to any earlier accept thread.
         */
        private void logError(String errorMessage, Throwable cause) {
            AppLogger.logEvent(LogCategory.Bluetooth, TAG + " AcceptConnectThread : " + errorMessage + " : " + cause);
            logEvent(AnalyticsEvent.BT_INBOUND_CONNECT_ERROR, "INBOUND_CONNECT_ERROR");

            synchronized (BluetoothManager.this) {
                closeAcceptThread();
            }
            if (!isThreadAlive(connectedThread)) {
                onConnectionStatusChanged(BluetoothConnectionStatus.SOCKET_NOT_CONNECTED);
            }
        }

        /**
         * Close the client and server sockets
         */
        public final void cancel() {
            try {
                if (clientSocket != null) {
                    clientSocket.close();
                }

                if (serverSocket != null) {
                    serverSocket.close();
                }
            } catch (Exception e) {
                Log.e(TAG, TAG + " AcceptConnectThread error closing socket: " + e.getMessage());
            }
        }

        /**
         * Sends the same event to analytics and to the Bluetooth log.
         */
        private static void logEvent(AnalyticsEvent event, String detailMessage) {
            AnalyticsTracker.getInstance().logEvent(event);
            AppLogger.logEvent(LogCategory.Bluetooth, detailMessage);
        }
    }

    /**
     * Called with the manager lock held: from disconnect, from reconnectDevice, and inside
     * logError's synchronized block.
     */
    private void closeAcceptThread() {
        if (acceptThread != null) {
            // The AcceptThread has timeout functionality to close the serverSocket
            // If interrupted prematurely, this attempts to close the serverSocket
            acceptThread.cancel();
            acceptThread.interrupt();
            acceptThread = null;
        }
    }

    private void sendIpcMessage(IpcNotification notification) {
        // Carries only the notification type, with an empty bundle.
        RmonNotification listNotification = new RmonNotification(notification, Bundle.EMPTY);
        connectionListener.sendNotification(listNotification);
    }

    private static boolean isThreadAlive(Thread thread) {
        // Null-safe. A thread that has finished counts as not alive even while a field still
        // refers to it.
        return thread != null && thread.isAlive();
    }

}
