/*
 * Rings and vibrates for a firing alarm over the lock screen until the user dismisses or snoozes
 * it. onCreateAlarmRec does the setup on first launch and again when a new intent reaches the
 * running screen, reading the ringtone and row id from that intent. For a row id other than -3,
 * the row is unchecked in the database while the alarm rings, re-armed through SetAlarm on dismiss
 * or snooze, and checked again once a dismiss interstitial closes. snooze schedules this same
 * screen again with id -3, so a snoozed ring never touches a row.
 */
package com.selvobex.ridealarm;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.PowerManager;
import android.os.Vibrator;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;

import java.util.Calendar;

public class AlarmRec extends Activity {

    Ringtone rt;
    String ring;
    Uri uriRing;
    int snoozeTime;
    long id;
    Vibrator vibrator;
    /**
     * Vibration timing in milliseconds: wait 0, buzz 100, pause 300; with repeat index 0 the cycle
     * loops every 400 ms until vibrator.cancel().
     */
    long[] pattern={0,100, 300};
    AudioManager myAudioManager;
    MediaPlayer mMediaPlayer;
    InterstitialAd mInterstitialAd;
    AdView mAdView;
    PowerManager powerManager;
    PowerManager.WakeLock wakeLock;
    Tracker mTracker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BAS", "onCreate in AlarmRec.java called");
        onCreateAlarmRec();
    }

    /**
     * Shared by onCreate and onNewIntent, so each call rebuilds the layout, ads, player and
     * vibration from whatever intent is current.
     */
    public void onCreateAlarmRec(){
        setContentView(R.layout.activity_alarm_rec);
        // These flags let the screen show over the keyguard, wake the display and keep it on while
        // ringing.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED |
                WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        AdRequest mAdRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();
        mAdView = (AdView) findViewById(R.id.simple_alarm_ad);
        mAdView.loadAd(mAdRequest);
        // Opening the banner ad counts as a dismiss: it stops the sound and runs the same path as
        // the Stop button.
        mAdView.setAdListener(new AdListener(){
           @Override
            public void onAdOpened(){
               super.onAdOpened();
               cancel();
           }
        });
        mInterstitialAd = new InterstitialAd(this);
        mInterstitialAd.setAdUnitId(getString(R.string.alarm_rec_int_ad));
        // When an interstitial shown by cancel() is closed, the alarm row (not a -3 snooze) is
        // re-checked, the main screen is opened and this screen finishes, as cancel() does without one.
        mInterstitialAd.setAdListener(new AdListener(){
            @Override
            public void onAdClosed(){
                super.onAdClosed();
                RideAlarmDBAdapter rideAlarmDBAdapter=new RideAlarmDBAdapter(AlarmRec.this);
                if (id!=-3) {rideAlarmDBAdapter.updateRow(id,true);}
                Intent i= new Intent(AlarmRec.this, MainActivity.class);
                i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(i);
                finish();
            }
        });
        requestNewInterstitial();
        Intent i=getIntent();
        ring=i.getStringExtra("ringtone");
        // -3 marks a relaunch made by snooze(); a missing extra gives -2, which takes the database
        // path like a real row id.
        id=i.getLongExtra("id",-2);
        // An absent, empty or "zx" value falls back to the default alarm sound; any other string
        // is parsed as a sound URI.
        if ("zx".equals(ring)||ring==null||ring.isEmpty()){
            uriRing= RingtoneManager.getDefaultUri (RingtoneManager.TYPE_ALARM);
            rt=RingtoneManager.getRingtone(this,uriRing);
        }else {
            uriRing = Uri.parse(ring);
            rt=RingtoneManager.getRingtone(this,uriRing);
        }
        if (mMediaPlayer!=null){mMediaPlayer.release();}
        // Any failure to load or start the sound is only logged, and the vibration and toast below
        // still run.
        try{
            mMediaPlayer=new MediaPlayer();
            mMediaPlayer.setDataSource(this, uriRing);
            mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        }catch(Exception e) {
            Log.e("BAS", "ERROR " + e);
        }
        // The row stays unchecked while ringing; cancel() and snooze() re-arm it through SetAlarm.
        if (id!=-3){
            Log.i("BAS","Attempting to turn check off on id "+id);
            RideAlarmDBAdapter rideAlarmDBAdapter=new RideAlarmDBAdapter(this);
            rideAlarmDBAdapter.updateRow(id,false);
        }

        vibrator=(Vibrator)getSystemService(VIBRATOR_SERVICE);
        vibrator.vibrate(pattern,0);
        Toast.makeText(this,"ALARM ALARM ALARM",Toast.LENGTH_LONG).show();
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();
    }

    public void stop(View v){
        cancel();
   }

    /**
     * Dismiss path for the Stop button, the banner ad and the Back key. With a loaded interstitial
     * the screen stays open until the ad's close handler opens the main screen; otherwise it goes
     * there at once. The player is only stopped here and is released in onDestroy.
     */
    public void cancel(){
        Log.i("BAS", "cancel() called");
        if (mMediaPlayer.isPlaying()){mMediaPlayer.stop();}
        vibrator.cancel();
        if (id!=-3) {
            SetAlarm setAlarm=new SetAlarm(this);
            setAlarm.setAlarm(id);
        }
        if (mInterstitialAd.isLoaded()){
            Log.i("BAS", "cancel in AlarmRec asking to show InterstitialAd");
            mInterstitialAd.show();
        }
        else {
            Intent i = new Intent(this, MainActivity.class);
            i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(i);
            finish();
        }
    }

    /**
     * Snooze button: stops the sound, re-arms the row's regular alarm, then schedules this screen
     * again after the stored snooze length.
     */
    public void snooze(View v){
        if (mMediaPlayer.isPlaying()){mMediaPlayer.stop();}
        vibrator.cancel();
        //set alarm
        if (id!=-3) {
            SetAlarm setAlarm=new SetAlarm(this);
            setAlarm.setAlarm(id);
        }
        // snoozed alarms use the reserved id -3
        long snoozeId=-3;

        SharedPreferences prefs;
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
            // Android N+ code
            prefs  = createDeviceProtectedStorageContext().getSharedPreferences("snooze", MODE_PRIVATE);
        } else {
            // Older Android versions code
            prefs = getSharedPreferences("snooze", MODE_PRIVATE);
        }
        // Minutes to snooze, 8 if none is stored; pressed at 07:00 with the default, the alarm
        // returns at 07:08.
        snoozeTime = prefs.getInt("snoozeTime", 8);
        Log.i("BAS", "snooze clicked ");
        Calendar cal=Calendar.getInstance();
        cal.add(Calendar.MINUTE, snoozeTime);
        Log.i("BAS", "Snooze to trigger at " + cal.getTime());
        AlarmManager alarmMgr=(AlarmManager)getSystemService(ALARM_SERVICE);
        // The relaunch carries the same ringtone and the snooze id, so onCreateAlarmRec skips the
        // database for it.
        Intent i=new Intent(this,AlarmRec.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
        i.putExtra("ringtone",ring);
        i.putExtra("id",snoozeId);
        // The same request code, (int) -3, and an equal intent make every snooze share one
        // PendingIntent, so a new snooze replaces any earlier pending one.
        PendingIntent pIntent=PendingIntent.getActivity(this, (int) snoozeId,i,0);
        // setAlarmClock gives an exact, user-visible alarm on Lollipop and later; KitKat needs
        // setExact to stay exact.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo ac = new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pIntent);
            alarmMgr.setAlarmClock(ac, pIntent);
        }else if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
        }else{
            alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
        }
        finish();

    }

    private void requestNewInterstitial() {
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    @Override
    protected void onRestart(){
        super.onRestart();
        Log.i("BAS", "onRestart AlarmRec called");
    }

    @Override
    protected void onResume(){
        super.onResume();
        // Restarts the sound and looping vibration that onPause stopped, and sends a screen view
        // on each return.
        if (!mMediaPlayer.isPlaying()){mMediaPlayer.start();Log.i("BAS"," onResume started ringtone");}
        vibrator.vibrate(pattern,0);
        Log.i("BAS","onResume being called in AlarmRec");
        String name="AlarmRec";
        Log.i("BAS", "Setting screen name: " + name);
        mTracker.setScreenName("Image~" + name);
        mTracker.send(new HitBuilders.ScreenViewBuilder().build());

    }

    @Override
    protected void onPause(){
        super.onPause();
        Log.i("BAS","onPause of AlarmRec called");
        // The sound is only paused so onResume can continue it from where it stopped.
        if (mMediaPlayer.isPlaying()){mMediaPlayer.pause();}
        vibrator.cancel();
    }

    @Override
    protected void onStop(){
        super.onStop();
        Log.i("BAS","onStop AlarmRec called");
    }

    @Override
    protected void onDestroy(){
        Log.i("BAS","onDestroy AlarmRec called");
        // onNewIntent releases the earlier player before it makes a new one; the last is released here.
        mMediaPlayer.release();
        super.onDestroy();
    }

    @Override
    public void onBackPressed (){
        Log.i("BAS","onBackPressed");
        cancel();
        super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        Log.i("BAS", "onNewIntent in AlarmRec called");
        setIntent(intent);
        onCreateAlarmRec();
    }

}
