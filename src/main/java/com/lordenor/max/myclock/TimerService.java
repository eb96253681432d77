/*
 * Runs a countdown inside a service. onStartCommand reads the duration from the intent, starts a
 * one-second CountDownTimer that broadcasts the remaining time as HH:MM:SS, and schedules a wakeup
 * alarm to AlarmReceiver. It also posts a notification and enables BootReceiver. onDestroy sends
 * the final broadcast, cancels the alarm, disables BootReceiver and clears notifications. Bound
 * clients reach the instance through MyBinder, and the fields carry state between the start and
 * destroy paths.
 */
package com.lordenor.max.myclock;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.util.concurrent.TimeUnit;

public class TimerService extends Service
{
    public static final String TAG = "TestClass";

    //Notification id
    private static final int NOTIFY_ID = 102;

    /**
     * Local binder handed to every bound client; it returns this service instance.
     */
    MyBinder binder = new MyBinder();
    public int mi;
    public int se;
    public int ho;
    NotificationManager notificationManager;
    public Intent alarmIntent;
    public PendingIntent alarmPendingIntent;
    public AlarmManager alarmManager;
    CounterClass cc;
    /**
     * Countdown length in milliseconds, taken from the last start intent and also used for the
     * alarm's trigger time.
     */
    long howMany;


    @Override
    public IBinder onBind(Intent intent)
    {
        return binder;
    }

    public void setBootReceiver()
    {
        ComponentName receiver = new ComponentName(this, BootReceiver.class);
        PackageManager pm = getPackageManager();

        // DONT_KILL_APP keeps the app process alive while the receiver's enabled state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }

    public void cancelBootReceiver()
    {
        ComponentName receiver = new ComponentName(this, BootReceiver.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }

    public int onStartCommand(Intent intent, int flags, int startId)
    {

        if (intent != null)
        {
            try
            {
                // A missing extra gives 0; if reading throws, the fields keep the values from an
                // earlier start.
                howMany = intent.getLongExtra("HowMany", 0);//time to count in milliseconds
                ho = intent.getIntExtra("Hours", 0);//hours to display on timer screen
                mi = intent.getIntExtra("Minutes", 0);//minutes to display on timer screen
                se = intent.getIntExtra("Seconds", 0);//seconds to display on timer screen
            } catch (Exception e)
            {
                e.printStackTrace();
            }
            // Ticks every 1000 ms, so the displayed time changes once per second. A countdown from
            // an earlier start is cancelled first, so only one runs.
            if (cc != null)
            {
                cc.cancel();
            }
            cc = new CounterClass(howMany, 1000);//instance of class that counts time
            cc.start();

            StartTimerAlarm(ho, mi, se, howMany);
            SendNotification();
            setBootReceiver();

            Log.d(TAG, "timer service onSartCommand");

        }
        // The default start mode is used, so after a sticky restart the intent can be null, which
        // the check above skips.
        return super.onStartCommand(intent, flags, startId);
    }


    public void SendNotification()
    {
        notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        builder.setSmallIcon(R.drawable.small_icon);

        Intent notifyIntent = new Intent(this, MainActivity.class);
        // NEW_TASK is needed to start an activity from a service context; CLEAR_TASK makes
        // MainActivity the only activity in that task.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        this,
                        0,
                        notifyIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT);
        builder.setContentIntent(notifyPendingIntent);

        builder.setContentText(getResources().getString(R.string.timer_on));

        // The fixed id means a repeated start replaces the one notification instead of adding
        // another.
        notificationManager.notify(NOTIFY_ID, builder.build());

    }


    public void StartTimerAlarm(int Hours, int Minutes, int Seconds, long HowMany)
    {

        alarmIntent = new Intent(this, AlarmReceiver.class);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // Request code 0 with FLAG_CANCEL_CURRENT cancels any earlier alarm PendingIntent, so only
        // the latest start's alarm can fire.
        alarmPendingIntent = PendingIntent.getBroadcast(
                this, 0, alarmIntent, PendingIntent.FLAG_CANCEL_CURRENT);

        // From KitKat on, set may be batched and delayed, so setExact is used to fire at the
        // requested moment.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT)
        {
            // The trigger time is wall-clock now plus the howMany field, and RTC_WAKEUP wakes the
            // device to deliver it.
            alarmManager.setExact(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + howMany, alarmPendingIntent);

        } else
        {
            alarmManager.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + howMany, alarmPendingIntent);
        }

    }

    public void cancelAlarm()
    {
        // alarmManager is still null if no start ever scheduled an alarm.
        if (alarmManager != null)
        {
            alarmManager.cancel(alarmPendingIntent);
        }
        cancelBootReceiver();
    }


    public void onDestroy()
    {

        try
        {
            // onFinish sends the final broadcast before the countdown is cancelled. An exception
            // here is logged so the cleanup below still runs. With no countdown (the service was
            // only bound) cancelAlarm still runs.
            if (cc != null)
            {
                cc.onFinish();
                cc.cancel();
            }
            cancelAlarm();
            stopSelf();

        } catch (Exception e)
        {
            e.printStackTrace();
        }
        Log.d(TAG, "timer service on destroy");
        if (alarmPendingIntent != null)
        {
            alarmPendingIntent.cancel();
        }
        if (notificationManager != null)
        {
            notificationManager.cancelAll();
        }

        super.onDestroy();
    }

    /**
     * Inner, non-static class, so sendBroadcast and stopSelf act on the enclosing service.
     */
    public class CounterClass extends CountDownTimer
    {
        Context context;
        public Context getContext()
        {
            return context;
        }
        public static final String TAG = "TestClass";
        long timerTime;
        String hms;
        private static final String FORMAT = "%02d:%02d:%02d";

        public CounterClass(long millisInFuture, long countDownInterval)
        {
            super(millisInFuture, countDownInterval);

        }

        public void onTick(long millisUntilFinished)
        {

            timerTime = millisUntilFinished;

            // For example, 3725000 ms gives 1 hour, 62−60=2 minutes and 3725−3720=5 seconds, so
            // the text is "01:02:05".
            hms = String.format(FORMAT,
                    TimeUnit.MILLISECONDS.toHours(timerTime),
                    TimeUnit.MILLISECONDS.toMinutes(timerTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timerTime)),
                    TimeUnit.MILLISECONDS.toSeconds(timerTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timerTime)));

            // Receivers must listen for this exact action string and read the time from the "HMS"
            // extra.
            Intent countDownIntent = new Intent("com.example.max.nightclock.countDownReceiver");
            countDownIntent.putExtra("HMS", hms);

            sendBroadcast(countDownIntent);
            Log.d(TAG, "timer service ontick hms" + hms);


        }

        public void onFinish()
        {
            // The same action is sent without an "HMS" extra, so a receiver can tell the end from
            // a tick.
            Intent countDownIntent = new Intent("com.example.max.nightclock.countDownReceiver");

            sendBroadcast(countDownIntent);

            // Ending the countdown stops the service, which leads to onDestroy once no client is
            // bound.
            stopSelf();

        }
    }

    class MyBinder extends Binder
    {
        /**
         * Returns the running instance, so a bound client can call cancelAlarm and the other
         * methods directly.
         */
        TimerService getService()
        {
            return TimerService.this;
        }
    }

}
