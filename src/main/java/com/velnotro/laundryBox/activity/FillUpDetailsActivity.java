/*
 * Collects the pickup details for a laundry order and passes them to AddItemNextActivity as a JSON
 * string. onCreate reads the order extras and requests the user's name. It then reads a stored
 * company response for location, pickup range, opening hours and delivery charges, and from there
 * requests the saved address list. Choosing an address in the spinner asks the Google Distance
 * Matrix service for the driving distance to the company. The next button checks that distance,
 * the address, the date and the opening hours before building the order object. The fields written
 * by those callbacks are what the next button reads.
 */
package com.velnotro.laundryBox.activity;

import android.app.DatePickerDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.SingleTon;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.timePicker.NormalTimePickerFragment;
import com.velnotro.laundryBox.timePicker.TodayTimePickerFragment;
import com.velnotro.laundryBox.validation.Validation;
import com.velnotro.laundryBox.volley.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Screen for choosing pickup address, date and time (and, for driver delivery, a delivery period).
 * The caller must supply the "deliveryType" and "grandTotal" extras: the first is compared with
 * equals and the second is parsed as a float.
 */
public class FillUpDetailsActivity extends ActionBarActivity implements View.OnClickListener {
    private static String TAG = FillUpDetailsActivity.class.getSimpleName();
    Toolbar mToolbar;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * Both values are in kilometres. com_range comes from the company's PickupRange and
     * getGooglePickUpKM from the last distance lookup. checkValidation compares them, and until a
     * lookup succeeds the distance stays 0.0.
     */
    double com_range = 0.0, getGooglePickUpKM = 0.0;
    Calendar calendar;
    DatePickerDialog datePicker;
    EditText pickup_date, pickup_time1;
    private Spinner spinner_pickup_address;
    /**
     * Current pickup spinner selection. spi_pickupAddress starts as "" so checkValidation can tell
     * when no address was chosen; the latitude and longitude stay null until a selection is made.
     */
    String spi_pickupAddress, spi_pickupLatitude, spi_pickupLongitude;
    /**
     * Parallel lists filled from AddressList: index i of each list belongs to the same address, so
     * a spinner position picks matching coordinates.
     */
    ArrayList<String> listAddress, listLatitude, listLongitude;
    ImageView image_add_address1;
    AppCompatButton next_button;
    TextView rules_msg, deliver_title;
    String com_latitude, com_longitude;
    ArrayAdapter<String> pickUpArrayAdapter;
    /**
     * addEdit, deliveryType, grandTotal and selectType come from the launching intent. addEdit,
     * deliveryType and selectType are forwarded unchanged to the next screen; grandTotal is added
     * to the service charge.
     */
    String addEdit, deliveryType, myFormat, selectType, grandTotal, spi_deliverHours, spi_deliverCharge;
    /**
     * flag selects the date picker's minimum-date rule. daySetDeliveryPeriod is a number of days
     * read from Minimum_Pickup_Days and is used only when flag is 1.
     */
    int flag, daySetDeliveryPeriod = 0;
    /**
     * Parallel lists from DelCharges: listDeliverHoursCharge holds the spinner labels, and the
     * other two hold the raw hours and charge at the same index.
     */
    ArrayList<String> listDeliverHoursCharge, listDeliverHours, listDeliverCharge;
    LinearLayout linear_deliver_title;
    private Spinner spinner_deliver_charge;
    private SQLiteDatabaseHandler db;
    private SessionManager session;
    private ProgressDialog pDialog;
    FrameLayout layout_cart_next;
    TextView service_charge, all_total;
    /**
     * Opening hours from the stored company response. They are parsed with the pattern HH:mm:ss on
     * submit and also passed to the time pickers.
     */
    String companyOpenTime = "", companyClosedTime = "";
    private DataStore dataStorePref;
    /**
     * serviceCharge is the chosen or lowest delivery charge, and grandTotalAll is grandTotal plus
     * that charge. Both are sent on as strings.
     */
    float serviceCharge = 0, grandTotalAll = 0;

