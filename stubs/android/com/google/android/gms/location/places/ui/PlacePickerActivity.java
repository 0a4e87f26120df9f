/*
 * Stand-in for the place picker screen of Google's old Places SDK (play-services-places), which
 * no registry here serves: the user enters a latitude (android.R.id.text1) and a longitude
 * (android.R.id.text2); the button (android.R.id.button1) returns them as RESULT_OK with the
 * double extras "latitude" and "longitude".
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

public class PlacePickerActivity extends Activity {

    private EditText latitude, longitude;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(32, 32, 32, 32);
        latitude = field(root, android.R.id.text1, "Latitude");
        longitude = field(root, android.R.id.text2, "Longitude");
        Button select = new Button(this);
        select.setId(android.R.id.button1);
        select.setText(android.R.string.ok);
        select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    setResult(RESULT_OK, new Intent()
                            .putExtra("latitude", Double.parseDouble(latitude.getText().toString()))
                            .putExtra("longitude", Double.parseDouble(longitude.getText().toString())));
                    finish();
                } catch (NumberFormatException e) {
                    latitude.setError("?");
                }
            }
        });
        root.addView(select);
        setContentView(root);
    }

    private EditText field(LinearLayout root, int id, String hint) {
        EditText field = new EditText(this);
        field.setId(id);
        field.setHint(hint);
        field.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_NUMBER_FLAG_SIGNED);
        root.addView(field);
        return field;
    }
}
