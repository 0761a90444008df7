/*
 * Each Link thread waits for the socket to connect, collects incoming bytes in rx, cuts them into
 * frames with nextMessage, and hands each message to serve. When no bytes arrive, tick runs
 * instead and sends raised events, heartbeats, stream samples and erase results as they fall due.
 * Replies and notifications collect in outbox, and flush writes them after each loop. Only
 * GetVersion, GetPairKey, GetSessionKey, BtDisconnect and upgrade methods work before a key
 * exchange. The exchange's answer goes out unencrypted, and every later frame is encrypted. Shared
 * device state is guarded by the outer instance's lock.
 */
package com.dorvedor.host;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

/**
 * Stand-in for the therapy device (a plain simulated flow generator, not a rebuilt one) on the other end of the
 * phone's RFCOMM socket. It frames each message as stubs/figlib/figlib.c does (its own Java code for that format:
 * 0xA5, flags, length, payload, CRC-16; encrypted payload IV | AES-CBC | HMAC-SHA256 under the session key) and
 * answers JSON-RPC 2.0 from the state it holds: its pair keys, FG state, settings, meters, the nights it recorded,
 * the mask's leak and a firmware image being received. Error codes are its own, but for -11005 (wrong passkey).
 */
public final class FlowGeneratorStandIn implements BluetoothRadioStandIn.Peer {
    public static final int WRONG_PASSKEY = -11005;
    public static final int NOT_AUTHENTICATED = -11001;
    public static final int UNKNOWN_PAIR_KEY = -11006;
    public static final int BAD_PARAMS = -32602;
    public static final int METHOD_NOT_FOUND = -32601;
    public static final int THERAPY_RUNNING = -11310;
    public static final int DATA_PREPARING = 33;

    private static final SecureRandom RANDOM = new SecureRandom();

    public final BluetoothDevice device;
    public final String passkey;
    public final String serialNumber;
    public final String universalIdentifier;
    /** The key it shares with the cloud from manufacture: a firmware authorization is an HMAC-SHA256 under it of
     *  UTF-8 universalIdentifier + ":" + the package's SHA-256 in lower-case hex. */
    public final byte[] cloudSecret = new byte[32];
    /** RPC name to version, as GetVersion reports them. */
    public final Map<String, String> rpcVersions = new LinkedHashMap<>();
    public volatile String software = "SW1.1.0.0.0.1";
    public volatile long heartBeatMs = 60000;
    public volatile String fgState = "Standby";
    /** The mask's leak while the device blows, in L/s: a fitted mask leaks little. */
    public volatile float leak = 0.1f;
    /** The pressure the last mask fit asked for, in cmH2O. */
    public volatile float maskFitPressure;
    /** Master pair keys issued and not discarded. */
    public final Set<String> pairKeys = new LinkedHashSet<>();
    /** Therapy nights recorded: start and end, in ms, then the times of the hypopneas in it. */
    public final List<long[]> nights = new ArrayList<>();
    /** Its error and activity log: dataId, event, time in ms. */
    public final List<Object[]> log = java.util.Collections.synchronizedList(new ArrayList<>());
    /** Answers to GetLoggedData still to be refused with error 33 (data preparing). */
    public volatile int preparing;
    /** While set, the LoggedData notifications wait (a device slow to send its nights); they go once it is cleared. */
    public volatile boolean holdLoggedData;
    final List<JsonObject> heldLoggedData = new ArrayList<>();
    /** The methods it has been asked for. */
    public final Set<String> served = java.util.Collections.synchronizedSet(new LinkedHashSet<>());

    private JsonObject settings = defaultSettings();
    private final List<String[]> raised = new ArrayList<>();
    private long therapyStart;
    private long lastErase;
    private ByteArrayOutputStream upgradeImage;
    private int upgradeSize;
    private volatile Link link;

    /** The device the test host puts in range of the phone. */
    public static volatile FlowGeneratorStandIn current;

    /** Turns the phone's Bluetooth on and switches on a device in range of it. */
    public static FlowGeneratorStandIn install() {
        if (current != null) {
            current.restart(); // the last test's device goes out of range
        }
        BluetoothRadioStandIn.switchOn();
        current = new FlowGeneratorStandIn("00:80:25:12:34:56", "DorveDor 12345").powerOn();
        return current;
    }

