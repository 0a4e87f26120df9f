/*
 * Drives My addresses from the settings tile for the seeded customer, whose list starts with two
 * addresses. The tests add an address through the place picker, edit one with a location from
 * MapsActivity, and check the refusals of an empty line, a missing place and a place beyond 50 km
 * from the shop. Each screen opened for a result is finished inside the test, and its result is
 * handed back with returnTo as the system would. The chain therefore runs from the address list to
 * the edit screen, then to the picker or the map, and back again. Saved addresses show up again in
 * the reloaded list and in the pickup spinner of FillUpDetailsActivity.
 */
package com.velnotro.laundryBox.activity;

import static com.velnotro.laundryBox.frag_to_activity.SettingsActivityTest.main;
import static com.velnotro.laundryBox.frag_to_activity.SettingsActivityTest.openSettings;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.location.places.ui.PlacePickerActivity;
import com.squareup.picasso.PicassoProvider;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.frag_to_activity.SettingsActivity;
import com.velnotro.laundryBox.model.MultipleAddress;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** My addresses, from the settings tile: adding and editing an address and its location. */
public class AddEditAddressActivityTest extends LaundryTestBase {

    /** The system creates Picasso's provider from the manifest; Robolectric does not. */
    @Before
    public void createPicassoProvider() {
        Robolectric.setupContentProvider(PicassoProvider.class);
    }

    /** My addresses from the settings tile, signed in, once its two addresses are in. */
    private static MultipleAddressActivity myAddresses() throws Exception {
        // Signing in first gives the settings screen a session, so the address list loads this
        // customer's addresses.
        signIn(MOBILE, PASSWORD);
        SettingsActivity settings = openSettings(main().get());
        tap(settings, R.id.relative_address);
        final MultipleAddressActivity addresses = next(settings, MultipleAddressActivity.class);
        // Row 1 exists only once the second address is in, so this waits for the list's load to
        // finish.
        idleUntil(() -> title(addresses, 1) != null);
        return addresses;
    }

    /** The list's row at the position, laid out; null while it has none. */
    private static View row(Activity addresses, int position) {
        RecyclerView list = addresses.findViewById(R.id.recyclerView_address);
        // Lays the list out at 1080 by 1920 so RecyclerView binds the rows on screen; without a
        // layout pass a freshly filled list has no holder to find. Unlike the base class's row, it
        // neither idles the looper nor fails on a missing row, so it can serve as a wait
        // condition.
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = list.findViewHolderForAdapterPosition(position);
        return holder == null ? null : holder.itemView;
    }

    private static String title(Activity addresses, int position) {
        View row = row(addresses, position);
        // Null while the row is missing, so idleUntil can poll it.
        return row == null ? null : ((TextView) row.findViewById(R.id.address_title)).getText().toString();
    }

