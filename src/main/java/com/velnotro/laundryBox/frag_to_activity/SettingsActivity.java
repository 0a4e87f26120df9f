/*
 * Builds the settings screen, shows or hides its account sections according to whether
 * SessionManager reports a logged-in user, and routes each row tap to another screen or action.
 * onCreate binds the views and picks the guest or member layout once, while onResume reformats the
 * reward point and wallet figures from SingleTon each time the screen returns to the front.
 * Signing in launches LoginActivity with request code 101, and onActivityResult restarts
 * MainActivity when the returned intent carries a "loginSuccess" extra. Signing out goes through a
 * confirmation dialog and posts the stored mobile number to a logout web service; only a reply
 * status of 1 clears the session, local database and preferences before MainActivity is
 * relaunched. The shared ProgressDialog is shown before that request and hidden in both the
 * success and error callbacks.
 */
package com.velnotro.laundryBox.frag_to_activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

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
import com.velnotro.laundryBox.SingleTon;
import com.velnotro.laundryBox.activity.AboutUsActivity;
import com.velnotro.laundryBox.activity.ChangeLanguageActivity;
import com.velnotro.laundryBox.activity.ChangeProfile;
import com.velnotro.laundryBox.activity.MultipleAddressActivity;
import com.velnotro.laundryBox.activity.RedeemActivity;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.LoginActivity;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.volley.AppController;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own click listener: each clickable row and both buttons are registered in onCreate
 * and dispatched by view id in onClick.
 */
public class SettingsActivity extends ActionBarActivity implements View.OnClickListener{

    /**
     * Log tag, used only when handleVolleyError falls through to an error type it does not match.
     */
    private static String TAG = SettingsActivity.class.getSimpleName();
    private SQLiteDatabaseHandler db;
    private SessionManager session;
    ConnectionDetector cd;
    Toolbar mToolbar;
    AlertDialogManager alert = new AlertDialogManager();
    TextView txt_username,txt_rewardPoint,txt_walletBalance ,redeem_title,profile_title,address_title,myItems_title;
    ImageView imageA, imageB, imageC, imageD, imageE, imageF, imageG;
    CardView card_redeem,card_account,card_address,card_items;
    AppCompatButton btn_signIn, btn_signOut;
    /**
     * Created once in onCreate and reused; showpDialog and hidepDialog check isShowing first, so a
     * repeated show or hide does nothing.
     */
    private ProgressDialog pDialog;
    /**
     * Preference store that logoutUser wipes together with the user and item tables.
     */
    private DataStore dataStorePref;
    LinearLayout linear_reward_wallet;
    RelativeLayout relative_username,relative_redeem,relative_account,relative_address,relative_items, relative_language, relative_about;

    @Override
    protected void attachBaseContext(Context base) {
        // Hands the framework the context returned by LocaleHelper.onAttach, so resource lookups
        // and layout inflation for this activity go through it from the start.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_settings);

        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(SettingsActivity.this);

        pDialog = new ProgressDialog(SettingsActivity.this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        // Not cancelable, so a back press or outside tap cannot dismiss it while the logout
        // request runs; only hidepDialog closes it.
        pDialog.setCancelable(false);
        dataStorePref = new DataStore(getApplicationContext());


        /***** Toolbar customized *****/
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.settings));

        txt_username = (TextView) findViewById(R.id.txt_username);
        txt_rewardPoint = (TextView) findViewById(R.id.txt_rewardPoint);
        txt_walletBalance = (TextView) findViewById(R.id.txt_walletBalance);
        redeem_title = (TextView) findViewById(R.id.redeem_title);
        card_redeem = (CardView) findViewById(R.id.card_redeem);
        profile_title = (TextView) findViewById(R.id.profile_title);
        card_account = (CardView) findViewById(R.id.card_account);
        address_title = (TextView) findViewById(R.id.address_title);
        card_address = (CardView) findViewById(R.id.card_address);
        myItems_title = (TextView) findViewById(R.id.myItems_title);
        card_items = (CardView) findViewById(R.id.card_items);
        imageF = (ImageView) findViewById(R.id.imageF);
        imageG = (ImageView) findViewById(R.id.imageG);
        imageA = (ImageView) findViewById(R.id.imageA);
        imageB = (ImageView) findViewById(R.id.imageB);
        imageC = (ImageView) findViewById(R.id.imageC);
        imageD = (ImageView) findViewById(R.id.imageD);
        imageE = (ImageView) findViewById(R.id.imageE);
        linear_reward_wallet = (LinearLayout) findViewById(R.id.linear_reward_wallet);
        relative_username = (RelativeLayout) findViewById(R.id.relative_username);
        relative_redeem = (RelativeLayout) findViewById(R.id.relative_redeem);
        relative_account = (RelativeLayout) findViewById(R.id.relative_account);
        relative_address = (RelativeLayout) findViewById(R.id.relative_address);
        relative_items = (RelativeLayout) findViewById(R.id.relative_items);
        relative_language = (RelativeLayout) findViewById(R.id.relative_language);
        relative_about = (RelativeLayout) findViewById(R.id.relative_about);
        btn_signOut = (AppCompatButton)findViewById(R.id.btn_signOut);
        btn_signIn = (AppCompatButton)findViewById(R.id.btn_signIn);

