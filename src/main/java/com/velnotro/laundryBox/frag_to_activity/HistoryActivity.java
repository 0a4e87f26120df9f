/*
 * Shows the signed-in customer's booking history as a list and lets them act on single bookings.
 * On create it checks the session: a signed-out user gets a prompt that opens LoginActivity with
 * request code 101, and a signed-in user, or one returning with a loginSuccess extra, triggers a
 * POST for type "Clothes". The JSON array reply is parsed into History objects held in the shared
 * historyArrayList. The inner adapter binds those objects to rows and, based on status and
 * delivery type, offers delete, edit, view or a delivery-type change dialog. Delete and
 * delivery-type updates post to the server and, when the reply's Status is 1, reload the list
 * through makeJsonHistoryList. One progress dialog is shown before each request and hidden again
 * by its response and error listeners.
 */
package com.velnotro.laundryBox.frag_to_activity;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.TimePicker;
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
import com.google.android.material.textfield.TextInputLayout;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.SingleTon;
import com.velnotro.laundryBox.activity.UpdateAddItemsActivity;
import com.velnotro.laundryBox.activity.ViewDetailActivity;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.LoginActivity;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.History;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.validation.Validation;
import com.velnotro.laundryBox.volley.AppController;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Activity hosting the history list; its fields are shared between the request callbacks and the
 * inner adapter, which, as a non-static inner class, reads and writes them directly.
 */
public class HistoryActivity extends ActionBarActivity {
    /**
     * Tag used when logging the posted history parameters and unrecognised Volley errors.
     */
    private static String TAG = HistoryActivity.class.getSimpleName();
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    Toolbar mToolbar;
    RecyclerView.LayoutManager mLayoutManager;
    RecyclerView mRecyclerView;
    HistoryListAdapter mAdapter;
    /**
     * One list instance is handed to the adapter at construction; makeJsonHistoryList clears and
     * refills this same object rather than replacing it, so the adapter's reference stays valid
     * and notifyDataSetChanged is enough to redraw.
     */
    private ArrayList<History> historyArrayList = new ArrayList<History>();
    private SQLiteDatabaseHandler db;
    /**
     * Message view made visible when the server returns an empty array and hidden again as soon as
     * a reply has rows.
     */
    TextView volly_error;
    private SessionManager session;
    private DataStore dataStorePref;
    /**
     * One progress dialog reused by the history, update and delete requests; showpDialog and
     * hidepDialog check isShowing first, so repeated calls do not show or dismiss it twice.
     */
    private ProgressDialog pDialog;

