/*
 * Shows an existing laundry order so its item quantities can be edited, then sends the whole order
 * back to the booking web service. onCreate reads a minimum order amount from the stored drop
 * response. When the intent carries the order JSON, onCreate copies the header fields into
 * jsonObjectHome, writes each detail line into the local SQLite store and calls allCartData.
 * allCartData reloads the list from that store and recomputes the service charge and grand total.
 * Each plus, minus or delete in CartProductAdapter writes to the store and calls allCartData
 * again. The next button checks connectivity and the minimum, then makeBooking posts the header,
 * lines and topUp flag with Volley.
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
import com.android.volley.toolbox.StringRequest;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.CartProduct;
import com.velnotro.laundryBox.model.Items;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.volley.AppController;
import com.yarolegovich.lovelydialog.LovelySaveStateHandler;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Keeps the order being edited in three places: the SQLite store (db), the adapter's list
 * (cardProductList) and the header JSON (jsonObjectHome). allCartData is what brings the list and
 * the totals back in line with the store after every change.
 */
public class UpdateAddItemsActivity extends ActionBarActivity implements View.OnClickListener {

    Button cart_next;
    TextView service_charge, all_total;
    FrameLayout layout_cart_next;
    private SQLiteDatabaseHandler db;
    TextView volly_error;
    private SessionManager session;

    /**
     * Log tag for the fallback branch of handleVolleyError.
     */
    private static String TAG = AddItemsActivity.class.getSimpleName();
    private ProgressDialog pDialog;
    RecyclerView.Adapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    Toolbar mToolbar;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Passed by reference to CartProductAdapter in onCreate, so the adapter and allCartData work
     * on the same list object.
     */
    private List<CartProduct> cardProductList = new ArrayList<>();

