/*
 * Lets the user add a new delivery address or edit an existing one. The user picks its position on
 * a map, and the app checks that it lies within the company's pickup range before posting it to
 * the server. onCreate chooses the mode from the intent extras, fills the form when editing, and
 * reads the company coordinates and range from the stored drop response. A place chosen in the
 * place picker goes to the distance matrix service, and only a driving distance under the range
 * keeps the coordinates and refreshes the static map preview. Save validates the form, posts it to
 * the add or update endpoint, and finishes with a result on success. The fields latitude_value and
 * longitude_value carry the current position through all of this, with 0,0 meaning no location is
 * chosen.
 */
package com.velnotro.laundryBox.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatButton;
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
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;
import com.velnotro.laundryBox.login_register.SQLiteDatabaseHandler;
import com.velnotro.laundryBox.login_register.SessionManager;
import com.velnotro.laundryBox.model.MultipleAddress;
import com.velnotro.laundryBox.network.AlertDialogManager;
import com.velnotro.laundryBox.network.ConnectionDetector;
import com.velnotro.laundryBox.validation.Validation;
import com.velnotro.laundryBox.volley.AppController;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as its own click and switch listener, so onClick and onCheckedChanged dispatch on the
 * view id and the checked state.
 */
public class AddEditAddressActivity extends ActionBarActivity implements CompoundButton.OnCheckedChangeListener, View.OnClickListener {
    private static String TAG = AddEditAddressActivity.class.getSimpleName();
    private SessionManager session;
    private SQLiteDatabaseHandler db;

    Toolbar mToolbar;

    EditText address_line1;
    ImageView image_show_location;
    Switch switch_set_default;
    AppCompatButton save_button;
    ImageView show_location;
    /**
     * Both being zero means no location is chosen: checkValidation blocks saving in that case, and
     * a failed distance or range check resets them to zero.
     */
    double latitude_value = 0.0, longitude_value = 0.0;
    private ProgressDialog pDialog;
    ConnectionDetector cd;
    AlertDialogManager alert = new AlertDialogManager();
    /**
     * The two request codes tell apart results from the place picker and from MapsActivity in
     * onActivityResult.
     */
    int PLACE_PICKER_REQUEST = 333;
    final int LOCATION_REQUEST = 111;
    boolean isGPSEnabled;
    /**
     * Kept as the text "true" or "false" because it is sent as is in the DefaultAddress parameter.
     */
    String setAsDefault = "false";
    /**
     * Set only when the launching intent carries extras; it picks the toolbar title, the endpoint
     * and whether the Id parameter is sent.
     */
    boolean isEditable = false;
    String address_id;
    MultipleAddress multipleAddress = new MultipleAddress();
    /**
     * Company coordinates are kept as the raw strings from the stored JSON and spliced straight
     * into the distance URL; if the keys are absent they stay null.
     */
    String com_latitude, com_longitude;
    /**
     * Pickup range in kilometres; it stays 0.0 when the stored response has no PickupRange.
     */
    double com_range = 0.0;
    /**
     * Driving distance in kilometres from the last distance matrix reply, compared against
     * com_range.
     */
    double getGoogleKM = 0.0;

    @Override
    protected void attachBaseContext(Context base) {
        // Wraps the base context before the activity uses it, so resources resolve through the
        // context LocaleHelper returns.
        super.attachBaseContext(LocaleHelper.onAttach(base));
    }

