/*
 * Shows a full-screen clock with weekday, date and battery level, and lets the user arm an alarm
 * or run a countdown timer carried out by AlarmService and TimerService. Four flags drive every
 * button handler: alarmServiceWorking, timerServiceWorking, timerRun and ringtonePlay.
 * SaveServiceStatus writes them to the "service_status" preferences and LoadServiceStatus reads
 * them back. After each flag change ChangeTheme rebuilds the clock view and icons from the saved
 * "color" setting and the flags. Picker callbacks turn chosen times into a millisecond delay sent
 * as intent extras, and a running timer is bound through sConn while br shows its broadcast
 * remaining time.
 */
package com.lordenor.max.myclock;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Animatable;
import android.graphics.drawable.Drawable;
import android.media.Ringtone;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.multidex.MultiDex;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.concurrent.TimeUnit;

/**
 * Both picker callbacks are onComplete overloads. The two-int one comes from
 * AlarmFragment.OnCompleteListener and sets an alarm. The three-int one comes from
 * TimerFragment.OnCompleteNumberListener and starts a timer.
 */
public class MainActivity extends AppCompatActivity implements AlarmFragment.OnCompleteListener, TimerFragment.OnCompleteNumberListener {

    /**
     * Position of the clock view inside parent, taken once in onCreate. ChangeTheme removes the
     * current clock view and inserts each newly inflated one at this index, so the layout order
     * stays fixed across theme changes.
     */
    public int index;
    /**
     * Last color number parsed from the "color" preference, in the 1 to 11 range that ChangeTheme
     * handles. It is static, so it outlives the activity instance, and a value that fails to parse
     * leaves the previous number in place.
     */
    private static int COLOR_BACKGROUND;
    /**
     * Loaded from the "dayView" preference, default false, each time ChangeTheme finds a color
     * setting.
     */
    private static boolean DAY_VIEW;

    public static final String TAG = "TestClass";
    /**
     * Name of the private preferences file holding the service flags, the saved timer text, the
     * remaining time and the alarm time. SaveServiceStatus and LoadServiceStatus both open it by
     * this name.
     */
    public static final String SERVICE_STATUS = "service_status";
    /**
     * Action string that br is registered for. Broadcasts carrying the timer text in the "HMS"
     * extra must use exactly this action to reach the activity.
     */
    public static final String BROADCAST_ACTION = "com.example.max.nightclock.countDownReceiver";


    public TextView timeTextView;
    public TextView monthTextView;
    public TextView dayWeekTextView;
    public TextView chargeTextView;
    public ViewGroup parent;
    public BroadcastReceiver batteryReceiver;
    public BroadcastReceiver br;
    /**
     * True from bindTimer until a pause or a stop. Together with timerServiceWorking it gives
     * three timer states: both false means no timer, both true means counting down and bound, and
     * timerServiceWorking true with timerRun false means paused.
     */
    private boolean timerRun = false;
    private ImageView alarmActive;

    /**
     * True while an alarm is armed through AlarmService. It is cleared when the activity is
     * launched by the alarm receiver, when the user cancels, or on boot when a timer was also
     * recorded.
     */
    private boolean alarmServiceWorking;
    private boolean timerServiceWorking;
    /**
     * True once RingtoneService has been started for a fired alarm. ChangeTheme then shows the
     * dismiss icon and disables the settings button, onBackPressed ignores Back, and only the
     * alarm button clears it.
     */
    private boolean ringtonePlay;
    private AdView mAdView;

    public View clockView;
    private Date date;
    Window window;
    public TimerService timerService;
    /**
     * Filter for BROADCAST_ACTION, built once in onCreate and reused by every registerReceiver
     * call in onResume.
     */
    IntentFilter intFilt;
    public SharedPreferences sp;

    private String dayOfTheWeek;
    private String dateMonth;
    public Ringtone ringtone;
    private Calendar calendar;
    private Drawable drawable;
    /**
     * Last remaining-time text, taken from br while a timer runs or from cc on pause. It is
     * persisted under "HMS" and shown by ChangeTheme for a paused timer.
     */
    private String hms;

    Drawable clockBackground;
    Intent startAlarmServiceIntent;
    Intent startTimerServiceIntent;
    public Intent intent;

    public ImageView alarmButton;
    public ImageView settingsButton;
    /**
     * Delay in milliseconds handed to AlarmService or TimerService as the "HowMany" extra.
     * calculateTimeToStop sets it for an alarm and the three-argument onComplete sets it for a
     * timer; it is persisted with the other fields.
     */
    public long howMany;
    public int se;
    public int ho;
    public int mi;

    public Uri alarmUri;

    /**
     * Alarm time of day, kept by startAlarmTime and persisted. The boot path in onCreate computes
     * a fresh delay from these two fields.
     */
    public int hours;
    public int minutes;

    /**
     * Remaining countdown read from the bound service's cc when the timer is paused. Resuming
     * passes it back to startTimerService as howMany, with zero hours, minutes and seconds.
     */
    private long timerCancelTime;

    /**
     * Holds the parsed color number first. After the switch in onCreateDialog it holds the dialog
     * style resource id passed to AlertDialog.Builder.
     */
    int clr;

    /**
     * The launching intent, checked in onCreate for the "AlarmReceiver" and "AlarmReceiverBoot"
     * extras; each defaults to false when absent.
     */
    public Intent alarmReceeiverIntent;
    /**
     * Set by sConn when the timer service binding connects and cleared when it disconnects.
     */
    private boolean connected;
    private Handler alarmReceiverHandler;

    /**
     * Message code with the same value as CHOICE_DIALOG. The two do not clash because one is read
     * only by alarmReceiverHandler and the other only by onCreateDialog.
     */
    final int STATUS_HANDLER = 1;
    /**
     * Whether WakeServise should run while an alarm or timer is active. It is read from and
     * written to the default preferences under "wake", and applied by CheckWake and the two start
     * methods.
     */
    boolean wake;


    /* everything about timer */
    final Calendar c = Calendar.getInstance();
    private String strDate;
    public AlertDialog.Builder choiceDialog;
    /**
     * Pads three numbers to two digits each; for example 1, 5 and 9 become "01:05:09".
     */
    private static final String FORMAT = "%02d:%02d:%02d";
    /**
     * Last values from a picker callback, capitalised to keep them apart from the alarm fields
     * hours and minutes. Only the timer callback fills Seconds.
     */
    public int Hours = 0;
    public int Minutes = 0;
    public int Seconds = 0;
    /**
     * Color number passed to the picker fragments in their "color" argument; it is 6 when no color
     * is saved.
     */
    int color;
    DialogFragment newFragment;
    /**
     * Dialog id for which onCreateDialog builds the alarm-or-timer choice; any other id goes to
     * the superclass.
     */
    final int CHOICE_DIALOG = 1;


