/*
 * Pins down the date helpers. Stored dates are zero-padded "yyyy-MM-dd" strings built from a
 * zero-based month, and unparseable text falls back to today. Day labels read Hoy, Mañana or the
 * Spanish weekday, and a group title that is not a date, such as "Vencidas", is passed through
 * unchanged.
 */
package com.galnenix.pomtask;

import android.content.Context;

import com.galnenix.pomtask.utils.Helpers;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class HelpersTest {

    @Test
    public void storedDatesArePaddedAndSortAsText() {
        // Month 0 is January, so (2027, 0, 5) gives "2027-01-05". Zero padding makes text order
        // match date order.
        assertEquals("2027-01-05", Helpers.formatDateString(2027, 0, 5));
        assertEquals("2027-12-25", Helpers.formatDateString(2027, 11, 25));
        assertEquals(Helpers.dateToString(Calendar.getInstance().getTime()), Helpers.getDate());

        Calendar day = Helpers.dateToCalendar("2027-03-09");
        assertEquals(2027, day.get(Calendar.YEAR));
        assertEquals(Calendar.MARCH, day.get(Calendar.MONTH));
        assertEquals(9, day.get(Calendar.DAY_OF_MONTH));
        // An unparseable string gives a Calendar for the current day instead of throwing.
        assertEquals(Helpers.getDate(), Helpers.dateToString(Helpers.dateToCalendar("no es fecha").getTime()));
    }

    @Test
    public void dayTextsNameTodayTomorrowOrTheWeekday() {
        Context context = RuntimeEnvironment.getApplication();
        // 2027-01-07 is a Thursday. A title that is not a date, such as "Vencidas", gives an empty
        // string.
        assertEquals("Thu 7 Jan", Helpers.readebleDate("2027-01-07"));
        assertEquals("", Helpers.readebleDate("Vencidas"));

        assertEquals("Hoy", Helpers.getDayOfWeek(context, Helpers.getDate()));
        assertEquals("Mañana", Helpers.getDayOfWeek(context, Helpers.dateToString(Helpers.nextDays(1))));
        assertEquals("Jueves", Helpers.getDayOfWeek(context, "2027-01-07"));
        assertEquals("Domingo", Helpers.getDayOfWeek(context, "2027-01-10"));
        assertEquals("Vencidas", Helpers.getDayOfWeek(context, "Vencidas"));
        // getDayOfWeek also accepts a Date, such as the ones nextDays and formatStringToDate
        // return.
        assertEquals("Hoy", Helpers.getDayOfWeek(context, Helpers.nextDays(0)));
        assertEquals("Sábado", Helpers.getDayOfWeek(context, Helpers.formatStringToDate("2027-01-09")));
    }
}
