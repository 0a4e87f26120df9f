/*
 * Drives one category's item list under Robolectric. It starts MainActivity so that DataStore
 * holds a non-empty drop response, then opens SubCategoryActivity for the Clothes category through
 * intent extras. It counts a shirt up and down under the Wash service and checks the running
 * total, the minimum-order toast and the hand-off to AddItemsActivity. Counts are kept per
 * service, so switching the spinner away and back must bring the earlier count back.
 */
package com.velnotro.laundryBox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class SubCategoryActivityTest extends LaundryTestBase {

    /**
     * Clicks the view with the given id inside the list row at the given position, so one line can
     * press an item's add, plus or minus control.
     */
    private static void tapIn(RecyclerView list, int position, int id) {
        row(list, position).findViewById(id).performClick();
    }

    @Test
    public void itemsOfTheCategoryAreCountedPerServiceAndTheCartOpensAboveTheMinimum() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> new DataStore(main).getDropResponse().length() > 0); // the company's charges
        Intent clothes = new Intent(main, SubCategoryActivity.class)
                .putExtra("mainItemId", "1").putExtra("mainItemName", "Clothes").putExtra("mainItemArabicName", "x");
        final SubCategoryActivity items = Robolectric.buildActivity(SubCategoryActivity.class, clothes).setup().get();
        final Spinner services = items.findViewById(R.id.spinner_Type);
        final RecyclerView list = items.findViewById(R.id.recyclerView_by_item_list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // The spinner offers three services, and Wash is selected when the screen opens.
        assertEquals(3, services.getCount());
        assertEquals("Wash", services.getSelectedItem());
        assertEquals("OMR 0.300", ((TextView) row(list, 0).findViewById(R.id.item_price)).getText().toString());

        tapIn(list, 0, R.id.linearA); // one shirt, washed
        assertEquals(View.VISIBLE, items.findViewById(R.id.layout_cart_next).getVisibility());
        // One shirt at 0.300 plus the 0.500 service charge comes to 0.800.
        assertEquals("OMR 0.800", text(items, R.id.all_total)); // with the 0.500 service charge
        tap(items, R.id.cart_next);
        // 0.800 is below 1.0, so tapping cart_next starts no activity and shows the toast instead.
        assertNull(shadowOf(items).getNextStartedActivity()); // below the minimum of 1.0
        assertEquals(items.getString(R.string.min_amount_check) + " 1.0", ShadowToast.getTextOfLatestToast());

        tapIn(list, 0, R.id.cal_max);
        // Two shirts are 2 × 0.300 + 0.500 = 1.100, which clears the 1.0 minimum.
        assertEquals("OMR 1.100", text(items, R.id.all_total));
        services.setSelection(1); // Iron: nothing counted yet
        idleUntil(() -> "0".equals(((TextView) row(list, 0).findViewById(R.id.cart_product_count)).getText().toString()));
        services.setSelection(0); // Wash keeps its two shirts
        idleUntil(() -> "2".equals(((TextView) row(list, 0).findViewById(R.id.cart_product_count)).getText().toString()));
        tap(items, R.id.cart_next);
        // Because 1.100 is at least 1.0, the same tap now starts AddItemsActivity.
        assertEquals(AddItemsActivity.class.getName(), shadowOf(items).getNextStartedActivity().getComponent().getClassName());

        // Two minus taps take the count from 2 to 0. At zero the row shows its add control linearA
        // again and the cart bar is hidden.
        tapIn(list, 0, R.id.cal_min);
        tapIn(list, 0, R.id.cal_min);
        assertEquals(View.VISIBLE, row(list, 0).findViewById(R.id.linearA).getVisibility());
        assertEquals(View.GONE, items.findViewById(R.id.layout_cart_next).getVisibility());
    }
}
