/*
 * Robolectric tests of the simple alarm's life: creating and editing it from home, then what the
 * ringing AlarmRec screen does on stop, on snooze, after its row is deleted and when another alarm
 * fires over it. Each test checks the stored row and the AlarmManager entry for its id, where the
 * request code is the row id. longPressRow is shared with HomeActionsTest.
 */
package com.selvobex.ridealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Calendar;

@RunWith(RobolectricTestRunner.class)
public class SimpleAlarmTest {

    @Before
    public void setUp() {
        App.acceptTerms();
        // Every sound counts as present, so the ringing screen can play the default sound without
        // failing.
        App.installSounds();
    }

    /** Home's long press on a row, then the context menu item (0 delete, 1 edit). */
    static void longPressRow(MainActivity home, int row, int item) {
        RecyclerView list = home.findViewById(R.id.recycler_view);
        // The long press opens an AlertDialog list; clickOnItem picks its entry by position.
        list.getChildAt(row).performLongClick();
        AlertDialog menu = ShadowAlertDialog.getLatestAlertDialog();
        shadowOf(menu).clickOnItem(item);
        // Lets the delete or edit step finish on the main looper before the caller checks.
        App.idle();
    }

    @Test
    public void newSimpleAlarmIsSavedAndSetForTheNextChosenDay() throws Exception {
        SimpleAlarm screen = App.newAlarm(R.id.simpleAlarm, SimpleAlarm.class);

        TimePicker picker = screen.findViewById(R.id.timePicker);
        picker.setHour(6);
        picker.setMinute(45);
        // Only tomorrow's weekday is chosen, so the expected trigger is tomorrow at 06:45,
        // whatever the time now is.
        Calendar tomorrow = App.at(1, 6, 45);
        ((ToggleButton) screen.findViewById(App.TOGGLES[tomorrow.get(Calendar.DAY_OF_WEEK) - 1])).setChecked(true);
        screen.findViewById(R.id.save).performClick();

        DataBean row = new RideAlarmDBAdapter(App.app()).getAllData().get(0);
        assertTrue(row.alarmType);
        assertEquals(6, row.getHour());
        assertEquals(45, row.getMins());
        // Hour 6 is below 12, so the label is AM.
        assertEquals("AM", row.getAmPm());
        assertTrue(row.getOnOff());
        ScheduledAlarm alarm = App.alarmFor(AlarmRec.class, row.getID());
        assertEquals(tomorrow.getTimeInMillis(), alarm.getAlarmClockInfo().getTriggerTime());
        assertNotNull(App.started(screen, MainActivity.class));
    }

    @Test
    public void editingASimpleAlarmChangesItsRow() throws Exception {
        long id = App.addAlarm(true, 7, 5, "AM", App.onlyDay(2), null, null, 0, true);
        MainActivity home = App.home();
        longPressRow(home, 0, 1);
        SimpleAlarm screen = App.openNext(home, SimpleAlarm.class);
        TimePicker picker = screen.findViewById(R.id.timePicker);
        assertEquals(7, (int) picker.getHour());
        assertEquals(5, (int) picker.getMinute());

        // Hour 21 must turn the stored label into PM. The day stays two days ahead, so the trigger
        // moves to 21:05.
        picker.setHour(21);
        screen.findViewById(R.id.save).performClick();

        DataBean row = new RideAlarmDBAdapter(App.app()).getOneRow(id);
        // Saving the edit updates the one row, with no second row inserted.
        assertEquals(1, new RideAlarmDBAdapter(App.app()).getAllData().size());
        assertEquals(21, row.getHour());
        assertEquals("PM", row.getAmPm());
        assertEquals(App.at(2, 21, 5).getTimeInMillis(),
                App.alarmFor(AlarmRec.class, id).getAlarmClockInfo().getTriggerTime());
    }

