package com.lordenor.max.myclock;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.PowerManager;
import android.util.Log;

public class WakeServise extends Service {
    PowerManager pm;
    PowerManager.WakeLock wl;
    public static final String TAG = "TestClass";
    public WakeServise() {
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        pm = (PowerManager)getSystemService(POWER_SERVICE);
        // FULL_WAKE_LOCK keeps the screen and CPU on. It is acquired without a timeout and is held
        // until onDestroy; a lock from an earlier start is released first, so one is held.
        if (wl != null) wl.release();
        wl = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "My Tag");
        wl.acquire();
        Log.d(TAG,"WakeService: onStartCommand;");
        // The service is not recreated after the system kills it.
        return START_NOT_STICKY;

    }

    @Override
    public IBinder onBind (Intent intent) {
        // TODO: Return the communication channel to the service.
        throw new UnsupportedOperationException("Not yet implemented");
    }
    @Override
    public void onDestroy()
    {
        wl.release();
        Log.d(TAG,"WakeService: onDestroy;");

    }
}
