/*
 * Lists the items of one category, grouped by a type chosen in a spinner, and lets the user set a
 * quantity for each item, storing those quantities in a local database that acts as the cart. On
 * every resume it fetches the category's item list over the network, stores the raw response in
 * the DataStore, fills the spinner from it and reads a service charge from another stored
 * response. Each spinner selection rebuilds the rows from the stored response, restoring saved
 * quantities through a key made of category id, type name and item code. Every quantity change
 * writes to or deletes from the database and recomputes the totals, and the next button opens the
 * following screen only when the total reaches a stored minimum.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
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
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.Items;
import com.velnotro.laundryBox.model.SubCategory;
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
 * The activity is its own click listener, so onClick handles the next button registered in
 * onCreate. The launching Intent must supply mainItemId, since it goes into the request URL and
 * into every cart key built here.
 */
public class SubCategoryActivity extends ActionBarActivity implements View.OnClickListener {

    private static String TAG = SubCategoryActivity.class.getSimpleName();

    /**
     * Non-cancelable dialog shown while the item list is fetched; both the success and the error
     * listener hide it.
     */
    private ProgressDialog pDialog;
    Toolbar mToolbar;
    private Spinner spinner_Type;

    /**
     * Read once from the launching Intent in onCreate and stored with each saved cart item.
     */
    String mainItemId, mainItemName, mainItemArabicName;
    /**
     * Name of the spinner's current type in both languages, set on every selection; they stay null
     * until the spinner reports its first selection, and linearType is part of every cart key.
     */
    String linearType, linearArabicType;
    TextView all_total, service_charge, volly_error;
    FrameLayout layout_cart_next;
    Button cart_next;
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    /**
     * getServiceCharge keeps the value parsed from the stored response (0 until one parses),
     * serviceCharge is the copy shown on screen, and grandTotal is the cart sum plus that charge,
     * later compared with the minimum in onClick.
     */
    float getServiceCharge, serviceCharge, grandTotal;

    /**
     * Parallel lists: index i of both names the same type, which lets the spinner position pick
     * from either one.
     */
    ArrayList<String> listType, listArabicType;

    private SessionManager session;
    /**
     * Holds the stored strings this screen reads and writes: the drop response, the item list
     * response and the clear-cart flag.
     */
    private DataStore dataStorePref;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper before any resources are resolved, so
        // strings and layouts load in the chosen language.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_sub_category);

