/*
 * Collects a laundry booking from values handed over in the launching Intent, plus the locally
 * stored user and cart items, and posts it to a web service once the user ticks the terms
 * checkbox. onCreate copies the intent extras and user details into fields. onClick picks a
 * payment path from selectType, deliveryType and the wallet balance held by SingleTon. makeBooking
 * then builds one master JSON object and one JSON string per cart row and sends them as form
 * parameters. When the total is larger than the balance, dialogPaymentMode offers payment modes
 * instead, and its first mode fetches a localized recharge message. Both network callbacks hide
 * the shared progress dialog and pass failures to handleVolleyError.
 */
package com.velnotro.laundryBox.activity;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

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
import com.android.volley.toolbox.StringRequest;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.SingleTon;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.model.Items;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class AddItemNextActivity extends ActionBarActivity implements View.OnClickListener {

    Toolbar mToolbar;
    /**
     * Filled from Intent extras in onCreate; jsonObjectHome is JSON text whose pickup, delivery
     * and invoice keys makeBooking copies into the booking.
     */
    String clientUserId, clientName, serviceCharge, grandTotal, selectType, jsonObjectHome;
    String deliveryType, addEdit, attachName, attachURL;
    private SessionManager session;
    /**
     * One non-cancelable progress dialog shared by both requests; showpDialog and hidepDialog
     * check isShowing first, so calling either twice in a row does no harm.
     */
    private ProgressDialog pDialog;
    Button btn_confirm;
    TextView terms_of_service;
    CheckBox checkBox;
    String bookingMsg = "";
    private DataStore dataStorePref;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    private SQLiteDatabaseHandler db;
    Context context = this;
    double rewardPoint = 0.5;
    private static String TAG = AddItemNextActivity.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before any resource lookup, so strings and layouts resolve in the
        // language LocaleHelper has stored.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.add_item_next_activity);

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
        getSupportActionBar().setTitle(getString(R.string.booking));

        checkBox = (CheckBox) findViewById(R.id.checkBox);
        terms_of_service = findViewById(R.id.terms_of_service);
        btn_confirm = findViewById(R.id.btn_confirm);
        terms_of_service.setOnClickListener(this);
        btn_confirm.setOnClickListener(this);

        // getStringExtra returns null for a missing extra, so the launcher must supply these
        // values. onClick calls equals on selectType and deliveryType, and makeBooking parses
        // grandTotal and jsonObjectHome.
        addEdit = getIntent().getStringExtra("addEdit");
        deliveryType = getIntent().getStringExtra("deliveryType");
        jsonObjectHome = getIntent().getStringExtra("jsonObjectHome");
        serviceCharge = getIntent().getStringExtra("serviceCharge");
        grandTotal = getIntent().getStringExtra("grandTotal");
        selectType = getIntent().getStringExtra("selectType");

        // The local user row supplies userId and name, which makeBooking sends as PartyId and
        // PartyName.
        final HashMap<String, String> user = db.getUserDetails();
        clientUserId = user.get("userId");
        clientName = user.get("name");
    }

    @Override
    public void onClick(View view) {
        // Confirm is ignored (apart from a toast) until the terms checkbox is ticked; only then is
        // a payment path chosen.
        switch (view.getId()) {
            case R.id.btn_confirm:
                if (checkBox.isChecked()) {
                    // Example: selectType "normal" with deliveryType "Driver", grandTotal "12.5"
                    // and balance 10.0 gives 12.5 > 10, so the mode dialog opens. With balance 15
                    // the booking goes out as makeBooking("1", "Wallet"). A non-Driver "normal"
                    // booking skips the balance check and goes out as "0", "Pending".
                    if (selectType.equals("normal")) {
                        if (!deliveryType.equals("Driver")) {
                            makeBooking("0", "Pending");
                        } else {
                            float currentBalance = SingleTon.getInstance().getBalance();
                            // The comparison is strict, so a balance exactly equal to the total is
                            // still paid from the wallet; a non-numeric grandTotal makes
                            // parseFloat throw NumberFormatException.
                            if (Float.parseFloat(grandTotal) > currentBalance) {
                                dialogPaymentMode();
                            } else {
                                makeBooking("1", "Wallet");
                            }
                        }
                    } else if (selectType.equals("boxWithCharge")) {
                        float currentBalance = SingleTon.getInstance().getBalance();
                        if (Float.parseFloat(grandTotal) > currentBalance) {
                            dialogPaymentMode();
                        } else {
                            makeBooking("1", "Wallet");
                        }
                    } else {
                        makeBooking("0", "Pending");
                    }
                } else {
                    Toast.makeText(AddItemNextActivity.this, getString(R.string.select_ts), Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.terms_of_service:
                // The terms page opens only when a connection is detected; otherwise an error
                // alert is shown instead.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(AddItemNextActivity.this,
                            getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);
                } else {
                    startActivity(new Intent(AddItemNextActivity.this, TermsOfService.class));
                }
                break;
        }
    }

    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void dialogPaymentMode() {

        final Dialog dialog = new Dialog(AddItemNextActivity.this);
        dialog.setContentView(R.layout.dialog_mode);
        dialog.setCancelable(false);

        TextView title = (TextView) dialog.findViewById(R.id.dialog_confirm_title);
        // On API 21 and above the title view inside the layout is shown; on older versions the
        // dialog's own window title carries the text and the layout title is hidden.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            title.setVisibility(View.VISIBLE);
        } else {
            dialog.setTitle(getString(R.string.select_mode));
            title.setVisibility(View.GONE);
        }

        RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_confirm);
        final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
        final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);

        TextView textCancel = (TextView) dialog.findViewById(R.id.text_cancel);
        TextView textSave = (TextView) dialog.findViewById(R.id.text_save);

        textCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        textSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The first mode closes the dialog and loads the recharge message, and the second
                // only shows a toast. With neither checked, the dialog stays open and asks the
                // user to choose.
                if (radio1.isChecked()) {
                    dialog.dismiss();
                    rechargeMessage();
                } else if (radio2.isChecked()) {
                    dialog.dismiss();
                    Toast.makeText(getApplicationContext(), "Coming Soon", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getApplicationContext(), getString(R.string.select_mode), Toast.LENGTH_SHORT).show();
                }
            }
        });
        dialog.show();
    }

    /**
     * Sends a GET with no body; the reply must hold a MsgTemp object with Msg_Eng and Msg_Arb
     * strings.
     */
    private void rechargeMessage() {
        showpDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET, "https://laundry-service.example/LaundryWebserviceTest/WebService/RechargeMessage", null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        hidepDialog();
                        try {
                            JSONObject jsonObject = response.getJSONObject("MsgTemp");
                            String currentLanguage = LocaleHelper.getLanguage(getApplicationContext());
                            // Only the language code "en" picks the English text; every other
                            // stored language gets the Msg_Arb field.
                            if (currentLanguage.equals("en"))
                                alertMsg(jsonObject.getString("Msg_Eng"));
                            else
                                alertMsg(jsonObject.getString("Msg_Arb"));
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
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    private void alertMsg(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        dialog.show();
    }

    /**
     * topUp is "1" on wallet payments and "0" otherwise; paymentModeId is "Wallet" or "Pending".
     * The master Status field is "Pending" in both cases.
     */
    private void makeBooking(final String topUp, final String paymentModeId) {

        final JSONObject jObjBM = new JSONObject();
        try {
            // getString throws JSONException for a missing key, which stops the copying at that
            // key; the exception is only printed and the object is still sent with the keys filled
            // so far.
            JSONObject jsonObject = new JSONObject(jsonObjectHome);
            jObjBM.put("InvNo", jsonObject.getString("InvNo"));
            jObjBM.put("PartyId", clientUserId);
            jObjBM.put("PartyName", clientName);
            jObjBM.put("Status", "Pending");
            jObjBM.put("PickupDate", jsonObject.getString("PickupDate"));
            jObjBM.put("PickupTime", jsonObject.getString("PickupTime"));
            jObjBM.put("PickupEndTime", jsonObject.getString("PickupEndTime"));
            jObjBM.put("AddressTitlePickUp", jsonObject.getString("AddressTitlePickUp"));
            jObjBM.put("LatitudePickUp", jsonObject.getString("LatitudePickUp"));
            jObjBM.put("LongitudePickUp", jsonObject.getString("LongitudePickUp"));
            jObjBM.put("DeliDate", jsonObject.getString("DeliDate"));
            jObjBM.put("DeliTime", jsonObject.getString("DeliTime"));
            jObjBM.put("DeliEndTime", jsonObject.getString("DeliEndTime"));
            jObjBM.put("AddressTitleDel", jsonObject.getString("AddressTitleDel"));
            jObjBM.put("LatitudeDel", jsonObject.getString("LatitudeDel"));
            jObjBM.put("LongitudeDel", jsonObject.getString("LongitudeDel"));
            jObjBM.put("DeliveryType", jsonObject.getString("DeliveryType"));
            jObjBM.put("Delivery", "Folded");
            jObjBM.put("ServiceCharge", serviceCharge);
            // TotalAmount is sent as a number parsed from grandTotal, while ServiceCharge is
            // passed through as the string received.
            jObjBM.put("TotalAmount", Double.parseDouble(grandTotal));
            jObjBM.put("PaymentModeId", paymentModeId);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // Each detail row is stored as its own JSON string; ArrayList.toString joins them as
        // "[{...}, {...}]", which is the array text sent as BookingDtl.
        final ArrayList<String> jObjBDArray = new ArrayList<>();
        List<Items> allProduct = db.getAllItemsClothes();
        for (int i = 0; i < allProduct.size(); i++) {
            JSONObject jObjBD = new JSONObject();
            try {
                // Row numbers are 1-based, so the first cart item has SrNo 1.
                jObjBD.put("SrNo", i + 1);
                jObjBD.put("ItemCode", allProduct.get(i).getItem_code());
                jObjBD.put("Delivery", "");
                jObjBD.put("ItemQty", allProduct.get(i).getItem_qty());
                // Rounds through float to three decimals, for example a price of 1.23456 becomes
                // "1.235" and then 1.235. Locale.ENGLISH keeps a '.' decimal point so that
                // parseDouble succeeds even when the app runs in another language.
                jObjBD.put("ItemRate", Double.parseDouble(String.format(Locale.ENGLISH, "%.3f", Float.valueOf(allProduct.get(i).getItem_price()))));
                jObjBD.put("Amount", Double.parseDouble(String.format(Locale.ENGLISH, "%.3f", Float.valueOf(allProduct.get(i).getItem_total_price()))));
                jObjBD.put("Unit", "Pcs");
                jObjBD.put("Service", allProduct.get(i).getItem_type());
                jObjBDArray.add(jObjBD.toString());
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        // Logs the exact payload that getParams sends below.
        Log.d("BookingMst", jObjBM.toString());
        Log.d("BookingDtl", jObjBDArray.toString());
        Log.d("BookingTopUp", topUp);

        showpDialog();
        StringRequest stringRequest = new StringRequest(Request.Method.POST, "https://laundry-service.example/LaundryWebserviceTest/WebService/Booking",
                new Response.Listener<String>() {
                    @Override
                    public void onResponse(String response) {
                        Log.d("response", response);
                        hidepDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // Msg is read before Status is checked, so a reply lacking Msg goes to
                            // the catch block and shows an "Error:" toast even when Status is 1.
                            int success = jObj.getInt("Status");
                            String message = jObj.getString("Msg");
                            // On success the local cart table is emptied so the booked items are
                            // not sent again, and the pickup scheduling screen opens; otherwise
                            // the server's message is shown.
                            if (success == 1) {
                                db.deleteAllItems();
                                startActivity(new Intent(getApplicationContext(), SchedulePickupActivity.class));
                            } else {
                                Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        }) {
            // Volley sends these three fields as the form-encoded POST body; the JSON objects
            // above are built before this runs and are read here through the captured final
            // references.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<String, String>();
                params.put("BookingMst", jObjBM.toString());
                params.put("BookingDtl", jObjBDArray.toString());
                params.put("topUp", topUp);
                return params;
            }
        };
        // Adding request to request queue
        stringRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Queued under the tag "req_booking".
        AppController.getInstance().addToRequestQueue(stringRequest, "req_booking");

    }

    /**
     * The Done button opens MainActivity with a historyFrag extra. It then finishes this activity
     * and, through finishAffinity, the activities below it in the task that share its affinity, so
     * Back does not return to the booking flow.
     */
    private void confirm(String msg) {
        AlertDialog.Builder dialog = new AlertDialog.Builder(this);
        dialog.setMessage(msg);
        dialog.setCancelable(false);
        dialog.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(AddItemNextActivity.this, MainActivity.class);
                intent.putExtra("historyFrag", "historyFrag");
                startActivity(intent);
                finish();
                finishAffinity();
            }
        });
        dialog.show();
    }

    /**
     * The order of checks matters: in Volley NoConnectionError is a subclass of NetworkError, so
     * it must be tested first to get the timeout message rather than the network one. Each branch
     * hides the dialog again, which the isShowing guard makes harmless.
     */
    private void handleVolleyError(VolleyError error) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(), R.string.error_timeout, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(), R.string.error_parser, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Any other error type is logged and its raw message shown; that message may be null.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            // Makes the toolbar's up arrow act like the Back button instead of going to a declared
            // parent activity.
            case android.R.id.home:
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
