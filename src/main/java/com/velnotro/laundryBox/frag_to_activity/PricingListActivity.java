/*
 * Shows a price list for laundry items, grouped by category and chosen with a spinner. One GET
 * request fetches every category with its items. The raw response is cached in DataStore, and two
 * parallel name lists (English and Arabic) are built from it to fill the spinner. Picking a
 * category re-reads that cached string and refills the shared itemsArrayList, which the
 * RecyclerView adapter shows. A search box narrows the rows by name, and collapsing it restores
 * the full list. The spinner's selection handler uses the search menu fields, so it relies on
 * onCreateOptionsMenu having run first.
 */
package com.velnotro.laundryBox.frag_to_activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.SearchView;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.MenuItemCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.Items;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.volley.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own search text listener; onCreateOptionsMenu registers it on the
 * SearchView.
 */
public class PricingListActivity extends ActionBarActivity implements SearchView.OnQueryTextListener {

    private SQLiteDatabaseHandler db;
    private SessionManager session;
    private ProgressDialog pDialog;

    private static String TAG = PricingListActivity.class.getSimpleName();
    private Spinner spinner_Type;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Names of the category last picked in the spinner, in both languages, set in onItemSelected.
     */
    String linearType, linearArabicType;
    Toolbar mToolbar;
    RecyclerView.LayoutManager mLayoutManager;
    PricingListAdapter mAdapter;
    RecyclerView mRecyclerView;
    private DataStore dataStorePref;
    /**
     * Parallel lists in which the same index is the same category. The spinner shows one list, and
     * a selection index reads both.
     */
    ArrayList<String> listType, listArabicType;
    /**
     * The single list object the adapter is built on and the source for search.
     * makeJsonItemsArrayRequest clears and refills it in place rather than replacing it, so the
     * adapter keeps seeing it.
     */
    private ArrayList<Items> itemsArrayList = new ArrayList<>();
    /**
     * Both are assigned in onCreateOptionsMenu and used later by the spinner listener to reset the
     * search.
     */
    MenuItem item;
    SearchView searchView;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context passes through LocaleHelper.onAttach before the activity loads any
        // resources, so strings and layouts resolve with the context it returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        LocaleHelper.onAttach(this);

