/*
 * Drives SettingsActivity from the clock screen. setting builds it from the intent that the
 * settings button started, clicks one preference row, runs the given choice, closes settings, and
 * brings the clock screen back with comeBack so it resumes with the new values. colour picks an
 * entry in the colour list dialog, and accent reads a dialog's theme accent so the colour set can
 * be checked on every dialog. NATIVE graphics lets the clock face be drawn to pixels.
 */
package com.lordenor.max.myclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.PowerManager;
import android.util.TypedValue;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPowerManager;

/** Colour themes and keeping the screen on, chosen in the settings. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SettingsTest extends AppDriver {

    /** Settings button, a tap on the preference in that row of the settings, back to the clock. */
    private void setting(int row, Runnable choose) {
        click(R.id.settings_button);
        ActivityController<SettingsActivity> settings =
                Robolectric.buildActivity(SettingsActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        idle();
        ListView list = settings.get().getListView();
        // A click on the row's child view acts on that preference: row 0 opens the colour list and
        // row 1 flips keeping the screen on, as the callers below use them.
        list.performItemClick(list.getChildAt(row), row, row);
        idle();
        choose.run();
        // Settings is closed all the way before the clock screen comes back, as leaving it would
        // do.
        settings.pause().stop().destroy();
        comeBack();
    }

    private void colour(int code) {
        setting(0, () -> {
            // List items count from zero and colour codes from 1, so code 11 clicks item 10; the
            // preference then stores "11", as the next test asserts.
            shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(code - 1);
            idle();
        });
    }

    private static int accent(Dialog dialog) {
        TypedValue value = new TypedValue();
        // With resolveRefs true the theme attribute is followed through references, so data holds
        // the final ARGB colour.
        dialog.getContext().getTheme().resolveAttribute(android.R.attr.colorAccent, value, true);
        return value.data;
    }

    @Test
    public void chosenColourSetRedrawsTheClockScreen() {
        open();
        // Set 11 gives dark grey text, grey icons, and a face with a white background and dark
        // grey ticks, as the checks below show.
        colour(11);
        assertEquals("11", main.sp.getString("color", ""));
        assertEquals(Color.DKGRAY, ((TextView) main.findViewById(R.id.time_text_view)).getCurrentTextColor());
        assertEquals(Color.DKGRAY, ((TextView) main.findViewById(R.id.chargeView)).getCurrentTextColor());
        assertEquals(Color.DKGRAY, ((TextView) main.findViewById(R.id.month_text_view)).getCurrentTextColor());
        assertEquals(R.drawable.ic_alarm_gray_44dp, icon(R.id.alarm_button));
        assertEquals(R.drawable.settings_gray_44dp, icon(R.id.settings_button));
        Bitmap face = draw(main.clockView.getBackground());
        assertEquals(Color.WHITE, at(face, 2, 100));
        assertEquals(Color.DKGRAY, at(face, 30, 135));
        // the alarm button is drawn over the new clock face
        assertEquals(main.parent.indexOfChild(main.clockView) + 1, main.parent.indexOfChild(main.alarmButton));
    }

    @Test
    public void dialogsTakeTheColourSetsTheme() {
        open();
        colour(1);
        // The accent that every dialog must take once colour 1 is chosen.
        int red = 0xFFE53935;
        click(R.id.alarm_button);
        assertEquals(red, accent(ShadowAlertDialog.getLatestAlertDialog()));
        // OK on the choice dialog opens the time picker, which is then cancelled; the negative
        // button of a new choice dialog opens the timer dialog, so all three dialogs are checked.
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals(red, accent(ShadowAlertDialog.getLatestAlertDialog()));
        press(DialogInterface.BUTTON_NEGATIVE);
        click(R.id.alarm_button);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals(red, accent(ShadowAlertDialog.getLatestAlertDialog()));
    }

    @Test
    public void keepTheScreenOnHoldsOneWakeLockUntilTurnedOff() {
        open();
        setting(1, () -> { });
        // Turning the setting on started WakeServise; run creates it and delivers that start.
        ServiceController<WakeServise> wake = run(WakeServise.class);
        PowerManager.WakeLock first = ShadowPowerManager.getLatestWakeLock();
        assertTrue(first.isHeld());

        // the clock screen is left and opened again: Android starts the running service again
        comeBack();
        // startId 2 delivers the second start to the same service instance.
        wake.withIntent(started(WakeServise.class)).startCommand(0, 2);
        PowerManager.WakeLock second = ShadowPowerManager.getLatestWakeLock();
        assertTrue(second.isHeld());
        // The second start releases the first lock before it takes a new one, so only one is held.
        assertFalse(first.isHeld());

        // Turning the setting off asks Android to stop the service; end takes that request and
        // destroys the service, after which no lock is held.
        setting(1, () -> { });
        end(wake);
        assertFalse(first.isHeld());
        assertFalse(second.isHeld());
    }
}
