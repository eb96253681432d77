/*
 * Handles the alarm broadcast scheduled by AlarmService by opening MainActivity with the boolean
 * extra "AlarmReceiver" set to true.
 */
package com.lordenor.max.myclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AlarmReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.example.max.nightclock.alarm_receiver";
    public static final String TAG = "TestClass";

    @Override
            public void onReceive(Context context, Intent intent) {


            //Bring up the main activity flagged as triggered by the alarm
            Intent statusIntent=new Intent(context,MainActivity.class);
            statusIntent.putExtra("AlarmReceiver",true);
            // NEW_TASK is needed to start an activity from a receiver; CLEAR_TOP reuses a running
            // MainActivity by removing the activities above it.
            statusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(statusIntent);
            Log.d(TAG,"alarm receiver alarm start action alarm receiver");

    }

}
