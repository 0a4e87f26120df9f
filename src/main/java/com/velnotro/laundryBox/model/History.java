/*
 * Holds one history entry as ten text fields and a double amount, with getters and setters and no
 * logic. Dates and times are stored as Strings, so whatever format the caller supplies is kept as
 * is. Unlike Box, CartProduct and Items, it does not implement Serializable, so Java serialization
 * of it throws NotSerializableException.
 */
package com.velnotro.laundryBox.model;

public class History {
    private String inv_no;
    private String status;
    private String deliveryType;
    /**
     * Pickup and delivery are each split into a date field and a time field, and nothing here
     * checks that they agree.
     */
    private String pickUp_date;
    private String pickUp_time;
    private String deliver_date;
    private String deliver_time;
    private String his_option;
    private String his_edit;
    private String payment_mode;
    /**
     * A double, unlike the float prices in the other models. Values such as 0.1 are still not
     * exact in binary.
     */
    private double amount;

    /**
     * Leaves every String null and amount at 0.0.
     */
    public History() {
    }

    /**
     * Takes eleven positional arguments in field order, all Strings except the last. Swapping two
     * String arguments still compiles.
     */
    public History(String inv_no, String status, String deliveryType, String pickUp_date, String pickUp_time,
                   String deliver_date, String deliver_time, String his_option, String his_edit, String payment_mode,
                   double amount) {
        this.inv_no = inv_no;
        this.status = status;
        this.deliveryType = deliveryType;
        this.pickUp_date = pickUp_date;
        this.pickUp_time = pickUp_time;
        this.deliver_date = deliver_date;
        this.deliver_time = deliver_time;
        this.his_option = his_option;
        this.his_edit = his_edit;
        this.payment_mode = payment_mode;
        this.amount = amount;
    }

    public String getInv_no() {
        return inv_no;
    }

    public void setInv_no(String inv_no) {
        this.inv_no = inv_no;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDeliveryType() {
        return deliveryType;
    }

    public void setDeliveryType(String deliveryType) {
        this.deliveryType = deliveryType;
    }

    public String getPickUp_date() {
        return pickUp_date;
    }

    public void setPickUp_date(String pickUp_date) {
        this.pickUp_date = pickUp_date;
    }

    public String getPickUp_time() {
        return pickUp_time;
    }

    public void setPickUp_time(String pickUp_time) {
        this.pickUp_time = pickUp_time;
    }

    public String getDeliver_date() {
        return deliver_date;
    }

    public void setDeliver_date(String deliver_date) {
        this.deliver_date = deliver_date;
    }

    public String getDeliver_time() {
        return deliver_time;
    }

    public void setDeliver_time(String deliver_time) {
        this.deliver_time = deliver_time;
    }

    public String getHis_option() {
        return his_option;
    }

    public void setHis_option(String his_option) {
        this.his_option = his_option;
    }

    public String getHis_edit() {
        return his_edit;
    }

    public void setHis_edit(String his_edit) {
        this.his_edit = his_edit;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public double getAmount() {
        return amount;
    }

    public void setAmount(double amount) {
        this.amount = amount;
    }
}
