/*
 * Schedules a one-shot wake-up alarm and runs a countdown from the values in its start intent,
 * shows a notification with the alarm time, and enables the boot receiver while the alarm is
 * pending. onStartCommand reads the countdown length and alarm time, restarts CounterClass, which
 * broadcasts the remaining time every second, then calls SendNotification and StartAlarm.
 * StartAlarm leaves the AlarmManager and PendingIntent in fields that onDestroy and cancelAlarm
 * later use to cancel the alarm. onDestroy also ends the countdown, clears notifications and
 * disables the boot receiver.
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
import android.os.Build;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.support.v7.app.NotificationCompat;
import android.util.Log;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class AlarmService extends Service implements BootInterface{


    public static final String TAG = "TestClass";
    private static final int NOTIFY_ID = 101;
    /**
     * Countdown length in milliseconds, from the "HowMany" extra.
     */
    long howMany;
    CounterClass cc;
    /**
     * Alarm time from the last start intent; StartAlarm reads these fields.
     */
    int hrs,mnt;
    NotificationManager notificationManager;
    /**
     * alarmIntent, alarmPendingIntent and alarmManager are set by StartAlarm and stay null until
     * it runs, hence the null checks in onDestroy and cancelAlarm.
     */
    Intent alarmIntent;
    PendingIntent alarmPendingIntent;
    private AlarmManager alarmManager;

    public AlarmService() {
    }
    @Override
    public void onCreate() {

        super.onCreate();
    }
    @Override
    public void onDestroy() {

        try {
            // onFinish runs first so the final countdown broadcast goes out and notifications are
            // cleared. With no countdown (a restart with a null intent) the rest still runs.
            if (cc != null) {
                cc.onFinish();
                cc.cancel();
            }
            if (notificationManager!= null)
                notificationManager.cancelAll();
            if (alarmPendingIntent !=null) alarmPendingIntent.cancel();
            cancelAlarm();
            if (alarmIntent !=null) stopService(alarmIntent);



        }
        catch (Exception e){

            // Any failure during cleanup is printed, and super.onDestroy still runs.
            e.printStackTrace();
        }
        super.onDestroy();
        Log.d(TAG,"Alarm Service onDestroy");
    }
    public void cancelAlarm() {
        if (alarmManager!=null) {
            // alarmManager is set only together with alarmPendingIntent in StartAlarm, so this
            // cancels the alarm that method scheduled.
            alarmManager.cancel(alarmPendingIntent);
        }
        // Runs even when no alarm was scheduled, so the boot receiver always ends up disabled.
        cancelBootReceiver();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is refused; the service works only when started.
        throw new UnsupportedOperationException("Not yet implemented");
    }


    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // A null intent comes from a system restart under the sticky return of
        // super.onStartCommand; then nothing is read or rescheduled.
        if (intent!=null) {
            try {
                // Missing extras read as 0, and a 0 countdown finishes at once.
                howMany = intent.getLongExtra("HowMany", 0);
                hrs = intent.getIntExtra("Hours", 0);
                mnt = intent.getIntExtra("Minutes", 0);


            } catch (Exception e) {
                e.printStackTrace();
            }
            // Ticks every 1000 ms, and each tick broadcasts the remaining time. A countdown from an
            // earlier start is cancelled first, so only one runs.
            if (cc != null) cc.cancel();
            cc = new CounterClass(howMany , 1000);

            cc.start();
            //start alarm
            if (hrs==0 && mnt ==0)
                hrs=24;

            // A requested 00:00 became hrs 24 above; the lenient Calendar in StartAlarm turns
            // 24:00 today into midnight tomorrow, while the notification shows "24:00".
            SendNotification(hrs,mnt);
            StartAlarm(hrs, mnt);

            Log.d(TAG,"Alarm Service onStartCommand");
            // The boot receiver is enabled only after an alarm is set; cancelAlarm disables it
            // again.
            setBootReceiver();
        }

        // The base return value decides whether the system restarts the service after killing it.
        return super.onStartCommand(intent, flags, startId);


    }



    /**
     * The alarm time comes from the hrs and mnt fields set by onStartCommand.
     */
    public void StartAlarm(int H, int M) {

        alarmIntent=new Intent(this,AlarmReceiver.class);
        alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
        // FLAG_CANCEL_CURRENT cancels any matching pending intent before making a new one, so each
        // start replaces the previous alarm's intent.
        alarmPendingIntent =PendingIntent.getBroadcast(this,0,alarmIntent,PendingIntent.FLAG_CANCEL_CURRENT);


        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(System.currentTimeMillis());
        calendar.set(Calendar.HOUR_OF_DAY, hrs);
        calendar.set(Calendar.MINUTE, mnt);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MILLISECOND, 0);

        // A time at or before now moves to the next day: at 14:00 a request for 07:30 fires
        // tomorrow at 07:30, while 15:00 fires today.
        if(calendar.getTimeInMillis() <= System.currentTimeMillis())
            calendar.add(Calendar.DATE, 1);

        // From KitKat, set() may be delayed for batching, so setExact keeps the exact time;
        // RTC_WAKEUP wakes the device.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            alarmManager.setExact(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmPendingIntent);

        } else {
            alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), alarmPendingIntent);

        }
        Log.d(TAG,"Alarm Service startAlarm");


    }
    /**
     * H and M only feed the text; tapping the notification opens MainActivity.
     */
    public void SendNotification(int H, int M){
        notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
        builder.setSmallIcon(R.drawable.small_icon);
        //Intent opened when the notification is tapped
        Intent notifyIntent = new Intent(this, MainActivity.class);
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, clearing the old one.
        notifyIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        PendingIntent notifyPendingIntent =
                PendingIntent.getActivity(
                        this,0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT
                );

        String Hours = String.valueOf(H)+ ":";
        String Minutes = String.valueOf(M);
        // Single digits get a leading zero. For example, 7 and 5 give "07:05", and 7 and 30 give
        // "07:30".
        if (H<10) {
            Hours = "0"+Hours;
        }
        if (M<10) {
            Minutes = "0"+Minutes;
        }
        builder.setContentIntent(notifyPendingIntent);
        builder.setContentText(getResources().getString(R.string.alarm_set_to)+ "  "+Hours +Minutes);
        // The fixed id 101 makes each new notification replace the previous one.
        notificationManager.notify(NOTIFY_ID, builder.build());

    }
    public void setBootReceiver(){

        ComponentName receiver = new ComponentName(this,BootReceiver.class);
        PackageManager pm = getPackageManager();

        // DONT_KILL_APP keeps the app process alive while the component state changes.
        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_ENABLED,
                PackageManager.DONT_KILL_APP);
    }
    public void cancelBootReceiver(){

        ComponentName receiver = new ComponentName(this,BootReceiver.class);
        PackageManager pm = getPackageManager();

        pm.setComponentEnabledSetting(receiver,
                PackageManager.COMPONENT_ENABLED_STATE_DISABLED,
                PackageManager.DONT_KILL_APP);
    }


    /**
     * Inner class, so it uses the service's sendBroadcast and notificationManager.
     */
    public class CounterClass extends CountDownTimer {
        String hms;
        public static final String TAG = "TestClass";

        private static final String FORMAT = "%02d:%02d:%02d";

        Context context;

        public Context getContext() {
            return context;

        }

        public CounterClass(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {

            long timerTime = millisUntilFinished;

            // Splits the remaining time into clock fields: 3,725,000 ms gives 1 hour, 62 − 60 = 2
            // minutes and 3,725 − 3,720 = 5 seconds, so "01:02:05".
            hms=(String.format(FORMAT,
                    TimeUnit.MILLISECONDS.toHours(timerTime),
                    TimeUnit.MILLISECONDS.toMinutes(timerTime) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(timerTime)),
                    TimeUnit.MILLISECONDS.toSeconds(timerTime) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(timerTime))
            ));

            // Listeners for this action get the remaining time under "HMS".
            Intent countDownIntent = new Intent("com.example.max.nightclock.countDownReceiver");
            countDownIntent.putExtra("HMS",hms);
            sendBroadcast(countDownIntent);

            Log.d(TAG, "Alarm Service onTick and hms" + hms);



        }

        @Override
        public void onFinish() {

            Intent countDownIntent = new Intent("com.example.max.nightclock.countDownReceiver");
            // This last broadcast has no "HMS" extra, so a receiver reading it gets null.
            sendBroadcast(countDownIntent);

            // Clears every notification of the app, including the alarm-time one.
            if (notificationManager!= null)
                notificationManager.cancelAll();
            Log.d(TAG, "Alarm Service CC  onFinish");

        }
    }
}