    /**
     * Sets up views, ads and receivers and applies an initial white theme. It then handles
     * launches from the alarm or boot receiver before attaching the button listeners. Launch
     * extras are read from getIntent, so only the intent that created this instance is examined.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) { //  возвращает сохраненное значение при изменении конфигурации устройства. // возвращает null, когда активность запускается в первый раз
        super.onCreate(savedInstanceState);
        MultiDex.install(this);


        /* window settings so the clock turns the screen on and is shown over the lock screen */
        window = getWindow();
        window.addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN);
        window.addFlags(WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON);
        window.addFlags(WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD);
        window.addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED);
        setContentView(R.layout.activity_main);

/* AdMob settings */
        MobileAds.initialize(this, "ca-app-pub-XXXXXXXXXXXXXXXX~XXXXXXXXXX");
        // The banner is loaded once here; onResume, onPause and onDestroy resume, pause and
        // destroy it in step with the activity.
        mAdView = (AdView) findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        /* get default SharedPreferences */
        sp = PreferenceManager.getDefaultSharedPreferences(this);

        // Placeholder made with new. Until a binding connects and onServiceConnected stores the
        // bound instance, timerService is not the running service.
        timerService = new TimerService();

        alarmButton = (ImageView) findViewById(R.id.alarm_button);
        settingsButton = (ImageView) findViewById(R.id.settings_button);
        timeTextView = (TextView) findViewById(R.id.time_text_view);
        dayWeekTextView = (TextView) findViewById(R.id.day_of_week_text_view);
        monthTextView = (TextView) findViewById(R.id.month_text_view);
        // The animated indicator stays hidden until ChangeTheme reaches the ringing state and
        // calls AlarmIconStart.
        alarmActive = (ImageView) findViewById(R.id.alarm_active);
        alarmActive.setImageResource(R.drawable.anim_android);
        alarmActive.setVisibility(View.INVISIBLE);

        // Initial white icons and text match the default color number 6, which is used below and
        // in ChangeTheme when no color is saved.
        alarmButton.setImageResource(R.drawable.ic_alarm_white_44dp);
        settingsButton.setImageResource(R.drawable.settings_white_44dp);
        timeTextView.setTextColor(Color.WHITE);
        timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);

        // The clock layout from activity_main marks where clock views go. parent and index are
        // remembered because every theme change inflates a new clock view into the same spot.
        clockView = findViewById(R.id.clockLayout);
        parent = (ViewGroup) clockView.getParent();
        index = parent.indexOfChild(clockView);

        // Background for color number 6, the same default ChangeTheme uses when no "color"
        // preference exists.
        clockBackground = new ClockBackground(6);
                clockView = getLayoutInflater().inflate(R.layout.clock_layout_white_red, parent, false);
                // Inserting at index places the new view before the one found in activity_main,
                // which stays in parent. clockView now points at the inflated view, so ChangeTheme
                // later removes only views it inflated.
                parent.addView(clockView, index);
                clockView.setBackground(clockBackground);

        setDate(Color.WHITE);
        // The drawable is taken after setImageResource, so AlarmIconStart and AlarmIconStop start
        // and stop the animation of that resource.
        drawable = alarmActive.getDrawable();

/* battery charge status receiver */
        IntentFilter filter = new IntentFilter(Intent.ACTION_BATTERY_CHANGED);
        // Registering a null receiver for ACTION_BATTERY_CHANGED only returns the last sticky
        // battery intent, with -1 as the fallback when EXTRA_LEVEL is absent. The text is set once
        // here from the raw level extra and is not refreshed elsewhere in this class.
        int level = registerReceiver(null, filter).getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
        chargeTextView = (TextView) findViewById(R.id.chargeView);
        chargeTextView.setText(level + "%");