    public FlowGeneratorStandIn(String address, String name) {
        device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(address);
        Shadow.<ShadowBluetoothDevice>extract(device).setName(name);
        StringBuilder key = new StringBuilder(); // four characters, as the manual key screen takes them
        for (int i = 0; i < 4; i++) {
            key.append("ABCDEFGHJKLMNPQRSTUVWXYZ23456789".charAt(RANDOM.nextInt(32)));
        }
        passkey = key.toString();
        serialNumber = "2216" + String.format(Locale.ROOT, "%07d", RANDOM.nextInt(10000000));
        universalIdentifier = randomHex(8);
        RANDOM.nextBytes(cloudSecret);
        for (String m : new String[] {"ApplyAuthenticatedUpgrade", "BtDisconnect", "CheckUpgradeFile", "DiscardPairKey",
                "EnterMaskFit", "EnterStandby", "EnterTherapy", "EraseData", "Get", "GetDateTime", "GetLoggedData",
                "GetPairKey", "GetSessionKey", "InitiateUpgrade", "Set", "StartStream", "SubscribeEvent", "UpgradeDataBlock"}) {
            rpcVersions.put(m, "1.0");
        }
        rpcVersions.put("GenerateAuthCode", "1.1");
        rpcVersions.put("GetVersion", "2.0");
    }

    /** Switched on: in range of the phone and discoverable. */
    public FlowGeneratorStandIn powerOn() {
        BluetoothRadioStandIn.putInRange(device, this);
        return this;
    }

    /** Connects in to the phone, as the device does when it comes back in range of a phone it knows. */
    public void reconnect() {
        BluetoothRadioStandIn.connectIn(device);
    }

    /** Restarts: the link drops without a word, as when the device loses power. */
    public void restart() {
        Link l = link;
        if (l != null) {
            l.open = false;
        }
    }

    /** A copy of the settings it holds. */
    public synchronized JsonObject settings() {
        return settings.deepCopy();
    }

    /** Raises an event as the device does: a subscribed phone gets its EventNotification (sent from the link). */
    public synchronized void raise(String dataId, String value) {
        raised.add(new String[] {dataId, value});
    }

    /** The user starts or stops therapy on the device itself ("Therapy", "Standby"), as with its own button. */
    public void press(String state) {
        raise("FGState", state);
    }

    public boolean isLinked() {
        Link l = link;
        return l != null && l.isAlive();
    }

    @Override
    public void linkUp(BluetoothSocket socket) {
        Link old = link;
        if (old != null) {
            old.open = false;
        }
        link = new Link(socket);
        link.start();
    }

    /** One RFCOMM link: reads frames, answers, and sends the notifications that fall due. */
    final class Link extends Thread {
        final BluetoothSocket socket;
        final ByteArrayOutputStream rx = new ByteArrayOutputStream();
        volatile boolean open = true;
        byte[] key;
        String linkPairKey;
        boolean authenticated;
        int subscriptionId;
        Set<String> subscribed = new LinkedHashSet<>();
        String[] streamIds = new String[0];
        int streamMs;
        long nextStream;
        long nextHeartBeat;
        long eraseDue;
        long restartDue;
        JsonObject eraseParams;
        boolean upgraded;
        final List<String> outbox = new ArrayList<>();
        OutputStream out;

        Link(BluetoothSocket socket) {
            super("FG link " + device.getAddress());
            setDaemon(true);
            this.socket = socket;
        }

        @Override
        public void run() {
            ShadowBluetoothSocket s = Shadow.extract(socket);
            long end = System.currentTimeMillis() + 30000;
            while (!socket.isConnected() && open && System.currentTimeMillis() < end) {
                BluetoothRadioStandIn.sleep(5);
            }
            try {
                InputStream in = s.getOutputStreamSink();
                out = s.getInputStreamFeeder();
                byte[] buf = new byte[2048];
                while (open && socket.isConnected()) {
                    int n = in.available();
                    if (n > 0) {
                        n = in.read(buf, 0, Math.min(n, buf.length));
                        rx.write(buf, 0, n);
                        synchronized (in) {
                            in.notifyAll(); // the pipe's room is free again: a phone writing a longer frame goes on at once
                        }
                        String msg;
                        while ((msg = nextMessage()) != null) {
                            serve(msg);
                        }
                    } else {
                        tick();
                        BluetoothRadioStandIn.sleep(5);
                    }
                    flush();
                }
            } catch (Exception e) {
                open = false; // the phone went away: the link drops
            }
            if (link == this) {
                link = null;
            }
            if (upgraded) { // back up on the new firmware, it connects in to the phone it knows, once the phone has seen
                Thread back = new Thread(() -> { // the link drop (its pipe reports the ended link thread within 3 s)
                    BluetoothRadioStandIn.sleep(4000);
                    if (current == FlowGeneratorStandIn.this) { // still the device in range
                        reconnect();
                    }
                }, "FG restart " + device.getAddress());
                back.setDaemon(true);
                back.start();
            }
        }

        void send(String json) {
            outbox.add(json);
        }

        void flush() throws Exception {
            for (String json : outbox) {
                out.write(frame(json));
                out.flush();
            }
            outbox.clear();
        }

