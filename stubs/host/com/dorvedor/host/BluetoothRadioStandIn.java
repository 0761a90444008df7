package com.dorvedor.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothServerSocket;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import java.io.IOException;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothServerSocket;
import org.robolectric.shadows.ShadowBluetoothSocket;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for the phone's Bluetooth radio, the part Robolectric's Bluetooth shadows leave out: a discovery reports
 * the devices in range, a bond completes (as if the user confirmed it), an RFCOMM connect reaches the device in range
 * on the other end of the socket's pipes, and a device in range can connect in to the app's listening RFCOMM server.
 * Robolectric takes these shadows in place of its own (src/test/resources/robolectric.properties).
 */
public final class BluetoothRadioStandIn {
    /** A device in range: it is handed the phone's socket for each link it takes. */
    public interface Peer {
        void linkUp(BluetoothSocket socket);
    }

    static final Map<String, Peer> inRange = new ConcurrentHashMap<>();
    static final Map<String, String> names = new ConcurrentHashMap<>();
    static volatile BluetoothServerSocket listening;

    private BluetoothRadioStandIn() {
    }

    /** Turns the phone's adapter on, and clears what the last test left in range. */
    public static BluetoothAdapter switchOn() {
        inRange.clear();
        listening = null;
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        Shadow.<ShadowBluetoothAdapter>extract(adapter).setEnabled(true);
        return adapter;
    }

    public static void putInRange(BluetoothDevice device, Peer peer) {
        inRange.put(device.getAddress(), peer);
        names.put(device.getAddress(), device.getName());
    }

    /** The device starts a link to the phone (the ACL comes up) and connects once the app listens, within 10 s. */
    public static void connectIn(final BluetoothDevice device) {
        listening = null;
        Intent acl = new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, device);
        RuntimeEnvironment.getApplication().sendBroadcast(acl);
        Thread t = new Thread(() -> {
            long end = System.currentTimeMillis() + 10000;
            while (listening == null && System.currentTimeMillis() < end) {
                sleep(10);
            }
            BluetoothServerSocket server = listening;
            Peer peer = inRange.get(device.getAddress());
            if (server != null && peer != null) {
                peer.linkUp(Shadow.<ShadowBluetoothServerSocket>extract(server).deviceConnected(device));
            }
        }, "radio inbound " + device.getAddress());
        t.setDaemon(true);
        t.start();
    }

    static void sleep(long ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    static void broadcast(Intent intent) {
        RuntimeEnvironment.getApplication().sendBroadcast(intent);
    }

    @Implements(BluetoothAdapter.class)
    public static class Adapter extends ShadowBluetoothAdapter {
        /** Reports each device in range at once; the inquiry ends after 12 s, as a phone's does. */
        @Implementation
        @Override
        protected boolean startDiscovery() {
            super.startDiscovery();
            final BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Handler main = new Handler(Looper.getMainLooper());
            main.post(() -> {
                broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_STARTED));
                for (String address : inRange.keySet()) {
                    broadcast(new Intent(BluetoothDevice.ACTION_FOUND)
                            .putExtra(BluetoothDevice.EXTRA_DEVICE, adapter.getRemoteDevice(address)));
                }
            });
            main.postDelayed(() -> {
                if (adapter.cancelDiscovery()) {
                    broadcast(new Intent(BluetoothAdapter.ACTION_DISCOVERY_FINISHED));
                }
            }, 12000);
            return true;
        }

        @Implementation
        @Override
        protected BluetoothServerSocket listenUsingRfcommWithServiceRecord(String name, UUID uuid) throws IOException {
            BluetoothServerSocket server = super.listenUsingRfcommWithServiceRecord(name, uuid);
            listening = server;
            return server;
        }
    }

    @Implements(BluetoothDevice.class)
    public static class Device extends ShadowBluetoothDevice {
        @RealObject
        BluetoothDevice real;

        /** A device object read from a parcel knows its name, as the phone's Bluetooth stack keeps it by address. */
        @Implementation
        @Override
        protected String getName() {
            String name = super.getName();
            return name != null ? name : names.get(real.getAddress());
        }

        /** The bond completes and is announced as Android announces it. */
        @Implementation
        @Override
        protected boolean createBond() {
            setBondState(BluetoothDevice.BOND_BONDED);
            BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
            Set<BluetoothDevice> bonded = new HashSet<>(adapter.getBondedDevices());
            bonded.add(real);
            Shadow.<ShadowBluetoothAdapter>extract(adapter).setBondedDevices(bonded);
            broadcast(new Intent(BluetoothDevice.ACTION_BOND_STATE_CHANGED).putExtra(BluetoothDevice.EXTRA_DEVICE, real)
                    .putExtra(BluetoothDevice.EXTRA_PREVIOUS_BOND_STATE, BluetoothDevice.BOND_BONDING)
                    .putExtra(BluetoothDevice.EXTRA_BOND_STATE, BluetoothDevice.BOND_BONDED));
            return true;
        }

        /** A new socket each time; the device in range takes its other end, and with none in range it can't connect. */
        @Implementation
        @Override
        protected BluetoothSocket createRfcommSocketToServiceRecord(UUID uuid) throws IOException {
            BluetoothSocket socket = ReflectionHelpers.callStaticMethod(ShadowBluetoothSocket.class, "create",
                    ClassParameter.from(BluetoothDevice.class, real));
            Peer peer = inRange.get(real.getAddress());
            if (peer == null) {
                socket.close();
            } else {
                peer.linkUp(socket);
            }
            return socket;
        }
    }
}
