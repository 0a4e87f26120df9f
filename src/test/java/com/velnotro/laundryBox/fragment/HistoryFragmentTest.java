/*
 * Tests HistoryFragment inside the Host activity defined here, which gives the fragment a frame
 * container and adds it synchronously in onCreate. The first test accepts the dialog shown at
 * start, signs in, and waits for four bookings. It then opens one booking, changes another's
 * delivery type and deletes a third, checking intents, toasts and the list size. The second test
 * registers a new customer and counts finished requests, showing that destroying the host before
 * the history answer arrives lets the request finish without a crash.
 */
package com.velnotro.laundryBox.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.ViewDetailActivity;
import com.velnotro.laundryBox.volley.AppController;

import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryFragmentTest extends LaundryTestBase {

    /** A screen that hosts the fragment, as nothing in the app does today. */
    public static class Host extends AppCompatActivity {
        @Override
        protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            FrameLayout frame = new FrameLayout(this);
            frame.setId(R.id.frame_layout);
            setContentView(frame);
            // commitNow adds the fragment before onCreate returns, so its views exist as soon as
            // setup() finishes.
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, HistoryFragment.newInstance()).commitNow();
        }
    }

    @Test
    public void hostedFragmentSignsInLoadsTheBookingsOpensOneChangesOnesDeliveryAndDeletesOne() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The main looper is idled after the positive button so the click's work runs before
        // sign-in is completed.
        shadowOf(Looper.getMainLooper()).idle();
        signInFor(host);

        final RecyclerView list = host.findViewById(R.id.recyclerView_by_history);
        // Four bookings for this account, ordered with INV-1004 at position 0 and INV-1001 at
        // position 3.
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        View delivered = row(list, 3);
        assertEquals("INV-1001", ((TextView) delivered.findViewById(R.id.inv_no)).getText().toString());
        touch((ViewGroup) delivered, delivered.findViewById(R.id.relative_view));
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(ViewDetailActivity.class.getName(), view.getComponent().getClassName());
        // The whole booking travels as a JSON string under "showItems", with the invoice number at
        // BookingMst.InvNo.
        assertEquals("INV-1001", new JSONObject(view.getStringExtra("showItems")).getJSONObject("BookingMst").getString("InvNo"));
        // One touch must start exactly one activity.
        assertNull(shadowOf(host).getNextStartedActivity());
        // a finger that lands on the row to scroll the list opens nothing
        scroll(list, delivered.findViewById(R.id.relative_view));
        assertNull(shadowOf(host).getNextStartedActivity());

        row(list, 2).findViewById(R.id.image_edit).performClick(); // INV-1002, picked up
        Dialog delivery = ShadowDialog.getLatestDialog();
        delivery.findViewById(R.id.radio1).performClick(); // the customer collects it
        delivery.findViewById(R.id.text_save).performClick();
        // Picking radio1 and saving must send the change; the wait ends when the toast names
        // Customer as the new delivery type.
        idleUntil(() -> "Delivery type changed to Customer".equals(ShadowToast.getTextOfLatestToast()));

        row(list, 0).findViewById(R.id.image_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming the delete on row 0 drops the count from 4 to 3, and the toast names
        // INV-1004.
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Booking INV-1004 deleted", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void leavingBeforeANewCustomersEmptyHistoryComesInCrashesNothing() throws Exception {
        // A freshly registered account has no bookings, so its history answer is empty.
        post("https://laundry-service.example/LaundryWebserviceTest/WebService/Register", "FullName=Amal&MobileNo=92345678&Password=secret34");
        signIn("92345678", "secret34");
        final AtomicInteger finished = new AtomicInteger();
        // Counts each request the shared queue finishes; the wait below passes once one has
        // finished after the host was destroyed.
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.incrementAndGet());
        // The host is never resumed, so the fragment's view goes away while its request is still
        // pending.
        Robolectric.buildActivity(Host.class).create().start().stop().destroy(); // left before it loads
        idleUntil(() -> finished.get() == 1);
    }
}