        // Item options are hidden
        myItems_title.setVisibility(View.GONE);
        card_items.setVisibility(View.GONE);

        // The guest branch hides the reward and wallet strip, the redeem, profile and address
        // sections and the sign-out button, leaving language, about and sign-in. The member branch
        // shows them and swaps the buttons. This runs only in onCreate, so both the sign-in and
        // sign-out paths finish this activity and start MainActivity rather than refreshing it in
        // place.
        if(!session.isLoggedIn()){
            txt_username.setText(getString(R.string.as_guest));

            linear_reward_wallet.setVisibility(View.GONE);
            imageF.setVisibility(View.GONE);
            redeem_title.setVisibility(View.GONE);
            card_redeem.setVisibility(View.GONE);
            profile_title.setVisibility(View.GONE);
            card_account.setVisibility(View.GONE);
            address_title.setVisibility(View.GONE);
            card_address.setVisibility(View.GONE);

            btn_signIn.setVisibility(View.VISIBLE);
            btn_signOut.setVisibility(View.GONE);

        }else {
            // User details come from the local SQLite store as a map; the greeting reads its
            // "name" key, and makeJsonLogout later reads "mobile" from the same map.
            HashMap<String, String> user = db.getUserDetails();
            txt_username.setText(getString(R.string.welcome)+" , "+user.get("name"));

            linear_reward_wallet.setVisibility(View.VISIBLE);
            imageF.setVisibility(View.GONE);
            redeem_title.setVisibility(View.VISIBLE);
            card_redeem.setVisibility(View.VISIBLE);
            profile_title.setVisibility(View.VISIBLE);
            card_account.setVisibility(View.VISIBLE);
            address_title.setVisibility(View.VISIBLE);
            card_address.setVisibility(View.VISIBLE);

            btn_signIn.setVisibility(View.GONE);
            btn_signOut.setVisibility(View.VISIBLE);

        }

        relative_username.setOnClickListener(this);
        relative_redeem.setOnClickListener(this);
        relative_account.setOnClickListener(this);
        relative_address.setOnClickListener(this);
        relative_items.setOnClickListener(this);
        relative_language.setOnClickListener(this);
        relative_about.setOnClickListener(this);
        btn_signIn.setOnClickListener(this);
        btn_signOut.setOnClickListener(this);

        String lang = LocaleHelper.getLanguage(getApplicationContext());
        // When the stored language is "ar", the seven row images are turned 180 degrees; for any
        // other value they keep the orientation set in the layout.
        if(lang.equals("ar")) {

            imageF.setRotation(180.0f);
            imageG.setRotation(180.0f);
            imageA.setRotation(180.0f);
            imageB.setRotation(180.0f);
            imageC.setRotation(180.0f);
            imageD.setRotation(180.0f);
            imageE.setRotation(180.0f);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Formatting with Locale.ENGLISH pins the decimal point and Western digits whatever locale
        // the app uses, and %.3f always gives three decimals. For example, a reward value of 12.5
        // shows as "12.500" and 0.1234 as "0.123".
        String point = String.format(Locale.ENGLISH,"%.3f",SingleTon.getInstance().getRewardPoint());
        txt_rewardPoint.setText(point);
        float balance = SingleTon.getInstance().getBalance();
        String wallet_bal = String.format(Locale.ENGLISH,"%.3f",balance);
        txt_walletBalance.setText("OMR "+wallet_bal);
    }

