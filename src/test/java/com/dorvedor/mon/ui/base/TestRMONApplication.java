package com.dorvedor.mon.ui.base;

import android.content.ComponentName;
import android.content.Intent;
import android.os.IBinder;
import android.app.Service;
import com.datatheorem.android.trustkit.TrustKit;
import com.dorvedor.host.AndroidKeyStoreStandIn;
import com.dorvedor.host.ServerStandIn;
import com.dorvedor.host.FlowGeneratorStandIn;
import com.dorvedor.host.NetworkSecurityStandIn;
import com.dorvedor.host.ProcessBoundary;
import com.dorvedor.mon.bluetooth.rpc.enums.FlowGenState;
import com.dorvedor.mon.ipc.command.IpcRequest;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.RMONDatabaseService;
import com.dorvedor.mon.ipc.rmon.RMONServiceIpcManager;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Map;
import org.robolectric.Robolectric;
import org.robolectric.TestLifecycleApplication;
import org.robolectric.shadows.ShadowApplication;

/**
 * The host's part under Robolectric (which takes this class in place of RMONApplication by its name): a phone
 * starts each process afresh, has an Android Keystore, and creates a declared service when the app binds it.
 * Robolectric keeps one JVM for every test and process and does none of these, so this class does them and no more.
 */
public class TestRMONApplication extends RMONApplication implements TestLifecycleApplication {
    @Override
    public void onCreate() {
        AndroidKeyStoreStandIn.install();
        NetworkSecurityStandIn.install(); // the platform's pin check, as a phone installs it
        ServerStandIn.start(); // the app's two HTTPS servers, on this machine (once per JVM)
        FlowGeneratorStandIn.install(); // the phone's Bluetooth on, the device in range and discoverable
        sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra("plugged", 0)); // a phone's battery state: on battery
        forget(TrustKit.class, "trustKitInstance"); // a new process starts with no TrustKit; the JVM keeps the last test's
        forget(com.datatheorem.android.trustkit.pinning.TrustManagerBuilder.class, "baselineTrustManager");
        forget(com.dorvedor.mon.model.manager.DatabaseManager.class, "instance"); // nor the last process's open database
        forget(com.dorvedor.mon.ipc.rmon.IpcManager.class, "instance"); // nor its binding to the last test's service
        forget(com.dorvedor.mon.utils.preferences.BasePreferences.class, "preferences"); // nor its preferences object
        forget(com.dorvedor.mon.model.manager.ModelHolder.class, "instance"); // nor its session key
        forget(com.dorvedor.mon.model.manager.MaskModelRegistry.class, "instance"); // nor the registration it read
        super.onCreate();
        bindable(RMONDatabaseService.class);
        bindable(RMONServiceIpcManager.class);
        setProcess(RMONProcess.APP); // one Application object stands for both processes: the UI's view of it wins
    }

    private static void forget(Class<?> type, String staticField) {
        staticField(type, staticField, true);
    }

    /** The static field's value, first set to null if asked. */
    private static Object staticField(Class<?> type, String name, boolean clear) {
        try {
            Field field = type.getDeclaredField(name);
            field.setAccessible(true);
            if (clear) {
                field.set(null, null);
            }
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** Creates the service as Android would on its first bind, and hands its binder to the bindings of this app. */
    private void bindable(Class<? extends Service> type) {
        Intent intent = new Intent(this, type);
        Service service = Robolectric.buildService(type, intent).create().get();
        IBinder binder = ProcessBoundary.of(service.onBind(intent)); // messages to it cross a process boundary
        ShadowApplication shadow = org.robolectric.Shadows.shadowOf(this);
        shadow.setComponentNameAndServiceForBindServiceForIntent(intent, new ComponentName(this, type), binder);
    }

    @Override public void beforeTest(Method method) { }
    @Override public void prepareTest(Object test) { }
    /**
     * The test's processes end with it, but Robolectric keeps their threads and the JVM's statics: its device goes
     * out of range here, and the service lets the link go (its main-looper part included) before the next test runs.
     */
    @Override
    @SuppressWarnings("unchecked")
    public void afterTest(Method method) {
        // the app process's timers end with it: no request left unanswered times out in a later test
        Map<?, IpcRequest> pending = (Map<?, IpcRequest>) staticField(IpcManager.class, "pendingRequests", false);
        for (IpcRequest request : pending.values()) {
            request.cancelTimeout();
        }
        pending.clear();
        FlowGeneratorStandIn device = FlowGeneratorStandIn.current;
        if (device == null || !device.isLinked()) {
            return;
        }
        device.restart();
        long end = System.currentTimeMillis() + 10000;
        long quiet = Long.MAX_VALUE;
        while (System.currentTimeMillis() < Math.min(end, quiet)) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper();
            if (quiet == Long.MAX_VALUE && IpcManager.getInstance().connectionStatus.flowGenState == FlowGenState.DISCONNECTED) {
                quiet = System.currentTimeMillis() + 200; // the reader thread's last reports of the broken link
            }
            java.util.concurrent.locks.LockSupport.parkNanos(10000000L);
        }
    }
}