    /**
     * Wraps the base context through LocaleHelper so resources load in the stored app language
     * before the activity is built.
     */
    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_fillup_details);
        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(this);

        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        // Not cancellable, so the user can't dismiss it and act on half-loaded lists while a
        // request is running.
        pDialog.setCancelable(false);

        dataStorePref = new DataStore(getApplicationContext());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.fillup_details));

        // getStringExtra returns null for a missing extra. deliveryType is compared with equals
        // below, and grandTotal is parsed later, so both must be present.
        deliveryType = getIntent().getStringExtra("deliveryType");
        addEdit = getIntent().getStringExtra("addEdit");
        grandTotal = getIntent().getStringExtra("grandTotal");
        selectType = getIntent().getStringExtra("selectType");
        spi_pickupAddress = "";

        calendar = Calendar.getInstance();
        // Display pattern for pickup_date: weekday, two-digit day, short month and two-digit year,
        // always formatted in English so Method.ChangeDateFormat and the parse in showDatePicker
        // read it back.
        myFormat = "EEE, dd MMM yy";
        pickup_date = (EditText) findViewById(R.id.pickup_date);
        pickup_time1 = (EditText) findViewById(R.id.pickup_time1);
        spinner_pickup_address = (Spinner) findViewById(R.id.spinner_pickup_address);
        image_add_address1 = (ImageView) findViewById(R.id.image_add_address1);
        rules_msg = (TextView) findViewById(R.id.rules_msg);
        deliver_title = (TextView) findViewById(R.id.deliver_title);
        linear_deliver_title = (LinearLayout) findViewById(R.id.linear_deliver_title);
        spinner_deliver_charge = (Spinner) findViewById(R.id.spinner_deliver_charge);
        layout_cart_next = (FrameLayout) findViewById(R.id.layout_cart_next);
        service_charge = (TextView) findViewById(R.id.service_charge);
        all_total = (TextView) findViewById(R.id.all_total);
        next_button = (AppCompatButton) findViewById(R.id.next_button);

        // With Arabic as the app language, the next button's arrow is drawn on the left to match
        // right-to-left reading.
        if (LocaleHelper.getLanguage(FillUpDetailsActivity.this).equals("ar")) {
            next_button.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_left_white, 0, 0, 0);
        }

        // Pre-fills the pickup date with today, which is also the earliest date the picker allows
        // for pickup.
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
        pickup_date.setText(sdf.format(calendar.getTime()));
        pickup_date.setOnClickListener(this);

        pickup_time1.setOnClickListener(this);
        image_add_address1.setOnClickListener(this);

        rules_msg.setText(SingleTon.getInstance().getRuleMsg());
        // Only driver delivery shows the delivery-period spinner; other types get the lowest
        // charge chosen automatically in makeJsonGetCompanyKM.
        if (!deliveryType.equals("Driver")) {
            deliver_title.setVisibility(View.GONE);
            linear_deliver_title.setVisibility(View.GONE);
        }

        next_button.setOnClickListener(this);

        // Both calls share the single progress dialog. The name request and the address request
        // started inside makeJsonGetCompanyKM run at the same time, and whichever answers first
        // hides the dialog.
        updateUserName();
        makeJsonGetCompanyKM();
    }

    /**
     * The isShowing guard lets several overlapping requests call show and dismiss without a second
     * show or a dismiss on a closed dialog.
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
     * Posts the stored mobile number, reads FullName from the JSON reply, and writes it back into
     * the local user row together with the stored mobile and userId. A reply without FullName ends
     * in a JSONException and an error toast; any Volley failure goes to handleVolleyError.
     */
    private void updateUserName() {
        HashMap<String, String> user = db.getUserDetails();
        final String clientMobileNo = user.get("mobile");
        final String clientUserId = user.get("userId");

        // Tag used to cancel the request
        String tag_string_req = "req_show_profile";

        showpDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/LaundryWebserviceTest/WebService/GetName", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    String FullName = jObj.getString("FullName");
                    // The fourth argument is passed as null; the other three rebuild the user
                    // record with the freshly fetched name.
                    db.updateUser(FullName, clientMobileNo, clientUserId, null);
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
                handleVolleyError(error);
            }
        }) {

            // Volley sends these as form fields of the POST body; the server looks the user up by
            // mobile number only.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("MobileNo", clientMobileNo);
                return params;
            }

        };

        // Adding request to request queue
        int socketTimeout = 30000;
        // A 30-second timeout with zero retries means the request is sent once; a slow server
        // produces a TimeoutError and the timeout toast rather than a repeat.
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Despite its name, this makes no network call: it parses a company response kept in
     * DataStore. It fills the company location, pickup range, minimum pickup days, opening hours
     * and delivery charges, then starts the address list request. A null or empty stored value
     * skips everything, including the address request.
     */
    private void makeJsonGetCompanyKM() {
        String get_json = dataStorePref.getDropResponse();
        if (get_json != null && get_json.length() > 0) {
            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(get_json);

                // Each company field is read only when present and non-null, so a missing one
                // keeps its default (null coordinates, range 0.0, 0 days).
                if (jsonObject.has("Company") && !jsonObject.isNull("Company")) {
                    JSONObject companyObj = jsonObject.getJSONObject("Company");
                    if (companyObj.has("X") && !companyObj.isNull("X")) {
                        com_latitude = companyObj.getString("X");
                    }
                    if (companyObj.has("Y") && !companyObj.isNull("Y")) {
                        com_longitude = companyObj.getString("Y");
                    }
                    if (companyObj.has("PickupRange") && !companyObj.isNull("PickupRange")) {
                        // PickupRange is read as a string and parsed, so a numeric string such as
                        // "15" gives a 15.0 km limit; text that isn't a number throws
                        // NumberFormatException, which is not caught here.
                        com_range = Double.parseDouble(companyObj.getString("PickupRange"));
                    }
                    if (companyObj.has("Minimum_Pickup_Days") && !companyObj.isNull("Minimum_Pickup_Days")) {
                        daySetDeliveryPeriod = companyObj.getInt("Minimum_Pickup_Days");
                    }
                }
                // These two keys are read without a presence check. If either is missing, a
                // JSONException jumps to the catch below, and makeJsonMultiAddressList is never
                // called.
                companyOpenTime = jsonObject.getString("CompanyOpenTime");
                companyClosedTime = jsonObject.getString("CompanyClosedTime");
                if (jsonObject.has("DelCharges") && !jsonObject.isNull("DelCharges")) {
                    JSONArray jsonArray = jsonObject.getJSONArray("DelCharges");

                    // The lists are recreated on each parse, so re-reading never doubles the
                    // charge options.
                    listDeliverHoursCharge = new ArrayList<String>();
                    listDeliverHours = new ArrayList<String>();
                    listDeliverCharge = new ArrayList<String>();
                    if (jsonArray.length() > 0) {
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObj = jsonArray.getJSONObject(i);

                            if ((jsonObj.has("DeliveryPeriod") && !jsonObj.isNull("DeliveryPeriod")) ||
                                    (jsonObj.has("Charge") && !jsonObj.isNull("Charge"))) {
                                // Builds labels such as "24 Hours - 1.500 Charge" while the raw
                                // hours and charge go into the parallel lists at the same index.
                                listDeliverHoursCharge.add(jsonObj.getString("DeliveryPeriod") + " Hours - " + jsonObj.getString("Charge") + " Charge");
                                listDeliverHours.add(jsonObj.getString("DeliveryPeriod"));
                                listDeliverCharge.add(jsonObj.getString("Charge"));
                            }
                        }
                        // Driver delivery lets the user pick a period from the spinner, whose
                        // listener sets the charge. Any other type takes the lowest charge at
                        // once.
                        if (deliveryType.equals("Driver")) {
                            addSpinnerDeliverCharge();
                        } else {
                            // Lowest charge, compared as numbers
                            serviceCharge = Float.parseFloat(Collections.min(listDeliverCharge,
                                    (a, b) -> Float.compare(Float.parseFloat(a), Float.parseFloat(b))));
                            // Example: charges "10" and "9.500" give 9.5 (a string comparison
                            // would have picked "10"). With grandTotal "5", the totals show as
                            // "OMR 9.500" and "OMR 14.500".
                            grandTotalAll = Float.parseFloat(grandTotal) + serviceCharge;
                            service_charge.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", serviceCharge));
                            all_total.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", grandTotalAll));
                        }
                    } else {
                        // An empty DelCharges array leaves the charge lists empty and
                        // serviceCharge at 0; only this toast signals it.
                        Toast.makeText(getApplicationContext(), "Nothing DelCharges", Toast.LENGTH_SHORT).show();
                    }
                }

                // The address list is requested only after the company location is known, because
                // choosing an address immediately looks up the distance to com_latitude and
                // com_longitude.
                makeJsonMultiAddressList();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Posts the mobile number and builds the pickup address spinner from AddressList. An empty
     * list instead shows the add-address icon and a dialog that opens AddEditAddressActivity with
     * request code 101. A reply without AddressList changes nothing beyond hiding the progress
     * dialog.
     */
    private void makeJsonMultiAddressList() {
        HashMap<String, String> user = db.getUserDetails();
        final String clientMobileNo = user.get("mobile");

        // Tag used to cancel the request
        String tag_string_req = "req_all_address";

        showpDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/LaundryWebserviceTest/WebService/AddressList", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();
                try {
                    JSONObject jsonObject = new JSONObject(response);
                    if (response != null && response.length() > 0) {
                        // The three lists are rebuilt on each response, so reloading after adding
                        // an address replaces the old entries rather than appending to them.
                        if (jsonObject.has("AddressList") && !jsonObject.isNull("AddressList")) {
                            JSONArray jsonArray = jsonObject.getJSONArray("AddressList");
                            listAddress = new ArrayList<String>();
                            listLatitude = new ArrayList<String>();
                            listLongitude = new ArrayList<String>();
                            if (jsonArray.length() > 0) {
                                // The add-address icon is hidden whenever at least one address
                                // exists, and shown again only by an empty list.
                                image_add_address1.setVisibility(View.GONE);
                                for (int i = 0; i < jsonArray.length(); i++) {
                                    JSONObject jsonObj = jsonArray.getJSONObject(i);
                                    if ((jsonObj.has("AddressTitle") && !jsonObj.isNull("AddressTitle")) ||
                                            (jsonObj.has("Latitude") && !jsonObj.isNull("Latitude")) ||
                                            (jsonObj.has("Longitude") && !jsonObj.isNull("Longitude"))) {

                                        if (jsonObj.getString("DefaultAddress").equals("true")) {
                                            listAddress.add(jsonObj.getString("AddressTitle"));
                                            listLatitude.add(jsonObj.getString("Latitude"));
                                            listLongitude.add(jsonObj.getString("Longitude"));
                                        } else {
                                            listAddress.add(jsonObj.getString("AddressTitle"));
                                            listLatitude.add(jsonObj.getString("Latitude"));
                                            listLongitude.add(jsonObj.getString("Longitude"));
                                        }
                                    }
                                }
                                // Binding the adapter causes the spinner to report its first
                                // entry, which sets the pickup selection and starts the distance
                                // lookup without user action.
                                addSpinnerPickUpAddress();
                            } else {
                                image_add_address1.setVisibility(View.VISIBLE);
                                AlertDialog.Builder dialog = new AlertDialog.Builder(FillUpDetailsActivity.this);
                                dialog.setMessage(R.string.add_message_des);
                                dialog.setPositiveButton(getString(R.string.add_address), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        Intent i = new Intent(getApplicationContext(),
                                                AddEditAddressActivity.class);
                                        // Request code 101 is the one onActivityResult checks
                                        // before reloading the name and the address list.
                                        startActivityForResult(i, 101);
                                    }
                                });
                                dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                });
                                dialog.show();
                            }
                        }
                    } else {
                        hidepDialog();
                        Toast.makeText(getApplicationContext(), getString(R.string.not_data_found), Toast.LENGTH_SHORT).show();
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
                hidepDialog();
                handleVolleyError(error);
            }
        }) {

            // Same form parameter as the name request: the server identifies the user by mobile
            // number.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting parameters
                Map<String, String> params = new HashMap<String, String>();
                params.put("MobileNo", clientMobileNo);
                return params;
            }

        };

        // Adding request to request queue
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Maps each Volley error type to a localized toast and closes the progress dialog.
     * TimeoutError and NoConnectionError are tested first because NoConnectionError is a subclass
     * of NetworkError and would otherwise get the generic network message.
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
            // Unrecognised errors are logged through VolleyLog and their raw message is shown as
            // the toast text.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * One handler serves the date field, the time field, the next button and the add-address icon,
     * told apart by view id.
     */
    @Override
    public void onClick(View view) {
        // sdf is used only to log the computed delivery moment; sdf2 produces today's date as
        // yyyy-MM-dd for comparison with the chosen pickup date.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH);
        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
        Date date = null;
        Calendar cal = null;
        // All outgoing values start as "". For non-driver delivery the delivery fields therefore
        // stay empty strings in the JSON sent on.
        String pickUpDate = "", pickUpTime1 = "", pickUpAddress = "", pickUpLatitude = "", pickUpLongitude = "",
                deliverDate = "", deliverTime1 = "", deliverTime2 = "", deliverAddress = "", deliverLatitude = "", deliverLongitude = "";
        switch (view.getId()) {
            case R.id.pickup_date:
                // flag 0 tells showDatePicker to apply the pickup rule: no day before today.
                flag = 0;
                showDatePicker();
                break;
            case R.id.pickup_time1:
                // When the pickup date is today, TodayTimePickerFragment gets the opening hours;
                // for any other day, NormalTimePickerFragment gets them plus chooseTime "pickUp".
                // Both use the framework fragment manager, not the support one.
                if (Method.ChangeDateFormat(pickup_date.getText().toString()).equals(sdf2.format(Calendar.getInstance().getTime()))) {
                    Bundle b = new Bundle();
                    b.putString("companyOpenTime", companyOpenTime);
                    b.putString("companyClosedTime", companyClosedTime);
                    android.app.DialogFragment newFragment = new TodayTimePickerFragment();
                    newFragment.setArguments(b);
                    newFragment.show(getFragmentManager(), "TimePicker");
                } else {
                    Bundle b = new Bundle();
                    b.putString("chooseTime", "pickUp");
                    b.putString("companyOpenTime", companyOpenTime);
                    b.putString("companyClosedTime", companyClosedTime);
                    android.app.DialogFragment newFragment = new NormalTimePickerFragment();
                    newFragment.setArguments(b);
                    newFragment.show(getFragmentManager(), "TimePicker");
                }
                break;
            case R.id.next_button:
                // Without a connection, the alert is shown and nothing else runs, so no validation
                // dialogs pile up behind it.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(FillUpDetailsActivity.this, getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);
                    return;
                }
                // Everything up to the catch at the end runs inside one try. A
                // NullPointerException anywhere in it, such as from pickup fields never set
                // because no address was selected, leads to the add-address prompt.
                try {
                    Log.d("A1 comRange", String.valueOf(com_range));
                    Log.d("A1 googlePickUpKM", String.valueOf(getGooglePickUpKM));
                    Log.d("A1 pickUpAddress", spi_pickupAddress);
                    Log.d("A1 pickUpLatitude", spi_pickupLatitude);
                    Log.d("A1 pickUpLongitude", spi_pickupLongitude);
                    // checkValidation shows its own dialogs or toasts, so returning here needs no
                    // further message.
                    if (checkValidation() == false) {
                        return;
                    }
                    pickUpDate = Method.ChangeDateFormat(pickup_date.getText().toString());
                    pickUpTime1 = Method.ChangeTime2Format(pickup_time1.getText().toString());
                    pickUpAddress = spi_pickupAddress;
                    pickUpLatitude = spi_pickupLatitude;
                    pickUpLongitude = spi_pickupLongitude;
                    // For driver delivery, the delivery moment is computed and the pickup address
                    // is reused as the delivery address.
                    if (deliveryType.equals("Driver")) {
                        Log.d("A1 deliverHours", spi_deliverHours);
                        Log.d("A1 deliverCharge", spi_deliverCharge);
                        try {
                            // Delivery is the pickup moment plus the chosen delivery hours
                            String newDate = pickUpDate + " " + pickUpTime1;
                            // The pickup date and time are joined as "yyyy-MM-dd HH:mm:ss", so
                            // Method.ChangeDateFormat and Method.ChangeTime2Format must return
                            // those two parts for the parse to succeed.
                            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(newDate);
                            cal = Calendar.getInstance();
                            cal.setTime(date);

                            // Adding hours lets Calendar roll into the next day. Example: pickup
                            // at 18:00:00 with a 10-hour period gives the next day's date and a
                            // delivery time of 04:00:00.
                            cal.add(Calendar.HOUR_OF_DAY, Integer.parseInt(spi_deliverHours));
                            Log.d("A1 deliverDateTime", sdf.format(cal.getTime()));

                            SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                            deliverDate = format.format(cal.getTime());
                            format = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                            deliverTime1 = format.format(cal.getTime());
                            // Delivery is given as a single moment, so the end time is always sent
                            // empty.
                            deliverTime2 = "";
                        } catch (ParseException e) {
                            e.printStackTrace();
                            // If the parse fails, the delivery fields become null. JSONObject.put
                            // with a null value removes the key, so the order JSON then has no
                            // DeliDate, DeliTime or DeliEndTime.
                            deliverDate = null;
                            deliverTime1 = null;
                            deliverTime2 = null;
                        }
                        deliverAddress = spi_pickupAddress;
                        deliverLatitude = spi_pickupLatitude;
                        deliverLongitude = spi_pickupLongitude;
                    }
                    Log.d("A1 pickUpDate", pickUpDate);
                    Log.d("A1 pickUpTime1", pickUpTime1);
                    Log.d("A1 pickUpTime2", "");
                    Log.d("A1 pickUpAddress", pickUpAddress);
                    Log.d("A1 pickUpLatitude", pickUpLatitude);
                    Log.d("A1 pickUpLongitude", pickUpLongitude);
                    Log.d("A1 deliverDate", deliverDate);
                    Log.d("A1 deliverTime1", deliverTime1);
                    Log.d("A1 deliverTime2", deliverTime2);
                    Log.d("A1 deliverAddress", deliverAddress);
                    Log.d("A1 deliverLatitude", deliverLatitude);
                    Log.d("A1 deliverLongitude", deliverLongitude);
                    Log.d("A1 deliveryType", deliveryType);

                    // Key names are what AddItemNextActivity receives in "jsonObjectHome". InvNo
                    // and PickupEndTime are always sent empty from this screen.
                    JSONObject objHome = new JSONObject();
                    try {
                        objHome.put("InvNo", "");
                        objHome.put("PickupDate", pickUpDate);
                        objHome.put("PickupTime", pickUpTime1);
                        objHome.put("PickupEndTime", "");
                        objHome.put("AddressTitlePickUp", pickUpAddress);
                        objHome.put("LatitudePickUp", pickUpLatitude);
                        objHome.put("LongitudePickUp", pickUpLongitude);
                        objHome.put("DeliDate", deliverDate);
                        objHome.put("DeliTime", deliverTime1);
                        objHome.put("DeliEndTime", deliverTime2);
                        objHome.put("AddressTitleDel", deliverAddress);
                        objHome.put("LatitudeDel", deliverLatitude);
                        objHome.put("LongitudeDel", deliverLongitude);
                        objHome.put("DeliveryType", deliveryType);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                    // Pickup time must fall within the company's opening hours
                    SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                    Date date1 = null;
                    Date date2, date3;
                    try {
                        // Open, close and pickup times are all parsed as time of day with the same
                        // pattern, so the comparison ignores the date. A value in another format
                        // throws ParseException, which is printed, and nothing happens.
                        date1 = dateFormat.parse(companyOpenTime);
                        date2 = dateFormat.parse(companyClosedTime);
                        date3 = dateFormat.parse(Method.ChangeTime2Format(pickup_time1.getText().toString()));
                        // Opening time is inclusive and closing time exclusive. With 08:00:00 to
                        // 20:00:00, a pickup at 08:00:00 passes and one at 20:00:00 does not.
                        if (!date3.before(date1) && date3.before(date2)) {
                            Intent intent = new Intent(getApplicationContext(),
                                    AddItemNextActivity.class);
                            intent.putExtra("addEdit", addEdit);
                            intent.putExtra("deliveryType", deliveryType);
                            intent.putExtra("jsonObjectHome", objHome.toString());
                            // Totals are passed as strings from the float fields, so the next
                            // screen receives values like "14.5" rather than the three-decimal
                            // display text.
                            intent.putExtra("serviceCharge", String.valueOf(serviceCharge));
                            intent.putExtra("grandTotal", String.valueOf(grandTotalAll));
                            intent.putExtra("selectType", selectType);
                            startActivity(intent);
                        } else {
                            AlertDialog.Builder dialog = new AlertDialog.Builder(FillUpDetailsActivity.this);
                            // The rejection message shows the hours through
                            // Method.ChangeTime4Format rather than as the raw HH:mm:ss values.
                            dialog.setMessage("Booking is open between " + Method.ChangeTime4Format(companyOpenTime)
                                    + " to " + Method.ChangeTime4Format(companyClosedTime));
                            dialog.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.cancel();
                                }
                            });
                            dialog.show();
                        }
                    } catch (ParseException e) {
                        e.printStackTrace();
                    }
                } catch (NullPointerException e) {
                    AlertDialog.Builder dialog = new AlertDialog.Builder(FillUpDetailsActivity.this);
                    dialog.setMessage(R.string.add_message_des);
                    dialog.setPositiveButton(getString(R.string.add_address), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent i = new Intent(getApplicationContext(),
                                    AddEditAddressActivity.class);
                            startActivityForResult(i, 101);
                        }
                    });
                    dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    dialog.show();
                }
                break;
            case R.id.image_add_address1:
                // Opens the address editor directly; onActivityResult reloads the list when the
                // editor reports a change.
                Intent i = new Intent(getApplicationContext(),
                        AddEditAddressActivity.class);
                startActivityForResult(i, 101);
                break;
        }
    }

    /**
     * Builds the date picker on the shared calendar field, so it opens on the last chosen date.
     * flag decides the minimum date: flag 0 allows nothing before now, and flag 1 allows nothing
     * earlier than the pickup date plus daySetDeliveryPeriod days.
     */
    private void showDatePicker() {
        datePicker = new DatePickerDialog(FillUpDetailsActivity.this, new DatePickerDialog.OnDateSetListener() {
            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                // Writing into the shared calendar keeps the chosen day for the next time the
                // picker opens.
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                // Only the pickup date field is written when flag is 0; other flag values leave
                // the visible fields untouched.
                if (flag == 0) {
                    pickup_date.setText(sdf.format(calendar.getTime()));
                    SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.ENGLISH);
                    // Choosing today replaces any earlier time with the wrong_time text in red.
                    // This forces a new pick through the today picker, and checkValidation refuses
                    // that placeholder text.
                    if (Method.ChangeDateFormat(pickup_date.getText().toString()).equals(sdf2.format(Calendar.getInstance().getTime()))) {
                        pickup_time1.setText(getString(R.string.wrong_time));
                        pickup_time1.setTextColor(Color.parseColor("#FF0000"));
                    }
                }
            }
        }, calendar
                .get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar
                .get(Calendar.DAY_OF_MONTH));
        if (flag == 0) {
            try {
                // Uses the current moment, so today stays selectable while every earlier day is
                // disabled. setMinDate can throw IllegalArgumentException, which is caught here.
                datePicker.getDatePicker().setMinDate(new Date().getTime());
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
        } else if (flag == 1) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat(myFormat, Locale.ENGLISH);
                // The minimum is the parsed pickup date plus days converted to milliseconds.
                // Example: 2 days adds 2 × 86,400,000 = 172,800,000 ms.
                datePicker.getDatePicker().setMinDate(sdf.parse(pickup_date.getText().toString()).getTime() + daySetDeliveryPeriod * 24 * 60 * 60 * 1000);
            } catch (ParseException | IllegalArgumentException e) {
                e.printStackTrace();
            }
        }
        datePicker.show();
    }

    /**
     * Fills the delivery-period spinner with the labels from DelCharges. Each selection stores the
     * matching hours and charge and recomputes both totals. The adapter is kept in
     * pickUpArrayAdapter, the same field the address spinner later reuses.
     */
    private void addSpinnerDeliverCharge() {
        // Creating adapter for spinner
        pickUpArrayAdapter = new ArrayAdapter<String>(FillUpDetailsActivity.this,
                R.layout.spinner_item, listDeliverHoursCharge);

        // Drop down layout style
        pickUpArrayAdapter
                .setDropDownViewResource(R.layout.spinner_item);

        // attaching data adapter to spinner
        spinner_deliver_charge.setAdapter(pickUpArrayAdapter);
        spinner_deliver_charge
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        // The position indexes listDeliverHours and listDeliverCharge directly;
                        // this depends on the three charge lists being built in step.
                        spi_deliverHours = String.valueOf(listDeliverHours.get(position));
                        spi_deliverCharge = String.valueOf(listDeliverCharge.get(position));

                        serviceCharge = Float.parseFloat(spi_deliverCharge);
                        // Example: grandTotal "5" with a selected charge "2.250" shows "OMR 2.250"
                        // and "OMR 7.250".
                        grandTotalAll = Float.parseFloat(grandTotal) + serviceCharge;
                        service_charge.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", serviceCharge));
                        all_total.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", grandTotalAll));
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    /**
     * Binds the address titles to the pickup spinner and, on each selection, records the title and
     * its coordinates, then looks up the driving distance to the company.
     */
    private void addSpinnerPickUpAddress() {
        // Creating adapter for spinner
        pickUpArrayAdapter = new ArrayAdapter<String>(FillUpDetailsActivity.this,
                R.layout.spinner_item, listAddress);

        // Drop down layout style
        pickUpArrayAdapter
                .setDropDownViewResource(R.layout.spinner_item);

        // attaching data adapter to spinner
        spinner_pickup_address.setAdapter(pickUpArrayAdapter);
        spinner_pickup_address
                .setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                    public void onItemSelected(AdapterView<?> parent,
                                               View view, int position, long id) {
                        spi_pickupAddress = parent.getItemAtPosition(position).toString();
                        // Coordinates come from the parallel lists by position, while the title is
                        // read back from the adapter at that position.
                        spi_pickupLatitude = String.valueOf(listLatitude.get(position));
                        spi_pickupLongitude = String.valueOf(listLongitude.get(position));
                        // Each new address starts another lookup. Until its reply arrives,
                        // getGooglePickUpKM still holds the previous address's distance.
                        makeJsonCheckPickUpKM();
                    }

                    public void onNothingSelected(AdapterView<?> parent) {

                    }
                });
    }

    /**
     * Requests a Distance Matrix route by car from the selected pickup point to the company
     * location and stores the first element's distance in kilometres. A status other than OK keeps
     * the previous distance and shows a no-data toast; JSON errors are only printed.
     */
    private void makeJsonCheckPickUpKM() {
        // Origin is the pickup address and destination is the company, so the route measured runs
        // toward the company.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + spi_pickupLatitude + "," + spi_pickupLongitude + "&destinations=" + com_latitude + "," + com_longitude + "&mode=driving&language=en-EN&sensor=false&key=YOUR_GOOGLE_API_KEY";

        // Logged without the API key
        Log.d(TAG, url.substring(0, url.indexOf("&key=")));
        showpDialog();

        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null,
                new Response.Listener<JSONObject>() {

                    @Override
                    public void onResponse(JSONObject response) {
                        hidepDialog();
                        try {
                            String resp = response.getString("status");
                            if (resp.equals("OK")) {
                                JSONObject distanceObj = response.getJSONArray("rows")
                                        .getJSONObject(0).getJSONArray("elements").getJSONObject(0).getJSONObject("distance");

                                // The value is in metres; the text may be in metres too, or hold separators
                                getGooglePickUpKM = distanceObj.getDouble("value") / 1000;
                            } else {
                                Toast.makeText(getApplicationContext(), getString(R.string.not_data_found), Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        });

        // Adding request to request queue
        int socketTimeout = 30000;
        RetryPolicy policy = new DefaultRetryPolicy(socketTimeout, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT);
        jsonObjReq.setRetryPolicy(policy);
        // Queued without a tag, unlike the two POST requests, which are tagged.
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Runs every check, even after one fails, and combines them into one result, so several
     * dialogs or toasts can appear together. Only the range and address checks show dialogs; the
     * empty date and time checks fail silently.
     */
    private boolean checkValidation() {
        boolean ret = true;

        // The distance must be strictly below the range. With a 10 km range, 9.8 km passes and
        // 10.0 km fails; with range and distance both 0.0, this check fails.
        if (getGooglePickUpKM >= com_range) {  //com_range given by company
            AlertDialog.Builder dialog = new AlertDialog.Builder(FillUpDetailsActivity.this);
            dialog.setMessage(getString(R.string.pc_address_within) + " " + com_range + " " + getString(R.string.km));
            dialog.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
            ret = false;
        }

        // An empty address means no spinner selection has been made, so the user is offered the
        // address editor.
        if (spi_pickupAddress.equals("")) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(FillUpDetailsActivity.this);
            dialog.setMessage(R.string.add_message_des);
            dialog.setPositiveButton(getString(R.string.add_address), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent i = new Intent(getApplicationContext(),
                            AddEditAddressActivity.class);
                    startActivityForResult(i, 101);
                }
            });
            dialog.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.cancel();
                }
            });
            dialog.show();
            ret = false;
        }
        if (!Validation.hasText(pickup_date)) ret = false;
        if (!Validation.hasText(pickup_time1)) ret = false;

        // Rejects the placeholder text that showDatePicker puts in the time field when today is
        // chosen.
        if (pickup_time1.getText().toString().equals(getString(R.string.wrong_time))) {
            Toast.makeText(getApplicationContext(), getString(R.string.not_select_previous_current_time) + "\n" + getString(R.string.correct_pickup_start_time), Toast.LENGTH_LONG).show();
            ret = false;
        }

        return ret;
    }

    /**
     * Handles the return from the address editor, started with code 101 from any of three places.
     * The name and address list are reloaded only when the editor returns an "addEditAddress"
     * extra.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 101) {
            try {
                // Backing out of the editor can deliver null data; the catch below absorbs the
                // resulting NullPointerException and nothing is reloaded.
                if (data.getStringExtra("addEditAddress") != null) {
                    updateUserName();
                    makeJsonMultiAddressList();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow behaves like the back button, returning to the previous screen
        // without saving anything.
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
