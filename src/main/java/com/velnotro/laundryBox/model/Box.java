/*
 * Holds six text fields for a box plus a selection flag, with getters and setters and no logic.
 * Prices are kept as Strings, so nothing here parses or checks them. The class is Serializable
 * with no serialVersionUID, so the JVM derives one from the class shape. Adding or removing a
 * field changes that value, and copies serialized earlier no longer read back.
 */
package com.velnotro.laundryBox.model;

import java.io.Serializable;

public class Box implements Serializable {
    private String box_id;
    private String box_name;
    private String box_price;
    private String box_topup_price;
    private String box_description;
    private String box_remarks;
    /**
     * Starts false, so the no-argument constructor leaves a box unselected. Because the methods
     * are named isSelected and setSelected, the JavaBeans property is called selected.
     */
    private boolean isSelected = false;

    public Box() {
    }

    /**
     * Assigns each argument unchanged, nulls included.
     */
    public Box(String box_id, String box_name, String box_price, String box_topup_price,
                String box_description, String box_remarks, boolean isSelected) {
        this.box_id = box_id;
        this.box_name = box_name;
        this.box_price = box_price;
        this.box_topup_price = box_topup_price;
        this.box_description = box_description;
        this.box_remarks = box_remarks;
        this.isSelected = isSelected;
    }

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
        this.box_topup_price= box_topup_price;
    }

    public String getBox_description() {
        return box_description;
    }

    public void setBox_description(String box_description) {
        this.box_description = box_description;
    }

    public String getBox_remarks() {
        return box_remarks;
    }

    public void setBox_remarks(String box_remarks) {
        this.box_remarks = box_remarks;
    }

    public boolean isSelected() {
        return isSelected;
    }

    public void setSelected(boolean selected) {
        isSelected = selected;
    }
}
