package com.dorvedor.mon.bluetooth.ipc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import com.dorvedor.mon.bluetooth.connection.BluetoothConnectionStatus;
import com.dorvedor.mon.bluetooth.rpc.RpcCommand;
import com.dorvedor.mon.bluetooth.rpc.model.SupportedRpcs;
import com.dorvedor.mon.bluetooth.rpc.request.RpcRequest;
import com.dorvedor.mon.bluetooth.rpc.response.ErrorRpc;
import com.dorvedor.mon.bluetooth.rpc.response.VersionRpc;
import com.dorvedor.mon.fig.FigWrapper;
import com.dorvedor.mon.utils.json.GsonFactory;
import com.dorvedor.mon.utils.tools.RMONTools;
import java.time.Duration;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The service's RPC rules: RpcClient (one request in flight, replies matched by id, errors), the send queue of
 *  BluetoothManager, and the check of assets/AppRpcSpec.json. Replies enter as the socket hands them on: fig-framed bytes. */
@RunWith(RobolectricTestRunner.class)
public class RpcClientTest {
    private final RpcClient client = new RpcClient(null); // the service would get notifications; none are sent here
    private final List<String> calls = new ArrayList<>(); // what the callbacks saw, in order

    @Test
    public void replyIsMatchedToTheRequestInFlightById() throws Exception {
        client.send(request("a", 1), null);
        client.send(request("b", 2), null); // a second request while one is in flight is dropped
        reply("{\"jsonrpc\":\"2.0\",\"id\":2,\"result\":{}}"); // not the request in flight: ignored
        reply("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":{\"FlowGenerator\":{}}}");
        run(Duration.ZERO, () -> !calls.isEmpty());
        assertEquals("[a result {\"FlowGenerator\":{}}]", calls.toString());
        assertNull(client.pendingRequest);
    }

    @Test
    public void errorReplyReachesOnError() throws Exception {
        RpcRequest pairing = request("pair", 7);
        client.send(pairing, null);
        reply("{\"jsonrpc\":\"2.0\",\"id\":7,\"error\":{\"code\":-11005,\"message\":\"Bad passkey\",\"data\":{\"FGState\":\"Standby\"}}}");
        run(Duration.ZERO, () -> !calls.isEmpty());
        assertEquals("[pair error -11005 Bad passkey Standby]", calls.toString());
    }

    @Test
    public void managerSendsOneRpcAtATimeAndOnlyWhatTheSpecLists() throws Exception {
        BluetoothManager manager = new BluetoothManager(null);
        manager.connectionStatus = BluetoothConnectionStatus.SOCKET_CONNECTED;
        manager.resetRpcIds();
        List<Long> timedOutAt = new ArrayList<>();
        manager.sendRpc(request("a", 0));
        manager.sendRpc(request("b", 0)); // waits for a
        RpcRequest newer = new RpcRequest(RpcCommand.GET) { @Override public String getVersion() { return "2.0"; } };
        newer.setCallback(callback("newer", newer));
        manager.sendRpc(newer); // AppRpcSpec.json lists Get 1.0: dropped when its turn comes
        run(Duration.ofMillis(100), () -> {
            if (timedOutAt.size() < calls.size()) timedOutAt.add(SystemClock.uptimeMillis());
            return calls.size() == 2;
        });
        assertEquals("[a timeout, b timeout]", calls.toString()); // no device answers: each times out after 5 s
        assertTrue(timedOutAt.get(1) - timedOutAt.get(0) >= RpcCommand.GET_VERSION.getTimeout()); // b's clock started after a
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(2, calls.size());
        assertEquals(3, newer.getId()); // ids 1, 2, 3 after a reset
    }

    @Test
    public void deviceRpcsAreCheckedAgainstTheAppSpecByMajorVersion() throws Exception {
        Map<String, String> device = new LinkedHashMap<>(appSpec().getSupportedRpc());
        device.put("GetVersion", "2.4");      // newer minor
        device.put("GenerateAuthCode", "1.0"); // older minor
        device.put("NewFeature", "1.0");       // one the app does not know
        assertTrue(compatible(device));
        device.put("Get", "2.0");              // newer major: the app must be upgraded
        assertFalse(compatible(device));
        device.put("Get", "1.0");
        device.remove("EraseData");            // an RPC the app needs is missing
        assertFalse(compatible(device));
    }

    /** The check CheckAuthenticationHandler makes on the device's GetVersion result. */
    private static boolean compatible(Map<String, String> deviceRpcs) throws Exception {
        String result = "{\"FlowGenerator\":{\"RPC\":" + GsonFactory.createGson().toJson(deviceRpcs) + "}}";
        return appSpec().compatibleWith(VersionRpc.fromJson(result).getFlowGenerator().getSupportedRpcs());
    }

    private static SupportedRpcs appSpec() throws Exception {
        String json = RMONTools.readAssetAsString(RuntimeEnvironment.getApplication(), "AppRpcSpec.json");
        return GsonFactory.createGson().fromJson(json, SupportedRpcs.class);
    }

    @Test
    public void notificationsTheAppCannotReadAreDroppedAndReadingGoesOn() throws Exception {
        List<Throwable> uncaught = new ArrayList<>(); // on a phone, any of these ends the service's process
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> uncaught.add(e));
        try {
            client.send(request("a", 1), null);
            reply("{\"jsonrpc\":\"2.0\",\"method\":\"NewerNotification\",\"params\":{}}"); // a method this app doesn't know
            reply("{\"jsonrpc\":\"2.0\",\"method\":\"StreamData\",\"params\":{\"streamId\":1,\"data\":[{\"Leak-TwoSecond\":[\"high\"]}]}}");
            reply("{\"jsonrpc\":\"2.0\",\"id\":1,\"result\":{}}");
            run(Duration.ZERO, () -> !calls.isEmpty());
            assertEquals("[a result {}]", calls.toString());
            assertEquals("[]", uncaught.toString());
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
    }

    private RpcRequest request(String name, int id) {
        RpcRequest request = RpcRequest.createRequest(RpcCommand.GET_VERSION);
        request.setId(id);
        request.setCallback(callback(name, request));
        return request;
    }

    private RpcRequest.RpcCallback callback(String name, RpcRequest request) {
        return new RpcRequest.RpcCallback() {
            @Override public void execute() { calls.add(name + " result " + request.getResponse().getResultJson()); }
            @Override public void onError(ErrorRpc error) {
                calls.add(name + " error " + error.getCode() + " " + error.getMessage() + " " + error.getData().getFGState());
            }
            @Override public void onTimeout() { calls.add(name + " timeout"); }
        };
    }

    private void reply(String json) {
        // framed as the device sends it, then handed to the client as the connected socket's reader does
        client.decodeBytes(FigWrapper.getUnencryptedInstance(FigWrapper.LogLevel.OFF).encode(json));
    }

    /** Runs the main looper, moving its clock by step each turn, until done or 5 s of real time. */
    private static void run(Duration step, BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            Thread.sleep(10);
        }
    }
}
