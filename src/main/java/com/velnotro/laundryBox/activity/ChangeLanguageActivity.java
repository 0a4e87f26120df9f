/*
 * Shows the saved language as a checked radio button and, on save, stores the newly checked one
 * through LocaleHelper. It then restarts the app from MainActivity so its screens are rebuilt with
 * the new resources. The locale is applied twice on each start: in attachBaseContext before any
 * resource is read, and again in onCreate.
 */
package com.velnotro.laundryBox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.RadioButton;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.helper.LocaleHelper;

/**
 * Lets the user choose English or Arabic, then restarts the app in that language.
 */
public class ChangeLanguageActivity extends ActionBarActivity implements View.OnClickListener {

    Toolbar mToolbar;
    RadioButton radio_english, radio_arabic;
    AppCompatButton save_button;

    @Override
    protected void attachBaseContext(Context newBase) {
        // Wrapping the base context here makes the first inflation and the first getString calls
        // use the saved language rather than the device's.
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_change_language);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setTitle(getString(R.string.change_language));

        radio_english = findViewById(R.id.radio_english);
        radio_arabic = findViewById(R.id.radio_arabic);
        save_button = findViewById(R.id.save_button);
        save_button.setOnClickListener(this);

        // getLanguage falls back to "en" when nothing was saved, so a first run checks English.
        if (LocaleHelper.getLanguage(getApplicationContext()).equals("ar")) {
            radio_arabic.setChecked(true);
        } else {
            radio_english.setChecked(true);
        }
    }

    @Override
    public void onClick(View v) {
        // Any state other than Arabic checked saves "en"; setLocale stores the choice before the
        // restarted activities read it.
        LocaleHelper.setLocale(getApplicationContext(), radio_arabic.isChecked() ? "ar" : "en");
        Intent intent = new Intent(ChangeLanguageActivity.this, MainActivity.class);
        intent.putExtra("changeLanguage", "changeLanguage");
        startActivity(intent);
        finish();
        // finishAffinity closes every activity of this task, so no screen built in the old
        // language stays on the back stack under the new MainActivity.
        finishAffinity();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            super.onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
