/*
 * Shows the signed-in customer's wallet transactions in a list, with the cached wallet balance
 * above it. onCreate sets up the dialog, toolbar and a RecyclerView whose adapter holds the same
 * ArrayList as transactionArrayList, then calls makeJsonTransactionList. That method posts the
 * customer id from the local user database and, on success, refills the list in place and notifies
 * the adapter. Request failures go through handleVolleyError, which maps Volley error types to
 * toast messages. The top-up menu item opens TopUpActivity with request code 102, and
 * onActivityResult reloads the list when that screen returns a "goBack" extra.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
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
import com.android.volley.RetryPolicy;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.StringRequest;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.SingleTon;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.model.Transaction;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionActivity extends ActionBarActivity {

    private static String TAG = TransactionActivity.class.getSimpleName();
    AlertDialogManager alert = new AlertDialogManager();
    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    ConnectionDetector cd;
    private ProgressDialog pDialog;
    private SessionManager session;
    private SQLiteDatabaseHandler db;
    private DataStore dataStorePref;
    /**
     * The adapter keeps this exact reference, so reloads must clear and refill this list rather
     * than assign a new one, or the RecyclerView would keep showing the old object.
     */
    private ArrayList<Transaction> transactionArrayList = new ArrayList<>();
    TextView volly_error, wallet_balance;
    TransactionAdapter mAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(TransactionActivity.this);
        setContentView(R.layout.activity_transaction);
        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(TransactionActivity.this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);
        dataStorePref = new DataStore(getApplicationContext());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.transaction));

        wallet_balance = (TextView) findViewById(R.id.wallet_balance);
        // The balance is read once from SingleTon at creation. It is not updated when the list
        // reloads after a top-up.
        float amount = SingleTon.getInstance().getBalance();
        // Locale.ENGLISH keeps Western digits and a dot separator whatever the app language. For
        // example, 12.5 shows as "OMR 12.500".
        wallet_balance.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", amount));

        volly_error = (TextView) findViewById(R.id.volly_errors);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_transaction_list);
        mRecyclerView.setHasFixedSize(true);

        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);

        // The adapter is attached over the still-empty list so the view has an adapter at once.
        // Rows appear only after notifyDataSetChanged in onResponse.
        mAdapter = new TransactionAdapter(this, transactionArrayList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        makeJsonTransactionList();
    }

    /**
     * The isShowing guard lets callers invoke this repeatedly without stacking dialogs.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The response paths can call this twice per response, for example in onResponse and again in
     * handleVolleyError, and the guard makes the second call a no-op.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }


    /**
     * Sends one POST with the user's id and expects a JSON array of transaction objects. Each of
     * the nine fields is copied into a Transaction only when the key exists and is not JSON null,
     * so a missing key leaves that Transaction field at its default.
     */
    private void makeJsonTransactionList() {
        HashMap<String, String> profile = db.getUserDetails();
        // This is final because the anonymous request subclass captures it in getParams.
        final String clientUserId = profile.get("userId");
        showpDialog();

        String url = "https://laundry-service.example/LaundryWebserviceTest/WebService/MoneyTransaction";

        StringRequest strReq = new StringRequest(Request.Method.POST,
                url, new Response.Listener<String>() {

            @Override
            public void onResponse(String response) {
                hidepDialog();

                try {

                    // If the body is null or empty, the current list is left untouched, a "no
                    // data" toast is shown, and the adapter is still notified below.
                    if (response != null && response.length() > 0) {

                        response = com.velnotro.laundryBox.method.Method.replaceNull(response);

                        // A body that is not a JSON array throws JSONException here, which the
                        // catch below turns into an "Error:" toast; the list keeps its previous
                        // rows in that case.
                        JSONArray jsonArray = new JSONArray(response);

                        // The list is cleared before the length check, so a reload replaces old
                        // rows instead of appending, and an empty array leaves the list empty.
                        transactionArrayList.clear();
                        if (jsonArray.length() > 0) {
                            // volly_error is hidden when rows exist and shown with the "no data"
                            // text when the array is empty, so a later reload can switch it either
                            // way.
                            volly_error.setVisibility(View.GONE);
                            for (int i = 0; i < jsonArray.length(); i++) {
                                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                                Transaction trans = new Transaction();

                                if (jsonObject1.has("TransNo") && !jsonObject1.isNull("TransNo"))
                                    trans.setTrans_no(jsonObject1.getString("TransNo"));

                                if (jsonObject1.has("TransDate") && !jsonObject1.isNull("TransDate"))
                                    trans.setTrans_date(jsonObject1.getString("TransDate"));

                                if (jsonObject1.has("OfferName") && !jsonObject1.isNull("OfferName"))
                                    trans.setOffer_name(jsonObject1.getString("OfferName"));

                                // The Remarks value is stored as the transaction type; the adapter
                                // compares it with "Topup" to decide what to show in the name and
                                // amount fields.
                                if (jsonObject1.has("Remarks") && !jsonObject1.isNull("Remarks"))
                                    trans.setTrans_type(jsonObject1.getString("Remarks"));

                                if (jsonObject1.has("RefNo") && !jsonObject1.isNull("RefNo"))
                                    trans.setRef_no(jsonObject1.getString("RefNo"));

                                if (jsonObject1.has("PayMode") && !jsonObject1.isNull("PayMode"))
                                    trans.setPayment_mode(jsonObject1.getString("PayMode"));

                                if (jsonObject1.has("Amount") && !jsonObject1.isNull("Amount"))
                                    trans.setAmount(jsonObject1.getString("Amount"));

                                if (jsonObject1.has("CRDR") && !jsonObject1.isNull("CRDR"))
                                    trans.setCr_dr(jsonObject1.getString("CRDR"));

                                if (jsonObject1.has("IsPaid") && !jsonObject1.isNull("IsPaid"))
                                    trans.setIs_paid(jsonObject1.getString("IsPaid"));

                                transactionArrayList.add(trans);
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

                    // This runs for a filled array, an empty array and an empty body alike, so the
                    // RecyclerView always matches the list after a successful response.
                    mAdapter.notifyDataSetChanged();

                } catch (JSONException | NullPointerException e) {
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
            // Volley calls this when it builds the POST body, sending custId as a form field.
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("custId", clientUserId);
                Log.d(TAG, params.toString());
                return params;
            }
        };

        // Adding request to request queue
        final int MY_SOCKET_TIMEOUT_MS = 30000;
        // Zero retries with a 30000 ms timeout means one attempt lasting at most 30 s. The backoff
        // multiplier of 1 therefore never comes into play.
        int DEFAULT_MAX_RETRIES = 0;
        float DEFAULT_BACKOFF_MULT = 1f;

        RetryPolicy policy = new DefaultRetryPolicy(MY_SOCKET_TIMEOUT_MS, DEFAULT_MAX_RETRIES, DEFAULT_BACKOFF_MULT);
        strReq.setRetryPolicy(policy);
        // The request is queued under the tag "req_transaction"; the response callbacks run on the
        // main thread, which is why they can touch views directly.
        AppController.getInstance().addToRequestQueue(strReq, "req_transaction");

    }


    /**
     * Branch order matters. In Volley, NoConnectionError is a subclass of NetworkError, so testing
     * it first gives "no connection" the timeout message rather than the network one. Any other
     * error type falls through to the last branch, which logs it and shows its raw message.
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
     * Returning true makes the inflated top-up item appear in the toolbar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.buy_topup, menu);
        return true;
    }

    /**
     * The Up arrow acts as Back. The top-up item starts TopUpActivity with request code 102, which
     * onActivityResult matches.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        if (id == R.id.action_topup) {

            Intent intent = new Intent(getApplicationContext(), TopUpActivity.class);
            startActivityForResult(intent, 102);

            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    /**
     * data is null when TopUpActivity finishes without a result intent; the resulting
     * NullPointerException is caught, so nothing reloads. Only a non-null "goBack" extra triggers
     * a reload, and its value is not examined.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case 102:
                try {
                    String goBack = data.getStringExtra("goBack");

                    if (goBack != null) {
                        makeJsonTransactionList();
                    }

                } catch (NullPointerException e) {
                    e.printStackTrace();
                }

                break;
        }

    }


    /**
     * Binds each Transaction in the activity's shared list to a row_transaction view.
     */
    private class TransactionAdapter extends RecyclerView.Adapter<TransactionAdapter.ViewHolder> {

        ArrayList<Transaction> arrayList;
        Context context;
        private int lastCheckedPosition = -1;


        public TransactionAdapter(Context context, ArrayList<Transaction> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public TransactionAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.row_transaction, parent, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(TransactionAdapter.ViewHolder holder, int position) {
            Transaction st = arrayList.get(position);

            holder.trans_no.setText(st.getTrans_no());

            try {
                holder.trans_date.setText(st.getTrans_date());
            } catch (Exception e) {
                e.printStackTrace();
            }

            // For "Topup" rows the middle text is the offer name; for every other type it is the
            // reference number.
            if (st.getTrans_type().equals("Topup"))
                holder.name.setText(st.getOffer_name());
            else
                holder.name.setText(st.getRef_no());

            holder.trans_type.setText(st.getTrans_type());

            holder.payment_mode.setText(st.getPayment_mode());

            // An unpaid top-up (IsPaid not "True") shows "Pending" instead of a number. Every
            // other row shows the Amount string parsed as a float to three decimals, so "5"
            // becomes "5.000".
            if (st.getTrans_type().equals("Topup")) {
                if (st.getIs_paid().equals("True"))
                    holder.amount.setText(String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(st.getAmount())));
                else
                    holder.amount.setText("Pending");
            } else {
                holder.amount.setText(String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(st.getAmount())));
            }

            // The color is set on every bind, both for "CR" and for any other value, so a recycled
            // row never keeps the previous row's color.
            if (st.getCr_dr().equals("CR")) {
                holder.amount.setTextColor(Color.parseColor("#388E3C"));
            } else {
                holder.amount.setTextColor(Color.parseColor("#E64A19"));
            }

        }


        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        /**
         * The six TextViews are looked up once per inflated row and reused on each bind.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            TextView trans_no, trans_date, trans_type, name, payment_mode, amount;

            public ViewHolder(View v) {
                super(v);

                trans_no = (TextView) v.findViewById(R.id.trans_no);
                trans_date = (TextView) v.findViewById(R.id.trans_date);
                name = (TextView) v.findViewById(R.id.name);
                trans_type = (TextView) v.findViewById(R.id.trans_type);
                payment_mode = (TextView) v.findViewById(R.id.payment_mode);
                amount = (TextView) v.findViewById(R.id.amount);
            }
        }
    }

}
