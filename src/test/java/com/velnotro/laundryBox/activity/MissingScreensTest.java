package com.velnotro.laundryBox.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.SingleTon;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.model.MultipleAddress;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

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
    public void myAddressesListOpensEditAndAddAndReloadsAfterASave() throws Exception {
        signIn(MOBILE, PASSWORD);
        final MultipleAddressActivity addresses = Robolectric.buildActivity(MultipleAddressActivity.class).setup().get();
        final RecyclerView list = addresses.findViewById(R.id.recyclerView_address);
        idleUntil(() -> list.getAdapter().getItemCount() == 2);
        View first = row(list, 0);
        assertEquals("Villa 12, Way 2731, Al Qurum", ((TextView) first.findViewById(R.id.address_title)).getText().toString());
        assertEquals(View.VISIBLE, first.findViewById(R.id.default_address).getVisibility());
        first.performClick();
        Intent edit = shadowOf(addresses).getNextStartedActivityForResult().intent;
        MultipleAddress address = (MultipleAddress) edit.getSerializableExtra("editAddress");
        assertEquals("1", address.getAddress_id());
        assertEquals(23.614, address.getLatitude(), 1e-9);

        tap(addresses, R.id.add_address_button);
        Intent add = shadowOf(addresses).getNextStartedActivityForResult().intent;
        assertEquals(AddEditAddressActivity.class.getName(), add.getComponent().getClassName());
        assertNull(add.getExtras());

        post("http://api.example/LaundryWebserviceTest/WebService/Addaddress",
                "MobileNo=" + MOBILE + "&AddressTitle=Farm&Latitude=23.5&Longitude=58.3&DefaultAddress=false");
        shadowOf(addresses).receiveResult(add, 101, new Intent().putExtra("addEditAddress", "addEditAddress"));
        idleUntil(() -> list.getAdapter().getItemCount() == 3);
    }

    @Test
    public void mapsReturnsTheLastKnownFixOrSaysThereIsNone() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        MapsActivity noFix = Robolectric.buildActivity(MapsActivity.class).setup().get();
        assertEquals(noFix.getString(R.string.location_not_found), ShadowToast.getTextOfLatestToast());
        assertTrue(noFix.isFinishing());
        assertNull(shadowOf(noFix).getResultIntent());

        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(23.61);
        fix.setLongitude(58.47);
        LocationManager locationManager = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        MapsActivity maps = Robolectric.buildActivity(MapsActivity.class).setup().get();
        Intent result = shadowOf(maps).getResultIntent();
        assertEquals(23.61, result.getDoubleExtra("latitude", 0), 1e-9);
        assertEquals(58.47, result.getDoubleExtra("longitude", 0), 1e-9);
        tap(maps, R.id.select_location);
        assertTrue(maps.isFinishing());
    }

    @Test
    public void changeLanguageSavesTheChoiceAndRestartsMainActivity() {
        ChangeLanguageActivity language = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        assertTrue(((RadioButton) language.findViewById(R.id.radio_english)).isChecked());
        ((RadioButton) language.findViewById(R.id.radio_arabic)).setChecked(true);
        tap(language, R.id.save_button);

        assertEquals("ar", LocaleHelper.getLanguage(language));
        assertEquals("changeLanguage", shadowOf(language).getNextStartedActivity().getStringExtra("changeLanguage"));
        assertTrue(language.isFinishing());
    }

    @Test
    public void redeemMovesTheRewardPointsIntoTheWallet() throws Exception {
        signIn(MOBILE, PASSWORD);
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> text(main, R.id.wallet_balance).equals("OMR 9.100"));
        final RedeemActivity redeem = Robolectric.buildActivity(RedeemActivity.class).setup().get();
        assertEquals("0.825", text(redeem, R.id.reward_points));

        tap(redeem, R.id.redeem_button);
        idleUntil(redeem::isFinishing);
        assertEquals("OMR 0.825 added to your wallet", ShadowToast.getTextOfLatestToast());
        final MainActivity again = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> text(again, R.id.wallet_balance).equals("OMR 9.925"));
        assertEquals(0f, SingleTon.getInstance().getRewardPoint(), 0f);
    }
}
