package com.selvobex.ridealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ToggleButton;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.util.Calendar;

import mapsweb.MapsWebServer;

@RunWith(RobolectricTestRunner.class)
public class TravelAlarmTest {
    private static final String DEST = "Union Station, Toronto, ON, Canada";
    private static final String START = "Yorkdale Shopping Centre, Toronto, ON, Canada";
    private static MapsWebServer web;

    @BeforeClass
    public static void startWeb() throws Exception {
        web = MapsWebServer.start();
    }

    @AfterClass
    public static void stopWeb() {
        web.stop();
    }

    @Before
    public void setUp() {
        App.acceptTerms();
        App.installSounds();
    }

    static GoogleMap mapOf(androidx.fragment.app.FragmentActivity screen) {
        GoogleMap[] map = new GoogleMap[1];
        ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
        App.idle();
        return map[0];
    }

    /** Home, New alarm, Travel alarm: arrival at 9:00 two days from now, 20 minutes to get ready. */
    static AutoComplete travelAlarmTo(String dest, String start) throws Exception {
        TravelAlarm travel = App.newAlarm(R.id.travelAlarm, TravelAlarm.class);
        TimePicker picker = travel.findViewById(R.id.timePicker2);
        picker.setHour(9);
        picker.setMinute(0);
        ((EditText) travel.findViewById(R.id.prepTime)).setText("20");
        ((ToggleButton) travel.findViewById(App.TOGGLES[App.at(2, 9, 0).get(Calendar.DAY_OF_WEEK) - 1])).setChecked(true);
        travel.findViewById(R.id.next2).performClick();
        AutoComplete places = App.openNext(travel, AutoComplete.class);
        ((AutoCompleteTextView) places.findViewById(R.id.autoCompleteTextView)).setText(dest);
        places.findViewById(R.id.checkBox).performClick();
        ((AutoCompleteTextView) places.findViewById(R.id.autoCompleteTextView2)).setText(start);
        places.findViewById(R.id.nextMap).performClick();
        return places;
    }

    @Test
    public void travelAlarmFromHomeIsStoredAndSet() throws Exception {
        AutoComplete places = travelAlarmTo(DEST, START);
        NewMapsActivity map = App.openNext(places, NewMapsActivity.class);
        GoogleMap shown = mapOf(map);
        assertEquals(2, shown.getMarkers().size());
        assertTrue(shown.getPolylines().get(0).getPoints().size() > 2);
        assertEquals(43.6453, shown.getCamera().getBounds().southwest.latitude, 1e-4);

        map.findViewById(R.id.next).performClick();
        DriveTime drive = App.openNext(map, DriveTime.class);
        drive.findViewById(R.id.confirm).performClick();
        assertEquals(View.VISIBLE, drive.findViewById(R.id.button8).getVisibility());
        String ringAt = ((TextView) drive.findViewById(R.id.expTime)).getText().toString();
        drive.findViewById(R.id.button8).performClick();

        DataBean row = new RideAlarmDBAdapter(App.app()).getAllData().get(0);
        assertFalse(row.alarmType);
        assertEquals(DEST, row.getDestination());
        assertEquals(START, row.getStart());
        assertEquals(9, row.getHour());
        assertEquals(20, row.getPrepTime());
        assertTrue(row.getExpectedTime() > row.getFastTime());
        Calendar ring = App.at(2, 9, -20 - row.getExpectedTime());
        assertTrue(ringAt, ringAt.endsWith(ring.get(Calendar.HOUR) + " : " + String.format("%02d", ring.get(Calendar.MINUTE)) + " AM"));
        ScheduledAlarm alarmClock = App.alarmFor(MapAlarm.class, row.getID());
        assertEquals(ring.getTimeInMillis(), alarmClock.getAlarmClockInfo().getTriggerTime());
        ScheduledAlarm check = App.alarmFor(FirstCheck.class, row.getID());
        assertEquals(ring.getTimeInMillis() - 30 * 60000, check.triggerAtTime);
        assertEquals(DEST, App.intentOf(check).getStringExtra("dest"));
    }

    @Test
    public void emptyPreparationTimeGoesOnAsNone() throws Exception {
        TravelAlarm travel = App.newAlarm(R.id.travelAlarm, TravelAlarm.class);
        ((EditText) travel.findViewById(R.id.prepTime)).setText("");

        travel.findViewById(R.id.next2).performClick();

        assertEquals(0, App.started(travel, AutoComplete.class).getIntExtra("prepTime", -1));
    }

