package com.adobe.fas.host;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import org.junit.runner.Description;
import org.junit.runner.notification.Failure;
import org.junit.runner.notification.RunListener;
import org.junit.runner.notification.RunNotifier;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/**
 * The program's host: Robolectric stands where Android would. It boots with the project's manifest and
 * resources, lets Android's part create the Application named in the manifest and then the launcher activity
 * (or the activity given as the first argument, with the intent data given as the second), prints the views the
 * screen shows and writes a PNG of it to target/screen.png.
 *
 * mvn -B -q test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.adobe.fas.host.AppHost [-Dexec.args="CLASS [DATA]"]
 */
public class AppHost {

    public static void main(String[] args) throws Exception {
        // System properties are JVM-wide, so they reach Screen even though it runs in
        // Robolectric's sandbox class loader.
        if (args.length > 0) System.setProperty("apphost.activity", args[0]);
        if (args.length > 1) System.setProperty("apphost.data", args[1]);
        System.out.println("Stand-in server: " + standin.StandInServer.start().url());
        RunNotifier notifier = new RunNotifier();
        // A one-element array, so the anonymous listener can set the flag.
        final boolean[] failed = {false};
        notifier.addListener(new RunListener() {
            @Override
            public void testFailure(Failure failure) {
                failed[0] = true;
                System.err.println("The program did not start: " + failure.getMessage());
                failure.getException().printStackTrace();
            }
        });
        new RobolectricTestRunner(Screen.class).run(notifier);
        // An explicit exit ends the JVM even if the app left non-daemon threads running.
        System.exit(failed[0] ? 1 : 0);
    }

    /** Runs inside Robolectric's sandbox: starts the activity as Android would and shows what it shows. */
    public static class Screen {
        @org.junit.Test
        public void show() throws Exception {
            Context app = RuntimeEnvironment.getApplication();
            System.out.println("Application: " + app.getClass().getName());
            Intent intent;
            String name = System.getProperty("apphost.activity");
            // With no name given, the first activity matching MAIN/LAUNCHER in the app's own
            // package is used; none at all is an error.
            if (name == null) {
                Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
                List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
                if (found.isEmpty()) throw new IllegalStateException("the manifest names no launcher activity");
                // setClassName makes the intent explicit in both branches, so getComponent() below
                // is never null.
                intent = main.setClassName(app, found.get(0).activityInfo.name);
            } else {
                intent = new Intent().setClassName(app, name);
            }
            String data = System.getProperty("apphost.data");
            if (data != null) intent.setData(Uri.parse(data));
            @SuppressWarnings("unchecked")
            Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            // setup() takes the activity through create, start, resume and visible, as a launch
            // would.
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            // Runs messages posted during startup, so the printed tree and picture include their
            // effects.
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            System.out.println("Activity: " + activity.getClass().getName() + " \"" + activity.getTitle() + "\"");
            View root = activity.getWindow().getDecorView();
            print(activity, root, "");
            // If layout left the decor view with zero size, it is drawn at 1080×1920 instead.
            int width = root.getWidth() > 0 ? root.getWidth() : 1080, height = root.getHeight() > 0 ? root.getHeight() : 1920;
            Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            // target/ is resolved against the working directory and created if missing.
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screen written to " + png.getAbsolutePath());
        }

        private static void print(Activity activity, View view, String indent) {
            // An invisible or gone view is skipped together with all its children.
            if (view.getVisibility() != View.VISIBLE) return;
            String id = view.getId() == View.NO_ID ? "" : idName(activity, view.getId());
            String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
            // A view with neither id nor text is not printed, but its children still are, each
            // level indented two more spaces.
            if (!id.isEmpty() || !text.isEmpty()) {
                System.out.println(indent + view.getClass().getSimpleName() + " " + id + text);
            }
            if (view instanceof ViewGroup) {
                ViewGroup group = (ViewGroup) view;
                for (int i = 0; i < group.getChildCount(); i++) print(activity, group.getChildAt(i), indent + "  ");
            }
        }

        private static String idName(Activity activity, int id) {
            try {
                return "@" + activity.getResources().getResourceEntryName(id);
            } catch (RuntimeException e) {
                // An id with no resource entry makes the lookup throw, and it is shown in hex
                // instead; for example, 255 prints as #ff.
                return "#" + Integer.toHexString(id);
            }
        }
    }
}
