/*
 * Starts a StandInServer on the port named by the port property, or on 8090 if it is unset, and
 * points server.url at it. It then builds SplashActivity and, after the splash's delay, whatever
 * activity the splash's intent names, using that same intent. Once the looper has run long enough
 * for network replies, the window is laid out at a fixed 720 by 1280 so it can be drawn. The
 * finally block stops the server even when a step throws.
 */
package com.mivarex.zhongzijianzhi;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mivarex.zhongzijianzhi.activity.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Paths;
import java.util.concurrent.TimeUnit;

import standin.StandInServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * Starts the app as a person would: the stand-in server, then SplashActivity through the real
 * JobApplication, past its 1 s delay into the screen it opens. Prints the texts shown and writes
 * target/screen.png. Run by the README's start command, not by the plain test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppLauncher {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start(Integer.getInteger("port", 8090), Paths.get("stubs/server/seed.json"));
        // Set before any activity starts, so the app's requests go to this server.
        System.setProperty("server.url", "http://127.0.0.1:" + server.getPort() + "/api/");
        try {
            Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
            // Advances the main looper one second so the splash's delayed start runs.
            shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Intent next = shadowOf(splash).getNextStartedActivity();
            // The next screen is not known ahead of time, so its class is loaded by the name in
            // the intent and built with that intent.
            Activity screen = Robolectric.buildActivity(
                    Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            // Fifty rounds of idle plus a 20 ms sleep give network replies about a second to post
            // back and be handled.
            for (int i = 0; i < 50; i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            System.out.println("Screen: " + screen.getClass().getSimpleName());
            View root = screen.getWindow().getDecorView();
            printTexts(root);
            // An exact 720 by 1280 measure and layout gives the views a size before they draw;
            // NATIVE graphics mode makes the draw produce real pixels.
            root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
            root.layout(0, 0, 720, 1280);
            Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
            root.draw(new Canvas(bitmap));
            File png = new File("target/screen.png");
            // FileOutputStream throws if the target directory does not exist.
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("Picture: " + png.getAbsolutePath());
        } finally {
            server.stop();
        }
    }

    private static void printTexts(View view) {
        // isShown is false for a hidden view or one under a hidden parent, so whole hidden
        // branches are skipped.
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
