package com.lordenor.max.myclock;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

/**
 * The app's start here, where Robolectric stands in for Android (README: `mvn -q test -Dtest=ClockLauncher`;
 * the plain test run leaves it out). AppDriver gives it what a phone has (the battery's sticky intent,
 * the clock at the time of day); it launches MainActivity, prints the texts on the screen and writes
 * it to target/clock-screen.png.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockLauncher extends AppDriver {

    @Test
    public void start() throws Exception {
        View screen = open().getWindow().getDecorView();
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
