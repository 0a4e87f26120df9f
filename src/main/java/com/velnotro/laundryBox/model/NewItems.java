/*
 * Holds one item carrying three type slots at once. Each slot has its own type text, arabic type,
 * quantity, unit price and total. The slots share an image, generateCode, main_ id and names, and
 * a code and names. No flag marks whether a slot is in use; an untouched slot just holds a null
 * type, quantity 0 and zero prices. Unlike Items it does not implement Serializable, and the class
 * has no logic beyond getters and setters.
 */
package com.velnotro.laundryBox.model;

public class NewItems {
    /**
     * No constructor takes this field, so it stays null until setNew_item_image is called.
     */
    private String new_item_image;
    private String new_item_generateCode;
    private String new_item_main_id;
    private String new_item_main_name;
    private String new_item_main_arabic_name;
    /**
     * The code and names are shared by all three slots; only type, quantity and prices differ per
     * slot.
     */
    private String new_item_code;
    private String new_item_name;
    private String new_item_arabic_name;
    /**
     * Slot 1 holds a type text and its arabic counterpart, then a quantity, a unit price and a
     * total.
     */
    private String new_item_type1;
    private String new_item_arabic_type1;
    private int new_item_qty1;
    private float new_item_price1;
    /**
     * Each slot's total is stored as given, and nothing here multiplies quantity by price. So qty
     * 2 at 3.0 keeps whatever total was last set.
     */
    private float new_item_total_price1;
    /**
     * Slot 2 has the same layout as slot 1.
     */
    private String new_item_type2;
    private String new_item_arabic_type2;
    private int new_item_qty2;
    private float new_item_price2;
    private float new_item_total_price2;
    /**
     * Slot 3 has the same layout and is the last one, so a fourth type would need new fields.
     */
    private String new_item_type3;
    private String new_item_arabic_type3;
    private int new_item_qty3;
    private float new_item_price3;
    private float new_item_total_price3;

    /**
     * Leaves every field at its default: null Strings, 0 quantities and 0.0 prices.
     */
    public NewItems() {
    }

    /**
     * Sets only the generateCode, so all three slots start empty as with the no-argument
     * constructor.
     */
    public NewItems(String new_item_generateCode) {
        this.new_item_generateCode = new_item_generateCode;
    }

    /**
     * Takes twenty-two positional arguments: the seven shared fields, then five per slot in the
     * order type, arabic type, quantity, price, total. The image is not among them. An int given
     * where a float price or total is expected widens silently, while a float in a quantity
     * position does not compile.
     */
    public NewItems(String new_item_generateCode, String new_item_main_id, String new_item_main_name, String new_item_main_arabic_name,
                    String new_item_code, String new_item_name, String new_item_arabic_name, String new_item_type1, String new_item_arabic_type1,
                    int new_item_qty1, float new_item_price1, float new_item_total_price1, String new_item_type2, String new_item_arabic_type2,
                    int new_item_qty2, float new_item_price2, float new_item_total_price2, String new_item_type3, String new_item_arabic_type3,
                    int new_item_qty3, float new_item_price3, float new_item_total_price3) {
        this.new_item_generateCode = new_item_generateCode;
        this.new_item_main_id = new_item_main_id;
        this.new_item_main_name = new_item_main_name;
        this.new_item_main_arabic_name = new_item_main_arabic_name;
        this.new_item_code = new_item_code;
        this.new_item_name = new_item_name;
        this.new_item_arabic_name = new_item_arabic_name;
        this.new_item_type1 = new_item_type1;
        this.new_item_arabic_type1 = new_item_arabic_type1;
        this.new_item_qty1 = new_item_qty1;
        this.new_item_price1 = new_item_price1;
        this.new_item_total_price1 = new_item_total_price1;
        this.new_item_type2 = new_item_type2;
        this.new_item_arabic_type2 = new_item_arabic_type2;
        this.new_item_qty2 = new_item_qty2;
        this.new_item_price2 = new_item_price2;
        this.new_item_total_price2 = new_item_total_price2;
        this.new_item_type3 = new_item_type3;
        this.new_item_arabic_type3 = new_item_arabic_type3;
        this.new_item_qty3 = new_item_qty3;
        this.new_item_price3 = new_item_price3;
        this.new_item_total_price3 = new_item_total_price3;
    }

    public String getNew_item_generateCode() {
        return new_item_generateCode;
    }

