/*
 * Converts dates and times between text formats. ChangeDateFormat and ChangeDate1Format work in
 * opposite directions. ChangeTimeFormat and ChangeTime1Format take the hour and the minutes from
 * one 12-hour text, and ChangeTime2Format turns that same text into 24-hour time.
 * ChangeTime3Format and ChangeTime4Format turn 24-hour time into that 12-hour text. Each call
 * builds its own SimpleDateFormat, so calls share no state. The class also sums a float list and
 * rewrites the letters null in text.
 */
package com.velnotro.laundryBox.method;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Static converters between the app's date and time text formats. Each one parses with one
 * pattern, then reuses the same formatter with a second pattern. A text the first pattern can't
 * read, or null, comes back as it was given.
 */
public class Method {

    /**
     * SimpleDateFormat places the two-digit year within 80 years before and 20 years after the
     * moment the formatter is made, and it ignores any text after the year.
     */
    public static String ChangeDateFormat(String date)
    {
        SimpleDateFormat fmt = new SimpleDateFormat("EEE, dd MMM yy", Locale.ENGLISH);
        Date date_1 = null;
        try {
            date_1 = fmt.parse(date);
        } catch (ParseException | NullPointerException e) {
            // The caller gets its own text back, so a failed conversion shows up as output that
            // equals the input.
            e.printStackTrace();
            return date;
        }
        String dateFormat = "yyyy-MM-dd";

        // Reusing the formatter keeps the same time zone for parse and format, so the clock fields
        // come out unchanged.
        fmt.applyPattern(dateFormat);

        return fmt.format(date_1);
    }

    /**
     * Only the 24-hour hour is kept, so 8 : 23 PM gives 20. Because h counts 12 as the start of a
     * half-day, 12 : 05 AM gives 00 and 12 : 05 PM gives 12.
     */
    public static String ChangeTimeFormat(String time)
    {
        //h : mm a = 8 : 23 am
        SimpleDateFormat fmt_time = new SimpleDateFormat("h : mm a", Locale.ENGLISH);
        Date date_time = null;
        try {
            date_time = fmt_time.parse(time);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return time;
        }
        String timeFormat = "HH";

        fmt_time.applyPattern(timeFormat);

        return fmt_time.format(date_time);
    }

    /**
     * Keeps only the minutes, so 8 : 23 PM gives 23.
     */
    public static String ChangeTime1Format(String time)
    {
        //h : mm a = 8 : 23 am
        SimpleDateFormat fmt_time = new SimpleDateFormat("h : mm a", Locale.ENGLISH);
        Date date_time = null;
        try {
            date_time = fmt_time.parse(time);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return time;
        }
        String timeFormat = "mm";

        fmt_time.applyPattern(timeFormat);

        return fmt_time.format(date_time);
    }

    /**
     * The input has no seconds, so they come out as 00: 08 : 23 PM gives 20:23:00.
     */
    public static String ChangeTime2Format(String time)
    {
        //hh : mm a = 08 : 23 am
        SimpleDateFormat fmt_time = new SimpleDateFormat("hh : mm a", Locale.ENGLISH);
        Date date_time = null;
        try {
            date_time = fmt_time.parse(time);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return time;
        }
        String timeFormat = "HH:mm:ss";

        fmt_time.applyPattern(timeFormat);

        return fmt_time.format(date_time);
    }

    /**
     * The weekday is computed from the date and written in English, and only the last two digits
     * of the year are written.
     */
    public static String ChangeDate1Format(String date)
    {
        SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date_1 = null;
        try {
            date_1 = fmt.parse(date);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return date;
        }
        String dateFormat = "EEE, dd MMM yy";

        fmt.applyPattern(dateFormat);

        return fmt.format(date_1);
    }

    /**
     * Output is zero-padded with an English marker: 20:30 gives 08 : 30 PM and 00:15 gives 12 : 15
     * AM.
     */
    public static String ChangeTime3Format(String time)
    {
        //HH:mm = 20:30
        SimpleDateFormat fmt_time = new SimpleDateFormat("HH:mm", Locale.ENGLISH);
        Date date_time = null;
        try {
            date_time = fmt_time.parse(time);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return time;
        }
        // hh : mm a = 08 : 30 PM
        String timeFormat = "hh : mm a";

        fmt_time.applyPattern(timeFormat);

        return fmt_time.format(date_time);
    }

    /**
     * Seconds are read and then dropped, so 20:30:45 gives 08 : 30 PM.
     */
    public static String ChangeTime4Format(String time)
    {
        //HH:mm:ss = 20:30:00
        SimpleDateFormat fmt_time = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
        Date date_time = null;
        try {
            date_time = fmt_time.parse(time);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return time;
        }
        // hh : mm a = 08 : 30 PM
        String timeFormat = "hh : mm a";

        fmt_time.applyPattern(timeFormat);

        return fmt_time.format(date_time);
    }

    public static String ChangeDate2Format(String date)
    {
        SimpleDateFormat fmt = new SimpleDateFormat("MM/dd/yyyy hh:mm:ss a", Locale.ENGLISH);
        Date date_1 = null;
        try {
            date_1 = fmt.parse(date);
        } catch (ParseException | NullPointerException e) {
            e.printStackTrace();
            return date;
        }
        // Seconds are dropped, and the two spaces before the time are written as they stand.
        String dateFormat = "dd MMM yyyy  hh:mm a";

        fmt.applyPattern(dateFormat);

        return fmt.format(date_1);
    }


    public static class ListUtil {
        /**
         * A null or empty list gives 0, and a null element throws NullPointerException when it is
         * unboxed. For example, 1.5 and 2.25 give 3.75.
         */
        public static float sum(List<Float> list)
        {
            float sum = 0;
            if(list == null || list.size() < 1) {
                return sum;
            }
            for(Float i: list) {
                sum += i;
            }
            return sum;
        }
    }

    public static String replaceNull(String data)
    {
        // The first argument is a regular expression that matches the letters null anywhere, even
        // inside a longer word. So {"a":null} becomes {"a":""}. A null argument throws
        // NullPointerException.
        return data.replaceAll("null", "\"\"");
    }
}
