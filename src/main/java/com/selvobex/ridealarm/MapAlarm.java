/*
 * Runs the alarm panel: it wakes and unlocks the screen, reads one alarm's settings from the
 * launching intent, marks its database row off, then plays the ringtone, vibrates, loads a banner
 * and an interstitial ad, and draws the route bounds on a map. A first alarm loops sound and
 * vibration until dismissed; a second alarm ("leave soon") sounds and vibrates once. Cancel,
 * snooze and back all turn the row back on and schedule the follow-up: FirstCheck at the leave
 * time after a first alarm, or PreSetAlarm just after arrival after a second one, plus an
 * alarm-clock placeholder that reopens this panel. A panel opened from a placeholder carries only
 * the id, so it schedules no follow-up. onNewIntent reruns the setup with the new intent,
 * overwriting the shared fields.
 */
package com.selvobex.ridealarm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.media.MediaPlayer;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Vibrator;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.core.app.SharedElementCallback;
import android.util.Log;
import android.view.Menu;
import android.view.View;
import android.view.WindowManager;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Calendar;

import org.joda.time.DateTime;

public class MapAlarm extends FragmentActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback {

    InterstitialAd mInterstitialAd;
    Intent intent;
    long id;
    /**
     * Alarm settings copied from the launching intent; prepTime, fastTime, expectTime and traffic
     * are minutes, as the millisecond sums below multiply them by 60*1000.
     */
    int edit, prepTime, fastTime, expectTime, min, hour, traffic;
    /**
     * Arrival time in epoch milliseconds, the base for every follow-up time scheduled in cancel
     * and snooze.
     */
    long arrival;
    String startLoc, dest, ring;
    Ringtone rt;
    Uri uriRing;
    boolean[] days;
    /**
     * nextSecondAlarm is set only in cancel and passed to FirstCheck as its secondAlarm flag.
     */
    boolean secondAlarm, nextSecondAlarm;
    Vibrator vibrator;
    /**
     * Used with repeat index 0: wait 0 ms, vibrate 100 ms, pause 300 ms, then start over until
     * cancelled.
     */
    long pattern[] = {0,100,300};
    MediaPlayer mMediaPlayer;
    private GoogleMap mMap;
    Location mLastLocation;
    long nowMil;
    DateTime now;
    int snoozeTime;
    /**
     * Eight values read by onMapLoaded: [0],[1] northeast corner, [2],[3] southwest corner,
     * [4],[5] and [6],[7] the two marker positions.
     */
    double[] bound;
    LatLngBounds latLngBounds;
    Tracker mTracker;  //for analytics
    AdView mAdView;   //for ads


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.i("BAS", "onCreate in MapAlarm called");
        createMapAlarm();

    }

    /**
     * Shared setup for onCreate and onNewIntent; the intent field doubles as a first-run flag
     * because it is null until this method first assigns it.
     */
    public void createMapAlarm() {
        //set on the first run only: a new intent keeps the layout, whose map fragment can't be inflated twice
        if (intent == null)
            setContentView(R.layout.activity_map_alarm);

        //Wake the screen and show the alarm over the lock screen
        int flags = WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON |
                WindowManager.LayoutParams.FLAG_DISMISS_KEYGUARD |
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED;
        getWindow().addFlags(flags);
        Log.i("BAS", "secondAlarm in MapAlarm " + secondAlarm);
        intent = getIntent();
        edit = intent.getIntExtra("edit", -2);
        // getBoolean yields false when the key is absent, so an intent without the flag raises a
        // first alarm.
        secondAlarm = intent.getExtras().getBoolean("secondAlarm");
        // Defaults of -2 for id and edit mark a missing value.
        id = intent.getLongExtra("id", -2);

        hour = intent.getIntExtra("hour", 12);
        min = intent.getIntExtra("min", 30);
        ring = intent.getStringExtra("ringtone");

        prepTime = intent.getIntExtra("prepTime", 45);
        days = intent.getBooleanArrayExtra("days");
        dest = intent.getStringExtra("dest");
        startLoc = intent.getStringExtra("start");
        fastTime = intent.getIntExtra("fastTime", 30);
        expectTime = intent.getIntExtra("expectTime", 30);
        // Without an arrival extra this falls back to now minus the travel and preparation
        // minutes; with the defaults 30 and 45 that is 75 minutes ago, so follow-up times computed
        // from it would already be past.
        arrival = intent.getLongExtra("arrival", new DateTime().getMillis()-(expectTime*60*1000)-(prepTime*60*1000));
        bound = intent.getDoubleArrayExtra("bound");
        traffic = intent.getIntExtra("traffic", 45);

        //get id and turn setOn to 0, so any pre-set action do not trigger
        //do not delete, as snooze calls again, and user still might want to delete panel
        new RideAlarmDBAdapter(this).updateRow(id, false);

        Log.i("BAS", "Check point 2");
        if (secondAlarm)
            setTitle(R.string.leaveSoon);


        //To choose default alarm ringtone
        if (("zx").equals(ring) || (ring == null || ring.isEmpty())) {
            uriRing = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_ALARM);
            rt = RingtoneManager.getRingtone(this, uriRing);
        } else {
            uriRing = Uri.parse(ring);
            rt = RingtoneManager.getRingtone(this, uriRing);
        }

        // On a rerun from onNewIntent the earlier player is released first so two sounds never
        // overlap.
        if (mMediaPlayer != null)
            mMediaPlayer.release();
        // Any failure setting the source or preparing is only logged; the panel still opens, just
        // without sound.
        try {
            mMediaPlayer = new MediaPlayer();
            mMediaPlayer.setDataSource(this, uriRing);
            if (secondAlarm) //play once, leave!
                mMediaPlayer.setLooping(false);
            else //keep looping until panel is touched
                mMediaPlayer.setLooping(true);
            mMediaPlayer.prepare();
            mMediaPlayer.start();
        } catch (Exception e) {
            Log.e("BAS", "ERROR " + e);
        }
        vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
        // vibrate(1000) is a single one-second buzz; the pattern form repeats from index 0 until
        // vibrator.cancel.
        if (secondAlarm) //vibrate once
            vibrator.vibrate(1000);
        else //vibrate until panel is touched
            vibrator.vibrate(pattern, 0);

        Toast toast = Toast.makeText(this, "ALARM ALARM ALARM", Toast.LENGTH_LONG);
        toast.show();

        //Create an ad request. Check logcat output for emulator Id
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("6E56C1AE141ACDA2F5245AA53A93DEC7")
                .build();
        mAdView = (AdView) findViewById(R.id.map_alarm_ad);

        //start loading ad in background
        mAdView.loadAd(adRequest);

        // Opening the banner ad counts as dismissing the alarm, so the follow-up alarms still get
        // scheduled.
        mAdView.setAdListener(new AdListener() {
            @Override
            public void onAdOpened() {
                super.onAdOpened();
                cancel();
            }
        });

        mInterstitialAd = new InterstitialAd(this);
        //Set the ad unit ID for the interstital appears when cancel is clicked
        mInterstitialAd.setAdUnitId(getString(R.string.int_ad_on_cancel));

        // The interstitial completes cancel: when shown, its close callback turns the row on and
        // returns to MainActivity instead of cancel doing so.
        mInterstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                Log.i("BAS", "onAdClosed called");
                new RideAlarmDBAdapter(MapAlarm.this).updateRow(id, true); //turn on the panel
                Intent intent = new Intent(MapAlarm.this, MainActivity.class);
                startActivity(intent);
                finish();
            }

            @Override
            public void onAdOpened() {
                super.onAdOpened();
                //turn on the panel when ad opens
                new RideAlarmDBAdapter(MapAlarm.this).updateRow(id, true);
            }
        });
        // Loading starts here so the ad may be ready by the time the user cancels; cancel only
        // shows it if loaded.
        requestNewInterstitial();

        //Respond to map change. Need to get map each time to handle the bounds
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // Map setup continues in onMapReady, which registers onMapLoaded to fit the bounds.
        mapFragment.getMapAsync(this);


        //Code for analytics
        // Obtain the shared Tracker instance.
        AnalyticsApplication application = (AnalyticsApplication) getApplication();
        mTracker = application.getDefaultTracker();


    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        try {
            mMap.getUiSettings().setZoomControlsEnabled(true);
            mMap.setTrafficEnabled(true);
            // The camera is moved in onMapLoaded rather than here because a bounds update with
            // padding needs the map view already laid out.
            mMap.setOnMapLoadedCallback(this);
        }
        catch(Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Click handler for the cancel button; the view argument is ignored.
     */
    public void cancel(View view) {
        cancel();
    }

    public void cancel() {
        // updateRow returns the number of rows changed, so 0 means no row matched the id.
        long rowsChanged = new RideAlarmDBAdapter(this).updateRow(id, true);
        if (rowsChanged > 0)
            Log.i("BAS", "id " + id + " turned on, rows changed: " + rowsChanged);
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.stop();
        vibrator.cancel();

        Log.i("BAS", "cancel called, secondAlarm " + secondAlarm);


        //leave 30 mins before the expected departure
        nextSecondAlarm = true;
        // Leave time is arrival minus traffic minutes minus 30 minutes: arrival 9:00 with traffic
        // 45 gives 7:45. Only the first-alarm branch below uses it.
        long leave = arrival - traffic*60*1000 - 1800000;


        Log.i("BAS", "DateTime(arrival)" + new DateTime(arrival));
        Log.i("BAS", "traffic " + traffic);
        Log.i("BAS", "DateTime(leave)" + new DateTime(leave));
        // No arrival extra means a placeholder opened this panel, so nothing is scheduled here.
        if (!intent.hasExtra("arrival")) {
            //opened by a placeholder, which carries only the id: the checks already set stay
        } else if (secondAlarm) {

            //call alarmPlaceHolder thirty seconds after arrival
            alarmPlaceHolder(id, arrival + 30000);

            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(this, PreSetAlarm.class);
            //must put alarm id into the intent
            intent.putExtra("id", id);
            // The request code is the alarm id, so each panel keeps its own pending service
            // intent.
            PendingIntent pIntent = PendingIntent.getService(this, (int) id, intent, 0);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                // setExactAndAllowWhileIdle lets the alarm fire in Doze on Android M and later;
                // KitKat and up use setExact, older versions set, which was exact there.
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, arrival + 10000, pIntent);

            } else if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, arrival + 10000, pIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, arrival + 10000, pIntent);
            }
            Log.i("BAS", "MapAlarm asking PreSetAlarm to trigger id " + id);

        } else {
            // Placeholder at arrival minus traffic minutes: arrival 9:00 with traffic 45 gives
            // 8:15.
            alarmPlaceHolder(id, arrival - (traffic*60*1000));

            AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            Intent intent = new Intent(this, FirstCheck.class);
            //must put alarm parameters into the intent, or saved when USER clicks panel
            //use nextSecondAlarm to trigger PreSetAlarm on the next round of FirstCheck
            intent.putExtra("secondAlarm", nextSecondAlarm);
            intent.putExtra("edit", edit);
            intent.putExtra("ringtone", ring);
            intent.putExtra("id", id);
            intent.putExtra("days", days);
            intent.putExtra("hour", hour);
            intent.putExtra("min", min);
            intent.putExtra("start", startLoc);
            intent.putExtra("dest", dest);
            intent.putExtra("prepTime", prepTime);
            intent.putExtra("fastTime", fastTime);
            intent.putExtra("expectTime", expectTime);
            intent.putExtra("arrival", arrival);
            intent.putExtra("bound", bound);
            intent.putExtra("traffic", traffic);
            // FLAG_UPDATE_CURRENT replaces the extras of an existing pending intent with the same
            // id, so FirstCheck receives these values.
            PendingIntent pIntent = PendingIntent.getService(this, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, leave, pIntent);

            } else if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, leave, pIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, leave, pIntent);
            }

            Log.i("BAS", "MapAlarm asking FirstCheck to trigger id " + id);
        }
        // When the interstitial shows, its listener navigates and finishes; otherwise navigation
        // happens right away.
        if (mInterstitialAd.isLoaded()){
            mInterstitialAd.show();
        }
        else {
            //when no interstitial ad displayed
            Intent intent = new Intent(this, MainActivity.class);
            startActivity(intent);
            finish();
        }
    }

    //shows an upcoming alarm clock entry that opens this panel
    public void alarmPlaceHolder(long id, long time){
        //only schedule when time is still in the future
        long now =  Calendar.getInstance().getTimeInMillis();
        // A time at or before now schedules nothing, so stale placeholders are never set.
        if(now < time){
            // setAlarmClock exists only from Lollipop on; older devices get no placeholder.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager alarmManager = (AlarmManager) getSystemService(ALARM_SERVICE);
                Intent intent = new Intent(this, MapAlarm.class);
                // Only the id is passed, which is how a placeholder-opened panel is recognised by
                // the missing arrival extra.
                intent.putExtra("id", id);
                //Must have a different requestCode for different panels
                PendingIntent pIntent = PendingIntent.getActivity(this, (int) id, intent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(time, pIntent);
                // The same pending intent is both the alarm action and the clock entry's show
                // intent, so firing or tapping the entry opens this panel.
                alarmManager.setAlarmClock(alarmClockInfo, pIntent);
            }
        }
    }




    //Request interstitial
    private void requestNewInterstitial() {
        // The emulator and one listed device receive test ads instead of live ones.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice(AdRequest.DEVICE_ID_EMULATOR)
                .addTestDevice("6E56C1AE141ACDA2F5245AA53A93DEC7")
                .build();

        mInterstitialAd.loadAd(adRequest);
    }

    //Snooze button, change id to -3 as a new panel
    public void snooze(View view) {
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.stop();

        vibrator.cancel();

        new RideAlarmDBAdapter(this).updateRow(id, true);
        // This local id shadows the field: the AlarmRec snooze alarm below is keyed by -3, while
        // follow-ups further down use this.id.
        long id = -3;



        SharedPreferences lockprefs;
        // On Android N and later the setting lives in device-protected storage, so it can be read
        // before the user first unlocks the device.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            Context deviceContext = createDeviceProtectedStorageContext();
            lockprefs = deviceContext.getSharedPreferences("snooze", Context.MODE_PRIVATE);

        } else {
            lockprefs = getSharedPreferences("snooze", MODE_PRIVATE);
         }
        // Snooze length in minutes, 8 when never set.
        snoozeTime = lockprefs.getInt("snoozeTime", 8);

        Log.i("BAS", "snooze clicked ");
        Calendar cal = Calendar.getInstance();
        //plus snoozetime mins
        cal.add(Calendar.MINUTE, snoozeTime);

        Log.i("BAS", "Snooze to trigger at " +  cal.getTime());
        AlarmManager alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);

        Intent intent = new Intent(this, AlarmRec.class);

        // NEW_TASK is needed because the pending intent starts AlarmRec from outside any task.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra("ringtone", ring);
        intent.putExtra("id", id);
        PendingIntent pIntent = PendingIntent.getActivity(this, (int) id, intent, 0);
        // Lollipop and later use setAlarmClock, which both fires exactly and shows the snooze as
        // an upcoming alarm.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(cal.getTimeInMillis(), pIntent);
            alarmMgr.setAlarmClock(alarmClockInfo, pIntent);
        } else if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
            alarmMgr.setExact(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
        } else {
            alarmMgr.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), pIntent);
        }

        // Same three-way split as cancel: placeholder panels schedule nothing, second alarms
        // re-arm PreSetAlarm, first alarms re-arm FirstCheck.
        if (!this.intent.hasExtra("arrival")) {
            //opened by a placeholder, which carries only the id: the checks already set stay
        } else if (secondAlarm) { //start another PreSetAlarm
            alarmPlaceHolder(this.id, arrival + 30000);

            alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            intent = new Intent(this, PreSetAlarm.class);
            Log.i("BAS", "snooze called PreSetAlarm");
            //must put alarm id into the intent
            intent.putExtra("id", this.id);
            pIntent = PendingIntent.getService(this, (int) this.id, intent, 0);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, arrival + 10000, pIntent);

            } else if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, arrival + 10000, pIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, arrival + 10000, pIntent);
            }
        } else { //cancel new panel, snooze out prev one
            // With arrival 9:00 and traffic 45: leave is 7:45 and snoozeLeave 8:15:20, 20 s after
            // the traffic-based departure.
            long leave = arrival - traffic*60*1000 - 1800000;
            long snoozeLeave = arrival - traffic*60*1000 + 20000;
            alarmPlaceHolder(this.id, snoozeLeave);

            alarmMgr = (AlarmManager) getSystemService(ALARM_SERVICE);
            intent = new Intent(this, FirstCheck.class);
            Log.i("BAS", "snooze called FirstCheck");
            //must put alarm parameters into the intent, or saved when USER clicks panel
            //start another FirstCheck whether it's snoozed out or not, as user can swipe away
            //the next FirstCheck is always the second alarm
            intent.putExtra("secondAlarm", true);
            intent.putExtra("edit", edit);
            intent.putExtra("ringtone", ring);
            intent.putExtra("id", this.id);
            intent.putExtra("days", days);
            intent.putExtra("hour", hour);
            intent.putExtra("min", min);
            intent.putExtra("start", startLoc);
            intent.putExtra("dest", dest);
            intent.putExtra("prepTime", prepTime);
            intent.putExtra("fastTime", fastTime);
            intent.putExtra("expectTime", expectTime);
            intent.putExtra("arrival", arrival);
            intent.putExtra("bound", bound);
            intent.putExtra("traffic", traffic);
            pIntent = PendingIntent.getService(this, (int) this.id, intent, PendingIntent.FLAG_UPDATE_CURRENT);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, leave, pIntent);

            } else if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, leave, pIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, leave, pIntent);
            }
        }


        // A separate name because intent now holds the follow-up service intent.
        Intent intent2 = new Intent(this, MainActivity.class);
        startActivity(intent2);

        this.finish();

    } //snooze





    /**
     * Sound is paused, not stopped, so onResume can continue it; vibration stops entirely.
     */
    protected void onPause() {
        super.onPause();
        if (mMediaPlayer.isPlaying())
            mMediaPlayer.pause();
        vibrator.cancel();
        Log.i("BAS", "onPause called in MapAlarm");
    }

    protected void onResume() {
        super.onResume();
        Log.i("BAS", "onResume called in MapAlarm");
        // The analytics screen view is sent only when onResume restarts the player, not on every
        // resume.
        if (!mMediaPlayer.isPlaying()) {
            Log.i("BAS", "onResume started mMediaPlayer");
            mMediaPlayer.start();

            //for analytics
            String name = "MapAlarm";

            Log.i("BAS", "Setting screen name: " + name);
            mTracker.setScreenName("Image~" + name);
            mTracker.send(new HitBuilders.ScreenViewBuilder().build());
        }
        Log.i("BAS", "onResume called in MapAlarm, secondAlarm " + secondAlarm);
        // Vibration is started again on every resume, because onPause always cancels it.
        if (secondAlarm)//vibrate once
            vibrator.vibrate(1000);
        else //vibrate until panel is touched
            vibrator.vibrate(pattern, 0);
    }

    protected void onNewIntent(Intent intent){
        super.onNewIntent(intent);
        Log.i("BAS", "onNewIntent called in MapAlarm");
        // setIntent makes getIntent in createMapAlarm return this new intent; the layout from the
        // first run is kept.
        setIntent(intent);
        createMapAlarm();
    }

    @Override
    public void onMapLoaded() {
        try {
            Log.i("BAS", "onMapLoaded 2 called");
            // LatLngBounds takes southwest then northeast; a null bound array, as on a placeholder
            // panel, throws and lands in the catch below.
            latLngBounds = new LatLngBounds(new LatLng(bound[2], bound[3]), new LatLng(bound[0], bound[1]));

            Log.i("BAS", "latLngBounds " + latLngBounds.toString());

            // 200 is the padding in pixels kept between the bounds and the map edges.
            mMap.animateCamera(CameraUpdateFactory.newLatLngBounds(latLngBounds, 200));
            mMap.addMarker(new MarkerOptions().position(new LatLng(bound[4], bound[5])));
            mMap.addMarker(new MarkerOptions().position(new LatLng(bound[6], bound[7])));
        } catch (Exception e){
            e.printStackTrace();
            // Any failure, including missing bounds, only shows this toast; the alarm itself keeps
            // running.
            Toast.makeText(getApplicationContext(), "ERROR: Please check GPS AND INTERNET!", Toast.LENGTH_LONG).show();
        }

    }


    protected void onDestroy() {
        Log.i("BAS", "onDestroy called in MapAlarm");
        //release map, ad and media player; the map is null when it never arrived
        if (mMap != null)
            mMap.clear();

        // The ad view is released here to stop its background work with the activity.
        mAdView.destroy();

        mMediaPlayer.release();


        super.onDestroy();

    }


    /**
     * The remaining overrides only call the superclass and log, to trace lifecycle and fragment
     * calls.
     */
    @Override
    protected void onStop(){
        Log.i("BAS", "onStop() called from MapAlarm");
        super.onStop();
    }


    @Override
    public void onBackPressed() {
        //when user presses back button on device
        Log.i("BAS", "onBackPressed");
        // cancel runs first so the row is turned on and follow-ups are scheduled before back
        // handling finishes the activity.
        cancel();
        super.onBackPressed();

    }

    protected void onStart(){
        super.onStart();
        Log.i("BAS", "onStart called in MapAlarm");
    }

    @Override
    public boolean onPreparePanel(int featured, View view, Menu menu){
        Log.i("BAS", "onPreparePanel in MapAlarm called");
        return super.onPreparePanel(featured, view, menu);
    }

    protected void onResumeFragments() {
        super.onResumeFragments();
        Log.i("BAS", "onResumeFragments called in MapAlarm");
    }

    /**
     * Results are not used; the call is logged only.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
        super.onActivityResult(requestCode, resultCode, data);
        Log.i("BAS", "onActivityResult called in MapAlarm");
    }


    /**
     * Both startActivityFromFragment overloads pass through unchanged and log.
     */
    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode){
        super.startActivityFromFragment(fragment, intent, requestCode);
        Log.i("BAS", "startActivityFromFragment called in MapAlarm");
    }

    @Override
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode, @Nullable Bundle options){
        super.startActivityFromFragment(fragment, intent, requestCode, options);
        Log.i("BAS", "startActivityFromFragment called in MapAlarm");
    }

    @Override
    public void supportStartPostponedEnterTransition(){
        super.supportStartPostponedEnterTransition();
        Log.i("BAS", "supportStartPostponedEnterTransition called in MapAlarm");
    }

    @Override
    public void setEnterSharedElementCallback(SharedElementCallback callback){
        super.setEnterSharedElementCallback(callback);
        Log.i("BAS", "setEnterSharedElementCallback called in MapAlarm");
    }

    /**
     * Multi-window changes need no handling here beyond logging.
     */
    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode){
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        Log.i("BAS", "onMultiWindowModeChanged called in MapAlarm");
    }


    /**
     * Logged to trace when the window attaches, after the lock-screen flags were added.
     */
    public void onAttachedToWindow (){
        super.onAttachedToWindow();
        Log.i("BAS", "onAttachToWindow called in MapAlarm");
    }


    public void onAttachFragment (Fragment fragment){
        super.onAttachFragment(fragment);
        Log.i("BAS", "onAttachFragment called in MapAlarm");
    }

}
