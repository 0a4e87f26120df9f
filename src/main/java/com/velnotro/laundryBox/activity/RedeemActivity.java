/*
 * Displays the reward points held in the SingleTon shared state and, on a button press, posts the
 * user's mobile number to the Redeem web service. The server's Msg is shown whatever the Status.
 * Only Status 1 moves the points into the SingleTon balance locally and closes the screen, so the
 * shared state changes only after the server agrees. Network errors go to AppController's common
 * handler after the progress dialog is dismissed.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.SingleTon;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.volley.AppController;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the user's reward points and redeems them into the wallet.
 */
public class RedeemActivity extends ActionBarActivity implements View.OnClickListener {

    Toolbar mToolbar;
    TextView reward_points;
    AppCompatButton redeem_button;
    private ProgressDialog pDialog;
    private SQLiteDatabaseHandler db;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_redeem);

        db = new SQLiteDatabaseHandler(getApplicationContext());

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.redeem));

        reward_points = findViewById(R.id.reward_points);
        // Locale.ENGLISH keeps Western digits and a dot as the separator even when the app runs in
        // Arabic; three decimals always show, so 12.5 points reads "12.500".
        reward_points.setText(String.format(Locale.ENGLISH, "%.3f", SingleTon.getInstance().getRewardPoint()));
        redeem_button = findViewById(R.id.redeem_button);
        redeem_button.setOnClickListener(this);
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
        // Read on each press from the locally stored user, so the request goes out for whoever is
        // signed in at that moment.
        final String clientMobileNo = db.getUserDetails().get("mobile");
        showpDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://laundry-service.example/LaundryWebserviceTest/WebService/Redeem", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Dismissed before parsing, so the dialog closes even if the body is not JSON.
                hidepDialog();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getString throws if Msg is missing, which skips the status check and shows
                    // the parse error instead.
                    Toast.makeText(getApplicationContext(), jsonObj.getString("Msg"), Toast.LENGTH_SHORT).show();
                    if (jsonObj.getInt("Status") == 1) {
                        // The points are now in the wallet: settings shows both from SingleTon
                        SingleTon.getInstance().setBalance(SingleTon.getInstance().getBalance() + SingleTon.getInstance().getRewardPoint());
                        // Worked example: a balance of 10.000 and 2.500 points become a balance of
                        // 12.500 and 0 points; zeroing after the add keeps the points from being
                        // counted twice.
                        SingleTon.getInstance().setRewardPoint(0);
                        // On any other Status the screen stays open, so the user can read the
                        // message and press again.
                        finish();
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
        // One attempt with a 30-second timeout; with no automatic retry, Volley never resends the
        // redeem request on its own.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_redeem");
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
