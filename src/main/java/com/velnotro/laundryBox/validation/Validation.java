package com.velnotro.laundryBox.validation;

import android.widget.EditText;

import com.velnotro.laundryBox.R;

/**
 * Form field checks.
 */
public class Validation {

    /**
     * False, with an error set on the field, when the field holds no text.
     */
    public static boolean hasText(EditText editText) {
        String text = editText.getText().toString().trim();
        editText.setError(null);
        if (text.length() == 0) {
            editText.setError(editText.getContext().getString(R.string.required));
            return false;
        }
        return true;
    }
}
