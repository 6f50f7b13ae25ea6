/*
 * Boots the app under Robolectric for a manual look at its first screen. startServer runs the stub
 * server as a child JVM before any application object exists. start launches the manifest's
 * launcher activity, and settle drains queued and background work. print dumps the visible view
 * tree, and the decor view is rendered to a PNG. The server process lives in a static field shared
 * by both methods and is destroyed in start's finally block.
 */
package com.alvavex.svenbenny;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as its host: the ServicePlus server replacement on the port that
 * the app's setting service_plus_url names, the application from the manifest, the manifest's
 * launcher activity; the loopers and background work run until idle, then the view tree of what
 * shows is printed and a screenshot written to target/start.png. Not part of the test run:
 * README's start command runs it (mvn -B -q test -Dtest=AppStart).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w600dp-h960dp-port-mdpi")
public class AppStart {

    /**
     * Set by startServer and destroyed by start, so the child JVM does not outlive the run.
     */
    private static Process server;

    /** The server starts before the application, which fetches the config as it is created. */
    @BeforeClass
    public static void startServer() throws Exception {
        // the port of the setting service_plus_url, read from its values file: resources are not
        // loaded before the application is
        final Matcher url = Pattern.compile("service_plus_url\">[^<]*:(\\d+)/").matcher(
                new String(Files.readAllBytes(Paths.get("src/main/res/values/strings.xml")), "UTF-8"));
        // [^<]* is greedy, so the port captured is the last colon-digits-slash run inside the
        // setting's text.
        url.find();
        // Runs the stub source file directly with the current JVM's java, passing the port and the
        // data directory.
        server = new ProcessBuilder(System.getProperty("java.home") + "/bin/java",
                "stubs/serviceplus/ServicePlusServer.java", url.group(1), "stubs/serviceplus/data")
                .redirectErrorStream(true).start();
        // readLine blocks until the server prints its first line, so startServer returns only
        // after the server has written output.
        final BufferedReader out = new BufferedReader(new InputStreamReader(server.getInputStream()));
        System.out.println(out.readLine());
        // Keeps draining the merged output. A child whose pipe is never read can block once the
        // buffer fills.
        new Thread(() -> out.lines().forEach(System.out::println)).start();
    }

    @Test
    public void start() throws Exception {
        final Application app = RuntimeEnvironment.getApplication();
        try {
            // Resolved through the package manager, so whatever activity the manifest marks as
            // launcher is started. asSubclass throws if that class is not an Activity.
            final Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            final Class<? extends Activity> activityClass =
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            final Activity activity = Robolectric.buildActivity(activityClass, launcher).setup().get();
            settle();
            System.out.println("Showing " + activityClass.getSimpleName() + ":");
            print(activity.getWindow().getDecorView(), "");
            final View decor = activity.getWindow().getDecorView();
            // With the mdpi 600dp by 960dp portrait qualifiers, 1dp is 1px, so the decor, and thus
            // the PNG, should measure 600 by 960 pixels. Native graphics mode is what makes draw
            // produce real pixels.
            final Bitmap shot = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(shot));
            final File png = new File("target/start.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                shot.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Screenshot: " + png.getAbsolutePath());
        } finally {
            // Runs even if launching or drawing throws, so the server never keeps its port after
            // the test.
            server.destroy();
        }
    }

    /** Runs the main looper and its clock, with time for the background work, until it stays idle for three seconds. */
    private static void settle() throws InterruptedException {
        // quiet counts consecutive idle checks, and any busy check resets it to 0. The loop stops
        // after 30 quiet steps, i.e. 3 s of idleness, or after 300 steps, at most about 30 s. The
        // real sleep gives background threads time to post results back to the main looper.
        int quiet = 0;
        for (int i = 0; i < 300 && quiet < 30; i++) {
            quiet = shadowOf(Looper.getMainLooper()).isIdle() ? quiet + 1 : 0;
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Thread.sleep(100);
        }
    }

    private static void print(final View view, final String indent) {
        // INVISIBLE and GONE views are skipped together with their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String line = indent + view.getClass().getSimpleName();
        // Only ids whose top byte is one of the two listed values are looked up by entry name. An
        // unresolvable one prints as a number, and any other id prints nothing.
        if (view.getId() > 0 && (view.getId() >>> 24 == 0x7f || view.getId() >>> 24 == 0x01)) {
            try {
                line += " #" + view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException e) {
                line += " #" + view.getId();
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line += " \"" + ((TextView) view).getText() + "\"";
        }
        System.out.println(line + " " + view.getWidth() + "x" + view.getHeight());
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
