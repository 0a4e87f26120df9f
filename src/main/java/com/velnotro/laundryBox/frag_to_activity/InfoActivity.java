/*
 * Shows the info menu, where four rows open other screens and a share row sends a message built
 * from the cached response. onCreate sets up the toolbar and registers the activity as click
 * listener for all five rows. It also turns the arrow images for Arabic. onClick then picks an
 * action by view id. For sharing, makeJsonGetCompanyKM reads Company.DynamicMsg from the cached
 * response and hands it to shareUrl, which opens a share chooser. Only the terms-of-service row
 * checks for a connection first.
 */
package com.velnotro.laundryBox.frag_to_activity;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.Toolbar;

import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.activity.AboutUsActivity;
import com.velnotro.laundryBox.activity.ContactDetailsActivity;
import com.velnotro.laundryBox.activity.ShowLocationActivity;
import com.velnotro.laundryBox.activity.TermsOfService;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implementing the listener lets one onClick serve every row, choosing the action by view id.
 */
public class InfoActivity extends ActionBarActivity implements View.OnClickListener {
    private static String TAG = InfoActivity.class.getSimpleName();
    ConnectionDetector cd;
    private DataStore dataStorePref;
    private SQLiteDatabaseHandler db;
    private SessionManager session;

    ImageView imageA, imageB, imageC, imageD;
    AlertDialogManager alert = new AlertDialogManager();
    Toolbar mToolbar;
    private ProgressDialog pDialog;

    RelativeLayout relative_about_us, relative_contact_detail, relative_location, relative_termsofsevice, relative_share;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context applies the saved locale before resources load, so the Arabic
        // check below and all strings match it.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_info);

        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(InfoActivity.this);
        pDialog = new ProgressDialog(InfoActivity.this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);
        dataStorePref = new DataStore(getApplicationContext());

        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.info));

        imageA = (ImageView) findViewById(R.id.imageA);
        imageB = (ImageView) findViewById(R.id.imageB);
        imageC = (ImageView) findViewById(R.id.imageC);
        imageD = (ImageView) findViewById(R.id.imageD);
        relative_about_us = (RelativeLayout) findViewById(R.id.relative_about_us);
        relative_contact_detail = (RelativeLayout) findViewById(R.id.relative_contact_detail);
        relative_location = (RelativeLayout) findViewById(R.id.relative_location);
        relative_termsofsevice = (RelativeLayout) findViewById(R.id.relative_termsofsevice);
        relative_share = (RelativeLayout) findViewById(R.id.relative_share);
        // All five rows share this activity as their listener; an id not handled in onClick's
        // switch does nothing.
        relative_about_us.setOnClickListener(this);
        relative_contact_detail.setOnClickListener(this);
        relative_location.setOnClickListener(this);
        relative_termsofsevice.setOnClickListener(this);
        relative_share.setOnClickListener(this);

        // mirror the arrow images for right-to-left layout
        if (LocaleHelper.getLanguage(getApplicationContext()).equals("ar")) {
            imageA.setRotation(180);
            imageB.setRotation(180);
            imageC.setRotation(180);
            imageD.setRotation(180);
        }

    }

    @Override
    public void onClick(View view) {
        Intent intent;
        // The about, contact and location screens open without a connection check.
        switch (view.getId()) {
            case R.id.relative_about_us:
                intent = new Intent(getApplicationContext(), AboutUsActivity.class);
                startActivity(intent);
                break;
            case R.id.relative_contact_detail:
                intent = new Intent(getApplicationContext(), ContactDetailsActivity.class);
                startActivity(intent);
                break;
            case R.id.relative_location:
                intent = new Intent(getApplicationContext(), ShowLocationActivity.class);
                startActivity(intent);
                break;
            case R.id.relative_share:
                // Sharing uses only the cached response, so it needs no connection.
                makeJsonGetCompanyKM();
                break;
            case R.id.relative_termsofsevice:
                // When offline, an alert is shown and return leaves onClick without opening the
                // terms screen.
                if (!cd.isConnectingToInternet()) {
                    alert.showAlertDialog(InfoActivity.this, getString(R.string.connection_error), getString(R.string.connection_error_msg), false);
                    return;
                }
                intent = new Intent(getApplicationContext(), TermsOfService.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Nothing is shared when the cache is empty, when Company or DynamicMsg is missing or null, or
     * when parsing fails. A parse failure is only printed.
     */
    private void makeJsonGetCompanyKM() {
        showpDialog();
        String myResponse = dataStorePref.getDropResponse();
        if (myResponse != null && myResponse.length() > 0) {
            // The dialog is hidden before parsing, so it closes even when the JSON throws. In
            // practice it shows only for the moment of the cache read.
            hidepDialog();
            try {
                JSONObject jObj = new JSONObject(myResponse);
                if (jObj.has("Company") && !jObj.isNull("Company")) {
                    JSONObject jObject = jObj.getJSONObject("Company");

                    if (jObject.has("DynamicMsg") && !jObject.isNull("DynamicMsg")) {
                        String DynamicMsg = jObject.getString("DynamicMsg");
                        shareUrl(DynamicMsg);
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            hidepDialog();
        }
    }

    /**
     * The shared text is the given message, a newline and a fixed app-listing link. The subject is
     * the app name, and the chooser title comes from share_to.
     */
    private void shareUrl(String data) {
        try {
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            // With this flag, the chosen share activity is cleared from the task when the task is
            // reset, such as when it is relaunched from the home screen.
            shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
            shareIntent.putExtra(Intent.EXTRA_TEXT, data + "\n" + "https://play.google.com/store/apps/details?id=com.velnotro.laundry&hl=en");
            startActivity(Intent.createChooser(shareIntent, getString(R.string.share_to)));
        } catch (Exception e) {
            // Any failure while starting the chooser is printed and the screen stays as it was.
            e.printStackTrace();
        }
    }

    /**
     * The isShowing guards keep show and dismiss from running twice on the same dialog.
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
        // The toolbar's up arrow acts like the back key.
        if (id == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
