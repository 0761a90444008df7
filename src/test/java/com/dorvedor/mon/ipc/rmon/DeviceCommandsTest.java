/*
 * Sends commands to fg through IpcManager, the way the app's screens do, and checks where their
 * results land. The places checked are the database, the support screen, the 25 Hz files and the
 * notifications the DeviceLinkTest helper collects. Each test that polls for notifications calls
 * listen before the steps it watches. result and send wrap sendCommandWithCallback, turning the
 * callback into an AtomicReference that waitFor polls. notified, synced and failed are checks over
 * the notifications the link helper has gathered.
 */
package com.dorvedor.mon.ipc.rmon;

import static com.dorvedor.mon.bluetooth.DeviceLinkTest.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.mon.bluetooth.DeviceLinkTest;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.command.ResponseCallback;
import com.dorvedor.mon.ipc.rmon.handler.GetHandler;
import com.dorvedor.mon.model.manager.AccountManager;
import com.dorvedor.mon.model.manager.DatabaseManager;
import com.dorvedor.mon.ui.activity.RMONMoreDetailsActivity;
import com.dorvedor.mon.ui.adapter.SupportModel;
import com.dorvedor.mon.utils.files.FileUtils;
import com.dorvedor.mon.utils.json.GsonFactory;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Commands to the device: patient hours to the support screen, the IPC-only ones. */
@RunWith(RobolectricTestRunner.class)
public class DeviceCommandsTest {
    private final FlowGeneratorStandIn fg = FlowGeneratorStandIn.current;
    /**
     * A new helper for each test, since JUnit creates a new instance of the class for every test
     * method.
     */
    private final DeviceLinkTest link = new DeviceLinkTest();

