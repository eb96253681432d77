package com.lordenor.max.myclock;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.BatteryManager;
import android.os.SystemClock;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here, where Robolectric stands in for Android (README: `mvn -q test -Dtest=ClockLauncher`;
 * the plain test run leaves it out). It sends the battery's sticky intent and sets the clock to the
 * time of day, as a phone has them, launches MainActivity, prints the texts on the screen and writes
 * it to target/clock-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockLauncher {

    @Test
    public void start() throws Exception {
        RuntimeEnvironment.getApplication().sendStickyBroadcast(
                new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 87));
        SystemClock.setCurrentTimeMillis(java.time.Instant.now().toEpochMilli());
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        View screen = activity.getWindow().getDecorView();
        printTexts(screen);
        Bitmap picture = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new android.graphics.Canvas(picture));
        try (FileOutputStream out = new FileOutputStream("target/clock-screen.png")) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screen written to target/clock-screen.png");
    }

    private static void printTexts(View view) {
        if (view instanceof TextView && view.isShown()) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
