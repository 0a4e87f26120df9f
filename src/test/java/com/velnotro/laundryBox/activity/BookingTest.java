/*
 * Walks a pickup booking through its screens. MainActivity's delivery tile opens HomeActivity's
 * category grid, and a category opens NewSubCategoryActivity, whose taps keep a new-items table in
 * SQLiteDatabaseHandler; its Next copies that selection into the cart table behind
 * AddItemsActivity. The cart's Next asks for customer or driver and opens FillUpDetailsActivity
 * for the date, time, address and delivery period, whose Next opens AddItemNextActivity;
 * confirming there leads to SchedulePickupActivity and then the history. The private helpers build
 * on one another in that order (main, openCategory, cart, details, confirmation), each reaching
 * the next screen with next(). The tests share the app's database, the SingleTon balance, the
 * cached DropDown response and the web service's seeded customer, whose wallet holds OMR 9.100.
 */
package com.velnotro.laundryBox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.SingleTon;
import com.velnotro.laundryBox.frag_to_activity.HistoryActivity;
import com.velnotro.laundryBox.frag_to_activity.HomeActivity;
import com.velnotro.laundryBox.frag_to_activity.PriceListTest;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.LoginActivity;
import com.velnotro.laundryBox.login_register.RegisterActivity;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.model.NewItems;
import com.velnotro.laundryBox.timePicker.NormalTimePickerFragment;
import com.velnotro.laundryBox.timePicker.TodayTimePickerFragment;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Booking a pickup, each job from MainActivity's delivery tile. */
public class BookingTest extends LaundryTestBase {

