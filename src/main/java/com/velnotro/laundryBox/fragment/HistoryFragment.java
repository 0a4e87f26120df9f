/*
 * Shows the signed-in customer's bookings in a list loaded from a web service through Volley, and
 * lets the user delete pending bookings, change how a booking comes back, and open its items.
 * onCreateView builds the list and then either asks the user to sign in or calls
 * makeJsonHistoryList. That method posts the user id with the type "Clothes", refills the shared
 * historyArrayList from the JSON array and notifies the adapter. The inner adapter binds each
 * History and runs the delete and delivery-type requests, and each of these reloads the list when
 * the server returns Status 1. All requests share one progress dialog and are tagged with the
 * fragment, so onDestroyView can cancel them together.
 */
package com.velnotro.laundryBox.fragment;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.LayoutInflater;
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
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.UpdateAddItemsActivity;
import com.velnotro.laundryBox.activity.ViewDetailActivity;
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

public class HistoryFragment extends Fragment {

    /**
     * Tag for the request parameters logged in makeJsonHistoryList and for the Volley debug log in
     * handleVolleyError.
     */
    private static String TAG = HistoryFragment.class.getSimpleName();
    HistoryListAdapter mAdapter;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than replaced; a new list would not be seen by the adapter.
     */
    private ArrayList<History> historyArrayList = new ArrayList<>();
    /**
     * Assigned in onCreateView and again in the adapter constructor; dialogCustomerDriver reads
     * the stored drop response from it.
     */
    private DataStore dataStorePref;
    private SQLiteDatabaseHandler db;
    private SessionManager session;

    /**
     * One dialog shared by all three requests, shown through showpDialog before each request and
     * closed through hidepDialog in every response and error path.
     */
    private ProgressDialog pDialog;

    /**
     * Shows the "no data" text when the server returns an empty array, and is hidden again as soon
     * as rows arrive.
     */
    TextView volly_error;

    /**
     * Minimum number of days ahead of today for a delivery date, read from
     * Company.Minimum_Pickup_Days each time the delivery dialog opens; it stays 0 when that field
     * is absent.
     */
    int daySetDeliveryPeriod =0;

    /**
     * Filled from CompanyOpenTime and CompanyClosedTime when the delivery dialog opens; the time
     * picker parses both with the pattern HH:mm:ss to bound the allowed delivery time.
     */
    String companyOpenTime ="";
    String companyClosedTime ="";


    /**
     * Takes no arguments; every setting comes from the session, the local database and stored
     * preferences once the view is created.
     */
    public static HistoryFragment newInstance() {
        HistoryFragment fragment = new HistoryFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View rootView = inflater.inflate(R.layout.fragment_history, container, false);

        // The database handler supplies the user id sent with the history request; the session
        // decides below whether any request is made at all.
        db = new SQLiteDatabaseHandler(getActivity());
        session = new SessionManager(getActivity());
        cd = new ConnectionDetector(getActivity());

        // Not cancelable, so the user cannot dismiss it while a request runs; only hidepDialog
        // closes it.
        pDialog = new ProgressDialog(getActivity());
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);


        dataStorePref = new DataStore(getActivity());
        volly_error = (TextView) rootView.findViewById(R.id.volly_errors);

        mRecyclerView = (RecyclerView) rootView.findViewById(R.id.recyclerView_by_history);

        // use this setting to improve performance if you know that changes
        // in content do not change the layout size of the RecyclerView
        mRecyclerView.setHasFixedSize(true);
        // A plain vertical list, one history_row per booking.
        mLayoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(mLayoutManager);

