/*
 * Checks the IPC path between the app's IpcManager, the service and RMONDatabaseService, with no
 * device connected. Every wait goes through run, which turns the main looper and can move its
 * clock. Timers in the service and the app therefore fire only when a test steps time, and await
 * steps by zero so no timer fires. VERSION is the stored version JSON used by both database tests,
 * and its two identifiers are the values read back. The factory test needs no looper: it only asks
 * IpcCommandHandlerFactory which handler class each command gets.
 */
package com.dorvedor.mon.ipc.rmon;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;
import android.os.Looper;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.bluetooth.rpc.response.VersionRpc;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.DefaultCommand;
import com.dorvedor.mon.ipc.command.DeviceConnectionStatus;
import com.dorvedor.mon.ipc.command.IpcErrors.IpcError;
import com.dorvedor.mon.ipc.command.QueryResult;
import com.dorvedor.mon.ipc.rmon.handler.CurrentStatusHandler;
import com.dorvedor.mon.ipc.rmon.handler.IpcCommandHandlerFactory;
import com.dorvedor.mon.ipc.rmon.handler.RpcHandler;
import com.dorvedor.mon.ipc.rmon.handler.RunningStateHandler;
import com.dorvedor.mon.ipc.rmon.handler.SettingsRequestHandler;
import com.dorvedor.mon.ipc.rmon.request.VersionUpdateRequest;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.model.messages.JsonBundles;
import com.dorvedor.mon.utils.json.GsonFactory;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app's IpcManager and the service process (RMONServiceIpcManager, its handlers, RMONDatabaseService). */
@RunWith(RobolectricTestRunner.class)
public class IpcTest {
    /**
     * Holds the two identifiers read back later: U-7 through GET_VERSION_RPC, and SX1.2 as the
     * stored device's name.
     */
    private static final String VERSION = "{\"FlowGenerator\":{\"IdentificationProfiles\":{\"Product\":{\"UniversalIdentifier\":\"U-7\"},"
            + "\"Software\":{\"ApplicationIdentifier\":\"SX1.2\"}}}}";

    @Test
    public void currentStatusComesBackFromTheService() throws Exception {
        IpcManager ipc = IpcManager.getInstance(); // binds; the service's BIND_SERVICE reply makes it ask CURRENT_STATUS
        ipc.connectionStatus.flowGenState = FlowGenState.STANDBY; // as if a device had been seen, so the answer is news
        final AtomicReference<DeviceConnectionStatus> seen = new AtomicReference<>();
        ipc.setRmonListener(new RmonListener() {
            @Override public void handleRmonNotification(RmonNotification notification) { }
            @Override public void handleConnectionStatus(DeviceConnectionStatus status) { seen.set(status); }
        });
        await(() -> seen.get() != null);
        assertEquals(FlowGenState.DISCONNECTED, seen.get().flowGenState); // no device connected
        assertNull(seen.get().fgIdentifier);
    }

    @Test
    public void deviceCommandWithNoDeviceAnswersTimeout() throws Exception {
        AtomicReference<RmonResponse<IpcResponse>> answer = new AtomicReference<>();
        IpcManager.sendCommandWithCallback(IpcCommand.GET_VERSION, null, answer::set);
        await(() -> answer.get() != null); // the clock stands still: this is the service's answer, not the app's 15 s timer
        assertFalse(answer.get().successful);
        assertEquals(IpcError.TIMEOUT.code, answer.get().errorCode);
        // The failed answer still names the command it belongs to.
        assertEquals(IpcCommand.GET_VERSION, answer.get().content.command);
    }

