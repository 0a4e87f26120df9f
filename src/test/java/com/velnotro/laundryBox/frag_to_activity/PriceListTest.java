/*
 * Tests the price-list screens. From MainActivity's price-list tile, a category grid opens
 * NewPriceListSubCategoryActivity with each item's per-service prices. The tests cover Arabic
 * names under the Arabic locale and the dimming of services that have no price. Offline, the tile
 * and a category tap start nothing and only show the connection alert. The older
 * PricingListActivity is filtered both by its service spinner and by a search query.
 */
package com.velnotro.laundryBox.frag_to_activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.view.MenuItem;
import android.view.View;
import android.widget.Spinner;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.LaundryTestBase;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class PriceListTest extends LaundryTestBase {

    /**
     * Starts MainActivity and waits until DataStore holds a non-empty drop response, so the
     * price-list screens have data to show.
     */
    private static MainActivity main() throws Exception {
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idleUntil(() -> new DataStore(main).getDropResponse().length() > 0);
        return main;
    }

    /**
     * Set by openCategory and read by tests afterwards to check the grid's rows. It is null until
     * openCategory runs.
     */
    private RecyclerView categories;

    private NewPriceListSubCategoryActivity openCategory(int position) throws Exception {
        MainActivity main = main();
        tap(main, R.id.linear_pricelist);
        NewPricingListActivity grid = next(main, NewPricingListActivity.class);
        categories = grid.findViewById(R.id.recyclerView_by_main_category_list);
        assertEquals(3, categories.getAdapter().getItemCount()); // Leather is not visible
        // Touching a grid row opens that category's items. The method then waits until the item
        // list is bound.
        touch(categories, row(categories, position));
        final NewPriceListSubCategoryActivity items = next(grid, NewPriceListSubCategoryActivity.class);
        final RecyclerView list = items.findViewById(R.id.recyclerView_by_item_list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        return items;
    }

    @Test
    public void priceListTileShowsTheCategoriesAndACategorysItemsWithTheirServicePrices() throws Exception {
        NewPriceListSubCategoryActivity items = openCategory(1);
        RecyclerView list = items.findViewById(R.id.recyclerView_by_item_list);
        assertEquals("Household", text(row(categories, 1), R.id.item_title));
        assertEquals(2, list.getAdapter().getItemCount());
        View blanket = row(list, 1);
        assertEquals("Blanket", text(blanket, R.id.new_item_name));
        assertEquals("Wash", text(blanket, R.id.new_item_type1));
        assertEquals("OMR 1.500", text(blanket, R.id.new_item_price1));
        assertEquals("OMR 2.000", text(blanket, R.id.new_item_price3));
        // A service without a price is dimmed.
        assertEquals(0.5f, blanket.findViewById(R.id.linear2).getAlpha(), 0);
        // The first service has a price, so its block stays at full opacity.
        assertEquals(1f, blanket.findViewById(R.id.linear1).getAlpha(), 0);
    }

    @Test
    public void categoryImagePathsWithoutATildeStillShowTheCategories() throws Exception {
        MainActivity main = main();
        DataStore store = new DataStore(main);
        // Removing every "x~" from the stored response leaves the category image paths without a
        // tilde. Both the price-list grid and the delivery grid in HomeActivity must still show
        // the categories.
        store.setDropResponse(store.getDropResponse().replace("x~", ""));
        tap(main, R.id.linear_pricelist);
        RecyclerView grid = next(main, NewPricingListActivity.class).findViewById(R.id.recyclerView_by_main_category_list);
        assertEquals("Household", text(row(grid, 1), R.id.item_title));
        tap(main, R.id.linear_delivery);
        grid = next(main, HomeActivity.class).findViewById(R.id.recyclerView_by_main_category_list);
        assertEquals("Household", text(row(grid, 1), R.id.item_title));
    }

    @Test
    public void inArabicTheItemsAndServicesShowTheirArabicNames() throws Exception {
        // The locale is set before any screen opens, so each one binds Arabic names. Prices keep
        // the OMR form.
        LocaleHelper.setLocale(RuntimeEnvironment.getApplication(), "ar");
        View shirt = row((RecyclerView) openCategory(0).findViewById(R.id.recyclerView_by_item_list), 0);
        assertEquals("\u0645\u0644\u0627\u0628\u0633", text(row(categories, 0), R.id.item_title));
        assertEquals("\u0642\u0645\u064a\u0635", text(shirt, R.id.new_item_name));
        assertEquals("\u063a\u0633\u064a\u0644", text(shirt, R.id.new_item_type1));
        assertEquals("OMR 0.300", text(shirt, R.id.new_item_price1));
    }

    @Test
    public void offlineThePriceListTileOnlyTellsOfTheMissingConnection() throws Exception {
        MainActivity main = main();
        // Clearing the active network makes the tap start nothing and show only the connection
        // alert.
        shadowOf(main.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        tap(main, R.id.linear_pricelist);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertConnectionAlert();
    }

    @Test
    public void offlineACategoryOfThePriceListOnlyTellsOfTheMissingConnection() throws Exception {
        MainActivity main = main();
        tap(main, R.id.linear_pricelist);
        NewPricingListActivity grid = next(main, NewPricingListActivity.class);
        // Connectivity is cut after the grid has opened, so it is the category tap itself that
        // must be refused.
        shadowOf(grid.getSystemService(android.net.ConnectivityManager.class)).setActiveNetworkInfo(null);
        RecyclerView categories = grid.findViewById(R.id.recyclerView_by_main_category_list);
        touch(categories, row(categories, 0));
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertConnectionAlert();
    }

    @Test
    public void olderPriceListShowsTheChosenServicesItemsAndTheSearchFiltersThemByName() throws Exception {
        final PricingListActivity prices = Robolectric.buildActivity(PricingListActivity.class).setup().get();
        final Spinner services = prices.findViewById(R.id.spinner_Type);
        final RecyclerView list = prices.findViewById(R.id.recyclerView_by_price_list);
        idleUntil(() -> list.getAdapter().getItemCount() > 0);
        assertEquals("Wash", services.getSelectedItem());
        // Wash lists seven items. Switching to Dry Clean leaves six, and the first of them is a
        // 0.500 item from Clothes.
        assertEquals(7, list.getAdapter().getItemCount());
        services.setSelection(2); // Dry Clean
        idleUntil(() -> list.getAdapter().getItemCount() == 6);
        assertEquals("OMR 0.500", text(row(list, 0), R.id.item_price));
        assertEquals("Clothes", text(row(list, 0), R.id.item_main_name));

        MenuItem search = ((Toolbar) prices.findViewById(R.id.toolbar)).getMenu().findItem(R.id.action_search);
        search.expandActionView();
        ((SearchView) search.getActionView()).setQuery("SHIRT", false);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Shirt", text(row(list, 0), R.id.item_name));
        search.collapseActionView();
        assertEquals(6, list.getAdapter().getItemCount());
    }
}