    @Override
    public void onClick(View view) {
        // Stays false; it is passed as the last argument to every showAlertDialog call below.
        Boolean status = false;
        switch (view.getId()){

            // Each networked destination checks ConnectionDetector first. When it reports no
            // connection, the same connection-error alert is shown instead of the screen. The
            // language and about rows open without that check.
            case R.id.relative_redeem:
                if (cd.isConnectingToInternet()) {
                    startActivity(new Intent(getApplicationContext(), RedeemActivity.class));
                } else {
                    alert.showAlertDialog(SettingsActivity.this, getString(R.string.connection_error), getString(R.string.connection_error_msg), status);
                }
                break;

            case R.id.relative_account:
                if (cd.isConnectingToInternet()) {
                    startActivity(new Intent(getApplicationContext(), ChangeProfile.class));
                } else {
                    alert.showAlertDialog(SettingsActivity.this, getString(R.string.connection_error), getString(R.string.connection_error_msg), status);
                }
                break;

            case R.id.relative_address:
                if (cd.isConnectingToInternet()) {
                    startActivity(new Intent(getApplicationContext(), MultipleAddressActivity.class));
                } else {
                    alert.showAlertDialog(SettingsActivity.this, getString(R.string.connection_error), getString(R.string.connection_error_msg), status);
                }
                break;

            // Only shows a toast, even when online; this row is also hidden in onCreate.
            case R.id.relative_items:
                if (cd.isConnectingToInternet()) {
                    Toast.makeText(getApplicationContext(), getString(R.string.my_items), Toast.LENGTH_SHORT).show();
                } else {
                    alert.showAlertDialog(SettingsActivity.this, getString(R.string.connection_error), getString(R.string.connection_error_msg), status);
                }
                break;

            case R.id.relative_language:
                startActivity(new Intent(getApplicationContext(), ChangeLanguageActivity.class));
                break;

            case R.id.relative_about:
                startActivity(new Intent(getApplicationContext(), AboutUsActivity.class));
                break;

            case R.id.btn_signIn:
                if (cd.isConnectingToInternet()) {
                    // Request code 101 must match the check in onActivityResult. A logged-in user
                    // tapping this does nothing, although the button is hidden for such users
                    // anyway.
                    if(!session.isLoggedIn())
                        startActivityForResult(new Intent(getApplicationContext(), LoginActivity.class), 101);
                } else{
                    alert.showAlertDialog(SettingsActivity.this, getString(R.string.connection_error), getString(R.string.connection_error_msg), status);
                }
                break;

            case R.id.btn_signOut:
                // Logout is not sent until the user confirms. The negative button cancels the
                // dialog and leaves the session untouched.
                AlertDialog.Builder builder = new AlertDialog.Builder(SettingsActivity.this);
                builder.setMessage(R.string.sign_out_msg);
                builder.setPositiveButton(getString(R.string.sign_out), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        makeJsonLogout();
                    }
                });
                builder.setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                });
                builder.show();
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // check if the request code is the one passed to the login screen, here it is 101
        if (requestCode == 101) {
            // data is null when LoginActivity finishes without setting a result intent. The
            // resulting NullPointerException is caught, so an abandoned login simply leaves this
            // screen as it was.
            try {
                // getting values of extras from intent
                String result = data.getStringExtra("loginSuccess");
                    if (result != null) {
                        /*******	Login Success *******/
                            startActivity(new Intent(getApplicationContext(),MainActivity.class));
                            finish();
                            // finishAffinity also closes the activities beneath this one in the
                            // task, so the MainActivity started just above becomes the remaining
                            // screen.
                            finishAffinity();
                }
            } catch (NullPointerException e) {
                e.printStackTrace();
            }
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

    /**
     * Reads the mobile number before showing the dialog, so the anonymous getParams override can
     * capture it as a final local. Volley delivers both callbacks on the main thread, where each
     * one hides the dialog before doing anything else.
     */
    private void makeJsonLogout() {

        HashMap<String, String> user = db.getUserDetails();
        final String clientMobileNo = user.get("mobile");

        showpDialog();
        StringRequest jsonObjReq = new StringRequest(Request.Method.POST,
                "https://laundry-api.example/LaundryWebserviceTest/WebService/Logout", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A JSONException is thrown when the body is not a JSON object, when "Status"
                    // or "Msg" is missing, or when "Status" cannot be read as an int. Each of
                    // these lands in the catch below, which shows the exception message.
                    int status = jObj.getInt("Status");
                    String msg = jObj.getString("Msg");

                    // Only status 1 clears local data. A status of 0 or any other value keeps the
                    // user logged in and shows a different message. The success toast uses the
                    // application context, so it still appears after logoutUser has called finish.
                    if(status == 1) {
                        logoutUser();
                        Toast.makeText(getApplicationContext(), getString(R.string.logout_success), Toast.LENGTH_SHORT).show();
                    }else if(status == 0){
                        Toast.makeText(getApplicationContext(), getString(R.string.logout_fail), Toast.LENGTH_SHORT).show();
                    } else {
                        // Unexpected status
                        Toast.makeText(getApplicationContext(), getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    // JSON error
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
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("MobileNo", clientMobileNo);
                return params;
            }
        };

        // Sets a 30,000 ms timeout with 0 retries, so the logout is sent once. If no reply arrives
        // within 30 s, Volley passes a TimeoutError to handleVolleyError. With no retries, the
        // backoff multiplier has no effect.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(30000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));

        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq, "req_logout");

    }


    /**
     * Maps the Volley error subclass to a toast. Order matters here: NoConnectionError is a
     * subclass of NetworkError, so it is tested first and gets the timeout message rather than the
     * network one. Anything unmatched is logged and shows the raw error message.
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
     * Clears the session flag, the user and item tables and the preference store, all before
     * settingsFrag starts MainActivity and closes this task's older screens.
     */
    private void logoutUser() {
        session.setLogin(false);

        db.deleteUsers();
        db.deleteAllItems();
        dataStorePref.clearData();
        settingsFrag();
    }

    /**
     * Starts MainActivity with the extra "settingsFrag" set to that same string. It then finishes
     * this activity and those below it in the task, leaving the new MainActivity as the entry
     * point.
     */
    private void settingsFrag() {
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.putExtra("settingsFrag", "settingsFrag");
        startActivity(intent);
        finish();
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()){

            case android.R.id.home:
                // The toolbar's up arrow behaves like the system back key, returning to the
                // previous activity instead of starting a new parent.
                super.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);

        }
    }

}
