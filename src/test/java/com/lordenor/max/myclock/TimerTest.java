/*
 * Drives the timer flow: setTimer binds a created TimerService, turns the dialog's wheels, presses
 * OK and, for a non-zero duration, delivers the timer's start to that same instance. Tests then
 * move the main looper clock with seconds and read the countdown text, the scheduled end alarm,
 * the notification and the two button icons. Later starts go to the instance that setTimer
 * returns, with startId 2, as Android would send them to a running service.
 */
package com.lordenor.max.myclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;

/** A timer set through the dialogs, paused and resumed, and stopped. */
public class TimerTest extends AppDriver {

    private ShadowAlarmManager.ScheduledAlarm alarm() {
        // peek leaves the alarm in the shadow's list, so alarm can be read several times in one
        // test.
        return alarms().peekNextScheduledAlarm();
    }

    @Test
    public void setTimerCountsDownNotifiesAndSchedulesItsEnd() {
        open();
        // Read before setting, so the end is expected at start + 1 h 2 m 5 s = 3 725 000 ms; the 1
        // 000 ms delta absorbs time spent in the dialogs.
        long start = System.currentTimeMillis();
        setTimer(1, 2, 5);

        assertEquals("01:02:05", time());
        seconds(1);
        assertEquals("01:02:04", time());
        assertEquals(start + 3_725_000, alarm().getTriggerAtMs(), 1_000);
        assertEquals(AlarmManager.RTC_WAKEUP, alarm().getType());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm().operation).getSavedIntent().getComponent().getClassName());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver());
        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        assertEquals("Timer on", shadowOf(notification).getContentText());
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(R.drawable.timer_off_white_24dp, icon(R.id.alarm_button));
        // While the timer runs, the settings button becomes the pause button.
        assertEquals(R.drawable.pause_white_44dp, icon(R.id.settings_button));
    }

    @Test
    public void settingsButtonPausesAndResumesFromTheTimeLeft() {
        open();
        ServiceController<TimerService> timer = setTimer(0, 1, 30);
        seconds(10);
        // Pausing after 10 s of a 90 s timer leaves 80 s, shown as 00:01:20.
        click(R.id.settings_button);

        assertEquals("00:01:20", time());
        // Pausing removes the scheduled end alarm.
        assertNull(alarm());
        // Pausing unbinds the timer's single service connection.
        assertEquals(1, shadowOf(app).getUnboundServiceConnections().size());
        assertEquals(R.drawable.play_arrow_white_44dp, icon(R.id.settings_button));
        // the pause is kept when the screen is left and opened again
        open();
        assertEquals("00:01:20", time());
        assertEquals(R.drawable.play_arrow_white_44dp, icon(R.id.settings_button));

        click(R.id.settings_button);
        // Resuming starts the timer again with HowMany as the 80 000 ms left; timerStart takes
        // both the start and the bind recorded after it.
        Intent resume = timerStart();
        assertEquals(80_000, resume.getLongExtra("HowMany", 0));
        timer.withIntent(resume).startCommand(0, 2);
        idle();
        assertEquals("00:01:20", time());
        // The new end is 80 s from the resume, within a second.
        assertEquals(System.currentTimeMillis() + 80_000, alarm().getTriggerAtMs(), 1_000);
        assertEquals(R.drawable.pause_white_44dp, icon(R.id.settings_button));
    }

    @Test
    public void aNewStartReplacesTheRunningCountdown() {
        open();
        ServiceController<TimerService> timer = setTimer(0, 0, 10);
        // A second start with 60 000 ms replaces the 10 s countdown. After 15 s the service has
        // not stopped itself, as it would have when 10 s ran out, and 45 s remain.
        timer.withIntent(new Intent(app, TimerService.class).putExtra("HowMany", 60_000L)).startCommand(0, 2);
        seconds(15);
        assertFalse(shadowOf(timer.get()).isStoppedBySelf());
        assertEquals("00:00:45", time());
    }

    @Test
    public void theCountdownStillShowsWhenTheScreenResumesFromAPause() {
        open();
        setTimer(0, 1, 0);
        // half covered: paused and resumed without being stopped
        screen.pause().resume();
        // The tick after the pause-and-resume must still reach the time view, taking 60 s to 59.
        seconds(1);
        assertEquals("00:00:59", time());
    }

    @Test
    public void alarmButtonStopsTheTimer() {
        open();
        ServiceController<TimerService> timer = setTimer(0, 5, 0);
        click(R.id.alarm_button);
        // The click asks Android to stop TimerService; end takes that request and destroys the
        // service.
        end(timer);

        assertNull(alarm());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        // With the timer stopped, BootReceiver is disabled again.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiver());
        assertEquals(R.drawable.ic_alarm_white_44dp, icon(R.id.alarm_button));
        assertEquals(R.drawable.settings_white_44dp, icon(R.id.settings_button));
    }

    @Test
    public void okWithAllWheelsAtZeroSetsNothing() {
        open();
        // setTimer sends no start when all three wheels are zero, so any start queued here would
        // be the app's.
        setTimer(0, 0, 0);
        assertNull(shadowOf(app).getNextStartedService());
        assertNull(alarm());
        assertEquals(R.drawable.ic_alarm_white_44dp, icon(R.id.alarm_button));
    }
}
