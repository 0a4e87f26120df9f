/*
 * Tests PricingListFragment, HomeFragment and InfoFragment by adding them to Host, an activity
 * with the app theme that keeps the options menu it is handed so a test can reach a fragment's
 * search item. host() builds Host and commits the given fragments into android.R.id.content in
 * order, and started() takes the next started activity's class name. One test restarts the web
 * stub over an edited copy of its seeded data in a temporary folder. Another counts finished
 * requests to show that destroying the host before an answer crashes nothing.
 */
package com.velnotro.laundryBox.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.AboutUsActivity;
import com.velnotro.laundryBox.activity.ContactDetailsActivity;
import com.velnotro.laundryBox.activity.NewSubCategoryActivity;
import com.velnotro.laundryBox.activity.ShowLocationActivity;
import com.velnotro.laundryBox.activity.TermsOfService;
import com.velnotro.laundryBox.volley.AppController;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.concurrent.atomic.AtomicInteger;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

public class HostedFragmentsTest extends LaundryTestBase {

    /** A screen that hosts the fragments, with the app's action bar for their menus. */
    public static class Host extends AppCompatActivity {
        Menu menu;

        @Override
        protected void onCreate(Bundle savedInstanceState) {
            // The theme must be set before super.onCreate so the activity gets the app's action
            // bar, which the fragments' menu items need.
            setTheme(R.style.AppTheme);
            super.onCreate(savedInstanceState);
        }

        @Override
        public boolean onCreateOptionsMenu(Menu menu) {
            // Kept so the test can find the search item a fragment adds; returning true lets the
            // menu be shown.
            this.menu = menu;
            return true;
        }
    }

    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private static Host host(Fragment... fragments) {
        Host host = Robolectric.buildActivity(Host.class).setup().get();
        for (Fragment f : fragments)
            host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, f).commitNow();
        return host;
    }

    private static String started(Host host) {
        // Each call consumes one started intent and throws NullPointerException if nothing was
        // started.
        return shadowOf(host).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void pricingListFragmentShowsTheChosenServicesItemsAndFiltersThemByName() throws Exception {
        PricingListFragment prices = new PricingListFragment();
        final Host host = host(prices);
        final Spinner services = prices.getView().findViewById(R.id.spinner_Type);
        final RecyclerView list = prices.getView().findViewById(R.id.recyclerView_by_price_list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Wash", services.getSelectedItem());
        // The spinner starts on Wash, and position 1 holds Iron, whose list has five items.
        services.setSelection(1); // Iron
        idleUntil(() -> list.getAdapter().getItemCount() == 5);
        MenuItem search = host.menu.findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("sheet", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("OMR 0.300", ((TextView) row(list, 0).findViewById(R.id.item_price)).getText().toString());
    }

    @Test
    public void homeFragmentListsTheCategoriesAndOpensTheTappedOnesItems() throws Exception {
        HomeFragment home = new HomeFragment();
        Host host = host(home);
        final RecyclerView list = home.getView().findViewById(R.id.recyclerView_by_main_category_list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals(4, list.getAdapter().getItemCount());
        touch(list, row(list, 2));
        Intent intent = shadowOf(host).getNextStartedActivity();
        assertEquals(NewSubCategoryActivity.class.getName(), intent.getComponent().getClassName());
        // The row at position 2 passes its id "3" and its name as string extras.
        assertEquals("3", intent.getStringExtra("mainItemId"));
        assertEquals("Traditional", intent.getStringExtra("mainItemName"));
    }

    @Test
    public void homeFragmentListsACategoryThatLacksItsArabicDescription() throws Exception {
        // The seeded folder is resolved against the working directory; accounts.json is copied
        // unchanged and catalogue.json is rewritten without Leather's Arabic description key and
        // value.
        Path data = folder.getRoot().toPath(), seeded = Path.of("stubs/webservice/data");
        Files.copy(seeded.resolve("accounts.json"), data.resolve("accounts.json"));
        Files.writeString(data.resolve("catalogue.json"), Files.readString(seeded.resolve("catalogue.json"))
                .replace("\"DescriptionArabic\": \"جاكيتات وحقائب جلدية\", ", "")); // Leather's
        stopWebService(); // and again on the changed copy, with the request queue going again
        System.setProperty("stub.data", data.toString());
        startWebService();
        // The property is set only around startWebService and then cleared, so it affects this
        // start alone.
        System.clearProperty("stub.data");
        AppController.getInstance().getRequestQueue().start();
        HomeFragment home = new HomeFragment();
        host(home);
        final RecyclerView list = home.getView().findViewById(R.id.recyclerView_by_main_category_list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        // The category without its Arabic description is still listed, so the count stays at four.
        assertEquals(4, list.getAdapter().getItemCount());
    }

    @Test
    public void leavingThePriceListOrHomeBeforeItsAnswerComesInCrashesNothing() throws Exception {
        final AtomicInteger finished = new AtomicInteger();
        AppController.getInstance().getRequestQueue().addRequestFinishedListener(request -> finished.incrementAndGet());
        ActivityController<Host> left = Robolectric.buildActivity(Host.class).setup();
        left.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new PricingListFragment()).commitNow();
        left.destroy();
        // The host is destroyed right after the fragment is added; the count reaching 1 means the
        // price list's request finished after its fragment was gone.
        idleUntil(() -> finished.get() == 1);

        stopWebService(); // and so offline, where home's request fails
        AppController.getInstance().getRequestQueue().start();
        left = Robolectric.buildActivity(Host.class).setup();
        left.get().getSupportFragmentManager().beginTransaction().add(android.R.id.content, new HomeFragment()).commitNow();
        left.destroy();
        // The count reaching 2 means home's failed request also finished after its host was
        // destroyed.
        idleUntil(() -> finished.get() == 2);
    }

    @Test
    public void infoFragmentOpensEachInformationScreenAndSharesTheMessage() throws Exception {
        InfoFragment info = new InfoFragment();
        final Host host = host(new HomeFragment(), info); // HomeFragment caches the DropDown
        // Rows are tapped only after the drop-down cache is filled.
        idleUntil(() -> new DataStore(host).getDropResponse().length() > 0);
        int[] rows = {R.id.relative_about_us, R.id.relative_contact_detail, R.id.relative_location, R.id.relative_termsofsevice};
        Class<?>[] screens = {AboutUsActivity.class, ContactDetailsActivity.class, ShowLocationActivity.class, TermsOfService.class};
        // Each row in rows must open the screen at the same index in screens.
        for (int i = 0; i < rows.length; i++) {
            info.getView().findViewById(rows[i]).performClick();
            assertEquals(screens[i].getName(), started(host));
        }
        info.getView().findViewById(R.id.relative_share).performClick();
        // The share row starts a chooser, and the send intent sits inside it under EXTRA_INTENT;
        // its text is the share message with the app's store link on a second line.
        Intent send = shadowOf(host).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Book a laundry pickup and delivery from your phone.\n"
                + "https://play.google.com/store/apps/details?id=com.velnotro.laundry&hl=en", send.getStringExtra(Intent.EXTRA_TEXT));
    }
}
