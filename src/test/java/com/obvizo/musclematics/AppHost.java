/*
 * Runs the whole app for looking at by eye. It starts BackendServer on port 0, so a free port is
 * picked, sets api.base.url to its address and launches SplashActivity. The main looper is then
 * stepped 400 times. Whenever the app has asked for another activity, that activity is built from
 * the started intent and shown. show idles the looper, prints the visible texts of the decor view
 * in tree order and writes a PNG of it named after the activity class.
 */
package com.obvizo.musclematics;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obvizo.musclematics.ui.splash.SplashActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The host: starts the backend stand-in on a free localhost port, then the app from its launcher
 * activity with api.base.url pointing at it, steps the main looper through the splash and prints
 * what each screen reached shows (and saves a picture of it under target/). Run it with
 * {@code mvn -B test -Dtest=AppHost}; it is not part of the test run.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xxhdpi")
public class AppHost {

    @Test
    public void start() throws Exception {
        System.setProperty("backend.verbose", "true");
        BackendServer backend = BackendServer.start(0);
        // Set before the first activity is built, so the app's first request can already reach
        // this server.
        System.setProperty("api.base.url", backend.baseUrl());
        Activity screen = Robolectric.buildActivity(SplashActivity.class).setup().get();
        show(screen);
        // 2.5 s of looper time lets the splash's delayed work run before the loop starts looking
        // for the next screen.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2500));
        // 400 steps with a 25 ms sleep each give background requests about 10 s of real time to
        // answer between idles.
        for (int step = 0; step < 400; step++) {
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) {
                // The new screen is built with the started intent itself, so it gets the same
                // extras. The previous screen is left as it was, not destroyed.
                screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
                show(screen);
            }
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        backend.stop();
    }

    private static void show(Activity activity) throws Exception {
        // Idling first lets posted layout work finish, so the texts and the picture show the
        // settled screen.
        shadowOf(Looper.getMainLooper()).idle();
        View root = activity.getWindow().getDecorView();
        List<String> texts = new ArrayList<>();
        collect(root, texts);
        System.out.println("== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts));
        // 1080 × 1920 pixels is the 360 × 640 dp of the @Config qualifiers at xxhdpi's 3× density.
        Bitmap bitmap = Bitmap.createBitmap(1080, 1920, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File png = new File("target", activity.getClass().getSimpleName() + ".png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   picture: " + png.getPath());
    }

    private static void collect(View view, List<String> texts) {
        // A hidden view and everything under it is skipped. Empty TextViews add nothing.
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }
}
