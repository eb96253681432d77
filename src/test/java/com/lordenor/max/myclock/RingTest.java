/*
 * Covers ringing, dismissing and reboots. ring sets an alarm, hands the intent saved in its
 * PendingIntent to AlarmReceiver as Android would when it fires, and opens the activity the
 * receiver started. It then takes AlarmService's stop request and runs RingtoneService. The Before
 * method registers a 60 000 ms default alarm sound and raises ring volume to maximum before each
 * test. sound reads the service's ringtone by reflection to see whether it plays. Reboot tests
 * call BootReceiver directly, after checking that setting the alarm or timer enabled it.
 */
package com.lordenor.max.myclock;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.AnimationDrawable;
import android.media.AudioManager;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.view.View;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

/** The alarm rings, is dismissed, and is set again after a reboot. */
public class RingTest extends AppDriver {

    /** A phone has a default alarm sound, and its volumes up. */
    @Before
    public void sound() {
        // Registers the default alarm URI with the shadow media player as 60 000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(
                DataSource.toDataSource(app, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM)),
                new ShadowMediaPlayer.MediaInfo(60_000, 0));
        AudioManager audio = app.getSystemService(AudioManager.class);
        audio.setStreamVolume(AudioManager.STREAM_RING, audio.getStreamMaxVolume(AudioManager.STREAM_RING), 0);
    }

    /** The activity that the app had Android start, opened; from a receiver it takes a new task. */
    private Intent openStarted() {
        Intent intent = shadowOf(app).getNextStartedActivity();
        // The start came from a receiver context, not an activity, so the intent must carry
        // FLAG_ACTIVITY_NEW_TASK.
        assertTrue(intent.toString(), (intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        open(intent);
        idle();
        return intent;
    }

    /** An alarm set on the clock screen goes off: Android sends its intent to AlarmReceiver. */
    private ServiceController<RingtoneService> ring() {
        open();
        setAlarm(7, 5);
        new AlarmReceiver().onReceive(app, shadowOf(alarms().getNextScheduledAlarm().operation).getSavedIntent());
        assertTrue(openStarted().getBooleanExtra("AlarmReceiver", false));
        // The receiver must also have asked Android to stop AlarmService; stopped fails if no such
        // request is queued.
        stopped(AlarmService.class);
        return run(RingtoneService.class);
    }

    private static Ringtone sound(ServiceController<RingtoneService> ringtone) {
        // Reads RingtoneService's private field by the name "ringtone"; renaming that field breaks
        // these tests at run time, not at compile time.
        return ReflectionHelpers.getField(ringtone.get(), "ringtone");
    }

    @Test
    public void alarmRingsWithTheRingingScreenAndBackIgnored() {
        ServiceController<RingtoneService> ringtone = ring();
        assertTrue(sound(ringtone).isPlaying());
        assertEquals(R.drawable.notification_off_white_44dp, icon(R.id.alarm_button));
        ImageView active = (ImageView) main.findViewById(R.id.alarm_active);
        assertEquals(View.VISIBLE, active.getVisibility());
        assertTrue(((AnimationDrawable) active.getDrawable()).isRunning());
        assertFalse(main.settingsButton.isClickable());
        main.onBackPressed();
        assertFalse(main.isFinishing());
    }

    @Test
    public void alarmButtonDismissesTheRinging() {
        ServiceController<RingtoneService> ringtone = ring();
        // Kept before dismissing so the same Ringtone object can be checked after the service is
        // destroyed.
        Ringtone sound = sound(ringtone);
        click(R.id.alarm_button);
        end(ringtone);

        assertFalse(sound.isPlaying());
        assertEquals(R.drawable.ic_alarm_white_44dp, icon(R.id.alarm_button));
        assertEquals(View.INVISIBLE, main.findViewById(R.id.alarm_active).getVisibility());
        assertTrue(main.settingsButton.isClickable());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }

    @Test
    public void theRingingScreenOpenedAgainLeavesOneSoundToDismiss() {
        ServiceController<RingtoneService> ringtone = ring();
        Ringtone first = sound(ringtone);
        // recreate builds a new activity instance, so main has to be read again from screen.
        screen.recreate();
        main = screen.get();
        idle();
        // The recreated screen starts RingtoneService again; startId 2 delivers that start to the
        // already running instance, as Android does.
        ringtone.withIntent(started(RingtoneService.class)).startCommand(0, 2);
        click(R.id.alarm_button);
        end(ringtone);

        // Both the first Ringtone and whichever one the service holds now must be stopped, so one
        // dismiss leaves no sound.
        assertFalse(first.isPlaying());
        assertFalse(sound(ringtone).isPlaying());
    }

    private void reboot() {
        assertEquals(PackageManager.COMPONENT_ENABLED_STATE_ENABLED, bootReceiver());
        new BootReceiver().onReceive(app, new Intent(Intent.ACTION_BOOT_COMPLETED));
        // The activity started after the boot broadcast carries AlarmReceiverBoot set to true.
        assertTrue(openStarted().getBooleanExtra("AlarmReceiverBoot", false));
    }

    @Test
    public void rebootSetsTheSavedAlarmAgain() {
        open();
        setAlarm(7, 5);
        reboot();
        // The saved time comes back as the Hours and Minutes extras; the -1 default makes a
        // missing extra fail the checks.
        Intent again = started(AlarmService.class);
        assertEquals(7, again.getIntExtra("Hours", -1));
        assertEquals(5, again.getIntExtra("Minutes", -1));
        assertEquals(R.drawable.ic_alarm_off_white_44dp, icon(R.id.alarm_button));
    }

    @Test
    public void rebootClearsASavedTimer() {
        open();
        setTimer(0, 5, 0);
        reboot();
        // setTimer already took the timer's start and bind, so any start queued now would be a
        // restarted timer; there must be none.
        assertNull(shadowOf(app).getNextStartedService());
        assertEquals(R.drawable.ic_alarm_white_44dp, icon(R.id.alarm_button));
        assertEquals(R.drawable.settings_white_44dp, icon(R.id.settings_button));
    }
}
