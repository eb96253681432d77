package com.lordenor.max.myclock;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Service;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.BatteryManager;
import android.os.Looper;
import android.os.SystemClock;
import android.widget.ImageView;
import android.widget.NumberPicker;
import android.widget.TextView;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.time.Instant;

/**
 * Drives the app as a person does, with Robolectric in Android's place: what Android would do
 * (the battery's sticky intent, the clock at the time of day, running started services) is done
 * here, and nothing of the app's own.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppDriver {

    Application app;
    ActivityController<MainActivity> screen;
    MainActivity main;

    @Before
    public void phone() {
        app = RuntimeEnvironment.getApplication();
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 87));
        SystemClock.setCurrentTimeMillis(Instant.now().toEpochMilli());
    }

    MainActivity open(Intent intent) {
        screen = Robolectric.buildActivity(MainActivity.class, intent).setup();
        main = screen.get();
        return main;
    }

    MainActivity open() {
        return open(new Intent(app, MainActivity.class));
    }

    /** Leaves the clock screen for the activity that it started, and comes back to it. */
    void comeBack() {
        screen.pause().stop().restart().resume();
        idle();
    }

    void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    void seconds(int count) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(count));
    }

    void click(int id) {
        main.findViewById(id).performClick();
        idle();
    }

    void press(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        idle();
    }

    int icon(int id) {
        return shadowOf(((ImageView) main.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    String time() {
        return text(R.id.time_text_view);
    }

    ShadowAlarmManager alarms() {
        return shadowOf(app.getSystemService(AlarmManager.class));
    }

    int bootReceiver() {
        return app.getPackageManager().getComponentEnabledSetting(new ComponentName(app, BootReceiver.class));
    }

    /** A clock face drawn at 300 by 300 pixels. */
    static Bitmap draw(Drawable face) {
        face.setBounds(0, 0, 300, 300);
        Bitmap picture = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        face.draw(new Canvas(picture));
        return picture;
    }

    /** Its pixel at that distance from the centre, on the line of that minute's tick. */
    static int at(Bitmap face, int minute, double distance) {
        double angle = 2 * Math.PI * minute / 60;
        return face.getPixel((int) Math.round(150 + Math.sin(angle) * distance),
                (int) Math.round(150 - Math.cos(angle) * distance));
    }

    /** The next start of that service that the app asked Android for. */
    Intent started(Class<? extends Service> service) {
        return next(true, service);
    }

    Intent stopped(Class<? extends Service> service) {
        return next(false, service);
    }

    private Intent next(boolean start, Class<? extends Service> service) {
        Intent intent;
        do {
            intent = start ? shadowOf(app).getNextStartedService() : shadowOf(app).getNextStoppedService();
            assertNotNull(service.getSimpleName() + " was not " + (start ? "started" : "stopped"), intent);
        } while (!intent.getComponent().getClassName().equals(service.getName()));
        return intent;
    }

    /** The timer's start; Robolectric records the bind that follows it as a start too. */
    Intent timerStart() {
        Intent start = started(TimerService.class);
        started(TimerService.class);
        return start;
    }

    /** Runs the service that the app started, as Android does. */
    <T extends Service> ServiceController<T> run(Class<T> service) {
        return Robolectric.buildService(service, started(service)).create().startCommand(0, 1);
    }

    /** Ends the running service that the app stopped, as Android does. */
    void end(ServiceController<? extends Service> service) {
        stopped(service.get().getClass());
        service.destroy();
    }

    /** Alarm button, "set alarm" in the choice dialog, the time in the picker, OK. */
    ServiceController<AlarmService> setAlarm(int hour, int minute) {
        click(R.id.alarm_button);
        press(DialogInterface.BUTTON_POSITIVE);
        android.app.TimePickerDialog picker = (android.app.TimePickerDialog) ShadowAlertDialog.getLatestAlertDialog();
        picker.updateTime(hour, minute);
        press(DialogInterface.BUTTON_POSITIVE);
        return run(AlarmService.class);
    }

    /**
     * Alarm button, "set timer", the wheels turned to the duration, OK; Android binds the
     * TimerService that it runs.
     */
    ServiceController<TimerService> setTimer(int hours, int minutes, int seconds) {
        ServiceController<TimerService> timer = Robolectric.buildService(TimerService.class).create();
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, TimerService.class), timer.get().onBind(null));
        click(R.id.alarm_button);
        press(DialogInterface.BUTTON_NEGATIVE);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        turn(dialog.findViewById(R.id.number_picker_hours), hours);
        turn(dialog.findViewById(R.id.number_picker_minutes), minutes);
        turn(dialog.findViewById(R.id.number_picker_seconds), seconds);
        press(DialogInterface.BUTTON_POSITIVE);
        if (hours + minutes + seconds > 0) {
            timer.withIntent(timerStart()).startCommand(0, 1);
            idle();
        }
        return timer;
    }

    /** Turns a picker's wheel one step at a time, as a finger does. */
    private void turn(NumberPicker picker, int value) {
        while (picker.getValue() != value) {
            assertTrue("the wheel is laid out", picker.getHeight() > 0);
            picker.scrollBy(0, -picker.getHeight() / 3);
        }
    }
}
