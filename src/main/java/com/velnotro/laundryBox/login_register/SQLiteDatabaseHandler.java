/*
 * Keeps the app's local SQLite store "laundry.db" with three tables: a user table that normally
 * holds one row, a cart of single-type items (Items), and a cart of items with up to three type,
 * price and quantity slots (NewItems). Most write methods open a writable connection, run their
 * statements and close it again, so callers need no open or close calls of their own. Read methods
 * map cursor columns by position into maps or model objects, so column order in the CREATE
 * statements is what ties writes and reads together. Cart adds are keyed on the generate code: the
 * row with that code is updated, and a new row is inserted only when none matched.
 */
package com.velnotro.laundryBox.login_register;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.velnotro.laundryBox.model.Items;
import com.velnotro.laundryBox.model.NewItems;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SQLiteDatabaseHandler extends SQLiteOpenHelper {


    // Database Version
    private static final int DATABASE_VERSION = 1;

    // Database Name
    private static final String DATABASE_NAME = "laundry.db";


    // Table names
    private static final String TABLE_USER = "user";
    /**
     * Each row of this table is one Items entry; each row of the new cart table is one NewItems
     * entry with three type slots.
     */
    private static final String TABLE_CART_CLOTHES = "cartClothes";
    private static final String TABLE_NEW_CART_CLOTHES = "newCartClothes";

    // Users Table Columns names
    private static final String KEY_ID = "id";
    /**
     * getUserDetails reads these columns by index 1 to 4, in the order they appear in
     * CREATE_LOGIN_TABLE, so reordering that statement changes which value lands under which map
     * key.
     */
    private static final String KEY_NAME = "name";
    private static final String KEY_MOBILE = "mobile";
    private static final String KEY_USER_ID = "userId";
    private static final String KEY_ROLE = "role";


    // Cart Table Columns names from model
    private static final String KEY_ITEM_ID = "id";
    /**
     * These names give the column order of CREATE_CART_CLOTHES_TABLE, where id is index 0 and
     * generate code through qty are indexes 1 to 12, matching the positions read in
     * getAllItemsClothes.
     */
    private static final String KEY_ITEM_GENERATE_CODE = "item_generateCode";
    private static final String KEY_ITEM_MAIN_ID = "item_main_id";
    private static final String KEY_ITEM_MAIN_NAME = "item_main_name";
    private static final String KEY_ITEM_MAIN_ARABIC_NAME = "item_main_arabic_name";
    private static final String KEY_ITEM_TYPE = "item_type";
    private static final String KEY_ITEM_ARABIC_TYPE = "item_arabic_type";
    private static final String KEY_ITEM_CODE = "item_code";
    private static final String KEY_ITEM_NAME = "item_name";
    private static final String KEY_ITEM_ARABIC_NAME = "item_arabic_name";
    private static final String KEY_ITEM_PRICE = "item_price";
    private static final String KEY_ITEM_TOTAL_PRICE = "item_total_price";
    private static final String KEY_ITEM_QTY = "item_qty";


    // New Cart Table Columns names from model
    private static final String KEY_NEW_ITEM_ID = "id";
    /**
     * Shares column names with the cart table, but the two tables are separate, so equal generate
     * codes in both carts never collide.
     */
    private static final String KEY_NEW_ITEM_GENERATE_CODE = "item_generateCode";
    private static final String KEY_NEW_ITEM_MAIN_ID = "item_main_id";
    private static final String KEY_NEW_ITEM_MAIN_NAME = "item_main_name";
    private static final String KEY_NEW_ITEM_MAIN_ARABIC_NAME = "item_main_arabic_name";
    private static final String KEY_NEW_ITEM_CODE = "item_code";
    private static final String KEY_NEW_ITEM_NAME = "item_name";
    private static final String KEY_NEW_ITEM_ARABIC_NAME = "item_arabic_name";
    /**
     * Three slot groups of five columns follow the name columns: slot 1 at cursor indexes 8 to 12,
     * slot 2 at 13 to 17, slot 3 at 18 to 22.
     */
    private static final String KEY_NEW_ITEM_TYPE1 = "item_type1";
    private static final String KEY_NEW_ITEM_ARABIC_TYPE1 = "item_arabic_type1";
    private static final String KEY_NEW_ITEM_PRICE1 = "item_price1";
    private static final String KEY_NEW_ITEM_TOTAL_PRICE1 = "item_total_price1";
    private static final String KEY_NEW_ITEM_QTY1 = "item_qty1";
    private static final String KEY_NEW_ITEM_TYPE2 = "item_type2";
    private static final String KEY_NEW_ITEM_ARABIC_TYPE2 = "item_arabic_type2";
    private static final String KEY_NEW_ITEM_PRICE2 = "item_price2";
    private static final String KEY_NEW_ITEM_TOTAL_PRICE2 = "item_total_price2";
    private static final String KEY_NEW_ITEM_QTY2 = "item_qty2";
    private static final String KEY_NEW_ITEM_TYPE3 = "item_type3";
    private static final String KEY_NEW_ITEM_ARABIC_TYPE3 = "item_arabic_type3";
    private static final String KEY_NEW_ITEM_PRICE3 = "item_price3";
    private static final String KEY_NEW_ITEM_TOTAL_PRICE3 = "item_total_price3";
    private static final String KEY_NEW_ITEM_QTY3 = "item_qty3";


    // Users table create statement
    private static final String CREATE_LOGIN_TABLE = "CREATE TABLE " + TABLE_USER + "("
            + KEY_ID + " INTEGER PRIMARY KEY," + KEY_NAME + " TEXT,"
            + KEY_MOBILE + " TEXT," + KEY_USER_ID + " TEXT," + KEY_ROLE + " TEXT" + ")";

    // Cart table create statement
    private static final String CREATE_CART_CLOTHES_TABLE = "CREATE TABLE " + TABLE_CART_CLOTHES + "("
            + KEY_ITEM_ID + " INTEGER PRIMARY KEY," + KEY_ITEM_GENERATE_CODE + " VARCHAR,"
            + KEY_ITEM_MAIN_ID + " VARCHAR," + KEY_ITEM_MAIN_NAME + " VARCHAR," + KEY_ITEM_MAIN_ARABIC_NAME + " VARCHAR,"
            + KEY_ITEM_TYPE + " VARCHAR," + KEY_ITEM_ARABIC_TYPE + " VARCHAR," + KEY_ITEM_CODE + " VARCHAR,"
            + KEY_ITEM_NAME + " VARCHAR," + KEY_ITEM_ARABIC_NAME + " VARCHAR," + KEY_ITEM_PRICE + " VARCHAR,"
            + KEY_ITEM_TOTAL_PRICE + " VARCHAR," + KEY_ITEM_QTY + " VARCHAR" + ")";

    // New Cart table create statement
    private static final String CREATE_NEW_CART_CLOTHES_TABLE = "CREATE TABLE " + TABLE_NEW_CART_CLOTHES + "("
            + KEY_NEW_ITEM_ID + " INTEGER PRIMARY KEY," + KEY_NEW_ITEM_GENERATE_CODE + " VARCHAR,"
            + KEY_NEW_ITEM_MAIN_ID + " VARCHAR," + KEY_NEW_ITEM_MAIN_NAME + " VARCHAR," + KEY_NEW_ITEM_MAIN_ARABIC_NAME + " VARCHAR,"
            + KEY_NEW_ITEM_CODE + " VARCHAR," + KEY_NEW_ITEM_NAME + " VARCHAR," + KEY_NEW_ITEM_ARABIC_NAME + " VARCHAR,"
            + KEY_NEW_ITEM_TYPE1 + " VARCHAR," + KEY_NEW_ITEM_ARABIC_TYPE1 + " VARCHAR," + KEY_NEW_ITEM_PRICE1 + " VARCHAR,"
            + KEY_NEW_ITEM_TOTAL_PRICE1 + " VARCHAR," + KEY_NEW_ITEM_QTY1 + " VARCHAR,"
            + KEY_NEW_ITEM_TYPE2 + " VARCHAR," + KEY_NEW_ITEM_ARABIC_TYPE2 + " VARCHAR," + KEY_NEW_ITEM_PRICE2 + " VARCHAR,"
            + KEY_NEW_ITEM_TOTAL_PRICE2 + " VARCHAR," + KEY_NEW_ITEM_QTY2 + " VARCHAR,"
            + KEY_NEW_ITEM_TYPE3 + " VARCHAR," + KEY_NEW_ITEM_ARABIC_TYPE3 + " VARCHAR," + KEY_NEW_ITEM_PRICE3 + " VARCHAR,"
            + KEY_NEW_ITEM_TOTAL_PRICE3 + " VARCHAR," + KEY_NEW_ITEM_QTY3 + " VARCHAR" + ")";


    /**
     * A null cursor factory selects the default cursors; the database file is opened or created
     * only on the first getWritableDatabase or getReadableDatabase call.
     */
    public SQLiteDatabaseHandler(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * SQLiteOpenHelper calls this once, when the database file does not exist yet, so all three
     * tables are created together.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_LOGIN_TABLE);
        db.execSQL(CREATE_CART_CLOTHES_TABLE);
        db.execSQL(CREATE_NEW_CART_CLOTHES_TABLE);
    }

    /**
     * Runs when DATABASE_VERSION is higher than the version stored in the file; dropping and
     * recreating every table means raising the version erases the logged-in user and both carts.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Drop older table if existed
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_USER);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_CART_CLOTHES);
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NEW_CART_CLOTHES);

        // Create tables again
        onCreate(db);
    }


    // This is for Users
    /**
     * Storing user details in database
     */
    public void addUser(String username, String mobile, String userId,String role) {
        // Inserts without checking for an existing row, and getUserDetails returns only the first
        // row, so clearing with deleteUsers before adding keeps the stored user unambiguous.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, username); // Name
        values.put(KEY_MOBILE, mobile); // Mobile
        values.put(KEY_USER_ID, userId); // User ID
        values.put(KEY_ROLE, role); // Role

        // Inserting Row
        db.insert(TABLE_USER, null, values);
        // Each call opens and closes its own connection, so no connection state is kept between
        // calls.
        db.close(); // Closing database connection
    }


    /**
     * Rows are matched by mobile and that same mobile is written back, so the match column never
     * changes; when no row has this mobile, update affects nothing and no row is added.
     */
    public void updateUser(String username, String mobile, String userId,String role) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NAME, username); // Name
        values.put(KEY_MOBILE, mobile); // Mobile
        values.put(KEY_USER_ID, userId); // User ID
        values.put(KEY_ROLE, role); // Role

        // Updating the row with this mobile
        db.update(TABLE_USER, values, KEY_MOBILE + " = ?",
                new String[]{String.valueOf(mobile)});
        db.close(); // Closing database connection
    }


    /**
     * Getting user data from database
     */
    public HashMap<String, String> getUserDetails() {
        // Returns an empty map when the table has no rows; otherwise it holds keys name, mobile,
        // userId and role from columns 1 to 4, skipping the id at index 0.
        HashMap<String, String> user = new HashMap<String, String>();
        String selectQuery = "SELECT  * FROM " + TABLE_USER;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);
        // Move to first row
        cursor.moveToFirst();
        // On an empty table moveToFirst fails and getCount is 0, so no column read is attempted on
        // a cursor with no current row.
        if (cursor.getCount() > 0) {
            user.put("name", cursor.getString(1));
            user.put("mobile", cursor.getString(2));
            user.put("userId", cursor.getString(3));
            user.put("role", cursor.getString(4));
        }
        cursor.close();
        db.close();
        // return user
        return user;
    }

    /**
     * Delete all rows of the users table
     */
    public void deleteUsers() {
        // Clears every user row but leaves both cart tables as they are.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_USER, null, null);
        db.close();

    }


    //SQLite to add or update Items Clothes in the cart
    public void addAllItemsClothes(Items items) {
        // Upsert keyed on generate code: for code "A" already stored, update returns 1 and nothing
        // is inserted; for a code not stored, update returns 0 and a new row is added.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_ITEM_GENERATE_CODE, items.getItem_generateCode()); // item_generateCode
        values.put(KEY_ITEM_MAIN_ID, items.getItem_main_id()); // item_main_id
        values.put(KEY_ITEM_MAIN_NAME, items.getItem_main_name()); // item_main_name
        values.put(KEY_ITEM_MAIN_ARABIC_NAME, items.getItem_main_arabic_name()); // item_main_arabic_name
        values.put(KEY_ITEM_TYPE, items.getItem_type()); // item_type
        values.put(KEY_ITEM_ARABIC_TYPE, items.getItem_arabic_type()); // item_arabic_type
        values.put(KEY_ITEM_CODE, items.getItem_code()); // item_code
        values.put(KEY_ITEM_NAME, items.getItem_name()); // item_name
        values.put(KEY_ITEM_ARABIC_NAME, items.getItem_arabic_name()); // item_arabic_name
        values.put(KEY_ITEM_PRICE, items.getItem_price()); // item_price
        values.put(KEY_ITEM_TOTAL_PRICE, items.getItem_total_price()); // item_total_price
        values.put(KEY_ITEM_QTY, items.getItem_qty());  // item_qty


        // Update the row with the same generate code, insert if none exists
        if(items.getItem_generateCode() !=null) {
            // A SQL "= ?" comparison never matches a NULL column, so rows inserted without a
            // generate code can never be reached by this update.
            int row = db.update(TABLE_CART_CLOTHES, values, KEY_ITEM_GENERATE_CODE + " = ?",
                    new String[]{String.valueOf(items.getItem_generateCode())});

            // With a null generate code the update is skipped entirely and every call adds a new
            // row, so such items can be stored more than once.
            if(row <= 0)
                db.insert(TABLE_CART_CLOTHES, null, values);

        } else db.insert(TABLE_CART_CLOTHES, null, values);

        db.close();

    }

    public List<Items> getAllItemsClothes() {
        // Rows are ordered by id descending, so the most recently inserted item comes first; an
        // update keeps the row's id, so an edited item keeps its place in the list.
        List<Items> itmList = new ArrayList<>();

        String selectQuery = "SELECT  * FROM " + TABLE_CART_CLOTHES + " ORDER BY " + KEY_ITEM_ID + " DESC";

        // The index of each getter below follows CREATE_CART_CLOTHES_TABLE, where index 0 is the
        // id and is not copied into the model.
        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // An empty table makes moveToFirst return false, so an empty list is returned.
        if (cursor.moveToFirst()) {

            do {
                Items iList = new Items();
                iList.setItem_generateCode(cursor.getString(1));
                iList.setItem_main_id(cursor.getString(2));
                iList.setItem_main_name(cursor.getString(3));
                iList.setItem_main_arabic_name(cursor.getString(4));
                iList.setItem_type(cursor.getString(5));
                iList.setItem_arabic_type(cursor.getString(6));
                iList.setItem_code(cursor.getString(7));
                iList.setItem_name(cursor.getString(8));
                iList.setItem_arabic_name(cursor.getString(9));
                // Price, total and qty columns are declared VARCHAR, so values are stored as text
                // and turned back into numbers by getFloat and getInt here.
                iList.setItem_price(cursor.getFloat(10));
                iList.setItem_total_price(cursor.getFloat(11));
                iList.setItem_qty(cursor.getInt(12));

                // Adds the object to the list
                itmList.add(iList);

            } while (cursor.moveToNext());

        }
        cursor.close();

        return itmList;
    }


    //SQLite to delete One Items Clothes from list
    public void deleteOneItemsClothes(Items item) {
        // Removes every cart row carrying this generate code, not only the first one.
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete One Row
        db.delete(TABLE_CART_CLOTHES, KEY_ITEM_GENERATE_CODE + " = ?", new String[]{String.valueOf(item.getItem_generateCode())});
        db.close();

    }


    //SQLite to add or update New Items Clothes in the cart
    public void addAllNewItemsClothes(NewItems items) {
        // Same update-then-insert flow as addAllItemsClothes, writing all three slot groups at
        // once, so a slot the model leaves unset is overwritten in the stored row as well.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();

        values.put(KEY_NEW_ITEM_GENERATE_CODE, items.getNew_item_generateCode()); // item_generateCode
        values.put(KEY_NEW_ITEM_MAIN_ID, items.getNew_item_main_id()); // item_main_id
        values.put(KEY_NEW_ITEM_MAIN_NAME, items.getNew_item_main_name()); // item_main_name
        values.put(KEY_NEW_ITEM_MAIN_ARABIC_NAME, items.getNew_item_main_arabic_name()); // item_main_arabic_name
        values.put(KEY_NEW_ITEM_CODE, items.getNew_item_code()); // item_code
        values.put(KEY_NEW_ITEM_NAME, items.getNew_item_name()); // item_name
        values.put(KEY_NEW_ITEM_ARABIC_NAME, items.getNew_item_arabic_name()); // item_arabic_name
        values.put(KEY_NEW_ITEM_TYPE1, items.getNew_item_type1());
        values.put(KEY_NEW_ITEM_ARABIC_TYPE1, items.getNew_item_arabic_type1());
        values.put(KEY_NEW_ITEM_PRICE1, items.getNew_item_price1());
        values.put(KEY_NEW_ITEM_TOTAL_PRICE1, items.getNew_item_total_price1());
        values.put(KEY_NEW_ITEM_QTY1, items.getNew_item_qty1());
        values.put(KEY_NEW_ITEM_TYPE2, items.getNew_item_type2());
        values.put(KEY_NEW_ITEM_ARABIC_TYPE2, items.getNew_item_arabic_type2());
        values.put(KEY_NEW_ITEM_PRICE2, items.getNew_item_price2());
        values.put(KEY_NEW_ITEM_TOTAL_PRICE2, items.getNew_item_total_price2());
        values.put(KEY_NEW_ITEM_QTY2, items.getNew_item_qty2());
        values.put(KEY_NEW_ITEM_TYPE3, items.getNew_item_type3());
        values.put(KEY_NEW_ITEM_ARABIC_TYPE3, items.getNew_item_arabic_type3());
        values.put(KEY_NEW_ITEM_PRICE3, items.getNew_item_price3());
        values.put(KEY_NEW_ITEM_TOTAL_PRICE3, items.getNew_item_total_price3());
        values.put(KEY_NEW_ITEM_QTY3, items.getNew_item_qty3());

        // Update the row with the same generate code, insert if none exists
        if(items.getNew_item_generateCode() !=null) {
            int row = db.update(TABLE_NEW_CART_CLOTHES, values, KEY_NEW_ITEM_GENERATE_CODE + " = ?",
                    new String[]{String.valueOf(items.getNew_item_generateCode())});

            // No row had this generate code, so the item is added as a new row.
            if(row <= 0)
                db.insert(TABLE_NEW_CART_CLOTHES, null, values);

        } else db.insert(TABLE_NEW_CART_CLOTHES, null, values);

        db.close();

    }

    public List<NewItems> getAllNewItemsClothes() {
        List<NewItems> itmList = new ArrayList<>();

        // Newest rows come first through the descending id order, as in getAllItemsClothes.
        String selectQuery = "SELECT  * FROM " + TABLE_NEW_CART_CLOTHES + " ORDER BY " + KEY_NEW_ITEM_ID + " DESC";

        SQLiteDatabase db = this.getWritableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor.moveToFirst()) {

            do {

                // One NewItems is built per row; every cursor index must match the column order of
                // CREATE_NEW_CART_CLOTHES_TABLE.
                NewItems newIList = new NewItems();
                newIList.setNew_item_generateCode(cursor.getString(1));
                newIList.setNew_item_main_id(cursor.getString(2));
                newIList.setNew_item_main_name(cursor.getString(3));
                newIList.setNew_item_main_arabic_name(cursor.getString(4));
                newIList.setNew_item_code(cursor.getString(5));
                newIList.setNew_item_name(cursor.getString(6));
                newIList.setNew_item_arabic_name(cursor.getString(7));

                newIList.setNew_item_type1(cursor.getString(8));
                newIList.setNew_item_arabic_type1(cursor.getString(9));
                // Slot prices and totals are read as floats and quantities as ints from
                // text-affinity columns, the same conversion used for the single-type cart.
                newIList.setNew_item_price1(cursor.getFloat(10));
                newIList.setNew_item_total_price1(cursor.getFloat(11));
                newIList.setNew_item_qty1(cursor.getInt(12));

                newIList.setNew_item_type2(cursor.getString(13));
                newIList.setNew_item_arabic_type2(cursor.getString(14));
                newIList.setNew_item_price2(cursor.getFloat(15));
                newIList.setNew_item_total_price2(cursor.getFloat(16));
                newIList.setNew_item_qty2(cursor.getInt(17));

                newIList.setNew_item_type3(cursor.getString(18));
                newIList.setNew_item_arabic_type3(cursor.getString(19));
                newIList.setNew_item_price3(cursor.getFloat(20));
                newIList.setNew_item_total_price3(cursor.getFloat(21));
                newIList.setNew_item_qty3(cursor.getInt(22));

                // Adds the object to the list
                itmList.add(newIList);


            } while (cursor.moveToNext());

        }
        cursor.close();

        return itmList;
    }

    //SQLite to delete One New Items Clothes from list
    public void deleteOneNewItemsClothes(NewItems newItem) {
        // Deletes all rows in the new cart that share this item's generate code.
        SQLiteDatabase db = this.getWritableDatabase();

        // Delete One Row
        db.delete(TABLE_NEW_CART_CLOTHES, KEY_NEW_ITEM_GENERATE_CODE + " = ?", new String[]{String.valueOf(newItem.getNew_item_generateCode())});
        db.close();

    }


    /**
     * Delete Items Clothes
     */
    public void deleteItems() {
        // Empties only the single-type cart; the new cart and the user row stay.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_CART_CLOTHES, null, null);
        db.close();
    }

    /**
     * Delete New Items Clothes
     */
    public void deleteNewItems() {
        // Empties only the new cart; the single-type cart and the user row stay.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_NEW_CART_CLOTHES, null, null);
        db.close();
    }

    /**
     * Delete All Items
     */
    public void deleteAllItems() {
        // Both carts are cleared on one connection before it is closed; the user table is left
        // intact.
        SQLiteDatabase db = this.getWritableDatabase();
        // Delete All Rows
        db.delete(TABLE_CART_CLOTHES, null, null);
        db.delete(TABLE_NEW_CART_CLOTHES, null, null);
        db.close();
    }
}
