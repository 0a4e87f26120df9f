/*
 * Stand-in for LovelyStandardDialog of the lovely-dialog library (com.yarolegovich:lovely-dialog),
 * which no registry here serves: a plain dialog with a coloured top holding the icon, then the
 * title, the message and a negative and a positive button. Only the members the app calls.
 */
package com.yarolegovich.lovelydialog;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class LovelyStandardDialog {

    private final Context context;
    private final Dialog dialog;
    private final LinearLayout top, buttons;
    private final ImageView icon;
    private final TextView title, message;
    private int buttonsColor;

    public LovelyStandardDialog(Context context) {
        this.context = context;
        dialog = new Dialog(context);
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        top = new LinearLayout(context);
        top.setGravity(Gravity.CENTER);
        top.setPadding(24, 24, 24, 24);
        icon = new ImageView(context);
        top.addView(icon);
        title = new TextView(context);
        title.setTextSize(18);
        title.setPadding(24, 24, 24, 0);
        message = new TextView(context);
        message.setPadding(24, 16, 24, 16);
        buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        root.addView(top);
        root.addView(title);
        root.addView(message);
        root.addView(buttons);
        dialog.setContentView(root);
    }

    public LovelyStandardDialog setTopColorRes(int colorRes) {
        top.setBackgroundColor(context.getResources().getColor(colorRes));
        return this;
    }

    public LovelyStandardDialog setButtonsColorRes(int colorRes) {
        buttonsColor = context.getResources().getColor(colorRes);
        return this;
    }

    public LovelyStandardDialog setIcon(int iconRes) {
        icon.setImageResource(iconRes);
        return this;
    }

    public LovelyStandardDialog setTitle(int titleRes) {
        title.setText(titleRes);
        return this;
    }

    /**
     * The id and handler are ignored in this stub, so no dialog comes back after a configuration
     * change; lovely-dialog registers the dialog with the handler for that.
     */
    public LovelyStandardDialog setInstanceStateHandler(int id, LovelySaveStateHandler handler) {
        return this;
    }

    public LovelyStandardDialog setMessage(int messageRes) {
        message.setText(messageRes);
        return this;
    }

    /**
     * In this stub each call adds another button, whereas lovely-dialog sets the text of a fixed
     * button in its layout.
     */
    public LovelyStandardDialog setPositiveButton(int textRes, View.OnClickListener listener) {
        addButton(textRes, listener);
        return this;
    }

    public LovelyStandardDialog setNegativeButton(int textRes, View.OnClickListener listener) {
        addButton(textRes, listener);
        return this;
    }

    public Dialog show() {
        dialog.show();
        return dialog;
    }

    private void addButton(int textRes, final View.OnClickListener listener) {
        Button button = new Button(context);
        button.setText(textRes);
        if (buttonsColor != 0) {
            button.setTextColor(buttonsColor);
        }
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(v);
                }
                dialog.dismiss();
            }
        });
        // The negative button is set last and stands left of the positive one.
        buttons.addView(button, 0);
    }
}
