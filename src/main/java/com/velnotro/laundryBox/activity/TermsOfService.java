/*
 * Shows the terms of service by posting the app's current language to a web service and rendering
 * the "Data" field of its JSON answer in a WebView. onCreate sets up the toolbar, the progress
 * dialog and the WebView, then starts the one request. The success listener and the error listener
 * both close the dialog before they show the page or a toast. The request is tagged with the
 * activity, so onDestroy can cancel it and no callback runs against a screen that is already gone.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.webkit.WebView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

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

public class TermsOfService extends ActionBarActivity {

    /**
     * Tag used by both Log and VolleyLog output in this activity.
     */
    private static String TAG = TermsOfService.class.getSimpleName();
    private WebView webView;
    AlertDialogManager alert = new AlertDialogManager();
    ConnectionDetector cd;
    private SQLiteDatabaseHandler db;
    private SessionManager session;
    /**
     * One dialog shared by showpDialog and hidepDialog; it is created in onCreate, so those
     * helpers must not run before it exists.
     */
    private ProgressDialog pDialog;
    Toolbar mToolbar;

    @Override
    protected void attachBaseContext(Context newBase) {
        // The base context is routed through LocaleHelper.onAttach before the activity resolves
        // any resource, so the strings read later in onCreate come from the wrapped context.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Called again on the activity itself; its return value is ignored here.
        LocaleHelper.onAttach(this);
        setContentView(R.layout.terms_of_service);

        // SqLite database handler
        db = new SQLiteDatabaseHandler(getApplicationContext());

        // session manager
        session = new SessionManager(getApplicationContext());

        cd = new ConnectionDetector(this);

        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        // Because it cannot be cancelled, only the request listeners or onDestroy close it; the
        // user cannot dismiss it while the request runs.
        pDialog.setCancelable(false);

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // The up arrow this enables is handled in onOptionsItemSelected as a back press.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.terms_of_service));

        webView = (WebView) findViewById(R.id.webView);

        // Must run after webView is assigned, because the response listener writes into that
        // field.
        getTermsCondition();
    }

    /**
     * The isShowing guard makes repeated calls harmless.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    /**
     * The isShowing guard lets every listener and onDestroy call this without checking the dialog
     * state first.
     */
    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    /**
     * Posts the language, waits up to 30 seconds with no retry, and on success replaces the
     * WebView content with the returned HTML.
     */
    private void getTermsCondition() {
        showpDialog();

        StringRequest strReq = new StringRequest(Request.Method.POST,
                "https://webservice.example/LaundryWebserviceTest/WebService/GetTermsAndCondition",
                new Response.Listener<String>() {

                    @Override
                    public void onResponse(String response) {
                        hidepDialog();
                        try {
                            JSONObject jObj = new JSONObject(response);

                            // The server text is wrapped in a justified body; for example, a Data
                            // value of "<p>A</p>" becomes "<html><body
                            // style=\"text-align:justify;\"><p>A</p></body></html>".
                            String shopStatement = "<html><body style=\"text-align:justify;\">";
                            shopStatement += jObj.getString("Data");
                            String end = "</body></html>";

                            String text =  shopStatement + end;

                            // Script is turned off before loading, so any script inside the server
                            // HTML does not run.
                            webView.getSettings().setJavaScriptEnabled(false);
                            // Passing the charset in the MIME type keeps non-ASCII text from being
                            // misread.
                            webView.loadData(text, "text/html; charset=utf-8", "utf-8");

                        } catch (JSONException e) {
                            // If the answer is not JSON or has no "Data" key, the page stays empty
                            // and only the toast appears.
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
                // Posting the current language
                Map<String, String> params = new HashMap<String, String>();
                // The language code lets the service answer in the language the app is using.
                params.put("Language", LocaleHelper.getLanguage(getApplicationContext()));
                Log.d(TAG, params.toString());
                return params;
            }

        };

        // Adding request to request queue
        strReq.setRetryPolicy(new DefaultRetryPolicy(30 * 1000,
                0, DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // The tag ties the request to this activity, so cancelAll(this) in onDestroy can find it.
        AppController.getInstance().getRequestQueue().add(strReq.setTag(this));
    }

    @Override
    protected void onDestroy() {
        // The answer would reach a screen that is gone
        AppController.getInstance().getRequestQueue().cancelAll(this);
        // A dialog still showing when the activity is destroyed would outlive its window, so it is
        // closed here.
        hidepDialog();
        super.onDestroy();
    }

    /**
     * Branch order matters: NoConnectionError is a subclass of Volley's NetworkError, so testing
     * it first gives it the timeout message instead of the network one. The extra hidepDialog
     * calls are harmless because of the isShowing guard.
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
                // The toolbar up arrow behaves like the back key; returning true marks the item as
                // handled.
                super.onBackPressed();
                return true;

            default:
                return super.onOptionsItemSelected(item);
        }
    }

}