        byte[] frame(String json) throws Exception {
            byte[] payload = json.getBytes(StandardCharsets.UTF_8);
            if (key != null) {
                byte[] plain = new byte[(2 + payload.length + 15) / 16 * 16];
                RANDOM.nextBytes(plain);
                plain[0] = (byte) (payload.length >> 8);
                plain[1] = (byte) payload.length;
                System.arraycopy(payload, 0, plain, 2, payload.length);
                byte[] iv = new byte[16];
                RANDOM.nextBytes(iv);
                byte[] ivCt = concat(iv, aes(Cipher.ENCRYPT_MODE, iv, plain));
                payload = concat(ivCt, hmac(ivCt));
            }
            ByteArrayOutputStream f = new ByteArrayOutputStream();
            f.write(0xA5);
            f.write(key != null ? 1 : 0);
            f.write(payload.length >> 8);
            f.write(payload.length);
            f.write(payload);
            byte[] b = f.toByteArray();
            int crc = crc16(b, 1, b.length - 1);
            f.write(crc >> 8);
            f.write(crc);
            return f.toByteArray();
        }

        /** The next whole message in the receive buffer, or null; frames that fail their checks are dropped. */
        String nextMessage() throws Exception {
            while (true) {
                byte[] b = rx.toByteArray();
                int start = 0;
                while (start < b.length && (b[start] & 0xFF) != 0xA5) {
                    start++;
                }
                if (b.length - start < 4) {
                    keep(b, start);
                    return null;
                }
                int len = ((b[start + 2] & 0xFF) << 8) | (b[start + 3] & 0xFF);
                if (b.length - start < 6 + len) {
                    keep(b, start);
                    return null;
                }
                int crc = crc16(b, start + 1, 3 + len);
                if ((b[start + 4 + len] & 0xFF) != (crc >> 8 & 0xFF) || (b[start + 5 + len] & 0xFF) != (crc & 0xFF)) {
                    keep(b, start + 1);
                    continue;
                }
                keep(b, start + 6 + len);
                byte[] p = Arrays.copyOfRange(b, start + 4, start + 4 + len);
                boolean encrypted = (b[start + 1] & 1) != 0;
                if (!encrypted && key == null) {
                    return new String(p, StandardCharsets.UTF_8);
                }
                if (encrypted && key != null && p.length >= 64 && (p.length - 48) % 16 == 0) {
                    byte[] ivCt = Arrays.copyOf(p, p.length - 32);
                    if (MessageDigest.isEqual(hmac(ivCt), Arrays.copyOfRange(p, p.length - 32, p.length))) {
                        byte[] plain = aes(Cipher.DECRYPT_MODE, Arrays.copyOf(ivCt, 16), Arrays.copyOfRange(ivCt, 16, ivCt.length));
                        int n = ((plain[0] & 0xFF) << 8) | (plain[1] & 0xFF);
                        if (n + 2 <= plain.length) {
                            return new String(plain, 2, n, StandardCharsets.UTF_8);
                        }
                    }
                }
                // plain while a session is on, or a frame under another key: dropped
            }
        }

        void keep(byte[] b, int from) {
            rx.reset();
            rx.write(b, from, b.length - from);
        }

        byte[] aes(int mode, byte[] iv, byte[] data) throws Exception {
            Cipher c = Cipher.getInstance("AES/CBC/NoPadding");
            c.init(mode, new SecretKeySpec(key, "AES"), new IvParameterSpec(iv));
            return c.doFinal(data);
        }

        byte[] hmac(byte[] data) throws Exception {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(key, "HmacSHA256"));
            return mac.doFinal(data);
        }

        void serve(String text) {
            JsonObject req = new JsonParser().parse(text).getAsJsonObject();
            if (!req.has("id")) {
                return; // the phone sends no notifications
            }
            JsonElement id = req.get("id");
            String method = req.get("method").getAsString();
            JsonElement params = req.get("params");
            served.add(method);
            if (Arrays.asList("GetPairKey", "EnterTherapy", "EnterStandby", "EraseData").contains(method)) {
                log.add(new Object[] {"SystemActivityEvents-SporadicActivityEvent",
                        method.equals("GetPairKey") ? "BTPaired" : "Rpc" + method.replace("Enter", "Start").replace("StartStandby", "StopTherapy"),
                        System.currentTimeMillis()});
            }
            int mark = outbox.size(); // notifications this request raises follow its answer
            byte[] sessionKey = null;
            JsonObject reply = new JsonObject();
            reply.addProperty("jsonrpc", "2.0");
            reply.add("id", id);
            try {
                JsonElement result;
                synchronized (FlowGeneratorStandIn.this) {
                    if (!rpcVersions.containsKey(method)) {
                        throw new RpcError(METHOD_NOT_FOUND, "Method not found");
                    }
                    if (!authenticated && !Arrays.asList("GetVersion", "GetPairKey", "GetSessionKey", "BtDisconnect").contains(method)
                            && !method.contains("Upgrade")) { // an upgrade needs no session: the cloud's authorization guards its apply
                        throw new RpcError(NOT_AUTHENTICATED, "Not authenticated");
                    }
                    result = answer(method, params);
                    if (method.equals("GetPairKey") || method.equals("GetSessionKey")) {
                        sessionKey = hexToBytes(result.getAsJsonObject().get("sessionKey").getAsString());
                    }
                }
                reply.add("result", result);
            } catch (RpcError e) {
                JsonObject error = new JsonObject();
                error.addProperty("code", e.code);
                error.addProperty("message", e.getMessage());
                JsonObject data = new JsonObject();
                data.addProperty("FGState", fgState);
                error.add("data", data);
                reply.add("error", error);
            } catch (RuntimeException e) {
                JsonObject error = new JsonObject();
                error.addProperty("code", BAD_PARAMS);
                error.addProperty("message", "Invalid params: " + e);
                reply.add("error", error);
            }
            outbox.add(mark, reply.toString());
            if (sessionKey != null) {
                try {
                    flush(); // the key exchange answer goes out plain; from here on the link is encrypted
                } catch (Exception e) {
                    open = false;
                }
                key = sessionKey;
                authenticated = true;
                nextHeartBeat = System.currentTimeMillis() + heartBeatMs;
            }
            if (method.equals("BtDisconnect")) {
                open = false; // the device drops the link
            }
        }

