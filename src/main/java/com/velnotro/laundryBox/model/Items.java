/*
 * Holds one item as plain values: an image text, a generateCode, the main_ id and names, a type, a
 * code, names, and a quantity with unit and total price. The three constructors fill none, one or
 * twelve of the thirteen fields. The class is Serializable with no serialVersionUID, so its stream
 * identity follows the class shape, and adding a field changes it.
 */
package com.velnotro.laundryBox.model;

import java.io.Serializable;

public class Items implements Serializable {
    /**
     * No constructor takes this field, so it stays null until setItem_image is called.
     */
    private String item_image;
    private String item_generateCode;
    private String item_main_id;
    private String item_main_name;
    private String item_main_arabic_name;
    private String item_type;
    private String item_arabic_type;
    private String item_code;
    private String item_name;
    private String item_arabic_name;
    private int item_qty;
    private float item_price;
    /**
     * Stored, not computed: changing item_qty or item_price leaves it as it was. With qty 2 at 4.5
     * it reads 9.0 only if that total was set.
     */
    private float item_total_price;

    public Items() {
    }

    /**
     * Sets only the generateCode; the other Strings stay null, the quantity stays 0 and both
     * prices stay 0.0.
     */
    public Items(String item_generateCode) {
        this.item_generateCode = item_generateCode;
    }

    /**
     * item_image is not among the twelve arguments, which follow field order. An int passed where
     * a float price is expected widens without error.
     */
    public Items(String item_generateCode, String item_main_id, String item_main_name, String item_main_arabic_name,
                 String item_type, String item_arabic_type, String item_code, String item_name, String item_arabic_name,
                 int item_qty, float item_price, float item_total_price) {
        this.item_generateCode = item_generateCode;
        this.item_main_id = item_main_id;
        this.item_main_name = item_main_name;
        this.item_main_arabic_name = item_main_arabic_name;
        this.item_type = item_type;
        this.item_arabic_type = item_arabic_type;
        this.item_code = item_code;
        this.item_name = item_name;
        this.item_arabic_name = item_arabic_name;
        this.item_qty = item_qty;
        this.item_price = item_price;
        this.item_total_price = item_total_price;
    }

    public String getItem_generateCode() {
        return item_generateCode;
    }

    public void setItem_generateCode(String item_generateCode) {
        this.item_generateCode = item_generateCode;
    }

    public String getItem_main_id() {
        return item_main_id;
    }

    public void setItem_main_id(String item_main_id) {
        this.item_main_id = item_main_id;
    }

    public String getItem_main_name() {
        return item_main_name;
    }

    public void setItem_main_name(String item_main_name) {
        this.item_main_name = item_main_name;
    }

    public String getItem_main_arabic_name() {
        return item_main_arabic_name;
    }

    public void setItem_main_arabic_name(String item_main_arabic_name) {
        this.item_main_arabic_name = item_main_arabic_name;
    }

    public String getItem_type() {
        return item_type;
    }

    public void setItem_type(String item_type) {
        this.item_type = item_type;
    }

    public String getItem_arabic_type() {
        return item_arabic_type;
    }

    public void setItem_arabic_type(String item_arabic_type) {
        this.item_arabic_type = item_arabic_type;
    }

    public String getItem_code() {
        return item_code;
    }

    public void setItem_code(String item_code) {
        this.item_code = item_code;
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

    public int getItem_qty() {
        return item_qty;
    }

    public void setItem_qty(int item_qty) {
        this.item_qty = item_qty;
    }

    public float getItem_price() {
        return item_price;
    }

    public void setItem_price(float item_price) {
        this.item_price = item_price;
    }

    public float getItem_total_price() {
        return item_total_price;
    }

    public void setItem_total_price(float item_total_price) {
        this.item_total_price = item_total_price;
    }

    public String getItem_image() {
        return item_image;
    }

    public void setItem_image(String item_image) {
        this.item_image = item_image;
    }
}
