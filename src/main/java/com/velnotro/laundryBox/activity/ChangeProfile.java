/*
 * Lets a signed-in user change their full name and, optionally, their password through two POST
 * requests to a web service. onCreate reads the stored mobile number and user id from the local
 * SQLite handler and fills the mobile field. It then requests the current name, which fills the
 * name field and the initials badge. Pressing update runs checkValidate, then posts the form; the
 * shared progress dialog is shown before each request and hidden on every response and error path.
 * A successful password change logs the user out and wipes local data, while a name-only change
 * updates the local user row and restarts MainActivity.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import at.markushi.ui.CircleButton;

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
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.volley.AppController;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangeProfile extends ActionBarActivity implements View.OnClickListener{

    EditText full_name, mobile_no, old_password, new_password;
    Toolbar mToolbar;
    CircleButton update_button;
    TextInputLayout inputLayoutName, inputLayoutMobile, inputLayoutOldPass, inputLayoutNewPass;
    /**
     * Non-cancelable, so the user cannot dismiss it while a request runs; showpDialog and
     * hidepDialog check isShowing so repeated calls neither stack nor fail.
     */
    private ProgressDialog pDialog;
    private SQLiteDatabaseHandler db;
    private SessionManager session;
    private DataStore dataStorePref;
    /**
     * Both are read once in onCreate from the local user record. clientMobileNo identifies the
     * user in both requests and is what getParams sends, so text typed into the mobile field is
     * not part of either request.
     */
    String clientMobileNo, clientUserId;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    private static String TAG = ChangeProfile.class.getSimpleName();
    TextView text_letter;


    /**
     * The base context is replaced by whatever LocaleHelper.onAttach returns before any resource
     * lookup, so strings loaded later resolve through it.
     */
    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.change_profile);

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
        getSupportActionBar().setTitle(getString(R.string.change_profile));

        HashMap<String, String> user = db.getUserDetails();
        clientMobileNo = user.get("mobile");
        clientUserId = user.get("userId");

        text_letter = findViewById(R.id.text_letter);
        inputLayoutName = findViewById(R.id.inputLayoutName);
        inputLayoutMobile = findViewById(R.id.inputLayoutMobile);
        inputLayoutOldPass = findViewById(R.id.inputLayoutOldPass);
        inputLayoutNewPass = findViewById(R.id.inputLayoutNewPass);
        full_name = findViewById(R.id.full_name);
        mobile_no = findViewById(R.id.mobile_no);
        old_password = findViewById(R.id.old_password);
        new_password = findViewById(R.id.new_password);
        update_button = findViewById(R.id.update_button);
        update_button.setOnClickListener(this);

        // Must run after clientMobileNo is read above, because the request's getParams reads that
        // field when Volley builds the body.
        showFullName();
        mobile_no.setText(clientMobileNo);

    }

    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    private void showFullName() {
        showpDialog();
        // Posts MobileNo and expects a JSON object with a FullName string; a non-JSON body or a
        // missing key ends in the JSONException catch, which shows the parser message as a toast
        // and leaves both fields untouched.
        StringRequest strReq = new StringRequest(Request.Method.POST, "https://laundry-service.example/LaundryWebserviceTest/WebService/GetName", new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                String values = "";
                String textLetter = "";
                try {
                    JSONObject jsonObj = new JSONObject(response);
                        values = jsonObj.getString("FullName");
                        full_name.setText(values);
                        // Example: "ab cd" splits to ["ab", "cd"] and gives "ac". A single word
                        // such as "ab" makes splits[1] throw, and the catch below shows just "a".
                        // Two spaces in a row leave an empty word at splits[1], so "ab  cd" also
                        // falls back to "a".
                        String[] splits = values.trim().split(" ");
                        // Initials of the first two words, or only the first letter for a single word
                        try {
                            textLetter = String.valueOf(splits[0].charAt(0)) + String.valueOf(splits[1].charAt(0));
                            text_letter.setText(textLetter);
                        } catch (Exception e) {
                            e.printStackTrace();
                            // An empty or blank name splits to [""], so charAt(0) above throws and
                            // this guard leaves the badge empty.
                            textLetter = splits[0].isEmpty() ? "" : String.valueOf(splits[0].charAt(0));
                            text_letter.setText(textLetter);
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
                Map<String, String> params = new HashMap<>();
                params.put("MobileNo", clientMobileNo);
                return params;
            }
        };
        // 30000 ms timeout with zero retries, so the POST is sent once and a timeout goes straight
        // to the error listener; the backoff multiplier has no effect without retries.
        strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, "req_show_profile");
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.update_button) {
            // checkValidate sets the field error and focus itself, so a failed check only needs to
            // stop here.
            if (!checkValidate()) {
                return;
            }
            // Values are captured at click time as finals, so the request sends these even if the
            // fields change while it is in flight.
            final String fullNameStr = full_name.getText().toString();
            final String oldPasswordStr = old_password.getText().toString();
            final String newPasswordStr = new_password.getText().toString();
            showpDialog();
            StringRequest strReq = new StringRequest(Request.Method.POST, "https://laundry-service.example/LaundryWebserviceTest/WebService/ChangeProfile", new Response.Listener<String>() {
                @Override
                public void onResponse(String response) {
                    hidepDialog();
                    try {
                        JSONObject jsonObj = new JSONObject(response);
                        // Status 1 is success, 0 is a rejected update, and any other number shows
                        // a generic message; a missing or non-numeric Status throws into the
                        // JSONException catch.
                        int status = jsonObj.getInt("Status");
                        jsonObj.getString("Msg");
                        if (status == 1) {
                            // The password fields are read again at response time: filled means a
                            // password change, which forces a fresh login because logoutUser
                            // clears the session and local data.
                            if (old_password.getText().toString().length() > 0 && new_password.getText().toString().length() > 0) {
                                logoutUser();
                                Toast.makeText(getApplicationContext(), getString(R.string.profile_success), Toast.LENGTH_SHORT).show();
                            } else {
                                // Only the name changes locally; the stored mobile number and user
                                // id are written back unchanged.
                                db.updateUser(fullNameStr, clientMobileNo, clientUserId, null);
                                startActivity(new Intent(ChangeProfile.this, MainActivity.class));
                                Toast.makeText(getApplicationContext(), getString(R.string.profile_updated), Toast.LENGTH_SHORT).show();
                            }
                            // finishAffinity also closes the activities below this one in the
                            // task, so Back cannot return to screens opened before the update.
                            finish();
                            finishAffinity();
                        } else if (status == 0) {
                            Toast.makeText(getApplicationContext(), getString(R.string.profile_fail), Toast.LENGTH_SHORT).show();
                        } else{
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
                    Map<String, String> params = new HashMap<>();
                    params.put("FullName", fullNameStr);
                    params.put("MobileNo", clientMobileNo);
                    params.put("OldPassword", oldPasswordStr);
                    params.put("NewPassword", newPasswordStr);
                    return params;
                }
            };

            strReq.setRetryPolicy(new DefaultRetryPolicy(30000, 0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
            AppController.getInstance().addToRequestQueue(strReq, "req_change_profile");
        }
    }

    /**
     * Stops at the first failing rule, and clears each earlier field's error as it passes. Both
     * password fields empty is valid and means a name-only update. If only one is filled, the
     * missing one is flagged.
     */
    private boolean checkValidate(){
        if (full_name.getText().toString().isEmpty()) {
            inputLayoutName.setError(getString(R.string.enter_full_name));
            requestFocus(full_name);
            return false;
        } else {
            inputLayoutName.setErrorEnabled(false);
        }
        if (old_password.getText().toString().length() > 0 && new_password.getText().toString().isEmpty()) {
            inputLayoutNewPass.setError(getString(R.string.enter_new_password));
            requestFocus(new_password);
            return false;
        } else {
            inputLayoutNewPass.setErrorEnabled(false);
        }
        if (old_password.getText().toString().isEmpty() && new_password.getText().toString().length() > 0) {
            inputLayoutOldPass.setError(getString(R.string.enter_old_password));
            requestFocus(old_password);
            return false;
        } else {
            inputLayoutOldPass.setErrorEnabled(false);
        }
        String oldPassword = old_password.getText().toString();
        String newPassword = new_password.getText().toString();
        // Lengths must be 4 to 12 inclusive, with old checked before new. Example: old "abc" (3)
        // is rejected, "abcd" (4) passes, and a 13-character new password is rejected.
        if (oldPassword.length() > 0 && newPassword.length() > 0) {
            if (oldPassword.length() < 4 || oldPassword.length() > 12) {
                inputLayoutOldPass.setError(getString(R.string.password_beetween_digit));
                requestFocus(old_password);
                return false;
            } else {
                inputLayoutOldPass.setErrorEnabled(false);
            }
            if (newPassword.length() < 4 || newPassword.length() > 12) {
                inputLayoutNewPass.setError(getString(R.string.password_beetween_digit));
                requestFocus(new_password);
                return false;
            } else {
                inputLayoutNewPass.setErrorEnabled(false);
            }
        }
        return true;
    }

    /**
     * The soft keyboard is forced visible only when the view actually took focus.
     */
    private void requestFocus(View view) {
        if (view.requestFocus()) {
            getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }
    }

    /**
     * Order matters: in Volley NoConnectionError is a subclass of NetworkError, so testing it
     * first gives it the timeout message instead of the network one. Any unmatched error shows its
     * raw message.
     */
    private void handleVolleyError(VolleyError error) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(), R.string.error_timeout, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(), R.string.error_auth_failure, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(), R.string.error_network, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(), R.string.error_parser, Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();
        }
    }

    /**
     * Clears the login flag, both local tables and the DataStore preferences before leaving, so
     * the next screen starts logged out.
     */
    private void logoutUser() {
        session.setLogin(false);
        // Clearing all data from Database
        db.deleteUsers();
        db.deleteAllItems();
        dataStorePref.clearData();
        settingsFrag();
    }

    /**
     * Opens MainActivity with a settingsFrag extra for it to read, and finishAffinity drops this
     * task's older activities.
     */
    private void settingsFrag() {
        Intent refresh = new Intent(this, MainActivity.class);
        refresh.putExtra("settingsFrag", "settingsFrag");
        startActivity(refresh);
        finish();
        finishAffinity();
    }

    // ToolBar back button
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar's up arrow acts as Back and closes this screen; other items go to the
        // superclass.
        switch (item.getItemId()) {
            case android.R.id.home:
                super.onBackPressed();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }
}
