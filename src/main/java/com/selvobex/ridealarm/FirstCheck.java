/*
 * Works out when to wake the user so they arrive on time, using a traffic-aware Google Directions
 * request. Each run reads the alarm settings from the intent's extras and gets the travel time in
 * traffic. It sets the wake time to the arrival minus travel minutes, also minus prep time unless
 * secondAlarm is set. With more than 7 minutes left, it schedules itself again halfway to the wake
 * time; otherwise it schedules the MapAlarm activity close to the wake time. Every extra is copied
 * into the next intent, so the settings travel along the chain of runs.
 */
package com.selvobex.ridealarm;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.maps.DirectionsApi;
import com.google.maps.GeoApiContext;
import com.google.maps.model.DirectionsRoute;

import org.joda.time.DateTime;

public class FirstCheck extends IntentService {
    /**
     * Target arrival as epoch milliseconds; the fixed point from which depart, wake and next times
     * are all subtracted.
     */
    long arrival;
    int edit;
    long id;
    int hour;
    int min;
    String ringtone;
    int prepTime;
    boolean[] days;
    String dest;
    String startLoc;
    int fastTime;
    int expectTime;
    /**
     * Eight doubles in order: northeast lat/lng, southwest lat/lng, route start lat/lng, route end
     * lat/lng; replaced only when a directions request succeeds.
     */
    double[] bound;
    LatLngBounds latLngBounds;
    long nowMil;
    long wake;
    long next;
    int minutesLeft;
    /**
     * Travel time in minutes; it is the estimate used when the request fails and the traffic-aware
     * result when it succeeds.
     */
    int traffic;
    GeoApiContext geoApiContext;
    Context context;
    DateTime now;
    DateTime departTime;
    boolean secondAlarm;

    public FirstCheck(String name) {
        super(name);
    }

    /**
     * Android creates services through a public no-argument constructor, so this one supplies the
     * worker thread name.
     */
    public FirstCheck() {
        super("FirstCheck");
    }