    @Test
    public void stopSetsTheNextOccurrenceAndOpensHome() throws Exception {
        long id = App.addAlarm(true, 7, 5, "AM", App.onlyDay(3), null, null, 0, true);
        App.home();
        new SetAlarm(App.app()).setAlarm(id);
        ScheduledAlarm ringing = App.alarmFor(AlarmRec.class, id);
        // Opens the ringing screen with the scheduled intent, as if the alarm had fired.
        AlarmRec screen = App.open(App.intentOf(ringing));
        // The entry is cleared as if used. The next check shows that opening the ringing screen
        // already stored the row as off.
        App.clearAlarms();
        assertFalse(new RideAlarmDBAdapter(App.app()).getOneRow(id).getOnOff());

        // Stop must schedule the next 07:05 on the chosen weekday, three days ahead, and store the
        // row as on again.
        screen.findViewById(R.id.stop).performClick();

        assertEquals(App.at(3, 7, 5).getTimeInMillis(),
                App.alarmFor(AlarmRec.class, id).getAlarmClockInfo().getTriggerTime());
        assertTrue(new RideAlarmDBAdapter(App.app()).getOneRow(id).getOnOff());
        assertNotNull(App.started(screen, MainActivity.class));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void stopAfterTheAlarmWasDeletedSetsNothing() throws Exception {
        long id = App.addAlarm(true, 7, 5, "AM", App.onlyDay(3), null, null, 0, true);
        // The ringing screen is opened first and the row deleted afterwards, so stop finds no row
        // to set again.
        AlarmRec screen = App.open(new Intent(App.app(), AlarmRec.class).putExtra("id", id).putExtra("ringtone", "zx"));
        longPressRow(App.home(), 0, 0);

        screen.findViewById(R.id.stop).performClick();

        assertNull(App.alarmFor(AlarmRec.class, id));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void alarmFiringOnTheRingingScreenTurnsItsOwnRowOff() throws Exception {
        long first = App.addAlarm(true, 7, 5, "AM", App.onlyDay(3), null, null, 0, true);
        long second = App.addAlarm(true, 7, 5, "AM", App.onlyDay(3), null, null, 0, true);
        ActivityController<AlarmRec> screen = Robolectric.buildActivity(AlarmRec.class,
                new Intent(App.app(), AlarmRec.class).putExtra("id", first)).setup();

        // A second alarm firing while the screen is open comes in as a new intent, and its own row
        // must be stored as off.
        screen.newIntent(new Intent(App.app(), AlarmRec.class).putExtra("id", second));

        assertFalse(new RideAlarmDBAdapter(App.app()).getOneRow(second).getOnOff());
    }

    @Test
    public void snoozeRingsAgainAfterTheSnoozeMinutes() throws Exception {
        // A 5-minute snooze in device-protected storage, where the snooze screen also saves it.
        App.app().createDeviceProtectedStorageContext().getSharedPreferences("snooze", 0).edit()
                .putInt("snoozeTime", 5).commit();
        long id = App.addAlarm(true, 7, 5, "AM", App.onlyDay(3), null, null, 0, true);
        Intent ringing = new Intent(App.app(), AlarmRec.class).putExtra("id", id).putExtra("ringtone", "zx");
        AlarmRec screen = App.open(ringing);
        // Taken before the click, so the snooze delay is at least 5 minutes from here.
        long before = System.currentTimeMillis();

        screen.findViewById(R.id.snooze).performClick();

        // The snooze entry uses request code -3, not the row id, so the row's own alarm stays
        // scheduled next to it.
        ScheduledAlarm snooze = App.alarmFor(AlarmRec.class, -3);
        long inMinutes = snooze.getAlarmClockInfo().getTriggerTime() - before;
        // Allows 10 s for the time between reading the clock and scheduling.
        assertTrue(inMinutes >= 5 * 60000 && inMinutes < 5 * 60000 + 10000);
        assertNotNull(App.alarmFor(AlarmRec.class, id));
        assertTrue(screen.isFinishing());
        // Snooze closes the screen without opening home, unlike stop.
        assertNull(App.started(screen, MainActivity.class));
    }
}