/* intent filter for countdown receiver*/
        intFilt = new IntentFilter(BROADCAST_ACTION);
        // Shows the text from the "HMS" extra of BROADCAST_ACTION broadcasts in the time view. It
        // is registered in onResume and unregistered in onPause, and hms keeps the last text for
        // SaveServiceStatus.
        br = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Wrapped so that a failing extra read or setText only logs a stack trace instead
                // of ending onReceive with an exception.
                try {
                    hms = intent.getStringExtra("HMS");
                    timeTextView.setText(hms);
                } catch (Exception e){
                    e.printStackTrace();
                }
                Log.d(TAG, "Main activity on Receive and hms" + hms);
            }
        };

        sConn = new ServiceConnection() {
            public void onServiceConnected(ComponentName name, IBinder binder) {
                // Swaps the placeholder for the instance returned by TimerService.MyBinder. The
                // pause path in the settings listener then reaches the running countdown through
                // cc and cancelAlarm.
                timerService = ((TimerService.MyBinder) binder).getService();

                connected = true;
            }

            public void onServiceDisconnected(ComponentName name) {
                connected = false;
            }
        };

        // Only STATUS_HANDLER is handled. It is sent from the alarm-receiver branch below and
        // starts RingtoneService. The handler is attached to the main thread's looper, on which
        // onCreate runs.
        alarmReceiverHandler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                Log.d(TAG, "MainActivity: into handler;");
                if (msg.what == STATUS_HANDLER) {
                    Intent RingtoneIntent = new Intent(MainActivity.this, RingtoneService.class);
                    startService(RingtoneIntent);

                }
            }
        };

        /* receiving intent from alarm receiver*/
    alarmReceeiverIntent = getIntent();
    // A launch from the alarm receiver means the alarm fired. Flags are loaded first because
    // SaveServiceStatus writes every field from memory, so the saved text, remaining time and
    // alarm time survive. Then the ringtone is queued, AlarmService stopped, the run flags cleared
    // and ringtonePlay set, so ChangeTheme shows the dismiss state.
    if(alarmReceeiverIntent.getBooleanExtra("AlarmReceiver", false)){
        LoadServiceStatus();
        // sendEmptyMessage only queues the message on the main looper, so RingtoneService starts
        // after onCreate returns rather than inside this branch.
        alarmReceiverHandler.sendEmptyMessage(STATUS_HANDLER);
        stopService(new Intent(MainActivity.this, AlarmService.class));
        alarmServiceWorking = false;
        timerServiceWorking = false;
        timerRun = false;
        ringtonePlay = true;
        SaveServiceStatus();
        ChangeTheme();
        Log.d(TAG, "MainActivity:  onCreate():after alarm ringtone inteent ringtone " + ringtonePlay + " alarm service working " + alarmServiceWorking + " timer service working " + timerServiceWorking + " timer run " + timerRun);
    }
        /* receiving intent from boot BroadcastReceiver */
        try {
            // After a reboot a recorded timer is dropped. Clearing alarmServiceWorking there as
            // well means an alarm is re-armed only if no timer was recorded. A recorded alarm gets
            // a delay computed from now; for example, 7:30 saved and a boot at 23:00 gives 8.5
            // hours, 30,600,000 ms.
            if (alarmReceeiverIntent.getBooleanExtra("AlarmReceiverBoot", false)) {
                LoadServiceStatus();
                Log.d(TAG, "MainActivity:  onCreate():after alarm receiver intent 1 : ringtone" + "- " + ringtonePlay + " alarm service working " + alarmServiceWorking + " timer service working " + timerServiceWorking + " timer run " + timerRun);
                if (timerServiceWorking) {
                    timerServiceWorking = false;
                    alarmServiceWorking = false;
                    timerRun = false;
                    ChangeTheme();
                    SaveServiceStatus();
                    Log.d(TAG, "MainActivity:  onCreate():after alarm receiver intent 2 : ringtone" + "- " + ringtonePlay + " alarm service working " + alarmServiceWorking + " timer service working " + timerServiceWorking + " timer run " + timerRun);
                }
                if (alarmServiceWorking) {
                    Log.d(TAG, "MainActivity:  onCreate():after alarm receiver intent 3 : ringtone" + "- " + ringtonePlay + " alarm service working " + alarmServiceWorking + " timer service working " + timerServiceWorking + " timer run " + timerRun);
                    startAlarmTime(hours, minutes);
                }
            }
        } catch (Exception e){
            e.printStackTrace();
        }


    /* settings button listener */
        settingsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The settings button has three roles, chosen by the timer flags: open
                // SettingsActivity when no timer exists, pause a running timer, or resume a paused
                // one. ChangeTheme disables it while the ringtone plays, so none of these runs
                // then.
                if (!timerServiceWorking) {
                        Intent settingsIntent = new Intent(MainActivity.this, SettingsActivity.class);
                        startActivity(settingsIntent);

                } else if (timerRun){
                    // All pause steps share one try, so an exception in any step skips the steps
                    // after it, yet timerRun is still cleared and saved below. Remaining time and
                    // text are copied from cc before cancelAlarm and unbindService run.
                    try {
                        timerService.cc.cancel();
                        timerCancelTime = timerService.cc.timerTime;
                        hms = timerService.cc.hms;
                        timerService.cancelAlarm();
                        unbindService(sConn);
                    } catch (Exception e){
                        e.printStackTrace();
                    }
                    // timerServiceWorking stays true, so ChangeTheme shows the play icon and the
                    // saved hms text of the paused timer.
                    timerRun = false;
                    SaveServiceStatus();
                    ChangeTheme();

                } else {
                    // Resuming restarts TimerService with zero hours, minutes and seconds and the
                    // saved remaining milliseconds as the delay. startTimerService then binds it
                    // again.
                    startTimerService(0, 0,0, timerCancelTime);
                }
            }
        });

        /* alarm button press listener */
         alarmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // With nothing armed, the alarm button either dismisses a ringing alarm or opens
                // the alarm-or-timer choice. Otherwise it cancels the timer, checked first, or
                // else the alarm, and then redraws and saves.
                if (!alarmServiceWorking && !timerServiceWorking) {
                    Log.d(TAG, "MainActivity: alarm button choice dialog " + "alarm servivce" + alarmServiceWorking + " timrer " + timerServiceWorking + " ringtone " + ringtonePlay + " timer run " + timerRun);
                    if (ringtonePlay) {
                        try {
                            stopService(new Intent(MainActivity.this, RingtoneService.class));
                        } catch (Exception e)
                        {
                            e.printStackTrace();
                        }
                        ringtonePlay = false;
                        ChangeTheme();
                        SaveServiceStatus();
                    } else {
                        // onCreateDialog is called directly only to build choiceDialog, and the
                        // Dialog it returns is discarded. show on the builder creates a new
                        // dialog, so the theme is read from the preferences on every press.
                        onCreateDialog(CHOICE_DIALOG);
                        choiceDialog.show();
                    }
                } else {
                    if (timerServiceWorking){
                        Log.d(TAG, "MainActivity: alarm button if timer work" + alarmServiceWorking + " timrer " + timerServiceWorking + " ringtone " + ringtonePlay + " timer run " + timerRun);
                        try {
                            // Unbinding a connection that is not bound throws
                            // IllegalArgumentException, as for a paused timer already unbound by
                            // the settings button. The catch lets stopService still run.
                            unbindService(sConn);
                        } catch (Exception e){
                            e.printStackTrace();
                        }
                        // The timer was started with startService, so unbinding alone would not
                        // end it; stopService does.
                        stopService(new Intent(MainActivity.this, TimerService.class));
                        timerServiceWorking = false;
                        timerRun = false;
                    } else {
                        Log.d(TAG, "MainActivity: alarm button if alarm work" + alarmServiceWorking + " timrer " + timerServiceWorking + " ringtone " + ringtonePlay + " timer run " + timerRun);
                        try {
                            // alarmServiceWorking is cleared after the try, so it is cleared even
                            // if stopService throws.
                            stopService(new Intent(MainActivity.this, AlarmService.class));
                            } catch (Exception e)
                            {
                                e.printStackTrace();
                            }alarmServiceWorking = false;
                    }
                    ChangeTheme();
                    SaveServiceStatus();

                }
            }
        });
        Log.d(TAG, "MainActivity: onCreate();");
    }

    /**
     * Starts or stops WakeServise to match wake. onStart calls it right after LoadServiceStatus,
     * so it follows the persisted setting each time the activity becomes visible; stopping a
     * service that is not running has no effect.
     */
    public void CheckWake (){
        if (wake){
            startService(new Intent(MainActivity.this, WakeServise.class));
            Log.d(TAG, "Main activity CheckWake startService" );
        } else {
            stopService((new Intent(MainActivity.this, WakeServise.class)));
            Log.d(TAG, "Main activity CheckWake stopService" );
        }
    }

    /**
     * Reads the current date once per call, so weekday and date change only when onCreate or
     * ChangeTheme runs. Both patterns use the default locale; with English names they give, for
     * example, "Mon" and "5,Mar".
     */
    public void setDate(int colorText) {

        calendar = Calendar.getInstance();

        SimpleDateFormat dayWeekFormat = new SimpleDateFormat("EE");
        date = new Date();
        dayOfTheWeek = dayWeekFormat.format(date);
        SimpleDateFormat dateMonthFormat = new SimpleDateFormat("d,MMM");
        dateMonth = dateMonthFormat.format(date);

        dayWeekTextView.setText(dayOfTheWeek);
        dayWeekTextView.setTextColor(colorText);
        monthTextView.setText(dateMonth);
        monthTextView.setTextColor(colorText);

    }

    /**
     * Shows the ringing indicator and starts its animation only when the drawable is Animatable;
     * any other drawable is just shown.
     */
    public void AlarmIconStart() {

        alarmActive.setVisibility(View.VISIBLE);
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).start();
        }
    }

    /**
     * Stops the animation before hiding, the reverse of AlarmIconStart. ChangeTheme calls this
     * first on every redraw, so only its ringing branch turns the indicator back on.
     */
    public void AlarmIconStop() {
        if (drawable instanceof Animatable) {
            ((Animatable) drawable).stop();
        }
        alarmActive.setVisibility(View.INVISIBLE);
    }


    /* everything about timer service  */
    private ServiceConnection sConn;

    /**
     * BIND_AUTO_CREATE creates the service if needed, but the connection arrives later through
     * sConn. timerRun is set at once, so it means a binding was requested, and onStop and the
     * pause path use it to decide whether to unbind.
     */
    protected void bindTimer(){
        Intent bindTimerIntent = new Intent(this, TimerService.class);
        bindService(bindTimerIntent, sConn, BIND_AUTO_CREATE);
        timerRun = true;
    }

    @Override
    protected void onStop() { // when activity not visible
        // onStart binds a running timer again, so its binding is released here.
        if (timerRun) {
            try {
                unbindService(sConn);
            } catch (Exception e){
                e.printStackTrace();
            }
        }
        super.onStop();
        Log.d(TAG, "MainActivity: onStop()");
    }

    @Override
    protected void onDestroy() {
        if (mAdView != null) {
            mAdView.destroy();
        }
        super.onDestroy();
        Log.d(TAG, "MainActivity: onDestroy()");
    }


    /**
     * Parameters shadow the fields Hours, Minutes, Seconds and howMany, and the extras are filled
     * from the arguments. The service is started before it is bound, so it keeps running after
     * onStop unbinds it, until stopService in the alarm button ends it.
     */
    public void startTimerService(int Hours, int Minutes, int Seconds, long howMany) {
        startTimerServiceIntent = new Intent(this, TimerService.class);
        startTimerServiceIntent.putExtra("HowMany", howMany).putExtra("Hours", Hours).putExtra("Minutes", Minutes).putExtra("Seconds", Seconds);
        startService(startTimerServiceIntent);
        timerServiceWorking = true;
        bindTimer();
        if (wake) {
            startService(new Intent(MainActivity.this, WakeServise.class));
        }
        SaveServiceStatus();
        ChangeTheme();
    }

    /**
     * Stores the time of day first so SaveServiceStatus in startAlarmService persists it, then
     * turns it into a delay in howMany. The boot path passes the loaded fields, so they are stored
     * back unchanged.
     */
    private void startAlarmTime(int Hours, int Minutes){
        this.hours = Hours;
        this.minutes = Minutes;
        calculateTimeToStop(this.hours, this.minutes);
        startAlarmService(howMany, this.hours, this.minutes);
    }


    /**
     * Sends the delay and the time of day as "HowMany", "Hours" and "Minutes". Calling
     * startService on a service that is already running delivers the new intent to it rather than
     * creating a second instance.
     */
    public void startAlarmService(long HowMany, int Hours, int Minutes) {

        startAlarmServiceIntent = new Intent(MainActivity.this, AlarmService.class);
        startAlarmServiceIntent.putExtra("HowMany", HowMany).putExtra("Hours", Hours).putExtra("Minutes", Minutes);
        startAlarmServiceIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        startService(startAlarmServiceIntent);
        alarmServiceWorking = true;
        if (wake) {
            startService(new Intent(MainActivity.this, WakeServise.class));
        }
        ChangeTheme();
        SaveServiceStatus();
    }

    /**
     * Builds today's date at the requested hour and minute with seconds and milliseconds zeroed,
     * and stores its gap from now in howMany. At 14:20:30, a 14:25 alarm gives 270,000 ms, while
     * 14:20 has passed and moves to tomorrow, giving 86,370,000 ms. Adding a day keeps the
     * wall-clock time, so across a daylight saving change the delay includes the shift.
     */
    private void  calculateTimeToStop(int HoursDay, int MinuteDay){
        Calendar c = Calendar.getInstance();
        c.set(Calendar.HOUR_OF_DAY, HoursDay);
        c.set(Calendar.MINUTE, MinuteDay);
        c.set(Calendar.SECOND, 0);
        c.set(Calendar.MILLISECOND, 0);
        // a time already passed today means tomorrow
        if(c.getTimeInMillis() <= System.currentTimeMillis()) {
            c.add(Calendar.DAY_OF_MONTH, 1);
        }
        long timeUntillMillis = c.getTimeInMillis();
        howMany = timeUntillMillis - System.currentTimeMillis();
    }

    /**
     * Passes the saved color number, or 6 when none is saved, to AlarmFragment in the "color"
     * argument and shows it under the tag "timePicker". The activity takes the result as
     * AlarmFragment.OnCompleteListener, and its two-argument onComplete arms the alarm.
     */
    public void showAlarmDialog() {

        newFragment = new AlarmFragment();
        if (sp.getString("color", "").isEmpty()) {
            color = 6;
        } else {
            color = Integer.valueOf(sp.getString("color", ""));
        }

        Bundle arguments = new Bundle();
        arguments.putInt("color", color);
        newFragment.setArguments(arguments);
        newFragment.show(getFragmentManager(), "timePicker");

    }

    /**
     * Works like showAlarmDialog, but for TimerFragment under the tag "numberPicker". The result
     * is taken by the three-argument onComplete, which starts the timer.
     */
    public void showTimerDialog() {
        newFragment = new TimerFragment();
        if (sp.getString("color", "").isEmpty()) {
            color = 6;
        } else {
            color = Integer.valueOf(sp.getString("color", ""));
        }

        Bundle arguments = new Bundle();
        arguments.putInt("color", color);
        newFragment.setArguments(arguments);
        newFragment.show(getFragmentManager(), "numberPicker");

    }

    /**
     * Maps the saved color number to one of four dialog styles, for example 5 to green and 8 to
     * blue, using 6 when nothing is saved. A number outside 1 to 11 passes the switch unchanged
     * and reaches AlertDialog.Builder as the theme argument. So does a value left in clr when
     * parsing fails.
     */
    @Override
    public Dialog onCreateDialog(int id) {
        if (id == CHOICE_DIALOG) {
            if (!sp.getString("color", "").isEmpty()) {
                try {
                    clr = Integer.valueOf(sp.getString("color", ""));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            } else {
                clr = 6;
            }

            switch (clr) {

                case 1:
                    clr =   R.style.MyDialogThemeRed;
                    break;
                case 2:
                    clr =  R.style.MyDialogThemeBlue;
                    break;
                case 3:
                    clr = R.style.MyDialogThemeGreen;
                    break;
                case 4:
                    clr = R.style.MyDialogThemeWhite;
                    break;
                case 5:
                    clr = R.style.MyDialogThemeGreen;
                    break;
                case 6:
                    clr = R.style.MyDialogThemeWhite;
                    break;
                case 7:
                    clr = R.style.MyDialogThemeRed;
                    break;
                case 8:
                    clr =  R.style.MyDialogThemeBlue;
                    break;
                case 9:
                    clr = R.style.MyDialogThemeRed;
                    break;
                case 10:
                    clr = R.style.MyDialogThemeBlue;
                    break;
                case 11:
                    clr =   R.style.MyDialogThemeWhite;
                    break;
            }

            // Both buttons share choiceDilogClickListenner, which tells them apart by the which
            // argument.
            choiceDialog = new AlertDialog.Builder(this, clr);
            choiceDialog.setPositiveButton(R.string.set_alarm, choiceDilogClickListenner);
            choiceDialog.setNegativeButton(R.string.set_timer, choiceDilogClickListenner);
            return choiceDialog.create();
        } else {
            return super.onCreateDialog(id);
        }
    }

    /**
     * Positive opens the alarm time picker and negative opens the timer picker; no neutral button
     * is set, and any other value falls through the switch.
     */
    DialogInterface.OnClickListener choiceDilogClickListenner = new DialogInterface.OnClickListener() {
        public void onClick(DialogInterface dialog, int which) {
            switch (which) {
                case Dialog.BUTTON_POSITIVE:
                    showAlarmDialog();
                    break;

                case Dialog.BUTTON_NEGATIVE:
                    showTimerDialog();
                    break;
            }
        }
    };

    /**
     * Redraws everything that depends on the color setting and the run flags. It first re-enables
     * settings and stops the ringing indicator. Then it sets text colors, a new ClockBackground
     * and the date, picks icons by state in a fixed priority (timer, armed alarm, idle, ringing),
     * and inserts a freshly inflated clock layout at index. It changes no flag, so callers must
     * update the flags before calling it.
     */
    public void ChangeTheme() {
        settingsButton.setClickable(true);
        AlarmIconStop();

        // An empty or missing "color" preference takes the final else branch, which draws the same
        // white look as color 6 without touching COLOR_BACKGROUND.
        if (!sp.getString("color", "").isEmpty()) {
            try {
                COLOR_BACKGROUND = Integer.valueOf(sp.getString("color", ""));
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
            DAY_VIEW = sp.getBoolean("dayView", false);

            // Color numbers map to text color and clock layout: 1 red with clock_layout_red; 2
            // blue; 3 green; 4 white; 5 green with green_red; 6 white with white_red; 7 red with
            // red_green; 8 blue with blue_white; 9 red with red_white; 10 blue with blue_red; 11
            // dark gray with white shadow and gray icons. Any other number matches no case and
            // leaves the screen as it was.
            switch (COLOR_BACKGROUND) {

                case 1:
                    timeTextView.setTextColor(Color.RED);
                    chargeTextView.setTextColor(Color.RED);
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    // The old clock view is removed before the state branch and the new one is
                    // added after it, so once the case ends clockView refers to the view that is
                    // now in parent.
                    parent.removeView(clockView);
                // setDate reads the date again, so a theme change also refreshes the weekday and
                // the date.
                setDate(Color.RED);
                // The timer state is checked before the alarm, then idle, then ringing; the alarm
                // button handler uses the same order, checking the timer before the alarm.
                if(timerServiceWorking){
                    if (timerRun) {
                        alarmButton.setImageResource(R.drawable.timer_off_red_24dp);
                        settingsButton.setImageResource(R.drawable.pause_red_44dp);
                    } else {
                        alarmButton.setImageResource(R.drawable.timer_off_red_24dp);
                        settingsButton.setImageResource(R.drawable.play_arrow_red_44dp);
                        // For a paused timer the last saved hms text is shown in the time view; a
                        // null hms, as on a first run, gives empty text.
                        timeTextView.setText(hms);
                    }
                } else if (alarmServiceWorking) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_off_red_44dp);
                        settingsButton.setImageResource(R.drawable.settings_red_44dp);
                } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_red_44dp);
                        settingsButton.setImageResource(R.drawable.settings_red_44dp);
                    }
                else {
                        alarmButton.setImageResource(R.drawable.notification_off_red_44dp);
                        settingsButton.setImageResource(R.drawable.settings_red_44dp);
                        // While ringing, settings is disabled so its timer branches cannot run,
                        // and AlarmIconStart shows the animated indicator.
                        settingsButton.setClickable(false);
                        AlarmIconStart();
                }
                        clockView = getLayoutInflater().inflate(R.layout.clock_layout_red, parent, false);
                        parent.addView(clockView, index);
                        clockView.setBackground(clockBackground);
                    break;


                case 2:
                    settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                    timeTextView.setTextColor(Color.BLUE);
                    chargeTextView.setTextColor(Color.BLUE);
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    parent.removeView(clockView);
                    // In cases 2, 8, 9, 10 and 11 the alarm button is moved to index before the
                    // new clock view is inserted there. It ends up directly after the clock view
                    // in parent's child order.
                    parent.removeView(alarmButton);
                    parent.addView(alarmButton, index);
                    setDate(Color.BLUE);
                    if(timerServiceWorking){
                        if (timerRun) {
                            alarmButton.setImageResource(R.drawable.timer_off_blue_24dp);
                            settingsButton.setImageResource(R.drawable.pause_blue_44dp);
                        } else {
                            alarmButton.setImageResource(R.drawable.timer_off_blue_24dp);
                            settingsButton.setImageResource(R.drawable.play_arrow_blue_44dp);
                            timeTextView.setText(hms);
                        }
                    } else if (alarmServiceWorking) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_off_blue_44dp);
                        settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                    } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_blue_44dp);
                        settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                    } else {
                        alarmButton.setImageResource(R.drawable.notification_off_blue_44dp);
                        settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                        settingsButton.setClickable(false);
                        AlarmIconStart();
                    }

                    clockView = getLayoutInflater().inflate(R.layout.clock_layout_blue, parent, false);
                    parent.addView(clockView, index);
                    clockView.setBackground(clockBackground);

                    break;

                case 3:
                    settingsButton.setImageResource(R.drawable.settings_green_44dp);
                    timeTextView.setTextColor(Color.GREEN);
                    chargeTextView.setTextColor(Color.GREEN);
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    parent.removeView(clockView);
                    setDate(Color.GREEN);

                    if(timerServiceWorking){
                        if (timerRun) {
                            alarmButton.setImageResource(R.drawable.timer_off_green_24dp);
                            settingsButton.setImageResource(R.drawable.pause_green_44dp);
                        } else {
                            alarmButton.setImageResource(R.drawable.timer_off_green_24dp);
                            settingsButton.setImageResource(R.drawable.play_arrow_green_44dp);
                            timeTextView.setText(hms);
                        }
                    } else if (alarmServiceWorking) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_off_green_44dp);
                        settingsButton.setImageResource(R.drawable.settings_green_44dp);
                    } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_green_44dp);
                        settingsButton.setImageResource(R.drawable.settings_green_44dp);
                    }
                    else {
                        alarmButton.setImageResource(R.drawable.notification_off_green_44dp);
                        settingsButton.setImageResource(R.drawable.settings_green_44dp);
                        settingsButton.setClickable(false);
                        AlarmIconStart();
                    }
                    clockView = getLayoutInflater().inflate(R.layout.clock_layout_green, parent, false);
                    parent.addView(clockView, index);
                    clockView.setBackground(clockBackground);

                    break;

                case 4:
                    settingsButton.setImageResource(R.drawable.settings_white_44dp);
                    timeTextView.setTextColor(Color.WHITE);
                    chargeTextView.setTextColor(Color.WHITE);
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    parent.removeView(clockView);
                    setDate(Color.WHITE);

                    if(timerServiceWorking){
                        if (timerRun) {
                            alarmButton.setImageResource(R.drawable.timer_off_white_24dp);
                            settingsButton.setImageResource(R.drawable.pause_white_44dp);
                        } else {
                            alarmButton.setImageResource(R.drawable.timer_off_white_24dp);
                            settingsButton.setImageResource(R.drawable.play_arrow_white_44dp);
                            timeTextView.setText(hms);
                        }
                    } else  if (alarmServiceWorking) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_off_white_44dp);
                        settingsButton.setImageResource(R.drawable.settings_white_44dp);
                    } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_white_44dp);
                        settingsButton.setImageResource(R.drawable.settings_white_44dp);
                    }
                    else {
                        alarmButton.setImageResource(R.drawable.notification_off_white_44dp);
                        settingsButton.setImageResource(R.drawable.settings_white_44dp);
                        settingsButton.setClickable(false);
                        AlarmIconStart();
                    }
                    // clockView remove, change color, add
                    clockView = getLayoutInflater().inflate(R.layout.clock_layout_white, parent, false);
                    parent.addView(clockView, index);
                    clockView.setBackground(clockBackground);

                    break;

                case 5:

                    settingsButton.setImageResource(R.drawable.settings_green_44dp);
                    timeTextView.setTextColor(Color.GREEN);
                    chargeTextView.setTextColor(Color.GREEN);
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    parent.removeView(clockView);
                    setDate(Color.GREEN);
                    if(timerServiceWorking){
                        if (timerRun) {
                            alarmButton.setImageResource(R.drawable.timer_off_green_24dp);
                            settingsButton.setImageResource(R.drawable.pause_green_44dp);
                        } else {
                            alarmButton.setImageResource(R.drawable.timer_off_green_24dp);
                            settingsButton.setImageResource(R.drawable.play_arrow_green_44dp);
                            timeTextView.setText(hms);

                        }
                    } else if (alarmServiceWorking) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_off_green_44dp);
                        settingsButton.setImageResource(R.drawable.settings_green_44dp);
                    } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_green_44dp);
                        settingsButton.setImageResource(R.drawable.settings_green_44dp);
                    } else {

                        alarmButton.setImageResource(R.drawable.notification_off_green_44dp);
                        settingsButton.setImageResource(R.drawable.settings_green_44dp);
                        settingsButton.setClickable(false);
                        AlarmIconStart();

                    }

                    clockView = getLayoutInflater().inflate(R.layout.clock_layout_green_red, parent, false);
                    parent.addView(clockView, index);
                    clockView.setBackground(clockBackground);

                    break;

                case 6:
                    settingsButton.setImageResource(R.drawable.settings_white_44dp);
                    timeTextView.setTextColor(Color.WHITE);
                    chargeTextView.setTextColor(Color.WHITE);
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    parent.removeView(clockView);
                    setDate(Color.WHITE);
                    if(timerServiceWorking){
                        if (timerRun) {
                            alarmButton.setImageResource(R.drawable.timer_off_white_24dp);
                            settingsButton.setImageResource(R.drawable.pause_white_44dp);
                        } else {
                            alarmButton.setImageResource(R.drawable.timer_off_white_24dp);
                            settingsButton.setImageResource(R.drawable.play_arrow_white_44dp);
                            timeTextView.setText(hms);
                        }
                    } else if (alarmServiceWorking) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_off_white_44dp);
                        settingsButton.setImageResource(R.drawable.settings_white_44dp);
                    } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_white_44dp);
                        settingsButton.setImageResource(R.drawable.settings_white_44dp);
                    }
                    else {
                        alarmButton.setImageResource(R.drawable.notification_off_white_44dp);
                        settingsButton.setImageResource(R.drawable.settings_white_44dp);
                        settingsButton.setClickable(false);
                        AlarmIconStart();
                    }
                    clockView = getLayoutInflater().inflate(R.layout.clock_layout_white_red, parent, false);
                    parent.addView(clockView, index);
                    clockView.setBackground(clockBackground);

                    break;

                case 7:

                    settingsButton.setImageResource(R.drawable.settings_red_44dp);
                    timeTextView.setTextColor(Color.RED);
                    chargeTextView.setTextColor(Color.RED);
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    parent.removeView(clockView);
                    setDate(Color.RED);
                    if (alarmServiceWorking) {
                        alarmButton.setImageResource(R.drawable.notification_off_red_44dp);
                    } else {
                        alarmButton.setImageResource(R.drawable.notification_red_44dp);
                    }
                    if(timerServiceWorking){
                        if (timerRun) {
                            alarmButton.setImageResource(R.drawable.timer_off_red_24dp);
                            settingsButton.setImageResource(R.drawable.pause_red_44dp);
                        } else {
                            alarmButton.setImageResource(R.drawable.timer_off_red_24dp);
                            settingsButton.setImageResource(R.drawable.play_arrow_red_44dp);
                            timeTextView.setText(hms);
                        }
                    } else if (alarmServiceWorking) {
                            alarmButton.setImageResource(R.drawable.ic_alarm_off_red_44dp);
                            settingsButton.setImageResource(R.drawable.settings_red_44dp);
                    } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_red_44dp);
                        settingsButton.setImageResource(R.drawable.settings_red_44dp);
                    }
                    else {
                        alarmButton.setImageResource(R.drawable.notification_off_red_44dp);
                        settingsButton.setImageResource(R.drawable.settings_red_44dp);
                        settingsButton.setClickable(false);
                        AlarmIconStart();
                    }

                    clockView = getLayoutInflater().inflate(R.layout.clock_layout_red_green, parent, false);
                    parent.addView(clockView, index);
                    clockView.setBackground(clockBackground);



                    break;


                case 8:

                    settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                    timeTextView.setTextColor(Color.BLUE);
                    chargeTextView.setTextColor(Color.BLUE);
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    parent.removeView(clockView);
                    parent.removeView(alarmButton);
                    parent.addView(alarmButton, index);
                    setDate(Color.BLUE);
                    if(timerServiceWorking){
                        if (timerRun) {
                            alarmButton.setImageResource(R.drawable.timer_off_blue_24dp);
                            settingsButton.setImageResource(R.drawable.pause_blue_44dp);
                        } else {
                            alarmButton.setImageResource(R.drawable.timer_off_blue_24dp);
                            settingsButton.setImageResource(R.drawable.play_arrow_blue_44dp);
                            timeTextView.setText(hms);
                        }
                    } else if (alarmServiceWorking) {
                            alarmButton.setImageResource(R.drawable.ic_alarm_off_blue_44dp);
                            settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                    } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_blue_44dp);
                        settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                    }
                    else {
                        alarmButton.setImageResource(R.drawable.notification_off_blue_44dp);
                        settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                        settingsButton.setClickable(false);
                        AlarmIconStart();
                    }
                    clockView = getLayoutInflater().inflate(R.layout.clock_layout_blue_white, parent, false);
                    parent.addView(clockView, index);
                    clockView.setBackground(clockBackground);

                    break;
                case 9:
                    settingsButton.setImageResource(R.drawable.settings_red_44dp);
                    timeTextView.setTextColor(Color.RED);
                    chargeTextView.setTextColor(Color.RED);
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    parent.removeView(clockView);
                    parent.removeView(alarmButton);
                    parent.addView(alarmButton, index);
                    setDate(Color.RED);
                    if(timerServiceWorking){
                        if (timerRun) {
                            alarmButton.setImageResource(R.drawable.timer_off_red_24dp);
                            settingsButton.setImageResource(R.drawable.pause_red_44dp);
                        } else {
                            alarmButton.setImageResource(R.drawable.timer_off_red_24dp);
                            settingsButton.setImageResource(R.drawable.play_arrow_red_44dp);
                            timeTextView.setText(hms);
                        }
                    } else if (alarmServiceWorking) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_off_red_44dp);
                        settingsButton.setImageResource(R.drawable.settings_red_44dp);
                    } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_red_44dp);
                        settingsButton.setImageResource(R.drawable.settings_red_44dp);
                    }
                    else {
                        alarmButton.setImageResource(R.drawable.notification_off_red_44dp);
                        settingsButton.setImageResource(R.drawable.settings_red_44dp);
                        settingsButton.setClickable(false);
                        AlarmIconStart();
                    }
                    clockView = getLayoutInflater().inflate(R.layout.clock_layout_red_white, parent, false);
                    parent.addView(clockView, index);
                    clockView.setBackground(clockBackground);

                    break;
                case 10:
                    settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                    timeTextView.setTextColor(Color.BLUE);
                    chargeTextView.setTextColor(Color.BLUE);
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    parent.removeView(clockView);
                    parent.removeView(alarmButton);
                    parent.addView(alarmButton, index);
                    setDate(Color.BLUE);
                    if(timerServiceWorking){
                        if (timerRun) {
                            alarmButton.setImageResource(R.drawable.timer_off_blue_24dp);
                            settingsButton.setImageResource(R.drawable.pause_blue_44dp);

                        } else {
                            alarmButton.setImageResource(R.drawable.timer_off_blue_24dp);
                            settingsButton.setImageResource(R.drawable.play_arrow_blue_44dp);
                            timeTextView.setText(hms);
                        }
                    } else if (alarmServiceWorking) {
                            alarmButton.setImageResource(R.drawable.ic_alarm_off_blue_44dp);
                            settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                    } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_blue_44dp);
                        settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                    } else {
                        alarmButton.setImageResource(R.drawable.notification_off_blue_44dp);
                        settingsButton.setImageResource(R.drawable.settings_blue_44dp);
                        settingsButton.setClickable(false);
                        AlarmIconStart();
                    }
                    clockView = getLayoutInflater().inflate(R.layout.clock_layout_blue_red, parent, false);
                    parent.addView(clockView, index);
                    clockView.setBackground(clockBackground);

                    break;
                case 11:
                    settingsButton.setImageResource(R.drawable.settings_gray_44dp);
                    timeTextView.setTextColor(Color.DKGRAY);
                    chargeTextView.setTextColor(Color.DKGRAY);
                    // Case 11 is the only one with a white shadow, set against its dark gray text.
                    timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.WHITE);
                    clockBackground = new ClockBackground(COLOR_BACKGROUND);
                    parent.removeView(clockView);
                    parent.removeView(alarmButton);
                    parent.addView(alarmButton, index);
                    setDate(Color.DKGRAY);
                    if(timerServiceWorking){
                        if (timerRun) {
                            alarmButton.setImageResource(R.drawable.timer_off_gray_24dp);
                            settingsButton.setImageResource(R.drawable.pause_gray_44dp);

                        } else {
                            alarmButton.setImageResource(R.drawable.timer_off_gray_24dp);
                            settingsButton.setImageResource(R.drawable.play_arrow_gray_44dp);
                            timeTextView.setText(hms);
                        }
                    } else if (alarmServiceWorking) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_off_gray_44dp);
                        settingsButton.setImageResource(R.drawable.settings_gray_44dp);
                    } else  if (!ringtonePlay) {
                        alarmButton.setImageResource(R.drawable.ic_alarm_gray_44dp);
                        settingsButton.setImageResource(R.drawable.settings_gray_44dp);
                    }
                    else {
                        alarmButton.setImageResource(R.drawable.notification_off_gray_44dp);
                        settingsButton.setImageResource(R.drawable.settings_gray_44dp);
                        settingsButton.setClickable(false);
                        AlarmIconStart();
                    }
                    clockView = getLayoutInflater().inflate(R.layout.clock_layout_gray, parent, false);
                    parent.addView(clockView, index);
                    clockView.setBackground(clockBackground);


                    break;

            }

        } else {

            // Default look: the same as case 6, except that the settings icon is set only by the
            // state branch and ClockBackground is given 6 directly.
            timeTextView.setTextColor(Color.WHITE);
            chargeTextView.setTextColor(Color.WHITE);
            timeTextView.setShadowLayer(7.5f, 7.0f, 7.0f, Color.BLACK);
            clockBackground = new ClockBackground(6);
            parent.removeView(clockView);
            setDate(Color.WHITE);
            if (timerServiceWorking) {
                if (timerRun) {
                    alarmButton.setImageResource(R.drawable.timer_off_white_24dp);
                    settingsButton.setImageResource(R.drawable.pause_white_44dp);
                } else {
                    alarmButton.setImageResource(R.drawable.timer_off_white_24dp);
                    settingsButton.setImageResource(R.drawable.play_arrow_white_44dp);
                    timeTextView.setText(hms);
                }
            } else if (alarmServiceWorking){
                alarmButton.setImageResource(R.drawable.ic_alarm_off_white_44dp);
                settingsButton.setImageResource(R.drawable.settings_white_44dp);
            } else  if (!ringtonePlay) {
                alarmButton.setImageResource(R.drawable.ic_alarm_white_44dp);
                settingsButton.setImageResource(R.drawable.settings_white_44dp);
            } else {

                alarmButton.setImageResource(R.drawable.notification_off_white_44dp);
                settingsButton.setImageResource(R.drawable.settings_white_44dp);
                settingsButton.setClickable(false);
                AlarmIconStart();
            }
            clockView = getLayoutInflater().inflate(R.layout.clock_layout_white_red, parent, false);
            parent.addView(clockView, index);
            clockView.setBackground(clockBackground);

        }
        Log.d(TAG, "MainActivity: Change Theme" + hms);
    }

    /**
     * Writes every field from memory, so a caller whose fields may be stale must call
     * LoadServiceStatus first, as onPause and the receiver launches do. A null hms is stored as
     * absent and reads back as null. "wake" goes to the default preferences and the rest to
     * SERVICE_STATUS; both commits write synchronously on the calling thread.
     */
    public void SaveServiceStatus() {
        SharedPreferences shrPref = getSharedPreferences(SERVICE_STATUS, Activity.MODE_PRIVATE);
        SharedPreferences.Editor editor = shrPref.edit();
        editor.putBoolean("status", alarmServiceWorking);
        editor.putBoolean("statusTimer", timerServiceWorking);
        editor.putBoolean("timerRun", timerRun);
        editor.putLong("timerCancelTime", timerCancelTime);
        editor.putString("HMS", hms);
        editor.putBoolean("ringtoneStatus", ringtonePlay);
        editor.putLong("HowMany", howMany);
        editor.putInt("Hours",hours);
        editor.putInt("Minutes", minutes);

        SharedPreferences.Editor spEditor = sp.edit();
        spEditor.putBoolean("wake", wake);

        editor.commit();
        spEditor.commit();
        Log.d(TAG, "MainActivity: Save Service Status " + "ringtone " + ringtonePlay + " alarm service working " + alarmServiceWorking + " timer service working " + timerServiceWorking + " timer run " + timerRun + "hms" + hms);

    }

    /**
     * Missing keys give false, 0 or null, so on a first run every flag is off and ChangeTheme
     * shows the idle state.
     */
    public void LoadServiceStatus() {
        SharedPreferences shrPref = getSharedPreferences(SERVICE_STATUS, Activity.MODE_PRIVATE);
        alarmServiceWorking = shrPref.getBoolean("status", false);
        timerServiceWorking = shrPref.getBoolean("statusTimer", false);
        timerRun = shrPref.getBoolean("timerRun", false);
        timerCancelTime = shrPref.getLong("timerCancelTime", 0);
        hms = shrPref.getString("HMS", null);
        ringtonePlay = shrPref.getBoolean("ringtoneStatus", false);
        howMany = shrPref.getLong("HowMany", 0);
        hours = shrPref.getInt("Hours", 0);
        minutes = shrPref.getInt("Minutes", 0);
        wake = sp.getBoolean("wake", false);
        Log.d(TAG, "MainActivity: Load Service Status " + "ringtone " + ringtonePlay + " alarm service working " + alarmServiceWorking + " timer service working " + timerServiceWorking + " timer run " + timerRun + " hms" + hms);

    }

    @Override
    public void onComplete(int hours, int minutes) {
        this.Hours = hours;
        this.Minutes = minutes;
        startAlarmTime(this.Hours, this.Minutes);
        Log.d(TAG, "MainActivity: onComplite(alarm)");
    }

    @Override
    public void onComplete(int hours, int minutes, int seconds) {
        this.Hours = hours;
        this.Minutes = minutes;
        this.Seconds = seconds;
        long h = TimeUnit.HOURS.toMillis(this.Hours);
        long m = TimeUnit.MINUTES.toMillis(Minutes);
        long s = TimeUnit.SECONDS.toMillis(Seconds);
        howMany = h + m + s;
        startTimerService(this.Hours, this.Minutes, this.Seconds, howMany);
        Log.d(TAG, "MainActivity: onComplite(timer)");

    }

    @Override
    protected void onStart() {
        LoadServiceStatus();
        CheckWake();
        ChangeTheme();
        if (timerRun) {
            try {
                // bindTimer sets timerRun to true, which it already is inside this branch.
                bindTimer();
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (alarmServiceWorking) {}

            if(timerServiceWorking) {

            }

        }
        super.onStart();
        Log.d(TAG, "MainActivity: onStart()");
    }

    @Override
    protected void onResume() {
        if (mAdView != null) {
            mAdView.resume();
        }
        registerReceiver(br, intFilt);
        super.onResume();
        Log.d(TAG, "MainActivity: onResume()");
    }

    @Override
    public void onBackPressed() {
        if (!ringtonePlay) {
            super.onBackPressed();
        }
    }

    @Override
    protected void onPause() {
        LoadServiceStatus();
        try {
            unregisterReceiver(br);
            Log.d(TAG, "MainActivity: onStop() unregister receiver");
        } catch (Exception e){
            e.printStackTrace();
        }
        SaveServiceStatus();
        ChangeTheme();
        if (mAdView != null) {
            mAdView.pause();
        }
        super.onPause();
        Log.d(TAG, "MainActivity: onPause()");
    }
}
