/*
 * A plain holder for one item with a single price and cart count, the one-service form of the
 * three-slot item type; it has no logic.
 */
package com.velnotro.laundryBox.model;

/**
 * One item of a service type in the older item list, with its price and the count in the cart.
 */
public class SubCategory {
    private String item_code;
    /**
     * Unlike the image paths of the other item types, this starts as null rather than "", so a
     * caller comparing it must allow for null until it is set.
     */
    private String item_image;
    private String item_name;
    private String item_arabic_name;
    private float item_price;
    /**
     * Starts at 0; the setter takes any int without a check.
     */
    private int item_count;

    public String getItem_code() {
        return item_code;
    }

    public void setItem_code(String item_code) {
        this.item_code = item_code;
    }

    public String getItem_image() {
        return item_image;
    }

    public void setItem_image(String item_image) {
        this.item_image = item_image;
    }

    public String getItem_name() {
        return item_name;
    }

    public void setItem_name(String item_name) {
        this.item_name = item_name;
    }

    public String getItem_arabic_name() {
        return item_arabic_name;
    }

    public void setItem_arabic_name(String item_arabic_name) {
        this.item_arabic_name = item_arabic_name;
    }

    public float getItem_price() {
        return item_price;
    }

    public void setItem_price(float item_price) {
        this.item_price = item_price;
    }

    public int getItem_count() {
        return item_count;
    }

    public void setItem_count(int item_count) {
        this.item_count = item_count;
    }
}
