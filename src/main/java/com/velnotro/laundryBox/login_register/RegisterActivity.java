/*
 * Checks the three fields, then posts them with the device token as a form request. When the reply
 * has a Status of 1, the parsed reply goes to LoginActivity.signIn and MainActivity opens in place
 * of this task; any other status shows the server's Msg as a toast. onCreate must run first,
 * because it builds the database handler, the session, the progress dialog and the field
 * references that onClick and checkValidate use. The progress dialog is shown before the request
 * is queued and hidden in both the response and error listeners, so each path ends with it
 * dismissed.
 */
package com.velnotro.laundryBox.login_register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.StringRequest;
import com.google.android.material.textfield.TextInputLayout;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates an account with full name, mobile number and password, then signs the user in as
 * LoginActivity does and opens MainActivity.
 */
public class RegisterActivity extends ActionBarActivity implements View.OnClickListener {

    Toolbar mToolbar;
    EditText full_name, mobile_no, password;
    TextInputLayout inputLayoutName, inputLayoutMobile, inputLayoutPassword;
    AppCompatButton register_button;
    /**
     * Not cancelable, so while a request is running the user can't dismiss it and tap register
     * again; only the two Volley listeners hide it.
     */
    private ProgressDialog pDialog;
    /**
     * Built from the application context in onCreate and, with session, handed to
     * LoginActivity.signIn on success.
     */
    private SQLiteDatabaseHandler db;
    private SessionManager session;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wraps the base context before the activity uses it, so resources are looked up through
        // the context LocaleHelper.onAttach returns.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_register);

        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.register));

        inputLayoutName = findViewById(R.id.inputLayoutName);
        inputLayoutMobile = findViewById(R.id.inputLayoutMobile);
        inputLayoutPassword = findViewById(R.id.inputLayoutPassword);
        full_name = findViewById(R.id.full_name);
        mobile_no = findViewById(R.id.mobile_no);
        password = findViewById(R.id.password);
        register_button = findViewById(R.id.register_button);
        register_button.setOnClickListener(this);
    }

    private void showpDialog() {
        // The check keeps a second click from calling show on a dialog that is already up.
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    @Override
    public void onClick(View v) {
        // Stops before anything is sent; checkValidate has already set the error and moved the
        // focus.
        if (!checkValidate()) {
            return;
        }
        final String fullNameStr = full_name.getText().toString().trim();
        final String mobileStr = mobile_no.getText().toString().trim();
        // Unlike name and mobile, the password is not trimmed, so spaces count toward the 4 to 12
        // length checked in checkValidate and are sent as typed.
        final String passwordStr = password.getText().toString();
        showpDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://laundry-service.example/LaundryWebserviceTest/WebService/Register", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Hidden before parsing, so the dialog closes even when the body is not JSON and
                // the catch below runs.
                hidepDialog();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // getInt throws JSONException when Status is missing or not a number; that
                    // case lands in the catch below, as does a body that is not JSON.
                    if (jsonObj.getInt("Status") == 1) {
                        LoginActivity.signIn(db, session, jsonObj);
                        startActivity(new Intent(RegisterActivity.this, MainActivity.class));
                        // Finishes this activity and those below it in the task, so Back from
                        // MainActivity does not return to the register or login screens.
                        finishAffinity();
                    } else {
                        Toast.makeText(getApplicationContext(), jsonObj.getString("Msg"), Toast.LENGTH_SHORT).show();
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
                params.put("FullName", fullNameStr);
                params.put("MobileNo", mobileStr);
                params.put("Password", passwordStr);
                params.put("DeviceToken", LoginActivity.deviceToken(getApplicationContext()));
                return params;
            }
        };
        // 30 second timeout with 0 retries, so a registration POST that times out is not sent a
        // second time.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag "req_register" lets this request be cancelled on its own with
        // RequestQueue.cancelAll.
        AppController.getInstance().addToRequestQueue(strReq, "req_register");
    }

    /**
     * Checks name, mobile and password in that order and stops at the first failure. Only that
     * field shows an error, and the fields before it have theirs cleared. For example, a name of "
     * " trims to empty, so false comes back and the mobile and password errors are left as they
     * were.
     */
    private boolean checkValidate() {
        if (full_name.getText().toString().trim().isEmpty()) {
            inputLayoutName.setError(getString(R.string.enter_full_name));
            full_name.requestFocus();
            return false;
        } else {
            // Clears an error shown by an earlier failed attempt, together with the space it took.
            inputLayoutName.setErrorEnabled(false);
        }
        if (mobile_no.getText().toString().trim().isEmpty()) {
            inputLayoutMobile.setError(getString(R.string.enter_mobile_no));
            mobile_no.requestFocus();
            return false;
        } else {
            inputLayoutMobile.setErrorEnabled(false);
        }
        // The length rule ChangeProfile applies to passwords
        int length = password.getText().toString().length();
        // For example, "abc" (3) fails, "abcd" (4) and a 12 character password pass, and 13
        // characters fail.
        if (length < 4 || length > 12) {
            inputLayoutPassword.setError(getString(R.string.password_beetween_digit));
            password.requestFocus();
            return false;
        } else {
            inputLayoutPassword.setErrorEnabled(false);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow acts as the back key, returning to the previous screen rather
            // than starting a new one.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