    @Test
    public void patientHoursReachTheSupportScreen() throws Exception {
        fg.nights.add(new long[] {0, 390 * 60000L}); // six and a half hours of therapy on its run meter
        link.authenticate();
        AccountManager.setLastAuthenticatedFgId(fg.device.getAddress()); // as a screen does on the ready status
        IpcManager.sendCommand(IpcCommand.GET_PATIENT_HOURS); // as the key screen sends it
        // PT390M is the ISO-8601 form of 390 minutes. The test expects it in the device row's
        // address field once the answer is stored.
        waitFor(() -> "PT390M".equals(DatabaseManager.getInstance().findFgDevice(fg.device.getAddress()).address));

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RMONMoreDetailsActivity.class);
        intent.putExtra(RMONMoreDetailsActivity.FRAGMENT_TO_NAVIGATE, SupportModel.Type.ABOUT_MONACO);
        RMONMoreDetailsActivity support = Robolectric.buildActivity(RMONMoreDetailsActivity.class, intent).setup().get();
        // List.contains matches whole strings, so some TextView must read exactly 6: the whole
        // hours in 390 minutes, with 6.5 h shown as 6.
        waitFor(() -> texts(support.findViewById(android.R.id.content)).contains("6"));
    }

    @Test
    public void ipcOnlyCommandsAnswerThroughTheirHandlers() throws Exception {
        link.authenticate();
        // Every call goes through result, which fails the test on an error answer, so each line
        // checks both success and content.
        assertTrue(result(IpcCommand.GET_VERSION, null).contains(fg.universalIdentifier));
        assertTrue(result(IpcCommand.GET, GetHandler.createBundleForNodeStrings("SerialNumber")).contains(fg.serialNumber));
        assertTrue(result(IpcCommand.GET_SERIAL_NUMBER, null).contains(fg.serialNumber));
        Bundle auth = new Bundle();
        auth.putString("TOKEN", "00112233");
        assertTrue(result(IpcCommand.GENERATE_AUTH_CODE, auth).contains("authCode"));
        Bundle delay = new Bundle();
        delay.putLong("KEY_TEST_TIMEOUT_DELAY", 10);
        // Gson writes a null result as the text null, so this command answers with success and no
        // data.
        assertEquals("null", result(IpcCommand.TEST_IPC_TIMEOUT_SIMULATION, delay));

        link.listen();
        Bundle nodes = new Bundle();
        nodes.putString("CUSTOM_NODES_REQUEST", "{\"jsonrpc\":\"2.0\",\"method\":\"GetLoggedData\",\"params\":"
                + "[{\"dataId\":\"SystemActivityEvents-SporadicActivityEvent\",\"fromTime\":\"2020-01-01T00:00:00.000Z\"}]}");
        assertTrue(result(IpcCommand.TEST_GLD_CUSTOM_NODES, nodes).contains("logStreamId"));
        waitFor(() -> notified(IpcNotification.GET_LOGGED_DATA_NOTIFICATION)); // all nodes complete

        // The result is ignored; only the FG_RECONNECT notification that follows the broadcast is
        // checked.
        result(IpcCommand.TEST_GET_RECONNECTING_FGS, null); // the service listens for links coming up
        // An ACL connected broadcast carrying fg's device plays the role of the link coming up.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(BluetoothDevice.ACTION_ACL_CONNECTED).putExtra(BluetoothDevice.EXTRA_DEVICE, fg.device));
        waitFor(() -> notified(IpcNotification.FG_RECONNECT));
    }

    @Test
    public void diagnosticsAt25HzAreWrittenToTheirFiles() throws Exception {
        long start = System.currentTimeMillis() - 3600000;
        // 25 samples a second for 10 s is 250, plus one because both ends count: 251.
        fg.nights.add(new long[] {start, start + 10000}); // ten seconds of therapy: 251 samples a stream
        link.authenticate();
        link.listen();
        waitFor(() -> synced(RmonDataNotification.DataType.ERROR_LOGS)); // the syncs after connecting end with the logs
        IpcManager.sendCommand(IpcCommand.GLD_25HZ_DATA);
        waitFor(() -> synced(RmonDataNotification.DataType.HIGH_RES));
        File dir = new File(FileUtils.get25HzDirPath(RuntimeEnvironment.getApplication()));
        // Sorting fixes the order, since BlowerFlow comes before BlowerPress.
        String[] files = dir.list();
        Arrays.sort(files);
        assertEquals(2, files.length);
        assertTrue(files[0].startsWith("BlowerFlow-100hz_") && files[1].startsWith("BlowerPress-100hz_"));
        for (String name : files) {
            String lines = read(dir, name);
            // Each file must hold more than 251 comma-separated parts, enough for the 251 samples,
            // and must carry the complete marker.
            assertTrue(lines.contains("\"complete\":true") && lines.split(",").length > 251);
        }

        link.listen();
        IpcManager.sendCommand(IpcCommand.GLD_25HZ_DATA); // again: asked from the end of what the files hold
        waitFor(() -> synced(RmonDataNotification.DataType.HIGH_RES));
        for (String name : files) {
            String lines = read(dir, name);
            // Three parts around the complete marker means a second chunk was appended. Fewer than
            // 502 parts means that chunk did not repeat all 251 samples.
            assertTrue(lines.split("\"complete\":true").length == 3 && lines.split(",").length < 2 * 251);
        }
    }

    @Test
    public void syncsWhoseFilesCannotBeWrittenEndInADatabaseError() throws Exception {
        for (String path : new String[] {FileUtils.getActivityLogPath(RuntimeEnvironment.getApplication()),
                FileUtils.get25HzDirPath(RuntimeEnvironment.getApplication())}) {
            // createNewFile returns true only if nothing was at the path, so a plain file really
            // takes the folder's place.
            assertTrue(new File(path).createNewFile()); // a plain file where the folder goes: no log opens in it
        }
        long start = System.currentTimeMillis() - 3600000;
        fg.nights.add(new long[] {start, start + 10000});
        link.authenticate(); // pairing logs an activity event, which the sync after connecting writes
        link.listen();
        // The activity log sync must fail because its folder path is a file; the 25 Hz request
        // below must fail the same way.
        waitFor(() -> failed(RmonDataNotification.DataType.ERROR_LOGS));
        IpcManager.sendCommand(IpcCommand.GLD_25HZ_DATA);
        waitFor(() -> failed(RmonDataNotification.DataType.HIGH_RES));
    }

    @Test
    public void theCrashCommandCrashesTheServiceAndTheAppStopsWaiting() throws Exception {
        AtomicReference<RmonResponse<IpcResponse>> answer = send(IpcCommand.TEST_CRASH_SERVICE, null);
        try {
            // waitFor on a condition that never holds keeps running the looper until the service's
            // handler throws. The exception is caught here and its message checked.
            waitFor(() -> false); // the main looper runs the service's handler, which throws
        } catch (RuntimeException e) {
            assertEquals("Simulated Service Crash", e.getMessage());
        }
        waitFor(() -> answer.get() != null); // no answer comes: the command times out
        assertFalse(answer.get().successful);
    }

    /** Sends the command as the app does and returns its handler's result as JSON; fails on an error answer. */
    private static String result(IpcCommand command, Bundle bundle) throws Exception {
        AtomicReference<RmonResponse<IpcResponse>> answer = send(command, bundle);
        waitFor(() -> answer.get() != null);
        assertTrue(command + ": " + answer.get().errorMessage, answer.get().successful);
        // A JSONObject is turned into text by its own toString. Anything else goes through Gson,
        // where a null result becomes the string null.
        Object result = answer.get().content.data.getSerializable("KEY_RPC_RESULT");
        return result instanceof org.json.JSONObject ? result.toString() : GsonFactory.createGson().toJson(result);
    }

    /** Sends the command as the app does; its answer lands in the reference. */
    private static AtomicReference<RmonResponse<IpcResponse>> send(IpcCommand command, Bundle bundle) {
        // Stays null until the callback runs, so callers poll it with waitFor.
        AtomicReference<RmonResponse<IpcResponse>> answer = new AtomicReference<>();
        IpcManager.sendCommandWithCallback(command, bundle, new ResponseCallback<IpcResponse>() {
            @Override
            public void onResponse(RmonResponse<IpcResponse> response) {
                answer.set(response);
            }
        });
        return answer;
    }

    private boolean notified(IpcNotification type) {
        return link.notified(n -> n.getType() == type);
    }

    /** Whether a data sync of the type has ended (with any result). */
    private boolean synced(RmonDataNotification.DataType type) {
        // Enum constants are single instances, so == is enough to match the type.
        return link.notified(n -> n.getExtras().getSerializable("DATA_NOTIFICATION_TYPE") == type);
    }

    /** Whether a data sync of the type has ended in a database error. */
    private boolean failed(RmonDataNotification.DataType type) {
        // Both the type and the DB_ERROR result must be in the same notification.
        return link.notified(n -> n.getExtras().getSerializable("DATA_NOTIFICATION_TYPE") == type
                && n.getExtras().getSerializable("DATA_NOTIFICATION_RESULT") == RmonDataNotification.DataResult.DB_ERROR);
    }

    private static String read(File dir, String name) throws java.io.IOException {
        return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
    }

    /**
     * Walks the view tree depth first, collecting the text of every TextView, subclasses included.
     * Other leaf views add nothing.
     */
    private static List<String> texts(View view) {
        List<String> out = new ArrayList<>();
        if (view instanceof TextView) {
            out.add(((TextView) view).getText().toString());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) view).getChildAt(i)));
            }
        }
        return out;
    }
}
