package com.selvobex.ridealarm;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.util.Calendar;
import java.util.List;

/** Test helper: opens screens as Android would and reads what the app scheduled. */
final class App {
    /** The day toggles of the simple and travel alarm screens, Sunday first. */
    static final int[] TOGGLES = {R.id.toggle1, R.id.toggle2, R.id.toggle3, R.id.toggle4, R.id.toggle5,
            R.id.toggle6, R.id.toggle7};

    private App() {}

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void acceptTerms() {
        // Writes the same flag as Terms.accept, so home opens without the terms screen.
        app().getSharedPreferences("terms", 0).edit().putBoolean("acceptedTerms", true).commit();
    }

    /** Every sound that the app plays is there, as the default alarm sound is on a phone. */
    static void installSounds() {
        // Every source reports 60 s long and ready at once, so any MediaPlayer can prepare and
        // play.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Idles the main looper until the condition holds; fails after 20 s. */
    static void waitFor(java.util.function.BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // The pause lets background threads finish and post their answers to the main looper.
            Thread.sleep(50);
        }
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Creates, starts and resumes the activity that the intent names, with that intent. */
    @SuppressWarnings("unchecked")
    static <T extends Activity> T open(Intent intent) throws Exception {
        // The intent must name a component. An implicit intent fails here.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        // Idle so that work posted during create and resume has run before the test looks.
        idle();
        return activity;
    }

    /** The latest intent from that started the class, or null; newer ones are passed over. */
    static Intent started(Activity from, Class<?> type) {
        Intent intent;
        do {
            // Each call takes the intent off the queue, so intents passed over are gone for later
            // calls. Intents with no component are skipped.
            intent = shadowOf(from).getNextStartedActivity();
        } while (intent != null && (intent.getComponent() == null
                || !intent.getComponent().getClassName().equals(type.getName())));
        return intent;
    }

    /** Opens the screen that from started, waiting for it when a background answer starts it. */
    static <T extends Activity> T openNext(Activity from, Class<T> type) throws Exception {
        Intent[] intent = new Intent[1];
        // A one-element array, because the lambda cannot assign a local variable.
        waitFor(() -> (intent[0] = started(from, type)) != null);
        return open(intent[0]);
    }

    static MainActivity home() throws Exception {
        return open(new Intent(app(), MainActivity.class));
    }

    /** Home's new alarm button, then the New alarm screen's button for the kind of alarm. */
    static <T extends Activity> T newAlarm(int button, Class<T> type) throws Exception {
        MainActivity home = home();
        home.findViewById(R.id.buttonFirst).performClick();
        NewAlarm newAlarm = openNext(home, NewAlarm.class);
        newAlarm.findViewById(button).performClick();
        return openNext(newAlarm, type);
    }

    /** Days Sunday first, as the database keeps them. */
    static long addAlarm(boolean simple, int hour, int min, String ampm, boolean[] days, String dest, String start,
                         int expectTime, boolean on) {
        // Prep time is always 20 and the ringtone "zx". expectTime fills both of the next two
        // columns.
        return new RideAlarmDBAdapter(app()).insertData(simple, hour, min, ampm, days[0], days[1], days[2], days[3],
                days[4], days[5], days[6], dest, start, 20, expectTime, expectTime, "zx", null, on);
    }

    /** Only the weekday that is daysAhead days from today, Sunday first. */
    static boolean[] onlyDay(int daysAhead) {
        boolean[] days = new boolean[7];
        // DAY_OF_WEEK runs from 1 (Sunday) to 7 (Saturday), so minus one gives the Sunday-first
        // index.
        days[at(daysAhead, 0, 0).get(Calendar.DAY_OF_WEEK) - 1] = true;
        return days;
    }

    static Calendar at(int daysAhead, int hour, int min) {
        Calendar cal = Calendar.getInstance();
        // at(2, 7, 5) is 07:05:00.000 two days from today, the exact trigger time the tests
        // compare.
        cal.add(Calendar.DATE, daysAhead);
        cal.set(Calendar.HOUR_OF_DAY, hour);
        cal.set(Calendar.MINUTE, min);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal;
    }

    /** Takes every scheduled alarm off, as if each had fired. */
    static void clearAlarms() {
        AlarmManager alarmManager = (AlarmManager) app().getSystemService(Context.ALARM_SERVICE);
        for (ScheduledAlarm alarm : alarms()) {
            // Cancelling with the same PendingIntent removes it from the scheduled list.
            alarmManager.cancel(alarm.operation);
        }
    }

    static List<ScheduledAlarm> alarms() {
        return shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE)).getScheduledAlarms();
    }

    /** The scheduled alarm that opens or starts the class for the alarm id (its request code), or null. */
    static ScheduledAlarm alarmFor(Class<?> target, long id) {
        for (ScheduledAlarm alarm : alarms()) {
            Intent intent = shadowOf(alarm.operation).getSavedIntent();
            // Request codes are ints, so the id is compared after a cast. -3 finds the snooze
            // alarm.
            if (intent.getComponent().getClassName().equals(target.getName())
                    && shadowOf(alarm.operation).getRequestCode() == (int) id) {
                return alarm;
            }
        }
        return null;
    }

    static Intent intentOf(ScheduledAlarm alarm) {
        return shadowOf(alarm.operation).getSavedIntent();
    }
}