    @Test
    public void unansweredCommandTimesOutAndItsDatabaseRequestLands() throws Exception {
        IpcManager ipc = IpcManager.getInstance();
        // Waits for the bind so that the forwarded request reaches a bound service.
        await(() -> ipc.serviceBound);
        Bundle forward = new Bundle();
        // The forward bundle carries the inner command as its ordinal and its data as a JSON
        // bundle. TEST_UPDATE_DB_SERVICE passes these on to the database service.
        forward.putInt("command", IpcCommand.UPDATE_VERSION.ordinal());
        forward.putBundle("data", JsonBundles.createJsonBundle(GsonFactory.createGson().toJson(new VersionUpdateRequest(VERSION, "FG-1"))));
        AtomicReference<RmonResponse<IpcResponse>> answer = new AtomicReference<>();
        IpcManager.sendCommandWithCallback(IpcCommand.TEST_UPDATE_DB_SERVICE, forward, answer::set);
        run(Duration.ofMillis(100), () -> answer.get() != null); // the service answers the app nothing: its own 1 s timer does
        assertEquals(IpcError.TIMEOUT.code, answer.get().errorCode);
        // The timeout also removes the request from pendingRequests, which is keyed by requestId.
        assertFalse(IpcManager.pendingRequests.containsKey(answer.get().content.requestId));

        // 3 s on, the service binds RMONDatabaseService and hands the request on
        run(Duration.ofMillis(100), () -> DatabaseManager.getInstance().findFgDevice("FG-1") != null
                && "SX1.2".equals(DatabaseManager.getInstance().findFgDevice("FG-1").name)); // named from the stored version
    }

    @Test
    public void serviceQueriesTheDatabaseService() throws Exception {
        RmonIpcHandler db = new RmonIpcHandler(RuntimeEnvironment.getApplication()); // the service's link, bound on first use
        AtomicReference<RmonResponse<IpcResponse>> stored = new AtomicReference<>();
        AtomicReference<RmonResponse<IpcResponse>> read = new AtomicReference<>();
        AtomicReference<RmonResponse<IpcResponse>> unknown = new AtomicReference<>();
        // The version for FG-2 is stored first and must succeed before it is read back.
        db.sendRequest(new DefaultCommand(IpcCommand.UPDATE_VERSION,
                JsonBundles.createJsonBundle(GsonFactory.createGson().toJson(new VersionUpdateRequest(VERSION, "FG-2"))), stored::set));
        await(() -> stored.get() != null);
        assertTrue(stored.get().successful);
        db.sendRequest(new DefaultCommand(IpcCommand.GET_VERSION_RPC, JsonBundles.createJsonBundle("FG-2"), read::set));
        // Sent right after the read without waiting, so both answers are awaited together.
        db.sendRequest(new DefaultCommand(IpcCommand.ADD_25Hz_LAST_DATA_DATE, JsonBundles.createJsonBundle("{}"), unknown::set));
        await(() -> read.get() != null && unknown.get() != null);
        VersionRpc version = (VersionRpc) read.get().content.data.getSerializable(QueryResult.queryResultKey);
        assertEquals("U-7", version.getFgUniversalIdentifier());
        assertEquals(IpcError.DB_ERROR.code, unknown.get().errorCode); // a query type the service has no class for
        // All three answers removed their entries, so none is left pending.
        assertTrue(db.pendingRequests.isEmpty());
    }

    @Test
    public void factoryGivesEachCommandItsHandler() {
        assertSame(CurrentStatusHandler.class, IpcCommandHandlerFactory.create(IpcCommand.CURRENT_STATUS).getClass());
        assertSame(SettingsRequestHandler.class, IpcCommandHandlerFactory.create(IpcCommand.GET_SETTINGS).getClass());
        assertSame(RunningStateHandler.class, IpcCommandHandlerFactory.create(IpcCommand.ENTER_THERAPY).getClass());
        assertSame(RpcHandler.class, IpcCommandHandlerFactory.create(IpcCommand.GET_CURRENT_DATE).getClass()); // any other RPC command
        assertNull(IpcCommandHandlerFactory.create(IpcCommand.UPDATE_VERSION)); // a database command: RMONDatabaseService's
        // Every command that supports RPC must map to a handler, so a new RPC command without one
        // fails here.
        for (IpcCommand command : IpcCommand.values()) {
            if (command.supportsRpc()) assertNotNull(command.name(), IpcCommandHandlerFactory.create(command));
        }
    }

    /**
     * A zero step runs only what is already due, so no timer fires while waiting.
     */
    private static void await(BooleanSupplier done) throws InterruptedException {
        run(Duration.ZERO, done);
    }

    /** Runs the main looper, moving its clock by step each turn, until done or 5 s of real time. */
    private static void run(Duration step, BooleanSupplier done) throws InterruptedException {
        // The deadline is in real time, separate from the looper clock that idleFor moves.
        long deadline = System.currentTimeMillis() + 5000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idleFor(step);
            // The short sleep gives work on other threads time to post back to the looper.
            Thread.sleep(10);
        }
    }
}
