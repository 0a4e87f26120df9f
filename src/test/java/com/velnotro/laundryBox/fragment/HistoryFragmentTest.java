package com.velnotro.laundryBox.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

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
            getSupportFragmentManager().beginTransaction().add(R.id.frame_layout, HistoryFragment.newInstance()).commitNow();
        }
    }

    @Test
    public void hostedFragmentSignsInLoadsTheBookingsOpensOneAndDeletesOne() throws Exception {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        signInFor(host);

        final RecyclerView list = host.findViewById(R.id.recyclerView_by_history);
        idleUntil(() -> list.getAdapter().getItemCount() == 4);
        View delivered = row(list, 3);
        assertEquals("INV-1001", ((TextView) delivered.findViewById(R.id.inv_no)).getText().toString());
        touch((ViewGroup) delivered, delivered.findViewById(R.id.relative_view));
        Intent view = shadowOf(host).getNextStartedActivity();
        assertEquals(ViewDetailActivity.class.getName(), view.getComponent().getClassName());
        assertEquals("INV-1001", new JSONObject(view.getStringExtra("showItems")).getJSONObject("BookingMst").getString("InvNo"));
        assertNull(shadowOf(host).getNextStartedActivity());

        row(list, 0).findViewById(R.id.image_delete).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
        assertEquals("Booking INV-1004 deleted", ShadowToast.getTextOfLatestToast());
    }
}
