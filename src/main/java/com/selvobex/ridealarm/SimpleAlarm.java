/*
 * Sets up a new or edited simple alarm. onCreate fills the time picker and the seven day toggles,
 * using 24-hour mode when the stored hour format asks for it, and takes values from the intent's
 * extras when edit is above zero. onClick opens the system ringtone picker, and onActivityResult
 * keeps the picked URI in ringtone. save reads the picker and works out the am/pm label. It then
 * inserts or updates the database row, with the id field choosing which, schedules the alarm
 * through SetAlarm and returns to the home screen. onResume reports the screen to the shared
 * analytics tracker.
 */
package com.selvobex.ridealarm;

import android.app.Activity;
import android.content.Intent;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

/**
 * The simple alarm screen, new or edited: time, weekdays and ringtone. Save stores the row (alarm
 * type true) and sets the clock alarm for the next chosen day.
 */
public class SimpleAlarm extends Activity implements View.OnClickListener {

    ToggleButton tbSun, tbMon, tbTue, tbWed, tbThur, tbFri, tbSat;
    /**
     * Filled only in save; the picker gives the hour as 0 to 23 whether or not it shows a 24-hour
     * view.
     */
    int hour, min;
    // "zx" means no ringtone was chosen, so AlarmRec plays the default alarm sound.
    String ringtone = "zx";
    TimePicker timePicker;
    /**
     * True means a 24-hour picker and an empty am/pm label; the hourFormat preference defaults to
     * false, which is 12-hour.
     */
    boolean formatID;
    Tracker mTracker;