    String showItems, paymentModeId;
    String topUp;
    private DataStore dataStorePref;
    /**
     * Service charge read from the order's BookingMst. It stays 0 when the key is missing or null,
     * and is set to 0 when the value is empty.
     */
    float getServiceCharge;
    /**
     * Set from getServiceCharge on every allCartData call, so editing items never changes the
     * charge.
     */
    float serviceCharge;
    /**
     * Sum of the row amounts plus serviceCharge. It is 0 until allCartData first runs, and the
     * next button and the row buttons check it against checkAmount.
     */
    float grandTotal;
    /**
     * Minimum total an order must keep. It stays 0, so no minimum applies, when the drop response
     * or its Company.Minimum_Pickup_Charges is absent, null or unreadable.
     */
    double checkAmount = 0;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The context passed to the superclass is the one LocaleHelper.onAttach returns, so this
        // activity's resource lookups go through it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The setup order matters. The adapter must exist before allCartData calls
        // notifyDataSetChanged on it, and checkAmount must be read before any button can compare
        // against it.
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.update_add_items_activity);

        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);
        dataStorePref = new DataStore(getApplicationContext());

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        showItems = getIntent().getStringExtra("showItems");
        layout_cart_next = findViewById(R.id.layout_cart_next);
        service_charge = findViewById(R.id.service_charge);
        all_total = findViewById(R.id.all_total);
        volly_error = findViewById(R.id.volly_errors);
        cart_next = findViewById(R.id.cart_next);


        // For Arabic the next button shows the ic_left_white drawable at its start side.
        if (LocaleHelper.getLanguage(UpdateAddItemsActivity.this).equals("ar")) {
            cart_next.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_white, 0, 0, 0);
        }

        mRecyclerView = findViewById(R.id.recyclerView_by_add_to_cart);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives cardProductList itself, so clearing and refilling that list in
        // allCartData changes what the adapter shows.
        mAdapter = new CartProductAdapter(this, cardProductList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // Reads only Company.Minimum_Pickup_Charges from the stored drop response. Any JSON, null
        // or number error is printed and leaves checkAmount at 0.
        String response = dataStorePref.getDropResponse();
        if (response != null && response.length() > 0) {
            try {
                JSONObject jsonObject = new JSONObject(response);
                if (jsonObject.has("Company")) {
                    if (!jsonObject.isNull("Company")) {
                        JSONObject jsonObject1 = jsonObject.getJSONObject("Company");
                        if (jsonObject1.has("Minimum_Pickup_Charges")) {
                            if (!jsonObject1.isNull("Minimum_Pickup_Charges")) {
                                checkAmount = jsonObject1.getDouble("Minimum_Pickup_Charges");

                            }
                        }
                    }
                }
            } catch (JSONException | NullPointerException | NumberFormatException e) {
                e.printStackTrace();
            }
        }

        // Without the showItems extra, no order is loaded and allCartData is not called here, so
        // the list stays empty and grandTotal stays 0.
        if (showItems != null) {
            getSupportActionBar().setTitle(getString(R.string.update_orders));
            // Runs before the order's lines are written with addAllItemsClothes and before
            // allCartData reads them back.
            db.deleteItems();
            dataStorePref.setCheckCartClothes("true");

            try {
                JSONObject jsonObject = new JSONObject(Method.replaceNull(showItems));
                if (jsonObject.has("BookingMst")) {
                    if (!jsonObject.isNull("BookingMst")) {
                        JSONObject jsonObjectMst = jsonObject.getJSONObject("BookingMst");
                        try {
                            // InvNo uses getString, so a missing InvNo throws before any other
                            // header field is copied. Every field after it uses optString, which
                            // yields "" when the key is missing.
                            jsonObjectHome.put("InvNo", jsonObjectMst.getString("InvNo"));
                            jsonObjectHome.put("Status", jsonObjectMst.optString("Status"));
                            jsonObjectHome.put("Delivery", jsonObjectMst.optString("Delivery"));
                            jsonObjectHome.put("DeliveryType", jsonObjectMst.optString("DeliveryType"));
                            jsonObjectHome.put("PickupDate", jsonObjectMst.optString("PickupDate"));
                            jsonObjectHome.put("PickupTime", jsonObjectMst.optString("PickupTime"));
                            jsonObjectHome.put("PickupEndTime", jsonObjectMst.optString("PickupEndTime"));
                            jsonObjectHome.put("AddressTitlePickUp", jsonObjectMst.optString("AddressTitlePickUp"));
                            jsonObjectHome.put("LatitudePickUp", jsonObjectMst.optString("LatitudePickUp"));
                            jsonObjectHome.put("LongitudePickUp", jsonObjectMst.optString("LongitudePickUp"));
                            jsonObjectHome.put("DeliDate", jsonObjectMst.optString("DeliDate"));
                            jsonObjectHome.put("DeliTime", jsonObjectMst.optString("DeliTime"));
                            jsonObjectHome.put("DeliEndTime", jsonObjectMst.optString("DeliEndTime"));
                            jsonObjectHome.put("AddressTitleDel", jsonObjectMst.optString("AddressTitleDel"));
                            jsonObjectHome.put("LatitudeDel", jsonObjectMst.optString("LatitudeDel"));
                            jsonObjectHome.put("LongitudeDel", jsonObjectMst.optString("LongitudeDel"));
                            paymentModeId = jsonObjectMst.optString("PaymentModeId");
                            // A regular invoice is sent as topUp "0" and any other invoice as "1".
                            // Any other missing key is read as "", and an unreadable flag as a
                            // regular invoice. Without "BookingMst" or its "InvNo", which the
                            // update needs, topUp stays null.
                            if (jsonObjectMst.optBoolean("IsRegularInvoice", true)) {
                                topUp = "0";
                            } else {
                                topUp = "1";
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Example: "ServiceCharge":"0.500" gives getServiceCharge 0.5, while ""
                        // gives 0.
                        if (jsonObjectMst.has("ServiceCharge")) {
                            if (!jsonObjectMst.isNull("ServiceCharge")) {
                                if (jsonObjectMst.getString("ServiceCharge").equals("")) {
                                    getServiceCharge = 0;
                                } else {
                                    getServiceCharge = Float.parseFloat(jsonObjectMst.getString("ServiceCharge"));
                                }
                            }
                        }
                    }
                }

                if (jsonObject.has("BookingDtl")) {
                    if (!jsonObject.isNull("BookingDtl")) {
                        JSONArray jsonArray = jsonObject.getJSONArray("BookingDtl");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject1 = jsonArray.getJSONObject(i);

                            // The row key joins three strings with no separator. MainCategoryId
                            // "3", Service "Wash" and ItemCode "101" give "3Wash101". The plus,
                            // minus and delete handlers later pass this key back to db.
                            String item_generateCode = jsonObject1.getString("MainCategoryId") + jsonObject1.getString("Service")
                                    + jsonObject1.getString("ItemCode");
                            String item_main_id = jsonObject1.getString("MainCategoryId");
                            String item_main_name = jsonObject1.getString("CategoryName");
                            // The Arabic name falls back to the English name when the Arabic value
                            // is empty or missing. The same applies to the service and item names
                            // below.
                            String item_main_arabic_name = jsonObject1.optString("CategoryNameArabic").equals("") ? jsonObject1.getString("CategoryName") : jsonObject1.getString("CategoryNameArabic");
                            String item_type = jsonObject1.getString("Service");
                            String item_arabic_type = jsonObject1.optString("ArabicServiceName").equals("") ?
                                    jsonObject1.getString("Service") : jsonObject1.getString("ArabicServiceName");
                            String item_code = jsonObject1.getString("ItemCode");
                            String item_name = jsonObject1.getString("ItemName");
                            String item_arabic_name = jsonObject1.optString("ArabicItemName").equals("") ?
                                    jsonObject1.getString("ItemName") : jsonObject1.getString("ArabicItemName");
                            // getString and getInt throw JSONException when a key is missing. That
                            // ends the loop through the outer catch, and lines already written
                            // stay in the store.
                            int item_qty = jsonObject1.getInt("ItemQty");
                            float item_price = Float.parseFloat(jsonObject1.getString("ItemRate"));
                            float item_total_price = Float.parseFloat(jsonObject1.getString("Amount"));

                            Items items = new Items(item_generateCode, item_main_id, item_main_name, item_main_arabic_name,
                                    item_type, item_arabic_type, item_code, item_name, item_arabic_name, item_qty,
                                    item_price, item_total_price);

                            // Called once per detail line, in array order, before allCartData
                            // reads the store.
                            db.addAllItemsClothes(items);

                        }
                    }
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Fills the list and the totals only after every line has been written to the store.
            allCartData();
        }

        // The listener is set in both paths, with or without showItems.
        cart_next.setOnClickListener(this);
    }

    /**
     * Rebuilds cardProductList from db.getAllItemsClothes and recomputes the totals. Every
     * quantity change and delete ends by calling it, so the list, the labels and grandTotal follow
     * the store.
     */
    private void allCartData() {
        // Clearing first keeps each reload from appending duplicates to the shared list.
        cardProductList.clear();
        List<Items> items = db.getAllItemsClothes();

        // With no items the next button's layout is hidden and the empty-order message shows. The
        // totals below are still computed.
        if (items.isEmpty()) {
            layout_cart_next.setVisibility(View.GONE);
            volly_error.setVisibility(View.VISIBLE);
            volly_error.setText(getString(R.string.no_item_in_order));
        } else {

            layout_cart_next.setVisibility(View.VISIBLE);
            volly_error.setVisibility(View.GONE);
            for (Items cn : items) {
                CartProduct cartProduct = new CartProduct(cn.getItem_generateCode(), cn.getItem_main_id(), cn.getItem_main_name()
                        , cn.getItem_main_arabic_name(), cn.getItem_type(), cn.getItem_arabic_type(), cn.getItem_code(), cn.getItem_name(),
                        cn.getItem_arabic_name(), cn.getItem_qty(), cn.getItem_price(), cn.getItem_total_price());
                // adding to list
                cardProductList.add(cartProduct);
            }

            // refreshing recycler view
            mAdapter.notifyDataSetChanged();
        }

        // Row totals come from the stored amounts, not from price times quantity.
        List<Float> floats = new ArrayList<>();
        for (Items cn : items) {
            floats.add(cn.getItem_total_price());
        }

        serviceCharge = getServiceCharge;
        // Example: if Method.ListUtil.sum returns 3.75 for the row amounts and serviceCharge is
        // 0.5, grandTotal is 4.25 and the label reads "OMR 4.250".
        grandTotal = Method.ListUtil.sum(floats) + serviceCharge;

        // Locale.ENGLISH keeps the decimal point and Latin digits even when the app runs in
        // Arabic.
        service_charge.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", serviceCharge));
        all_total.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", grandTotal));
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {

            case R.id.cart_next: {
                // The connectivity check comes first, so the minimum-amount toast only appears
                // when online.
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(UpdateAddItemsActivity.this,
                            getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);
                } else if (grandTotal < checkAmount) {
                    // Example: grandTotal 3.9 with checkAmount 4.0 blocks the booking and shows
                    // the message followed by "4.0".
                    Toast.makeText(this, getString(R.string.min_amount_check) + " " + checkAmount, Toast.LENGTH_SHORT).show();
                } else {
                    // The header is sent as the JSON text of jsonObjectHome. The two amounts go as
                    // String.valueOf of the floats, so 4.25f becomes "4.25".
                    makeBooking(jsonObjectHome.toString(), String.valueOf(serviceCharge), String.valueOf(grandTotal));
                }
            }
            break;
        }
    }

    /**
     * The isShowing guard makes extra calls harmless. onErrorResponse and handleVolleyError both
     * hide the dialog, and the second call does nothing.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Filled in onCreate from BookingMst. It is declared here but initialised with the other
     * fields, so it exists before onCreate writes to it.
     */
    JSONObject jsonObjectHome = new JSONObject();
    double rewardPoint = 0.5;


    /**
     * Builds BookingMst from the bookingHeader text plus the user's id and name from db, builds
     * BookingDtl from the current store contents, and POSTs both with topUp as form fields. The
     * progress dialog shows until a reply or error arrives.
     */
    private void makeBooking(final String bookingHeader, final String totalCharge, final String totalPrice) {
        // The "userId" and "name" entries become PartyId and PartyName.
        HashMap<String, String> user = db.getUserDetails();

        JSONObject jsonObjectMst = new JSONObject();
        try {
            JSONObject jsonObject = new JSONObject(bookingHeader);
            // Each getString throws when its key is missing. The catch then leaves jsonObjectMst
            // with only the fields put before the failing key.
            jsonObjectMst.put("InvNo", jsonObject.getString("InvNo"));
            jsonObjectMst.put("PartyId", user.get("userId"));
            jsonObjectMst.put("PartyName", user.get("name"));
            jsonObjectMst.put("Status", jsonObject.getString("Status"));
            jsonObjectMst.put("PickupDate", jsonObject.getString("PickupDate"));
            jsonObjectMst.put("PickupTime", jsonObject.getString("PickupTime"));
            jsonObjectMst.put("PickupEndTime", jsonObject.getString("PickupEndTime"));
            jsonObjectMst.put("AddressTitlePickUp", jsonObject.getString("AddressTitlePickUp"));
            jsonObjectMst.put("LatitudePickUp", jsonObject.getString("LatitudePickUp"));
            jsonObjectMst.put("LongitudePickUp", jsonObject.getString("LongitudePickUp"));
            jsonObjectMst.put("DeliDate", jsonObject.getString("DeliDate"));
            jsonObjectMst.put("DeliTime", jsonObject.getString("DeliTime"));
            jsonObjectMst.put("DeliEndTime", jsonObject.getString("DeliEndTime"));
            jsonObjectMst.put("AddressTitleDel", jsonObject.getString("AddressTitleDel"));
            jsonObjectMst.put("LatitudeDel", jsonObject.getString("LatitudeDel"));
            jsonObjectMst.put("LongitudeDel", jsonObject.getString("LongitudeDel"));
            jsonObjectMst.put("DeliveryType", jsonObject.getString("DeliveryType"));
            jsonObjectMst.put("Delivery", jsonObject.getString("Delivery"));
            // ServiceCharge goes as the string it was given, while TotalAmount is parsed back into
            // a JSON number, so "4.25" becomes 4.25.
            jsonObjectMst.put("ServiceCharge", totalCharge);
            jsonObjectMst.put("TotalAmount", Double.parseDouble(totalPrice));
            jsonObjectMst.put("PaymentModeId", paymentModeId);

        } catch (JSONException e) {
            e.printStackTrace();
        }

        ArrayList<String> arrayList = new ArrayList<>();
        // Lines are read again from the store, so they reflect every plus, minus and delete made
        // on this screen.
        List<Items> items = db.getAllItemsClothes();

        for (int i = 0; i < items.size(); i++) {
            JSONObject jsonObject1 = new JSONObject();
            try {
                // SrNo is 1-based, following the store's order.
                jsonObject1.put("SrNo", i + 1);
                jsonObject1.put("ItemCode", items.get(i).getItem_code());
                jsonObject1.put("Delivery", "");
                jsonObject1.put("ItemQty", items.get(i).getItem_qty());
                // Formatting to three decimals and parsing back avoids widening the float
                // directly. 0.4f widened is 0.4000000059604645, while this round trip sends 0.4.
                jsonObject1.put("ItemRate", Double.parseDouble(String.format(Locale.ENGLISH, "%.3f", items.get(i).getItem_price())));
                jsonObject1.put("Amount", Double.parseDouble(String.format(Locale.ENGLISH, "%.3f", items.get(i).getItem_total_price())));
                jsonObject1.put("Unit", "Pcs");
                jsonObject1.put("Service", items.get(i).getItem_type());
                arrayList.add(jsonObject1.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // These logs show the exact three values that getParams sends.
        Log.d("BookingMst", jsonObjectMst.toString());
        Log.d("BookingDtl", arrayList.toString());
        Log.d("BookingTopUp", String.valueOf(topUp));


        // Tag used to cancel the request
        String tag_json_obj = "req_booking";
        String url = "https://laundry-api.example/LaundryWebserviceTest/WebService/Booking";

        // Shown before the request is queued. Both the success path and the error path hide it.
        showpDialog();

        // Volley sends this as a form-encoded POST built from getParams.
        StringRequest sr = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {

                Log.d("response", response);
                hidepDialog();

                try {
                    JSONObject jsonObject = new JSONObject(response);
                    // A reply without Status or Msg throws, and the catch shows the exception
                    // message in a toast.
                    int status = jsonObject.getInt("Status");
                    String error = jsonObject.getString("Msg");

                    // 1 means the update succeeded, 0 is shown as invalid data, and any other
                    // value as a general error.
                    if (status == 1) {
                        // The local store is cleared only on success. On failure the edited lines
                        // stay for another try.
                        db.deleteAllItems();
                        confirm(getString(R.string.booking_update_msg));
                    } else if (status == 0) {
                        Toast.makeText(getApplicationContext(), getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(),
                            "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();

                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The dialog is hidden before the error is mapped to a message.
                hidepDialog();
                handleVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Called by Volley when it builds the body, so it reads jsonObjectMst, arrayList
                // and topUp at that moment.
                HashMap<String, String> map = new HashMap<>();
                map.put("BookingMst", jsonObjectMst.toString());
                // ArrayList.toString wraps the elements in brackets and joins them with ", ".
                // Since each element is a JSON object's text, the result reads as a JSON array.
                map.put("BookingDtl", arrayList.toString());
                // topUp is the value set in onCreate from IsRegularInvoice.
                map.put("topUp", topUp);

                return map;
            }

        };
        // Timeout of 30000 ms, which is 30 seconds, with zero retries. Volley therefore never
        // re-sends the booking on its own after a slow reply.
        sr.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the tag "req_booking" through the app-wide AppController queue.
        AppController.getInstance().addToRequestQueue(sr, tag_json_obj);
    }

    /**
     * Non-cancelable, so the only way out is the Done button.
     */
    private void confirm(String msg) {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);

        alertDialogBuilder
                .setMessage(msg)
                .setCancelable(false)
                .setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // The "historyFrag" extra is passed to MainActivity with the same string
                        // as key and value.
                        Intent intent = new Intent(UpdateAddItemsActivity.this, MainActivity.class);
                        intent.putExtra("historyFrag", "historyFrag");
                        startActivity(intent);
                        // finish and finishAffinity close this activity and the ones below it in
                        // the task that share its affinity.
                        finish();
                        finishAffinity();

                    }
                });
        alertDialogBuilder.show();
    }

    /**
     * Maps each Volley error type to a toast. TimeoutError and NoConnectionError are tested before
     * NetworkError because Volley's NoConnectionError is a subclass of NetworkError and would
     * otherwise get the network message.
     */
    private void handleVolleyError(VolleyError error) {

        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_timeout, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            // ServerError shows the same message as AuthFailureError.
            Toast.makeText(getApplicationContext(),
                    R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_network, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(),
                    R.string.error_parser, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Any other error is logged and its own message is shown.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    //Product Cart
    public class CartProductAdapter extends RecyclerView.Adapter<CartProductAdapter.ViewHolder> {

        /**
         * The same list object as the activity's cardProductList, so a remove here also changes
         * that list.
         */
        private List<CartProduct> cartProductsItems;
        private Context context;
        /**
         * Key for the delete dialog in saveStateHandler. It reuses the row's delete view id.
         */
        private static final int ID_STANDARD_DIALOG = R.id.text_delete;
        private LovelySaveStateHandler saveStateHandler;

        /**
         * context is used for the language check and to build the delete dialog.
         */
        public CartProductAdapter(Context context, List<CartProduct> cartProductsItems) {
            this.saveStateHandler = new LovelySaveStateHandler();
            this.context = context;
            this.cartProductsItems = cartProductsItems;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Rows use the row_update_add_to_cart layout.
            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_update_add_to_cart, parent, false);

            return new ViewHolder(itemView);
        }

        /**
         * Binds the row's text and sets its plus, minus and delete handlers. The handlers capture
         * this position, the row's CartProduct and the holder, and each successful change ends in
         * allCartData, which rebinds every row.
         */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {

            CartProduct cartProductList = cartProductsItems.get(position);

            // The Arabic service and item names are used only when the app language is "ar". They
            // already fall back to English at load time.
            if (LocaleHelper.getLanguage(context).equals("ar")) {

                holder.cart_item_type.setText(cartProductList.getCart_item_arabic_type());
                holder.cart_item_name.setText(cartProductList.getCart_item_arabic_name());

            } else {
                holder.cart_item_type.setText(cartProductList.getCart_item_type());
                holder.cart_item_name.setText(cartProductList.getCart_item_name());
            }

            holder.cart_product_count.setText(String.valueOf(cartProductList.getCart_item_qty()));
            // Example: a price of 0.4 and a quantity of 3 read "OMR 0.400 * 3".
            holder.cart_item_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", cartProductList.getCart_item_price()) + " * " + cartProductList.getCart_item_qty());
            // The row total is the stored "Amount", which the grand total adds up too.
            float item_total_price = cartProductList.getCart_item_total_price();
            holder.cart_item_total_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", item_total_price));

            // Seeds the holder's quantity from the row, so the buttons start from the stored
            // count.
            holder.minteger = cartProductList.getCart_item_qty();

            // Plus works only while the quantity is above 0. The new count is the displayed count
            // plus one, and the row total is recomputed as price times count, so 0.4 at 3 becomes
            // 4 and 1.600. The row is written to the store under its generate code and the list is
            // reloaded. No minimum check applies, because adding only raises the total.
            holder.cal_max.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // check if integer display bigger than 0
                    if (holder.minteger > 0) {
                        // display result
                        holder.minteger = Integer.parseInt(holder.cart_product_count.getText().toString().trim()) + 1;
                        holder.cart_product_count.setText("" + holder.minteger);

                        holder.cart_item_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", cartProductList.getCart_item_price()) + " * " + holder.minteger);
                        // Unlike the load path, the edited amount is price times quantity, so the
                        // grand total then follows the edit.
                        float item_total_price = cartProductList.getCart_item_price() * holder.minteger;
                        holder.cart_item_total_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", item_total_price));

                        Items items = new Items(cartProductList.getCart_item_generateCode(), cartProductList.getCart_item_main_id(), cartProductList.getCart_item_main_name()
                                , cartProductList.getCart_item_main_arabic_name(), cartProductList.getCart_item_type(), cartProductList.getCart_item_arabic_type(), cartProductList.getCart_item_code(), cartProductList.getCart_item_name(),
                                cartProductList.getCart_item_arabic_name(), holder.minteger, cartProductList.getCart_item_price(), item_total_price);

                        // updating row
                        db.addAllItemsClothes(items);
                        allCartData();
                    }
                }
            });

            // Minus first checks that removing one unit keeps the order at the minimum. Example:
            // grandTotal 5.0, price 0.6 and checkAmount 4.5 give 4.4, which blocks the change.
            // Otherwise it decreases only while the quantity is above 1, so a row never drops
            // below 1 this way. Removing a row needs the delete action.
            holder.cal_min.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    if (grandTotal - cartProductList.getCart_item_price() < checkAmount) {
                        Toast.makeText(UpdateAddItemsActivity.this, getString(R.string.min_amount_check) + " " + checkAmount, Toast.LENGTH_SHORT).show();
                    } else if (holder.minteger > 1) {
                        // display result
                        holder.minteger = Integer.parseInt(holder.cart_product_count.getText().toString().trim()) - 1;
                        holder.cart_product_count.setText("" + holder.minteger);

                        holder.cart_item_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", cartProductList.getCart_item_price()) + " * " + holder.minteger);
                        // Example: price 0.6 at quantity 2 gives a row total of 1.200, which is
                        // written back to the store.
                        float item_total_price = cartProductList.getCart_item_price() * holder.minteger;
                        holder.cart_item_total_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", item_total_price));

                        Items items = new Items(cartProductList.getCart_item_generateCode(), cartProductList.getCart_item_main_id(), cartProductList.getCart_item_main_name()
                                , cartProductList.getCart_item_main_arabic_name(), cartProductList.getCart_item_type(), cartProductList.getCart_item_arabic_type(), cartProductList.getCart_item_code(), cartProductList.getCart_item_name(),
                                cartProductList.getCart_item_arabic_name(), holder.minteger, cartProductList.getCart_item_price(), item_total_price);

                        // updating row
                        db.addAllItemsClothes(items);
                        allCartData();
                    }
                }
            });

            // Delete checks the whole row, price times quantity, against the minimum before asking
            // for confirmation.
            holder.text_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Example: grandTotal 6.0 and a row of 0.5 times 4 leave 4.0. If checkAmount
                    // is 4.5 the delete is refused.
                    if (grandTotal - cartProductList.getCart_item_price() * holder.minteger < checkAmount) {
                        Toast.makeText(UpdateAddItemsActivity.this, getString(R.string.min_amount_check) + " " + checkAmount, Toast.LENGTH_SHORT).show();
                    } else {
                        showStandardDialog();
                    }
                }

                // Cancel does nothing. Only the OK button removes the row.
                private void showStandardDialog() {
                    new LovelyStandardDialog(context)
                            .setTopColorRes(R.color.indigo)
                            .setButtonsColorRes(R.color.darkDeepOrange)
                            .setIcon(R.drawable.ic_delete_forever)
                            .setTitle(R.string.item_title)
                            .setInstanceStateHandler(ID_STANDARD_DIALOG, saveStateHandler)
                            .setMessage(R.string.delete_message_des)
                            .setPositiveButton(android.R.string.ok, new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {

                                    // An Items built from the generate code alone is enough to
                                    // identify the row for deleteOneItemsClothes.
                                    Items items = new Items(cartProductList.getCart_item_generateCode());
                                    // delete item from cart
                                    db.deleteOneItemsClothes(items);
                                    // Removes from the shared list at the position captured when
                                    // the row was bound, then notifies the adapter of the removal
                                    // and the shifted range.
                                    cartProductsItems.remove(position);
                                    notifyItemRemoved(position);
                                    notifyItemRangeChanged(position, cartProductsItems.size());
                                    // Reloads the list and totals from the store, so grandTotal
                                    // drops by the deleted row.
                                    allCartData();

                                }
                            })
                            .setNegativeButton(android.R.string.no, null)
                            .show();

                }
            });

        }

        @Override
        public int getItemCount() {
            // Reflects the shared list, which allCartData refills.
            return cartProductsItems.size();
        }

        /**
         * Holds the row views plus the row's working quantity.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView cart_item_name, cart_item_type;
            public TextView cal_min;
            public TextView cart_product_count, cart_item_price, cart_item_total_price;
            public TextView cal_max;
            /**
             * Starts at 0 and is set in onBindViewHolder. The plus and minus handlers update it
             * from the displayed count.
             */
            int minteger = 0;

            public TextView text_delete;

            public ViewHolder(View view) {
                super(view);

                cart_item_name = view.findViewById(R.id.cart_item_name);
                cart_item_type = view.findViewById(R.id.cart_item_type);
                cart_item_price = view.findViewById(R.id.cart_item_price);
                cart_item_total_price = view.findViewById(R.id.cart_item_total_price);

                text_delete = view.findViewById(R.id.text_delete);

                cal_min = view.findViewById(R.id.cal_min);
                cal_max = view.findViewById(R.id.cal_max);
                cart_product_count = view.findViewById(R.id.cart_product_count);

            }
        }
    }

    /**
     * The toolbar's home arrow acts as Back. Other menu items go to the superclass.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home){
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
