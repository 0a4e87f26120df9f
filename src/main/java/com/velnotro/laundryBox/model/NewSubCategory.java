/*
 * A plain holder with no logic. Each of the service slots 1, 2 and 3 is spread over four parallel
 * fields with the same number (type, Arabic type, price, count), so code that handles slot 2 must
 * use the members ending in 2 together. Prices and counts start at 0 and the text fields other
 * than the image start at null, so a fresh instance offers no service and has nothing in the cart.
 */
package com.velnotro.laundryBox.model;

/**
 * One item of a category with up to three services, each with its name, price and the
 * count in the cart. A price of 0 means that the service is not offered. The image path starts
 * as "" so that callers can compare it.
 */
public class NewSubCategory {
    private String new_item_code;
    private String new_item_image = "";
    private String new_item_name;
    private String new_item_arabic_name;
    /**
     * Service names in English; slot n pairs with new_item_arabic_typen, new_item_pricen and
     * new_item_countn.
     */
    private String new_item_type1;
    private String new_item_type2;
    private String new_item_type3;
    private String new_item_arabic_type1;
    private String new_item_arabic_type2;
    private String new_item_arabic_type3;
    /**
     * Prices are floats, so sums of many prices may carry binary rounding; for example, 0.1f plus
     * 0.2f is not exactly 0.3.
     */
    private float new_item_price1;
    private float new_item_price2;
    private float new_item_price3;
    /**
     * Counts start at 0, and no setter checks the value, so any lower or upper bound is up to the
     * caller.
     */
    private int new_item_count1;
    private int new_item_count2;
    private int new_item_count3;

    public String getNew_item_code() {
        return new_item_code;
    }

    public void setNew_item_code(String new_item_code) {
        this.new_item_code = new_item_code;
    }

    public String getNew_item_image() {
        return new_item_image;
    }

    public void setNew_item_image(String new_item_image) {
        this.new_item_image = new_item_image;
    }

    public String getNew_item_name() {
        return new_item_name;
    }

    public void setNew_item_name(String new_item_name) {
        this.new_item_name = new_item_name;
    }

    public String getNew_item_arabic_name() {
        return new_item_arabic_name;
    }

    public void setNew_item_arabic_name(String new_item_arabic_name) {
        this.new_item_arabic_name = new_item_arabic_name;
    }

    public String getNew_item_type1() {
        return new_item_type1;
    }

    public void setNew_item_type1(String new_item_type1) {
        this.new_item_type1 = new_item_type1;
    }

    public String getNew_item_type2() {
        return new_item_type2;
    }

    public void setNew_item_type2(String new_item_type2) {
        this.new_item_type2 = new_item_type2;
    }

    public String getNew_item_type3() {
        return new_item_type3;
    }

    public void setNew_item_type3(String new_item_type3) {
        this.new_item_type3 = new_item_type3;
    }

    public String getNew_item_arabic_type1() {
        return new_item_arabic_type1;
    }

    public void setNew_item_arabic_type1(String new_item_arabic_type1) {
        this.new_item_arabic_type1 = new_item_arabic_type1;
    }

    public String getNew_item_arabic_type2() {
        return new_item_arabic_type2;
    }

    public void setNew_item_arabic_type2(String new_item_arabic_type2) {
        this.new_item_arabic_type2 = new_item_arabic_type2;
    }

    public String getNew_item_arabic_type3() {
        return new_item_arabic_type3;
    }

    public void setNew_item_arabic_type3(String new_item_arabic_type3) {
        this.new_item_arabic_type3 = new_item_arabic_type3;
    }

    public float getNew_item_price1() {
        return new_item_price1;
    }

    public void setNew_item_price1(float new_item_price1) {
        this.new_item_price1 = new_item_price1;
    }

    public float getNew_item_price2() {
        return new_item_price2;
    }

    public void setNew_item_price2(float new_item_price2) {
        this.new_item_price2 = new_item_price2;
    }

    public float getNew_item_price3() {
        return new_item_price3;
    }

    public void setNew_item_price3(float new_item_price3) {
        this.new_item_price3 = new_item_price3;
    }

    public int getNew_item_count1() {
        return new_item_count1;
    }

    public void setNew_item_count1(int new_item_count1) {
        this.new_item_count1 = new_item_count1;
    }

    public int getNew_item_count2() {
        return new_item_count2;
    }

    public void setNew_item_count2(int new_item_count2) {
        this.new_item_count2 = new_item_count2;
    }

    public int getNew_item_count3() {
        return new_item_count3;
    }

    public void setNew_item_count3(int new_item_count3) {
        this.new_item_count3 = new_item_count3;
    }
}