        setContentView(R.layout.activity_pricing_list);

        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        cd = new ConnectionDetector(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        // The dialog cannot be cancelled, so it stays up until the response or error callback
        // hides it, or the screen is destroyed.
        pDialog.setCancelable(false);

        dataStorePref = new DataStore(getApplicationContext());

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.price_list));

        spinner_Type = findViewById(R.id.spinner_Type);

        mRecyclerView = findViewById(R.id.recyclerView_by_price_list);
        // Tells the RecyclerView that data changes never alter its own size, so it can skip
        // re-measuring itself.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives the same list object as itemsArrayList, so later in-place refills
        // of that list appear after notifyDataSetChanged.
        mAdapter = new PricingListAdapter(this, itemsArrayList);

        // Stops the RecyclerView from taking part in nested scrolling with a scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // This is the only network load; the spinner and the rows are filled from its callback.
        makeJsonSpinnerList();

    }

    /**
     * The guard makes repeated calls harmless, so the dialog is never shown twice.
     */
    private void showpDialog() {
        if (!pDialog.isShowing()) {
            pDialog.show();
        }
    }

    /**
     * The guard lets several callbacks call this without failing when the dialog is already gone.
     */
    private void hidepDialog() {
        if (pDialog.isShowing()) {
            pDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // This cancels every request tagged with this activity, matching the setTag in
        // makeJsonSpinnerList, so Volley delivers no callback to a destroyed screen.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        // The dialog is dismissed before super.onDestroy so its window is not left attached to a
        // finished activity.
        hidepDialog();
        super.onDestroy();
    }

    /**
     * Shows the dialog and sends one GET. On success, it caches the whole response, builds
     * listType and listArabicType from each entry of the Data array, and then sets up the spinner.
     * Errors go to handleVolleyError.
     */
    private void makeJsonSpinnerList() {
        showpDialog();

        String urlJsonObj = "https://laundry-service.example/LaundryWebserviceTest/WebService/GetItemListWithCategory?CategoryId=0";

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(
                Request.Method.GET, urlJsonObj, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hidepDialog();

                String jsonResponse = Method.replaceNull(response.toString());
                Log.d(TAG, jsonResponse);

                if (jsonResponse != null && jsonResponse.length() > 0) {
                    try {
                        // The raw string is saved before parsing, so later category picks can read
                        // items from it without another request. It is saved even when Data turns
                        // out to be absent.
                        dataStorePref.setSubItemList(jsonResponse);
                        JSONObject jsonRootObject = new JSONObject(jsonResponse);

                        // Without a usable Data array, the lists are not built and addSpinnerType
                        // is not called, so the spinner stays empty.
                        if (jsonRootObject.has("Data") && !jsonRootObject.isNull("Data")) {
                            JSONArray jsonArrayNode = jsonRootObject.getJSONArray("Data");
                            // Create list and loop data to it
                            listType = new ArrayList<>();
                            listArabicType = new ArrayList<>();
                            // Example: for Data
                            // [{Name:"A",ArabicName:""},{ArabicName:"x"},{Name:"B",ArabicName:"b"}],
                            // listType becomes [A,B] and listArabicType becomes [A,b].
                            for (int i = 0; i < jsonArrayNode.length(); i++) {
                                JSONObject jsonObject = jsonArrayNode.getJSONObject(i);
                                // A category without an English name goes into neither list,
                                // so the two stay aligned.
                                if (jsonObject.has("Name") && !jsonObject.isNull("Name")) {
                                    listType.add(jsonObject.getString("Name"));
                                    // An empty or absent ArabicName falls back to the English Name.
                                    if (jsonObject.optString("ArabicName").equals("")) {
                                        listArabicType.add(jsonObject.getString("Name"));
                                    } else {
                                        listArabicType.add(jsonObject.getString("ArabicName"));
                                    }
                                }
                            }

                            addSpinnerType();
                        }

                    } catch (JSONException e) {
                        // A parse error only prints the trace. If it occurs before addSpinnerType,
                        // the spinner is never filled.
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                // handleVolleyError hides the dialog again; the guard in hidepDialog makes that
                // second call a no-op.
                handleVolleyError(error);
            }

        });

        // The timeout is 30000 ms (30 s) with 0 retries, so a slow load is waited on once and
        // never re-sent.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Tagged with this screen, whose onDestroy cancels it.
        AppController.getInstance().getRequestQueue().add(jsonObjReq.setTag(this));

    }

    /**
     * Maps the Volley error subclass to a localized toast. TimeoutError and NoConnectionError are
     * tested first, because NoConnectionError is a subclass of NetworkError and would otherwise
     * fall into the network branch. Any other error shows its raw message.
     */
    private void handleVolleyError(VolleyError error) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_timeout), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_parser), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Backs the spinner with the Arabic list when the language is "ar" and with the English list
     * otherwise. Because the lists are parallel, a position means the same category either way.
     */
    private void addSpinnerType() {

        ArrayAdapter<String> dataAdapter;

        if (LocaleHelper.getLanguage(getApplicationContext()).equals("ar")) {
            dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item1, listArabicType);
        } else {
            dataAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item1, listType);
        }

        dataAdapter.setDropDownViewResource(R.layout.spinner_item1);

        spinner_Type.setAdapter(dataAdapter);

        // After an adapter is set, Spinner reports its initial selection to this listener, so the
        // first category's items load without a tap.
        spinner_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> adapter, View v, int position, long id) {
                // The position is valid in both lists because they were filled together to the
                // same length. Matching is always done on the English name.
                linearType = String.valueOf(listType.get(position));
                linearArabicType = String.valueOf(listArabicType.get(position));
                // This works synchronously from the cached response and sends no request.
                makeJsonItemsArrayRequest(linearType);

                // This resets any active search when the category changes. Collapsing the item
                // also triggers onMenuItemActionCollapse, which makes the same setFilter call.
                searchView.clearFocus();
                item.collapseActionView();
                // Pointing the adapter back at itemsArrayList undoes a filtered list left over
                // from an earlier search.
                mAdapter.setFilter(itemsArrayList);

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }
        });

    }

    /**
     * Rebuilds itemsArrayList from the cached response, appending items from every category whose
     * Name equals the given name. If the cache is empty, the list is neither cleared nor
     * refreshed. If two categories share a name, their items are all appended.
     */
    private void makeJsonItemsArrayRequest(String mainCategoryName) {
        String jsonResponse = Method.replaceNull(dataStorePref.getSubItemList());

        if (jsonResponse != null && jsonResponse.length() > 0) {
            try {
                // The list is cleared in place before parsing, so the adapter and search see only
                // the newly chosen category.
                itemsArrayList.clear();

                JSONObject jsonRootObject = new JSONObject(jsonResponse);

                if (jsonRootObject.has("Data") && !jsonRootObject.isNull("Data")) {
                    JSONArray jsonArrayNode = jsonRootObject.getJSONArray("Data");

                    for (int i = 0; i < jsonArrayNode.length(); i++) {
                        JSONObject jsonObject = jsonArrayNode.getJSONObject(i);

                        if (jsonObject.has("Name") && !jsonObject.isNull("Name") &&
                                jsonObject.getString("Name").equals(mainCategoryName)) {

                            if (jsonObject.has("Items") && !jsonObject.isNull("Items")) {
                                JSONArray itemsArray = jsonObject.getJSONArray("Items");

                                if (itemsArray.length() > 0) {
                                    for (int j = 0; j < itemsArray.length(); j++) {
                                        JSONObject itemsObject = itemsArray.getJSONObject(j);
                                        Items items = new Items();

                                        if (itemsObject.has("ImagePath") && !itemsObject.isNull("ImagePath")) {
                                            items.setItem_image(itemsObject.getString("ImagePath"));
                                        }

                                        if (itemsObject.has("ItemName") && !itemsObject.isNull("ItemName")) {
                                            items.setItem_name(itemsObject.getString("ItemName"));
                                        }


                                        // As with ArabicName, an empty or missing ArabicItemName
                                        // or CategoryNameArabic falls back to the English name.
                                        if (itemsObject.optString("ArabicItemName").equals("")) {
                                            items.setItem_arabic_name(itemsObject.getString("ItemName"));
                                        } else {
                                            items.setItem_arabic_name(itemsObject.getString("ArabicItemName"));
                                        }

                                        if (itemsObject.has("CategoryName") && !itemsObject.isNull("CategoryName")) {
                                            items.setItem_main_name(itemsObject.getString("CategoryName"));
                                        }


                                        if (itemsObject.optString("CategoryNameArabic").equals("")) {
                                            items.setItem_main_arabic_name(itemsObject.getString("CategoryName"));
                                        } else {
                                            items.setItem_main_arabic_name(itemsObject.getString("CategoryNameArabic"));
                                        }

                                        // An empty Amount becomes price 0; otherwise the string is
                                        // parsed, so "1.5" gives 1.5f. A missing or null Amount
                                        // leaves the price unset.
                                        if (itemsObject.has("Amount") && !itemsObject.isNull("Amount")) {
                                            if (itemsObject.getString("Amount").equals("")) {
                                                items.setItem_price(0);

                                            } else {
                                                items.setItem_price(Float.parseFloat(itemsObject.getString("Amount")));
                                            }
                                        }

                                        itemsArrayList.add(items);
                                    }

                                }
                            }

                        }


                    }

                }

                // One full refresh runs after all items are added. A JSONException jumps past it,
                // so no refresh happens for a failed parse.
                mAdapter.notifyDataSetChanged();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * Renders Items rows. items is the list currently shown; it starts as the activity's
     * itemsArrayList and is swapped by setFilter.
     */
    private class PricingListAdapter extends RecyclerView.Adapter<PricingListAdapter.ViewHolder> {

        ArrayList<Items> items = new ArrayList<>();
        Context context;
        private List<Items> mOriginalItemsModel;


        public PricingListAdapter(Context context, ArrayList<Items> items) {
            this.context = context;
            this.items = items;
            this.mOriginalItemsModel = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_pricing_list, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            Items item = items.get(position);


            // The language is read again for each bound row, so the names follow the current
            // LocaleHelper setting.
            if (LocaleHelper.getLanguage(context).equals("ar")) {
                holder.item_name.setText(item.getItem_arabic_name());
            } else {
                holder.item_name.setText(item.getItem_name());
            }

            if (LocaleHelper.getLanguage(context).equals("ar")) {
                holder.item_main_name.setText(item.getItem_main_arabic_name());
            } else {
                holder.item_main_name.setText(item.getItem_main_name());
            }

            // Locale.ENGLISH keeps the decimal point and Western digits whatever the app language
            // is. For example, a price of 1.5 shows as "OMR 1.500".
            String roundOff = String.format(Locale.ENGLISH, "%.3f", item.getItem_price());

            holder.item_price.setText("OMR " + roundOff);

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Looks up the row's views once, so binding does not repeat findViewById.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView item_image;
            TextView item_name, item_price, item_main_name;

            public ViewHolder(View v) {
                super(v);
                item_image = v.findViewById(R.id.item_image);
                item_name = v.findViewById(R.id.item_name);
                item_price = v.findViewById(R.id.item_price);
                item_main_name = v.findViewById(R.id.item_main_name);

            }
        }

        /**
         * This swaps the list reference without copying. Passing itemsArrayList restores the full
         * list that later in-place refills keep up to date.
         */
        public void setFilter(ArrayList<Items> temp) {
            this.items = temp;
            notifyDataSetChanged();
        }

    }


    ///search///
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.search_view, menu);
        // Kept in fields because the spinner listener clears and collapses this search view when a
        // new category is picked.
        item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.action_search_item));

        // Collapsing the search restores the full list. Returning true from both callbacks lets
        // the expand or collapse go ahead.
        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {
            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {
                mAdapter.setFilter(itemsArrayList);
                return true;
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;
            }
        });

        return true;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit to the SearchView's default handling; filtering already
        // happens on each text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke filters the full itemsArrayList rather than the previous result, so
        // deleting characters widens the matches again.
        final ArrayList<Items> items = filter(itemsArrayList, newText);
        mAdapter.setFilter(items);
        return true;
    }

    /**
     * Lowercases the query and each item's English and Arabic names joined together, then keeps
     * the items whose joined text contains the query. For example, "Shirt" with its Arabic
     * fallback "Shirt" gives "shirtshirt", which matches the query "SH". An empty query keeps
     * every item.
     */
    private ArrayList<Items> filter(ArrayList<Items> models, String query) {
        query = query.toLowerCase();
        final ArrayList<Items> filteredModelList = new ArrayList<>();
        for (Items model : models) {
            final String text = model.getItem_name().toLowerCase().concat(model.getItem_arabic_name().toLowerCase());

            if (text.contains(query)) {
                filteredModelList.add(model);
            }
        }
        return filteredModelList;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        // The toolbar's up arrow behaves like the back button.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

}
