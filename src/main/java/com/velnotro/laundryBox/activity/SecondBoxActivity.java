/*
 * Shows a selectable list of boxes fetched from a plan-list web service, with a buy now button
 * below it. onCreate builds the views and an inner adapter over the activity's own boxArrayList,
 * then makeJsonBoxList queues a Volley request. The success callback refills that same list in
 * place and notifies the adapter, and failures go to handleVolleyError. The adapter tracks a
 * single checked row by position and copies the tapped row's id text into the activity's boxId
 * field, which onClick reads. The progress dialog is shown before the request and hidden on every
 * outcome.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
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

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkError;
import com.android.volley.NoConnectionError;
import com.android.volley.ParseError;
import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.android.volley.VolleyLog;
import com.android.volley.toolbox.JsonArrayRequest;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.method.Method;
import com.velnotro.laundryBox.model.Box;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.volley.AppController;

import java.util.ArrayList;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SecondBoxActivity extends AppCompatActivity implements View.OnClickListener {

    private static String TAG = SecondBoxActivity.class.getSimpleName();
    private SQLiteDatabaseHandler db;
    private SessionManager session;
    private DataStore dataStorePref;
    private ProgressDialog pDialog;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    Toolbar mToolbar;
    RecyclerView mRecyclerView;
    BoxAdapter mAdapter;
    RecyclerView.LayoutManager mLayoutManager;
    TextView volly_error;
    AppCompatButton buy_now;
    /**
     * Id text of the row the user last tapped, copied from that row's box_id view. It stays null
     * until a row is tapped, and onClick checks for that.
     */
    String boxId;
    /**
     * Shared by reference with mAdapter, so the response handler clears and refills this instance
     * rather than replacing it. Replacing it would leave the adapter showing the old list.
     */
    private ArrayList<Box> boxArrayList = new ArrayList<>();

    /**
     * Wraps the incoming context through LocaleHelper before anything uses it, so resources
     * resolve in the chosen locale.
     */
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_second_box);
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
        getSupportActionBar().setTitle(getString(R.string.box_list));
        volly_error = (TextView) findViewById(R.id.volly_errors);
        buy_now = (AppCompatButton) findViewById(R.id.buy_now);
        mRecyclerView = (RecyclerView) findViewById(R.id.recyclerView_by_box_list);
        mRecyclerView.setHasFixedSize(true);
        mLayoutManager = new LinearLayoutManager(SecondBoxActivity.this);
        mRecyclerView.setLayoutManager(mLayoutManager);
        // The adapter receives boxArrayList itself, not a copy. The list starts empty and is
        // filled later by the request callback.
        mAdapter = new BoxAdapter(this, boxArrayList);
        mRecyclerView.setNestedScrollingEnabled(false);
        mRecyclerView.setAdapter(mAdapter);
        // The request is sent during creation. The list stays empty, with the dialog showing,
        // until a response or error arrives.
        makeJsonBoxList();
        buy_now.setOnClickListener(this);

    }

    /**
     * The isShowing checks make show and hide idempotent, so a second hidepDialog call, as happens
     * on the error path, has no further effect.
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
    public void onClick(View v) {
        int id = v.getId();
        // While boxId is still null, a toast asks the user to select a box.
        if (id == R.id.buy_now) {
            if (boxId == null) {
                Toast.makeText(getApplicationContext(), getString(R.string.select_box), Toast.LENGTH_SHORT).show();
            }
        }
    }

    private void makeJsonBoxList() {

        showpDialog();
        // Volley delivers both callbacks on the main thread, so they can update views directly.
        JsonArrayRequest jsonArrayRequest = new JsonArrayRequest("https://api.example/LaundryWebserviceTest/WebService/PlanList", new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                Log.d(TAG, response.toString());
                hidepDialog();
                // The response is turned back into text, passed through Method.replaceNull and
                // reparsed, so parsing works on the returned string rather than on the original
                // array object.
                String strJsonResponse = Method.replaceNull(response.toString());
                try {
                    // Cleared first, so a new response replaces the entries instead of appending
                    // to them.
                    boxArrayList.clear();
                    JSONArray json = new JSONArray(strJsonResponse);
                    // An empty array shows the not-found message, and a non-empty one hides it.
                    if (json.length() > 0) {
                        volly_error.setVisibility(View.GONE);
                        for (int i = 0; i < json.length(); i++) {
                            JSONObject jsonObject = json.getJSONObject(i);
                            Box boxList = new Box();
                            // Each field is set only when the key is present and not JSON null. A
                            // missing key leaves that Box property at whatever Box holds by
                            // default.
                            if (jsonObject.has("ID") && !jsonObject.isNull("ID")) {
                                boxList.setBox_id(jsonObject.getString("ID"));
                            }
                            if (jsonObject.has("Plan_Name") && !jsonObject.isNull("Plan_Name")) {
                                boxList.setBox_name(jsonObject.getString("Plan_Name"));
                            }
                            if (jsonObject.has("Price") && !jsonObject.isNull("Price")) {
                                boxList.setBox_price(jsonObject.getString("Price"));
                            }
                            if (jsonObject.has("Price") && !jsonObject.isNull("Price")) {
                                // The same Price value fills the top-up price as well, so for rows
                                // built here the adapter finds the two prices equal and shows only
                                // the top-up price.
                                boxList.setBox_topup_price(jsonObject.getString("Price"));
                            }
                            if (jsonObject.has("Description") && !jsonObject.isNull("Description")) {
                                boxList.setBox_description(jsonObject.getString("Description"));
                            }
                            boxArrayList.add(boxList);
                        }
                    } else {
                        volly_error.setVisibility(View.VISIBLE);
                        volly_error.setText(getString(R.string.not_data_found));
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
                // Runs after both the success path and the parse-failure path, so the list view
                // always matches boxArrayList.
                mAdapter.notifyDataSetChanged();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        });
        // Timeout is 30000 ms, half a minute, with 0 retries; the backoff multiplier has no
        // effect without retries.
        jsonArrayRequest.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(jsonArrayRequest);
    }

    /**
     * Maps Volley error types to messages in order. In Volley, NoConnectionError is a subclass of
     * NetworkError, so it must be tested first to get the timeout message rather than the network
     * message.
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
            // Any other error is logged, and its own message is shown.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(), error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // The up arrow acts like the back key and leaves this screen.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private class BoxAdapter extends RecyclerView.Adapter<BoxAdapter.ViewHolder> {

        /**
         * -1 means no row is checked. Otherwise it holds the adapter position of the tapped row.
         */
        private int lastCheckedPosition = -1;
        Context context;
        ArrayList<Box> arrayList;

        public BoxAdapter(Context context, ArrayList<Box> boxList) {
            this.context = context;
            arrayList = boxList;
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.row_box, viewGroup, false);
            return new ViewHolder(view);
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            Box boxList = arrayList.get(position);
            holder.box_id.setText(boxList.getBox_id());
            holder.box_name.setText(boxList.getBox_name());
            // Both price strings are parsed with Float.parseFloat, which throws on null or
            // non-numeric text. When the prices are equal, only the top-up price is shown.
            // Otherwise the struck-through regular price is shown beside it.
            if (Float.parseFloat(boxList.getBox_price()) == Float.parseFloat(boxList.getBox_topup_price())) {
                holder.box_price.setVisibility(View.GONE);
                holder.box_topup_price.setVisibility(View.VISIBLE);
                // Locale.ENGLISH keeps a dot separator and Western digits whatever the app locale.
                // For example, "2.5" is shown as "OMR 2.500", with exactly three decimals.
                holder.box_topup_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(boxList.getBox_topup_price())));
            } else {
                holder.box_price.setVisibility(View.VISIBLE);
                holder.box_topup_price.setVisibility(View.VISIBLE);
                holder.box_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(boxList.getBox_price())));
                holder.box_topup_price.setText("OMR " + String.format(Locale.ENGLISH, "%.3f", Float.parseFloat(boxList.getBox_topup_price())));
            }
            try {
                holder.box_description.setText(boxList.getBox_description());
            } catch (Exception e) {
                e.printStackTrace();
            }


            // Radio button selection
            boxList.setSelected(position == lastCheckedPosition);
            // Every bind recomputes the selected state from lastCheckedPosition, so a recycled
            // holder never keeps a stale check from another row.
            if (boxList.isSelected()) {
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
            TextView box_id, box_name, box_price, box_topup_price, box_description;
            RadioButton radioButton;
            RelativeLayout relative_click;

            public ViewHolder(View view) {
                super(view);
                box_id = view.findViewById(R.id.box_id);
                box_name = view.findViewById(R.id.box_name);
                box_price = view.findViewById(R.id.box_price);
                // The strike-through flag is set once per holder. Because holders are recycled,
                // every regular price view keeps it.
                box_price.setPaintFlags(box_price.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                box_topup_price = view.findViewById(R.id.box_topup_price);
                box_description = view.findViewById(R.id.box_description);
                radioButton = view.findViewById(R.id.radioButton);
                relative_click = view.findViewById(R.id.relative_click);
                // Selection is driven by tapping the row layout, not by the radio button's own
                // state.
                relative_click.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // getAdapterPosition returns RecyclerView.NO_POSITION (-1) while a holder
                        // is being removed, which equals the no-selection value.
                        lastCheckedPosition = getAdapterPosition();
                        // A full rebind, so the previously checked row unchecks and the new row
                        // checks in a single pass.
                        notifyDataSetChanged();
                        // Looks up box_id under the tapped layout and copies the text that
                        // onBindViewHolder put there from the Box id.
                        boxId = ((TextView) view.findViewById(R.id.box_id)).getText().toString();
                    }
                });
            }
        }
    }
}