    @Override
    public IBinder onBind(Intent intent) {
        throw new UnsupportedOperationException("Not yet implemented");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Log.i("BAS", "onHandleIntent triggered");
        now = new DateTime();
        nowMil = now.getMillis();

        String API_KEY = getString(R.string.google_maps_key);
        geoApiContext = new GeoApiContext().setApiKey(API_KEY);
        context = this;
        Log.i("BAS", "this in FirstCheck: " + toString());
        secondAlarm = intent.getExtras().getBoolean("secondAlarm");
        edit = intent.getIntExtra("edit", -2);
        id = intent.getLongExtra("id", -2);
        hour = intent.getIntExtra("hour", 7);
        min = intent.getIntExtra("min", 30);
        ringtone = intent.getStringExtra("ringtone");
        prepTime = intent.getIntExtra("prepTime", 45);
        days = intent.getBooleanArrayExtra("days");
        dest = intent.getStringExtra("dest");
        startLoc = intent.getStringExtra("start");
        fastTime = intent.getIntExtra("fastTime", 30);
        expectTime = intent.getIntExtra("expectTime", 30);
        bound = intent.getDoubleArrayExtra("bound");
        // If no arrival is passed, it defaults to now minus expectTime and prepTime; with the
        // defaults of 30 and 45, that is 75 minutes ago.
        arrival = intent.getLongExtra("arrival", new DateTime().getMillis() - (expectTime * 60 * 1000) - (prepTime * 60 * 1000));
        traffic = intent.getIntExtra("traffic", 25);
        Log.i("BAS", "traffic before try/catch " + traffic);
        Log.i("BAS", "expectedTime before try/catch " + expectTime);
        Log.i("BAS", "dest before try/catch " + dest);
        Log.i("BAS", "secondAlarm in FirstCheck " + secondAlarm);


        // Raises the carried-over estimate to at least the expected trip length before the
        // request, which may then lower it.
        if (traffic < expectTime) {
            traffic = expectTime;
        }

        // The request asks for traffic predicted at this departure; arrival 9:00 with expectTime
        // 30 gives 8:30.
        departTime = new DateTime(arrival - (expectTime * 60000));

        Log.i("BAS", "departTime " + departTime);
        // Up to two attempts at the directions request
        for (int j = 0; j < 2; j++) {
            // Runs at most twice: a success breaks out, and each failure shows a toast and falls
            // back to expectTime.
            try {
                DirectionsRoute[] routes = DirectionsApi.newRequest(geoApiContext).destination(dest).origin(startLoc).departureTime(departTime).await();

                double northLat = routes[0].bounds.northeast.lat;
                double northLng = routes[0].bounds.northeast.lng;
                double southLat = routes[0].bounds.southwest.lat;
                double southLng = routes[0].bounds.southwest.lng;
                double startLat = routes[0].legs[0].startLocation.lat;
                double startLng = routes[0].legs[0].startLocation.lng;
                double endLat = routes[0].legs[0].endLocation.lat;
                double endLng = routes[0].legs[0].endLocation.lng;
                bound = new double[]{northLat, northLng, southLat, southLng, startLat, startLng, endLat, endLng};
                // LatLngBounds takes the southwest corner first, then the northeast.
                latLngBounds = new LatLngBounds(new LatLng(southLat, southLng), new LatLng(northLat, northLng));
                // Seconds divided by 60 with integer division, so 1859 seconds becomes 30 minutes.
                traffic = (int) routes[0].legs[0].durationInTraffic.inSeconds / 60;
                Log.i("BAS", "traffic " + traffic);
                break;

            } catch (Exception e) {
                e.printStackTrace();
                Log.e("BAS", "Error attempting directions in FirstCheck");

                // onHandleIntent runs on a worker thread, so the toast is posted to the main
                // looper.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(getApplicationContext(), "ERROR: Please check GPS AND INTERNET!! ", Toast.LENGTH_LONG).show();
                    }
                });
                traffic = expectTime;

            }
        }

        // Keeps travel time positive so the wake time always stays before arrival.
        if (traffic < 1) {
            traffic = 1;
        }

        // The second alarm skips prep time; arrival 9:00, traffic 35 and prep 45 give wake 7:40,
        // or 8:25 for the second alarm.
        if (secondAlarm) {
            wake = arrival - (traffic * 60 * 1000);
        } else {
            wake = arrival - (traffic * 60 * 1000) - (prepTime * 60 * 1000);
        }
        // Whole minutes from now to wake, truncated; with now 7:00 and wake 7:40 this is 40.
        minutesLeft = (int) (wake - nowMil) / (60000);

        Log.i("BAS", "prepTime " + prepTime);
        Log.i("BAS", "nowMil " + nowMil);
        Log.i("BAS", "wake " + wake);
        Log.i("BAS", "minutesLeft " + minutesLeft);

        // With more than 7 minutes left, this run only schedules another check so traffic can be
        // fetched again closer to the wake time.
        if (minutesLeft > 7) {
            if (secondAlarm) {
                // minutesLeft * 60 * 500 is half of those minutes in milliseconds, so the next check comes
                // halfway between now and wake. With wake 20 minutes away, it runs 10 minutes from
                // now.
                next = arrival - (traffic * 60 * 1000) - (minutesLeft * 60 * 500);
            } else {
                // The same halfway point as above, with prep time included in the wake time.
                next = arrival - (prepTime * 60 * 1000) - (traffic * 60 * 1000) - (minutesLeft * 60 * 500);
            }

            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Carries every setting forward, including the freshly computed traffic and bound, so
            // the next run starts from this run's estimate.
            Intent intent2 = new Intent(context, FirstCheck.class);
            intent2.putExtra("secondAlarm", secondAlarm);
            intent2.putExtra("edit", edit);
            intent2.putExtra("ringtone", ringtone);
            intent2.putExtra("id", id);
            intent2.putExtra("days", days);
            intent2.putExtra("hour", hour);
            intent2.putExtra("min", min);
            intent2.putExtra("start", startLoc);
            intent2.putExtra("dest", dest);
            intent2.putExtra("prepTime", prepTime);
            intent2.putExtra("fastTime", fastTime);
            intent2.putExtra("expectTime", expectTime);
            intent2.putExtra("arrival", arrival);
            intent2.putExtra("bound", bound);
            intent2.putExtra("traffic", traffic);
            // The alarm id serves as request code, and FLAG_UPDATE_CURRENT updates an existing
            // pending intent with that code rather than adding another one.
            PendingIntent pIntent = PendingIntent.getService(context, (int) id, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            // Picks the most exact alarm call available: on API 23+ it also fires during Doze, and
            // on 19+ it is exact.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmMgr.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, next, pIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, next, pIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, next, pIntent);
            }
        } else {
            // Between 4 and 7 minutes left, the second alarm rings 2 minutes before wake;
            // otherwise both cases ring 1 minute before wake.
            if (minutesLeft > 3) {
                if (secondAlarm) {
                    next = arrival - (traffic * 60 * 1000) - (2 * 60 * 1000);
                } else {
                    next = arrival - (prepTime * 60 * 1000) - (traffic * 60 * 1000) - (1 * 60 * 1000);
                }
            } else {
                if (secondAlarm) {
                    next = arrival - (traffic * 60 * 1000) - (1 * 60 * 1000);
                } else {
                    next = arrival - (prepTime * 60 * 1000) - (traffic * 60 * 1000) - (1 * 60 * 1000);
                }
            }
            Log.i("BAS", "next " + next);
            AlarmManager alarmMgr = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
            // Starting an activity from a service context needs FLAG_ACTIVITY_NEW_TASK; CLEAR_TOP
            // reuses an existing MapAlarm instance in the task.
            Intent intent2 = new Intent(context, MapAlarm.class);
            intent2.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent2.putExtra("secondAlarm", secondAlarm);
            intent2.putExtra("edit", edit);
            intent2.putExtra("ringtone", ringtone);
            intent2.putExtra("id", id);
            intent2.putExtra("days", days);
            intent2.putExtra("hour", hour);
            intent2.putExtra("min", min);
            intent2.putExtra("start", startLoc);
            intent2.putExtra("dest", dest);
            intent2.putExtra("prepTime", prepTime);
            intent2.putExtra("fastTime", fastTime);
            intent2.putExtra("expectTime", expectTime);
            intent2.putExtra("arrival", arrival);
            intent2.putExtra("bound", bound);
            intent2.putExtra("traffic", traffic);
            Log.i("BAS", "context in FirstCheck :" + context.toString());
            Log.i("BAS", "intent2.getComponent() in FirstCheck :" + intent2.getComponent().toString());
            // The request code equals the one used for the service check, but the activity intent
            // targets a different component, so the two remain separate pending intents.
            PendingIntent pIntent = PendingIntent.getActivity(context, (int) id, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

            // On API 21+, setAlarmClock registers a user-visible alarm clock that fires exactly
            // even in idle modes; older APIs fall back to setExact or set.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                AlarmManager.AlarmClockInfo alarmClockInfo = new AlarmManager.AlarmClockInfo(next, pIntent);
                alarmMgr.setAlarmClock(alarmClockInfo, pIntent);
            } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                alarmMgr.setExact(AlarmManager.RTC_WAKEUP, next, pIntent);
            } else {
                alarmMgr.set(AlarmManager.RTC_WAKEUP, next, pIntent);
            }
        }
        Log.i("BAS", "DateTime(next)" + new DateTime(next));
    }

    @Override
    public void onDestroy() {

        // Only logs; IntentService stops itself once onHandleIntent returns.
        Log.i("BAS", "onDestroy called in FirstCheck");
        super.onDestroy();

    }
}