    /*for editing the current entry*/
    int edit = -2;
    /**
     * A negative id means no row yet, which makes save insert. After the insert it holds the new
     * row id, so a second save from the same screen updates that row instead of adding another.
     */
    long id = -2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_simple_alarm);

        /*obtain user hour format options*/
        formatID = getSharedPreferences(MainActivity.HOUR_FORMAT, MODE_PRIVATE).getBoolean("hourFormat", false);
        timePicker = (TimePicker) findViewById(R.id.timePicker);
        timePicker.setIs24HourView(formatID);

        Button rtButton = (Button) findViewById(R.id.changeRingtone);
        rtButton.setOnClickListener(this);

        tbSun = (ToggleButton) findViewById(R.id.toggle1);
        tbMon = (ToggleButton) findViewById(R.id.toggle2);
        tbTue = (ToggleButton) findViewById(R.id.toggle3);
        tbWed = (ToggleButton) findViewById(R.id.toggle4);
        tbThur = (ToggleButton) findViewById(R.id.toggle5);
        tbFri = (ToggleButton) findViewById(R.id.toggle6);
        tbSat = (ToggleButton) findViewById(R.id.toggle7);

        /*check whether user is in edit mode*/
        Intent intent = getIntent();
        // Only a positive edit extra switches to edit mode; without the extra it stays -2 and the
        // screen starts blank.
        edit = intent.getIntExtra("edit", -2);
        if (edit > 0) {
            Log.i("BAS", "SimpleAlarm editing");
            // A missing id extra leaves -2, so save would insert a new row rather than update.
            id = intent.getLongExtra("id", -2);
            // setHour and setMinute exist from API 23; older devices use the deprecated
            // setCurrentHour and setCurrentMinute. Missing extras show 12:30.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                timePicker.setHour(intent.getIntExtra("hour", 12));
                timePicker.setMinute(intent.getIntExtra("min", 30));
            } else {
                timePicker.setCurrentHour(intent.getIntExtra("hour", 12));
                timePicker.setCurrentMinute(intent.getIntExtra("min", 30));
            }
            ringtone = intent.getStringExtra("ringtone");
            // The extra keys must match the sender's exactly, including "tues" and "thur".
            tbSun.setChecked(intent.getBooleanExtra("sun", false));
            tbMon.setChecked(intent.getBooleanExtra("mon", false));
            tbTue.setChecked(intent.getBooleanExtra("tues", false));
            tbWed.setChecked(intent.getBooleanExtra("wed", false));
            tbThur.setChecked(intent.getBooleanExtra("thur", false));
            tbFri.setChecked(intent.getBooleanExtra("fri", false));
            tbSat.setChecked(intent.getBooleanExtra("sat", false));
        }

        // The tracker must be fetched here because onResume, which always follows onCreate, sends
        // through it.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    @Override
    public void onClick(View v) { /*the change ringtone button opens the ringtone picker*/
        // TYPE_ALL lists ringtone, notification and alarm sounds. The null existing URI means
        // nothing is preselected. The request code 0 is not checked in onActivityResult.
        Intent ringtonePicker = new Intent(RingtoneManager.ACTION_RINGTONE_PICKER);
        ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TYPE, RingtoneManager.TYPE_ALL);
        ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_TITLE, getResources().getString(R.string.select_alarm));
        ringtonePicker.putExtra(RingtoneManager.EXTRA_RINGTONE_EXISTING_URI, (Uri) null);
        startActivityForResult(ringtonePicker, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // A cancelled picker leaves ringtone as it was, so "zx" or the edited alarm's sound is
        // kept.
        if (resultCode == RESULT_OK) {
            Uri uri = data.getParcelableExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI);
            // No sound picked keeps the earlier ringtone.
            if (uri != null) {
                Log.i("BAS", "uri = " + uri);
                ringtone = uri.toString();
            }
        }
    }

    public void save(View view) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            hour = timePicker.getHour();
            min = timePicker.getMinute();
        } else {
            hour = timePicker.getCurrentHour();
            min = timePicker.getCurrentMinute();
        }
        // am or pm as DriveTime works it out; none in 24-hour mode.
        String ampm;
        // Worked example: hour 6 gives the am string and 21 gives pm; hour 12 counts as pm and
        // hour 0 as am.
        if (formatID) {
            ampm = "";
        } else if (hour < 12) {
            ampm = getResources().getString(R.string.am);
        } else {
            ampm = getResources().getString(R.string.pm);
        }

        RideAlarmDBAdapter rideAlarmDBAdapter = new RideAlarmDBAdapter(this);
        // An edited alarm overwrites its row; a new one is inserted and id becomes the new row id.
        if (id >= 0) {
            // true marks a simple alarm. The two nulls and three zeros fill the destination, start
            // and time fields that the test helper shows a travel alarm uses. The final true
            // stores the alarm as on.
            rideAlarmDBAdapter.updateRow(id, true, hour, min, ampm, tbSun.isChecked(), tbMon.isChecked(),
                    tbTue.isChecked(), tbWed.isChecked(), tbThur.isChecked(), tbFri.isChecked(),
                    tbSat.isChecked(), null, null, 0, 0, 0, ringtone, null, true);
        } else {
            id = rideAlarmDBAdapter.insertData(true, hour, min, ampm, tbSun.isChecked(), tbMon.isChecked(),
                    tbTue.isChecked(), tbWed.isChecked(), tbThur.isChecked(), tbFri.isChecked(),
                    tbSat.isChecked(), null, null, 0, 0, 0, ringtone, null, true);
        }
        Log.i("BAS", "simple alarm saved, id " + id);
        // SetAlarm gets only the id, so it must run after the row is written. The tests expect the
        // trigger at the chosen time on the next chosen weekday.
        new SetAlarm(this).setAlarm(id);
        Intent intent = new Intent(SimpleAlarm.this, MainActivity.class);
        // CLEAR_TOP brings an existing home screen back and closes the screens above it, including
        // this one and NewAlarm.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        String name = "SimpleAlarm";
        Log.i("BAS", "Setting screen name: " + name);
        // Reported as "Image~SimpleAlarm" each time the screen comes to the front, not just once
        // on creation.
        mTracker.setScreenName("Image~" + name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());
    }
}
