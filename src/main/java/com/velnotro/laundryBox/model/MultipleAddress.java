/*
 * A plain holder with no logic; being Serializable with only String and double fields lets a whole
 * address travel in an Intent extra.
 */
package com.velnotro.laundryBox.model;

import java.io.Serializable;

/**
 * One saved pickup address of the user, handed to the add and edit screen as an extra.
 */
public class MultipleAddress implements Serializable {
    private String address_id;
    private String address_line1;
    /**
     * latitude and longitude are 0.0 until set, a valid coordinate, so an unset location can't be
     * told apart by value from a real point at 0,0.
     */
    private double latitude;
    private double longitude;
    private String setAsDefault;

    public String getAddress_id() {
        return address_id;
    }

    public void setAddress_id(String address_id) {
        this.address_id = address_id;
    }

    public String getAddress_line1() {
        return address_line1;
    }

    public void setAddress_line1(String address_line1) {
        this.address_line1 = address_line1;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getSetAsDefault() {
        return setAsDefault;
    }

    public void setSetAsDefault(String setAsDefault) {
        this.setAsDefault = setAsDefault;
    }
}
