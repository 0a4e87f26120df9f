/*
 * A plain holder that keeps every field as a String, amount and is_paid included, so nothing here
 * checks or converts a number or a flag. Any sum, sort by date or paid test needs the caller to
 * parse the text first.
 */
package com.velnotro.laundryBox.model;

/**
 * One wallet transaction. trans_type holds the server's Remarks, e.g. "Topup"; cr_dr is
 * "CR" for a credit.
 */
public class Transaction {
    private String trans_no;
    private String trans_date;
    private String offer_name;
    private String trans_type;
    private String ref_no;
    private String payment_mode;
    /**
     * Text as received; it is not parsed here, so a malformed amount only shows up where a caller
     * converts it.
     */
    private String amount;
    private String cr_dr;
    /**
     * Also text; no value for it is fixed by this class.
     */
    private String is_paid;

    public String getTrans_no() {
        return trans_no;
    }

    public void setTrans_no(String trans_no) {
        this.trans_no = trans_no;
    }

    public String getTrans_date() {
        return trans_date;
    }

    public void setTrans_date(String trans_date) {
        this.trans_date = trans_date;
    }

    public String getOffer_name() {
        return offer_name;
    }

    public void setOffer_name(String offer_name) {
        this.offer_name = offer_name;
    }

    public String getTrans_type() {
        return trans_type;
    }

    public void setTrans_type(String trans_type) {
        this.trans_type = trans_type;
    }

    public String getRef_no() {
        return ref_no;
    }

    public void setRef_no(String ref_no) {
        this.ref_no = ref_no;
    }

    public String getPayment_mode() {
        return payment_mode;
    }

    public void setPayment_mode(String payment_mode) {
        this.payment_mode = payment_mode;
    }

    public String getAmount() {
        return amount;
    }

    public void setAmount(String amount) {
        this.amount = amount;
    }

    public String getCr_dr() {
        return cr_dr;
    }

    public void setCr_dr(String cr_dr) {
        this.cr_dr = cr_dr;
    }

    public String getIs_paid() {
        return is_paid;
    }

    public void setIs_paid(String is_paid) {
        this.is_paid = is_paid;
    }
}
