/*
 * Drives the alarm flow through AppDriver: each test opens the clock screen, sets an alarm through
 * the choice dialog and time picker, runs the AlarmService that the app started, and then checks
 * what Robolectric recorded. The records checked are the wake-up alarm, the notification,
 * BootReceiver's enabled state and the button icons. The private next helper works out the
 * expected trigger time apart from the app, so the scheduled time can be compared to the
 * millisecond.
 */
package com.lordenor.max.myclock;

import static org.junit.Assert.assertEquals;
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

import java.util.Calendar;

/** An alarm set through the dialogs, its notification, and its cancelling. */
public class AlarmTest extends AppDriver {

    /** When that hour and minute next come, by the phone's clock. */
    private static long next(int hour, int minute) {
        // Starts from now and overwrites the hour and minute, zeroing seconds and milliseconds, so
        // the result always falls on a whole minute.
        Calendar at = Calendar.getInstance();
        at.set(Calendar.HOUR_OF_DAY, hour);
        at.set(Calendar.MINUTE, minute);
        at.set(Calendar.SECOND, 0);
        at.set(Calendar.MILLISECOND, 0);
        // A time at or before now moves to the next day. At 14:00, next(7, 5) is 07:05 tomorrow
        // and next(15, 0) is 15:00 today; a time equal to now also rolls over because of the <=.
        if (at.getTimeInMillis() <= System.currentTimeMillis()) {
            at.add(Calendar.DATE, 1);
        }
        return at.getTimeInMillis();
    }

    @Test
    public void setAlarmCountsDownNotifiesAndWakesAtThatTime() {
        open();
        setAlarm(7, 5);

        ShadowAlarmManager.ScheduledAlarm alarm = alarms().getNextScheduledAlarm();
        assertEquals(AlarmManager.RTC_WAKEUP, alarm.getType());
        assertEquals(next(7, 5), alarm.getTriggerAtMs());
        assertEquals(AlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
        // BootReceiver being enabled is what lets the alarm be set again after a reboot, as
        // RingTest checks.
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver());

        Notification notification = shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().get(0);
        // The comparison is exact, so the double space after "to" is part of what must match.
        assertEquals("Alarm set to  07:05", shadowOf(notification).getContentText());

        // Moving the main looper clock one second lets the countdown tick, so the time view shows
        // hh:mm:ss left rather than the time of day.
        seconds(1);
        assertTrue(time(), time().matches("\\d\\d:\\d\\d:\\d\\d"));
        assertEquals(R.drawable.ic_alarm_off_white_44dp, icon(R.id.alarm_button));

        // tapping the notification opens the clock screen, which still knows the alarm
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(MainActivity.class.getName(), tap.getComponent().getClassName());
        // A new activity built from the notification's intent must show the set alarm, so that
        // state has to come from outside the first activity instance.
        open(tap);
        assertEquals(R.drawable.ic_alarm_off_white_44dp, icon(R.id.alarm_button));
    }

    @Test
    public void alarmButtonCancelsTheSetAlarm() {
        open();
        ServiceController<AlarmService> alarm = setAlarm(7, 30);
        // The click asks Android to stop AlarmService; end looks for that stop request and fails
        // if there is none, so it must come after the click.
        click(R.id.alarm_button);
        end(alarm);

        assertNull(alarms().getNextScheduledAlarm());
        assertTrue(shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().isEmpty());
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_DISABLED, bootReceiver());
        assertEquals(R.drawable.ic_alarm_white_44dp, icon(R.id.alarm_button));
        assertEquals(R.drawable.settings_white_44dp, icon(R.id.settings_button));
        // Reopening the screen checks that the cancel was kept, not only shown.
        open();
        assertEquals(R.drawable.ic_alarm_white_44dp, icon(R.id.alarm_button));
    }

    @Test
    public void aTimeThatHasComeTodayRingsTomorrow() {
        // Alarm set for the current minute: its zero seconds are already past, so next rolls it to
        // tomorrow. At 14:30:20 it rings at 14:30 tomorrow, leaving 23:59:40, which matches the
        // pattern below.
        Calendar now = Calendar.getInstance();
        int hour = now.get(Calendar.HOUR_OF_DAY);
        int minute = now.get(Calendar.MINUTE);
        open();
        setAlarm(hour, minute);
        assertEquals(next(hour, minute), alarms().getNextScheduledAlarm().getTriggerAtMs());
        assertTrue(time(), time().matches("23:5\\d:\\d\\d"));
    }

    @Test
    public void midnightIsTheComingOne() {
        open();
        setAlarm(0, 0);
        assertEquals(next(0, 0), alarms().getNextScheduledAlarm().getTriggerAtMs());
    }
}
