/*
 * A plain holder with no logic; prices and the validity date stay text as received, so any
 * arithmetic or date comparison needs the caller to parse them first.
 */
package com.velnotro.laundryBox.model;

/**
 * One wallet top-up offer: the price paid, the value credited and the date it is valid till.
 */
public class TopUp {
    private String box_id;
    private String box_name;
    private String box_price;
    private String box_topup_price;
    private String box_valid_till;
    /**
     * False for a new offer; the getter and setter use the JavaBean boolean names isSelected and
     * setSelected, and nothing here keeps only one offer selected.
     */
    private boolean isSelected = false;

    public String getBox_id() {
        return box_id;
    }

    public void setBox_id(String box_id) {
        this.box_id = box_id;
    }

    public String getBox_name() {
        return box_name;
    }

    public void setBox_name(String box_name) {
        this.box_name = box_name;
    }

    public String getBox_price() {
        return box_price;
    }

    public void setBox_price(String box_price) {
        this.box_price = box_price;
    }

    public String getBox_topup_price() {
        return box_topup_price;
    }

    public void setBox_topup_price(String box_topup_price) {
        this.box_topup_price = box_topup_price;
    }

    public String getBox_valid_till() {
        return box_valid_till;
    }

    public void setBox_valid_till(String box_valid_till) {
        this.box_valid_till = box_valid_till;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean isSelected) {
        this.isSelected = isSelected;
    }
}