        JsonElement answer(String method, JsonElement params) throws RpcError {
            JsonObject r = new JsonObject();
            switch (method) {
                case "GetVersion":
                    return version();
                case "GetPairKey": {
                    String given = params.getAsJsonObject().get("passKey").getAsString();
                    if (!given.equals(passkey)) {
                        throw new RpcError(WRONG_PASSKEY, "Invalid passkey");
                    }
                    linkPairKey = randomHex(16);
                    pairKeys.add(linkPairKey);
                    r.addProperty("masterPairKey", linkPairKey);
                    r.addProperty("sessionKey", randomHex(16));
                    return r;
                }
                case "GetSessionKey": {
                    JsonElement mpk = params.getAsJsonObject().get("masterPairKey");
                    if (mpk == null || mpk.isJsonNull() || !pairKeys.contains(mpk.getAsString())) {
                        throw new RpcError(UNKNOWN_PAIR_KEY, "Unknown pair key");
                    }
                    linkPairKey = mpk.getAsString();
                    r.addProperty("sessionKey", randomHex(16));
                    return r;
                }
                case "DiscardPairKey":
                    return new com.google.gson.JsonPrimitive(pairKeys.remove(linkPairKey));
                case "BtDisconnect":
                    return new com.google.gson.JsonPrimitive(true);
                case "GenerateAuthCode": {
                    JsonObject p = params.getAsJsonObject();
                    byte[] saved = key;
                    try {
                        key = hexToBytes(linkPairKey);
                        r.addProperty("authCode", bytesToHex(hmac(p.get("nonce").getAsString().getBytes(StandardCharsets.UTF_8))));
                    } catch (Exception e) {
                        throw new RpcError(BAD_PARAMS, "Bad nonce");
                    } finally {
                        key = saved;
                    }
                    return r;
                }
                case "Get":
                    for (JsonElement name : params.getAsJsonArray()) {
                        String n = name.isJsonNull() ? "" : name.getAsString();
                        if (n.equals("FGState")) {
                            r.addProperty("FGState", fgState);
                        } else if (n.equals("SerialNumber")) {
                            r.addProperty("SerialNumber", serialNumber);
                        } else if (n.equals("MachineMetrics")) {
                            r.add("MachineMetrics", metrics());
                        } else if (settings.has(n)) {
                            r.add(n, settings.get(n).deepCopy());
                        } else {
                            throw new RpcError(BAD_PARAMS, "Unknown setting " + n);
                        }
                    }
                    return r;
                case "Set":
                    if (fgState.equals("Therapy")) {
                        throw new RpcError(THERAPY_RUNNING, "Therapy running");
                    }
                    merge(settings, params.getAsJsonObject());
                    r = settings.deepCopy();
                    r.addProperty("FGState", fgState);
                    return r;
                case "EnterTherapy":
                case "EnterStandby":
                case "EnterMaskFit":
                    enter(method.substring(5));
                    r.addProperty("FGState", fgState);
                    if (method.equals("EnterMaskFit")) {
                        maskFitPressure = params.getAsJsonObject().get("maskFitPressure").getAsFloat();
                        r.add("maskFitPressure", params.getAsJsonObject().get("maskFitPressure"));
                    }
                    return r;
                case "GetDateTime":
                    r.addProperty("dateTime", iso(System.currentTimeMillis()));
                    return r;
                case "SubscribeEvent":
                    subscriptionId++;
                    subscribed.clear();
                    r.addProperty("subscriptionId", subscriptionId);
                    r.add("dataIds", validity(params.getAsJsonObject().getAsJsonArray("dataIds"),
                            Arrays.asList("FGState", "RecoverableError", "SystemError"), subscribed));
                    return r;
                case "StartStream": {
                    JsonObject p = params.getAsJsonObject();
                    Set<String> ids = new LinkedHashSet<>();
                    r.addProperty("streamId", 1);
                    r.add("dataIds", validity(p.getAsJsonArray("dataIds"),
                            Arrays.asList("InspiratoryPressure-50hz", "RemainingRampTime", "Leak-TwoSecond"), ids));
                    streamIds = ids.toArray(new String[0]);
                    streamMs = p.has("reportIntervalMs") ? Math.max(100, p.get("reportIntervalMs").getAsInt()) : 500;
                    nextStream = System.currentTimeMillis() + streamMs;
                    return r;
                }
                case "GetLoggedData":
                    if (preparing > 0 && params.getAsJsonArray().size() > 0) {
                        preparing--;
                        throw new RpcError(DATA_PREPARING, "Logged data preparing");
                    }
                    return loggedData(params.getAsJsonArray());
                case "EraseData":
                    if (!fgState.equals("Standby")) {
                        throw new RpcError(THERAPY_RUNNING, "Not in standby");
                    }
                    eraseParams = params.getAsJsonObject();
                    eraseDue = System.currentTimeMillis() + 1000;
                    r.addProperty("TimeToFinish", 1);
                    return r;
                case "InitiateUpgrade":
                    if (fgState.equals("Therapy")) {
                        throw new RpcError(THERAPY_RUNNING, "Therapy running");
                    }
                    upgradeSize = params.getAsJsonObject().get("upgradeFileSize").getAsInt();
                    upgradeImage = new ByteArrayOutputStream();
                    r.addProperty("xferBlockSize", 500);
                    return r;
                case "UpgradeDataBlock": {
                    JsonObject p = params.getAsJsonObject();
                    if (upgradeImage == null || p.get("fileOffset").getAsInt() != upgradeImage.size()) {
                        return new com.google.gson.JsonPrimitive(false);
                    }
                    byte[] block = hexToBytes(p.get("data").getAsString());
                    upgradeImage.write(block, 0, block.length);
                    return new com.google.gson.JsonPrimitive(true);
                }
                case "CheckUpgradeFile":
                    return new com.google.gson.JsonPrimitive(imageHashIs(params.getAsJsonObject().get("upgradeFileHash").getAsString()));
                case "ApplyAuthenticatedUpgrade": {
                    JsonObject p = params.getAsJsonObject();
                    if (fgState.equals("Therapy")) {
                        throw new RpcError(THERAPY_RUNNING, "Therapy running");
                    }
                    String hash = p.get("upgradeFileHash").getAsString();
                    JsonElement auth = p.get("authentication");
                    if (!imageHashIs(hash) || auth == null || auth.isJsonNull() || !authorized(hash, auth.getAsString())) {
                        r.addProperty("confirmResult", "Rejected");
                        r.addProperty("estimatedApplySec", 0);
                        return r;
                    }
                    byte[] image = upgradeImage.toByteArray();
                    software = new String(image, 12, 16, StandardCharsets.US_ASCII).replace("\0", "").trim();
                    upgradeImage = null;
                    r.addProperty("confirmResult", "Confirmed");
                    r.addProperty("estimatedApplySec", 1);
                    upgraded = true;
                    restartDue = System.currentTimeMillis() + 1000; // once applied, it restarts into the new firmware
                    return r;
                }
                default:
                    throw new RpcError(METHOD_NOT_FOUND, "Method not found");
            }
        }

