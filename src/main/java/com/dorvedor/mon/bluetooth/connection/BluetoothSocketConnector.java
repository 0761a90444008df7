/*
 * Opens an RFCOMM socket to one device and keeps retrying for about 25 seconds. Each attempt first
 * connects a socket made from the service record UUID. If that fails, it pauses half a second and
 * tries a fallback socket on channel 1, created through reflection. The caller gets the
 * SocketWrapper that connected, so closing it closes whichever socket is live. When time runs out,
 * the last wrapper is closed and an IOException names the device address.
 */
package com.dorvedor.mon.bluetooth.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import com.dorvedor.mon.utils.log.AppLogger;
import com.dorvedor.mon.utils.tools.RMONTools;

import java.io.Closeable;
import java.io.IOException;
import java.lang.reflect.Method;
import java.util.UUID;

public final class BluetoothSocketConnector {
    /**
     * UUID given to createRfcommSocketToServiceRecord for the primary socket of every attempt.
     */
    public static final UUID SPP_UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB");
    private BluetoothAdapter adapter;
    private BluetoothDevice device;
    private SocketWrapper wrapper;

    public BluetoothSocketConnector(BluetoothDevice device, BluetoothAdapter adapter) {
        this.device = device;
        this.adapter = adapter;
    }

    /**
     * Blocks the calling thread for up to about 25 seconds plus one more attempt, because socket
     * connects and the sleep all run inline.
     */
    public final SocketWrapper connect() throws IOException {
        boolean socketCreated = false;
        long startTime = System.currentTimeMillis();
        // Discovery is cancelled once before the loop, because an active inquiry slows RFCOMM
        // connects. It is not cancelled again between retries.
        this.adapter.cancelDiscovery();
        while (!socketCreated) {
            AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "selectSocket trying to connect with UUID: " + SPP_UUID);
            this.wrapper = new SocketWrapper(this.device.createRfcommSocketToServiceRecord(SPP_UUID));
            boolean timedOut = true;
            try {
                this.wrapper.connect();
                socketCreated = true;
            } catch (IOException e) {
                SocketWrapper primary = this.wrapper;
                try {
                    // The fallback keeps the failed primary socket in its socket field but
                    // connects and closes its own channel-1 socket. If the fallback cannot be
                    // built, this.wrapper still points at the primary.
                    this.wrapper = new FallbackSocket(this.wrapper.socket);
                    Thread.sleep(500);
                    this.wrapper.connect();
                    socketCreated = true;
                } catch (SocketSetupException sse) {
                    RMONTools.closeQuietly(primary);
                    // retried until the timeout below
                } catch (InterruptedException ie) {
                    ie.getMessage();
                    RMONTools.closeQuietly(primary);
                    RMONTools.closeQuietly(this.wrapper);
                } catch (IOException ioe) {
                    RMONTools.closeQuietly(primary);
                    RMONTools.closeQuietly(this.wrapper);
                    // retried until the timeout below
                }
            }
            // Elapsed time is checked only after an attempt ends, so an attempt begun at 24.9
            // seconds still runs to completion. For example, failures at 10 s and 20 s loop again,
            // while a failure at 26 s stops the loop.
            if (System.currentTimeMillis() - startTime < 25000L) {
                timedOut = false;
            }
            if (timedOut) {
                break;
            }
        }
        if (socketCreated) {
            return this.wrapper;
        }
        try {
            AppLogger.logEvent(AppLogger.LogCategory.Bluetooth, "NativeBluetoothSocket closing socket");
            // The last wrapper created is closed here; earlier ones were closed after failing. For
            // a fallback, that means its fallback socket.
            this.wrapper.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        throw new IOException("Could not connect to device: " + this.device.getAddress());
    }

    public final class FallbackSocket extends SocketWrapper {
        private BluetoothSocket fallbackSocket;

        public FallbackSocket(BluetoothSocket socket) throws SocketSetupException {
            super(socket);
            try {
                // Looks up the device's createRfcommSocket(int) method by reflection. Any lookup,
                // access or invocation error is rethrown as SocketSetupException, which connect
                // treats as a failed attempt.
                Method m = socket.getRemoteDevice().getClass().getMethod("createRfcommSocket", new Class[]{Integer.TYPE});
                Object[] objArr = new Object[1];
                objArr[0] = Integer.valueOf(1);
                this.fallbackSocket = (BluetoothSocket) m.invoke(socket.getRemoteDevice(), objArr);
            } catch (Exception e) {
                throw new SocketSetupException(e);
            }
        }

        @Override
        public final void connect() throws IOException {
            this.fallbackSocket.connect();
        }

        @Override
        public final void close() throws IOException {
            this.fallbackSocket.close();
        }
    }

    /**
     * Base wrapper around one socket. A subclass can send connect and close to another socket
     * while this field keeps the first one.
     */
    public static class SocketWrapper implements Closeable {
        public BluetoothSocket socket;

        public SocketWrapper(BluetoothSocket socket) {
            this.socket = socket;
        }

        public void connect() throws IOException {
            this.socket.connect();
        }

        public void close() throws IOException {
            this.socket.close();
        }
    }

    public static final class SocketSetupException extends Exception {
        public SocketSetupException(Exception ex) {
            super(ex);
        }
    }
}
