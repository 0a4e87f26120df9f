/*
 * Shows the item price list for one category, chosen by the "mainItemId" intent extra. onCreate
 * sets up the toolbar, a non-cancelable progress dialog and a RecyclerView, then sends a GET
 * request. The response listener turns each entry of the "Data" array into a NewSubCategory with a
 * name and up to three named prices. It refills the list that the adapter also holds, then
 * notifies the adapter. Request errors close the dialog and show a toast chosen by the Volley
 * error class. The adapter picks Arabic or default text by the current language at bind time and
 * dims price rows whose price is zero.
 */
package com.velnotro.laundryBox.frag_to_activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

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
import com.velnotro.laundryBox.activity.NewSubCategoryActivity;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.NewSubCategory;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.volley.AppController;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NewPriceListSubCategoryActivity extends ActionBarActivity {

    /**
     * Log tag used by Log.d for the raw response and by VolleyLog.d in the fallback error branch.
     */
    private static String TAG = NewSubCategoryActivity.class.getSimpleName();
    /**
     * Created in onCreate. showpDialog opens it before the request, and both Volley listeners
     * close it; being non-cancelable, it blocks the screen until one of them runs.
     */
    private ProgressDialog pDialog;
    private SQLiteDatabaseHandler db;
    ConnectionDetector cd;
    private DataStore dataStorePref;
    Toolbar mToolbar;
    TextView volly_error;
    /**
     * Appended as text to the request query as CategoryId; if the extra is absent, Java string
     * concatenation puts the word null into the URL.
     */
    String mainItemId;
    RecyclerView mRecyclerView;
    NewSubCategoryAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    private SessionManager session;
    // Alert dialog manager
    AlertDialogManager alert = new AlertDialogManager();

    // Creating new items Array
    private ArrayList<NewSubCategory> itemsArrayList = new ArrayList<NewSubCategory>();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before the activity attaches to it, so
        // resources such as R.string values resolve in the app's chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_new_pricing_list_sub_category);
        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);
        dataStorePref = new DataStore(getApplicationContext());

        // Get the toolbar view inside the activity layout
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // Sets the Toolbar to act as the ActionBar for this Activity window.
        // Make sure the toolbar exists in the activity and is not null
        setSupportActionBar(mToolbar);
        // getSupportActionBar returns the toolbar only because setSupportActionBar ran on the line
        // before.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.items));
        // Must be read before makeJsonItemsArrayRequest at the end of onCreate, because the
        // request URL is built from it.
        mainItemId = getIntent().getStringExtra("mainItemId");

        volly_error = (TextView) findViewById(R.id.volly_errors);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_item_list);
        mRecyclerView.setHasFixedSize(true);

        // use a linear layout manager
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives the same ArrayList object as itemsArrayList, so the clear and add
        // calls in the response listener change what the adapter shows once it is notified.
        mAdapter = new NewSubCategoryAdapter(this, itemsArrayList);

        // With nested scrolling off, the list does not pass scroll events to an enclosing
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // Call json function
        makeJsonItemsArrayRequest();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The toolbar's up arrow acts like the back button, and returning true marks the menu
            // event as handled.
            super.onBackPressed();
            return true;
        }

        // Other menu ids go to the superclass handling.
        return super.onOptionsItemSelected(item);
    }

    private void showpDialog() {
        // The isShowing guards make repeated calls harmless; handleVolleyError calls hidepDialog
        // again after onErrorResponse has already closed the dialog.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    // Loads the items of the selected category and their prices
    private void makeJsonItemsArrayRequest() {
        showpDialog();

        // A GET with a null body. The listener expects a JSON object whose "Data" key holds an
        // array of item objects.
        JsonObjectRequest req = new JsonObjectRequest(Request.Method.GET,
                "https://api.example/LaundryWebserviceTest/WebService/GetItemListWithTypeInside?CategoryId=" + mainItemId, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The dialog is closed before parsing, so it also goes away when parsing
                        // later fails.
                        hidepDialog();
                        // Parsing json
                        String json = Method.replaceNull(response.toString());
                        Log.d(TAG, json);

                        try {

                            // The list is emptied before parsing. If a JSONException is thrown
                            // partway, the list keeps only the items added so far, and the catch
                            // path does not call notifyDataSetChanged.
                            itemsArrayList.clear();
                            JSONObject jsonObject = new JSONObject(json);
                            // Throws JSONException if "Data" is missing or is not an array; the
                            // catch block then shows the message in a toast.
                            JSONArray jsonArray = jsonObject.getJSONArray("Data");

                            // An empty array hides nothing. It shows the not_data_found text, and
                            // the list stays empty after the clear above.
                            if (jsonArray.length() > 0) {
                                volly_error.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArray.length(); i++) {

                                    JSONObject obj = jsonArray.getJSONObject(i);
                                    NewSubCategory item = new NewSubCategory();
                                    // For optional keys, both has and isNull are checked; a
                                    // missing or JSON-null value leaves that field of the item
                                    // unset.
                                    if (obj.has("ItemCode")) {
                                        if (!obj.isNull("ItemCode")) {
                                            item.setNew_item_code(obj.getString("ItemCode"));
                                        }
                                    }
                                    if (obj.has("ImagePath")) {
                                        if (!obj.isNull("ImagePath")) {
                                            item.setNew_item_image(obj.getString("ImagePath"));
                                        }
                                    }
                                    if (obj.has("ItemName")) {
                                        if (!obj.isNull("ItemName")) {
                                            item.setNew_item_name(obj.getString("ItemName"));
                                        }
                                    }
                                    // These Arabic keys are read with getString and no has check,
                                    // so a missing key throws and ends the whole parse. An empty
                                    // Arabic name falls back to ItemName: ArbicItemName "" with
                                    // ItemName "Shirt" gives "Shirt" as the Arabic name.
                                    if (obj.getString("ArbicItemName").equals("")) {
                                        item.setNew_item_arabic_name(obj.getString("ItemName"));
                                    } else {
                                        item.setNew_item_arabic_name(obj.getString("ArbicItemName"));
                                    }


                                    if (obj.has("Name1")) {
                                        if (!obj.isNull("Name1")) {
                                            item.setNew_item_type1(obj.getString("Name1"));
                                        }
                                    }
                                    // Same fallback for the first type label: an empty ArabicName1
                                    // takes Name1's text.
                                    if (obj.getString("ArabicName1").equals("")) {
                                        item.setNew_item_arabic_type1(obj.getString("Name1"));
                                    } else {
                                        item.setNew_item_arabic_type1(obj.getString("ArabicName1"));
                                    }


                                    if (obj.has("Amount1")) {
                                        if (!obj.isNull("Amount1")) {
                                            // An empty amount becomes price 0; otherwise the text
                                            // is parsed, so "1.250" gives 1.25f. Text that is not
                                            // a number makes Float.parseFloat throw
                                            // NumberFormatException, which the JSONException catch
                                            // does not handle.
                                            if (obj.getString("Amount1").equals("")) {
                                                item.setNew_item_price1(0);
                                            } else {
                                                item.setNew_item_price1((Float.parseFloat(obj.getString("Amount1"))));
                                            }
                                        }
                                    }
                                    // Each count starts at 0. onBindViewHolder dims a price row
                                    // when both its count and its price are 0.
                                    item.setNew_item_count1(0);

                                    if (obj.has("Name2")) {
                                        if (!obj.isNull("Name2")) {
                                            item.setNew_item_type2(obj.getString("Name2"));
                                        }
                                    }

                                    // Same empty-string fallback as for type 1, here from
                                    // ArabicName2 to Name2.
                                    if (obj.getString("ArabicName2").equals("")) {
                                        item.setNew_item_arabic_type2(obj.getString("Name2"));
                                    } else {
                                        item.setNew_item_arabic_type2(obj.getString("ArabicName2"));
                                    }

                                    if (obj.has("Amount2")) {
                                        if (!obj.isNull("Amount2")) {
                                            // Same rule as Amount1: an empty string becomes 0, and
                                            // any other text is parsed as a float.
                                            if (obj.getString("Amount2").equals("")) {
                                                item.setNew_item_price2(0);
                                            } else {
                                                item.setNew_item_price2((Float.parseFloat(obj.getString("Amount2"))));
                                            }
                                        }
                                    }
                                    item.setNew_item_count2(0);

                                    if (obj.has("Name3")) {
                                        if (!obj.isNull("Name3")) {
                                            item.setNew_item_type3(obj.getString("Name3"));
                                        }
                                    }
                                    // Same empty-string fallback, from ArabicName3 to Name3.
                                    if (obj.getString("ArabicName3").equals("")) {
                                        item.setNew_item_arabic_type3(obj.getString("Name3"));
                                    } else {
                                        item.setNew_item_arabic_type3(obj.getString("ArabicName3"));
                                    }


                                    if (obj.has("Amount3")) {
                                        if (!obj.isNull("Amount3")) {
                                            // Same rule as Amount1, here for the third price.
                                            if (obj.getString("Amount3").equals("")) {
                                                item.setNew_item_price3(0);
                                            } else {
                                                item.setNew_item_price3((Float.parseFloat(obj.getString("Amount3"))));
                                            }
                                        }
                                    }

                                    item.setNew_item_count3(0);

                                    // adding mainItems to array
                                    itemsArrayList.add(item);
                                }
                            }else{
                                volly_error.setVisibility(View.VISIBLE);
                                volly_error.setText(getString(R.string.not_data_found));
                            }
                            // notifying list adapter about data changes
                            // so that it renders the list view with updated data
                            mAdapter.notifyDataSetChanged();

                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(),
                                    "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                // The dialog is closed here and again inside handleVolleyError; the guard in
                // hidepDialog makes the second call a no-op.
                handleVolleyError(error);
            }
        });

        // Adding request to request queue
        req.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The policy set above gives one attempt with a 30000 ms timeout and no retries. On a
        // stalled connection, the dialog can stay up for about 30 seconds.
        AppController.getInstance().addToRequestQueue(req);
    }

    private void handleVolleyError(VolleyError error) {
        // Branch order matters. In Volley, NoConnectionError is a subclass of NetworkError, so it
        // is tested in the first branch and gets the timeout message, not the network one.
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_timeout), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_parser), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Any other VolleyError is logged, and its own message is shown as the toast text.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Inner adapter that binds NewSubCategory entries to row_new_sub_category1 rows. It reads from
     * the list reference it was given, so it sees every change the activity makes to
     * itemsArrayList.
     */
    private class NewSubCategoryAdapter extends RecyclerView.Adapter<NewSubCategoryAdapter.ViewHolder> {

        Context context;
        ArrayList<NewSubCategory> items;

        // Provide a suitable constructor (depends on the kind of dataset)
        public NewSubCategoryAdapter(Context context, ArrayList<NewSubCategory> itemArray) {
            this.context = context;
            // Stores the reference, not a copy; the activity must call notifyDataSetChanged after
            // it changes the list.
            this.items = itemArray;

        }

        // Create new views (invoked by the layout manager)
        @Override
        public NewSubCategoryAdapter.ViewHolder onCreateViewHolder(ViewGroup parent,
                                                                   int viewType) {
            // create a new view

            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_new_sub_category1, parent, false);

            // Each inflated row gets a ViewHolder whose constructor looks up its child views once,
            // so later binds reuse them.
            NewSubCategoryAdapter.ViewHolder vh = new NewSubCategoryAdapter.ViewHolder(v);
            return vh;
        }

        // Replace the contents of a view (invoked by the layout manager)
        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // - get element from your dataset at this position
            // - replace the contents of the view with that element

            final NewSubCategory item = items.get(position);
            // An empty image path is passed to Glide unchanged, with default_image as the error
            // drawable. A non-empty path is first turned into a full URL under root1.
            if (item.getNew_item_image().equals("")) {
                Glide.with(context).load(item.getNew_item_image())
                        .error(R.drawable.default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter().into(holder.new_item_image);
            } else {
                // Base URL that the relative part of the image path is added to.
                String root1 = "https://api.example/laundry_box/";
                // The text after the first '~' is appended to root1, so "x~Images/a.png" loads
                // root1 + "Images/a.png"; a path without '~' is appended whole.
                String item_img1 = root1 + item.getNew_item_image().substring(item.getNew_item_image().indexOf("~") + 1);

                // DiskCacheStrategy.ALL keeps both the downloaded and the resized image on disk,
                // so rows that scroll back into view reload from cache.
                Glide.with(context).load(item_img1)
                        .error(R.drawable.default_image)
                        .diskCacheStrategy(DiskCacheStrategy.ALL)
                        .fitCenter().into(holder.new_item_image);
            }

            holder.new_item_code.setText(item.getNew_item_code());
            // The language is read on every bind, so rows bound after a language change use the
            // matching set of name fields.
            if (LocaleHelper.getLanguage(context).equals("ar")) {
                holder.new_item_name.setText(item.getNew_item_arabic_name());
                holder.new_item_type1.setText(item.getNew_item_arabic_type1());
                holder.new_item_type2.setText(item.getNew_item_arabic_type2());
                holder.new_item_type3.setText(item.getNew_item_arabic_type3());
            } else {
                holder.new_item_name.setText(item.getNew_item_name());
                holder.new_item_type1.setText(item.getNew_item_type1());
                holder.new_item_type2.setText(item.getNew_item_type2());
                holder.new_item_type3.setText(item.getNew_item_type3());
            }
            // Locale.ENGLISH keeps a '.' decimal point and Western digits even when the Arabic
            // locale is active; %.3f always shows three decimals, so 1.25 shows as "OMR 1.250".
            holder.new_item_price1.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", item.getNew_item_price1()));
            holder.new_item_price2.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", item.getNew_item_price2()));
            holder.new_item_price3.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", item.getNew_item_price3()));

            // Dim price rows that have no price
            if (item.getNew_item_count1() == 0 && item.getNew_item_price1() == 0) {
                holder.linear1.setAlpha((float) 0.5);

            } else {
                holder.linear1.setAlpha((float) 1);

            }
            // Same rule for the second price row.
            if (item.getNew_item_count2() == 0 && item.getNew_item_price2() == 0) {
                holder.linear2.setAlpha((float) 0.5);

            } else {
                holder.linear2.setAlpha((float) 1);

            }
            // Same rule for the third price row.
            if (item.getNew_item_count3() == 0 && item.getNew_item_price3() == 0) {
                holder.linear3.setAlpha((float) 0.5);

            } else {
                holder.linear3.setAlpha((float) 1);

            }


        }

        // Return the size of your dataset (invoked by the layout manager)
        @Override
        public int getItemCount() {
            // Counts the shared list, so the row count follows the last response once the adapter
            // is notified.
            return items.size();
        }

        // Provide a reference to the views for each data item
        // Complex data items may need more than one view per item, and
        // you provide access to all the views for a data item in a view holder
        class ViewHolder extends RecyclerView.ViewHolder {
            ImageView new_item_image;
            LinearLayout linear1, linear2, linear3;
            TextView new_item_code, new_item_name, new_item_type1, new_item_price1, new_item_type2, new_item_price2, new_item_type3, new_item_price3;

            /**
             * Looks up all twelve child views once for each inflated row, so onBindViewHolder does
             * not search the view tree again.
             */
            public ViewHolder(View view) {
                super(view);

                new_item_image = (ImageView) view.findViewById(R.id.new_item_image);
                new_item_code = (TextView) view.findViewById(R.id.new_item_code);
                new_item_name = (TextView) view.findViewById(R.id.new_item_name);
                new_item_type1 = (TextView) view.findViewById(R.id.new_item_type1);
                new_item_price1 = (TextView) view.findViewById(R.id.new_item_price1);
                new_item_type2 = (TextView) view.findViewById(R.id.new_item_type2);
                new_item_price2 = (TextView) view.findViewById(R.id.new_item_price2);
                new_item_type3 = (TextView) view.findViewById(R.id.new_item_type3);
                new_item_price3 = (TextView) view.findViewById(R.id.new_item_price3);
                linear1 = (LinearLayout) view.findViewById(R.id.linear1);
                linear2 = (LinearLayout) view.findViewById(R.id.linear2);
                linear3 = (LinearLayout) view.findViewById(R.id.linear3);

            }
        }
    }
}