        boolean authorized(String hash, String authentication) {
            try {
                Mac mac = Mac.getInstance("HmacSHA256");
                mac.init(new SecretKeySpec(cloudSecret, "HmacSHA256"));
                byte[] expected = mac.doFinal((universalIdentifier + ":" + hash.toLowerCase(Locale.ROOT)).getBytes(StandardCharsets.UTF_8));
                return MessageDigest.isEqual(expected, hexToBytes(authentication));
            } catch (Exception e) {
                return false;
            }
        }

        boolean imageHashIs(String hash) {
            if (upgradeImage == null || upgradeImage.size() != upgradeSize) {
                return false;
            }
            try {
                return bytesToHex(MessageDigest.getInstance("SHA-256").digest(upgradeImage.toByteArray())).equalsIgnoreCase(hash);
            } catch (Exception e) {
                return false;
            }
        }

        void enter(String state) {
            String s = state;
            long now = System.currentTimeMillis();
            if (fgState.equals("Therapy") && !s.equals("Therapy")) {
                nights.add(new long[] {therapyStart, now});
            }
            if (s.equals("Therapy") && !fgState.equals("Therapy")) {
                therapyStart = now;
            }
            if (!s.equals(fgState)) {
                fgState = s;
                event("FGState", s);
            }
        }