    @Test
    public void typedTravelMinutesAreStoredAndSet() throws Exception {
        App.home();
        boolean[] sundayFirst = App.onlyDay(2);
        boolean[] days = new boolean[7];
        for (int i = 0; i < 7; i++) {
            days[i] = sundayFirst[(i + 1) % 7];
        }
        DriveTime drive = App.open(new Intent(App.app(), DriveTime.class).putExtra("hour", 9).putExtra("min", 0)
                .putExtra("prepTime", 20).putExtra("days", days).putExtra("dest", DEST).putExtra("start", START)
                .putExtra("fastTime", 12).putExtra("expectTime", 18));
        ((EditText) drive.findViewById(R.id.editText)).setText("40");
        drive.findViewById(R.id.confirm).performClick();

        drive.findViewById(R.id.button8).performClick();

        DataBean row = new RideAlarmDBAdapter(App.app()).getAllData().get(0);
        assertEquals(40, row.getExpectedTime());
        assertEquals(App.at(2, 9, -60).getTimeInMillis(),
                App.alarmFor(MapAlarm.class, row.getID()).getAlarmClockInfo().getTriggerTime());
    }

    @Test
    public void unknownPlaceClosesWithoutTheMap() throws Exception {
        AutoComplete places = travelAlarmTo("Atlantis", START);
        App.waitFor(places::isFinishing);
        assertNull(App.started(places, NewMapsActivity.class));
    }

    @Test
    public void typedTextBringsPlaceSuggestions() throws Exception {
        AutoComplete places = App.open(new Intent(App.app(), AutoComplete.class));
        AutoCompleteTextView dest = places.findViewById(R.id.autoCompleteTextView);
        dest.requestFocus();
        dest.setText("hamil");
        App.waitFor(() -> dest.getAdapter().getCount() > 0);
        assertEquals(2, dest.getAdapter().getCount());
        assertEquals("Hamilton City Hall, Hamilton, ON, Canada", dest.getAdapter().getItem(0));
    }

    /** A travel alarm from START to DEST, arriving at 9:00 in two days, set as Save sets it. */
    static long setTravelAlarm() {
        long id = App.addAlarm(false, 9, 0, "AM", App.onlyDay(2), DEST, START, 15, true);
        new SetAlarm(App.app()).setAlarm(id);
        return id;
    }

    /** Runs FirstCheck with the intent of the alarm that SetAlarm set for it. */
    static void check(Intent intent) {
        App.clearAlarms();
        Robolectric.buildService(FirstCheck.class, intent).create().get().onHandleIntent(intent);
    }

    /** FirstCheck's answer for a trip that ends 20 minutes from now: MapAlarm, set to ring. */
    static Intent ringing(long id, boolean secondAlarm) {
        Intent intent = App.intentOf(App.alarmFor(FirstCheck.class, id));
        check(intent.putExtra("arrival", System.currentTimeMillis() + 20 * 60000).putExtra("secondAlarm", secondAlarm));
        return App.intentOf(App.alarmFor(MapAlarm.class, id));
    }

    @Test
    public void alarmClockSetBySetAlarmRingsMapAlarm() throws Exception {
        long id = setTravelAlarm();
        App.open(App.intentOf(App.alarmFor(MapAlarm.class, id)));
        assertFalse(new RideAlarmDBAdapter(App.app()).getOneRow(id).getOnOff());
    }

    @Test
    public void firstCheckFarFromWakeChecksAgainHalfwayThere() throws Exception {
        long id = setTravelAlarm();
        long now = System.currentTimeMillis();
        check(App.intentOf(App.alarmFor(FirstCheck.class, id)));

        ScheduledAlarm again = App.alarmFor(FirstCheck.class, id);
        Intent next = App.intentOf(again);
        assertEquals(8, next.getDoubleArrayExtra("bound").length);
        long wake = App.at(2, 9, 0).getTimeInMillis() - (20 + next.getIntExtra("traffic", 0)) * 60000L;
        assertEquals(now + (wake - now) / 2, again.triggerAtTime, 120000d);
        assertNull(App.alarmFor(MapAlarm.class, id));
    }

    @Test
    public void firstCheckNearWakeSetsMapAlarm() throws Exception {
        long id = setTravelAlarm();
        Intent mapAlarm = ringing(id, false);

        ScheduledAlarm ring = App.alarmFor(MapAlarm.class, id);
        long arrival = mapAlarm.getLongExtra("arrival", 0);
        int traffic = mapAlarm.getIntExtra("traffic", 0);
        assertEquals(arrival - (20 + traffic + 1) * 60000L, ring.getAlarmClockInfo().getTriggerTime());
        assertEquals(DEST, mapAlarm.getStringExtra("dest"));
        assertNull(App.alarmFor(FirstCheck.class, id));
    }

    @Test
    public void mapAlarmShowsTheRouteAndCancelSetsTheLeaveNowCheck() throws Exception {
        long id = setTravelAlarm();
        Intent intent = ringing(id, false);
        MapAlarm screen = App.open(intent);
        GoogleMap map = mapOf(screen);
        assertEquals(2, map.getMarkers().size());
        assertEquals(43.7254, map.getCamera().getBounds().northeast.latitude, 1e-4);
        assertFalse(new RideAlarmDBAdapter(App.app()).getOneRow(id).getOnOff());
        App.clearAlarms();

        screen.findViewById(R.id.cancel).performClick();

        ScheduledAlarm leave = App.alarmFor(FirstCheck.class, id);
        assertTrue(App.intentOf(leave).getBooleanExtra("secondAlarm", false));
        assertEquals(intent.getLongExtra("arrival", 0) - intent.getIntExtra("traffic", 0) * 60000L - 1800000,
                leave.triggerAtTime);
        assertTrue(new RideAlarmDBAdapter(App.app()).getOneRow(id).getOnOff());
        assertNotNull(App.started(screen, MainActivity.class));
    }

