/*
 * Robolectric tests of what the home screen's controls and the app's receivers do. Each test
 * starts with the terms accepted, so home opens straight to its list. Alarms go directly into the
 * database through App.addAlarm. The tests then drive the row check box, the long-press menu, the
 * options menu, the snooze screen, the boot broadcast and the alarm receiver. They check the
 * stored row, the AlarmManager entries, started intents and toasts.
 */
package com.selvobex.ridealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Process;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HomeActionsTest {
    /**
     * Stored as the destination and later compared with the edit screen's dest field, so both uses
     * must stay the same string.
     */
    private static final String DEST = "Union Station, Toronto, ON, Canada";

    @Before
    public void setUp() {
        // Without this, MainActivity opens Terms first, as HomeTest shows.
        App.acceptTerms();
    }

    /**
     * Rows are the list's child views, and child 0 is the first alarm added in these tests.
     */
    private static CheckBox box(MainActivity home, int row) {
        return ((RecyclerView) home.findViewById(R.id.recycler_view)).getChildAt(row).findViewById(R.id.checkbox);
    }

    /**
     * Reads the stored on/off flag, not the check box, so the tests see what was saved.
     */
    private static boolean isOn(long id) {
        return new RideAlarmDBAdapter(App.app()).getOneRow(id).getOnOff();
    }

    @Test
    public void rowBoxSetsOrCancelsTheAlarm() throws Exception {
        // Added off, so the first click turns it on. Its only weekday is two days ahead, so the
        // expected trigger is that day at 07:05.
        long id = App.addAlarm(true, 7, 5, "AM", App.onlyDay(2), null, null, 0, false);
        MainActivity home = App.home();

        box(home, 0).performClick();
        assertEquals(App.at(2, 7, 5).getTimeInMillis(),
                App.alarmFor(AlarmRec.class, id).getAlarmClockInfo().getTriggerTime());
        assertTrue(isOn(id));

        // A second click must both cancel the scheduled entry and store the row as off.
        box(home, 0).performClick();
        assertNull(App.alarmFor(AlarmRec.class, id));
        assertFalse(isOn(id));
    }

    @Test
    public void rowBoxKeepsItsStateWhenTheRowIsBoundAgain() throws Exception {
        App.addAlarm(true, 7, 5, "AM", App.onlyDay(2), null, null, 0, false);
        // After the first click the box is on. The rebind that follows must show the saved state,
        // not a stale view state.
        MainActivity home = App.home();
        box(home, 0).performClick();

        ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().notifyDataSetChanged();
        App.idle();

        assertTrue(box(home, 0).isChecked());
    }

    @Test
    public void longPressDeleteTakesTheAlarmAway() throws Exception {
        long keep = App.addAlarm(true, 7, 5, "AM", App.onlyDay(2), null, null, 0, true);
        // The travel alarm is row 1. It is scheduled first so the delete has FirstCheck or
        // MapAlarm entries to cancel.
        long gone = App.addAlarm(false, 9, 0, "AM", App.onlyDay(2), DEST, "CN Tower", 15, true);
        new SetAlarm(App.app()).setAlarm(gone);
        MainActivity home = App.home();

        // Menu item 0 is delete.
        SimpleAlarmTest.longPressRow(home, 1, 0);

        assertEquals(1, ((RecyclerView) home.findViewById(R.id.recycler_view)).getAdapter().getItemCount());
        assertEquals(keep, new RideAlarmDBAdapter(App.app()).getAllData().get(0).getID());
        assertEquals(1, new RideAlarmDBAdapter(App.app()).getAllData().size());
        assertNull(App.alarmFor(FirstCheck.class, gone));
        assertNull(App.alarmFor(MapAlarm.class, gone));
    }

    @Test
    public void longPressEditOpensTheTravelAlarmFilledIn() throws Exception {
        App.addAlarm(false, 9, 10, "AM", App.onlyDay(2), DEST, "CN Tower", 15, true);
        MainActivity home = App.home();

        // Menu item 1 is edit.
        SimpleAlarmTest.longPressRow(home, 0, 1);

        TravelAlarm screen = App.openNext(home, TravelAlarm.class);
        assertEquals(9, (int) ((TimePicker) screen.findViewById(R.id.timePicker2)).getHour());
        assertEquals(10, (int) ((TimePicker) screen.findViewById(R.id.timePicker2)).getMinute());
        // "20" is the preparation value that App.addAlarm writes for every alarm.
        assertEquals("20", ((EditText) screen.findViewById(R.id.prepTime)).getText().toString());
        // Toggles are Sunday first, so DAY_OF_WEEK minus one picks the toggle for the day two days
        // ahead.
        assertTrue(((ToggleButton) screen.findViewById(App.TOGGLES[App.at(2, 0, 0).get(Calendar.DAY_OF_WEEK) - 1])).isChecked());
        assertEquals(DEST, screen.dest);
    }

    @Test
    public void menuSetsTheHourFormat() throws Exception {
        MainActivity home = App.home();
        // The menu stores the format; a SimpleAlarm opened afterwards reads it in onCreate, so
        // each check opens a fresh screen.
        shadowOf(home).clickMenuItem(R.id.twentyfour);
        SimpleAlarm screen = App.open(new Intent(App.app(), SimpleAlarm.class));
        assertTrue(((TimePicker) screen.findViewById(R.id.timePicker)).is24HourView());

        shadowOf(home).clickMenuItem(R.id.twelve);
        screen = App.open(new Intent(App.app(), SimpleAlarm.class));
        assertFalse(((TimePicker) screen.findViewById(R.id.timePicker)).is24HourView());
    }

    /**
     * Sets the app-op mode behind the write-settings grant for this app's uid and package.
     */
    private static void grantWriteSettings(int mode) {
        AppOpsManager appOps = (AppOpsManager) App.app().getSystemService(Context.APP_OPS_SERVICE);
        shadowOf(appOps).setMode(AppOpsManager.OPSTR_WRITE_SETTINGS, Process.myUid(), App.app().getPackageName(), mode);
    }

    /**
     * Skips earlier started-for-result intents until one with the action turns up; returns null if
     * none is left.
     */
    private static IntentForResult startedForResult(Activity from, String action) {
        IntentForResult started;
        do {
            started = shadowOf(from).getNextStartedActivityForResult();
        } while (started != null && !action.equals(started.intent.getAction()));
        return started;
    }

    @Test
    public void defaultAlarmSoundAsksForTheWriteSettingsGrantFirst() throws Exception {
        // MODE_ERRORED stands for a refused grant, so choosing the default sound must first send
        // the user to settings.
        grantWriteSettings(AppOpsManager.MODE_ERRORED);
        MainActivity home = App.home();

        shadowOf(home).clickMenuItem(R.id.set_default_alarm);
        IntentForResult settings = startedForResult(home, Settings.ACTION_MANAGE_WRITE_SETTINGS);
        // The settings screen is aimed at this app's own package.
        assertEquals("package:com.selvobex.ridealarm", settings.intent.getDataString());
        // The result is CANCELED in both rounds. Only the grant mode differs, so the app must
        // decide by checking the grant again, not by the result code.
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertEquals(home.getString(R.string.permissions_change_settings), ShadowToast.getTextOfLatestToast());
        // While the grant is still refused, no ringtone picker is opened and a toast explains why.
        assertNull(startedForResult(home, RingtoneManager.ACTION_RINGTONE_PICKER));

        shadowOf(home).clickMenuItem(R.id.set_default_alarm);
        settings = startedForResult(home, Settings.ACTION_MANAGE_WRITE_SETTINGS);
        grantWriteSettings(AppOpsManager.MODE_ALLOWED);
        shadowOf(home).receiveResult(settings.intent, Activity.RESULT_CANCELED, null);
        assertNotNull(startedForResult(home, RingtoneManager.ACTION_RINGTONE_PICKER));
    }

    @Test
    public void pickedSoundBecomesTheDefaultAlarmSound() throws Exception {
        grantWriteSettings(AppOpsManager.MODE_ALLOWED);
        MainActivity home = App.home();

        shadowOf(home).clickMenuItem(R.id.set_default_alarm);
        IntentForResult picker = startedForResult(home, RingtoneManager.ACTION_RINGTONE_PICKER);
        // Any content URI will do; the test only checks that it is written unchanged.
        Uri picked = Uri.parse("content://media/internal/audio/media/12");
        shadowOf(home).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().putExtra(RingtoneManager.EXTRA_RINGTONE_PICKED_URI, picked));

        // The picked URI is written into the system's ALARM_ALERT setting.
        assertEquals(picked.toString(), Settings.System.getString(home.getContentResolver(), Settings.System.ALARM_ALERT));
        assertEquals(home.getString(R.string.defaultAlarmSet), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void snoozeTimeIsSavedAndEmptyMeansEight() throws Exception {
        MainActivity home = App.home();
        shadowOf(home).clickMenuItem(R.id.change_snooze_time);
        ChangeSnooze screen = App.openNext(home, ChangeSnooze.class);
        ((EditText) screen.findViewById(R.id.snoozeTime)).setText("12");
        screen.findViewById(R.id.saveSnooze).performClick();

        // The snooze time lives in device-protected storage, so the check reads through that
        // context, not the app's default preferences.
        Context storage = App.app().createDeviceProtectedStorageContext();
        assertEquals(12, storage.getSharedPreferences("snooze", 0).getInt("snoozeTime", 0));
        assertNotNull(App.started(screen, MainActivity.class));
        assertTrue(screen.isFinishing());

        // A fresh screen with an empty field saves 8.
        screen = App.open(new Intent(App.app(), ChangeSnooze.class));
        screen.findViewById(R.id.saveSnooze).performClick();
        assertEquals(8, storage.getSharedPreferences("snooze", 0).getInt("snoozeTime", 0));
    }

    @Test
    public void rebootSetsAgainEveryAlarmThatIsOn() throws Exception {
        long on = App.addAlarm(true, 7, 5, "AM", App.onlyDay(2), null, null, 0, true);
        long off = App.addAlarm(true, 8, 0, "AM", App.onlyDay(2), null, null, 0, false);

        // idle lets the boot receiver run on the main looper before the checks.
        App.app().sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        App.idle();

        assertEquals(App.at(2, 7, 5).getTimeInMillis(),
                App.alarmFor(AlarmRec.class, on).getAlarmClockInfo().getTriggerTime());
        // A row stored as off gets no scheduled entry after the reboot.
        assertNull(App.alarmFor(AlarmRec.class, off));
    }

    @Test
    public void alarmReceiverPlaysTheDefaultSoundWithAToast() throws Exception {
        App.installSounds();
        // Collects the shadow of every MediaPlayer the receiver creates, so the test can see
        // whether one is really playing.
        List<ShadowMediaPlayer> players = new ArrayList<>();
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        AudioManager audio = (AudioManager) App.app().getSystemService(Context.AUDIO_SERVICE);
        // Gives the ring, notification and alarm streams a nonzero volume before the receiver
        // runs.
        for (int stream : new int[]{AudioManager.STREAM_RING, AudioManager.STREAM_NOTIFICATION, AudioManager.STREAM_ALARM}) {
            audio.setStreamVolume(stream, 5, 0);
        }

        App.app().sendBroadcast(new Intent(App.app(), AlarmReceiver.class));
        App.idle();

        assertEquals("ALARM ALARM ALARM", ShadowToast.getTextOfLatestToast());
        // installSounds gives every source a 60 s length, so the first player created can prepare
        // and play.
        assertTrue(players.get(0).isReallyPlaying());
    }
}