        void event(String dataId, String value) {
            if (!subscribed.contains(dataId)) {
                return;
            }
            JsonObject e = new JsonObject();
            e.addProperty("event", "ValueChange");
            e.addProperty("reportTime", iso(System.currentTimeMillis()));
            e.addProperty("backdateSeconds", 0);
            e.addProperty("value", value);
            JsonObject p = new JsonObject();
            p.addProperty("dataId", dataId);
            p.addProperty("subscriptionId", subscriptionId);
            JsonArray events = new JsonArray();
            events.add(e);
            p.add("events", events);
            notify("EventNotification", p);
        }

        void notify(String method, JsonElement params) {
            JsonObject n = new JsonObject();
            n.addProperty("jsonrpc", "2.0");
            n.addProperty("method", method);
            n.add("params", params);
            send(n.toString());
        }

        /** The restart after an apply, heartbeats, stream samples and the end of an erase, as they fall due. */
        void tick() {
            long now = System.currentTimeMillis();
            if (restartDue > 0 && now >= restartDue) {
                open = false; // the restart drops the link
                return;
            }
            synchronized (FlowGeneratorStandIn.this) {
                for (String[] r : raised) {
                    if (r[0].equals("FGState")) {
                        enter(r[1]);
                    } else {
                        event(r[0], r[1]);
                    }
                }
                raised.clear();
                while (!holdLoggedData && !heldLoggedData.isEmpty()) {
                    notify("LoggedData", heldLoggedData.remove(0));
                }
                if (authenticated && now >= nextHeartBeat) {
                    nextHeartBeat = now + heartBeatMs;
                    notify("HeartBeat", new com.google.gson.JsonPrimitive(iso(now)));
                }
                if (streamIds.length > 0 && now >= nextStream) {
                    nextStream = now + streamMs;
                    JsonObject p = new JsonObject();
                    p.addProperty("streamId", 1);
                    p.addProperty("startTime", iso(now - streamMs));
                    p.addProperty("intervalMs", streamMs);
                    JsonArray data = new JsonArray();
                    for (String id : streamIds) {
                        JsonObject d = new JsonObject();
                        JsonArray v = new JsonArray();
                        v.add(sample(id, now));
                        d.add(id, v);
                        data.add(d);
                    }
                    p.add("data", data);
                    notify("StreamData", p);
                }
                if (eraseParams != null && now >= eraseDue) {
                    for (JsonElement t : eraseParams.getAsJsonArray("dataTypes")) {
                        if (t.getAsString().equals("SleepData")) {
                            nights.clear();
                        } else if (t.getAsString().equals("Settings")) {
                            settings = defaultSettings();
                        }
                    }
                    lastErase = now;
                    JsonObject p = eraseParams.deepCopy();
                    p.addProperty("results", true);
                    eraseParams = null;
                    notify("EraseComplete", p);
                }
            }
        }

        float sample(String id, long now) {
            boolean running = fgState.equals("Therapy") || fgState.equals("MaskFit");
            if (id.equals("InspiratoryPressure-50hz")) {
                return fgState.equals("MaskFit") ? maskFitPressure : running ? pressure() : 0f;
            }
            if (id.equals("Leak-TwoSecond")) {
                return running ? leak : 0f;
            }
            JsonObject ramp = settings.getAsJsonObject("FeatureProfiles").getAsJsonObject("AutoRampFeature");
            long left = ramp.get("RampTime").getAsLong() * 60000 - (now - therapyStart);
            return fgState.equals("Therapy") ? Math.max(0, left / 60000f) : 0f;
        }

        float pressure() {
            String active = settings.get("ActiveTherapyProfile").getAsString();
            JsonObject p = settings.getAsJsonObject("TherapyProfiles").getAsJsonObject(active);
            return p.has("SetPressure") ? p.get("SetPressure").getAsFloat() : p.get("MinPressure").getAsFloat();
        }

