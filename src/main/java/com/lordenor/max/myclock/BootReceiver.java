/*
 * When the device finishes booting, opens MainActivity with the boolean extra "AlarmReceiverBoot"
 * set to true, so it can tell it was started after a boot. AlarmService enables this receiver
 * while an alarm is set and disables it when the alarm is cancelled.
 */
package com.lordenor.max.myclock;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class BootReceiver extends BroadcastReceiver {

    public static final String TAG = "TestClass";

    public BootReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            if (intent.getAction().equals(Intent.ACTION_BOOT_COMPLETED)){
                Log.d(TAG,"alarm receiver action boot completed start");

                Intent statusIntent=new Intent(context, MainActivity.class);
                statusIntent.putExtra("AlarmReceiverBoot",true);
                // NEW_TASK is required to start an activity from a receiver context.
                statusIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(statusIntent);
                Log.d(TAG,"alarm receiver action boot completed");
            }
        }
        catch (Exception e){
            // Any exception is printed and ignored.
            e.printStackTrace();

        }
    }
}
