/*
 * Loads the user's addresses from the AddressList web service into addressList, keyed by the
 * mobile number stored in the local user table. The inner adapter reads that list directly for
 * each row. The request is asynchronous: a blocking progress dialog shows until the response
 * handler clears and refills the list, toggles the empty-state text and notifies the adapter. Both
 * the add button and a row tap start AddEditAddressActivity with request code 101.
 * onActivityResult repeats the whole fetch when that screen returns the "addEditAddress" extra.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.model.MultipleAddress;
import com.velnotro.laundryBox.volley.AppController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The signed-in user's saved addresses. A tapped address opens AddEditAddressActivity to edit
 * it, the add button opens it with no extras; the list reloads when an address was saved.
 */
public class MultipleAddressActivity extends ActionBarActivity implements View.OnClickListener {

    Toolbar mToolbar;
    RecyclerView recyclerView_address;
    TextView no_address;
    AppCompatButton add_address_button;
    private ProgressDialog pDialog;
    private SQLiteDatabaseHandler db;
    /**
     * Shared between the network callback, which replaces its contents, and AddressAdapter, which
     * reads it on every bind; Volley delivers responses on the main thread, so both run there.
     */
    List<MultipleAddress> addressList = new ArrayList<>();

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_multiple_address);

        db = new SQLiteDatabaseHandler(getApplicationContext());

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.my_addresses));

        no_address = findViewById(R.id.no_address);
        add_address_button = findViewById(R.id.add_address_button);
        add_address_button.setOnClickListener(this);
        recyclerView_address = findViewById(R.id.recyclerView_address);
        recyclerView_address.setLayoutManager(new LinearLayoutManager(this));
        // The adapter starts over an empty list and shows rows only after the first response
        // arrives.
        recyclerView_address.setAdapter(new AddressAdapter());

        makeJsonAddressList();
    }

    private void showpDialog() {
        // Checking isShowing lets reloads call these freely without showing the dialog twice.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void makeJsonAddressList() {
        // The mobile number comes from the signed-in user row in SQLite and is read once, when the
        // request is built.
        final String clientMobileNo = db.getUserDetails().get("mobile");
        showpDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://api.example/LaundryWebserviceTest/WebService/AddressList", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                try {
                    // A missing "AddressList" key throws JSONException, and the catch shows its
                    // message as a toast.
                    JSONArray jsonArray = new JSONObject(response).getJSONArray("AddressList");
                    // Clearing before the loop makes a reload replace rather than append; if an
                    // entry fails to parse, the list keeps only the entries before it.
                    addressList.clear();
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObj = jsonArray.getJSONObject(i);
                        MultipleAddress address = new MultipleAddress();
                        address.setAddress_id(jsonObj.getString("Id"));
                        address.setAddress_line1(jsonObj.getString("AddressTitle"));
                        // Coordinates arrive as strings and are parsed here; a non-numeric value
                        // throws NumberFormatException, caught together with the JSON errors
                        // below.
                        address.setLatitude(Double.parseDouble(jsonObj.getString("Latitude")));
                        address.setLongitude(Double.parseDouble(jsonObj.getString("Longitude")));
                        // DefaultAddress is kept as text and compared to "true" when rows are
                        // bound.
                        address.setSetAsDefault(jsonObj.getString("DefaultAddress"));
                        addressList.add(address);
                    }
                    // An empty array shows the no-address text; any entry hides it.
                    no_address.setVisibility(addressList.isEmpty() ? View.VISIBLE : View.GONE);
                    recyclerView_address.getAdapter().notifyDataSetChanged();
                } catch (JSONException | NumberFormatException e) {
                    e.printStackTrace();
                    Toast.makeText(getApplicationContext(), "Error:" + e.getMessage(), Toast.LENGTH_SHORT).show();
                }
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                AppController.getInstance().handleVolleyError(error);
            }
        }) {
            @Override
            protected Map<String, String> getParams() throws AuthFailureError {
                Map<String, String> params = new HashMap<>();
                params.put("MobileNo", clientMobileNo);
                return params;
            }
        };
        // A 30-second timeout with zero retries: the POST is sent once, and a timeout goes to
        // onErrorResponse.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_address_list");
    }

    @Override
    public void onClick(View v) {
        // No extras at all: AddEditAddressActivity takes any extras for an edit.
        startActivityForResult(new Intent(getApplicationContext(), AddEditAddressActivity.class), 101);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Reloads only when the editor returned the "addEditAddress" extra; the result code is not
        // checked, and backing out with no data skips the reload.
        if (requestCode == 101 && data != null && data.getStringExtra("addEditAddress") != null) {
            makeJsonAddressList();
        }
    }

    class AddressAdapter extends RecyclerView.Adapter<AddressAdapter.ViewHolder> {

        class ViewHolder extends RecyclerView.ViewHolder {
            TextView address_title, default_address;

            ViewHolder(View view) {
                super(view);
                address_title = view.findViewById(R.id.address_title);
                default_address = view.findViewById(R.id.default_address);
            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.multiple_address_row, parent, false));
        }

        @Override
        public void onBindViewHolder(ViewHolder holder, int position) {
            final MultipleAddress address = addressList.get(position);
            holder.address_title.setText(address.getAddress_line1());
            // Only the exact lowercase string "true" shows the default badge; "True" or "1" hide
            // it.
            holder.default_address.setVisibility(address.getSetAsDefault().equals("true") ? View.VISIBLE : View.GONE);
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getApplicationContext(), AddEditAddressActivity.class);
                    // putExtra accepts the model only because MultipleAddress is Parcelable or
                    // Serializable.
                    intent.putExtra("editAddress", address);
                    startActivityForResult(intent, 101);
                }
            });
        }

        @Override
        public int getItemCount() {
            return addressList.size();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
