/*
 * Shows laundry item prices grouped by category. When the view is created, one request fetches
 * every category with its items. The raw response is stored in DataStore, and the category names
 * fill a spinner in English or Arabic according to the current language. Choosing a category
 * re-parses the stored response and refills the shared itemsArrayList in place, which the inner
 * RecyclerView adapter displays. The search action in the options menu narrows the shown rows by
 * item name, and collapsing it shows the whole category again. The spinner listener uses the
 * search menu item and its view, so the options menu has to exist before a selection arrives.
 */
package com.velnotro.laundryBox.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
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
import androidx.core.view.MenuItemCompat;
import androidx.fragment.app.Fragment;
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
 * Acts as the search view's text listener itself, so each query change goes straight to
 * onQueryTextChange, which swaps the adapter's list.
 */
public class PricingListFragment extends Fragment implements SearchView.OnQueryTextListener {
    private static String TAG = PricingListFragment.class.getSimpleName();

    /**
     * The two lists run in parallel: index i in both is the same category, because onResponse adds
     * to them together. onItemSelected reads both at the spinner position.
     */
    ArrayList<String> listType;
    ArrayList<String> listArabicType;
    private Spinner spinner_Type;
    /**
     * English name of the selected category, the key that makeJsonItemsArrayRequest matches
     * against each category's "Name".
     */
    String linearType;
    String linearArabicType;
    private SQLiteDatabaseHandler db;
    private DataStore dataStorePref;
    private SessionManager session;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    private ProgressDialog pDialog;
    /**
     * The adapter is constructed with this same list, and makeJsonItemsArrayRequest clears and
     * refills it in place. A search gives the adapter a separate filtered list until setFilter
     * hands this one back.
     */
    private ArrayList<Items> itemsArrayList = new ArrayList<>();
    PricingListAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    /**
     * The search menu item and its view are assigned in onCreateOptionsMenu and read by the
     * spinner listener.
     */
    MenuItem item;
    SearchView searchView;

    public static PricingListFragment newInstance() {
        return new PricingListFragment();
    }

