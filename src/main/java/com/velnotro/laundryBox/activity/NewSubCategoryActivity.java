/*
 * Shows the priced items of one laundry category fetched from a web service and lets the user set
 * a count for each of up to three priced options per item. It keeps those counts in a local SQLite
 * table. onCreate reads the category from the intent, takes the service charge from a cached
 * response, then sends a GET whose reply is merged with the saved rows by the key mainItemId + "_"
 * + ItemCode. The inner adapter's counter buttons write each change back through addUpdateData1-3
 * and checkCount123, and allTotal rebuilds the footer from the database after every change. The
 * next button checks the saved total against a minimum pickup charge, copies each nonzero option
 * into a second item table and opens AddItemsActivity; back asks whether to keep or discard the
 * saved counts.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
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
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.Items;
import com.velnotro.laundryBox.model.NewItems;
import com.velnotro.laundryBox.model.NewSubCategory;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.volley.AppController;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewSubCategoryActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Log tag for the response dump in onResponse, also passed to VolleyLog in the fallback branch
     * of handleVolleyError.
     */
    private static String TAG = NewSubCategoryActivity.class.getSimpleName();
    /**
     * volly_error shows the empty-data message when the server's Data array has no elements;
     * all_total and service_charge are written only by allTotal, so they keep their layout text
     * until the first response or counter change.
     */
    TextView volly_error, all_total, service_charge;
    /**
     * Used by onClick to show a connection error when ConnectionDetector reports no internet
     * before checkout.
     */
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    private SessionManager session;
    private SQLiteDatabaseHandler db;
    /**
     * Built as non-cancelable in onCreate, so the user cannot dismiss it while the item request
     * runs; it is closed only by hidepDialog.
     */
    private ProgressDialog pDialog;
    /**
     * Gives access to a cached response string whose Company object supplies both ServiceCharge
     * (read in makeJsonGetServiceCharge) and Minimum_Pickup_Charges (read in onClick).
     */
    private DataStore dataStorePref;
    /**
     * Taken from the intent and not used on this screen except to be passed on unchanged to
     * AddItemsActivity.
     */
    String selectType;

    Button cart_next;
    Toolbar mToolbar;
    /**
     * Footer holding the totals and the next button; allTotal hides it whenever
     * getAllNewItemsClothes returns no rows.
     */
    FrameLayout layout_cart_next;

    /**
     * getServiceCharge holds the parsed Company.ServiceCharge and stays 0 until a value parses;
     * allTotal copies it into serviceCharge for display. grandTotal is only the sum of saved
     * option totals, without the service charge, and it is what onClick compares against the
     * minimum pickup charge.
     */
    float serviceCharge, grandTotal, getServiceCharge;


    RecyclerView mRecyclerView;
    /**
     * Constructed over itemsArrayList itself, so the clear and add calls in onResponse change the
     * adapter's data directly and only need notifyDataSetChanged to appear.
     */
    NewSubCategoryAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;

    /**
     * Holds one NewSubCategory per element of the response's Data array, in server order;
     * onResponse clears it before refilling.
     */
    private ArrayList<NewSubCategory> itemsArrayList = new ArrayList<>();

    /**
     * The three category values come from intent extras. mainItemId becomes the CategoryId query
     * value and the first half of every saved row key, and all three are stored in each row that
     * addUpdateData1-3 write.
     */
    String mainItemId, mainItemName, mainItemArabicName;


    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity is set up, so string and
        // layout resources resolve in the chosen language from the first inflation on.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_new_sub_category);
        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        dataStorePref = new DataStore(getApplicationContext());
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.items));

        // getStringExtra returns null for an absent extra; string concatenation would then put the
        // text "null" into the request URL and the row keys.
        mainItemId = getIntent().getStringExtra("mainItemId");
        mainItemName = getIntent().getStringExtra("mainItemName");
        mainItemArabicName = getIntent().getStringExtra("mainItemArabicName");
        selectType = getIntent().getStringExtra("selectType");


        layout_cart_next = (FrameLayout) findViewById(R.id.layout_cart_next);
        service_charge = (TextView) findViewById(R.id.service_charge);
        all_total = (TextView) findViewById(R.id.all_total);
        volly_error = (TextView) findViewById(R.id.volly_errors);
        cart_next = (Button) findViewById(R.id.cart_next);
        // When LocaleHelper reports Arabic, the next button gets its arrow drawable on the left
        // (start) side instead of the layout default.
        if (LocaleHelper.getLanguage(this).equals("ar")) {
            cart_next.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_white, 0, 0, 0);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_item_list);
        // Declares that the RecyclerView's own size does not depend on adapter content, so data
        // changes do not force a relayout of the list's bounds.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        mAdapter = new NewSubCategoryAdapter(this, itemsArrayList);
        // Nested scrolling is turned off for the list, so it does not pass scroll events to a
        // nested-scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
            // Order matters here: the service charge is parsed synchronously from the cache first,
            // so getServiceCharge is already set when the asynchronous item response later calls
            // allTotal. If the request fails, allTotal is never reached and the footer is not
            // filled.
            makeJsonGetServiceCharge();
            makeJsonItemsArrayRequest();

        // The activity itself handles the next button; onClick filters on the cart_next id.
        cart_next.setOnClickListener(this);
    }

    /**
     * Shows the dialog only when it is hidden, so a second call does not stack another show.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses only when showing, which makes the repeated hide calls from onErrorResponse and
     * handleVolleyError a no-op after the first.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void makeJsonGetServiceCharge() {
        // No network call happens here; the value comes from the DataStore cache, passed through
        // Method.replaceNull, and is parsed only when non-null and non-empty.
        String responseServiceCharge = Method.replaceNull(dataStorePref.getDropResponse());
        if (responseServiceCharge != null && responseServiceCharge.length() > 0) {
            try {
                JSONObject jsonObjServiceCharge = new JSONObject(responseServiceCharge);
                // has plus isNull means the key must exist and not hold JSON null; if Company or
                // ServiceCharge is missing, getServiceCharge keeps its current value.
                if (jsonObjServiceCharge.has("Company") && !jsonObjServiceCharge.isNull("Company")) {

                    JSONObject jSonObjCompany = jsonObjServiceCharge.getJSONObject("Company");
                    if (jSonObjCompany.has("ServiceCharge") && !jSonObjCompany.isNull("ServiceCharge")) {
                        // An empty string yields 0.0f; a value such as "1.5" yields 1.5f. Any text
                        // that does not parse is caught below and leaves the earlier value in
                        // place.
                        if (jSonObjCompany.getString("ServiceCharge").equals("")) {
                            getServiceCharge = 0.0f;
                        } else {
                            getServiceCharge = Float.parseFloat(jSonObjCompany.getString("ServiceCharge"));
                        }
                    }
                }

            } catch (JSONException | NullPointerException | NumberFormatException e) {
                // Parse failures are only printed, so the screen continues with a service charge
                // of 0 unless an earlier value was set.
                e.printStackTrace();
            }
        }
    }

    private void makeJsonItemsArrayRequest() {

        // The saved rows are read once, before the request, and captured by the listener;
        // onResponse merges server items against this snapshot rather than querying again.
        final List<NewItems> allNewItems = db.getAllNewItemsClothes();
        // Shown here and hidden by whichever listener Volley calls, success or error.
        showpDialog();

        // The category id is appended to the query string as is, without URL encoding.
        String url = "https://laundry-service.example/LaundryWebserviceTest/WebService/GetItemListWithTypeInside?CategoryId=" + mainItemId;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Hidden before parsing, so the dialog closes even when parsing then throws.
                hidepDialog();

                // The already parsed response is turned back into a string, passed through
                // Method.replaceNull, logged and parsed again below.
                String jsonStrings = Method.replaceNull(response.toString());
                Log.d(TAG, jsonStrings);

                try {
                    // Cleared before parsing so that a repeated response replaces the list instead
                    // of appending to it; if parsing then fails, the list is left partly filled.
                    itemsArrayList.clear();
                    JSONObject getResultObj = new JSONObject(jsonStrings);

                    // A missing Data key makes getJSONArray throw JSONException, which goes to the
                    // catch below and shows a toast; an empty array shows the not_data_found
                    // message instead.
                    JSONArray getdataresultarray = getResultObj.getJSONArray("Data");
                    if (getdataresultarray.length() > 0) {
                        volly_error.setVisibility(View.GONE);
                        for (int i = 0; i < getdataresultarray.length(); i++) {
                            JSONObject jsonObjResultData = getdataresultarray.getJSONObject(i);

                            // A fresh model per server element; its counts come either from a
                            // matching saved row or are set to 0 below.
                            NewSubCategory ListItems = new NewSubCategory();

                            // Becomes true when any saved row's key matches this item; if several
                            // rows share the key, the last one in the snapshot supplies the
                            // counts.
                            boolean updated = false;
                            for (NewItems cn : allNewItems) {
                                // The stored row key is mainItemId and ItemCode joined by "_"; for
                                // example, category "5" and code "12" give "5_12", not the "512" of
                                // category "51" and code "2". addUpdateData1-3 write rows and
                                // checkCount123 deletes them under this same key, so all of them
                                // must build it the same way or saved counts stop matching server rows.
                                String id = mainItemId + "_" + jsonObjResultData.getString("ItemCode");
                                // On a match, every display field is copied from the server object
                                // and the three quantities come from the saved row, so earlier
                                // selections reappear.
                                if (id.equals(cn.getNew_item_generateCode())) {
                                    if (jsonObjResultData.has("ItemCode") && !jsonObjResultData.isNull("ItemCode"))
                                        ListItems.setNew_item_code(jsonObjResultData.getString("ItemCode"));
                                    if (jsonObjResultData.has("ImagePath") && !jsonObjResultData.isNull("ImagePath"))
                                        ListItems.setNew_item_image(jsonObjResultData.getString("ImagePath"));
                                    if (jsonObjResultData.has("ItemName") && !jsonObjResultData.isNull("ItemName"))
                                        ListItems.setNew_item_name(jsonObjResultData.getString("ItemName"));
                                    // Unlike the guarded fields, getString here throws when the
                                    // key is absent, aborting the whole parse. An empty Arabic
                                    // name falls back to the English one: ArbicItemName "" with
                                    // ItemName "Shirt" stores "Shirt" for both.
                                    if (jsonObjResultData.getString("ArbicItemName").equals(""))
                                        ListItems.setNew_item_arabic_name(jsonObjResultData.getString("ItemName"));
                                    else
                                        ListItems.setNew_item_arabic_name(jsonObjResultData.getString("ArbicItemName"));

                                    if (jsonObjResultData.has("Name1") && !jsonObjResultData.isNull("Name1"))
                                        ListItems.setNew_item_type1(jsonObjResultData.getString("Name1"));

                                    // The option names follow the same fallback as the item name:
                                    // an empty ArabicName1 takes Name1's text.
                                    if (jsonObjResultData.getString("ArabicName1").equals(""))
                                        ListItems.setNew_item_arabic_type1(jsonObjResultData.getString("Name1"));
                                    else
                                        ListItems.setNew_item_arabic_type1(jsonObjResultData.getString("ArabicName1"));

                                    // A missing or null Amount1 leaves price1 at the model's
                                    // default; "" gives 0.0f and "0.750" gives 0.75f. Price 0
                                    // together with count 0 makes the adapter dim this option.
                                    if (jsonObjResultData.has("Amount1") && !jsonObjResultData.isNull("Amount1")) {
                                        if (jsonObjResultData.getString("Amount1").equals(""))
                                            ListItems.setNew_item_price1(0.0f);
                                        else
                                            ListItems.setNew_item_price1(Float.parseFloat(jsonObjResultData.getString("Amount1")));
                                    }
                                    // The saved quantity, not a server value, sets the count, so a
                                    // row saved with qty1 2 shows 2 again after reload.
                                    ListItems.setNew_item_count1(cn.getNew_item_qty1());

                                    if (jsonObjResultData.has("Name2") && !jsonObjResultData.isNull("Name2"))
                                        ListItems.setNew_item_type2(jsonObjResultData.getString("Name2"));

                                    // Option 2 follows the same name fallback as option 1, taking
                                    // Name2 when ArabicName2 is empty.
                                    if (jsonObjResultData.getString("ArabicName2").equals(""))
                                        ListItems.setNew_item_arabic_type2(jsonObjResultData.getString("Name2"));
                                    else
                                        ListItems.setNew_item_arabic_type2(jsonObjResultData.getString("ArabicName2"));

                                    // Same price rule as option 1: absent or null keeps the
                                    // default, empty gives 0.
                                    if (jsonObjResultData.has("Amount2") && !jsonObjResultData.isNull("Amount2")) {
                                        if (jsonObjResultData.getString("Amount2").equals(""))
                                            ListItems.setNew_item_price2(0.0f);
                                        else
                                            ListItems.setNew_item_price2(Float.parseFloat(jsonObjResultData.getString("Amount2")));
                                    }
                                    // Restores the saved count for option 2 from the matched row.
                                    ListItems.setNew_item_count2(cn.getNew_item_qty2());

                                    if (jsonObjResultData.has("Name3") && !jsonObjResultData.isNull("Name3"))
                                        ListItems.setNew_item_type3(jsonObjResultData.getString("Name3"));

                                    // Option 3 follows the same name fallback, taking Name3 when
                                    // ArabicName3 is empty.
                                    if (jsonObjResultData.getString("ArabicName3").equals(""))
                                        ListItems.setNew_item_arabic_type3(jsonObjResultData.getString("Name3"));
                                    else
                                        ListItems.setNew_item_arabic_type3(jsonObjResultData.getString("ArabicName3"));

                                    // Same price rule for option 3: absent or null keeps the
                                    // default, empty gives 0.
                                    if (jsonObjResultData.has("Amount3") && !jsonObjResultData.isNull("Amount3")) {
                                        if (jsonObjResultData.getString("Amount3").equals(""))
                                            ListItems.setNew_item_price3(0.0f);
                                        else
                                            ListItems.setNew_item_price3(Float.parseFloat(jsonObjResultData.getString("Amount3")));
                                    }
                                    // Restores the saved count for option 3 from the matched row.
                                    ListItems.setNew_item_count3(cn.getNew_item_qty3());

                                    // Marks the item as merged so the unsaved branch below does
                                    // not overwrite these counts with 0.
                                    updated = true;
                                }
                            }

                            // No saved row matched: the same fields are copied from the server
                            // object, but all three counts start at 0.
                            if (!updated) {
                                if (jsonObjResultData.has("ItemCode") && !jsonObjResultData.isNull("ItemCode"))
                                    ListItems.setNew_item_code(jsonObjResultData.getString("ItemCode"));
                                if (jsonObjResultData.has("ImagePath") && !jsonObjResultData.isNull("ImagePath"))
                                    ListItems.setNew_item_image(jsonObjResultData.getString("ImagePath"));
                                if (jsonObjResultData.has("ItemName") && !jsonObjResultData.isNull("ItemName"))
                                    ListItems.setNew_item_name(jsonObjResultData.getString("ItemName"));
                                if (jsonObjResultData.getString("ArbicItemName").equals(""))
                                    ListItems.setNew_item_arabic_name(jsonObjResultData.getString("ItemName"));
                                else
                                    ListItems.setNew_item_arabic_name(jsonObjResultData.getString("ArbicItemName"));

                                if (jsonObjResultData.has("Name1") && !jsonObjResultData.isNull("Name1"))
                                    ListItems.setNew_item_type1(jsonObjResultData.getString("Name1"));

                                if (jsonObjResultData.getString("ArabicName1").equals(""))
                                    ListItems.setNew_item_arabic_type1(jsonObjResultData.getString("Name1"));
                                else
                                    ListItems.setNew_item_arabic_type1(jsonObjResultData.getString("ArabicName1"));

                                if (jsonObjResultData.has("Amount1") && !jsonObjResultData.isNull("Amount1")) {
                                    if (jsonObjResultData.getString("Amount1").equals(""))
                                        ListItems.setNew_item_price1(0.0f);
                                    else
                                        ListItems.setNew_item_price1(Float.parseFloat(jsonObjResultData.getString("Amount1")));
                                }
                                // New items begin unselected; option 1's count is 0 until the user
                                // taps its add area.
                                ListItems.setNew_item_count1(0);

                                if (jsonObjResultData.has("Name2") && !jsonObjResultData.isNull("Name2"))
                                    ListItems.setNew_item_type2(jsonObjResultData.getString("Name2"));

                                if (jsonObjResultData.getString("ArabicName2").equals(""))
                                    ListItems.setNew_item_arabic_type2(jsonObjResultData.getString("Name2"));
                                else
                                    ListItems.setNew_item_arabic_type2(jsonObjResultData.getString("ArabicName2"));

                                if (jsonObjResultData.has("Amount2") && !jsonObjResultData.isNull("Amount2")) {
                                    if (jsonObjResultData.getString("Amount2").equals(""))
                                        ListItems.setNew_item_price2(0.0f);
                                    else
                                        ListItems.setNew_item_price2(Float.parseFloat(jsonObjResultData.getString("Amount2")));
                                }
                                // Option 2 also begins with count 0 for an unsaved item.
                                ListItems.setNew_item_count2(0);

                                if (jsonObjResultData.has("Name3") && !jsonObjResultData.isNull("Name3"))
                                    ListItems.setNew_item_type3(jsonObjResultData.getString("Name3"));

                                if (jsonObjResultData.getString("ArabicName3").equals(""))
                                    ListItems.setNew_item_arabic_type3(jsonObjResultData.getString("Name3"));
                                else
                                    ListItems.setNew_item_arabic_type3(jsonObjResultData.getString("ArabicName3"));

                                if (jsonObjResultData.has("Amount3") && !jsonObjResultData.isNull("Amount3")) {
                                    if (jsonObjResultData.getString("Amount3").equals(""))
                                        ListItems.setNew_item_price3(0.0f);
                                    else
                                        ListItems.setNew_item_price3(Float.parseFloat(jsonObjResultData.getString("Amount3")));
                                }

                                // Option 3 also begins with count 0, so the adapter shows the add
                                // area for every enabled option.
                                ListItems.setNew_item_count3(0);
                            }
                            // Added in both the merged and the unsaved case, so the list always
                            // has one entry per Data element.
                            itemsArrayList.add(ListItems);
                        }
                    } else {
                        // An empty Data array shows the message but still reaches
                        // notifyDataSetChanged and allTotal, so the list empties and the footer
                        // reflects the saved rows.
                        volly_error.setVisibility(View.VISIBLE);
                        volly_error.setText(getString(R.string.not_data_found));
                    }
                    // notifying list adapter about data changes
                    // so that it renders the list view with updated data
                    mAdapter.notifyDataSetChanged();
                    // Recomputes the footer from the database after the list is rebuilt; a
                    // JSONException skips both this call and the notify above.
                    allTotal();
                } catch (JSONException e) {
                    e.printStackTrace();
                    // The exception text is shown directly to the user as the toast message.
                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Closes the loading dialog before the error is reported, so the screen is usable
                // again.
                hidepDialog();
                // Maps the Volley error type to a localized toast; the list and footer stay
                // unchanged.
                handleVolleyError(error);
            }
        });
        // Sets a 30000 ms timeout with 0 retries, so a slow GET is never sent a second time.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued on the shared application-wide Volley queue from AppController; the response
        // listeners run on the main thread.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void handleVolleyError(VolleyError error) {

        // In Volley, NoConnectionError is a subclass of NetworkError, so it must be tested here,
        // before the NetworkError branch, for a missing connection to get the timeout message.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_timeout), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            // A ServerError shows the same error_auth_failure string as an AuthFailureError.
            Toast.makeText(getApplicationContext(), getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(), getString(R.string.error_parser), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Any other error type is logged and its raw message is shown in the toast.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Rebuilds the footer from the database rather than from itemsArrayList, so it counts every
     * row that getAllNewItemsClothes returns.
     */
    private void allTotal() {
        // An empty result hides the footer, which also hides the next button until an option is
        // selected.
        List<NewItems> allItemsList = db.getAllNewItemsClothes();
        if (allItemsList.isEmpty())
            layout_cart_next.setVisibility(View.GONE);
        else
            layout_cart_next.setVisibility(View.VISIBLE);

        List<Float> totalItem = new ArrayList<Float>();
        for (NewItems cn : allItemsList) {
            // Each row holds three stored line totals; a row with totals 1.0, 0 and 1.2
            // contributes 2.2.
            float total = cn.getNew_item_total_price1() + cn.getNew_item_total_price2() + cn.getNew_item_total_price3();
            totalItem.add(total);
        }
        // The per-row sums are added through Method.ListUtil.sum; with no rows the loop adds
        // nothing to the list.
        float sumSubCat = Method.ListUtil.sum(totalItem);

        // The service charge is shown but not added to grandTotal, so the minimum pickup check in
        // onClick ignores it.
        serviceCharge = getServiceCharge;
        grandTotal = sumSubCat;
        // Locale.ENGLISH keeps a '.' separator and Western digits even when the app runs in
        // Arabic; 0.5f prints as "OMR 0.500" and 2.2f as "OMR 2.200".
        service_charge.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", serviceCharge));
        all_total.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", grandTotal));
    }

    @Override
    public void onClick(View v) {
        // Only the next button is routed here, so the id check is the sole dispatch.
        int id = v.getId();
        if (id == R.id.cart_next) {
            // The connection is checked before any database change, so without internet nothing is
            // copied and no screen opens.
            boolean isInternetPresent = cd.isConnectingToInternet(); // true or false
            if (!isInternetPresent) {
                alert.showAlertDialog(this, getString(R.string.connection_error), getString(R.string.connection_error_msg), false);
            } else {
                // minCharge stays 0 when the cache, Company or Minimum_Pickup_Charges is missing
                // or unparsable, so any nonnegative total passes.
                double minCharge = 0;
                String responseServiceCharge = dataStorePref.getDropResponse();
                if (responseServiceCharge != null && responseServiceCharge.length() > 0) {
                    try {
                        JSONObject jsonObjServiceCharge = new JSONObject(responseServiceCharge);
                        if (jsonObjServiceCharge.has("Company") && !jsonObjServiceCharge.isNull("Company")) {

                            JSONObject jSonObjCompany = jsonObjServiceCharge.getJSONObject("Company");
                            if (jSonObjCompany.has("Minimum_Pickup_Charges") && !jSonObjCompany.isNull("Minimum_Pickup_Charges")) {
                                // org.json getDouble accepts either a JSON number or a numeric
                                // string such as "3".
                                minCharge = jSonObjCompany.getDouble("Minimum_Pickup_Charges");
                            }
                        }

                    } catch (JSONException | NullPointerException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // grandTotal is whatever the last allTotal call computed. With a total of 2.200
                // and a minimum of 3, the toast shows the message followed by "3.0" and nothing is
                // copied.
                if (grandTotal < minCharge) {
                    Toast.makeText(this, getString(R.string.min_amount_check) + " " + minCharge, Toast.LENGTH_SHORT).show();
                } else {
                    // db.deleteItems() runs before the saved rows are read and copied into the
                    // second table.
                    db.deleteItems();
                    List<NewItems> allNewItems = db.getAllNewItemsClothes();
                    for (int i = 0; i < allNewItems.size(); i++) {
                        NewItems cn = allNewItems.get(i);

                        String main_id = cn.getNew_item_main_id(); //main ItemId
                        String main_name = cn.getNew_item_main_name(); //main ItemName
                        String main_arabic_name = cn.getNew_item_main_arabic_name(); //main Arabic ItemName

                        String itemCode = cn.getNew_item_code();
                        String itemName = cn.getNew_item_name();
                        String itemArabicName = cn.getNew_item_arabic_name();

                        // Each option with a nonzero quantity becomes one Items row keyed by
                        // main_id + type + code with no separator, for example "5" + "Wash" + "12"
                        // gives "5Wash12". A row with counts 2, 0 and 1 therefore yields two Items
                        // rows.
                        if (cn.getNew_item_qty1() != 0) {
                            db.addAllItemsClothes(new Items(main_id + cn.getNew_item_type1() + cn.getNew_item_code(), main_id, main_name, main_arabic_name, cn.getNew_item_type1(), cn.getNew_item_arabic_type1(), itemCode, itemName, itemArabicName, cn.getNew_item_qty1(), cn.getNew_item_price1(), cn.getNew_item_total_price1()));
                        }

                        // Option 2 is copied the same way, with its own type name, unit price and
                        // stored total.
                        if (cn.getNew_item_qty2() != 0) {
                            db.addAllItemsClothes(new Items(main_id + cn.getNew_item_type2() + cn.getNew_item_code(), main_id, main_name, main_arabic_name, cn.getNew_item_type2(), cn.getNew_item_arabic_type2(), itemCode, itemName, itemArabicName, cn.getNew_item_qty2(), cn.getNew_item_price2(), cn.getNew_item_total_price2()));
                        }

                        // Option 3 is copied the same way; zero-quantity options add no row.
                        if (cn.getNew_item_qty3() != 0) {
                            db.addAllItemsClothes(new Items(main_id + cn.getNew_item_type3() + cn.getNew_item_code(), main_id, main_name, main_arabic_name, cn.getNew_item_type3(), cn.getNew_item_arabic_type3(), itemCode, itemName, itemArabicName, cn.getNew_item_qty3(), cn.getNew_item_price3(), cn.getNew_item_total_price3()));
                        }

                        // The next screen opens inside the loop on its last index, after all rows
                        // are copied; with no saved rows the loop body never runs and nothing
                        // opens.
                        if (i == allNewItems.size() - 1) {
                            Intent intent1 = new Intent(this, AddItemsActivity.class);
                            // selectType is passed on unchanged from this activity's own intent.
                            intent1.putExtra("selectType", selectType);
                            startActivity(intent1);
                       }
                    }
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The back press is replaced by a choice; the activity finishes only through one of the
        // two buttons.
        AlertDialog.Builder alert = new AlertDialog.Builder(this);
        alert.setMessage(R.string.discard_msg);
        // Keeping finishes without touching the database, so the saved counts are merged back in
        // when this category is opened again.
        alert.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                finish();
                dialog.cancel();
            }
        });
        // Discarding calls db.deleteAllItems() before finishing.
        alert.setNegativeButton(getString(R.string.discard), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                db.deleteAllItems();
                finish();
                dialog.cancel();
            }
        });
        alert.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up button is routed through the same confirmation dialog as the system
            // back press.
            onBackPressed();
            return true;
        }
        // Other menu items fall through to the default handling.
        return super.onOptionsItemSelected(item);
    }

    /**
     * An inner class, so its listeners can use the activity's db, mainItemId, allTotal and
     * mAdapter directly.
     */
    private class NewSubCategoryAdapter extends RecyclerView.Adapter<NewSubCategoryAdapter.ViewHolder> {

        Context context;
        /**
         * The same list instance that onResponse clears and refills.
         */
        ArrayList<NewSubCategory> items;

        public NewSubCategoryAdapter(Context context, ArrayList<NewSubCategory> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, final int viewType) {

            // Inflated with attachToRoot false, so the RecyclerView adds the row view itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_new_sub_category, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, final int position) {
            // The listeners below capture this model and this holder, so each click changes the
            // model it was bound with.
            final NewSubCategory newSubCategory = items.get(position);
            // An empty path is handed to Glide as is, with default_image set as the error
            // drawable.
            if (newSubCategory.getNew_item_image().equals("")) {
                Glide.with(context).load(newSubCategory.getNew_item_image())
                        .error(R.drawable.default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(holder.new_item_image);
            } else {
                // The text after the first '~' is appended to the base URL, so "a~img/x.png" loads
                // ".../laundry_box/img/x.png"; an ImagePath without '~' is appended whole.
                String image_url = "https://laundry-service.example/laundry_box/" + newSubCategory.getNew_item_image().substring(newSubCategory.getNew_item_image().indexOf("~") + 1);
                Glide.with(context).load(image_url)
                        .error(R.drawable.default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter()
                        .into(holder.new_item_image);
            }
            // The item code is shown as the server sent it.
            holder.new_item_code.setText(newSubCategory.getNew_item_code());


            // Arabic mode shows the Arabic names, which onResponse already filled from the English
            // ones when they were empty.
            if (LocaleHelper.getLanguage(context).equals("ar")) {
                holder.new_item_name.setText(newSubCategory.getNew_item_arabic_name());
                holder.new_item_type1.setText(newSubCategory.getNew_item_arabic_type1());
                holder.new_item_type2.setText(newSubCategory.getNew_item_arabic_type2());
                holder.new_item_type3.setText(newSubCategory.getNew_item_arabic_type3());
            } else {
                holder.new_item_name.setText(newSubCategory.getNew_item_name());
                holder.new_item_type1.setText(newSubCategory.getNew_item_type1());
                holder.new_item_type2.setText(newSubCategory.getNew_item_type2());
                holder.new_item_type3.setText(newSubCategory.getNew_item_type3());
            }
            // All three prices are printed with three decimals under Locale.ENGLISH, so 0.75f
            // shows "OMR 0.750".
            holder.new_item_price1.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", newSubCategory.getNew_item_price1()));
            holder.new_item_price2.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", newSubCategory.getNew_item_price2()));
            holder.new_item_price3.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", newSubCategory.getNew_item_price3()));


            //-----------------------------------Item 1-----------------------------------------//
            if (newSubCategory.getNew_item_count1() == 0 && newSubCategory.getNew_item_price1() == 0) {
                // An option with count 0 and price 0 is dimmed to half opacity and its add and
                // counter areas are made non-clickable, with the add area showing.
                holder.linear1.setAlpha(0.5f);
                holder.linearA.setClickable(false);
                holder.linearB.setClickable(false);

                holder.linearA.setVisibility(View.VISIBLE);
                holder.linearB.setVisibility(View.GONE);
            } else {
                // A priced or already counted option is shown at full opacity and made clickable.
                holder.linear1.setAlpha(1.0f);
                holder.linearA.setClickable(true);
                holder.linearB.setClickable(true);
                // Count 0 shows the add area (linearA); any other count shows the counter
                // (linearB).
                if (newSubCategory.getNew_item_count1() == 0) {
                    holder.linearA.setVisibility(View.VISIBLE);
                    holder.linearB.setVisibility(View.GONE);
                } else {
                    holder.linearA.setVisibility(View.GONE);
                    holder.linearB.setVisibility(View.VISIBLE);
                }
                // The counter text and minteger1 are both set from the model; the plus and minus
                // handlers read the number back from the text.
                holder.cart_product_count1.setText(String.valueOf(newSubCategory.getNew_item_count1()));
                holder.minteger1 = newSubCategory.getNew_item_count1();
                // Tapping add sets count 1, writes the row through addUpdateData1 and rebinds the
                // list to redraw.
                holder.linearA.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.linearA.setVisibility(View.GONE);
                        holder.linearB.setVisibility(View.VISIBLE);
                        newSubCategory.setNew_item_count1(1);
                        addUpdateData1(1, newSubCategory);
                        mAdapter.notifyDataSetChanged();
                    }
                });

                holder.cal_max1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plus acts only when minteger1 is above 0, that is once the counter is
                        // visible. It reads the shown count, adds 1 and stores it: "2" becomes 3
                        // and addUpdateData1(3) saves price1 × 3.
                        if (holder.minteger1 > 0) {
                            holder.minteger1 = Integer.parseInt(holder.cart_product_count1.getText().toString().trim());
                            holder.minteger1 = holder.minteger1 + 1;
                            holder.cart_product_count1.setText("" + holder.minteger1);
                            newSubCategory.setNew_item_count1(holder.minteger1);
                            addUpdateData1(holder.minteger1, newSubCategory);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

                holder.cal_min1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Above 1 the count drops by one and is saved. At 1 the option returns to
                        // the add area with count 0.
                        if (holder.minteger1 > 1) {
                            holder.minteger1 = Integer.parseInt(holder.cart_product_count1.getText().toString().trim());
                            holder.minteger1 = holder.minteger1 - 1;
                            holder.cart_product_count1.setText("" + holder.minteger1);
                            newSubCategory.setNew_item_count1(holder.minteger1);
                            addUpdateData1(holder.minteger1, newSubCategory);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            holder.linearA.setVisibility(View.VISIBLE);
                            holder.linearB.setVisibility(View.GONE);
                            newSubCategory.setNew_item_count1(0);
                            // The zero is written first; checkCount123 then deletes the whole row
                            // only if options 2 and 3 are also 0.
                            addUpdateData1(0, newSubCategory);

                            checkCount123(newSubCategory);
                        }
                    }
                });
            }

            //-----------------------------------Item 2-----------------------------------------//
            if (newSubCategory.getNew_item_count2() == 0 && newSubCategory.getNew_item_price2() == 0) {
                // Option 2 uses linearC (add) and linearD (counter) with the same dim-and-disable
                // rule as option 1.
                holder.linear2.setAlpha(0.5f);
                holder.linearC.setClickable(false);
                holder.linearD.setClickable(false);

                holder.linearC.setVisibility(View.VISIBLE);
                holder.linearD.setVisibility(View.GONE);
            } else {
                holder.linear2.setAlpha(1.0f);
                holder.linearC.setClickable(true);
                holder.linearD.setClickable(true);
                // Count 0 shows linearC; any other count shows linearD.
                if (newSubCategory.getNew_item_count2() == 0) {
                    holder.linearC.setVisibility(View.VISIBLE);
                    holder.linearD.setVisibility(View.GONE);
                } else {
                    holder.linearC.setVisibility(View.GONE);
                    holder.linearD.setVisibility(View.VISIBLE);
                }
                // Counter text and minteger2 come from the model's count for option 2.
                holder.cart_product_count2.setText(String.valueOf(newSubCategory.getNew_item_count2()));
                holder.minteger2 = newSubCategory.getNew_item_count2();
                // Adding option 2 sets count 1 and saves through addUpdateData2.
                holder.linearC.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.linearC.setVisibility(View.GONE);
                        holder.linearD.setVisibility(View.VISIBLE);
                        newSubCategory.setNew_item_count2(1);
                        addUpdateData2(1, newSubCategory);
                        mAdapter.notifyDataSetChanged();
                    }
                });

                holder.cal_max2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plus for option 2: reads the shown count, adds 1 and saves it together
                        // with the other options' model counts.
                        if (holder.minteger2 > 0) {
                            holder.minteger2 = Integer.parseInt(holder.cart_product_count2.getText().toString().trim());
                            holder.minteger2 = holder.minteger2 + 1;
                            holder.cart_product_count2.setText("" + holder.minteger2);
                            newSubCategory.setNew_item_count2(holder.minteger2);
                            addUpdateData2(holder.minteger2, newSubCategory);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

                holder.cal_min2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus for option 2 behaves like option 1: decrement above 1, otherwise
                        // reset to 0 and check whether the row can be deleted.
                        if (holder.minteger2 > 1) {
                            holder.minteger2 = Integer.parseInt(holder.cart_product_count2.getText().toString().trim());
                            holder.minteger2 = holder.minteger2 - 1;
                            holder.cart_product_count2.setText("" + holder.minteger2);
                            newSubCategory.setNew_item_count2(holder.minteger2);
                            addUpdateData2(holder.minteger2, newSubCategory);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            holder.linearC.setVisibility(View.VISIBLE);
                            holder.linearD.setVisibility(View.GONE);
                            newSubCategory.setNew_item_count2(0);
                            // The zero for option 2 is saved before checkCount123 decides on
                            // deletion.
                            addUpdateData2(0, newSubCategory);


                            checkCount123(newSubCategory);
                        }
                    }
                });
            }


            //-----------------------------------Item 3-----------------------------------------//
            if (newSubCategory.getNew_item_count3() == 0 && newSubCategory.getNew_item_price3() == 0) {
                // Option 3 uses linearE (add) and linearF (counter) with the same dim-and-disable
                // rule.
                holder.linear3.setAlpha(0.5f);
                holder.linearE.setClickable(false);
                holder.linearF.setClickable(false);

                holder.linearE.setVisibility(View.VISIBLE);
                holder.linearF.setVisibility(View.GONE);
            } else {
                holder.linear3.setAlpha(1.0f);
                holder.linearE.setClickable(true);
                holder.linearF.setClickable(true);
                // Count 0 shows linearE; any other count shows linearF.
                if (newSubCategory.getNew_item_count3() == 0) {
                    holder.linearE.setVisibility(View.VISIBLE);
                    holder.linearF.setVisibility(View.GONE);
                } else {
                    holder.linearE.setVisibility(View.GONE);
                    holder.linearF.setVisibility(View.VISIBLE);
                }
                // Counter text and minteger3 come from the model's count for option 3.
                holder.cart_product_count3.setText(String.valueOf(newSubCategory.getNew_item_count3()));
                holder.minteger3 = newSubCategory.getNew_item_count3();
                // Adding option 3 sets count 1 and saves through addUpdateData3.
                holder.linearE.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        holder.linearE.setVisibility(View.GONE);
                        holder.linearF.setVisibility(View.VISIBLE);
                        newSubCategory.setNew_item_count3(1);
                        addUpdateData3(1, newSubCategory);
                        mAdapter.notifyDataSetChanged();
                    }
                });

                holder.cal_max3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Plus for option 3 reads the shown count, adds 1 and saves it.
                        if (holder.minteger3 > 0) {
                            holder.minteger3 = Integer.parseInt(holder.cart_product_count3.getText().toString().trim());
                            holder.minteger3 = holder.minteger3 + 1;
                            holder.cart_product_count3.setText("" + holder.minteger3);
                            newSubCategory.setNew_item_count3(holder.minteger3);
                            addUpdateData3(holder.minteger3, newSubCategory);
                            mAdapter.notifyDataSetChanged();
                        }
                    }
                });

                holder.cal_min3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Minus for option 3: decrement above 1, otherwise reset to 0 and possibly
                        // delete the row.
                        if (holder.minteger3 > 1) {
                            holder.minteger3 = Integer.parseInt(holder.cart_product_count3.getText().toString().trim());
                            holder.minteger3 = holder.minteger3 - 1;
                            holder.cart_product_count3.setText("" + holder.minteger3);
                            newSubCategory.setNew_item_count3(holder.minteger3);
                            addUpdateData3(holder.minteger3, newSubCategory);
                            mAdapter.notifyDataSetChanged();
                        } else {
                            holder.linearE.setVisibility(View.VISIBLE);
                            holder.linearF.setVisibility(View.GONE);
                            newSubCategory.setNew_item_count3(0);
                            // The zero for option 3 is saved before checkCount123 decides on
                            // deletion.
                            addUpdateData3(0, newSubCategory);


                            checkCount123(newSubCategory);
                        }
                    }
                });
            }
        }

        /**
         * Deletes the stored row, keyed mainItemId + "_" + item code, only when all three options
         * are at 0. It always refreshes the footer and the list afterwards.
         */
        private void checkCount123(NewSubCategory newSubCategory) {
            if (newSubCategory.getNew_item_count1() == 0 && newSubCategory.getNew_item_count2() == 0 && newSubCategory.getNew_item_count3() == 0) {
                db.deleteOneNewItemsClothes(new NewItems(mainItemId + "_" + newSubCategory.getNew_item_code()));
            }
            allTotal();
            mAdapter.notifyDataSetChanged();
        }

        private void addUpdateData1(int itemCount1, NewSubCategory newSubCategory) {

            // The changed option uses the passed count and the others use the model's counts, each
            // total being unit price × count. Prices 0.5, 0.3 and 1.2 with counts 2, 0 and 1 store
            // totals 1.0, 0 and 1.2.
            float price1 = (newSubCategory.getNew_item_price1() * itemCount1);
            float price2 = (newSubCategory.getNew_item_price2() * newSubCategory.getNew_item_count2());
            float price3 = (newSubCategory.getNew_item_price3() * newSubCategory.getNew_item_count3());

            // One row holds all three options of the item, under the same key that onResponse
            // matches and checkCount123 deletes.
            db.addAllNewItemsClothes(new NewItems(mainItemId + "_" + newSubCategory.getNew_item_code(),
                    mainItemId, mainItemName, mainItemArabicName,
                    newSubCategory.getNew_item_code(), newSubCategory.getNew_item_name(), newSubCategory.getNew_item_arabic_name(),
                    newSubCategory.getNew_item_type1(), newSubCategory.getNew_item_arabic_type1(), itemCount1, newSubCategory.getNew_item_price1(), price1,
                    newSubCategory.getNew_item_type2(), newSubCategory.getNew_item_arabic_type2(), newSubCategory.getNew_item_count2(), newSubCategory.getNew_item_price2(), price2,
                    newSubCategory.getNew_item_type3(), newSubCategory.getNew_item_arabic_type3(), newSubCategory.getNew_item_count3(), newSubCategory.getNew_item_price3(), price3));

            // Refreshes the footer right after the write so the total reflects the new count.
            allTotal();
        }

        private void addUpdateData2(int itemCount2, NewSubCategory newSubCategory) {

            float price1 = (newSubCategory.getNew_item_price1() * newSubCategory.getNew_item_count1());
            // Here option 2's count is the passed value; options 1 and 3 come from the model.
            float price2 = (newSubCategory.getNew_item_price2() * itemCount2);
            float price3 = (newSubCategory.getNew_item_price3() * newSubCategory.getNew_item_count3());

            db.addAllNewItemsClothes(new NewItems(mainItemId + "_" + newSubCategory.getNew_item_code(),
                    mainItemId, mainItemName, mainItemArabicName,
                    newSubCategory.getNew_item_code(), newSubCategory.getNew_item_name(), newSubCategory.getNew_item_arabic_name(),
                    newSubCategory.getNew_item_type1(), newSubCategory.getNew_item_arabic_type1(), newSubCategory.getNew_item_count1(), newSubCategory.getNew_item_price1(), price1,
                    newSubCategory.getNew_item_type2(), newSubCategory.getNew_item_arabic_type2(), itemCount2, newSubCategory.getNew_item_price2(), price2,
                    newSubCategory.getNew_item_type3(), newSubCategory.getNew_item_arabic_type3(), newSubCategory.getNew_item_count3(), newSubCategory.getNew_item_price3(), price3));

            // Footer refresh after writing the option 2 change.
            allTotal();
        }

        private void addUpdateData3(int itemCount3, NewSubCategory newSubCategory) {

            float price1 = (newSubCategory.getNew_item_price1() * newSubCategory.getNew_item_count1());
            float price2 = (newSubCategory.getNew_item_price2() * newSubCategory.getNew_item_count2());
            // Here option 3's count is the passed value; options 1 and 2 come from the model.
            float price3 = (newSubCategory.getNew_item_price3() * itemCount3);

            db.addAllNewItemsClothes(new NewItems(mainItemId + "_" + newSubCategory.getNew_item_code(),
                    mainItemId, mainItemName, mainItemArabicName,
                    newSubCategory.getNew_item_code(), newSubCategory.getNew_item_name(), newSubCategory.getNew_item_arabic_name(),
                    newSubCategory.getNew_item_type1(), newSubCategory.getNew_item_arabic_type1(), newSubCategory.getNew_item_count1(), newSubCategory.getNew_item_price1(), price1,
                    newSubCategory.getNew_item_type2(), newSubCategory.getNew_item_arabic_type2(), newSubCategory.getNew_item_count2(), newSubCategory.getNew_item_price2(), price2,
                    newSubCategory.getNew_item_type3(), newSubCategory.getNew_item_arabic_type3(), itemCount3, newSubCategory.getNew_item_price3(), price3));

            // Footer refresh after writing the option 3 change.
            allTotal();
        }

        @Override
        public int getItemCount() {
            // One row per element of the shared list, so the row count follows the last successful
            // response.
            return items.size();
        }

        /**
         * Holds the views of one row plus the three counts that the plus and minus guards test.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView new_item_image;
            TextView new_item_code, new_item_name, new_item_type1, new_item_type2, new_item_type3, new_item_price1, new_item_price2, new_item_price3;
            LinearLayout linear1, linearA, linearB, linear2, linearC, linearD, linear3, linearE, linearF;
            public TextView cal_min1, cart_product_count1, cal_max1, cal_min2, cart_product_count2, cal_max2, cal_min3, cart_product_count3, cal_max3;
            /**
             * minteger1-3 are reset from the model on each bind, so a recycled holder does not
             * keep the previous row's counts.
             */
            int minteger1 = 0, minteger2 = 0, minteger3 = 0;

            public ViewHolder(View itemView) {
                super(itemView);
                // All views are looked up once per holder, and onBindViewHolder reuses them for
                // each position it binds.
                new_item_image = (ImageView) itemView.findViewById(R.id.new_item_image);
                new_item_code = (TextView) itemView.findViewById(R.id.new_item_code);
                new_item_name = (TextView) itemView.findViewById(R.id.new_item_name);
                new_item_type1 = (TextView) itemView.findViewById(R.id.new_item_type1);
                new_item_price1 = (TextView) itemView.findViewById(R.id.new_item_price1);
                new_item_type2 = (TextView) itemView.findViewById(R.id.new_item_type2);
                new_item_price2 = (TextView) itemView.findViewById(R.id.new_item_price2);
                new_item_type3 = (TextView) itemView.findViewById(R.id.new_item_type3);
                new_item_price3 = (TextView) itemView.findViewById(R.id.new_item_price3);

                //Item1
                cal_min1 = (TextView) itemView.findViewById(R.id.cal_min1);
                cart_product_count1 = (TextView) itemView.findViewById(R.id.cart_product_count1);
                cal_max1 = (TextView) itemView.findViewById(R.id.cal_max1);

                //Item2
                cal_min2 = (TextView) itemView.findViewById(R.id.cal_min2);
                cart_product_count2 = (TextView) itemView.findViewById(R.id.cart_product_count2);
                cal_max2 = (TextView) itemView.findViewById(R.id.cal_max2);

                //Item3
                cal_min3 = (TextView) itemView.findViewById(R.id.cal_min3);
                cart_product_count3 = (TextView) itemView.findViewById(R.id.cart_product_count3);
                cal_max3 = (TextView) itemView.findViewById(R.id.cal_max3);

                //Item1
                linear1 = (LinearLayout) itemView.findViewById(R.id.linear1);
                linearA = (LinearLayout) itemView.findViewById(R.id.linearA);
                linearB = (LinearLayout) itemView.findViewById(R.id.linearB);

                //Item2
                linear2 = (LinearLayout) itemView.findViewById(R.id.linear2);
                linearC = (LinearLayout) itemView.findViewById(R.id.linearC);
                linearD = (LinearLayout) itemView.findViewById(R.id.linearD);

                //Item3
                linear3 = (LinearLayout) itemView.findViewById(R.id.linear3);
                linearE = (LinearLayout) itemView.findViewById(R.id.linearE);
                linearF = (LinearLayout) itemView.findViewById(R.id.linearF);
            }
        }
    }
}
