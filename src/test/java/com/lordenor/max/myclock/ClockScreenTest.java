/*
 * Checks the clock screen's views right after it opens and, apart from that, the pixels of a
 * ClockBackground drawn at 300 by 300 and sampled along tick lines with AppDriver's at. NATIVE
 * graphics mode makes Robolectric draw real pixels, which those checks need.
 */
package com.lordenor.max.myclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.TextClock;

import com.google.android.gms.ads.AdView;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.text.SimpleDateFormat;
import java.util.Date;

/** The clock screen, and the clock face that it draws. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ClockScreenTest extends AppDriver {

    @Test
    public void showsTimeDateChargeAndClockFace() {
        open();
        assertTrue(main.findViewById(R.id.time_text_view) instanceof TextClock);
        assertFalse(time().isEmpty());
        assertEquals(new SimpleDateFormat("EE").format(new Date()), text(R.id.day_of_week_text_view));
        assertEquals(new SimpleDateFormat("d,MMM").format(new Date()), text(R.id.month_text_view));
        // 87% comes from the battery's sticky broadcast that AppDriver sends before each test.
        assertEquals("87%", text(R.id.chargeView));
        assertTrue(main.clockView.isShown());
        assertTrue(main.clockView.getBackground() instanceof ClockBackground);
        assertTrue(main.findViewById(R.id.adView) instanceof AdView);
        assertEquals(R.drawable.ic_alarm_white_44dp, icon(R.id.alarm_button));
        assertEquals(R.drawable.settings_white_44dp, icon(R.id.settings_button));
    }

    @Test
    public void faceHasSixtyTicksLongerEveryFiveAndFifteenMinutes() {
        Bitmap red = draw(new ClockBackground(1));
        for (int minute = 1; minute <= 60; minute++) {
            // At 135 from the centre every one of the 60 ticks is red; minute 60 gives angle 2π,
            // the same line as minute 0.
            assertEquals("tick " + minute, Color.RED, at(red, minute, 135));
        }
        // Tick lengths: minute 2 is black at 100, so ordinary ticks end before it. Minute 10
        // (every five) is red at 110 but black at 80, and minute 15 (every fifteen) is red at 80.
        assertEquals(Color.BLACK, at(red, 2, 100));
        assertEquals(Color.RED, at(red, 15, 80));
        assertEquals(Color.BLACK, at(red, 10, 80));
        assertEquals(Color.RED, at(red, 10, 110));
        assertEquals(Color.BLACK, at(red, 7, 110));
        // At 60 from the centre even the minute-1 line is black, inside every tick.
        assertEquals(Color.BLACK, at(red, 1, 60));
    }
}
