/*
 * Robolectric tests of the laundry box screens for a signed-in user. The main screen's box tile
 * only raises a coming-soon toast, so the plan flow starts from a FirstBoxActivity built directly.
 * Its button leads to SecondBoxActivity, whose list of plans is laid out and read row by row. The
 * offline test removes the network and checks that the same button opens nothing and shows the
 * connection alert.
 */
package com.velnotro.laundryBox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.net.ConnectivityManager;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class BoxPlansTest extends LaundryTestBase {

    @Test
    public void boxScreenShowsTheCachedBoxTextAndLeadsToThePlans() throws Exception {
        signIn(MOBILE, PASSWORD);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The tile is tapped only after the DataStore holds a non-empty drop response, so it is
        // judged with its data in place.
        idleUntil(() -> new DataStore(main).getDropResponse().length() > 0);
        tap(main, R.id.linear_box);
        assertEquals(main.getString(R.string.coming_soon), ShadowToast.getTextOfLatestToast());
        assertNull("the box tile starts nothing", shadowOf(main).getNextStartedActivity());

        FirstBoxActivity first = Robolectric.buildActivity(FirstBoxActivity.class).setup().get();
        assertEquals("Laundry box", ((TextView) first.findViewById(R.id.private_title)).getText().toString());
        assertEquals("Fill a box with your laundry each week for one fixed price.",
                ((TextView) first.findViewById(R.id.private_description)).getText().toString());
        tap(first, R.id.private_button);
        final SecondBoxActivity second = next(first, SecondBoxActivity.class);
        final RecyclerView plans = second.findViewById(R.id.recyclerView_by_box_list);
        idleUntil(() -> plans.getAdapter().getItemCount() == 2);
        // RecyclerView creates no view holders until it is measured and laid out, and
        // findViewHolderForAdapterPosition would return null; a fixed 1080 by 1920 frame gives
        // both plan rows room.
        plans.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        plans.layout(0, 0, 1080, 1920);
        // Position 1 is the second of the two plans.
        View row = plans.findViewHolderForAdapterPosition(1).itemView;
        assertEquals("Monthly Box", ((TextView) row.findViewById(R.id.box_name)).getText().toString());
        assertEquals("OMR 20.000", ((TextView) row.findViewById(R.id.box_topup_price)).getText().toString());
        // For this plan only the top-up price is shown, with three decimals after OMR, and the
        // plain price view is hidden.
        assertEquals(View.GONE, row.findViewById(R.id.box_price).getVisibility());
        assertEquals("Four boxes a month, washed, ironed and folded.",
                ((TextView) row.findViewById(R.id.box_description)).getText().toString());

        // With no plan picked, buying is refused with the select_box toast.
        tap(second, R.id.buy_now);
        assertEquals(second.getString(R.string.select_box), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void offlineThePrivateBoxIsRefusedInADialog() throws Exception {
        FirstBoxActivity first = Robolectric.buildActivity(FirstBoxActivity.class).setup().get();
        // A null active network makes the device look offline to ConnectivityManager.
        shadowOf(first.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(first, R.id.private_button);
        assertNull(shadowOf(first).getNextStartedActivity());
        assertConnectionAlert();
    }
}