    /*
        Overrider method for Language
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context through LocaleHelper so resources resolve in the app's chosen
        // language before any layout is inflated.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_history);
        // Local user store; makeJsonHistoryList reads the userId from it for the CustId parameter.
        db = new SQLiteDatabaseHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        cd = new ConnectionDetector(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        // Not cancelable, so the back key cannot dismiss the progress dialog while a request is
        // still pending.
        pDialog.setCancelable(false);

        // This DataStore is replaced by a new instance when the adapter is constructed a few lines
        // below.
        dataStorePref = new DataStore(getApplicationContext());


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        // setSupportActionBar must run before getSupportActionBar, which returns the
        // toolbar-backed action bar used for the title and up arrow.
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.history));

        volly_error = (TextView) findViewById(R.id.volly_errors);


        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_history);
        // Tells the RecyclerView that adapter changes do not alter its own size, so it can skip a
        // full relayout on updates.
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter keeps a reference to historyArrayList, which is still empty here and filled
        // later by the history request.
        mAdapter = new HistoryListAdapter(HistoryActivity.this, historyArrayList);
        // Nested scrolling is turned off, so the list does not pass scroll events to an enclosing
        // scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);


        // Signed-out users see a non-cancelable prompt whose only button opens LoginActivity for a
        // result; no history request is sent until onActivityResult sees a successful login.
        if (!session.isLoggedIn()) {
            AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
            builder.setCancelable(false);
            builder.setMessage(R.string.history_login_msg);
            builder.setPositiveButton(getString(R.string.sign_in), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent startIntent = new Intent(getApplicationContext(), LoginActivity.class);
                    // Request code 101 is the value matched in onActivityResult.
                    startActivityForResult(startIntent, 101);
                }
            });
            builder.show();
        } else {
            // "Clothes" is the only type this class requests; it is posted as Type and stored on
            // each History built from the reply.
            makeJsonHistoryList("Clothes");
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the login request code is handled. If LoginActivity returns no intent, data is null
        // and the NullPointerException catch turns that case into a no-op; a missing loginSuccess
        // extra also sends no request.
        if (requestCode == 101) {
            try {
                if (data.getStringExtra("loginSuccess") != null) {
                    makeJsonHistoryList("Clothes");
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }


        }

    }

    /**
     * Shows the shared dialog only if it is not already on screen, so overlapping requests keep a
     * single dialog.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * Dismisses only when showing, so the repeated calls in the response branches are harmless.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Posts CustId and Type to the booking history endpoint and rebuilds historyArrayList from the
     * JSON array reply. Each element becomes one History whose his_edit holds the whole element as
     * JSON text; fields under BookingMst are copied only when present and non-null, so absent keys
     * leave those History values at the model's defaults.
     */
    private void makeJsonHistoryList(final String checkOption) {

        final HashMap<String, String> userDetails = db.getUserDetails();
        // Captured as a final local so the anonymous request can read it later inside getParams.
        final String clientUserId = userDetails.get("userId");


        String tag_string_req = "req_all_booking_list";

        String Url = "https://laundry-service.example/LaundryWebserviceTest/WebService/BookingHistory";
        // Shown before the request is queued; the response and error listeners below call
        // hidepDialog.
        showpDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                Url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();

                try {
                    // A null or empty body counts as no data: a toast is shown and, because clear
                    // has not run, the previous rows stay on screen.
                    if (response != null && response.length() > 0) {

                        // A body that is not a JSON array throws JSONException here, before clear,
                        // so the old rows are kept and an error toast is shown.
                        JSONArray jsonArray = new JSONArray(response);

                        // Cleared only after the reply parses, then refilled in place; a reply of
                        // [] leaves the list empty and shows the not-found message.
                        historyArrayList.clear();
                        if (jsonArray.length() > 0) {
                            volly_error.setVisibility(View.GONE);

                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                History history = new History();
                                // Every row from this call is tagged with the requested type,
                                // which the adapter writes into his_option and his_option1.
                                history.setHis_option(checkOption);
                                // Stores the raw element as text; the adapter writes it into
                                // his_edit and his_edit1, and the row's touch listeners forward it
                                // as the showItems extra.
                                history.setHis_edit(jsonObject.toString());
                                // Elements with no BookingMst object still produce a History,
                                // carrying only the option and raw JSON.
                                if (jsonObject.has("BookingMst") && !jsonObject.isNull("BookingMst")) {
                                    JSONObject jsonObjectBookingMst = jsonObject.getJSONObject("BookingMst");
                                    if (jsonObjectBookingMst.has("InvNo") && !jsonObjectBookingMst.isNull("InvNo")) {
                                        history.setInv_no(jsonObjectBookingMst.getString("InvNo"));
                                    }
                                    if (jsonObjectBookingMst.has("Status") && !jsonObjectBookingMst.isNull("Status")) {
                                        history.setStatus(jsonObjectBookingMst.getString("Status"));
                                    }
                                    if (jsonObjectBookingMst.has("PickupDate") && !jsonObjectBookingMst.isNull("PickupDate")) {
                                        String dateBooking = jsonObjectBookingMst.getString("PickupDate");
                                        // Dates and times are converted through Method helpers
                                        // before storage, so the adapter displays them as stored
                                        // without further formatting.
                                        history.setPickUp_date(Method.ChangeDate1Format(dateBooking));
                                    }
                                    if (jsonObjectBookingMst.has("PickupTime") && !jsonObjectBookingMst.isNull("PickupTime")) {
                                        String timeBooking = jsonObjectBookingMst.getString("PickupTime");
                                        history.setPickUp_time(Method.ChangeTime3Format(timeBooking));
                                    }
                                    if (jsonObjectBookingMst.has("DeliveryType") && !jsonObjectBookingMst.isNull("DeliveryType")) {
                                        history.setDeliveryType(jsonObjectBookingMst.getString("DeliveryType"));
                                        // Delivery date and time are read only for Driver
                                        // bookings; this matches the adapter, which hides the
                                        // delivery views unless the type is Driver.
                                        if (jsonObjectBookingMst.getString("DeliveryType").equals("Driver")) {
                                            if (jsonObjectBookingMst.has("DeliDate") && !jsonObjectBookingMst.isNull("DeliDate")) {
                                                String deliveryDate = jsonObjectBookingMst.getString("DeliDate");
                                                history.setDeliver_date(Method.ChangeDate1Format(deliveryDate));
                                            }
                                            if (jsonObjectBookingMst.has("DeliTime") && !jsonObjectBookingMst.isNull("DeliTime")) {
                                                String deliveryTime = jsonObjectBookingMst.getString("DeliTime");
                                                history.setDeliver_time(Method.ChangeTime3Format(deliveryTime));
                                            }
                                        }
                                    }
                                    if (jsonObjectBookingMst.has("PaymentModeId") && !jsonObjectBookingMst.isNull("PaymentModeId")) {
                                        history.setPayment_mode(jsonObjectBookingMst.getString("PaymentModeId"));
                                    }
                                    if (jsonObjectBookingMst.has("TotalAmount") && !jsonObjectBookingMst.isNull("TotalAmount")) {
                                        // getDouble accepts a number or a numeric string; a
                                        // non-numeric value throws JSONException, which is
                                        // reported by the toast below.
                                        history.setAmount(jsonObjectBookingMst.getDouble("TotalAmount"));
                                    }

                                }

                                // Rows are added in reply order, so the list shows bookings in the
                                // order the server sent them.
                                historyArrayList.add(history);
                            }

                        } else {
                            hidepDialog();
                            volly_error.setVisibility(View.VISIBLE);
                            volly_error.setText(getString(R.string.not_data_found));
                        }

                    } else {
                        hidepDialog();
                        Toast.makeText(getApplicationContext(), getString(R.string.not_data_found), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both the filled and the empty case so the adapter redraws after
                    // clear; it is skipped when parsing throws.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                } catch (NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                // handleVolleyError picks a toast text from the error's class.
                handleVolleyError(error);

            }
        }) {

            // Volley calls this while building the POST body, so CustId and Type are sent as
            // form-encoded fields.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                // Posting params to List page url
                Map<String, String> params = new HashMap<String, String>();
                params.put("CustId", clientUserId);
                params.put("Type", checkOption);

                Log.d(TAG, params.toString());
                return params;
            }
        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Queued through the app-wide AppController with the tag named above.
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req);
    }

    /**
     * Booking window read from the stored drop response each time the delivery dialog opens; the
     * time picker parses both as HH:mm:ss.
     */
    private String companyOpenTime = "";
    private String companyClosedTime = "";
    /**
     * Days added to now for the date picker's minimum; with 2, the earliest selectable date is two
     * days after the moment the picker opens.
     */
    private int daySetDeliveryPeriod = 0;

    /**
     * Maps Volley error classes to toasts. TimeoutError and NoConnectionError are tested before
     * NetworkError, of which NoConnectionError is a subclass, so a lost connection shows the
     * timeout text; AuthFailureError and ServerError share one message.
     */
    private void handleVolleyError(VolleyError error) {


        // checking internet connection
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
            // Any other error class is logged and its own message shown directly.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like back, returning to whatever screen opened this one.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Binds History entries to history_row views. As a non-static inner class it calls the
     * activity's request methods and dialogs directly and shares the activity's progress dialog
     * and company fields.
     */
    private class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {

        Context context;
        ArrayList<History> histories;

        public HistoryListAdapter(Context context, ArrayList<History> list) {
            this.context = context;
            this.histories = list;
            // Overwrites the activity's dataStorePref with a new instance on the application
            // context; dialogCustomerDriver reads the drop response through this field.
            dataStorePref = new DataStore(getApplicationContext());
        }

        @Override
        public HistoryListAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.history_row, parent, false);

            return new HistoryListAdapter.ViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(HistoryListAdapter.ViewHolder holder, final int position) {

            // Precondition: DeliveryType, Payment mode and Status must be set on the History, as
            // each is compared with equals below.
            final History history = histories.get(position);
            holder.inv_no.setText(history.getInv_no());
            holder.status.setText(history.getStatus());
            holder.pickUp_date.setText(history.getPickUp_date());
            holder.pickUp_time.setText(history.getPickUp_time());
            // The rules text comes from the shared singleton, so every row shows the same message.
            holder.rules_msg.setText(SingleTon.getInstance().getRuleMsg());

            // Delivery title, date and time show only for Driver bookings; visibility is set on
            // both branches because recycled holders keep whatever state their last row left.
            if (history.getDeliveryType().equals("Driver")) {
                holder.deliver_title.setVisibility(View.VISIBLE);
                holder.deliver_date.setVisibility(View.VISIBLE);
                holder.deliver_time.setVisibility(View.VISIBLE);
                holder.deliver_date.setText(history.getDeliver_date());
                holder.deliver_time.setText(history.getDeliver_time());
            } else {
                holder.deliver_title.setVisibility(View.GONE);
                holder.deliver_date.setVisibility(View.GONE);
                holder.deliver_time.setVisibility(View.GONE);
            }

            // A Pending payment is shown in amber, any other value in teal.
            if (history.getPayment_mode().equals("Pending")) {
                holder.payment_mode.setTextColor(Color.parseColor("#ffc107"));
            } else {
                holder.payment_mode.setTextColor(Color.parseColor("#009688"));
            }

            holder.payment_mode.setText(history.getPayment_mode());
            // Three decimals with English digits whatever the device locale; an amount of 2.5
            // shows as "OMR 2.500".
            holder.amount.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", history.getAmount()));
            holder.his_option.setText(history.getHis_option());
            // The same option and raw JSON go into two pairs of views: his_edit is read by the
            // edit area's touch listener and his_edit1 by the view area's.
            holder.his_edit.setText(history.getHis_edit());
            holder.his_option1.setText(history.getHis_option());
            holder.his_edit1.setText(history.getHis_edit());

            // Amber for Pending and Received At Store, red for both cancel states, green for the
            // picked-up, delivered and collected states, purple for the two ready states; any
            // other status leaves the text colour unchanged.
            if (history.getStatus().equals("Pending")) {
                holder.status.setTextColor(Color.parseColor("#ffc107"));
            } else if (history.getStatus().equals("Received At Store")) {
                holder.status.setTextColor(Color.parseColor("#ffc107"));
            } else if (history.getStatus().equals("CancelPickup")) {
                holder.status.setTextColor(Color.parseColor("#f44336"));
            } else if (history.getStatus().equals("Pickedup")) {
                holder.status.setTextColor(Color.parseColor("#4caf50"));
            } else if (history.getStatus().equals("ReadytoDeliver")) {
                holder.status.setTextColor(Color.parseColor("#673ab7"));
            } else if (history.getStatus().equals("ReadytoPickup")) {
                holder.status.setTextColor(Color.parseColor("#673ab7"));
            } else if (history.getStatus().equals("CancelDelivery")) {
                holder.status.setTextColor(Color.parseColor("#f44336"));
            } else if (history.getStatus().equals("CustomerPickedup")) {
                holder.status.setTextColor(Color.parseColor("#4caf50"));
            } else if (history.getStatus().equals("Delivered")) {
                holder.status.setTextColor(Color.parseColor("#4caf50"));
            } else if (history.getStatus().equals("Collected")) {
                holder.status.setTextColor(Color.parseColor("#4caf50"));
            }

            // A Pending booking can still be deleted or edited, so its status text is hidden and
            // the delete icon and edit area shown; any other status shows the status and the view
            // area instead.
            if (history.getStatus().equals("Pending")) {
                holder.status.setVisibility(View.GONE);
                holder.image_delete.setVisibility(View.VISIBLE);
                holder.relative_edit.setVisibility(View.VISIBLE);
                holder.relative_view.setVisibility(View.GONE);
            } else {
                holder.status.setVisibility(View.VISIBLE);
                holder.image_delete.setVisibility(View.GONE);
                holder.relative_edit.setVisibility(View.GONE);
                holder.relative_view.setVisibility(View.VISIBLE);
            }

            // The delivery type can be changed only while the order is Pickedup or ReadytoDeliver;
            // the listener is set on each bind so it captures this row's invoice number.
            if (history.getStatus().equals("Pickedup") || history.getStatus().equals("ReadytoDeliver")) {
                holder.image_edit.setVisibility(View.VISIBLE);
                holder.image_edit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialogCustomerDriver(history.getInv_no());
                    }
                });
            } else {
                holder.image_edit.setVisibility(View.GONE);
            }

            // The mark view shows only for Customer-collection bookings that are ReadytoPickup or
            // Delivered.
            if (history.getDeliveryType().equals("Customer")) {
                if (history.getStatus().equals("ReadytoPickup") || history.getStatus().equals("Delivered")) {
                    holder.mark.setVisibility(View.VISIBLE);
                } else {
                    holder.mark.setVisibility(View.GONE);
                }

            } else {
                holder.mark.setVisibility(View.GONE);
            }

            // Delete asks for confirmation first; only the positive button posts the delete for
            // this row's invoice, and cancel just closes the prompt.
            holder.image_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
                    builder.setTitle(R.string.delete_title);
                    builder.setMessage(R.string.delete_msg);
                    builder.setCancelable(false);
                    builder.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteBooking(history.getInv_no());
                        }
                    });
                    builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });
                    builder.show();
                }
            });

        }

        @Override
        public int getItemCount() {
            // Reads the shared list's current size, so it reflects each refill once
            // notifyDataSetChanged runs.
            return histories.size();
        }

        /**
         * Looks up each row view once and wires the edit and view areas to open detail screens.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            public TextView inv_no, status, pickUp_date, pickUp_time, rules_msg, deliver_title, deliver_date, deliver_time, payment_mode, amount, his_option, his_edit;
            public TextView his_option1, his_edit1, mark;
            public ImageView image_edit, image_delete;
            public RelativeLayout relative_edit, relative_view;

            public ViewHolder(View itemView) {
                super(itemView);
                inv_no = (TextView) itemView.findViewById(R.id.inv_no);
                status = (TextView) itemView.findViewById(R.id.status);
                mark = (TextView) itemView.findViewById(R.id.mark);
                pickUp_date = (TextView) itemView.findViewById(R.id.pickUp_date);
                pickUp_time = (TextView) itemView.findViewById(R.id.pickUp_time);
                rules_msg = (TextView) itemView.findViewById(R.id.rules_msg);
                deliver_title = (TextView) itemView.findViewById(R.id.deliver_title);
                deliver_date = (TextView) itemView.findViewById(R.id.deliver_date);
                deliver_time = (TextView) itemView.findViewById(R.id.deliver_time);
                payment_mode = (TextView) itemView.findViewById(R.id.payment_mode);
                amount = (TextView) itemView.findViewById(R.id.amount);
                his_option = (TextView) itemView.findViewById(R.id.his_option);
                his_edit = (TextView) itemView.findViewById(R.id.his_edit);
                his_option1 = (TextView) itemView.findViewById(R.id.his_option1);
                his_edit1 = (TextView) itemView.findViewById(R.id.his_edit1);
                image_delete = (ImageView) itemView.findViewById(R.id.image_delete);
                image_edit = (ImageView) itemView.findViewById(R.id.image_edit);
                relative_edit = (RelativeLayout) itemView.findViewById(R.id.relative_edit);
                // Consumes every touch and acts only on ACTION_UP, so one tap opens
                // UpdateAddItemsActivity once. The listener is set once per holder, so it reads
                // the booking JSON from the his_edit view inside the touched layout at tap time,
                // which holds whichever row the recycled holder now shows.
                relative_edit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() != MotionEvent.ACTION_UP) return true;
                        // context is the activity passed in at construction, so the new screen
                        // starts on the activity's own task.
                        Intent intent = new Intent(context, UpdateAddItemsActivity.class);
                        TextView textView = (TextView) v.findViewById(R.id.his_edit);
                        intent.putExtra("showItems", textView.getText().toString());
                        context.startActivity(intent);
                        return true;
                    }
                });
                relative_view = (RelativeLayout) itemView.findViewById(R.id.relative_view);
                // Same ACTION_UP handling as the edit area, but forwards his_edit1 to
                // ViewDetailActivity.
                relative_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() != MotionEvent.ACTION_UP) return true;
                        Intent intent2 = new Intent(context, ViewDetailActivity.class);
                        TextView textView = (TextView) v.findViewById(R.id.his_edit1);
                        intent2.putExtra("showItems", textView.getText().toString());
                        context.startActivity(intent2);
                        return true;
                    }
                });

            }
        }


        /**
         * Shows a dialog to switch one booking to Customer collection or Driver delivery. Customer
         * posts at once with empty date and time; Driver first needs text in both fields, then
         * converts them to the server formats. The lead days and opening hours are reloaded from
         * the stored drop response each time the dialog is built, before either picker can be
         * opened.
         */
        private void dialogCustomerDriver(final String InvNo) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_customer_driver1);
            dialog.setCancelable(false);
            TextView dialog_confirm_title = (TextView) dialog.findViewById(R.id.dialog_confirm_title);
            // From Lollipop on the layout's own title view is shown; older versions use the window
            // title and hide that view.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                dialog_confirm_title.setVisibility(View.VISIBLE);
            } else {
                dialog.setTitle(getString(R.string.select_delivery_type));
                dialog_confirm_title.setVisibility(View.GONE);
            }
            RadioGroup radioGroup = (RadioGroup) dialog.findViewById(R.id.radio_confirm);
            final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
            final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);

            final TextInputLayout deliver_date_title = (TextInputLayout) dialog.findViewById(R.id.deliver_date_title);
            final TextInputLayout deliver_time_title = (TextInputLayout) dialog.findViewById(R.id.deliver_time_title);
            final EditText deliver_date = (EditText) dialog.findViewById(R.id.deliver_date);
            final EditText deliver_time = (EditText) dialog.findViewById(R.id.deliver_time);
            // Date and time inputs start hidden and appear only while the Driver radio is checked.
            deliver_date_title.setVisibility(View.GONE);
            deliver_time_title.setVisibility(View.GONE);
            TextView btnCancel = (TextView) dialog.findViewById(R.id.text_cancel);
            TextView btnOK = (TextView) dialog.findViewById(R.id.text_save);

            radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    if (checkedId == R.id.radio1) {
                        deliver_date_title.setVisibility(View.GONE);
                        deliver_time_title.setVisibility(View.GONE);
                    } else if (checkedId == R.id.radio2) {
                        deliver_date_title.setVisibility(View.VISIBLE);
                        deliver_time_title.setVisibility(View.VISIBLE);
                    }
                }
            });

            btnCancel.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // With neither radio checked, OK only toasts and the dialog stays open.
                    if (radio1.isChecked()) {
                        updateDeliveryType(dialog, InvNo, "Customer", "", "", "");
                    } else if (radio2.isChecked()) {
                        // Both fields are checked, so either one empty blocks the Driver update
                        // with no request sent.
                        if (!checkValidation()) return;
                        // The dialog is passed along so it is dismissed only after the server
                        // confirms; the last argument, sent as DeliEndTime, is empty.
                        updateDeliveryType(dialog, InvNo, "Driver", Method.ChangeDateFormat(deliver_date.getText().toString())
                                , Method.ChangeTime2Format(deliver_time.getText().toString()), "");
                    } else {
                        Toast.makeText(context, getString(R.string.select_delivery_type), Toast.LENGTH_SHORT).show();
                    }

                }

                private boolean checkValidation() {
                    boolean ret = true;

                    if (!Validation.hasText(deliver_date)) ret = false;
                    if (!Validation.hasText(deliver_time)) ret = false;
                    return ret;
                }
            });

            // Load company settings from the stored drop response
            String jsonFile = dataStorePref.getDropResponse();
            // Minimum_Pickup_Days is optional inside Company, but CompanyOpenTime and
            // CompanyClosedTime are read with getString at the top level; a missing key throws,
            // the catch only logs, and the fields keep whatever they already held.
            if (jsonFile != null && jsonFile.length() > 0) {
                try {
                    JSONObject jsonObject = new JSONObject(jsonFile);
                    if (jsonObject.has("Company") && !jsonObject.isNull("Company")) {
                        JSONObject companyObject = jsonObject.getJSONObject("Company");
                        if (companyObject.has("Minimum_Pickup_Days") && !companyObject.isNull("Minimum_Pickup_Days")) {
                            daySetDeliveryPeriod = companyObject.getInt("Minimum_Pickup_Days");
                        }
                    }
                    companyOpenTime = jsonObject.getString("CompanyOpenTime");
                    companyClosedTime = jsonObject.getString("CompanyClosedTime");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            deliver_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar calendar = Calendar.getInstance();
                    // The picker opens on today's date.
                    DatePickerDialog mDatePicker = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker datePicker, int year, int monthOfYear, int dayOfMonth) {
                            calendar.set(Calendar.YEAR, year);
                            calendar.set(Calendar.MONTH, monthOfYear);
                            calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                            // The chosen date is shown as abbreviated weekday, day, abbreviated
                            // month and two-digit year in English; Method.ChangeDateFormat
                            // converts it when OK is pressed.
                            SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yy", Locale.ENGLISH);
                            String date = dateFormat.format(calendar.getTime());
                            deliver_date.setText(date);
                        }
                    }, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));


                    try {
                        // Minimum is now plus daySetDeliveryPeriod days in milliseconds; 24L makes
                        // the product a long, so 30 days gives 2,592,000,000 ms, which is past the
                        // int maximum of 2,147,483,647.
                        mDatePicker.getDatePicker().setMinDate(new Date().getTime() + daySetDeliveryPeriod * 24L * 60 * 60 * 1000);
                    } catch (IllegalArgumentException e) {
                        e.printStackTrace();
                    }

                    mDatePicker.show();
                }
            });
            deliver_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    final Calendar calendar = Calendar.getInstance();
                    final TimePickerDialog mTimePicker;
                    mTimePicker = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker timePicker, int selectedHour, int selectedMinute) {
                            calendar.set(Calendar.HOUR_OF_DAY, selectedHour);
                            calendar.set(Calendar.MINUTE, selectedMinute);
                            SimpleDateFormat spf = new SimpleDateFormat("HH:mm:ss", Locale.ENGLISH);
                            try {
                                // The picked time is written as 12-hour "hh : mm a", converted by
                                // Method.ChangeTime2Format, then parsed as HH:mm:ss so it can be
                                // compared with the company times.
                                String pickedTime = Method.ChangeTime2Format(new SimpleDateFormat("hh : mm a", Locale.ENGLISH).format(calendar.getTime()));
                                Date newDate = spf.parse(pickedTime);
                                // If a company time is empty or not in HH:mm:ss form, parse throws
                                // ParseException, the catch only logs, and the time field keeps
                                // its previous text.
                                Date openTime = spf.parse(companyOpenTime);
                                Date closedTime = spf.parse(companyClosedTime);

                                // Accepted when open <= picked < closed; with 08:00:00 and
                                // 20:00:00, a pick of 08:00 is accepted and 20:00 rejected. All
                                // three parse onto the same base day, so only the time of day is
                                // compared.
                                if (!newDate.before(openTime) && newDate.before(closedTime)) {
                                    SimpleDateFormat dateFormat = new SimpleDateFormat("hh : mm a", Locale.ENGLISH);
                                    String time = dateFormat.format(calendar.getTime());
                                    deliver_time.setText(time);

                                } else {

                                    AlertDialog.Builder builder = new AlertDialog.Builder(HistoryActivity.this);
                                    // Rejected picks get an alert giving the window converted by
                                    // Method.ChangeTime4Format, and the field is left unchanged.
                                    builder.setMessage("Booking is open between " + Method.ChangeTime4Format(companyOpenTime) + " to " + Method.ChangeTime4Format(companyClosedTime));
                                    builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.cancel();
                                        }
                                    });
                                    builder.show();

                                }

                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }, calendar.get(Calendar.HOUR_OF_DAY), calendar.get(Calendar.MINUTE),
                            DateFormat.is24HourFormat(getApplicationContext()));

                    mTimePicker.show();
                }
            });

            dialog.show();

        }

        /**
         * Posts a new delivery type for one invoice. On Status 1 it closes the delivery dialog,
         * toasts the server's Msg and reloads the history; any other status toasts a generic
         * message and leaves the dialog open for another try.
         */
        private void updateDeliveryType(final Dialog dialog, final String invNo, final String deliveryType,
                                        final String deliDate, final String deliTime, final String deliEndTime) {

            String tag_string_req = "req_update_delivery_type";

            String Url = "https://laundry-service.example/LaundryWebserviceTest/WebService/UpdateDeliveryType";
            showpDialog();

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    Url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("response", response);
                    hidepDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // Status and Msg are both required; either key missing throws
                        // JSONException before the status is checked.
                        int status = jsonObject.getInt("Status");
                        String msg = jsonObject.getString("Msg");
                        if (status == 1) {

                            dialog.dismiss();
                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            // Reloading refetches the whole list, so the row's new delivery type
                            // and dates come from the server, not from the dialog.
                            makeJsonHistoryList("Clothes");

                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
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

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Posting params to update delivery type url
                    Map<String, String> params = new HashMap<String, String>();
                    // DeliDate and DeliTime are empty strings for Customer, and DeliEndTime is
                    // empty for both types.
                    params.put("InvNo", invNo);
                    params.put("DeliveryType", deliveryType);
                    params.put("DeliDate", deliDate);
                    params.put("DeliTime", deliTime);
                    params.put("DeliEndTime", deliEndTime);
                    return params;
                }
            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

        }

        /**
         * Posts the invoice number to the delete endpoint; on Status 1 it toasts Msg and reloads
         * the list so the removed booking disappears, otherwise it shows a generic error toast.
         */
        private void deleteBooking(final String InvNo) {

            String tag_string_req = "req_delete_booking";

            String Url = "https://laundry-service.example/LaundryWebserviceTest/WebService/DeleteBooking";
            showpDialog();

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    Url, new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("response", response);
                    hidepDialog();
                    try {
                        JSONObject jsonObject = new JSONObject(response);
                        // As in updateDeliveryType, Status and Msg must both be present or the
                        // JSONException toast is shown.
                        int status = jsonObject.getInt("Status");
                        String msg = jsonObject.getString("Msg");
                        if (status == 1) {

                            Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            makeJsonHistoryList("Clothes");

                        } else {
                            Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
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

                @Override
                protected Map<String, String> getParams() throws AuthFailureError {
                    // Posting params to delete booking url
                    Map<String, String> params = new HashMap<String, String>();
                    params.put("InvNo", InvNo);

                    return params;
                }
            };

            // Adding request to request queue
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                    0,
                    DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            AppController.getInstance().addToRequestQueue(strReq, tag_string_req);

        }
    }


}
