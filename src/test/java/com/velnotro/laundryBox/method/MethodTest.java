/*
 * Checks Method's static text helpers by example: dates and times converted between the forms the
 * app shows and the forms it sends, a text that fits no form returned unchanged, a float list
 * summed with null counting as zero, and JSON nulls replaced by empty strings.
 */
package com.velnotro.laundryBox.method;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.Arrays;

import org.junit.Test;

public class MethodTest {

    @Test
    public void datesConvertBetweenTheShownAndTheSentForm() {
        assertEquals("2024-02-05", Method.ChangeDateFormat("Mon, 05 Feb 24"));
        assertEquals("Mon, 05 Feb 24", Method.ChangeDate1Format("2024-02-05"));
        assertEquals("05 Feb 2024  03:07 PM", Method.ChangeDate2Format("02/05/2024 03:07:00 PM"));
    }

    @Test
    public void timesConvertBetweenTwelveAndTwentyFourHours() {
        assertEquals("20:23:00", Method.ChangeTime2Format("08 : 23 PM"));
        // The 12 AM hour becomes 00, not 12.
        assertEquals("00:05:00", Method.ChangeTime2Format("12 : 05 AM"));
        assertEquals("08 : 30 PM", Method.ChangeTime3Format("20:30"));
        assertEquals("08 : 30 PM", Method.ChangeTime4Format("20:30:45"));
        // From one 12-hour text, ChangeTimeFormat gives only the 24-hour hour and
        // ChangeTime1Format gives only the minute.
        assertEquals("20", Method.ChangeTimeFormat("8 : 23 pm"));
        assertEquals("23", Method.ChangeTime1Format("8 : 23 pm"));
    }

    @Test
    public void aTextInAnotherFormComesBackAsGiven() {
        assertEquals("20:23", Method.ChangeTime2Format("20:23"));
        assertNull(Method.ChangeDate1Format(null));
    }

    @Test
    public void sumAndReplaceNull() {
        assertEquals(1.5f, Method.ListUtil.sum(Arrays.asList(0.5f, 1f)), 0f);
        assertEquals(0f, Method.ListUtil.sum(null), 0f);
        assertEquals("{\"a\":\"\"}", Method.replaceNull("{\"a\":null}"));
    }
}