    public void setNew_item_generateCode(String new_item_generateCode) {
        this.new_item_generateCode = new_item_generateCode;
    }

    public String getNew_item_main_id() {
        return new_item_main_id;
    }

    public void setNew_item_main_id(String new_item_main_id) {
        this.new_item_main_id = new_item_main_id;
    }

    public String getNew_item_main_name() {
        return new_item_main_name;
    }

    public void setNew_item_main_name(String new_item_main_name) {
        this.new_item_main_name = new_item_main_name;
    }

    public String getNew_item_main_arabic_name() {
        return new_item_main_arabic_name;
    }

    public void setNew_item_main_arabic_name(String new_item_main_arabic_name) {
        this.new_item_main_arabic_name = new_item_main_arabic_name;
    }

    public String getNew_item_code() {
        return new_item_code;
    }

    public void setNew_item_code(String new_item_code) {
        this.new_item_code = new_item_code;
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

    public String getNew_item_arabic_type1() {
        return new_item_arabic_type1;
    }

    public void setNew_item_arabic_type1(String new_item_arabic_type1) {
        this.new_item_arabic_type1 = new_item_arabic_type1;
    }

    public int getNew_item_qty1() {
        return new_item_qty1;
    }

    /**
     * Changes only slot 1's quantity; its total keeps its old value.
     */
    public void setNew_item_qty1(int new_item_qty1) {
        this.new_item_qty1 = new_item_qty1;
    }

    public float getNew_item_price1() {
        return new_item_price1;
    }

    /**
     * Changes only slot 1's unit price; new_item_total_price1 is not recomputed.
     */
    public void setNew_item_price1(float new_item_price1) {
        this.new_item_price1 = new_item_price1;
    }

    public float getNew_item_total_price1() {
        return new_item_total_price1;
    }

    public void setNew_item_total_price1(float new_item_total_price1) {
        this.new_item_total_price1 = new_item_total_price1;
    }

    public String getNew_item_type2() {
        return new_item_type2;
    }

    public void setNew_item_type2(String new_item_type2) {
        this.new_item_type2 = new_item_type2;
    }

    public String getNew_item_arabic_type2() {
        return new_item_arabic_type2;
    }

    public void setNew_item_arabic_type2(String new_item_arabic_type2) {
        this.new_item_arabic_type2 = new_item_arabic_type2;
    }

    public int getNew_item_qty2() {
        return new_item_qty2;
    }

    /**
     * Changes only slot 2's quantity; its total is left as it was.
     */
    public void setNew_item_qty2(int new_item_qty2) {
        this.new_item_qty2 = new_item_qty2;
    }

    public float getNew_item_price2() {
        return new_item_price2;
    }

    public void setNew_item_price2(float new_item_price2) {
        this.new_item_price2 = new_item_price2;
    }

    public float getNew_item_total_price2() {
        return new_item_total_price2;
    }

    public void setNew_item_total_price2(float new_item_total_price2) {
        this.new_item_total_price2 = new_item_total_price2;
    }

    public String getNew_item_type3() {
        return new_item_type3;
    }

    public void setNew_item_type3(String new_item_type3) {
        this.new_item_type3 = new_item_type3;
    }

    public String getNew_item_arabic_type3() {
        return new_item_arabic_type3;
    }

    public void setNew_item_arabic_type3(String new_item_arabic_type3) {
        this.new_item_arabic_type3 = new_item_arabic_type3;
    }

    public int getNew_item_qty3() {
        return new_item_qty3;
    }

    /**
     * Changes only slot 3's quantity; its total is left as it was.
     */
    public void setNew_item_qty3(int new_item_qty3) {
        this.new_item_qty3 = new_item_qty3;
    }

    public float getNew_item_price3() {
        return new_item_price3;
    }

    public void setNew_item_price3(float new_item_price3) {
        this.new_item_price3 = new_item_price3;
    }

    public float getNew_item_total_price3() {
        return new_item_total_price3;
    }

    public void setNew_item_total_price3(float new_item_total_price3) {
        this.new_item_total_price3 = new_item_total_price3;
    }

    /**
     * Returns null unless setNew_item_image was called.
     */
    public String getNew_item_image() {
        return new_item_image;
    }

    public void setNew_item_image(String new_item_image) {
        this.new_item_image = new_item_image;
    }
}
