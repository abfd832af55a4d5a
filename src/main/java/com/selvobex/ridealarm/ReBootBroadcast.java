/*
 * Re-arms alarms when this broadcast arrives. It fetches the alarm ids from
 * RideAlarmDBAdapter.getOnOff and calls SetAlarm.setAlarm for each one, using the application
 * context for both.
 */
package com.selvobex.ridealarm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.List;

public class ReBootBroadcast extends BroadcastReceiver{
    List<Long> list;
    long id;
    int i=0;
    RideAlarmDBAdapter rideAlarmDBAdapter;
    SetAlarm setAlarm;
    @Override
    public void onReceive(final Context context, final Intent intent) {
        final Context appContext= context.getApplicationContext();

        Log.i("BAS","onReceive under ReBootBroadcast called");

        rideAlarmDBAdapter = new RideAlarmDBAdapter(appContext);
        list = rideAlarmDBAdapter.getOnOff();

        setAlarm = new SetAlarm(appContext);
        Log.i("BAS", "appContext from ReBootBroadcast: " + appContext.toString());

        // The emptiness check guards the do-while, which reads list.get(0) before testing; with
        // two ids, i takes 0 then 1 and stops at 2.
        if (!list.isEmpty()) {
            do {
                id = list.get(i);
                Log.i("BAS", "tried to set alarm id " + id);

                        setAlarm.setAlarm(id);
                i++;

            } while (i < list.size());
        }
        else
        {
            Log.i("BAS","no alarms ON");
        }
        list.clear();
    }
}
