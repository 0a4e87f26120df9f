package com.velnotro.laundryBox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.SingleTon;

import org.junit.Test;
import org.robolectric.Robolectric;

/** The screens the first commit started but did not hold. */
public class MissingScreensTest extends LaundryTestBase {

    private static MainActivity mainWithDropDown() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> new DataStore(main).getDropResponse().length() > 0);
        return main;
    }

    private static String text(android.app.Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void schedulePickupShowsTheBookingMessageAndDoneOpensTheHistory() throws Exception {
        mainWithDropDown();
        SchedulePickupActivity schedule = Robolectric.buildActivity(SchedulePickupActivity.class).setup().get();
        assertEquals(SingleTon.getInstance().getBookingMsg(), text(schedule, R.id.booking_msg));
        assertEquals("Thank you, your booking has been received.", text(schedule, R.id.booking_msg));

        tap(schedule, R.id.done_button);
        Intent intent = shadowOf(schedule).getNextStartedActivity();
        assertEquals("historyFrag", intent.getStringExtra("historyFrag"));
        assertTrue(schedule.isFinishing());
    }

    @Test
    public void contactDetailsShowTheCompanyFromTheDropDown() throws Exception {
        mainWithDropDown();
        ContactDetailsActivity contact = Robolectric.buildActivity(ContactDetailsActivity.class).setup().get();
        assertEquals("Laundry Service", text(contact, R.id.company_name));
        assertEquals("+968 2400 1234", text(contact, R.id.company_phone));
        assertEquals("care@laundry-service.example", text(contact, R.id.company_email));
    }
}