        /** The answer to GetLoggedData; the LoggedData notifications follow it, computed from the recorded nights. */
        JsonElement loggedData(JsonArray request) {
            JsonObject r = new JsonObject();
            r.addProperty("logStreamId", 1);
            JsonArray ids = new JsonArray();
            JsonArray data = new JsonArray();
            for (JsonElement e : request) {
                JsonObject q = e.getAsJsonObject();
                String dataId = q.get("dataId").getAsString();
                long from = q.has("fromTime") ? parseIso(q.get("fromTime").getAsString()) : 0;
                JsonObject d = new JsonObject();
                d.addProperty("dataId", dataId);
                boolean valid = true;
                if (dataId.startsWith("UsageEvents")) {
                    JsonArray events = new JsonArray();
                    for (long[] night : nights) {
                        if (night[0] >= from) {
                            events.add(loggedEvent("MaskOn", night[0]));
                            events.add(loggedEvent("MaskOff", night[1]));
                        }
                    }
                    d.add("events", events);
                } else if (dataId.startsWith("TherapyOneMinutePeriodic")) {
                    for (long[] night : nights) {
                        if (night[0] >= from) {
                            data.add(periodic(dataId, night[0], night[1], 60000, dataId.endsWith("Leak") ? leak : pressure()));
                        }
                    }
                } else if (dataId.startsWith("Diagnostic25HzPeriodic")) { // sent alone: a night's blower flow or pressure at 25 Hz
                    JsonArray alone = new JsonArray();
                    for (long[] night : nights) {
                        if (night[0] >= from) {
                            alone.add(periodic(dataId, night[0], night[1], 40, dataId.endsWith("Flow") ? leak : pressure()));
                        }
                    }
                    if (alone.size() == 0) {
                        alone.add(periodic(dataId, from, from - 1, 40, 0)); // nothing new
                    }
                    alone.get(alone.size() - 1).getAsJsonObject().addProperty("complete", true);
                    sendLoggedData(alone);
                } else if (dataId.startsWith("TherapyEvents")) {
                    JsonArray events = new JsonArray();
                    for (long[] night : nights) {
                        for (int i = 2; i < night.length && night[0] >= from; i++) {
                            events.add(loggedEvent("HypopneaEnd", night[i]));
                        }
                    }
                    d.add("events", events);
                } else if (dataId.contains("Events")) {
                    JsonArray events = new JsonArray();
                    synchronized (log) {
                        for (Object[] entry : log) {
                            if (entry[0].equals(dataId) && (Long) entry[2] >= from) {
                                events.add(loggedEvent((String) entry[1], (Long) entry[2]));
                            }
                        }
                    }
                    d.add("events", events);
                } else {
                    valid = false;
                }
                JsonObject v = new JsonObject();
                v.addProperty("dataId", dataId);
                v.addProperty("valid", valid);
                ids.add(v);
                if (valid && !dataId.startsWith("Diagnostic25HzPeriodic")) {
                    d.addProperty("complete", true);
                    data.add(d);
                }
            }
            if (data.size() > 0) {
                sendLoggedData(data);
            }
            r.add("dataIds", ids);
            return r;
        }

        void sendLoggedData(JsonArray data) {
            JsonObject p = new JsonObject();
            p.addProperty("logStreamId", 1);
            p.add("data", data);
            if (holdLoggedData) {
                heldLoggedData.add(p);
            } else {
                notify("LoggedData", p);
            }
        }

        /** One data entry of a periodic dataId: the value every stepMs from start to end. */
        JsonObject periodic(String dataId, long start, long end, long stepMs, float value) {
            JsonObject periodic = new JsonObject();
            periodic.addProperty("interval", stepMs / 1000.0);
            periodic.addProperty("startTime", iso(start));
            JsonArray values = new JsonArray();
            for (long t = start; t <= end; t += stepMs) {
                values.add(value);
            }
            periodic.add("values", values);
            JsonObject one = new JsonObject();
            one.addProperty("dataId", dataId);
            one.add("periodic", periodic);
            one.addProperty("complete", false);
            return one;
        }

        JsonObject loggedEvent(String event, long time) {
            JsonObject e = new JsonObject();
            e.addProperty("event", event);
            e.addProperty("time", iso(time));
            e.addProperty("durationSeconds", 0);
            e.addProperty("backdateSeconds", 0);
            return e;
        }

