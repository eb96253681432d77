/*
 * Plays the device's default alarm ringtone when started and stops it when the service is
 * destroyed.
 */
package com.lordenor.max.myclock;

import android.app.Service;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.IBinder;

public class RingtoneService extends Service {
    Uri ringtoneUri;
    private Ringtone ringtone;


    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // A ringtone from an earlier start is stopped first, so onDestroy stops the one playing.
        if (ringtone != null) ringtone.stop();
        ringtoneUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
        ringtone=RingtoneManager.getRingtone(this,ringtoneUri);
        ringtone.play();
        // If the system kills the service it is not restarted, so the ringing does not start again
        // by itself.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        ringtone.stop();
    }
}
