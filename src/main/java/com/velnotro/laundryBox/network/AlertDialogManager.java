package com.velnotro.laundryBox.network;

import android.app.Activity;
import android.content.Context;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;

/**
 * Shows a message with a title, such as the connection error. An application context can't
 * hold a dialog, so there the message is shown as a toast.
 */
public class AlertDialogManager {

    /**
     * @param status whether the message tells of a success (unused: every caller tells of a failure)
     */
    public void showAlertDialog(Context context, String title, String message, Boolean status) {
        if (!(context instanceof Activity)) {
            Toast.makeText(context, title + "\n" + message, Toast.LENGTH_LONG).show();
            return;
        }
        new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }
}
