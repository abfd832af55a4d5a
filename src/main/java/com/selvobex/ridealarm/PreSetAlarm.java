/*
 * Runs on the IntentService worker thread, reads the alarm id extra (-2 when absent) and passes it
 * to SetAlarm.setAlarm, built with this service as context.
 */
package com.selvobex.ridealarm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

public class PreSetAlarm extends IntentService {
    long id;
    public PreSetAlarm() {
        super("PreSetAlarm");
    }



    @Override
    protected void onHandleIntent(Intent intent) {
        id = intent.getLongExtra("id", -2);
        Log.i("BAS", "preSetAlarm running");
        SetAlarm setAlarm = new SetAlarm(this);
        setAlarm.setAlarm(id);

    }
}
