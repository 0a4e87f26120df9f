/*
 * A plain holder with a getter and setter per field and no logic. All fields except item_image
 * stay null until a setter runs, so a title or description read before the response has been
 * applied comes back as null.
 */
package com.velnotro.laundryBox.model;

/**
 * A main category of the booking and price-list grids, with its English and Arabic
 * texts. The image path starts as "" so that callers can compare it.
 */
public class MainCategory {
    private String item_id;
    private String item_image = "";
    private String item_title;
    private String item_description;
    /**
     * The Arabic texts sit beside the English ones, so a caller picks one pair by language.
     */
    private String item_arabic_title;
    private String item_arabic_description;

    public String getItem_id() {
        return item_id;
    }

    public void setItem_id(String item_id) {
        this.item_id = item_id;
    }

    public String getItem_image() {
        return item_image;
    }

    public void setItem_image(String item_image) {
        this.item_image = item_image;
    }

    public String getItem_title() {
        return item_title;
    }

    public void setItem_title(String item_title) {
        this.item_title = item_title;
    }

    public String getItem_description() {
        return item_description;
    }

    public void setItem_description(String item_description) {
        this.item_description = item_description;
    }

    public String getItem_arabic_title() {
        return item_arabic_title;
    }

    public void setItem_arabic_title(String item_arabic_title) {
        this.item_arabic_title = item_arabic_title;
    }

    public String getItem_arabic_description() {
        return item_arabic_description;
    }

    public void setItem_arabic_description(String item_arabic_description) {
        this.item_arabic_description = item_arabic_description;
    }
}