    @Test
    public void placeholderOpenedBeforeTheLeaveNowAlarmKeepsItsCheck() throws Exception {
        long id = setTravelAlarm();
        Intent intent = ringing(id, false).putExtra("arrival", System.currentTimeMillis() + 60 * 60000);
        MapAlarm screen = App.open(intent);
        App.clearAlarms();
        screen.findViewById(R.id.cancel).performClick();
        ScheduledAlarm leave = App.alarmFor(FirstCheck.class, id);
        // On Android the placeholder's FLAG_UPDATE_CURRENT leaves it only the id; Robolectric merges the
        // extras instead, so the placeholder is opened here as Android would open it.
        assertNotNull(App.alarmFor(MapAlarm.class, id));
        MapAlarm placeholder = App.open(new Intent(App.app(), MapAlarm.class).putExtra("id", id));

        placeholder.findViewById(R.id.cancel).performClick();

        assertEquals(leave.triggerAtTime, App.alarmFor(FirstCheck.class, id).triggerAtTime);
        assertEquals(DEST, App.intentOf(App.alarmFor(FirstCheck.class, id)).getStringExtra("dest"));
    }

    @Test
    public void alarmFiringOnTheMapAlarmScreenTurnsItsOwnRowOff() throws Exception {
        long first = App.addAlarm(false, 9, 0, "AM", App.onlyDay(2), DEST, START, 15, true);
        long second = App.addAlarm(false, 9, 0, "AM", App.onlyDay(2), DEST, START, 15, true);
        ActivityController<MapAlarm> screen = Robolectric.buildActivity(MapAlarm.class,
                new Intent(App.app(), MapAlarm.class).putExtra("id", first)).setup();

        screen.newIntent(new Intent(App.app(), MapAlarm.class).putExtra("id", second));

        assertFalse(new RideAlarmDBAdapter(App.app()).getOneRow(second).getOnOff());
    }

    @Test
    public void cancelBeforeTheMapIsReadyClosesTheScreen() throws Exception {
        long id = setTravelAlarm();
        ActivityController<MapAlarm> screen = Robolectric.buildActivity(MapAlarm.class, ringing(id, false)).create().start().resume();

        screen.get().findViewById(R.id.cancel).performClick();
        screen.pause().stop().destroy();

        assertTrue(screen.get().isDestroyed());
    }

    @Test
    public void cancelAfterTheSecondAlarmSetsPreSetAlarmAtArrival() throws Exception {
        long id = setTravelAlarm();
        Intent intent = ringing(id, true);
        MapAlarm screen = App.open(intent);
        App.clearAlarms();

        screen.findViewById(R.id.cancel).performClick();

        ScheduledAlarm preset = App.alarmFor(PreSetAlarm.class, id);
        assertEquals(intent.getLongExtra("arrival", 0) + 10000, preset.triggerAtTime);
        assertEquals(id, App.intentOf(preset).getLongExtra("id", 0));
        assertNull(App.alarmFor(FirstCheck.class, id));
    }

    @Test
    public void mapAlarmSnoozeRingsAgainAndChecksBeforeLeaving() throws Exception {
        long id = setTravelAlarm();
        Intent intent = ringing(id, false);
        MapAlarm screen = App.open(intent);
        App.clearAlarms();
        long now = System.currentTimeMillis();

        screen.findViewById(R.id.snooze).performClick();

        assertEquals(now + 8 * 60000, App.alarmFor(AlarmRec.class, -3).getAlarmClockInfo().getTriggerTime(), 10000d);
        ScheduledAlarm leave = App.alarmFor(FirstCheck.class, id);
        assertTrue(App.intentOf(leave).getBooleanExtra("secondAlarm", false));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void preSetAlarmSetsTheAlarmOfItsIdAgain() throws Exception {
        long id = App.addAlarm(false, 9, 0, "AM", App.onlyDay(2), DEST, START, 15, false);
        Intent intent = new Intent(App.app(), PreSetAlarm.class).putExtra("id", id);

        Robolectric.buildService(PreSetAlarm.class, intent).create().get().onHandleIntent(intent);

        assertEquals(App.at(2, 9, -35).getTimeInMillis(),
                App.alarmFor(MapAlarm.class, id).getAlarmClockInfo().getTriggerTime());
        assertNotNull(App.alarmFor(FirstCheck.class, id));
        assertTrue(new RideAlarmDBAdapter(App.app()).getOneRow(id).getOnOff());
    }
}
