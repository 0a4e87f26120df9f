/*
 * Keeps three string values in the app's private shared-preferences file named pref, so one screen
 * can read data another wrote earlier, such as a stored server response. The constructor opens the
 * file and a single editor that every setter, remover and clearData reuse; each stages its change
 * and calls commit, which writes to disk synchronously before returning. Getters read straight
 * from the preferences and fall back to an empty string when a key was never set or has been
 * removed.
 */
package com.velnotro.laundryBox;

import android.content.Context;
import android.content.SharedPreferences;

public class DataStore {

    // Shared Preferences
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    Context _context;

    private static String TAG = DataStore.class.getSimpleName();

    // Shared pref mode
    private int PRIVATE_MODE = 0;

    // Sharedpref file name
    private static final String PREF_NAME = "pref";

    private static final String KEY_DROP_RESPONSE = "dropResponse";

    private static final String KEY_SUB_ITEM_LIST = "subItemList";

    private static final String KEY_CHECK_CART_CLOTHES = "checkCartClothes";

    // Constructor
    public DataStore(Context context) {
        this._context = context;
        // Mode 0 is Context.MODE_PRIVATE, so only this app can open the file.
        pref = _context.getSharedPreferences(PREF_NAME, PRIVATE_MODE);
        // One editor is kept for the object's lifetime; because every change is committed at once,
        // no edit is left pending between calls.
        editor = pref.edit();
    }

    public void setDropResponse(String store) {
        editor.putString(KEY_DROP_RESPONSE, store);
        editor.commit();
    }

    public String getDropResponse() {
        return pref.getString(KEY_DROP_RESPONSE, "");
    }


    /**
     * Wipes every key in the pref file, not just the three named here, so anything else stored
     * under that file name is lost as well.
     */
    public void clearData() {
        editor.clear();
        editor.commit();
    }

    public void removeDropResponse() {
        editor.remove(KEY_DROP_RESPONSE);
        editor.commit();
    }

    public void setSubItemList(String slot) {
        editor.putString(KEY_SUB_ITEM_LIST, slot);
        editor.commit();
    }

    public String getSubItemList() {
        return pref.getString(KEY_SUB_ITEM_LIST, "");
    }

    public void setCheckCartClothes(String cart) {
        editor.putString(KEY_CHECK_CART_CLOTHES, cart);
        editor.commit();
    }


    public String getCheckCartClothes() {
        return pref.getString(KEY_CHECK_CART_CLOTHES, "");
    }


    public void removeSubItemList() {
        editor.remove(KEY_SUB_ITEM_LIST);
        editor.commit();
    }

    public void removeCheckCartClothes() {
        editor.remove(KEY_CHECK_CART_CLOTHES);
        editor.commit();
    }

}
