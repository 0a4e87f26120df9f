/*
 * Shows the About Us text taken from a JSON response saved earlier in DataStore, under a toolbar
 * with an up button. attachBaseContext wraps the context through LocaleHelper before onCreate
 * runs, so strings load in the chosen language. onCreate reads the stored string and parses it
 * only when it is non-empty, then copies AboutUs.Details into the TextView; otherwise the layout's
 * own text stays.
 */
package com.velnotro.laundryBox.activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

public class AboutUsActivity extends ActionBarActivity {
    private ProgressDialog pDialog;
    private SQLiteDatabaseHandler db;
    private SessionManager session;
    private DataStore dataStorePref;
    Toolbar mToolbar;
    TextView about_us;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    private static String TAG = AboutUsActivity.class.getSimpleName();

    @Override
    protected void attachBaseContext(Context newBase) {
        // Runs before any resource lookup, so getString and the layout use the locale that
        // LocaleHelper applies.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_about_us);
        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(this);
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);
        dataStorePref = new DataStore(getApplicationContext());

        // Add Toolbar
        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        // getSupportActionBar is non-null here because setSupportActionBar just installed the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.about_us));

        about_us = (TextView) findViewById(R.id.about_us);

        String dropResponse = dataStorePref.getDropResponse();

        // DataStore returns an empty string when nothing was saved, and parsing that would throw
        // JSONException, so the guard skips parsing in that case.
        if (dropResponse != null && dropResponse.length() > 0) {

            try {
                JSONObject object = new JSONObject(dropResponse);

                // has alone is not enough: for {"AboutUs": null} the key exists but getJSONObject
                // would throw, so isNull is checked too.
                if (object.has("AboutUs") && !object.isNull("AboutUs")) {

                    JSONObject aboutUsObject = object.getJSONObject("AboutUs");

                    if (aboutUsObject.has("Details") && !aboutUsObject.isNull("Details")) {
                        about_us.setText(aboutUsObject.getString("Details"));
                    }

                }

            } catch (JSONException e) {
                // Malformed JSON only logs the stack trace; the screen still opens showing the
                // layout's default text.
                e.printStackTrace();
            }

        }

    }

    /**
     * Checks isShowing first so repeated calls never show the dialog twice.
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
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            // Makes the toolbar's home arrow act like the back button, returning to the previous
            // screen.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
