/*
 * Displays the booking message kept in the SingleTon shared state. When Done is pressed it starts
 * MainActivity with the "historyFrag" extra and closes every activity of this task. The toolbar
 * has no Up arrow, and there is no menu handling here.
 */
package com.velnotro.laundryBox.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatButton;
import androidx.appcompat.widget.Toolbar;

import com.velnotro.laundryBox.ActionBarActivity;
import com.velnotro.laundryBox.MainActivity;
import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.SingleTon;
import com.velnotro.laundryBox.helper.LocaleHelper;

/**
 * Shown after a booking: the company's booking message, and Done, which leaves the booking
 * screens for the booking history.
 */
public class SchedulePickupActivity extends ActionBarActivity implements View.OnClickListener {

    Toolbar mToolbar;
    TextView booking_msg;
    AppCompatButton done_button;

    @Override
    protected void attachBaseContext(Context newBase) {
        super.attachBaseContext(LocaleHelper.onAttach(newBase));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LocaleHelper.onAttach(this);
        setContentView(R.layout.activity_schedule_pickup);

        mToolbar = findViewById(R.id.toolbar);
        setSupportActionBar(mToolbar);
        getSupportActionBar().setTitle(getString(R.string.schedule_pickup));

        booking_msg = findViewById(R.id.booking_msg);
        // The message must be stored in SingleTon before this screen starts; this only reads it.
        booking_msg.setText(SingleTon.getInstance().getBookingMsg());
        done_button = findViewById(R.id.done_button);
        done_button.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent(SchedulePickupActivity.this, MainActivity.class);
        intent.putExtra("historyFrag", "historyFrag");
        startActivity(intent);
        finish();
        // finishAffinity removes the booking screens beneath this one, so Back from the new
        // MainActivity cannot return into them.
        finishAffinity();
    }
}
