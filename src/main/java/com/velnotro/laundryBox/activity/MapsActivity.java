/*
 * Two independent paths meet in showCurrentLocation. The permission check leads to
 * findCurrentLocation, which fills current and sets the activity result, while getMapAsync later
 * hands the map to onMapReady. Whichever finishes second draws the marker, because
 * showCurrentLocation does nothing until both mMap and current are set. The result is set as soon
 * as a fix is found, so leaving afterwards by the button, the Up arrow or Back returns the
 * coordinates.
 */
package com.velnotro.laundryBox.activity;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Toast;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;

/**
 * Finds the device's current location (the last known fix) and returns it to the caller as the
 * double extras "latitude" and "longitude", showing it on a map once the map is ready. With no
 * fix it says so and returns nothing.
 */
public class MapsActivity extends ActionBarActivity implements OnMapReadyCallback, View.OnClickListener {

    Toolbar mToolbar;
    AppCompatButton select_location;
    private GoogleMap mMap;
    /**
     * Stays null until a fix is found; together with mMap it decides whether anything is drawn.
     */
    private LatLng current;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_maps);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.location));

        select_location = findViewById(R.id.select_location);
        select_location.setOnClickListener(this);

        SupportMapFragment mapFragment = (SupportMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        mapFragment.getMapAsync(this);

        if (ActivityCompat.checkSelfPermission(this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) {
            findCurrentLocation();
        } else {
            // Request code 1 is not checked in onRequestPermissionsResult, which retries the
            // lookup for any answer.
            ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 1);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Runs whether or not the permission was granted; without it getLastKnownLocation throws
        // SecurityException, location stays null and the screen closes with the not-found message.
        findCurrentLocation();
    }

    private void findCurrentLocation() {
        LocationManager service = (LocationManager) getApplicationContext().getSystemService(LOCATION_SERVICE);
        Location location = null;
        try {
            // getProviders(true) lists only enabled providers; the first one holding a cached fix
            // wins and the later ones are not queried. No fresh fix is requested, so a device with
            // no cached location gets nothing.
            for (String provider : service.getProviders(true)) {
                if (location == null) {
                    location = service.getLastKnownLocation(provider);
                }
            }
        } catch (SecurityException e) {
            e.printStackTrace();
        }
        if (location == null) {
            Toast.makeText(getApplicationContext(), getString(R.string.location_not_found), Toast.LENGTH_SHORT).show();
            // Finishing without setResult leaves the caller with RESULT_CANCELED and no extras.
            finish();
            return;
        }
        current = new LatLng(location.getLatitude(), location.getLongitude());
        Intent intent = new Intent();
        intent.putExtra("latitude", current.latitude);
        intent.putExtra("longitude", current.longitude);
        setResult(RESULT_OK, intent);
        showCurrentLocation();
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        showCurrentLocation();
    }

    private void showCurrentLocation() {
        if (mMap != null && current != null) {
            mMap.addMarker(new MarkerOptions().position(current));
            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(current, 15));
        }
    }

    @Override
    public void onClick(View v) {
        // The result was already set in findCurrentLocation, so finishing here hands the
        // coordinates back.
        finish();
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
