/*
 * Covers the booking history screen reached from MainActivity's history tile. It checks sign-in
 * from a signed-out start and which controls each booking status shows or hides. It also covers
 * the detail and edit screens, sending edited lines, changing the delivery type through date and
 * time pickers, the refusal paths, deletion, and a date the server holds in another layout. Most
 * tests begin with openHistory, which waits for four bookings. Dialogs are always taken with
 * ShadowDialog.getLatestDialog, so each step works on the dialog opened just before it.
 */
package com.velnotro.laundryBox.frag_to_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.UpdateAddItemsActivity;
import com.velnotro.laundryBox.activity.ViewDetailActivity;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class HistoryActivityTest extends LaundryTestBase {

    // The stand-in lists the seeded bookings newest first: INV-1004 Pending, INV-1003 ReadytoDeliver,
    // INV-1002 Pickedup, INV-1001 Delivered.

    @Test
    public void signedOutUserSignsInFromTheHistoryTileAndSeesTheBookings() throws Exception {
        // Starts signed out: the history tile opens HistoryActivity, whose first dialog is pressed
        // before signInFor signs the user in. The list then loads four bookings.
        MainActivity main = startMain();
        tap(main, R.id.linear_history);
        HistoryActivity history = next(main, HistoryActivity.class);
        press(ShadowDialog.getLatestDialog());
        signInFor(history);
        RecyclerView list = loaded(history, 4);

        View pending = row(list, 0);
        // A Pending booking shows both its dates and times, Pending as its payment mode, and its
        // amount. It can be deleted or edited, but has no status text, view link or delivery-type
        // control.
        assertEquals("INV-1004 | Sun, 10 Jan 27 | 11 : 00 AM | Mon, 11 Jan 27 | 11 : 00 AM | Pending | OMR 2.250",
                texts(pending, R.id.inv_no, R.id.pickUp_date, R.id.pickUp_time, R.id.deliver_date, R.id.deliver_time,
                        R.id.payment_mode, R.id.amount));
        assertTrue(text(pending, R.id.rules_msg).startsWith("Please have your clothes ready"));
        assertShown(pending, R.id.image_delete, R.id.relative_edit);
        assertHidden(pending, R.id.status, R.id.relative_view, R.id.image_edit);
        // A Pickedup booking can have its delivery type changed through image_edit and can be
        // viewed.
        View pickedUp = row(list, 2);
        assertEquals("INV-1002 | Pickedup | Wallet | OMR 1.900", texts(pickedUp, R.id.inv_no, R.id.status, R.id.payment_mode, R.id.amount));
        assertShown(pickedUp, R.id.image_edit, R.id.relative_view);
        // A Delivered booking shows its mark. It hides the delivery date and has no delete or edit
        // controls.
        View delivered = row(list, 3);
        assertEquals("INV-1001 | Delivered | Fri, 20 Nov 26 | OMR 2.000", texts(delivered, R.id.inv_no, R.id.status, R.id.pickUp_date, R.id.amount));
        assertShown(delivered, R.id.mark);
        assertHidden(delivered, R.id.deliver_title, R.id.deliver_date, R.id.image_delete, R.id.relative_edit);
    }

    @Test
    public void viewingABookingShowsItsLinesOnce() throws Exception {
        HistoryActivity history = openHistory();
        View delivered = row(history.findViewById(R.id.recyclerView_by_history), 3);
        // The view link is reached by touching the row. The null check afterwards makes sure one
        // gesture starts exactly one ViewDetailActivity.
        touch((ViewGroup) delivered, delivered.findViewById(R.id.relative_view));
        ViewDetailActivity detail = next(history, ViewDetailActivity.class);
        assertNull("one tap opens one screen", shadowOf(history).getNextStartedActivity());

        RecyclerView lines = detail.findViewById(R.id.recyclerView_by_add_to_cart);
        assertEquals(2, lines.getAdapter().getItemCount());
        // 0.300 × 3 = 0.900. With the 0.500 charge and a 2.000 total, the Trousers line must come
        // to 0.600.
        assertEquals("Shirt | Wash | OMR 0.300 * 3 | OMR 0.900", texts(row(lines, 0),
                R.id.cart_item_name, R.id.cart_item_type, R.id.cart_item_price, R.id.cart_item_total_price));
        assertEquals("Trousers | Dry Clean", texts(row(lines, 1), R.id.cart_item_name, R.id.cart_item_type));
        assertEquals("OMR 0.500 | OMR 2.000", texts(detail.getWindow().getDecorView(), R.id.service_charge, R.id.all_total));
    }

    @Test
    public void aScrollThatStartsOnAnEditOrViewLinkOpensNothing() throws Exception {
        HistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerView_by_history);
        // A scroll that begins on the edit or view link must not count as a tap on it.
        scroll(list, row(list, 0).findViewById(R.id.relative_edit));
        scroll(list, row(list, 3).findViewById(R.id.relative_view));
        assertNull(shadowOf(history).getNextStartedActivity());
    }

    @Test
    public void editingAPendingBookingSendsTheNewLinesAndTheHistoryShowsThem() throws Exception {
        HistoryActivity history = openHistory();
        View pending = row(history.findViewById(R.id.recyclerView_by_history), 0);
        touch((ViewGroup) pending, pending.findViewById(R.id.relative_edit));
        final UpdateAddItemsActivity edit = next(history, UpdateAddItemsActivity.class);
        assertNull("one tap opens one screen", shadowOf(history).getNextStartedActivity());

        // Lines, newest first: T-Shirt Wash 2 x 0.250, Shirt Iron 5 x 0.150; service charge 1.000.
        RecyclerView lines = edit.findViewById(R.id.recyclerView_by_add_to_cart);
        assertEquals("T-Shirt | 2 | Shirt | 5", texts(row(lines, 0), R.id.cart_item_name, R.id.cart_product_count)
                + " | " + texts(row(lines, 1), R.id.cart_item_name, R.id.cart_product_count));
        // The Shirt count goes 5 + 1 + 1 − 1 = 6. Confirming the delete removes the T-Shirt line,
        // leaving 6 × 0.150 = 0.900, plus the 1.000 charge, for 1.900.
        row(lines, 1).findViewById(R.id.cal_max).performClick();
        row(lines, 1).findViewById(R.id.cal_max).performClick();
        row(lines, 1).findViewById(R.id.cal_min).performClick();
        row(lines, 0).findViewById(R.id.text_delete).performClick();
        Dialog remove = ShadowDialog.getLatestDialog();
        // The confirmation dialog is searched by text, once for its message and once for the OK
        // label, which is then clicked.
        assertNotNull(withText(remove.getWindow().getDecorView(), edit.getString(R.string.delete_message_des)));
        withText(remove.getWindow().getDecorView(), edit.getString(android.R.string.ok)).performClick();
        assertEquals(1, lines.getAdapter().getItemCount());
        assertEquals("Shirt | 6 | OMR 0.900 | OMR 1.900", texts(row(lines, 0), R.id.cart_item_name, R.id.cart_product_count,
                R.id.cart_item_total_price) + " | " + text(edit.getWindow().getDecorView(), R.id.all_total));

        tap(edit, R.id.cart_next);
        // The update confirmation is an AppCompat AlertDialog shown only after the server answers,
        // so the test waits for it to be visible before pressing. Pressing it starts MainActivity,
        // which goes on to HistoryActivity, and that screen reloads four bookings.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        press(ShadowDialog.getLatestDialog());
        MainActivity main = next(edit, MainActivity.class);
        RecyclerView list = loaded(next(main, HistoryActivity.class), 4);
        View updated = row(list, 0);
        assertEquals("INV-1004 | Pending | OMR 1.900", texts(updated, R.id.inv_no, R.id.payment_mode, R.id.amount));
        // his_edit holds the booking's JSON as text. Its BookingDtl shows what was sent: one line
        // with item code 101, Iron service and quantity 6.
        JSONArray sent = new JSONObject(text(updated, R.id.his_edit)).getJSONArray("BookingDtl");
        assertEquals(1, sent.length());
        assertEquals("101 Iron 6", sent.getJSONObject(0).getString("ItemCode") + " " + sent.getJSONObject(0).getString("Service")
                + " " + sent.getJSONObject(0).getInt("ItemQty"));
    }

    @Test
    public void changingTheDeliveryTypeToDriverSendsTheChosenDateAndTime() throws Exception {
        HistoryActivity history = openHistory();
        final RecyclerView list = history.findViewById(R.id.recyclerView_by_history);
        // Row 1 is INV-1003, ReadytoDeliver, which has no delivery date shown yet.
        View ready = row(list, 1);
        assertHidden(ready, R.id.deliver_date);
        Dialog dialog = openDeliveryType(ready);
        // radio2 selects Driver, which requires both a date and a time.
        dialog.findViewById(R.id.radio2).performClick();
        EditText date = dialog.findViewById(R.id.deliver_date), time = dialog.findViewById(R.id.deliver_time);
        date.performClick();
        // The date is three days from the day the test runs, so the expected list text is computed
        // from the same Calendar.
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, 3);
        DatePickerDialog datePicker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        datePicker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(datePicker);
        // 8:00 is exactly the opening bound and is accepted.
        pickTime(time, 8, 0); // the opening time itself
        assertEquals("08 : 00 AM", time.getText().toString());
        dialog.findViewById(R.id.text_save).performClick();

        // The list formats delivery dates in this English pattern, for example "Sun, 10 Jan 27".
        final String shown = new SimpleDateFormat("EEE, dd MMM yy", Locale.ENGLISH).format(day.getTime());
        idleUntil(() -> text(row(list, 1), R.id.deliver_date).equals(shown));
        assertEquals("Delivery type changed to Driver", ShadowToast.getTextOfLatestToast());
        assertTrue(!dialog.isShowing());
        assertEquals("INV-1003 | 08 : 00 AM", texts(row(list, 1), R.id.inv_no, R.id.deliver_time));
        assertShown(row(list, 1), R.id.deliver_title, R.id.deliver_date);
    }

    @Test
    public void deliveryTypeDialogRefusesAMissingChoiceEmptyFieldsAndAClosedHourThenTakesCustomer() throws Exception {
        HistoryActivity history = openHistory();
        final RecyclerView list = history.findViewById(R.id.recyclerView_by_history);
        Dialog dialog = openDeliveryType(row(list, 2));
        // Saving before any delivery type is chosen is refused with a toast.
        dialog.findViewById(R.id.text_save).performClick();
        assertEquals(history.getString(R.string.select_delivery_type), ShadowToast.getTextOfLatestToast());

        dialog.findViewById(R.id.radio2).performClick();
        assertShown(dialog.getWindow().getDecorView(), R.id.deliver_date_title, R.id.deliver_time_title);
        // Driver with an empty date and an empty time marks both fields Required.
        dialog.findViewById(R.id.text_save).performClick();
        EditText date = dialog.findViewById(R.id.deliver_date), time = dialog.findViewById(R.id.deliver_time);
        assertEquals("Required | Required", date.getError() + " | " + time.getError());

        // 23:00 is after the 10 PM close. The time field stays empty and an alert gives the
        // opening hours, while the dialog stays open. The toast count is still one, from the
        // earlier refusal.
        pickTime(time, 23, 0);
        assertEquals("", time.getText().toString());
        assertEquals("Booking is open between 08 : 00 AM to 10 : 00 PM", ((TextView) ShadowDialog.getLatestDialog()
                .findViewById(android.R.id.message)).getText().toString());
        assertTrue(dialog.isShowing());
        assertEquals(1, ShadowToast.shownToastCount());

        // INV-1002 goes from Driver to Customer, which needs no date or time.
        assertShown(row(list, 2), R.id.deliver_date);
        // radio1 selects Customer, which needs no date or time. Saving hides the row's delivery
        // date.
        dialog.findViewById(R.id.radio1).performClick();
        dialog.findViewById(R.id.text_save).performClick();
        idleUntil(() -> row(list, 2).findViewById(R.id.deliver_date).getVisibility() == View.GONE);
        assertEquals("Delivery type changed to Customer", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anEditTheServerRefusesKeepsTheLines() throws Exception {
        HistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerView_by_history);
        View pending = row(list, 0);
        // The edit screen is opened before the booking is deleted. Sending the update afterwards
        // yields invalid_data, and the screen keeps both lines and stays open.
        touch((ViewGroup) pending, pending.findViewById(R.id.relative_edit));
        UpdateAddItemsActivity edit = next(history, UpdateAddItemsActivity.class);
        // Meanwhile the booking is deleted, so it can no longer be changed.
        row(list, 0).findViewById(R.id.image_delete).performClick();
        press(ShadowDialog.getLatestDialog());
        loaded(history, 3);

        tap(edit, R.id.cart_next);
        idleUntil(() -> edit.getString(R.string.invalid_data).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.recyclerView_by_add_to_cart)).getAdapter().getItemCount());
        assertTrue(!edit.isFinishing());
    }

    @Test
    public void aBookingLackingAnArabicNameOrItsInvoiceFlagIsShownAndUpdatedWithAllItsLines() throws Exception {
        HistoryActivity history = openHistory();
        // Removes IsRegularInvoice from the booking header and ArabicItemName from its first line.
        // Both screens must still list two lines, and the update must still confirm with
        // booking_update_msg.
        JSONObject booking = new JSONObject(text(row(history.findViewById(R.id.recyclerView_by_history), 0), R.id.his_edit));
        booking.getJSONObject("BookingMst").remove("IsRegularInvoice");
        booking.getJSONArray("BookingDtl").getJSONObject(0).remove("ArabicItemName");
        Intent shown = new Intent().putExtra("showItems", booking.toString());
        ViewDetailActivity detail = Robolectric.buildActivity(ViewDetailActivity.class, shown).setup().get();
        assertEquals(2, ((RecyclerView) detail.findViewById(R.id.recyclerView_by_add_to_cart)).getAdapter().getItemCount());
        UpdateAddItemsActivity edit = Robolectric.buildActivity(UpdateAddItemsActivity.class, shown).setup().get();
        assertEquals(2, ((RecyclerView) edit.findViewById(R.id.recyclerView_by_add_to_cart)).getAdapter().getItemCount());
        tap(edit, R.id.cart_next);
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        assertEquals(edit.getString(R.string.booking_update_msg),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void deletingAPendingBookingTakesItOffTheList() throws Exception {
        HistoryActivity history = openHistory();
        RecyclerView list = history.findViewById(R.id.recyclerView_by_history);
        // Deleting asks for confirmation. After it is pressed the list reloads to three, and
        // INV-1003 moves to the top.
        row(list, 0).findViewById(R.id.image_delete).performClick();
        press(ShadowDialog.getLatestDialog());
        loaded(history, 3);
        assertEquals("Booking INV-1004 deleted", ShadowToast.getTextOfLatestToast());
        assertEquals("INV-1003", text(row(list, 0), R.id.inv_no));
    }

    @Test
    public void aDeliveryDateInAnotherLayoutIsListedAsTheServerSentIt() throws Exception {
        // The company's office writes INV-1003's delivery date day first.
        post("https://laundry.example/LaundryWebserviceTest/WebService/UpdateDeliveryType",
                "InvNo=INV-1003&DeliveryType=Driver&DeliDate=18/12/2026&DeliTime=09:30:00&DeliEndTime=");
        RecyclerView list = openHistory().findViewById(R.id.recyclerView_by_history);
        assertEquals("INV-1003 | 18/12/2026 | 09 : 30 AM", texts(row(list, 1), R.id.inv_no, R.id.deliver_date, R.id.deliver_time));
    }

    /**
     * Starts MainActivity and waits until DataStore holds a non-empty drop response, before any
     * tile is tapped.
     */
    private static MainActivity startMain() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> new DataStore(main).getDropResponse().length() > 0);
        return main;
    }

    /** The history screen from MainActivity's tile, for a signed-in user, with its list loaded. */
    private static HistoryActivity openHistory() throws Exception {
        signIn(MOBILE, PASSWORD);
        MainActivity main = startMain();
        tap(main, R.id.linear_history);
        HistoryActivity history = next(main, HistoryActivity.class);
        // Four is the number of seeded bookings, so returning here means the whole list is bound.
        loaded(history, 4);
        return history;
    }

    /**
     * Waits until the history list holds exactly the given number of rows. Tests pass 3 after a
     * delete and 4 otherwise.
     */
    private static RecyclerView loaded(HistoryActivity history, final int bookings) throws Exception {
        final RecyclerView list = history.findViewById(R.id.recyclerView_by_history);
        idleUntil(() -> list.getAdapter().getItemCount() == bookings);
        return list;
    }

    private static Dialog openDeliveryType(View row) {
        // performClick returns true only when a click listener handled it. The dialog that
        // listener opened is then the latest dialog.
        assertTrue(row.findViewById(R.id.image_edit).performClick());
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Opens the time picker from the field, sets the hour and minute, and presses OK through
     * press, so the picker's listener writes or rejects the time.
     */
    private static void pickTime(EditText time, int hour, int minute) {
        time.performClick();
        TimePickerDialog picker = (TimePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateTime(hour, minute);
        press(picker);
    }

    /** Presses the dialog's positive button; the dialog hands the press on through the main looper. */
    private static void press(Dialog dialog) {
        // The confirmation dialogs are AppCompat AlertDialogs, while DatePickerDialog and
        // TimePickerDialog extend the framework AlertDialog, hence the two branches. Any other
        // Dialog type fails the cast. Idling the main looper afterwards runs the work the press
        // posted.
        if (dialog instanceof AlertDialog) ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        else ((android.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String texts(View root, int... ids) {
        StringBuilder s = new StringBuilder();
        // The separator goes only between parts: two views reading A and B give "A | B".
        for (int id : ids) s.append(s.length() > 0 ? " | " : "").append(text(root, id));
        return s.toString();
    }

    private static void assertShown(View root, int... ids) {
        // The resource entry name is the assertion message, so a failure names the view that was
        // not visible.
        for (int id : ids) assertEquals(root.getResources().getResourceEntryName(id), View.VISIBLE, root.findViewById(id).getVisibility());
    }

    private static void assertHidden(View root, int... ids) {
        for (int id : ids) assertEquals(root.getResources().getResourceEntryName(id), View.GONE, root.findViewById(id).getVisibility());
    }

    /**
     * A depth-first search of the view tree for the first TextView, or subclass such as Button,
     * whose text equals the given string. It returns null when no view matches.
     */
    private static View withText(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = withText(((ViewGroup) view).getChildAt(i), text);
                if (found != null) return found;
            }
        return null;
    }
}