        // db is declared near the adapter further down; it is created here because onResume reads
        // it right after onCreate.
        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(SubCategoryActivity.this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);
        dataStorePref = new DataStore(getApplicationContext());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.items));

        mainItemId = getIntent().getStringExtra("mainItemId");
        mainItemName = getIntent().getStringExtra("mainItemName");
        mainItemArabicName = getIntent().getStringExtra("mainItemArabicName");

        spinner_Type = (Spinner) findViewById(R.id.spinner_Type);

        layout_cart_next = (FrameLayout) findViewById(R.id.layout_cart_next);
        service_charge = (TextView) findViewById(R.id.service_charge);
        all_total = (TextView) findViewById(R.id.all_total);
        volly_error = (TextView) findViewById(R.id.volly_errors);
        cart_next = (Button) findViewById(R.id.cart_next);
        // Only in Arabic is a left-pointing icon set in the left drawable slot; other languages
        // keep the layout's drawables.
        if (LocaleHelper.getLanguage(SubCategoryActivity.this).equals("ar")) {
            cart_next.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_white, 0, 0, 0);
        }

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_item_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter holds the same list object that makeJsonItemsArrayRequest clears and
        // refills, so that field must keep pointing to this one list for notifyDataSetChanged to
        // show the new rows.
        mAdapter = new SubCategoryAdapter(SubCategoryActivity.this, itemsArrayList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        cart_next.setOnClickListener(this);

    }

    /**
     * The isShowing checks make repeated show and hide calls harmless, which matters because the
     * error path hides the dialog twice.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();

        // When the stored flag reads "true", every saved cart item is deleted and the flag
        // removed, so the clear happens once per setting of the flag and before the list is
        // fetched.
        if (dataStorePref.getCheckCartClothes().equals("true")) {
            db.deleteItems();
            dataStorePref.removeCheckCartClothes();
        }
        // Runs on each resume, not only after creation, so coming back from the next screen
        // refetches the list and rebuilds the rows with the quantities now in the database.
        makeJsonSpinnerList();
    }

    /*Method to make json object request where json response starts wtih {*/
    private void makeJsonSpinnerList() {

        showpDialog();

        // mainItemId is appended to the query string as it is, without encoding.
        String GET_SPINNER_LIST_URL = "https://laundry-api.example/LaundryWebserviceTest/WebService/GetItemList?CategoryId=" + mainItemId;

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                GET_SPINNER_LIST_URL, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        // Hidden before parsing, so a failed parse cannot leave the dialog on
                        // screen.
                        hidepDialog();

                        String strResponse = Method.replaceNull(response.toString());

                        Log.d(TAG, strResponse);

                        if (strResponse != null && strResponse.length() > 0) {
                            try {
                                // The raw response is kept so that each later spinner selection
                                // can rebuild its rows from it without another request.
                                dataStorePref.setSubItemList(strResponse);

                                JSONObject jsonObjectMain = new JSONObject(strResponse);

                                if (jsonObjectMain.has("Data") && !jsonObjectMain.isNull("Data")) {

                                    JSONArray jsonArrayData = jsonObjectMain.getJSONArray("Data");
                                    // listType and listArabicType are read with the same spinner
                                    // position, so each entry adds one element to both, or none
                                    // without a Name. An empty or missing ArabicName falls back
                                    // to Name.
                                    listType = new ArrayList<>();
                                    listArabicType = new ArrayList<>();

                                    // Runs i from 0 through length minus 1, so an empty Data array
                                    // adds nothing and leaves both lists empty.
                                    for (int i = 0; i <= jsonArrayData.length() - 1; i++) {
                                        JSONObject ObjectCat = jsonArrayData.getJSONObject(i);

                                        if (ObjectCat.has("Name") && !ObjectCat.isNull("Name")) {
                                            listType.add(ObjectCat.getString("Name"));

                                            if (ObjectCat.optString("ArabicName").equals("")) {
                                                listArabicType.add(ObjectCat.getString("Name"));
                                            } else {
                                                listArabicType.add(ObjectCat.getString("ArabicName"));
                                            }
                                        }
                                    }

                                    // Both calls run only when Data is present; with a missing or
                                    // null Data the spinner keeps its earlier adapter and the
                                    // service charge is not re-read.
                                    addSpinnerType();
                                    makeJsonGetServiceCharge();
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }

                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                // handleVolleyError hides the dialog again; the isShowing check keeps that second
                // call harmless.
                handleVolleyError(error);

            }
        });
        // Timeout of 30000 ms with zero retries, so a slow request is never sent twice.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void makeJsonGetServiceCharge() {

        // No request is made: the charge comes from a response already stored in the DataStore.
        // For "ServiceCharge":"1.5" the value becomes 1.5, for "" it becomes 0, and when Company
        // or ServiceCharge is missing or null the previous value stays.
        String strResponse = Method.replaceNull(dataStorePref.getDropResponse());

        if (strResponse != null && strResponse.length() > 0) {
            try {

                JSONObject jsonObjectMain = new JSONObject(strResponse);

                if (jsonObjectMain.has("Company") && !jsonObjectMain.isNull("Company")) {

                    JSONObject JsonObjectCompany = jsonObjectMain.getJSONObject("Company");

                    if (JsonObjectCompany.has("ServiceCharge") && !JsonObjectCompany.isNull("ServiceCharge")) {

                        if (JsonObjectCompany.getString("ServiceCharge").equals("")) {
                            getServiceCharge = 0;
                        } else {
                            // A non-numeric text makes parseFloat throw NumberFormatException,
                            // which the catch below swallows, leaving the previous charge in
                            // place.
                            getServiceCharge = Float.parseFloat(JsonObjectCompany.getString("ServiceCharge"));
                        }
                    }
                }

            } catch (JSONException | NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Each branch shows a short message and hides the dialog. NoConnectionError is a subclass of
     * Volley's NetworkError, so it is tested first and gets the timeout text rather than the
     * network text.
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
            // Errors outside the listed types are logged and their own message is shown.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    private void addSpinnerType() {

        ArrayAdapter<String> dataAdapterType;

        // Arabic shows listArabicType, every other language listType; both lists have the same
        // length, so a position is valid in either.
        if (LocaleHelper.getLanguage(SubCategoryActivity.this).equals("ar")) {
            dataAdapterType = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item1, listArabicType);
        } else {
            dataAdapterType = new ArrayAdapter<String>(getApplicationContext(), R.layout.spinner_item1, listType);
        }

        dataAdapterType.setDropDownViewResource(R.layout.spinner_item1);
        spinner_Type.setAdapter(dataAdapterType);

        // Setting a new adapter and listener replaces the earlier ones, so only the latest lists
        // are read on selection.
        spinner_Type.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Both names are taken by the same position, e.g. position 2 reads element 2 of
                // each list, which is why the lists must stay parallel.
                linearType = String.valueOf(listType.get(position));
                linearArabicType = String.valueOf(listArabicType.get(position));
                // The English Name is passed because makeJsonItemsArrayRequest matches Data
                // entries by their Name field.
                makeJsonItemsArrayRequest(linearType);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /*Builds the item list of the selected type from the stored item list response*/
    private void makeJsonItemsArrayRequest(String modelType) {

        // Parses the response stored by makeJsonSpinnerList rather than fetching again, so the
        // rows reflect the last successful fetch.
        String strResponse = Method.replaceNull(dataStorePref.getSubItemList());

        // Saved cart items are read once, before the loop, and searched for each item to restore
        // its quantity.
        List<Items> allItemsPress = db.getAllItemsClothes();

        if (strResponse != null && strResponse.length() > 0) {
            try {
                // The row list is emptied before parsing, so a stored response without Data leaves
                // the screen with no rows.
                itemsArrayList.clear();
                JSONObject jsonObjectMain = new JSONObject(strResponse);

                if (jsonObjectMain.has("Data") && !jsonObjectMain.isNull("Data")) {

                    JSONArray jsonArrayData = jsonObjectMain.getJSONArray("Data");

                    for (int i = 0; i < jsonArrayData.length(); i++) {
                        JSONObject ObjectCat = jsonArrayData.getJSONObject(i);

                        if (ObjectCat.has("Name") && !ObjectCat.isNull("Name")) {

                            // Only Data entries whose Name equals the selected type add rows; if
                            // two entries share that Name, both add their items.
                            if (ObjectCat.getString("Name").equals(modelType)) {

                                if (ObjectCat.has("Items") && !ObjectCat.isNull("Items")) {

                                    JSONArray jsonArrayItemList = ObjectCat.getJSONArray("Items");

                                    // An empty Items array shows the no-data message instead of
                                    // rows; the message is hidden again only when a selected type
                                    // has items.
                                    if(jsonArrayItemList.length() > 0) {
                                        volly_error.setVisibility(View.GONE);
                                        for (int j = 0; j < jsonArrayItemList.length(); j++) {
                                            JSONObject jsonObjectItemList = jsonArrayItemList.getJSONObject(j);

                                            boolean flageItem = false;

                                            SubCategory mSubCategory = new SubCategory();

                                            // Matches by the composite key used when saving: for
                                            // mainItemId "5", type "Shirts" and ItemCode "S01" the
                                            // key is "5ShirtsS01". linearType here equals
                                            // modelType because onItemSelected sets it just before
                                            // this call.
                                            for (Items mAllItemsPress : allItemsPress) {
                                                if ((mainItemId + linearType + jsonObjectItemList.getString("ItemCode")).equals(mAllItemsPress.getItem_generateCode())) {

                                                    if (jsonObjectItemList.has("ItemCode") && !jsonObjectItemList.isNull("ItemCode")) {
                                                        mSubCategory.setItem_code(jsonObjectItemList.getString("ItemCode"));
                                                    }

                                                    if (jsonObjectItemList.has("ImagePath") && !jsonObjectItemList.isNull("ImagePath")) {
                                                        mSubCategory.setItem_image(jsonObjectItemList.getString("ImagePath"));
                                                    }

                                                    if (jsonObjectItemList.has("ItemName") && !jsonObjectItemList.isNull("ItemName")) {
                                                        mSubCategory.setItem_name(jsonObjectItemList.getString("ItemName"));
                                                    }

                                                    // An empty or missing ArabicItemName falls back to
                                                    // ItemName.
                                                    if (jsonObjectItemList.optString("ArabicItemName").equals("")) {
                                                        mSubCategory.setItem_arabic_name(jsonObjectItemList.getString("ItemName"));
                                                    } else {
                                                        mSubCategory.setItem_arabic_name(jsonObjectItemList.getString("ArabicItemName"));
                                                    }

                                                    if (jsonObjectItemList.has("Amount") && !jsonObjectItemList.isNull("Amount")) {

                                                        if (jsonObjectItemList.getString("Amount").equals("")) {
                                                            mSubCategory.setItem_price(0);
                                                        } else {
                                                            mSubCategory.setItem_price(Float.parseFloat(jsonObjectItemList.getString("Amount")));
                                                        }
                                                    }

                                                    // The saved quantity replaces the default, so a row
                                                    // already in the cart opens in its counter state.
                                                    mSubCategory.setItem_count(mAllItemsPress.getItem_qty());

                                                    // Marks a cart match so the block below does not
                                                    // fill the row again and reset its count to 0.
                                                    flageItem = true;
                                                }
                                            }

                                            // Items not in the cart get the same fields from the
                                            // response, with a count of 0.
                                            if (!flageItem) {

                                                if (jsonObjectItemList.has("ItemCode") && !jsonObjectItemList.isNull("ItemCode")) {
                                                    mSubCategory.setItem_code(jsonObjectItemList.getString("ItemCode"));
                                                }

                                                if (jsonObjectItemList.has("ImagePath") && !jsonObjectItemList.isNull("ImagePath")) {
                                                    mSubCategory.setItem_image(jsonObjectItemList.getString("ImagePath"));
                                                }

                                                if (jsonObjectItemList.has("ItemName") && !jsonObjectItemList.isNull("ItemName")) {
                                                    mSubCategory.setItem_name(jsonObjectItemList.getString("ItemName"));
                                                }

                                                if (jsonObjectItemList.optString("ArabicItemName").equals("")) {
                                                    mSubCategory.setItem_arabic_name(jsonObjectItemList.getString("ItemName"));
                                                } else {
                                                    mSubCategory.setItem_arabic_name(jsonObjectItemList.getString("ArabicItemName"));
                                                }

                                                if (jsonObjectItemList.has("Amount") && !jsonObjectItemList.isNull("Amount")) {

                                                    if (jsonObjectItemList.getString("Amount").equals("")) {
                                                        mSubCategory.setItem_price(0);
                                                    } else {
                                                        mSubCategory.setItem_price(Float.parseFloat(jsonObjectItemList.getString("Amount")));
                                                    }
                                                }

                                                // A count of 0 makes the adapter show the add
                                                // control for this row instead of the counter.
                                                mSubCategory.setItem_count(0);
                                            }

                                            itemsArrayList.add(mSubCategory);
                                        }
                                    }else{
                                        volly_error.setVisibility(View.VISIBLE);
                                        volly_error.setText(getString(R.string.not_data_found));
                                    }
                                }
                            }
                        }
                    }
                }

                // The adapter is refreshed once, after the whole rebuild; allTotal then works from
                // every saved cart item returned by db.getAllItemsClothes, not only from the rows
                // on screen.
                mAdapter.notifyDataSetChanged();
                allTotal();

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Hides the cart bar when the database has no saved items, then sums each item's total price
     * and adds the service charge. Items at 0.500 and 1.250 with a charge of 0.200 give a grand
     * total of 1.950, shown as "OMR 1.950".
     */
    private void allTotal() {

        List<Items> allItemsPress = db.getAllItemsClothes();

        if (allItemsPress.isEmpty()) {
            layout_cart_next.setVisibility(View.GONE);
        } else {
            layout_cart_next.setVisibility(View.VISIBLE);
        }

        List<Float> allTotalPrice = new ArrayList<>();

        for (Items mAllItemsPress : allItemsPress) {
            allTotalPrice.add(mAllItemsPress.getItem_total_price());
        }

        // The charge is added even to an empty cart, but the bar holding both values is hidden in
        // that case.
        serviceCharge = getServiceCharge;
        grandTotal = Method.ListUtil.sum(allTotalPrice) + serviceCharge;
        // Locale.ENGLISH keeps a dot as decimal separator and Latin digits even when the app runs
        // in Arabic.
        service_charge.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", serviceCharge));
        all_total.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", grandTotal));
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.cart_next) {
            // Without a connection only the alert is shown; the minimum check and navigation are
            // skipped.
            if (!cd.isConnectingToInternet()) {
                alert.showAlertDialog(SubCategoryActivity.this, getString(R.string.connection_error), getString(R.string.connection_error_msg), false);
            } else {

                // The minimum defaults to 0, so when Company or Minimum_Pickup_Charges is missing
                // or fails to parse, any total passes.
                double getMinTotalAmount = 0.00;

                String strResponse = dataStorePref.getDropResponse();

                if (strResponse != null && strResponse.length() > 0) {
                    try {
                        JSONObject jsonObjectMain = new JSONObject(strResponse);

                        if (jsonObjectMain.has("Company") && !jsonObjectMain.isNull("Company")) {

                            JSONObject JsonObjectCompany = jsonObjectMain.getJSONObject("Company");

                            if (JsonObjectCompany.has("Minimum_Pickup_Charges") && !JsonObjectCompany.isNull("Minimum_Pickup_Charges")) {
                                // getDouble accepts a JSON number or a numeric string; anything
                                // else throws JSONException, caught below, and the minimum stays
                                // 0.
                                getMinTotalAmount = JsonObjectCompany.getDouble("Minimum_Pickup_Charges");
                            }

                        }

                    } catch (JSONException | NullPointerException | NumberFormatException e) {
                        e.printStackTrace();
                    }
                }

                // grandTotal, which already includes the service charge, is compared as it was
                // left by the last allTotal call. With a minimum of 2.0 and a total of 1.95 the
                // toast appends "2.0"; a total of 2.0 or more opens AddItemsActivity.
                if (grandTotal < getMinTotalAmount) {
                    Toast.makeText(SubCategoryActivity.this, getString(R.string.min_amount_check) +" "+ getMinTotalAmount , Toast.LENGTH_SHORT).show();
                } else {
                    startActivity(new Intent(SubCategoryActivity.this, AddItemsActivity.class));
                }
            }
        }
    }

    /**
     * Instance fields are set at construction, before onCreate, so the list exists when the
     * adapter is created there.
     */
    private SQLiteDatabaseHandler db;

    private ArrayList<SubCategory> itemsArrayList = new ArrayList<>();
    RecyclerView mRecyclerView;
    SubCategoryAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;


    /**
     * A non-static inner class, so its listeners reach db, mainItemId, linearType, allTotal and
     * mAdapter of the activity.
     */
    private class SubCategoryAdapter extends RecyclerView.Adapter<SubCategoryAdapter.ViewHolder> {

        Context context;
        ArrayList<SubCategory> items;

        public SubCategoryAdapter(Context context, ArrayList<SubCategory> items) {
            this.context = context;
            this.items = items;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int i) {
            LayoutInflater layoutInflater = LayoutInflater.from(parent.getContext());
            View view = layoutInflater.inflate(R.layout.row_sub_category, parent, false);
            SubCategoryAdapter.ViewHolder mViewHolder = new SubCategoryAdapter.ViewHolder(view);
            return mViewHolder;
        }

        @Override
        public void onBindViewHolder(final ViewHolder holder, int position) {
            // The bound object is captured by the click listeners below, so each listener updates
            // the row that was bound when it was set.
            final SubCategory subCategory = items.get(position);

            // Loads the item's image path into the row, shows the default image when loading
            // fails, and caches on disk.
            Glide.with(context)
                    .load(subCategory.getItem_image())
                    .error(R.drawable.default_image)
                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                    .fitCenter()
                    .into(holder.item_image);
            holder.item_code.setText(subCategory.getItem_code());

            if (LocaleHelper.getLanguage(context).equals("ar")) {
                holder.item_name.setText(subCategory.getItem_arabic_name());
            } else {
                holder.item_name.setText(subCategory.getItem_name());
            }
            holder.item_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", subCategory.getItem_price()));

            // A row has two states: count 0 shows linearA, the add control, and hides linearB, the
            // counter; any other count shows the counter.
            if (subCategory.getItem_count() == 0) {
                holder.linearA.setVisibility(View.VISIBLE);
                holder.linearB.setVisibility(View.GONE);
            } else {
                holder.linearA.setVisibility(View.GONE);
                holder.linearB.setVisibility(View.VISIBLE);
            }

            holder.cart_product_count.setText("" + subCategory.getItem_count());

            // minteger is re-seeded from the model on every bind because view holders are reused
            // for other rows.
            holder.minteger = subCategory.getItem_count();

            holder.linearA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first tap sets the count to 1 and saves it; notifyDataSetChanged rebinds
                    // the row, which syncs minteger and the counter text.
                    holder.linearA.setVisibility(View.GONE);
                    holder.linearB.setVisibility(View.VISIBLE);
                    int mItem = 1;
                    subCategory.setItem_count(mItem);
                    addUpdateData(mItem, subCategory);
                    mAdapter.notifyDataSetChanged();
                }
            });

            holder.cal_max.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Works only when the counter is shown (minteger above 0). The count is
                    // re-read from the TextView and raised by one, e.g. 3 becomes 4 and is saved
                    // with a line total of price times 4.
                    if (holder.minteger > 0) {
                        holder.minteger = Integer.parseInt(holder.cart_product_count.getText().toString().trim());
                        holder.minteger = holder.minteger + 1;
                        holder.cart_product_count.setText("" + holder.minteger);
                        subCategory.setItem_count(holder.minteger);
                        addUpdateData(holder.minteger, subCategory);
                        mAdapter.notifyDataSetChanged();
                    }

                }
            });
            holder.cal_min.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Above 1 the count is lowered by one and saved; at 1 the tap removes the item
                    // instead: count 0, database row deleted, totals recomputed and the row
                    // flipped back to the add control.
                    if (holder.minteger > 1) {
                        holder.minteger = Integer.parseInt(holder.cart_product_count.getText().toString().trim());
                        holder.minteger = holder.minteger - 1;
                        holder.cart_product_count.setText("" + holder.minteger);
                        subCategory.setItem_count(holder.minteger);
                        addUpdateData(holder.minteger, subCategory);
                        mAdapter.notifyDataSetChanged();
                    } else {
                        holder.linearA.setVisibility(View.VISIBLE);
                        holder.linearB.setVisibility(View.GONE);
                        subCategory.setItem_count(0);
                        // Passes an Items holding only the same composite key, mainItemId plus
                        // linearType plus item code, that addUpdateData saves under.
                        db.deleteOneItemsClothes(new Items(mainItemId + linearType + subCategory.getItem_code()));
                        allTotal();
                        mAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

        /**
         * Called for every quantity change with the new quantity. The line total is price times
         * quantity, e.g. 0.250 times 3 gives 0.750, stored under the composite key so that
         * allTotal can sum it from the database.
         */
        private void addUpdateData(int mqty, SubCategory mSubCategory) {

            float mTotalPrice = mSubCategory.getItem_price() * mqty;

            // Save the item with its quantity to the cart
            db.addAllItemsClothes(new Items(mainItemId + linearType + mSubCategory.getItem_code(),
                    mainItemId, mainItemName, mainItemArabicName,
                    linearType, linearArabicType,
                    mSubCategory.getItem_code(), mSubCategory.getItem_name(), mSubCategory.getItem_arabic_name(),
                    mqty, mSubCategory.getItem_price(), mTotalPrice));

            allTotal();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * minteger mirrors the count of the row currently bound and is the value the plus and
         * minus buttons test.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            int minteger;
            ImageView item_image;
            TextView item_code, item_name, item_price;
            public TextView cal_min, cart_product_count, cal_max;
            LinearLayout linearA, linearB;

            public ViewHolder(View itemView) {
                super(itemView);
                item_image = (ImageView) itemView.findViewById(R.id.item_image);
                item_code = (TextView) itemView.findViewById(R.id.item_code);
                item_name = (TextView) itemView.findViewById(R.id.item_name);
                item_price = (TextView) itemView.findViewById(R.id.item_price);
                cal_min = (TextView) itemView.findViewById(R.id.cal_min);
                cart_product_count = (TextView) itemView.findViewById(R.id.cart_product_count);
                cal_max = (TextView) itemView.findViewById(R.id.cal_max);
                linearA = (LinearLayout) itemView.findViewById(R.id.linearA);
                linearB = (LinearLayout) itemView.findViewById(R.id.linearB);
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mi) {
        final int id = mi.getItemId();
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(mi);
    }
}
