/*
 * Static date and timer helpers. Dates travel as zero-padded "yyyy-MM-dd" strings, built by
 * getDate, formatDateString and dateToString and parsed back by the other methods. Display helpers
 * turn these into short readable dates, or into weekday, today and tomorrow labels taken from
 * string resources. Parse failures never throw; each method falls back to the current time, an
 * empty string or its input. The last four methods map an option index to minutes or a count
 * through fixed arrays.
 */
package com.galnenix.pomtask.utils;

import android.content.Context;

import com.galnenix.pomtask.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class Helpers {

    public static String getTime() {
        Calendar calendar = Calendar.getInstance(); // creates calendar
        // 24-hour clock with seconds, for example 14:05:09.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("HH:mm:ss");
        return simpleDateFormat.format(calendar.getTime());
    }

    public static String getDate() {
        Calendar calendar = Calendar.getInstance(); // creates calendar
        int year = calendar.get(Calendar.YEAR);
        int month = calendar.get(Calendar.MONTH);
        int day = calendar.get(Calendar.DAY_OF_MONTH);

        // Calendar months are 0-based, so 1 is added before padding: index 2 becomes "03" and
        // index 11 becomes "12".
        String mes = String.valueOf(month + 1).length() == 1 ? "0" + (month + 1) : "" + (month + 1);

        String dia = String.valueOf(day).length() == 1 ? "0" + day : "" + day;

        // Produces the same yyyy-MM-dd form that the parsing helpers expect.
        return String.format("%d-%s-%s", year, mes, dia);
    }

    public static Date formatStringToDate(String dStringFormat){
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        // Preset to now, so unparseable input returns the current date and time instead of null.
        Date dateDb = new Date();
        try {
            dateDb = simpleFormat.parse(dStringFormat);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return dateDb;
    }

    public static String dateToString(Date date){
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        return simpleFormat.format(date);
    }

    public static String readebleDate(String dStringFormat) {
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        Date dateDb = null;
        // Stays empty when the input cannot be parsed.
        String dateString = "";
        try {
            dateDb = simpleFormat.parse(dStringFormat);
            // Abbreviated weekday, unpadded day and abbreviated month in the default locale.
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E d MMM");
            dateString = simpleDateFormat.format(dateDb);
        } catch (ParseException e) {
            e.getMessage();
        }
        return dateString;
    }

    /**
     * Takes a 0-based month like Calendar does: formatDateString(year, 0, 9) ends in "-01-09".
     */
    public static String formatDateString(int year, int month, int day) {
        String mes = String.valueOf(month + 1).length() == 1 ? "0" + (month + 1) : "" + (month + 1);

        String dia = String.valueOf(day).length() == 1 ? "0" + day : "" + day;
        return year + "-" + mes + "-" + dia;
    }

    public static String readebleDate(Date date) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("E d MMM");
        return simpleDateFormat.format(date);
    }

    public static String getDayOfWeek(Context context, String dStringFormat) {
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar;
        try {
            Date dateDb = simpleFormat.parse(dStringFormat);
            calendar = _dateToCalendar(dateDb);

            // Today is checked before tomorrow and before the weekday, so those two labels take
            // precedence over the day name.
            if(dStringFormat.equals(dateToString(Calendar.getInstance().getTime()))) {
                return context.getResources().getString(R.string.label_today);
            }

            if(dStringFormat.equals(dateToString(nextDays(1)))) {
                return context.getResources().getString(R.string.label_tomorrow);
            }

            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY:
                    return context.getResources().getString(R.string.label_sunday);
                case Calendar.MONDAY:
                    return context.getResources().getString(R.string.label_monday);
                case Calendar.TUESDAY:
                    return context.getResources().getString(R.string.label_tuesday);
                case Calendar.WEDNESDAY:
                    return context.getResources().getString(R.string.label_wednesday);
                case Calendar.THURSDAY:
                    return context.getResources().getString(R.string.label_thursday);
                case Calendar.FRIDAY:
                    return context.getResources().getString(R.string.label_friday);
                case Calendar.SATURDAY:
                    return context.getResources().getString(R.string.label_saturday);
            }
        }catch (ParseException e) {
            e.getMessage();
            // Unparseable input is returned unchanged, so callers still get something to display.
            return dStringFormat;
        }
        return dStringFormat;
    }

    /**
     * Get day of a week
     *
     * @param context Activity of fragment
     * @param date Date to process
     * @return day of the week
     */
    public static String getDayOfWeek(Context context, Date date) {
        // Comparing through dateToString ignores the time of day, so any moment today counts as
        // today.
        Calendar calendar = _dateToCalendar(date);

        if(dateToString(date).equals(dateToString(Calendar.getInstance().getTime()))) {
            return context.getResources().getString(R.string.label_today);
        }

        if(dateToString(date).equals(dateToString(nextDays(1)))) {
            return context.getResources().getString(R.string.label_tomorrow);
        }

        switch (calendar.get(Calendar.DAY_OF_WEEK)) {
            case Calendar.SUNDAY:
                return context.getResources().getString(R.string.label_sunday);
            case Calendar.MONDAY:
                return context.getResources().getString(R.string.label_monday);
            case Calendar.TUESDAY:
                return context.getResources().getString(R.string.label_tuesday);
            case Calendar.WEDNESDAY:
                return context.getResources().getString(R.string.label_wednesday);
            case Calendar.THURSDAY:
                return context.getResources().getString(R.string.label_thursday);
            case Calendar.FRIDAY:
                return context.getResources().getString(R.string.label_friday);
            case Calendar.SATURDAY:
                return context.getResources().getString(R.string.label_saturday);
        }
        // Reached only if the weekday matches none of the cases.
        return "";
    }

    /**
     * Counts from the current moment and keeps its time of day. Calendar.add rolls over months and
     * years, so adding 1 on a month's last day gives the 1st of the next month. A negative count
     * moves backward.
     */
    public static Date nextDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());
        calendar.add(Calendar.DATE, days);
        return calendar.getTime();
    }

    public static Date previousDays(int days) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(Calendar.getInstance().getTime());
        // previousDays(n) gives the same result as nextDays(-n).
        calendar.add(Calendar.DATE, -days);
        return calendar.getTime();
    }

    private static Calendar _dateToCalendar(Date date) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        return calendar;
    }

    public static Calendar dateToCalendar(String dStringFormat) {
        SimpleDateFormat simpleFormat = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            // On a parse failure the returned calendar is still set to now.
            Date dateDb = simpleFormat.parse(dStringFormat);
            calendar.setTime(dateDb);
            return calendar;
        } catch (ParseException e) {
            e.getMessage();
        }
        return calendar;
    }

    /**
     * Get the duration in minutes of Pomodoro
     * @param pomodoro position of timer
     * @return duration in minutes
     */
    public static int getPomodoroDuration(int pomodoro) {
        // Valid indices are 0–6; getPomodoroDuration(2) returns 25. Any other index throws
        // ArrayIndexOutOfBoundsException.
        int[] sessionTimer = new int[]{ 15, 20, 25, 30, 35, 40, 45 };   //Pomodoro DURATIONS in minutes
        return sessionTimer[pomodoro];
    }

    /**
     * Get the duration in minutes of Short break
     * @param shortBreak position of timer
     * @return duration in minutes
     */
    public static int getShortBreak(int shortBreak) {
        // Valid indices are 0–2; index 1 gives 5 minutes.
        int[] shortBreakTimer = new int[]{ 3, 5, 10 };  //Small breaks between pomos
        return shortBreakTimer[shortBreak];
    }

    /**
     * Get the duration in minutes of Long breaks
     * @param longBreak position of timer
     * @return duration in minutes
     */
    public static int getLongBreak(int longBreak) {
        // Valid indices are 0–4; index 2 gives 20 minutes.
        int[] longBreakTimer = new int[]{ 10, 15, 20, 25, 30 };   //Long breaks between session
        return longBreakTimer[longBreak];
    }

    /**
     * Get the number of pomodoros
     * @param rondas position of the option
     * @return number of pomodoros
     */
    public static int getPomodoros(int rondas) {
        // Valid indices are 0–4; index 2 gives 4 pomodoros.
        int[] numberPomodoros = new int[]{ 1, 2, 4, 6, 8 };
        return numberPomodoros[rondas];
    }
}