    public PricingListFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_pricing_list, container, false);

        db = new SQLiteDatabaseHandler(getActivity());
        session = new SessionManager(getActivity());
        cd = new ConnectionDetector(getActivity());

        // Progress dialog
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        dataStorePref = new DataStore(getActivity());

        spinner_Type = (Spinner) view.findViewById(R.id.spinner_Type);


        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView_by_price_list);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter starts on the still empty itemsArrayList. Rows appear only after a category
        // is selected and its items are parsed.
        mAdapter = new PricingListAdapter(getActivity(), itemsArrayList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // Started last, after the spinner and adapter exist, because the response callback fills
        // the spinner and a selection then drives the adapter.
        makeJsonSpinnerList();

        return view;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without this, onCreateOptionsMenu is not called and the search item and view the spinner
        // listener needs are never set.
        setHasOptionsMenu(true);
    }

    // The screen's request and progress dialog go with its view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels everything tagged with this fragment, which matches the setTag(this) used when
        // the request is queued.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        hidepDialog();
    }

    private void showpDialog() {
        // The isShowing checks make show and hide idempotent, so the error path can hide the
        // dialog twice with no effect.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Fetches every category with its items in one GET (CategoryId=0) and fills the spinner from
     * it. The progress dialog is not cancelable and stays up until one of the two listeners runs,
     * or until the view goes, which cancels the request.
     */
    private void makeJsonSpinnerList() {
        showpDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                "https://laundry-api.example/LaundryWebserviceTest/WebService/GetItemListWithCategory?CategoryId=0", null,
                new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {

                hidepDialog();

                String responseData = Method.replaceNull(response.toString());
                Log.d(TAG, responseData);
                // An empty response skips parsing, so the spinner gets no adapter and no items
                // load.
                if (responseData != null && responseData.length() > 0) {
                    try {

                        // The whole response string is kept, not just the names, because each
                        // later spinner selection re-parses it to find that category's items
                        // without another request.
                        dataStorePref.setSubItemList(responseData);

                        JSONObject jsonObject = new JSONObject(responseData);

                        // Parsing json object response
                        if (jsonObject.has("Data") && !jsonObject.isNull("Data")) {

                            JSONArray jsonArray = jsonObject.getJSONArray("Data");

                            // Both lists are created new for each response, so names from an
                            // earlier response are never mixed in.
                            listType = new ArrayList<>();
                            listArabicType = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject obj1 = jsonArray.getJSONObject(i);

                                // A category without an English name, the key its items load
                                // by, goes into neither list, so the two stay aligned.
                                if (obj1.has("Name") && !obj1.isNull("Name")) {
                                    listType.add(obj1.getString("Name"));
                                    // An empty or absent Arabic name falls back to the English
                                    // one, so the Arabic spinner shows no blank entries.
                                    if (obj1.optString("ArabicName").equals("")) {
                                        listArabicType.add(obj1.getString("Name"));
                                    } else {
                                        listArabicType.add(obj1.getString("ArabicName"));
                                    }
                                }
                            }

                            addSpinnerType();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                // Hidden here as well as inside handleVolleyError. The guard in hidepDialog turns
                // the second call into a no-op.
                hidepDialog();

                // Handle error cases

                handleVolleyError(error);
            }
        });
        // 30 s timeout, no retries
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue, tagged with this screen for onDestroyView
        AppController.getInstance().getRequestQueue().add(jsonObjReq.setTag(this));
    }

    /**
     * Maps the Volley error subclass to a toast message. The order of checks matters: in Volley,
     * NoConnectionError extends NetworkError, so it is caught by the timeout branch before the
     * NetworkError branch can see it.
     */
    private void handleVolleyError(VolleyError error) {

        if (error instanceof TimeoutError || error instanceof NoConnectionError) {

            Toast.makeText(getActivity(),
                    getString(R.string.error_timeout),
                    Toast.LENGTH_SHORT).show();
            hidepDialog();

        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getActivity(),
                    getString(R.string.error_auth_failure),
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getActivity(),
                    getString(R.string.error_auth_failure),
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getActivity(),
                    getString(R.string.error_network),
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getActivity(),
                    getString(R.string.error_parser),
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Any other error type is logged and its own message is shown as the toast text.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getActivity(),
                    error.getMessage(),
                    Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Chooses the Arabic or English name list for display, but the listener always looks up both
     * lists by the same position. Because the lists are parallel, the selection means the same
     * category in either language.
     */
    private void addSpinnerType() {

        ArrayAdapter<String> dataAdapter;

        if (LocaleHelper.getLanguage(getActivity()).equals("ar")) {
            dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item1, listArabicType);
        } else {
            dataAdapter = new ArrayAdapter<>(getActivity(), R.layout.spinner_item1, listType);
        }

        dataAdapter.setDropDownViewResource(R.layout.spinner_item1);
        spinner_Type.setAdapter(dataAdapter);
        spinner_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View selectedView, int position, long id) {

                // The English name is used even when the Arabic list is on screen, because items
                // are matched by the category's "Name" field.
                linearType = String.valueOf(listType.get(position));
                linearArabicType = String.valueOf(listArabicType.get(position));

                // Rebuilds itemsArrayList from the stored response. No network call is made.
                makeJsonItemsArrayRequest(linearType);

                // Close Search
                searchView.clearFocus();
                item.collapseActionView();
                // A search may have given the adapter a filtered copy. Passing itemsArrayList back
                // makes it show the full newly loaded category.
                mAdapter.setFilter(itemsArrayList);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    // Items Category Wise
    private void makeJsonItemsArrayRequest(String category) {

        // Reads the response saved in onResponse, so this works only after that response has
        // arrived at least once.
        String responseData = Method.replaceNull(dataStorePref.getSubItemList());

        if (responseData != null && responseData.length() > 0) {

            try {

                // Cleared in place rather than replaced, so an adapter that still holds this list
                // sees the new contents after the notify below.
                itemsArrayList.clear();
                JSONObject jsonObject = new JSONObject(responseData);

                // Parsing json object response
                if (jsonObject.has("Data") && !jsonObject.isNull("Data")) {

                    JSONArray data_jsonArray = jsonObject.getJSONArray("Data");

                    for (int i = 0; i < data_jsonArray.length(); i++) {

                        JSONObject obj1 = data_jsonArray.getJSONObject(i);

                        // Matching is by exact English name. If several categories share a name,
                        // the items of all of them are added.
                        if (obj1.has("Name") && !obj1.isNull("Name") &&
                                obj1.getString("Name").equals(category)) {

                            if (obj1.has("Items") && !obj1.isNull("Items")) {
                                JSONArray itemsJsonArray = obj1.getJSONArray("Items");

                                if (itemsJsonArray.length() > 0) {
                                    for (int j = 0; j < itemsJsonArray.length(); j++) {

                                        JSONObject json = itemsJsonArray.getJSONObject(j);
                                        Items items = new Items();

                                        if (json.has("ImagePath") && !json.isNull("ImagePath")) {
                                            items.setItem_image(json.getString("ImagePath"));
                                        }
                                        if (json.has("ItemName") && !json.isNull("ItemName")) {
                                            items.setItem_name(json.getString("ItemName"));
                                        }
                                        // An empty or absent Arabic item name falls back to
                                        // ItemName, the same rule used for category names.
                                        if (json.optString("ArabicItemName").equals("")) {
                                            items.setItem_arabic_name(json.getString("ItemName"));
                                        } else {
                                            items.setItem_arabic_name(json.getString("ArabicItemName"));
                                        }
                                        if (json.has("CategoryName") && !json.isNull("CategoryName")) {
                                            items.setItem_main_name(json.getString("CategoryName"));
                                        }
                                        // The Arabic category name falls back to CategoryName in
                                        // the same way.
                                        if (json.optString("CategoryNameArabic").equals("")) {
                                            items.setItem_main_arabic_name(json.getString("CategoryName"));
                                        } else {
                                            items.setItem_main_arabic_name(json.getString("CategoryNameArabic"));
                                        }
                                        // An Amount that is present but empty becomes 0. An absent
                                        // or null Amount leaves the price unset. For example,
                                        // "1.5" parses to 1.5f and is later shown as OMR 1.500.
                                        if (json.has("Amount") && !json.isNull("Amount")) {
                                            if (json.getString("Amount").equals("")) {
                                                items.setItem_price(0.00f);
                                            } else {
                                                items.setItem_price(Float.parseFloat(json.getString("Amount")));
                                            }
                                        }
                                        itemsArrayList.add(items);
                                    }
                                }
                            }
                        }
                    }
                }
                // The adapter is notified once, after the whole category is rebuilt, rather than
                // once per item.
                mAdapter.notifyDataSetChanged();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getActivity().getMenuInflater().inflate(R.menu.search_view, menu);

        // Kept in fields so the spinner listener can clear focus and collapse the search after a
        // category change.
        item = menu.findItem(R.id.action_search);
        searchView = (SearchView) MenuItemCompat.getActionView(item);

        // Listen for query text changes
        searchView.setOnQueryTextListener(this);
        // Hint For Search Text
        searchView.setQueryHint(getString(R.string.action_search_item));

        MenuItemCompat.setOnActionExpandListener(item, new MenuItemCompat.OnActionExpandListener() {

            @Override
            public boolean onMenuItemActionCollapse(MenuItem item) {

                // Collapsing the search hands back the full list for the current category, undoing
                // any filter.
                mAdapter.setFilter(itemsArrayList);

                return true;  // Return true to collapse action view
            }

            @Override
            public boolean onMenuItemActionExpand(MenuItem item) {
                return true;  // Return true to expand action view
            }
        });
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submission to the default handling. Filtering already happens on
        // every text change.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {

        // Always filters the full itemsArrayList, not the list currently shown, so deleting
        // characters widens the results again.
        final ArrayList<Items> filteredmodelList = filter(itemsArrayList, newText);

        mAdapter.setFilter(filteredmodelList);

        return true;
    }

    /**
     * Lower-cases the query and joins the lower-cased English and Arabic names into one string
     * before testing containment. An empty query therefore matches every item. Because the names
     * are joined, a match can span the two. For example, "Shirt" with no Arabic name falls back to
     * "Shirt", giving "shirtshirt", which contains "tsh".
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

    /**
     * Shows whichever list it was last given. That is either itemsArrayList itself or a filtered
     * copy passed through setFilter.
     */
    private class PricingListAdapter extends RecyclerView.Adapter<PricingListAdapter.ViewHolder> {

        ArrayList<Items> items = new ArrayList<>();
        Context context;

        private List<Items> mOriginalItemsModel;

        public PricingListAdapter(Context context, ArrayList<Items> items) {
            this.context = context;
            this.items = items;
            mOriginalItemsModel = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_pricing_list, parent, false);
            ViewHolder viewHolder = new ViewHolder(view);
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            Items item = items.get(position);

            // The language is checked on every bind, so the names shown follow the language in
            // effect when the row is drawn.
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
            // Uses the English locale so the number always has Western digits and a dot, with
            // three decimals. For example, 2.5f becomes "OMR 2.500".
            holder.item_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", item.getItem_price()));

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Replaces the reference without copying. Later changes to the passed list show up in the
         * adapter after the next notify.
         */
        public void setFilter(ArrayList<Items> items) {
            this.items = items;
            notifyDataSetChanged();
        }

        /**
         * Looks up the row's views once per holder so that binding only sets their contents.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            ImageView item_image;
            TextView item_name, item_price, item_main_name;

            public ViewHolder(View itemView) {
                super(itemView);

                item_image = (ImageView) itemView.findViewById(R.id.item_image);
                item_name = (TextView) itemView.findViewById(R.id.item_name);
                item_price = (TextView) itemView.findViewById(R.id.item_price);
                item_main_name = (TextView) itemView.findViewById(R.id.item_main_name);
            }
        }
    }
}