    @Test
    public void homeShowsTheVisibleCategoriesInTheAppLanguageAndOpensOne() throws Exception {
        MainActivity main = main(false);
        tap(main, R.id.linear_delivery);
        HomeActivity home = next(main, HomeActivity.class);
        RecyclerView grid = home.findViewById(R.id.recyclerView_by_main_category_list);
        assertEquals(3, grid.getAdapter().getItemCount()); // Leather is hidden
        assertEquals("Household", text(row(grid, 1), R.id.item_title));
        // The tile is tapped through the grid's touch dispatch, as a finger would tap it, rather
        // than by performClick on the row.
        touch(grid, row(grid, 1));
        NewSubCategoryActivity items = next(home, NewSubCategoryActivity.class);
        RecyclerView list = items.findViewById(R.id.recyclerView_by_item_list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Blanket", text(row(list, 1), R.id.new_item_name));

        // Switches the app language to Arabic before HomeActivity is opened again, so the same row
        // now shows its Arabic title.
        LocaleHelper.setLocale(main, "ar");
        tap(main, R.id.linear_delivery);
        home = next(main, HomeActivity.class);
        assertEquals("مفروشات", text(row(home.findViewById(R.id.recyclerView_by_main_category_list), 1), R.id.item_title));
    }

    @Test
    public void offlineACategoryTileOnlyTellsOfTheMissingConnection() throws Exception {
        MainActivity main = main(false);
        tap(main, R.id.linear_delivery);
        HomeActivity home = next(main, HomeActivity.class);
        // With no active network reported, tapping a tile starts nothing and shows the connection
        // alert instead.
        shadowOf(home.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        RecyclerView grid = home.findViewById(R.id.recyclerView_by_main_category_list);
        touch(grid, row(grid, 1));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertConnectionAlert();
    }

    @Test
    public void itemsKeepTheCartTablesAndTotalsInStepAndNextOpensTheCart() throws Exception {
        NewSubCategoryActivity items = openCategory(main(false), 0);
        RecyclerView list = items.findViewById(R.id.recyclerView_by_item_list);
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(items);
        // linearA puts one shirt on Wash, two pluses take it to 3, linearC puts one on Iron, and
        // Wash's minus brings it back to 2.
        tapInRow(list, 0, R.id.linearA, R.id.cal_max1, R.id.cal_max1, R.id.linearC, R.id.cal_min1);
        assertEquals("2", text(row(list, 0), R.id.cart_product_count1));
        NewItems shirt = db.getAllNewItemsClothes().get(0);
        assertEquals(2, shirt.getNew_item_qty1());
        assertEquals(1, shirt.getNew_item_qty2());
        // The total covers only the items, not the service charge: 2 washes at 0.300 plus 1 iron
        // at 0.150 give 0.750.
        assertEquals("OMR 0.750", text(items, R.id.all_total));
        assertEquals("OMR 0.500", text(items, R.id.service_charge));
        assertFalse(row(list, 2).findViewById(R.id.linearE).isClickable()); // no dry cleaning for T-shirts

        tap(items, R.id.cart_next); // under the minimum order of OMR 1.000
        // The minimum is appended to the message as a number, 1.0.
        assertEquals(items.getString(R.string.min_amount_check) + " 1.0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(items).getNextStartedActivity());

        tapInRow(list, 0, R.id.cal_min2); // Iron back to 0: the shirt keeps its row for Wash
        // Adds trousers for dry cleaning at 0.600, so 0.600 for the washed shirts plus 0.600 gives
        // 1.200, over the minimum.
        tapInRow(list, 1, R.id.linearE);
        assertEquals(2, db.getAllNewItemsClothes().size());
        assertEquals("OMR 1.200", text(items, R.id.all_total));
        tap(items, R.id.cart_next);
        AddItemsActivity cart = next(items, AddItemsActivity.class);
        // Next has copied both rows of the new-items table into the cart table.
        assertEquals(2, db.getAllItemsClothes().size());
        assertEquals("OMR 1.200", text(cart, R.id.all_total));

        // The item screen is still live behind the cart, so its taps keep changing the tables.
        tapInRow(list, 0, R.id.cal_min1, R.id.cal_min1);
        tapInRow(list, 1, R.id.cal_min3); // all counts at 0: the rows go and so does the Next bar
        assertTrue(db.getAllNewItemsClothes().isEmpty());
        assertEquals(View.GONE, items.findViewById(R.id.layout_cart_next).getVisibility());
    }

    @Test
    public void backAsksToSaveOrDiscardTheSelection() throws Exception {
        MainActivity main = main(false);
        NewSubCategoryActivity items = openCategory(main, 0);
        // Puts one shirt on Wash, so Back has a selection to ask about.
        tapInRow(items.findViewById(R.id.recyclerView_by_item_list), 0, R.id.linearA);
        items.onBackPressed();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_POSITIVE); // Save
        assertTrue(items.isFinishing());
        items = openCategory(main, 0);
        // The saved selection is read back into the reopened screen.
        assertEquals("1", text(row(items.findViewById(R.id.recyclerView_by_item_list), 0), R.id.cart_product_count1));
        assertEquals(View.VISIBLE, items.findViewById(R.id.layout_cart_next).getVisibility());

        items.onBackPressed();
        press(ShadowDialog.getLatestDialog(), DialogInterface.BUTTON_NEGATIVE); // Discard
        assertTrue(items.isFinishing());
        // Discarding empties the new-items table.
        assertTrue(new SQLiteDatabaseHandler(items).getAllNewItemsClothes().isEmpty());
    }

    @Test
    public void cartChangesCountsRefusesASmallOrderAndSignsInFirst() throws Exception {
        // Zeroing the balance lets the wait after signing in tell when the fetched balance has
        // arrived.
        SingleTon.getInstance().setBalance(0);
        AddItemsActivity cart = cart(main(false)); // 3 shirts washed (0.900), trousers dry-cleaned (0.600)
        RecyclerView list = cart.findViewById(R.id.recyclerView_by_add_to_cart);
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(cart);
        assertEquals("OMR 0.500", text(cart, R.id.service_charge));
        assertEquals("OMR 1.500", text(cart, R.id.all_total));
        // A plus and two minuses take the washed shirts from 3 to 2: 2 × 0.300 + 0.600 = 1.200.
        tapInRow(list, 0, R.id.cal_max, R.id.cal_min, R.id.cal_min);
        assertEquals("2", text(row(list, 0), R.id.cart_product_count));
        assertEquals("OMR 1.200", text(cart, R.id.all_total));
        tapInRow(list, 1, R.id.text_delete);
        pressInLatestDialog(cart.getString(android.R.string.ok)); // the trousers go
        assertEquals(1, db.getAllItemsClothes().size());
        // Only 2 washed shirts remain, at 0.600.
        assertEquals("OMR 0.600", text(cart, R.id.all_total));
        tap(cart, R.id.cart_next);
        assertEquals(cart.getString(R.string.min_amount_check) + " 1.0", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(cart).getNextStartedActivity());

        tapInRow(list, 0, R.id.cal_max, R.id.cal_max); // 4 shirts, OMR 1.200
        tap(cart, R.id.cart_next); // signed out: sign in first, then the balance is fetched
        Intent login = shadowOf(cart).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // The result of a separate sign-in is handed to the cart as if the LoginActivity it
        // started had returned it.
        shadowOf(cart).receiveResult(login, Activity.RESULT_OK, signIn(MOBILE, PASSWORD));
        // The cart fetches the balance once it is signed in; 9.09 sits just under the seeded 9.100
        // to allow for float rounding.
        idleUntil(() -> SingleTon.getInstance().getBalance() > 9.09f);

        tap(cart, R.id.cart_next);
        Dialog choice = ShadowDialog.getLatestDialog();
        assertTrue(choice.findViewById(R.id.text_save).performClick()); // nothing chosen
        assertEquals(cart.getString(R.string.select_delivery_type), ShadowToast.getTextOfLatestToast());
        choice.findViewById(R.id.radio1).performClick();
        assertTrue(choice.findViewById(R.id.text_save).performClick());
        Intent details = shadowOf(cart).getNextStartedActivity();
        assertEquals(FillUpDetailsActivity.class.getName(), details.getComponent().getClassName());
        // radio1 is the customer choice; the grand total passed on is the items' 1.200, without
        // any service charge.
        assertEquals("Customer", details.getStringExtra("deliveryType"));
        assertEquals("1.2", details.getStringExtra("grandTotal"));
    }

    @Test
    public void detailsTakeTheNameDateTimeAddressAndDeliveryPeriod() throws Exception {
        signIn(MOBILE, PASSWORD);
        AddItemsActivity cart = cart(main(true));
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(cart);
        // Stores an older name locally, so the wait below shows the details screen replacing it
        // with the server's.
        db.updateUser("Salim", MOBILE, "1", "Customer"); // the name has changed on the server since
        FillUpDetailsActivity details = details(cart, R.id.radio2);
        idleUntil(() -> db.getUserDetails().get("name").equals("Salim Al Harthy"));
        Spinner addresses = details.findViewById(R.id.spinner_pickup_address);
        assertEquals(2, addresses.getCount());
        assertEquals("Villa 12, Way 2731, Al Qurum", addresses.getSelectedItem()); // the default one
        Spinner periods = details.findViewById(R.id.spinner_deliver_charge);
        // The driver choice opens on the first period, 6 hours at 2.000.
        assertEquals("6 Hours - 2.000 Charge", periods.getSelectedItem());
        periods.setSelection(1);
        // The second period charges 1.000, so the total becomes 1.500 + 1.000 = 2.500.
        idleUntil(() -> text(details, R.id.service_charge).equals("OMR 1.000"));
        assertEquals("OMR 2.500", text(details, R.id.all_total));

        AddItemNextActivity booking = confirmation(details); // 10:30 the day after tomorrow
        JSONObject pickup = new JSONObject(booking.getIntent().getStringExtra("jsonObjectHome"));
        assertEquals(day(2), pickup.getString("PickupDate"));
        assertEquals("10:30:00", pickup.getString("PickupTime"));
        assertEquals(day(3), pickup.getString("DeliDate")); // 24 hours later
        assertEquals("10:30:00", pickup.getString("DeliTime"));
        assertEquals("Villa 12, Way 2731, Al Qurum", pickup.getString("AddressTitleDel"));
        assertEquals("1.0", booking.getIntent().getStringExtra("serviceCharge"));
        // Both amounts are passed on as plain numbers, 1.0 and 2.5.
        assertEquals("2.5", booking.getIntent().getStringExtra("grandTotal"));
    }

    @Test
    public void pickupTimeMustBeChosenNotPastAndWithinOpeningHours() throws Exception {
        signIn(MOBILE, PASSWORD);
        FillUpDetailsActivity details = details(cart(main(true)), R.id.radio1);
        assertEquals("OMR 0.500", text(details, R.id.service_charge)); // a customer pays the lowest charge
        // 1.500 for the items plus the 0.500 charge makes 2.000.
        assertEquals("OMR 2.000", text(details, R.id.all_total));
        tap(details, R.id.next_button); // no time yet
        assertEquals(details.getString(R.string.required), ((EditText) details.findViewById(R.id.pickup_time1)).getError().toString());

        String wrong = details.getString(R.string.wrong_time);
        // today: a time gone by is refused (there is none in the minute after midnight)
        assertTrue(pickTime(details, 0, 0) instanceof TodayTimePickerFragment);
        assertEquals(wrong, text(details, R.id.pickup_time1));
        assertEquals(details.getString(R.string.not_select_previous_current_time), ShadowToast.getTextOfLatestToast());
        tap(details, R.id.next_button);
        assertEquals(details.getString(R.string.not_select_previous_current_time) + "\n"
                + details.getString(R.string.correct_pickup_start_time), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(details).getNextStartedActivity());

        // another day, from today on: times from opening up to, not at, closing
        assertTrue(System.currentTimeMillis() - pickDate(details, 1).getDatePicker().getMinDate() < 60000);
        // Once another day is chosen, the time picker is the normal one, which checks opening
        // hours instead of the current time.
        assertTrue(pickTime(details, 7, 59) instanceof NormalTimePickerFragment);
        assertEquals(wrong, text(details, R.id.pickup_time1));
        assertEquals(details.getString(R.string.booking_open_between, "08 : 00 AM", "10 : 00 PM"), ShadowToast.getTextOfLatestToast());
        // Closing time itself is refused, while the minute before it is taken.
        pickTime(details, 22, 0);
        assertEquals(wrong, text(details, R.id.pickup_time1));
        pickTime(details, 21, 59);
        assertEquals("09 : 59 PM", text(details, R.id.pickup_time1));
        pickTime(details, 8, 0);
        assertEquals("08 : 00 AM", text(details, R.id.pickup_time1));
        tap(details, R.id.next_button);
        AddItemNextActivity booking = next(details, AddItemNextActivity.class);
        // A customer booking keeps the 0.500 charge.
        assertEquals("0.5", booking.getIntent().getStringExtra("serviceCharge"));
    }

    @Test
    public void pickupAddressesAreCheckedByDistancesInMetresOrThousandsOfKilometres() throws Exception {
        signIn(MOBILE, PASSWORD);
        String add = "https://laundry-service.example/LaundryWebserviceTest/WebService/Addaddress";
        // Added directly through the web service: Shop 2, 222 m from the shop and now the default,
        // and Tehran, far outside the limit.
        post(add, "MobileNo=" + MOBILE + "&AddressTitle=Shop+2&Latitude=23.5900&Longitude=58.3829&DefaultAddress=true");
        post(add, "MobileNo=" + MOBILE + "&AddressTitle=Tehran&Latitude=35.6892&Longitude=51.3890&DefaultAddress=false");
        FillUpDetailsActivity details = details(cart(main(true)), R.id.radio1);
        // Waits until the distance of the selected address, Shop 2, has been computed.
        idleUntil(() -> details.getGooglePickUpKM > 0); // Shop 2, 222 m away
        // Shop 2 is within the limit, so the booking goes on to its confirmation screen.
        confirmation(details);
        ((Spinner) details.findViewById(R.id.spinner_pickup_address)).setSelection(3);
        // The fourth address replaces Shop 2, and its distance comes out at over 1000 km.
        idleUntil(() -> details.getGooglePickUpKM > 1000);
        tap(details, R.id.next_button);
        assertEquals(details.getString(R.string.pc_address_within) + " 50.0 km",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
    }

    @Test
    public void withoutAnAddressTheUserIsLedToAddOne() throws Exception {
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.full_name, "Aisha Al Balushi");
        type(register, R.id.mobile_no, "92345678");
        type(register, R.id.password, "secret34");
        tap(register, R.id.register_button);
        idleUntil(() -> register.isFinishing());
        FillUpDetailsActivity details = details(cart(main(true)), R.id.radio1);
        AlertDialog ask = (AlertDialog) ShadowDialog.getLatestDialog();
        // With no address to pick, the details screen asks the user to add one and shows the
        // add-address icon.
        assertEquals(details.getString(R.string.add_message_des), ((TextView) ask.findViewById(android.R.id.message)).getText());
        assertEquals(View.VISIBLE, details.findViewById(R.id.image_add_address1).getVisibility());
        press(ask, DialogInterface.BUTTON_POSITIVE);
        // Pressing the positive button opens AddEditAddressActivity for a result, so the new
        // address comes back to this screen.
        Intent add = shadowOf(details).getNextStartedActivityForResult().intent;
        assertEquals(AddEditAddressActivity.class.getName(), add.getComponent().getClassName());
    }

    @Test
    public void customerBookingIsSentPendingAndThenListedWithItsLines() throws Exception {
        signIn(MOBILE, PASSWORD);
        AddItemNextActivity booking = confirmation(details(cart(main(true)), R.id.radio1));
        SQLiteDatabaseHandler db = new SQLiteDatabaseHandler(booking);
        tap(booking, R.id.btn_confirm); // the terms not ticked
        assertEquals(booking.getString(R.string.select_ts), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(booking).getNextStartedActivity());
        booking.findViewById(R.id.checkBox).performClick();
        tap(booking, R.id.btn_confirm);
        // Confirming is answered asynchronously, so this waits for the next screen to be started.
        idleUntil(() -> shadowOf(booking).peekNextStartedActivity() != null);
        SchedulePickupActivity scheduled = next(booking, SchedulePickupActivity.class);
        assertEquals("Thank you, your booking has been received.", text(scheduled, R.id.booking_msg));
        // A sent booking clears both cart tables.
        assertTrue(db.getAllItemsClothes().isEmpty() && db.getAllNewItemsClothes().isEmpty());

        tap(scheduled, R.id.done_button);
        // Done returns to MainActivity, which then starts HistoryActivity.
        HistoryActivity history = next(next(scheduled, MainActivity.class), HistoryActivity.class);
        RecyclerView list = history.findViewById(R.id.recyclerView_by_history);
        idleUntil(() -> list.getAdapter().getItemCount() == 5);
        View newest = row(list, 0);
        assertEquals("Pending", text(newest, R.id.payment_mode));
        // 1.500 for the items plus the 0.500 customer charge.
        assertEquals("OMR 2.000", text(newest, R.id.amount));
        // The row keeps the booking's JSON in a TextView, which is read here for its lines.
        JSONArray lines = new JSONObject(text(newest, R.id.his_edit)).getJSONArray("BookingDtl");
        assertEquals(2, lines.length());
        JSONObject shirts = lines.getJSONObject(0), trousers = lines.getJSONObject(1);
        assertEquals("Shirt Wash 3", shirts.get("ItemName") + " " + shirts.get("Service") + " " + shirts.get("ItemQty"));
        assertEquals("Trousers Dry Clean 1", trousers.get("ItemName") + " " + trousers.get("Service") + " " + trousers.get("ItemQty"));
    }

    @Test
    public void driverBookingIsPaidFromTheWalletOrLeadsToTheRechargeMessage() throws Exception {
        signIn(MOBILE, PASSWORD);
        AddItemsActivity cart = cart(main(true)); // the wallet holds OMR 9.100
        RecyclerView list = cart.findViewById(R.id.recyclerView_by_add_to_cart);
        for (int i = 0; i < 20; i++) {
            tapInRow(list, 0, R.id.cal_max); // 23 shirts: items for OMR 7.500
        }
        FillUpDetailsActivity details = details(cart, R.id.radio2);
        // 7.500 for the items plus 2.000 gives 9.500, more than the 9.100 in the wallet.
        AddItemNextActivity booking = confirmation(details); // delivery in 6 hours: OMR 9.500
        booking.findViewById(R.id.checkBox).performClick();
        tap(booking, R.id.btn_confirm);
        Dialog mode = ShadowDialog.getLatestDialog();
        assertTrue(mode.findViewById(R.id.text_save).performClick()); // no mode chosen
        assertEquals(booking.getString(R.string.select_mode), ShadowToast.getTextOfLatestToast());
        mode.findViewById(R.id.radio1).performClick(); // top up the wallet
        assertTrue(mode.findViewById(R.id.text_save).performClick());
        // The refusal arrives as an AlertDialog once the main looper has run.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        assertEquals("Your wallet balance is not enough for this booking. Please recharge your wallet from the Top-up screen.",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertNull(shadowOf(booking).getNextStartedActivity());

        ((Spinner) details.findViewById(R.id.spinner_deliver_charge)).setSelection(2);
        // 7.500 plus a 0.500 charge gives 8.000, which the wallet can cover.
        idleUntil(() -> text(details, R.id.all_total).equals("OMR 8.000")); // delivery in 48 hours
        tap(details, R.id.next_button);
        AddItemNextActivity cheaper = next(details, AddItemNextActivity.class);
        cheaper.findViewById(R.id.checkBox).performClick();
        tap(cheaper, R.id.btn_confirm);
        idleUntil(() -> shadowOf(cheaper).peekNextStartedActivity() != null);
        SchedulePickupActivity scheduled = next(cheaper, SchedulePickupActivity.class);
        tap(scheduled, R.id.done_button);
        MainActivity main = next(scheduled, MainActivity.class);
        // The wallet pays 8.000 of its 9.100, leaving 1.100.
        idleUntil(() -> text(main, R.id.wallet_balance).equals("OMR 1.100"));
    }

    /** MainActivity with the DropDown cached and, for a signed-in user, the wallet balance fetched. */
    private static MainActivity main(boolean signedIn) throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wallet balance is waited for only when there is a session, since a signed-out screen
        // leaves it empty.
        idleUntil(() -> new DataStore(main).getDropResponse().length() > 0
                && (!signedIn || text(main, R.id.wallet_balance).length() > 0));
        return main;
    }

    /** From the delivery tile to the items of the category at the given place. */
    private static NewSubCategoryActivity openCategory(MainActivity main, int position) throws Exception {
        tap(main, R.id.linear_delivery);
        HomeActivity home = next(main, HomeActivity.class);
        RecyclerView categories = home.findViewById(R.id.recyclerView_by_main_category_list);
        // Tapped the way a finger would tap it, like the tiles in the tests above.
        touch(categories, row(categories, position));
        NewSubCategoryActivity items = next(home, NewSubCategoryActivity.class);
        RecyclerView list = items.findViewById(R.id.recyclerView_by_item_list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return items;
    }

    /** The cart of three shirts washed and one pair of trousers dry-cleaned, OMR 1.500. */
    private static AddItemsActivity cart(MainActivity main) throws Exception {
        NewSubCategoryActivity items = openCategory(main, 0);
        RecyclerView list = items.findViewById(R.id.recyclerView_by_item_list);
        // linearA puts one shirt on Wash and two pluses take it to 3, at 0.300 each, 0.900 in all.
        tapInRow(list, 0, R.id.linearA, R.id.cal_max1, R.id.cal_max1);
        tapInRow(list, 1, R.id.linearE);
        tap(items, R.id.cart_next);
        return next(items, AddItemsActivity.class);
    }

    /** The cart's Next and the choice of customer (radio1) or driver (radio2). */
    private static FillUpDetailsActivity details(AddItemsActivity cart, int choice) throws Exception {
        tap(cart, R.id.cart_next);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(choice).performClick();
        assertTrue(dialog.findViewById(R.id.text_save).performClick());
        FillUpDetailsActivity details = next(cart, FillUpDetailsActivity.class);
        Spinner addresses = details.findViewById(R.id.spinner_pickup_address);
        // Either the address spinner gets its adapter or, for a user with no address, the dialog
        // asking for one appears.
        idleUntil(() -> addresses.getAdapter() != null || ShadowDialog.getLatestDialog() instanceof AlertDialog);
        return details;
    }

    /** A pickup at 10:30 the day after tomorrow, and Next. */
    private static AddItemNextActivity confirmation(FillUpDetailsActivity details) throws Exception {
        // The date comes first because the time picker depends on the chosen day: today's picker
        // rejects past times, while another day's picker checks opening hours.
        pickDate(details, 2);
        pickTime(details, 10, 30);
        tap(details, R.id.next_button);
        return next(details, AddItemNextActivity.class);
    }

    private static DatePickerDialog pickDate(FillUpDetailsActivity details, int daysAhead) {
        tap(details, R.id.pickup_date);
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(day.get(Calendar.YEAR), day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH));
        press(picker, DialogInterface.BUTTON_POSITIVE);
        // Returned so a test can read the picker's date limits.
        return picker;
    }

    /** Chooses the time in the picker that the pickup time opens, and returns that picker. */
    private static android.app.DialogFragment pickTime(FillUpDetailsActivity details, int hour, int minute) {
        tap(details, R.id.pickup_time1);
        // The picker is a DialogFragment shown through a fragment transaction that runs on the
        // main looper; until it has run, findFragmentByTag finds nothing.
        shadowOf(Looper.getMainLooper()).idle();
        android.app.DialogFragment picker = (android.app.DialogFragment) details.getFragmentManager().findFragmentByTag("TimePicker");
        ((TimePickerDialog) picker.getDialog()).updateTime(hour, minute);
        press(picker.getDialog(), DialogInterface.BUTTON_POSITIVE);
        // Returned so a test can check which picker was shown, today's or the normal one.
        return picker;
    }

    private static String day(int daysAhead) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DAY_OF_MONTH, daysAhead);
        // Locale.ENGLISH keeps the pattern's digits and form the same whatever the default locale
        // is, so the result can be compared with the booking JSON.
        return new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH).format(day.getTime());
    }

    /** Taps the given views of one row in turn. */
    private static void tapInRow(RecyclerView list, int position, int... ids) {
        for (int id : ids) {
            // The row is looked up again for each tap, because a tap can rebind it, and each click
            // must be handled.
            assertTrue(row(list, position).findViewById(id).performClick());
        }
    }

    /** Presses the button with the given text in the latest dialog. */
    private static void pressInLatestDialog(String label) {
        java.util.ArrayList<View> found = new java.util.ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches text that contains the label, ignoring case, and the first
        // match is pressed.
        ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, label, View.FIND_VIEWS_WITH_TEXT);
        assertTrue(found.get(0).performClick());
    }

    /** Presses a button of an alert dialog; it acts once the main looper runs. */
    private static void press(Dialog dialog, int which) {
        (dialog instanceof AlertDialog ? ((AlertDialog) dialog).getButton(which)
                : ((android.app.AlertDialog) dialog).getButton(which)).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
