/*
 * Stand-in for Place of Google's old Places SDK (play-services-places, with its PlacePicker),
 * which no registry here serves: the point picked on the place picker stand-in.
 */
package com.google.android.gms.location.places;

import com.google.android.gms.maps.model.LatLng;

public class Place {

    private final LatLng latLng;

    public Place(LatLng latLng) {
        this.latLng = latLng;
    }

    public LatLng getLatLng() {
        return latLng;
    }
}