    private static void returnTo(Activity caller, Intent request, Activity screen) {
        // Hands the screen's result code and intent to the caller under the original request, the
        // way the system delivers an activity result.
        shadowOf(caller).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** Picks a place on the place picker stand-in and waits for the distance check. */
    private static void pickPlace(AddEditAddressActivity edit, String latitude, String longitude) throws Exception {
        tap(edit, R.id.image_show_location);
        // The request is read before next() takes the started activity off the list, so it can be
        // handed back with the result.
        Intent request = shadowOf(edit).peekNextStartedActivityForResult().intent;
        PlacePickerActivity picker = next(edit, PlacePickerActivity.class);
        type(picker, android.R.id.text1, latitude);
        type(picker, android.R.id.text2, longitude);
        tap(picker, android.R.id.button1);
        returnTo(edit, request, picker);
        // Read right after the result comes back, when the latest dialog is the progress dialog of
        // the distance check; its hiding marks the check as done.
        final Dialog progress = ShadowDialog.getLatestDialog();
        idleUntil(() -> !progress.isShowing());
    }

    private static void save(AddEditAddressActivity edit, MultipleAddressActivity addresses, Intent request) throws Exception {
        tap(edit, R.id.save_button);
        // The screen finishes only once the save has been answered, so this waits for it.
        idleUntil(edit::isFinishing);
        returnTo(addresses, request, edit);
    }

    @Test
    public void anAddressAddedWithThePlacePickerIsListedAsDefaultAndOfferedForBooking() throws Exception {
        final MultipleAddressActivity addresses = myAddresses();
        tap(addresses, R.id.add_address_button);
        Intent request = shadowOf(addresses).peekNextStartedActivityForResult().intent;
        // No extras means the edit screen opens to add a new address.
        assertNull(request.getExtras());
        AddEditAddressActivity edit = next(addresses, AddEditAddressActivity.class);

        pickPlace(edit, "23.6789", "58.1234");
        type(edit, R.id.address_line1, "Farm 4, Barka Road");
        ((Switch) edit.findViewById(R.id.switch_set_default)).setChecked(true);
        save(edit, addresses, request);
        assertEquals("Address added", ShadowToast.getTextOfLatestToast());
        // A third row appears once the list reloads with the added address.
        idleUntil(() -> title(addresses, 2) != null);
        assertEquals("Farm 4, Barka Road", title(addresses, 0));
        assertEquals(View.VISIBLE, row(addresses, 0).findViewById(R.id.default_address).getVisibility());

        // Opened with the extras the cart would give it, the booking details screen lists the same
        // addresses in its pickup spinner.
        final Spinner pickup = Robolectric.buildActivity(FillUpDetailsActivity.class,
                new Intent().putExtra("deliveryType", "Customer").putExtra("grandTotal", "2.000"))
                .setup().get().findViewById(R.id.spinner_pickup_address);
        idleUntil(() -> pickup.getAdapter() != null);
        assertEquals("Farm 4, Barka Road", pickup.getAdapter().getItem(0));
    }

    @Test
    public void anEditedAddressTakesItsLocationFromTheMapAndIsSentAsAnUpdate() throws Exception {
        final MultipleAddressActivity addresses = myAddresses();
        // Clicking the second row opens the edit screen filled with that address.
        row(addresses, 1).performClick();
        Intent request = shadowOf(addresses).peekNextStartedActivityForResult().intent;
        AddEditAddressActivity edit = next(addresses, AddEditAddressActivity.class);
        assertEquals("Update Address", edit.getSupportActionBar().getTitle());
        assertEquals("Office, Ruwi High Street", text(edit, R.id.address_line1));
        assertFalse(((Switch) edit.findViewById(R.id.switch_set_default)).isChecked());

        // With no fix the map screen says so and returns nothing; the location stays.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // With the permission granted and no last known location set, MapsActivity has no fix to
        // offer.
        tap(edit, R.id.show_location);
        Intent mapRequest = shadowOf(edit).peekNextStartedActivityForResult().intent;
        MapsActivity noFix = next(edit, MapsActivity.class);
        assertEquals("Location not found", ShadowToast.getTextOfLatestToast());
        returnTo(edit, mapRequest, noFix);

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.59);
        fix.setLongitude(58.41);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // With the GPS fix set as the last known location, the map screen opens on it and
        // select_location returns it.
        tap(edit, R.id.show_location);
        MapsActivity maps = next(edit, MapsActivity.class);
        tap(maps, R.id.select_location);
        returnTo(edit, mapRequest, maps);

        type(edit, R.id.address_line1, "Office 7, Ruwi High Street");
        save(edit, addresses, request);
        assertEquals("Address updated", ShadowToast.getTextOfLatestToast());
        // Waits for the reloaded list to show the edited line at the same position.
        idleUntil(() -> title(addresses, 1).startsWith("Office 7"));
        row(addresses, 1).performClick();
        // Clicking the row again passes the stored address as the editAddress extra, so its
        // coordinates show that the map's fix was saved.
        MultipleAddress saved = (MultipleAddress) shadowOf(addresses).getNextStartedActivityForResult().intent.getSerializableExtra("editAddress");
        assertEquals(23.59, saved.getLatitude(), 1e-9);
        assertEquals(58.41, saved.getLongitude(), 1e-9);
    }

    @Test
    public void aPlaceUnderAKilometreFromTheShopIsTaken() throws Exception {
        MultipleAddressActivity addresses = myAddresses();
        tap(addresses, R.id.add_address_button);
        Intent request = shadowOf(addresses).peekNextStartedActivityForResult().intent;
        AddEditAddressActivity edit = next(addresses, AddEditAddressActivity.class);
        pickPlace(edit, "23.5900", "58.3829"); // 222 m away
        type(edit, R.id.address_line1, "Shop 2, Way 3021");
        save(edit, addresses, request);
        assertEquals("Address added", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void withoutTheStoredCompanyDetailsTheScreenIsNotHeldByItsProgressDialog() throws Exception {
        MultipleAddressActivity addresses = myAddresses();
        new DataStore(addresses).removeDropResponse(); // as when the DropDown request failed at start
        tap(addresses, R.id.add_address_button);
        next(addresses, AddEditAddressActivity.class);
        // The progress dialog must not stay showing when no company details are stored.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void anEmptyAddressLineNoPlaceAndAPlaceTooFarAreRefused() throws Exception {
        MultipleAddressActivity addresses = myAddresses();
        tap(addresses, R.id.add_address_button);
        AddEditAddressActivity edit = next(addresses, AddEditAddressActivity.class);
        // One tap on Save reports both faults: the empty line as a field error and the missing
        // place as a toast.
        tap(edit, R.id.save_button);
        assertEquals("Required", ((TextView) edit.findViewById(R.id.address_line1)).getError().toString());
        assertEquals("Please select a location", ShadowToast.getTextOfLatestToast());

        // This place lies beyond the limit, so the check answers with a dialog instead of taking
        // the place.
        pickPlace(edit, "24.3000", "56.7000");
        assertEquals("The address must be within 50.0 km",
                ((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        type(edit, R.id.address_line1, "Sohar Port");
        // Clears the toasts so the next assertion cannot pass on the earlier toast with the same
        // text.
        ShadowToast.reset();
        tap(edit, R.id.save_button);
        // The refused place was not kept, so Save still asks for a location even though the line
        // is now filled.
        assertEquals("Please select a location", ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());
    }
}
