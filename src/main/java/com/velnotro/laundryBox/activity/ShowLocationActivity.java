/*
 * Shows one marker on a Google map at a company location read from a stored drop response.
 * onCreate starts loading the map asynchronously, then parses the stored JSON and takes the
 * company name and coordinates from its Company object. onMapReady reads those fields to place the
 * marker and move the camera to it.
 */
package com.velnotro.laundryBox.activity;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.DataStore;
import com.velnotro.laundryBox.R;

import org.json.JSONException;
import org.json.JSONObject;

public class ShowLocationActivity extends ActionBarActivity implements OnMapReadyCallback {

    private static String TAG = ShowLocationActivity.class.getSimpleName();
    private Toolbar toolbar;
    private DataStore dataStorePref;
    private GoogleMap mMap;
    /**
     * These stay 0.0, and name stays null, when the stored response is absent, lacks Company, or
     * fails to parse. The marker then sits at 0,0 with no title.
     */
    double latitude_value=0.0;
    double longitude_value=0.0;
    String name;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_show_location);
        dataStorePref = new DataStore(getApplicationContext());
        toolbar = findViewById(R.id.app_bar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.location));
        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        String strJsonResponse = dataStorePref.getDropResponse();
        // A null or empty stored response skips parsing entirely.
        if (strJsonResponse != null && strJsonResponse.length() > 0) {
            JSONObject json;
            try {
                json = new JSONObject(strJsonResponse);
                if (json.has("Company") && !json.isNull("Company")) {
                    JSONObject companyJsonObject = json.getJSONObject("Company");
                    name=companyJsonObject.getString("CompanyName");
                    // X is read as latitude and Y as longitude. Both arrive as strings, and a
                    // NumberFormatException is caught below together with JSON errors.
                    latitude_value = Double.parseDouble(companyJsonObject.getString("X"));
                    longitude_value = Double.parseDouble(companyJsonObject.getString("Y"));
                }
            } catch (JSONException | NumberFormatException e) {
                e.printStackTrace();
            }
        }
    }



    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        mMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
        LatLng latLng_add = new LatLng(latitude_value, longitude_value);
        mMap.addMarker(new MarkerOptions().position(latLng_add).title(name));
        // Moves to the marker and zooms to level 15 in one animated camera step.
        mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(latLng_add, 15));
    }



    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //noinspection SimplifiableIfStatement
        if (id == android.R.id.home) {
            // The up arrow behaves like the back key.
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


}
