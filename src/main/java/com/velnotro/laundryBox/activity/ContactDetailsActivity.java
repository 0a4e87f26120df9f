/*
 * Reads the last drop response saved in DataStore, parses it as JSON and copies four fields of its
 * "Company" object into text views; nothing is fetched from the network here. The views keep
 * whatever the layout gives them in three cases: the stored response is null or empty, it lacks a
 * non-null "Company", or it fails to parse.
 */
package com.velnotro.laundryBox.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Shows the company's name and contact details from the stored drop response.
 */
public class ContactDetailsActivity extends ActionBarActivity {

    Toolbar mToolbar;
    TextView company_name, company_phone, company_email, company_address;
    private DataStore dataStorePref;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_contact_details);
        dataStorePref = new DataStore(getApplicationContext());

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.contact_details));

        company_name = findViewById(R.id.company_name);
        company_phone = findViewById(R.id.company_phone);
        company_email = findViewById(R.id.company_email);
        company_address = findViewById(R.id.company_address);

        // The drop response is whatever string DataStore holds; an empty string is skipped the
        // same way as null.
        String dropResponse = dataStorePref.getDropResponse();
        if (dropResponse != null && dropResponse.length() > 0) {
            try {
                JSONObject object = new JSONObject(dropResponse);
                // has alone would accept a JSON null, and getJSONObject would then throw, so
                // isNull is checked as well.
                if (object.has("Company") && !object.isNull("Company")) {
                    JSONObject companyJsonObject = object.getJSONObject("Company");
                    // optString yields an empty string for a missing key, so one absent field
                    // blanks only its own view instead of aborting the others.
                    company_name.setText(companyJsonObject.optString("CompanyName"));
                    company_phone.setText(companyJsonObject.optString("Phone"));
                    company_email.setText(companyJsonObject.optString("Email"));
                    company_address.setText(companyJsonObject.optString("Address"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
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
