/*
 * Plays the device's default sound once and shows an alarm toast, without touching the database or
 * opening any screen.
 */
package com.selvobex.ridealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

public class AlarmReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent){
        Log.i("BAS","context is "+context);
        Log.i("BAS","AlarmReceiver running");
        Uri notification = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALL);
        Ringtone r = RingtoneManager.getRingtone(context, notification);
        // play() starts the sound and returns; nothing here keeps the Ringtone or stops it.
        r.play();
        Toast.makeText(context,"ALARM ALARM ALARM",Toast.LENGTH_LONG).show();
    }

}