        JsonObject metrics() {
            long now = System.currentTimeMillis();
            long therapy = fgState.equals("Therapy") ? now - therapyStart : 0;
            for (long[] night : nights) { // the run meter counts the recorded nights
                therapy += night[1] - night[0];
            }
            JsonObject m = new JsonObject();
            JsonObject attributes = new JsonObject();
            attributes.addProperty("ReportDateTime", iso(now));
            m.add("Attributes", attributes);
            m.addProperty("LastTherapyUseDateTime", nights.isEmpty() ? null : iso(nights.get(nights.size() - 1)[1]));
            m.addProperty("LastEraseDataDateTime", lastErase == 0 ? null : iso(lastErase));
            m.addProperty("TherapyRunMeter", "PT" + therapy / 60000 + "M");
            m.addProperty("MotorRunMeter", "PT" + therapy / 60000 + "M");
            m.addProperty("MotorRunSinceLastServiceMeter", "PT" + therapy / 60000 + "M");
            m.addProperty("MachineRunMeter", "PT" + therapy / 60000 + "M");
            return m;
        }
    }

    JsonObject version() {
        JsonObject fg = new JsonObject();
        JsonObject ids = new JsonObject();
        JsonObject product = new JsonObject();
        product.addProperty("UniversalIdentifier", universalIdentifier);
        ids.add("Product", product);
        JsonObject sw = new JsonObject();
        sw.addProperty("ApplicationIdentifier", software);
        sw.add("BootloaderIdentifier", null);
        sw.add("ConfigurationIdentifier", null);
        sw.add("DataModelVersionIdentifier", null);
        ids.add("Software", sw);
        JsonObject hw = new JsonObject();
        hw.addProperty("HardwareIdentifier", "HW1.0");
        ids.add("Hardware", hw);
        fg.add("IdentificationProfiles", ids);
        JsonObject rpc = new JsonObject();
        for (Map.Entry<String, String> e : rpcVersions.entrySet()) {
            rpc.addProperty(e.getKey(), e.getValue());
        }
        fg.add("RPC", rpc);
        JsonObject bt = new JsonObject();
        JsonObject btIds = new JsonObject();
        JsonObject btSw = new JsonObject();
        btSw.addProperty("ApplicationIdentifier", "BT1.0");
        btIds.add("Software", btSw);
        bt.add("IdentificationProfiles", btIds);
        JsonObject r = new JsonObject();
        r.add("FlowGenerator", fg);
        r.add("BluetoothModule", bt);
        return r;
    }

    static JsonObject defaultSettings() {
        return new JsonParser().parse("{\"ActiveTherapyProfile\":\"AutoSetProfile\",\"TherapyProfiles\":{"
                + "\"CpapProfile\":{\"TherapyMode\":\"CPAP\",\"SetPressure\":10.0,\"StartPressure\":4.0},"
                + "\"AutoSetProfile\":{\"TherapyMode\":\"AutoSet\",\"StartPressure\":4.0,\"MinPressure\":4.0,\"MaxPressure\":20.0},"
                + "\"AutoSetForHerProfile\":{\"TherapyMode\":\"HerAuto\",\"StartPressure\":4.0,\"MinPressure\":4.0,\"MaxPressure\":20.0}},"
                + "\"FeatureProfiles\":{\"AutoRampFeature\":{\"RampTime\":20,\"RampEnable\":\"Auto\"},"
                + "\"EprFeature\":{\"EprEnable\":\"On\",\"EprType\":\"FullTime\",\"EprPressure\":2,\"EprEnablePatientAccess\":\"On\"},"
                + "\"SmartStartStopFeature\":{\"SmartStart\":\"Off\",\"SmartStop\":\"Off\"},"
                + "\"ComfortFeature\":{\"AutoSetComfort\":\"Off\"}}}").getAsJsonObject();
    }

    /** Writes each value of the partial settings over the held ones. */
    static void merge(JsonObject into, JsonObject from) {
        for (Map.Entry<String, JsonElement> e : from.entrySet()) {
            if (e.getValue().isJsonObject() && into.has(e.getKey()) && into.get(e.getKey()).isJsonObject()) {
                merge(into.getAsJsonObject(e.getKey()), e.getValue().getAsJsonObject());
            } else if (!e.getValue().isJsonNull()) {
                into.add(e.getKey(), e.getValue().deepCopy());
            }
        }
    }

    static JsonArray validity(JsonArray asked, List<String> known, Set<String> taken) {
        JsonArray out = new JsonArray();
        for (JsonElement e : asked) {
            JsonObject v = new JsonObject();
            v.addProperty("dataId", e.getAsString());
            v.addProperty("valid", known.contains(e.getAsString()));
            if (known.contains(e.getAsString())) {
                taken.add(e.getAsString());
            }
            out.add(v);
        }
        return out;
    }

    static final class RpcError extends Exception {
        final int code;

        RpcError(int code, String message) {
            super(message);
            this.code = code;
        }
    }

    static String iso(long ms) {
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.ROOT);
        f.setTimeZone(TimeZone.getTimeZone("UTC"));
        return f.format(new Date(ms));
    }

    static long parseIso(String s) {
        return org.joda.time.DateTime.parse(s).getMillis();
    }

    static int crc16(byte[] b, int off, int len) {
        int crc = 0xFFFF;
        for (int i = off; i < off + len; i++) {
            crc ^= (b[i] & 0xFF) << 8;
            for (int k = 0; k < 8; k++) {
                crc = (crc & 0x8000) != 0 ? ((crc << 1) ^ 0x1021) & 0xFFFF : (crc << 1) & 0xFFFF;
            }
        }
        return crc;
    }

    static byte[] concat(byte[] a, byte[] b) {
        byte[] r = Arrays.copyOf(a, a.length + b.length);
        System.arraycopy(b, 0, r, a.length, b.length);
        return r;
    }

    static String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        RANDOM.nextBytes(b);
        return bytesToHex(b);
    }

    static String bytesToHex(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            sb.append(String.format("%02x", x));
        }
        return sb.toString();
    }

    static byte[] hexToBytes(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }
}