    private DataStore dataStorePref;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.add_edit_address_activity);
        db = new SQLiteDatabaseHandler(getApplicationContext());
        session = new SessionManager(getApplicationContext());
        cd = new ConnectionDetector(this);

        // Progress dialog
        pDialog = new ProgressDialog(this);
        pDialog.setMessage(getString(R.string.please_wait_loading));
        pDialog.setCancelable(false);

        dataStorePref = new DataStore(getApplicationContext());

        // Extras are only passed when an existing address is edited
        final Bundle extras = this.getIntent().getExtras();
        if (extras != null) {
            isEditable = true;
            // The address to edit arrives serialized under "editAddress"; its id, text,
            // coordinates and default flag fill the form below.
            multipleAddress = (MultipleAddress) extras.getSerializable("editAddress");
        }


        mToolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);

        address_line1 = (EditText) findViewById(R.id.address_line1);
        image_show_location = (ImageView) findViewById(R.id.image_show_location);
        show_location = (ImageView) findViewById(R.id.show_location);
        switch_set_default = (Switch) findViewById(R.id.switch_set_default);
        save_button = (AppCompatButton) findViewById(R.id.save_button);

        image_show_location.setOnClickListener(this);
        show_location.setOnClickListener(this);
        // The listener is registered before setChecked runs, so loading a default address fires it
        // and sets setAsDefault to "true"; an unchecked switch keeps the initial "false".
        switch_set_default.setOnCheckedChangeListener(this);
        save_button.setOnClickListener(this);

        final String googleImage;
        if (isEditable) {
            getSupportActionBar().setTitle(getString(R.string.update_address));
            address_id = multipleAddress.getAddress_id();
            address_line1.setText(multipleAddress.getAddress_line1());
            latitude_value = multipleAddress.getLatitude();
            longitude_value = multipleAddress.getLongitude();
            // In edit mode the preview is centred and marked at the stored coordinates at
            // street-level zoom 17.
            googleImage = "https://maps.google.com/maps/api/staticmap?center=" + latitude_value + "," + longitude_value + "&markers=color:red%7Clabel:%7C" + latitude_value +
                    "," + longitude_value + "&zoom=17&size=1024x512&sensor=false&key=YOUR_GOOGLE_API_KEY";
            Log.d(TAG, googleImage);
            Picasso.get()
                    .load(googleImage)
                    .into(image_show_location);
            Picasso.get()
                    .load(R.drawable.ic_edit_location)
                    .into(show_location);

            if (multipleAddress.getSetAsDefault().equals("true")) {
                switch_set_default.setChecked(true);
            } else {
                switch_set_default.setChecked(false);
            }
        } else {
            getSupportActionBar().setTitle(getString(R.string.add_address));
            // In add mode the coordinates are still 0,0, so zoom=1 shows a world view until a
            // place is picked.
            googleImage = "https://maps.google.com/maps/api/staticmap?center=" + latitude_value + "," + longitude_value + "&markers=color:red%7Clabel:%7C" + latitude_value +
                    "," + longitude_value + "&zoom=1&size=1024x512&sensor=true&key=YOUR_GOOGLE_API_KEY";
            Log.d(TAG, googleImage);
            Picasso.get()
                    .load(googleImage)
                    .into(image_show_location);
            Picasso.get()
                    .load(R.drawable.ic_add_location)
                    .into(show_location);

        }

        // Loads the company position and range up front so they are ready before any picked
        // location is checked against them.
        makeJsonGetCompanyKM();

    }

    /**
     * The isShowing guard lets callers show or hide freely without stacking or double-dismissing
     * the dialog.
     */
    private void showpDialog() {
        if (!pDialog.isShowing())
            pDialog.show();
    }

    private void hidepDialog() {
        if (pDialog.isShowing())
            pDialog.dismiss();
    }

    // Reads the company location and pickup range from the stored drop response
    private void makeJsonGetCompanyKM() {
        showpDialog();
        // The company data comes from a response saved earlier in DataStore, not from the network,
        // so the read is synchronous.
        String response = dataStorePref.getDropResponse();
        hidepDialog();
        if (response != null && response.length() > 0) {
            try {
                final JSONObject jsonobj = new JSONObject(response);
                if (jsonobj.has("Company") && !jsonobj.isNull("Company")) {
                    JSONObject jsonCompany = jsonobj.getJSONObject("Company");
                    // X is taken as the company latitude and Y as the longitude; each key is read
                    // only when present and non-null.
                    if (jsonCompany.has("X") && !jsonCompany.isNull("X")) {
                        com_latitude = jsonCompany.getString("X");
                    }
                    if (jsonCompany.has("Y") && !jsonCompany.isNull("Y")) {
                        com_longitude = jsonCompany.getString("Y");
                    }
                    if (jsonCompany.has("PickupRange") && !jsonCompany.isNull("PickupRange")) {
                        // PickupRange is read as a string and parsed, e.g. "5" becomes 5.0 km.
                        com_range = Double.parseDouble(jsonCompany.getString("PickupRange"));
                    }

                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    // Asks the distance matrix service how far the picked location is from the company
    private void makeJsonCheckDeliverKM() {
        // The origin is the picked location and the destination is the company, with driving mode.
        String url = "https://maps.googleapis.com/maps/api/distancematrix/json?origins=" + latitude_value + "," + longitude_value + "&destinations=" +
                com_latitude + "," + com_longitude + "&mode=driving&language=en-EN&sensor=false&key=YOUR_GOOGLE_API_KEY";
        Log.d(TAG, url);
        showpDialog();
        JsonObjectRequest jsonObjReq = new JsonObjectRequest(Request.Method.GET,
                url, null, new Response.Listener<JSONObject>() {

            @Override
            public void onResponse(JSONObject response) {
                hidepDialog();

                try {
                    String status = response.getString("status");
                    if (status.equals("OK")) {
                        // With one origin and one destination, the answer is the first element of
                        // the first row.
                        JSONObject jresponse = response.getJSONArray("rows").getJSONObject(0).getJSONArray("elements").getJSONObject(0);
                        String status1 = jresponse.getString("status");
                        if (status1.equals("OK")) {
                            JSONObject outputDistance1 = jresponse.getJSONObject("distance");
                            // The value is in metres; the text may be in metres too, or hold separators
                            getGoogleKM = outputDistance1.getDouble("value") / 1000;
                            // Example: a value of 4500 m gives 4.5 km. With a range of 5.0 the
                            // check passes and the preview refreshes. With a range of 4.0 the
                            // check zeroes the coordinates and this returns before the preview
                            // changes.
                            if (!checkValidation1()) {
                                return;
                            }
                            String googleImage = "https://maps.google.com/maps/api/staticmap?center=" + latitude_value + "," + longitude_value + "&markers=color:red%7Clabel:%7C" + latitude_value +
                                    "," + longitude_value + "&zoom=17&size=1024x512&sensor=false&key=YOUR_GOOGLE_API_KEY";
                            Log.d(TAG, googleImage);
                            Picasso.get()
                                    .load(googleImage)
                                    .into(image_show_location);

                        } else {
                            // The element status is not OK, for instance when no route is found,
                            // so the pick is discarded and save stays blocked until a new location
                            // is chosen.
                            latitude_value = 0.0;
                            longitude_value = 0.0;

                            AlertDialog.Builder builder1 = new AlertDialog.Builder(AddEditAddressActivity.this);
                            builder1.setMessage(getString(R.string.error_address));
                            builder1.setPositiveButton(getString(R.string.done),
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {
                                            dialog.cancel();
                                        }
                                    });

                            AlertDialog alert11 = builder1.create();
                            alert11.show();
                        }
                    } else {
                        // The top-level status is not OK: only a toast is shown, the picked
                        // coordinates stay set and the preview is not refreshed.
                        Toast.makeText(getApplicationContext(),
                                getString(R.string.not_data_found), Toast.LENGTH_SHORT).show();
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                    // A malformed reply also discards the pick by resetting to 0,0.
                    latitude_value = 0.0;
                    longitude_value = 0.0;
                }
            }
        }, new Response.ErrorListener() {

            @Override
            public void onErrorResponse(VolleyError error) {
                hidepDialog();
                handleVolleyError(error);
            }
        });
        // A 30 second timeout with zero retries means the request is tried exactly once.
        jsonObjReq.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(jsonObjReq);
    }

    /**
     * Rejects the picked location when the driving distance reaches the pickup range, zeroing the
     * coordinates and showing the limit in a dialog.
     */
    private boolean checkValidation1() {
        boolean ret = true;

        // The comparison is >=, so a distance exactly equal to the range is rejected, and a range
        // left at 0.0 rejects every distance.
        if (getGoogleKM >= com_range) {
            ret = false;
            latitude_value = 0.0;
            longitude_value = 0.0;
            AlertDialog.Builder builder1 = new AlertDialog.Builder(AddEditAddressActivity.this);
            builder1.setMessage(getString(R.string.address_within) + " " + com_range + " " + getString(R.string.km));
            builder1.setPositiveButton(getString(R.string.done),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    });

            AlertDialog alert11 = builder1.create();
            alert11.show();
        }
        return ret;
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        if (isChecked) {
            setAsDefault = "true";
        } else {
            setAsDefault = "false";
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.image_show_location:
                // From Android M upward the picker opens directly. On older versions GPS is
                // checked first, and the user is sent to location settings if it is off.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    placePickerMap();
                } else {
                    checkLocationStatus();
                    if (!isGPSEnabled) {
                        startActivity(new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                    } else {
                        placePickerMap();
                    }
                }
                break;

            case R.id.save_button:
                // Connectivity is checked before validation, so an offline save shows only the
                // connection dialog.
                if (!cd.isConnectingToInternet()) {
                    // Internet Connection is not present
                    alert.showAlertDialog(AddEditAddressActivity.this, getString(R.string.connection_error),
                            getString(R.string.connection_error_msg), false);
                    // stop executing code by return
                    return;
                } else {
                    // Any failed check stops the save before the request is built.
                    if (!checkValidation()) {
                        return;
                    }
                    makeJsonAddEditAddress();
                }
                break;
            case R.id.show_location:
                // MapsActivity returns its coordinates through onActivityResult under
                // LOCATION_REQUEST.
                startActivityForResult(new Intent(this, MapsActivity.class), LOCATION_REQUEST);
                break;
        }
    }

    private void checkLocationStatus() {
        LocationManager service = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        // Only the GPS provider is checked; other location providers do not count here.
        isGPSEnabled = service.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * If Play services are missing or need repair, the exception is only logged and no picker
     * opens.
     */
    private void placePickerMap() {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            Intent intent = builder.build(this);
            startActivityForResult(intent, PLACE_PICKER_REQUEST);
        } catch (GooglePlayServicesRepairableException repairableException) {
            repairableException.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException notAvailableException) {
            notAvailableException.printStackTrace();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        final String googleImage;
        try {
            if (requestCode == LOCATION_REQUEST) {
                // This branch does not check resultCode. If no data is returned, the
                // NullPointerException is caught below and the coordinates keep their previous
                // values. Unlike the place-picker branch, it runs no distance check.
                latitude_value = data.getDoubleExtra("latitude", 0.0);
                longitude_value = data.getDoubleExtra("longitude", 0.0);
                Log.d(TAG, "" + latitude_value);
                Log.d(TAG, "" + longitude_value);
                googleImage = "https://maps.google.com/maps/api/staticmap?center=" + latitude_value + "," + longitude_value + "&markers=color:red%7Clabel:%7C" + latitude_value +
                        "," + longitude_value + "&zoom=17&size=1024x512&sensor=false&key=YOUR_GOOGLE_API_KEY";
                Log.d(TAG, googleImage);
                Picasso.get()
                        .load(googleImage)
                        .into(image_show_location);
            } else if (requestCode == PLACE_PICKER_REQUEST && resultCode == Activity.RESULT_OK) {
                // LatLng.toString() looks like "lat/lng: (lat,lng)"
                String res = PlacePicker.getPlace(data, this).getLatLng().toString();
                // Strips the 10-character prefix "lat/lng: (" and then the closing parenthesis:
                // "lat/lng: (12.5,77.25)" becomes "12.5,77.25", which the split turns into "12.5"
                // and "77.25".
                String location = res.substring(10);

                String Location = location.substring(0, location.length() - 1);
                String[] lat_lng = Location.split(",");

                // Rounds to seven decimals with an English locale so the formatted text always
                // uses '.' and parses back, e.g. 12.123456789 becomes 12.1234568.
                double lat = Double.parseDouble(String.format(Locale.ENGLISH, "%.7f", Double.parseDouble(lat_lng[0])));
                double lng = Double.parseDouble(String.format(Locale.ENGLISH, "%.7f", Double.parseDouble(lat_lng[1])));

                latitude_value = lat;
                longitude_value = lng;
                // The coordinates are set before the distance check, which clears them again if
                // the place is out of range or unreachable.
                makeJsonCheckDeliverKM();
            }
        } catch (NullPointerException e) {
            e.printStackTrace();
        }

    }

    private void makeJsonAddEditAddress() {
        // Tag used to cancel the request
        String tag_string_req_1 = "req_save_address";

        // Values are captured into finals at click time because Volley calls getParams later, when
        // the request is sent.
        final String sendAddressLine1 = address_line1.getText().toString();
        final String sendLatitude = String.valueOf(latitude_value);
        final String sendLongitude = String.valueOf(longitude_value);
        final String sendSetAsDefault = setAsDefault;
        HashMap<String, String> user = db.getUserDetails();
        // The mobile number from the locally stored user details identifies the client to the
        // server.
        final String clientMobileNo = user.get("mobile");

        Log.d("A1 " + "sendAddressLine1", sendAddressLine1);
        Log.d("A1 " + "sendLatitude", sendLatitude);
        Log.d("A1 " + "sendLongitude", sendLongitude);
        Log.d("A1 " + "sendSetAsDefault", sendSetAsDefault);
        Log.d("A1 " + "clientMobileNo", clientMobileNo);

        String url;
        // Edit mode posts to UpdateAddress and add mode to Addaddress; both take the same fields,
        // plus Id when editing.
        if (isEditable) {
            url = "https://api.example/LaundryWebserviceTest/WebService/UpdateAddress";
        } else {
            url = "https://api.example/LaundryWebserviceTest/WebService/Addaddress";
        }

        showpDialog();
        StringRequest strReq = new StringRequest(Request.Method.POST, url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                hidepDialog();
                Log.d("A1 " + "response", response);
                try {
                    JSONObject jObj = new JSONObject(response);
                    // A Status of 1 means success, 0 means the server rejected the data, and any
                    // other value gets a generic message. A missing Status or Msg raises
                    // JSONException and shows its message.
                    int status = jObj.getInt("Status");
                    String msg = jObj.getString("Msg");

                    if (status == 1) {
                        if (isEditable) {
                            Toast.makeText(AddEditAddressActivity.this, getString(R.string.update_address_success), Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(AddEditAddressActivity.this, getString(R.string.add_address_success), Toast.LENGTH_SHORT).show();
                        }

                        Intent returnIntent = new Intent();
                        returnIntent.putExtra("addEditAddress", "addEditAddress");
                        // Result code 101 with the "addEditAddress" extra tells the caller a save
                        // succeeded; on any other outcome the activity stays open for another try.
                        setResult(101, returnIntent);
                        finish();
                    } else if (status == 0) {
                        Toast.makeText(AddEditAddressActivity.this, getString(R.string.invalid_data), Toast.LENGTH_SHORT).show();
                    } else {
                        Toast.makeText(AddEditAddressActivity.this, getString(R.string.something_wrong), Toast.LENGTH_SHORT).show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace(); // "JSON error"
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
                params.put("AddressTitle", sendAddressLine1);
                params.put("Latitude", sendLatitude);
                params.put("Longitude", sendLongitude);
                params.put("DefaultAddress", sendSetAsDefault);
                if (isEditable) {
                    // Id is sent only when editing, so the server knows which stored address to
                    // update.
                    params.put("Id", address_id);
                }
                return params;
            }
        };
        strReq.setRetryPolicy(new DefaultRetryPolicy(
                30000, 0,
                DefaultRetryPolicy.DEFAULT_BACKOFF_MULT));
        // Adding request to request queue
        AppController.getInstance().addToRequestQueue(strReq, tag_string_req_1);

    }

    /**
     * Maps each Volley error type to a toast. The order of checks matters because
     * NoConnectionError is a subclass of NetworkError and must be caught by the first branch.
     */
    private void handleVolleyError(VolleyError error) {
        if (error instanceof TimeoutError || error instanceof NoConnectionError) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_timeout), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof AuthFailureError) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ServerError) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_auth_failure), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof NetworkError) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_network), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else if (error instanceof ParseError) {
            Toast.makeText(getApplicationContext(),
                    getString(R.string.error_parser), Toast.LENGTH_SHORT).show();
            hidepDialog();
        } else {
            // Any other error type falls through to here, and its raw message is logged and shown.
            VolleyLog.d(TAG, "Error: " + error.getMessage());
            Toast.makeText(getApplicationContext(),
                    error.getMessage(), Toast.LENGTH_SHORT).show();
            hidepDialog();

        }
    }

    /**
     * Both checks always run. An empty address line fails without a toast here, while a missing
     * location shows the select-location toast.
     */
    private boolean checkValidation() {
        boolean ret = true;

        if (!Validation.hasText(address_line1)) ret = false;

        // Coordinates of exactly 0,0 count as no location, so that point itself can never be
        // saved.
        if (latitude_value == 0.0 && longitude_value == 0.0) {
            Toast.makeText(getApplicationContext(), getString(R.string.select_location), Toast.LENGTH_SHORT).show();
            ret = false;
        }
        return ret;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Leaving through the toolbar home button sets no result, so the caller receives
                // the default cancelled result.
                super.onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
