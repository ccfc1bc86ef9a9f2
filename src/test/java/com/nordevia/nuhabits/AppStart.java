/*
 * Starts one activity as the launcher would, follows the activities it starts, then prints and
 * saves the screen it ends on. main runs the single test method start through JUnitCore and exits
 * with 0 or 1. start first advances looper time in 5-second steps so delayed starts happen, then
 * polls in real time so network replies reach the main looper, and only then walks the view tree
 * and draws the decor view into a bitmap.
 */
package com.nordevia.nuhabits;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Request;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts the app in Robolectric from a launcher entry (property start.activity, SplashActivity by
 * default), as Android's launcher would, against the stub server (started in-process unless
 * nuhabits.baseUrl names one), follows the activities it opens, prints the views and texts of the
 * screen it arrives at and saves a PNG of it in target/screens/. Not part of the test suite: run it
 * with the README's start command.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppStart {

    public static void main(String[] args) {
        // Set before JUnit starts, so that Robolectric reads it when it builds its sandbox.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        Result result = new JUnitCore().run(Request.method(AppStart.class, "start"));
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        // The exit status is 0 only when start passed; each failure's trace is printed before
        // exiting.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        // With nuhabits.baseUrl already set, the app talks to that server and no in-process server
        // is started.
        if (System.getProperty("nuhabits.baseUrl") == null) {
            TestServer.get();
        }
        String name = System.getProperty("start.activity", "com.nordevia.view.activities.SplashActivity");
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClassName("com.nordevia.nuhabits", name);
        // The cast is unchecked: a start.activity that is not an Activity fails only when the
        // class is built.
        Activity activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(name), intent).setup().get();
        System.out.println("started " + name);
        for (int i = 0; i < 5; i++) {
            // Advances looper time by five seconds, so posted delays such as a splash timer run
            // without waiting. There are at most five hops.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Stops when nothing was started, or when the started intent names no component that
            // could be built.
            if (next == null || next.getComponent() == null) {
                break;
            }
            System.out.println("opened " + next.getComponent().getClassName());
            activity = Robolectric.buildActivity((Class<? extends Activity>) Class.forName(next.getComponent().getClassName()), next).setup().get();
        }
        for (int i = 0; i < 100; i++) { // lets the server's answers arrive
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        View root = activity.getWindow().getDecorView();
        dump(root, "");
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File("target/screens/" + activity.getClass().getSimpleName() + ".png");
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
        }
        System.out.println("screen saved to " + out.getAbsolutePath());
    }

    /**
     * Views that are not VISIBLE are skipped together with their children. Each nesting level adds
     * two spaces of indent.
     */
    private static void dump(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + " [" + view.getLeft() + "," + view.getTop()
                + " " + view.getWidth() + "x" + view.getHeight() + "]" + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                dump(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
