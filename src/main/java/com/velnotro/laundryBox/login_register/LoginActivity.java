/*
 * Validates the two fields, then posts mobile number, password and device token to the Login web
 * service, with a blocking progress dialog until the answer. Status 1 runs signIn, which rewrites
 * the local user table and session flag, then returns RESULT_OK. Any other Status shows the
 * server's Msg and keeps the form open. deviceToken and signIn are static and take their state as
 * arguments rather than reading this activity's fields. The register link opens RegisterActivity
 * on top of this screen without closing it.
 */
package com.velnotro.laundryBox.login_register;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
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
import com.google.android.material.textfield.TextInputLayout;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs the user in with mobile number and password. On success the stored user is replaced,
 * the session is logged in and the caller gets the "loginSuccess" extra back.
 */
public class LoginActivity extends ActionBarActivity implements View.OnClickListener {

    Toolbar mToolbar;
    EditText mobile_no, password;
    TextInputLayout inputLayoutMobile, inputLayoutPassword;
    AppCompatButton login_button;
    TextView link_register;
    private ProgressDialog pDialog;
    private SQLiteDatabaseHandler db;
    private SessionManager session;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_login);

        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.sign_in));

        inputLayoutMobile = findViewById(R.id.inputLayoutMobile);
        inputLayoutPassword = findViewById(R.id.inputLayoutPassword);
        mobile_no = findViewById(R.id.mobile_no);
        password = findViewById(R.id.password);
        login_button = findViewById(R.id.login_button);
        link_register = findViewById(R.id.link_register);
        login_button.setOnClickListener(this);
        link_register.setOnClickListener(this);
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
        // The register link is handled first and skips both validation and the request.
        if (v.getId() == R.id.link_register) {
            startActivity(new Intent(getApplicationContext(), RegisterActivity.class));
            return;
        }
        if (!checkValidate()) {
            return;
        }
        // The mobile number is trimmed, but the password is sent exactly as typed, spaces
        // included.
        final String mobileStr = mobile_no.getText().toString().trim();
        final String passwordStr = password.getText().toString();
        showpDialog();
        // The listener and the error handler both dismiss the dialog first, so it closes on every
        // outcome.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://laundry-service.example/LaundryWebserviceTest/WebService/Login", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                try {
                    JSONObject jsonObj = new JSONObject(response);
                    // Only Status 1 counts as success; a missing Status throws JSONException and
                    // ends in the error toast.
                    if (jsonObj.getInt("Status") == 1) {
                        // signIn runs before setResult, so the stored user and session are in
                        // place when the caller resumes.
                        signIn(db, session, jsonObj);
                        Intent intent = new Intent();
                        intent.putExtra("loginSuccess", "loginSuccess");
                        setResult(RESULT_OK, intent);
                        finish();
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
                params.put("MobileNo", mobileStr);
                params.put("Password", passwordStr);
                // getParams runs when Volley builds the request body, so the token is read then,
                // not when the button was pressed.
                params.put("DeviceToken", deviceToken(getApplicationContext()));
                return params;
            }
        };
        // A 30-second timeout with no retries: the login POST goes out once.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        AppController.getInstance().addToRequestQueue(strReq, "req_login");
    }

    /**
     * The token the Home check sends: Firebase's, or "asd" while there is none.
     */
    static String deviceToken(Context context) {
        return context.getSharedPreferences("ah_firebase", MODE_PRIVATE).getString("regId", "asd");
    }

    /**
     * Replaces the stored user with the one the server answered and logs the session in.
     */
    static void signIn(SQLiteDatabaseHandler db, SessionManager session, JSONObject jsonObj) throws JSONException {
        // deleteUsers runs before any field is read, so a reply missing FullName, MobileNo, UserId
        // or Role leaves no stored user, skips setLogin and throws to the caller's catch.
        db.deleteUsers();
        db.addUser(jsonObj.getString("FullName"), jsonObj.getString("MobileNo"),
                jsonObj.getString("UserId"), jsonObj.getString("Role"));
        // The flag is set last, only after the user row was written.
        session.setLogin(true);
    }

    private boolean checkValidate() {
        // Fields are checked in order and the first empty one stops validation: with both empty,
        // only the mobile error shows and that field takes focus.
        if (mobile_no.getText().toString().trim().isEmpty()) {
            inputLayoutMobile.setError(getString(R.string.enter_mobile_no));
            mobile_no.requestFocus();
            return false;
        } else {
            // Clearing the error on a valid field removes a message left over from an earlier
            // failed attempt.
            inputLayoutMobile.setErrorEnabled(false);
        }
        // Not trimmed: a password made only of spaces passes and is sent as typed.
        if (password.getText().toString().isEmpty()) {
            inputLayoutPassword.setError(getString(R.string.enter_password));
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
            // Up finishes like Back without setResult, so the caller sees RESULT_CANCELED and no
            // "loginSuccess" extra.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