        // specify an adapter
        mAdapter = new HistoryListAdapter(getActivity(), historyArrayList);
        // Stops the list from taking part in nested scrolling with an enclosing scrolling parent.
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // Without a session no request is sent. The dialog cannot be cancelled, so its only button
        // starts login with request code 101, which onActivityResult checks.
        if (!session.isLoggedIn()) {
            AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
            alert.setCancelable(false);
            alert.setMessage(R.string.history_login_msg);
            alert.setPositiveButton(getString(R.string.sign_in), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(getActivity(), LoginActivity.class);
                    // Started from the fragment rather than the activity, so the result comes back
                    // to this fragment's onActivityResult.
                    startActivityForResult(intent, 101);
                }
            });
            alert.show();
        } else {
            // "Clothes" is sent as the Type parameter and is also stored on each History as its
            // option text.
            makeJsonHistoryList("Clothes");
        }
        return rootView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Reloads only for request 101 with a "loginSuccess" extra. When login returns no
            // Intent, calling getStringExtra on the null data throws NullPointerException; the
            // catch only logs it and the list stays empty.
            if (requestCode == 101 && data.getStringExtra("loginSuccess") != null) {
                makeJsonHistoryList("Clothes");
                return;
            }
        }catch (NullPointerException e){
            e.printStackTrace();
        }
    }

    // The screen's requests and progress dialog go with its view.
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // cancelAll(this) matches the fragment tag set on every request here and in the adapter. A
        // cancelled request does not call its listener, so no response touches a destroyed view.
        AppController.getInstance().getRequestQueue().cancelAll(this);
        // Cancelled requests never reach the hidepDialog calls in their listeners, so the dialog
        // has to be closed here or it would stay on screen.
        hidepDialog();
    }

    /**
     * The isShowing guard lets a reload start while the dialog is already up, for example from a
     * success callback, without calling show twice.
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
     * Posts CustId and Type as form fields and rebuilds historyArrayList from the reply. The reply
     * must be a JSON array with one object per booking, each holding a BookingMst object.
     * checkOption is both the Type parameter and each row's option text.
     */
    private void makeJsonHistoryList(final String checkOption) {
        // Read once per call and captured by getParams below, so a reload always sends the id
        // stored at that moment.
        String clientUserId = db.getUserDetails().get("userId");
        showpDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://laundry.example/LaundryWebserviceTest/WebService/BookingHistory", new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();
                try {
                    // A null or empty body shows a toast and leaves the previous rows in the list,
                    // since the list is cleared only on the array branch.
                    if (response != null && response.length() > 0) {
                        JSONArray jMainArray = new JSONArray(response);

                        // Cleared only after the body parses as an array, so a malformed reply
                        // keeps the old rows instead of blanking the list.
                        historyArrayList.clear();

                        // An empty array leaves the list cleared and shows the message view in
                        // place of rows.
                        if (jMainArray.length() > 0) {

                            volly_error.setVisibility(View.GONE);

                            for (int i = 0; i < jMainArray.length(); i++) {
                                JSONObject jStart = jMainArray.getJSONObject(i);
                                History history = new History();

                                // The whole booking object is kept as a string; the adapter puts
                                // it in hidden text views, and the row touch handlers pass it on
                                // as the "showItems" extra.
                                history.setHis_option(checkOption);
                                history.setHis_edit(jStart.toString());

                                // Each field is copied only when present and not JSON null; a
                                // missing field leaves that History property unset.
                                if (jStart.has("BookingMst") && !jStart.isNull("BookingMst")) {
                                    JSONObject jBookingMst = jStart.getJSONObject("BookingMst");

                                    if (jBookingMst.has("InvNo") && !jBookingMst.isNull("InvNo")) {
                                        history.setInv_no(jBookingMst.getString("InvNo"));
                                    }
                                    if (jBookingMst.has("Status") && !jBookingMst.isNull("Status")) {
                                        history.setStatus(jBookingMst.getString("Status"));
                                    }
                                    if (jBookingMst.has("PickupDate") && !jBookingMst.isNull("PickupDate")) {
                                        // Dates and times are converted through the Method helpers
                                        // before storage, so the History holds display text, not
                                        // the server's format.
                                        history.setPickUp_date(Method.ChangeDate1Format(jBookingMst.getString("PickupDate")));
                                    }
                                    if (jBookingMst.has("PickupTime") && !jBookingMst.isNull("PickupTime")) {
                                        history.setPickUp_time(Method.ChangeTime3Format(jBookingMst.getString("PickupTime")));
                                    }
                                    if (jBookingMst.has("DeliveryType") && !jBookingMst.isNull("DeliveryType")) {
                                        history.setDeliveryType(jBookingMst.getString("DeliveryType"));
                                        // Delivery date and time are read only for "Driver"
                                        // bookings; other types leave them unset, which matches
                                        // the adapter hiding those views.
                                        if (jBookingMst.getString("DeliveryType").equals("Driver")) {
                                            if (jBookingMst.has("DeliDate") && !jBookingMst.isNull("DeliDate")) {
                                                history.setDeliver_date(Method.ChangeDate1Format(jBookingMst.getString("DeliDate")));
                                            }
                                            if (jBookingMst.has("DeliTime") && !jBookingMst.isNull("DeliTime")) {
                                                history.setDeliver_time(Method.ChangeTime3Format(jBookingMst.getString("DeliTime")));
                                            }
                                        }
                                    }
                                    if (jBookingMst.has("PaymentModeId") && !jBookingMst.isNull("PaymentModeId")) {
                                        history.setPayment_mode(jBookingMst.getString("PaymentModeId"));
                                    }
                                    if (jBookingMst.has("TotalAmount") && !jBookingMst.isNull("TotalAmount")) {
                                        // getDouble also accepts a numeric string, so "4.5" and
                                        // 4.5 both give 4.5.
                                        history.setAmount(jBookingMst.getDouble("TotalAmount"));
                                    }

                                }

                                // An object without BookingMst is still added, carrying only its
                                // option and raw JSON.
                                historyArrayList.add(history);
                            }
                        } else {
                            hidepDialog();
                            volly_error.setVisibility(View.VISIBLE);
                            volly_error.setText(getString(R.string.not_data_found));
                        }
                    } else {
                        hidepDialog();
                        Toast.makeText(getActivity(), getString(R.string.not_data_found), Toast.LENGTH_SHORT).show();
                    }
                    // Runs after both branches, so the list redraws whether it was refilled or
                    // only cleared.
                    mAdapter.notifyDataSetChanged();
                } catch (JSONException | NullPointerException e) {
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }

            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                // The dialog is already hidden here; handleVolleyError only picks the message.
                handleVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                HashMap<String, String> params = new HashMap<String, String>();
                // CustId comes from the local user record and Type from the caller; Volley sends
                // both form-encoded in the POST body.
                params.put("CustId", clientUserId);
                params.put("Type", checkOption);
                Log.d(TAG, params.toString());
                return params;
            }
        };

        // A 30000 ms timeout with 0 retries makes exactly one attempt, so the POST is never
        // resent. A reply slower than 30 seconds arrives as a TimeoutError and shows the timeout
        // message.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // /Adding request to request queue, tagged with this screen for onDestroyView
        AppController.getInstance().getRequestQueue().add(strReq.setTag(this));
    }

    /**
     * Maps Volley error types to toasts. Order matters because NoConnectionError is a subclass of
     * NetworkError: it is caught by the first branch and gets the timeout text, not the network
     * text. Errors of any other type show their raw message.
     */
    private void handleVolleyError(VolleyError error) {

        if ((error instanceof TimeoutError) || (error instanceof NoConnectionError)) {
            Toast.makeText(getActivity(), getString(R.string.error_timeout), Toast.LENGTH_SHORT).show();
            hidepDialog();

        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getActivity(), getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getActivity(), getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getActivity(), getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getActivity(), getString(R.string.error_parser), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * A non-static inner class, so rows can call the fragment's showpDialog, handleVolleyError and
     * makeJsonHistoryList and can read and write its company settings fields. It keeps the
     * fragment's list by reference, and getItemCount reads that list.
     */
    private class HistoryListAdapter extends RecyclerView.Adapter<HistoryListAdapter.ViewHolder> {
        ArrayList<History> histories;
        Context context;

        public HistoryListAdapter(Context applicationContext, ArrayList<History> historyArrayList) {
            context = applicationContext;
            histories = historyArrayList;
            dataStorePref = new DataStore(getActivity());
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // create a new view
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.history_row, parent, false);
            // Inflating with the parent but attachToRoot false gives the row the parent's layout
            // params, which RecyclerView needs.
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        /*
        * this is where you bind data to the views.  This is called every time
        * RecyclerView requests data to be bound to Views
        */
        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            // Every view state below is set in both branches because holders are recycled; a
            // visibility or listener left from one booking would otherwise appear on another row.
            final History history = histories.get(position);

            holder.inv_no.setText(history.getInv_no());
            holder.status.setText(history.getStatus());
            holder.pickUp_date.setText(history.getPickUp_date());
            holder.pickUp_time.setText(history.getPickUp_time());

            // Only "Driver" bookings show the delivery title, date and time; every other type
            // hides all three.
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

            // A payment mode of "Pending" gets one colour and every other mode a second one.
            if (history.getPayment_mode().equals("Pending")) {
                holder.payment_mode.setTextColor(Color.parseColor("#ffc107"));
            } else {
                holder.payment_mode.setTextColor(Color.parseColor("#009688"));
            }
            holder.payment_mode.setText(history.getPayment_mode());
            // Three decimal places with Locale.ENGLISH, so 4.5 becomes "OMR 4.500" and the
            // separator stays '.' whatever the device locale.
            holder.amount.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", history.getAmount()));

            // The same option and JSON text go into two pairs of views. The edit handler reads
            // his_edit inside relative_edit and the view handler reads his_edit1 inside
            // relative_view, so each area carries its own copy.
            holder.his_option.setText(history.getHis_option());
            holder.his_edit.setText(history.getHis_edit());

            holder.his_option1.setText(history.getHis_option());
            holder.his_edit1.setText(history.getHis_edit());

            // Statuses share colours in groups: Pending with Received At Store, the two cancel
            // states, the two Ready states, and Pickedup with CustomerPickedup, Delivered and
            // Collected.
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

            // Only Pending bookings can be deleted or edited; every other status gets the
            // read-only view area instead.
            if (history.getStatus().equals("Pending")) {
                holder.image_delete.setVisibility(View.VISIBLE);
                holder.relative_edit.setVisibility(View.VISIBLE);

                holder.relative_view.setVisibility(View.GONE);
            } else {
                holder.image_delete.setVisibility(View.GONE);
                holder.relative_edit.setVisibility(View.GONE);

                holder.relative_view.setVisibility(View.VISIBLE);
            }

            // Changing the delivery type is offered only for Pickedup and ReadytoDeliver. The
            // listener captures this row's History, so a recycled view opens the dialog for the
            // booking it now shows.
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

            // The mark shows only for bookings the customer collects, and only at ReadytoPickup or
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

            // Set again on each bind so the confirmation deletes the invoice of the booking
            // currently bound to this holder.
            holder.image_delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                    alert.setTitle(R.string.delete_title);
                    alert.setMessage(R.string.delete_msg);
                    alert.setCancelable(false);

                    alert.setPositiveButton(getString(R.string.done), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            deleteBooking(history.getInv_no());
                        }
                    });

                    alert.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    });
                    alert.show();
                }
            });
        }

        /**
         * Builds the delivery-type dialog for one invoice. radio1 means the customer collects, and
         * radio2 means a driver delivers, which needs a date and a time. Company limits are
         * reloaded from stored data each time, then the date and time pickers apply them.
         */
        private void dialogCustomerDriver(final String InvNo) {
            // custom dialog
            final Dialog dialog = new Dialog(context);
            dialog.setContentView(R.layout.dialog_customer_driver1);
            dialog.setCancelable(false);

            TextView text_pickup_dialog_title = (TextView) dialog.findViewById(R.id.dialog_confirm_title);
            // From Lollipop onward the layout's own title view is used; older versions use the
            // window title and hide that view.
            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
                text_pickup_dialog_title.setVisibility(View.VISIBLE);
            } else {
                dialog.setTitle(getString(R.string.select_delivery_type));
                text_pickup_dialog_title.setVisibility(View.GONE);
            }

            RadioGroup radio_confirm = (RadioGroup) dialog.findViewById(R.id.radio_confirm);
            final RadioButton radio1 = (RadioButton) dialog.findViewById(R.id.radio1);
            final RadioButton radio2 = (RadioButton) dialog.findViewById(R.id.radio2);
            final TextInputLayout deliver_date_title = (TextInputLayout) dialog.findViewById(R.id.deliver_date_title);
            final TextInputLayout deliver_time_title = (TextInputLayout) dialog.findViewById(R.id.deliver_time_title);
            final EditText deliver_date = (EditText) dialog.findViewById(R.id.deliver_date);
            final EditText deliver_time = (EditText) dialog.findViewById(R.id.deliver_time);
            // Date and time stay hidden until radio2 is checked, and are hidden again if radio1 is
            // chosen.
            deliver_date_title.setVisibility(View.GONE);
            deliver_time_title.setVisibility(View.GONE);
            TextView text_dialog_cancel = (TextView) dialog.findViewById(R.id.text_cancel);
            TextView text_dialog_save = (TextView) dialog.findViewById(R.id.text_save);

            radio_confirm.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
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

            text_dialog_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                }
            });

            text_dialog_save.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                    // radio1 sends "Customer" with empty date, time and end time. radio2 sends
                    // "Driver" only when both fields have text, converting the display text back
                    // through the Method helpers. With nothing checked, a toast asks for a choice
                    // and the dialog stays open.
                    if (radio1.isChecked()) {
                        updateDeliveryType(dialog, InvNo, "Customer", "", "", "");
                    } else if (radio2.isChecked()) {
                        if (!checkValidation()) {
                            return;
                        }
                        updateDeliveryType(dialog, InvNo, "Driver", Method.ChangeDateFormat(deliver_date.getText().toString()), Method.ChangeTime2Format(deliver_time.getText().toString()), "");
                    } else {
                        Toast.makeText(context, getString(R.string.select_delivery_type), Toast.LENGTH_SHORT).show();
                    }
                }

                // Both fields are checked even when the first one fails; the result is false if
                // either is empty.
                private boolean checkValidation() {

                    boolean ret = true;
                    if (!Validation.hasText(deliver_date)) ret = false;
                    if (!Validation.hasText(deliver_time)) ret = false;
                    return ret;
                }
            });


            // Read on every opening, so changes to the stored company settings take effect the
            // next time the dialog is shown.
            String strRegisterData = dataStorePref.getDropResponse();
            if (strRegisterData != null && strRegisterData.length() > 0) {

                try {
                    JSONObject jStartRegister = new JSONObject(strRegisterData);

                    if (jStartRegister.has("Company") && !jStartRegister.isNull("Company")) {

                        JSONObject jCompany = jStartRegister.getJSONObject("Company");

                        if (jCompany.has("Minimum_Pickup_Days") && !jCompany.isNull("Minimum_Pickup_Days")) {
                            // Optional: when the Company object or its Minimum_Pickup_Days is
                            // missing, the previous value, 0 at first, is kept.
                            daySetDeliveryPeriod = jCompany.getInt("Minimum_Pickup_Days");
                        }
                    }

                    // getString throws JSONException when a key is missing; the catch leaves any
                    // field not yet assigned at its previous value.
                    companyOpenTime = jStartRegister.getString("CompanyOpenTime");
                    companyClosedTime = jStartRegister.getString("CompanyClosedTime");

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

            deliver_date.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts from the current date, so the picker opens on today.
                    final Calendar pickUpCal = Calendar.getInstance();

                    DatePickerDialog datePickerDialog = new DatePickerDialog(context, new DatePickerDialog.OnDateSetListener() {
                        @Override
                        public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
                            pickUpCal.set(Calendar.YEAR, selectedYear);
                            pickUpCal.set(Calendar.MONTH, selectedMonth);
                            pickUpCal.set(Calendar.DAY_OF_MONTH, selectedDay);

                            // Weekday, two-digit day, abbreviated month and two-digit year, in
                            // English; this is the text that Method.ChangeDateFormat converts
                            // before sending.
                            String strPickUpDateFormat = "EEE, dd MMM yy";
                            SimpleDateFormat sdf = new SimpleDateFormat(strPickUpDateFormat, Locale.ENGLISH);
                            deliver_date.setText(sdf.format(pickUpCal.getTime()));
                        }
                    }, pickUpCal.get(Calendar.YEAR), pickUpCal.get(Calendar.MONTH), pickUpCal.get(Calendar.DAY_OF_MONTH));


                    // With daySetDeliveryPeriod 2 the offset is 2*24*60*60*1000 = 172800000 ms, so
                    // the earliest day offered is two days from now. Any IllegalArgumentException
                    // from setMinDate is logged and the picker still opens.
                    try {
                        // minimum selectable date: today plus the company's minimum pickup days
                        datePickerDialog.getDatePicker().setMinDate(new Date().getTime() + daySetDeliveryPeriod * 24 * 60 * 60 * 1000);

                    } catch (IllegalArgumentException ex) {
                        ex.printStackTrace();
                    }
                    datePickerDialog.show();
                }
            });

            deliver_time.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Starts from the current time, so the picker opens at now.
                    final Calendar pickTimeCal = Calendar.getInstance();
                    TimePickerDialog timePickerDialog = new TimePickerDialog(context, new TimePickerDialog.OnTimeSetListener() {
                        @Override
                        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {

                            pickTimeCal.set(Calendar.HOUR_OF_DAY,hourOfDay);
                            pickTimeCal.set(Calendar.MINUTE,minute);

                            // The chosen time is formatted as "hh : mm a", converted by
                            // Method.ChangeTime2Format and parsed with the same HH:mm:ss pattern
                            // as the company times. All three therefore compare by time of day
                            // alone.
                            SimpleDateFormat sdfCompOpenTime = new SimpleDateFormat("HH:mm:ss",Locale.ENGLISH);

                            try {
                                Date d_pickupTime = sdfCompOpenTime.parse(Method.ChangeTime2Format(new SimpleDateFormat("hh : mm a",Locale.ENGLISH).format(pickTimeCal.getTime())));

                                // Accepts open ≤ time < close. With 08:00:00 and 20:00:00, 08:00
                                // and 19:59 are accepted and 20:00 is refused with the alert
                                // below.
                                if (!d_pickupTime.before(sdfCompOpenTime.parse(companyOpenTime)) && d_pickupTime.before(sdfCompOpenTime.parse(companyClosedTime))) {

                                    deliver_time.setText(new SimpleDateFormat("hh : mm a",Locale.ENGLISH).format(pickTimeCal.getTime()));

                                }else{
                                    AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
                                    alert.setMessage("Booking is open between "+ Method.ChangeTime4Format(companyOpenTime)+ " to "+Method.ChangeTime4Format(companyClosedTime));

                                        alert.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                                            public void onClick(DialogInterface dialog, int which) {
                                                dialog.cancel();
                                            }
                                        });
                                    alert.show();
                                }
                            } catch (ParseException e) {
                                e.printStackTrace();
                            }

                        }
                    }, pickTimeCal.get(Calendar.HOUR_OF_DAY), pickTimeCal.get(Calendar.MINUTE), DateFormat.is24HourFormat(getActivity()));
                    timePickerDialog.show();
                }
            });
            dialog.show();
        }

        /**
         * Posts the new delivery type. On Status 1 it closes the dialog, shows the server's Msg
         * and reloads the list. Any other status keeps the dialog open with a generic message, so
         * the user can try again.
         */
        private void updateDeliveryType(final Dialog dialog, final String InvNo, final String deliveryType, final String deliDate, final String deliTime, final String deliEndTime) {
            showpDialog();

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "https://laundry.example/LaundryWebserviceTest/WebService/UpdateDeliveryType", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("response", response);
                    hidepDialog();
                    try {
                        JSONObject jStart = new JSONObject(response);

                        // getInt and getString throw JSONException when Status or Msg is missing;
                        // the catch shows the exception message.
                        int status = jStart.getInt("Status");
                        String msg = jStart.getString("Msg");
                        if (status == 1) {
                            dialog.dismiss();
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            makeJsonHistoryList("Clothes");
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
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
                    HashMap<String, String> params = new HashMap<String, String>();
                    // DeliEndTime is an empty string in both calls from the dialog's save handler.
                    params.put("InvNo", InvNo);
                    params.put("DeliveryType", deliveryType);
                    params.put("DeliDate", deliDate);
                    params.put("DeliTime", deliTime);
                    params.put("DeliEndTime", deliEndTime);
                    return params;
                }
            };

            // One 30-second attempt with no retry, as in makeJsonHistoryList. The tag has to be
            // HistoryFragment.this, because a plain this here would be the adapter and
            // onDestroyView's cancelAll would not match it.
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // /Adding request to request queue, tagged with this screen for onDestroyView
            AppController.getInstance().getRequestQueue().add(strReq.setTag(HistoryFragment.this));
        }

        /**
         * Posts only the invoice number; on Status 1 it shows the server's Msg and reloads the
         * list, so the deleted row disappears.
         */
        private void deleteBooking(final String InvNo) {
            showpDialog();

            StringRequest strReq = new StringRequest(Request.Method.POST,
                    "https://laundry.example/LaundryWebserviceTest/WebService/DeleteBooking", new Response.Listener<String>() {

                @Override
                public void onResponse(String response) {
                    Log.d("response", response);
                    hidepDialog();
                    try {
                        JSONObject jStart = new JSONObject(response);

                        int status = jStart.getInt("Status");
                        String msg = jStart.getString("Msg");
                        // Only Status 1 counts as success; any other value shows the generic
                        // message and leaves the list unchanged.
                        if (status == 1) {
                            Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
                            makeJsonHistoryList("Clothes");
                        } else {
                            Toast.makeText(getActivity(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                        }

                    } catch (JSONException e) {
                        e.printStackTrace();
                        Toast.makeText(getActivity(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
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
                    HashMap<String, String> params = new HashMap<String, String>();
                    params.put("InvNo", InvNo);
                    return params;
                }
            };

            // Same single 30-second attempt, tagged with the fragment so onDestroyView can cancel
            // it.
            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

            // /Adding request to request queue, tagged with this screen for onDestroyView
            AppController.getInstance().getRequestQueue().add(strReq.setTag(HistoryFragment.this));
        }

        @Override
        public int getItemCount() {
            return histories.size();
        }

        /**
         * Looks up each row view once when the holder is created; onBindViewHolder only sets text,
         * colour and visibility.
         */
        class ViewHolder extends RecyclerView.ViewHolder {

            TextView inv_no, status, mark, pickUp_date, pickUp_time, deliver_title, deliver_date, deliver_time;
            TextView payment_mode, amount, his_option, his_edit, his_option1, his_edit1;
            ImageView image_delete, image_edit;

            RelativeLayout relative_edit, relative_view;

            public ViewHolder(View itemView) {
                super(itemView);

                inv_no = itemView.findViewById(R.id.inv_no);
                status = itemView.findViewById(R.id.status);
                mark = itemView.findViewById(R.id.mark);
                pickUp_date = itemView.findViewById(R.id.pickUp_date);
                pickUp_time = itemView.findViewById(R.id.pickUp_time);
                deliver_title = itemView.findViewById(R.id.deliver_title);
                deliver_date = itemView.findViewById(R.id.deliver_date);
                deliver_time = itemView.findViewById(R.id.deliver_time);
                payment_mode = itemView.findViewById(R.id.payment_mode);
                amount = itemView.findViewById(R.id.amount);

                his_option = itemView.findViewById(R.id.his_option);
                his_edit = itemView.findViewById(R.id.his_edit);

                his_option1 = itemView.findViewById(R.id.his_option1);
                his_edit1 = itemView.findViewById(R.id.his_edit1);

                image_delete = itemView.findViewById(R.id.image_delete);
                image_edit = itemView.findViewById(R.id.image_edit);

                relative_edit = itemView.findViewById(R.id.relative_edit);
                relative_view = itemView.findViewById(R.id.relative_view);

                // Consumes every touch by returning true and acts only on ACTION_UP. The booking
                // JSON is passed to UpdateAddItemsActivity as the "showItems" extra, and the
                // activity is started from the context given to the adapter.
                relative_edit.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // opens at the tap's up; a scroll that the list takes over sends a cancel instead
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Intent update_ad_intent = new Intent(context, UpdateAddItemsActivity.class);
                            // v is relative_edit itself, so this lookup finds his_edit only while
                            // that view sits inside relative_edit in history_row.
                            update_ad_intent.putExtra("showItems", ((TextView) v.findViewById(R.id.his_edit)).getText().toString());
                            context.startActivity(update_ad_intent);
                        }
                        return true;
                    }
                });

                // Same pattern as the edit area, but it opens ViewDetailActivity, the only area
                // shown for bookings that are not Pending.
                relative_view.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {

                        // opens at the tap's up; a scroll that the list takes over sends a cancel instead
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            Intent update_ad_intent = new Intent(context, ViewDetailActivity.class);
                            // Reads his_edit1, the copy placed inside relative_view, so this
                            // lookup does not depend on the edit area.
                            update_ad_intent.putExtra("showItems", ((TextView) v.findViewById(R.id.his_edit1)).getText().toString());
                            context.startActivity(update_ad_intent);
                        }

                        return true;
                    }
                });
            }
        }
    }
}
