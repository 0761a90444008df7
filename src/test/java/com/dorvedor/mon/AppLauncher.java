/*
 * Starts the package's launch intent under Robolectric, follows the one activity the launcher
 * activity starts, and reports on that screen. It prints each visible text view and toolbar title,
 * draws the decor view into a PNG, then sends GET_VERSION through IpcManager and prints the answer
 * with the connection status. The PNG goes to the directory named by the screenshot.dir system
 * property, or to target/screenshots when that property is unset. Nothing is asserted, so the test
 * fails only when something throws.
 */
package com.dorvedor.mon;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import com.dorvedor.mon.callback.RmonResponse;
import com.dorvedor.mon.ipc.rmon.IpcCommand;
import com.dorvedor.mon.ipc.rmon.IpcManager;
import com.dorvedor.mon.ipc.rmon.IpcResponse;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.concurrent.atomic.AtomicReference;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

/** Starts the app as a launcher does (the manifest's MAIN/LAUNCHER activity), follows it to the screen it routes to,
 *  prints that screen's texts and writes target/screenshots/launcher.png.  Run alone:  mvn -q test -Dtest=AppLauncher */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE) // LEGACY draws no text: the PNG would show only colored boxes
public class AppLauncher {
    @Test
    public void launch() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launch intent names its activity as a string; asSubclass throws ClassCastException
        // before any setup if that class is not an Activity.
        Class<? extends Activity> type = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Application " + app.getClass().getName() + ", launcher activity " + type.getName());
        // FlowGeneratorStandIn.current is read only for the name, address and passkey printed on
        // the next line.
        com.dorvedor.host.FlowGeneratorStandIn fg = com.dorvedor.host.FlowGeneratorStandIn.current;
        System.out.println("Device in range: " + fg.device.getName() + " (" + fg.device.getAddress() + "), passkey " + fg.passkey);
        Robolectric.buildActivity(type, launch).setup(); // the launcher routes to the screen the user belongs on
        // Runs the tasks that setup posted, so a start posted there is recorded before
        // getNextStartedActivity reads it.
        ShadowLooper.idleMainLooper();
        // Takes only the first intent queued since the application started.
        Intent next = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        Class<? extends Activity> screen = Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("Routed to " + screen.getName());
        try (ActivityController<? extends Activity> controller = Robolectric.buildActivity(screen, next).setup()) {
            ShadowLooper.idleMainLooper();
            View root = controller.get().getWindow().getDecorView();
            print(root);
            // The bitmap takes the laid-out size of the decor view; a zero width or height would
            // make createBitmap throw.
            Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), "launcher.png");
            png.getParentFile().mkdirs();
            try (OutputStream out = new FileOutputStream(png)) {
                // PNG is lossless, so the quality argument of 100 has no effect.
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot " + bitmap.getWidth() + "x" + bitmap.getHeight() + ": " + png.getAbsolutePath());
            AtomicReference<RmonResponse<IpcResponse>> answer = new AtomicReference<>(); // the service process, asked through the app's IpcManager
            IpcManager.sendCommandWithCallback(IpcCommand.GET_VERSION, null, answer::set);
            // Runs the main looper and sleeps 10 ms per turn, 500 turns at most: about 5 s of real
            // time. If no answer comes, null is printed rather than the test failing.
            for (int i = 0; i < 500 && answer.get() == null; i++) { ShadowLooper.idleMainLooper(); Thread.sleep(10); }
            System.out.println("Service answered " + answer.get() + "; connection status " + IpcManager.getInstance().connectionStatus);
        }
    }

    private static void print(View view) {
        // Returning here skips the whole subtree of a hidden or gone view, because the recursion
        // below is never reached.
        if (view.getVisibility() != View.VISIBLE) return;
        // Views without an id (View.NO_ID, which is -1) print no name.
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        // Subclasses such as Button and EditText also match here, so their text and hint are
        // printed too.
        if (view instanceof TextView) {
            TextView tv = (TextView) view;
            System.out.println(view.getClass().getSimpleName() + id + " \"" + tv.getText() + "\""
                    + (tv.getHint() != null ? " hint=\"" + tv.getHint() + "\"" : ""));
        } else if (view instanceof Toolbar) {
            System.out.println("Toolbar" + id + " title=\"" + ((Toolbar) view).getTitle() + "\"");
        }
        // Walks the tree depth-first, printing each parent before its children.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) print(((ViewGroup) view).getChildAt(i));
        }
    }
}
