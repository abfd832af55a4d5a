/*
 * Last step of setting up a ride alarm: shows the fastest drive time and an editable expected
 * travel time, works out when the alarm will ring, then stores and schedules the alarm. onCreate
 * reads the alarm from the launching intent's extras. confirm finds the next selected weekday for
 * the arrival time, subtracts preparation and travel minutes and shows the result. save writes the
 * row through RideAlarmDBAdapter, passes its id to SetAlarm and returns to MainActivity. save
 * relies on expect and ampm, which only confirm sets, so confirm must run first.
 */
package com.selvobex.ridealarm;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class DriveTime extends Activity{
    RideAlarmDBAdapter rideAlarmDBAdapter;
    SetAlarm setAlarm;
    TextView shortDrive;
    EditText traffic;
    TextView expectedText;
    TextView expectedAlarm;
    Button save;
    String display;
    long id;
    String dest;
    String startLoc;
    int fastTime;
    int expectTime;
    int expect;
    int hour ;
    int min;
    String ringtone;
    int prepTime;
    /**
     * Seven selected weekdays, indexed from Monday at 0 to Sunday at 6.
     */
    boolean[] days;
    Calendar cal;
    Calendar now;

    Context mContext;
    String ampm;
    int edit;
    int dow;
    AdView mAdView;
    Tracker mTracker;
    int displayHr;
    /**
     * True when the "format" preference asks for 24-hour time; then no AM or PM text is used.
     */
    Boolean formatID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drive_time);

        SharedPreferences hourFormat = getSharedPreferences("format",MODE_PRIVATE);
        formatID = hourFormat.getBoolean("hourFormat", false);

         rideAlarmDBAdapter = new RideAlarmDBAdapter(this);
         setAlarm = new SetAlarm();
        shortDrive = (TextView) findViewById(R.id.shortestDrive);
        traffic= (EditText) findViewById(R.id.editText);
        expectedText = (TextView) findViewById(R.id.expectedText);
        expectedAlarm = (TextView) findViewById(R.id.expTime);
        save = (Button) findViewById(R.id.button8);


        Intent intent = getIntent();
        edit = intent.getIntExtra("edit", -2);
        // An id of -2 marks a new alarm, which save inserts instead of updating.
        id = intent.getLongExtra("id", -2);
        hour = intent.getIntExtra("hour", 12);
        min = intent.getIntExtra("min", 30);
        ringtone = intent.getStringExtra("ringtone");
        prepTime = intent.getIntExtra("prepTime", 45);
        days = intent.getBooleanArrayExtra("days");
        dest = intent.getStringExtra("dest");
        startLoc = intent.getStringExtra("start");
        fastTime = intent.getIntExtra("fastTime", 30);
        expectTime = intent.getIntExtra("expectTime", 30);
        // The expected time never starts below the fastest one: a fastest time of 40 and an
        // expected time of 30 show 40 in the field.
        if(fastTime>expectTime){
            expectTime = fastTime;
        }


        shortDrive.setText(String.valueOf(fastTime));
        traffic.setText(String.valueOf(expectTime));

        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();

    }

    @Override
    protected void onResume() {
        super.onResume();
        mContext=this;
        AdRequest adRequest = new AdRequest.Builder().addTestDevice(AdRequest.DEVICE_ID_EMULATOR).build();

        mAdView = (AdView) this.findViewById(R.id.drive_time_ad);
        mAdView.loadAd(adRequest);
        String name = "DriveTime";
        Log.i("BAS", "Setting screen name: " + name);
        mTracker.setScreenName("Image~" + name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onPause() {
        super.onPause();
        mAdView.destroy();
    }

    public void confirm (View v){

        String traf= traffic.getText().toString();
        // A blank field falls back to the expected time from the intent, which onCreate may have
        // raised.
        if(TextUtils.isEmpty(traf)){
            expect=expectTime;
        }else {
            expect = Integer.parseInt(traf);
         }
        now = Calendar.getInstance();
        dow = now.get(Calendar.DAY_OF_WEEK);
        cal = Calendar.getInstance();
        Log.i("BAS", "CAL 1 " + cal);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.getTime();
        // If today's arrival time is still ahead, the search starts with today at offset 0. loop
        // counts days ahead and jumps to 88 to leave once a selected day is found; with no day
        // selected, the date stays today.
        if(cal.after(now)){
            int loop = 0;
            int x = 0;
            // days[] starts at Monday
            x = ((dow + 7 - 2) % 7);

            do{
                if(days[x]){
                    cal.add(Calendar.DATE,loop);
                    loop = 88;

                }else{
                    x++;
                    loop++;
                    x = x%7;
                }

            }while(loop<7);

        }else{
            Log.i("BAS", "cal is NOT after now");
            // Otherwise the search starts with tomorrow at offset 1, so a time that has passed
            // never rings today. Example: now is Wednesday 09:00 (dow 4, index 2), arrival is
            // 08:00 and only Friday (index 4) is selected. Index 3 is skipped and index 4 matches
            // at loop 2, giving Friday 08:00. With only Wednesday selected, the loop reaches index
            // 2 at loop 7, one week later.
            int loop = 1;
            int x = 0;
            x = (dow + 7 - 2) % 7;
            x++;
            x = x%7;
           do{

                if(days[x]){

                    cal.add(Calendar.DATE,loop);
                    loop = 99;

                }else{
                    x++;
                    loop++;
                    x = x%7;
                }

            }while(loop<8);

        // With no day selected the loop ends at 8, and the alarm falls on tomorrow.
        if(loop ==8){
            cal.add(Calendar.DATE,1);
        }


           }
        // AM or PM is taken from the arrival hour, before the subtraction below, because save
        // stores the arrival time together with this label: 0 to 11 give AM and 12 to 23 give PM.
        int hourForAmPm = cal.get(Calendar.HOUR_OF_DAY);

        if(formatID){
            ampm = "";
        }else if (hourForAmPm == 0) {

            ampm = getResources().getString(R.string.am);
        } else if (hourForAmPm < 12) {
            ampm = getResources().getString(R.string.am);

         } else if (hourForAmPm == 12) {
            ampm = getResources().getString(R.string.pm);


        } else {
            ampm = getResources().getString(R.string.pm);

        }

        // Ring time is arrival minus preparation minus travel. Arrival Friday 08:00 with 45 and 30
        // minutes gives Friday 06:45, and Calendar moves to the day before when the result crosses
        // midnight.
        cal.add(Calendar.MINUTE, -prepTime);
        cal.add(Calendar.MINUTE, -expect);
        cal.getTime();
        Log.i("BAS", "DisplayName " + cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.SHORT,Locale.getDefault()));
        displayHr = cal.get(Calendar.HOUR_OF_DAY);
        // For 12-hour display, 0 becomes 12, 13 to 23 lose 12, and 12 stays 12.
        if(!formatID){
            if(displayHr==0){
                displayHr=12;
            }else if (displayHr>=12){
                if(displayHr!=12){
                    displayHr=displayHr-12;
                }

            }
        }
        SimpleDateFormat dayFormat = new SimpleDateFormat("EEEE", Locale.getDefault());
        String day = dayFormat.format(cal.getTime());
        int minute = cal.get(Calendar.MINUTE);
        String minString = String.valueOf(cal.get(Calendar.MINUTE));
        if(minute <10){
            minString = "0"+minString;
        }
 // 24-hour text reads like "Friday 6 : 45"; 12-hour text adds the locale's AM or PM marker.
 if(formatID){
     display = day + " " + cal.get(Calendar.HOUR_OF_DAY) + " : " + minString;
 }else{
     display = cal.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG,Locale.getDefault()) +  " "+  displayHr + " : " + minString + " " + cal.getDisplayName(Calendar.AM_PM, Calendar.SHORT, Locale.getDefault());
 }



        expectedText.setVisibility(View.VISIBLE);

        expectedAlarm.setText(display);

        expectedAlarm.setVisibility(View.VISIBLE);

        save.setVisibility(View.VISIBLE);
    }

    /**
     * Stores the arrival hour and minute, not the ring time. The Monday-first days array is spread
     * into separate sun to sat columns. The stored travel time is the one confirm took from the field.
     */
    public void save (View v){
        boolean alarmtype = false;
        boolean sunBool= days[6];
        boolean monBool= days[0];
        boolean tuesBool= days[1];
        boolean wedsBool= days[2];
        boolean thursBool= days[3];
        boolean friBool= days[4];
        boolean satBool= days[5];
        String notes = null;
        boolean turnOn = true;

        // A non-negative id from the intent updates that row. Otherwise the new row id from
        // insertData replaces id, so SetAlarm schedules the row just written.
        if(id>=0) {
            int rowsChanged = rideAlarmDBAdapter.updateRow(id, alarmtype, hour, min, ampm, sunBool, monBool, tuesBool,
                    wedsBool, thursBool, friBool, satBool, dest, startLoc, prepTime, fastTime, expect, ringtone, notes, turnOn);
            if (rowsChanged < 0) {
                Log.e("BAS", "UPDATE FAILED ");
            } else {
                Log.i("BAS", "update success!");
            }
        }else{
            id = rideAlarmDBAdapter.insertData(alarmtype, hour, min, ampm, sunBool, monBool, tuesBool,
                    wedsBool, thursBool, friBool, satBool, dest, startLoc, prepTime, fastTime, expect, ringtone, notes, turnOn);

            if (id < 0) {
                Log.e("BAS", "INSERT FAILED ");}else{
                Log.i("BAS", "insert success!");
            }
        }
        SetAlarm setAlarm = new SetAlarm();
        setAlarm.setAlarm(id);
        Intent intent = new Intent(DriveTime.this, MainActivity.class);
        // CLEAR_TOP removes activities above an existing MainActivity, so the main screen comes
        // back on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

    }
}
