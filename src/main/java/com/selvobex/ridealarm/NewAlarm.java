package com.selvobex.ridealarm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Opened by the new alarm button on the home screen: the user picks a simple or a travel alarm.
 */
public class NewAlarm extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_alarm);
    }

    public void simpleAlarm(View v) {
        startActivity(new Intent(this, SimpleAlarm.class));
    }

    /**
     * Each button opens its alarm screen on top of this one, so back returns here.
     */
    public void travelAlarm(View v) {
        startActivity(new Intent(this, TravelAlarm.class));
    }
}
