/*
 * Holds one cart line as plain values with getters and setters. Its twelve fields match the twelve
 * non-image fields of Items one for one in type, differing only by the cart_ prefix. Three of
 * them, main name, type and name, each have a second arabic field. Quantity, unit price and total
 * are stored independently, and no member here computes one from the others. The class is
 * Serializable with no declared serialVersionUID, so its stream identity follows the class shape.
 */
package com.velnotro.laundryBox.model;

import java.io.Serializable;

public class CartProduct implements Serializable {
    private String cart_item_generateCode;
    private String cart_item_main_id;
    private String cart_item_main_name;
    private String cart_item_main_arabic_name;
    private String cart_item_type;
    private String cart_item_arabic_type;
    private String cart_item_code;
    private String cart_item_name;
    private String cart_item_arabic_name;
    /**
     * An int taken as given, so zero or a negative quantity is accepted.
     */
    private int cart_item_qty;
    private float cart_item_price;
    /**
     * Not derived from the other two: with qty 3 and price 2.5 it holds whatever was last set, and
     * reads 7.5 only if that value was stored.
     */
    private float cart_item_total_price;

    public CartProduct() {
    }

    /**
     * Arguments are positional in field order. An int passed where a float price is expected
     * widens without a compile error, while a float in the quantity position does not compile.
     */
    public CartProduct(String cart_item_generateCode, String cart_item_main_id, String cart_item_main_name,
                       String cart_item_main_arabic_name, String cart_item_type, String cart_item_arabic_type,
                       String cart_item_code, String cart_item_name, String cart_item_arabic_name, int cart_item_qty,
                       float cart_item_price, float cart_item_total_price) {
        this.cart_item_generateCode = cart_item_generateCode;
        this.cart_item_main_id = cart_item_main_id;
        this.cart_item_main_name = cart_item_main_name;
        this.cart_item_main_arabic_name = cart_item_main_arabic_name;
        this.cart_item_type = cart_item_type;
        this.cart_item_arabic_type = cart_item_arabic_type;
        this.cart_item_code = cart_item_code;
        this.cart_item_name = cart_item_name;
        this.cart_item_arabic_name = cart_item_arabic_name;
        this.cart_item_qty = cart_item_qty;
        this.cart_item_price = cart_item_price;
        this.cart_item_total_price = cart_item_total_price;
    }

    public String getCart_item_generateCode() {
        return cart_item_generateCode;
    }

    public void setCart_item_generateCode(String cart_item_generateCode) {
        this.cart_item_generateCode = cart_item_generateCode;
    }

    public String getCart_item_main_id() {
        return cart_item_main_id;
    }

    public void setCart_item_main_id(String cart_item_main_id) {
        this.cart_item_main_id = cart_item_main_id;
    }

    public String getCart_item_main_name() {
        return cart_item_main_name;
    }

    public void setCart_item_main_name(String cart_item_main_name) {
        this.cart_item_main_name = cart_item_main_name;
    }

    public String getCart_item_main_arabic_name() {
        return cart_item_main_arabic_name;
    }

    public void setCart_item_main_arabic_name(String cart_item_main_arabic_name) {
        this.cart_item_main_arabic_name = cart_item_main_arabic_name;
    }

    public String getCart_item_type() {
        return cart_item_type;
    }

    public void setCart_item_type(String cart_item_type) {
        this.cart_item_type = cart_item_type;
    }

    public String getCart_item_arabic_type() {
        return cart_item_arabic_type;
    }

    public void setCart_item_arabic_type(String cart_item_arabic_type) {
        this.cart_item_arabic_type = cart_item_arabic_type;
    }

    public String getCart_item_code() {
        return cart_item_code;
    }

    public void setCart_item_code(String cart_item_code) {
        this.cart_item_code = cart_item_code;
    }

    public String getCart_item_name() {
        return cart_item_name;
    }

    public void setCart_item_name(String cart_item_name) {
        this.cart_item_name = cart_item_name;
    }

    public String getCart_item_arabic_name() {
        return cart_item_arabic_name;
    }

    public void setCart_item_arabic_name(String cart_item_arabic_name) {
        this.cart_item_arabic_name = cart_item_arabic_name;
    }

    public int getCart_item_qty() {
        return cart_item_qty;
    }

    /**
     * Changes only the quantity; cart_item_total_price keeps its old value.
     */
    public void setCart_item_qty(int cart_item_qty) {
        this.cart_item_qty = cart_item_qty;
    }

    public float getCart_item_price() {
        return cart_item_price;
    }

    /**
     * Changes only the unit price; the stored total is left as it was.
     */
    public void setCart_item_price(float cart_item_price) {
        this.cart_item_price = cart_item_price;
    }

    public float getCart_item_total_price() {
        return cart_item_total_price;
    }

    public void setCart_item_total_price(float cart_item_total_price) {
        this.cart_item_total_price = cart_item_total_price;
    }
}
