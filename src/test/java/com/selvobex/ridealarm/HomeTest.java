/*
 * Robolectric tests of the home list and the first-start terms flow. The first test stores one
 * simple and one travel alarm and checks each row's text, day colours and check box. The second
 * checks that Terms opens until it is accepted, that accepting stores the flag and the time, and
 * that a later start skips it.
 */
package com.selvobex.ridealarm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Color;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Reads a row's TextView by id as a plain string.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void homeListsStoredAlarms() throws Exception {
        App.acceptTerms();
        // Monday to Friday, because the days are Sunday first.
        boolean[] weekdays = {false, true, true, true, true, true, false};
        App.addAlarm(true, 7, 5, "AM", weekdays, null, null, 0, true);
        // Stored as 17:30 but shown with hour "5", so the list converts to a 12-hour hour.
        App.addAlarm(false, 17, 30, "PM", new boolean[]{true, false, false, false, false, false, false},
                "Union Station, Toronto, ON, Canada", "CN Tower, Toronto, ON, Canada", 25, false);

        RecyclerView list = App.home().findViewById(R.id.recycler_view);

        assertEquals(2, list.getChildCount());
        View simple = list.getChildAt(0);
        assertEquals("Simple", text(simple, R.id.alarmType));
        assertEquals("7", text(simple, R.id.hour));
        // Minutes keep a leading zero, so 5 shows as "05".
        assertEquals("05", text(simple, R.id.min));
        assertEquals("AM", text(simple, R.id.ampm));
        // Chosen days are drawn white and unchosen days black.
        assertEquals(Color.WHITE, ((TextView) simple.findViewById(R.id.mon)).getCurrentTextColor());
        assertEquals(Color.BLACK, ((TextView) simple.findViewById(R.id.sun)).getCurrentTextColor());
        assertTrue(((CheckBox) simple.findViewById(R.id.checkbox)).isChecked());
        View travel = list.getChildAt(1);
        assertEquals("Travel", text(travel, R.id.alarmType));
        assertEquals("5", text(travel, R.id.hour));
        assertEquals("30", text(travel, R.id.min));
        assertEquals("PM", text(travel, R.id.ampm));
        assertEquals(Color.WHITE, ((TextView) travel.findViewById(R.id.sun)).getCurrentTextColor());
        assertFalse(((CheckBox) travel.findViewById(R.id.checkbox)).isChecked());
    }

    @Test
    public void firstStartOpensTermsUntilAccepted() throws Exception {
        MainActivity home = App.home();
        Terms screen = App.openNext(home, Terms.class);
        screen.findViewById(R.id.accept).performClick();

        assertTrue(screen.isFinishing());
        assertTrue(App.app().getSharedPreferences("terms", 0).getBoolean("acceptedTerms", false));
        assertTrue(App.app().getSharedPreferences("terms", 0).getLong("acceptedTime", 0) > 0);
        // A second home start finds the stored flag and starts no Terms screen.
        assertNull(App.started(App.home(), Terms.class));
    }
}
