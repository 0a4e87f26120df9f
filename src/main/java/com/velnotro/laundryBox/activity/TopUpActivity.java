/*
 * Lists top-up offers from a web service, lets the user pick one, and posts a purchase request for
 * it. On create, makeJsonBoxList fetches the list into topUpArrayList, which is the same list
 * object the TopUpAdapter shows. Tapping a row stores its ID in boxId, and the buy button sends
 * that ID together with the user's stored mobile number through makeBuyTopup. Both requests share
 * one progress dialog and one error handler, and both are tagged with the activity so that
 * onDestroy can cancel them. A successful purchase returns result code 102 to the caller and
 * closes the screen.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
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
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.StringRequest;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.TopUp;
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

public class TopUpActivity extends ActionBarActivity implements View.OnClickListener {

    /**
     * Tag used by both Log and VolleyLog output in this activity.
     */
    private static String TAG = TopUpActivity.class.getSimpleName();
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    private SQLiteDatabaseHandler db;
    private SessionManager session;
    /**
     * One dialog shared by both requests; it is not cancelable, so only the listeners or onDestroy
     * close it.
     */
    private ProgressDialog pDialog;
    TopUpAdapter mAdapter;
    RecyclerView mRecyclerView;
    RecyclerView.LayoutManager mLayoutManager;
    /**
     * Message view that is shown only when the server returns an empty list.
     */
    TextView volly_error;
    Toolbar mToolbar;
    AppCompatButton buy_now;
    /**
     * ID of the selected offer; it stays null until a row is tapped, which is what onClick checks
     * before buying.
     */
    String boxId;
    /**
     * The adapter holds this same list object, so refilling it in place and notifying the adapter
     * updates the rows.
     */
    private ArrayList<TopUp> topUpArrayList = new ArrayList<>();
    private DataStore dataStorePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_topup);

        // SqLite database handler
        db = new SQLiteDatabaseHandler(getApplicationContext());

        // session manager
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
        getSupportActionBar().setTitle(getString(R.string.topup));

        volly_error = (TextView) findViewById(R.id.volly_errors);

        buy_now = (AppCompatButton) findViewById(R.id.buy_now);

        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_box_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter is built with the still-empty list before the fetch starts, so the rows
        // appear once the response refills that list.
        mAdapter = new TopUpAdapter(this, topUpArrayList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);

        // Runs before the buy listener is attached, so the dialog is already showing by the time
        // the user can tap.
        makeJsonBoxList();

        buy_now.setOnClickListener(this);
    }

    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // A null boxId means no row has been tapped yet, so the user is asked to choose an offer
        // instead of a request being sent.
        if (v.getId() == R.id.buy_now) {
            if (boxId != null)
                makeBuyTopup();
            else
                Toast.makeText(getApplicationContext(), getString(R.string.select_topup), Toast.LENGTH_SHORT).show();
        }
    }

    private void makeBuyTopup() {
        // The mobile number comes from the user row stored in the local database under the key
        // "mobile".
        HashMap<String, String> user = db.getUserDetails();
        final String ClientMobileNo = user.get("mobile");
        // The selection is copied now, because getParams is called later by Volley; a row tapped
        // after this call does not change the request.
        final String SendBoxId = boxId;

        showpDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://webservice.example/LaundryWebserviceTest/WebService/BuyTopup",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hidepDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);
                            // "Msg" is read before the status is checked, so a response without it
                            // fails with a JSONException even when Status is 1.
                            int status = jObj.getInt("Status");
                            String msg = jObj.getString("Msg");

                            // Only a status of 1 counts as success; any other value shows the
                            // server's own message and keeps the screen open.
                            if (status == 1) {
                                Toast.makeText(getApplicationContext(), getString(R.string.admin_approval), Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent();
                                intent.putExtra("goBack", "goBack");
                                // The caller receives result code 102 and a "goBack" extra before
                                // this screen finishes.
                                setResult(102, intent);
                                finish();

                            } else {
                                // Get the error msg from response
                                Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            // A body that is not JSON, or that lacks Status or Msg, ends here with
                            // a toast, and the screen stays open.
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
                // Posting parameters to top-up url
                Map<String, String> params = new HashMap<String, String>();
                params.put("MobileNo", ClientMobileNo);
                params.put("TopupID", SendBoxId);
                // Both values are sent as form fields of the POST body.
                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag ties the request to this activity, so cancelAll(this) in onDestroy can find it.
        AppController.getInstance().getRequestQueue().add(strReq.setTag(this));
    }

    /**
     * Fetches the offer list with a GET request, since no method is passed, and rebuilds
     * topUpArrayList from it.
     */
    private void makeJsonBoxList() {
        showpDialog();

        JsonArrayRequest boxListRequest = new JsonArrayRequest(
                "https://webservice.example/LaundryWebserviceTest/WebService/TopupList",
                new Response.Listener<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray response) {
                        Log.d(TAG, response.toString());
                        hidepDialog();
                        // The array is reparsed from the text returned by Method.replaceNull, not
                        // read from the response object directly.
                        String json = Method.replaceNull(response.toString());
                        try {
                            // Parsing json response
                            // Loop through the entries and add them to the list
                            topUpArrayList.clear();
                            JSONArray location = new JSONArray(json);
                            if (location.length() > 0) {
                                volly_error.setVisibility(View.GONE);
                                for (int i = 0; i < location.length(); i++) {
                                    JSONObject statusObject = location.getJSONObject(i);
                                    // add box to Array
                                    TopUp topUp = new TopUp();
                                    // A field is copied only when it is present and not JSON null;
                                    // otherwise that TopUp property keeps whatever the model
                                    // leaves unset.
                                    if (statusObject.has("ID") && !statusObject.isNull("ID"))
                                        topUp.setBox_id(statusObject.getString("ID"));
                                    if (statusObject.has("OfferName") && !statusObject.isNull("OfferName"))
                                        topUp.setBox_name(statusObject.getString("OfferName"));
                                    if (statusObject.has("price") && !statusObject.isNull("price"))
                                        topUp.setBox_price(statusObject.getString("price"));
                                    if (statusObject.has("Topup_Value") && !statusObject.isNull("Topup_Value"))
                                        topUp.setBox_topup_price(statusObject.getString("Topup_Value"));
                                    if (statusObject.has("ValidTill") && !statusObject.isNull("ValidTill"))
                                        topUp.setBox_valid_till(statusObject.getString("ValidTill"));
                                    topUpArrayList.add(topUp);
                                }
                            } else {
                                // An empty array leaves the list empty and shows the not-found
                                // message in place of rows.
                                volly_error.setVisibility(View.VISIBLE);
                                volly_error.setText(getString(R.string.not_data_found));
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                        }
                        // Called after the try block, so the rows are refreshed even when parsing
                        // stops partway; entries added before the failure stay visible.
                        mAdapter.notifyDataSetChanged();
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        });

        // Adding request to request queue
        boxListRequest.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag ties the request to this activity, so cancelAll(this) in onDestroy can find it.
        AppController.getInstance().getRequestQueue().add(boxListRequest.setTag(this));
    }

    @Override
    protected void onDestroy() {
        // The answers would reach a screen that is gone
        AppController.getInstance().getRequestQueue().cancelAll(this);
        // A dialog still showing when the activity is destroyed would outlive its window, so it is
        // closed here.
        hidepDialog();
        super.onDestroy();
    }

    /**
     * Draws one row per offer and keeps a single-choice selection by position. The tap handler in
     * ViewHolder also writes the activity's boxId.
     */
    private class TopUpAdapter extends RecyclerView.Adapter<TopUpAdapter.ViewHolder> {
        Context context;
        ArrayList<TopUp> arrayList;

        /**
         * A value of -1 means no row is selected; afterwards it holds the adapter position of the
         * last tapped row.
         */
        private int lastCheckedPosition = -1;

        public TopUpAdapter(Context context, ArrayList<TopUp> arrayList) {
            this.context = context;
            this.arrayList = arrayList;
        }

        @Override
        public TopUpAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.row_topup, parent, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            TopUp topUp = arrayList.get(position);
            holder.box_id.setText(topUp.getBox_id());
            holder.box_name.setText(topUp.getBox_name());
            // When the price equals the top-up value, only one amount is shown. For example, price
            // "10" and Topup_Value "10" show just "OMR 10.000", while "10" and "12" show "OMR
            // 10.000" struck through and "OMR 12.000".
            if (Float.parseFloat(topUp.getBox_price()) == Float.parseFloat(topUp.getBox_topup_price())) {
                holder.box_price.setVisibility(View.GONE);
                holder.box_topup_price.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps a dot decimal separator and three decimals whatever the
                // device locale is.
                holder.box_topup_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(topUp.getBox_topup_price())));
            } else {
                holder.box_price.setVisibility(View.VISIBLE);
                holder.box_topup_price.setVisibility(View.VISIBLE);
                holder.box_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(topUp.getBox_price())));
                holder.box_topup_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(topUp.getBox_topup_price())));
            }

            try {
                // Any failure while reformatting the date, including a missing value, is caught
                // and leaves the date line blank instead of breaking the row.
                String change_date = Method.ChangeDate2Format(topUp.getBox_valid_till());
                holder.box_valid_till.setText("Valid Date : " + change_date);
            } catch (Exception e) {
                e.printStackTrace();
                holder.box_valid_till.setText("");
            }

            // The selected flag is recomputed on every bind from lastCheckedPosition, so a
            // recycled view never keeps a stale check mark.
            topUp.setSelected(position == lastCheckedPosition);
            if (topUp.isSelected()) {
                holder.radioButton.setChecked(true);
            } else {
                holder.radioButton.setChecked(false);
            }
        }

        @Override
        public int getItemCount() {
            return arrayList.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            RadioButton radioButton;
            TextView box_id, box_name, box_price, box_topup_price, box_valid_till;
            RelativeLayout relative_click;

            public ViewHolder(View itemView) {
                super(itemView);

                box_id = (TextView) itemView.findViewById(R.id.box_id);
                box_name = (TextView) itemView.findViewById(R.id.box_name);
                box_price = (TextView) itemView.findViewById(R.id.box_price);
                // The strike-through flag is added once per holder; since it is never removed,
                // box_price always shows the original price crossed out.
                box_price.setPaintFlags(box_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                box_topup_price = (TextView) itemView.findViewById(R.id.box_topup_price);
                box_valid_till = (TextView) itemView.findViewById(R.id.box_valid_till);
                radioButton = (RadioButton) itemView.findViewById(R.id.radioButton);
                relative_click = (RelativeLayout) itemView.findViewById(R.id.relative_click);
                relative_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The position is recorded, then every row is rebound, so only the tapped
                        // row shows a checked radio button.
                        lastCheckedPosition = getAdapterPosition();
                        notifyDataSetChanged();
                        // The ID is read from the row's box_id text, which onBindViewHolder filled
                        // with the offer ID. This means box_id must sit inside relative_click for
                        // findViewById to find it.
                        boxId = ((TextView) v.findViewById(R.id.box_id)).getText().toString();
                    }
                });

            }
        }
    }

    /**
     * Branch order matters: NoConnectionError is a subclass of Volley's NetworkError, so testing
     * it first gives it the timeout message. The extra hidepDialog calls are harmless because of
     * the isShowing guard.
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
            // Any other error type is logged, and its raw message is shown as is.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case android.R.id.home:
                // The toolbar up arrow behaves like the back key, so no result is set and the
                // caller gets a cancelled result.
                super.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
