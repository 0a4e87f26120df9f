package com.velnotro.laundryBox.timePicker;

import android.app.Dialog;
import android.app.DialogFragment;
import android.app.TimePickerDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.EditText;
import android.widget.TimePicker;
import android.widget.Toast;

import com.velnotro.laundryBox.R;
import com.velnotro.laundryBox.method.Method;

import java.util.Calendar;
import java.util.Locale;

/**
 * Picks the pickup time of a day after today. The time is written into the host's pickup_time1
 * as "hh : mm a" when it falls from the company's open time up to, not at, its close time
 * ("HH:mm:ss" in the arguments companyOpenTime and companyClosedTime); any other time is refused.
 */
public class NormalTimePickerFragment extends DialogFragment implements TimePickerDialog.OnTimeSetListener {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Calendar c = Calendar.getInstance();
        return new TimePickerDialog(getActivity(), this, c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), false);
    }

    @Override
    public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
        EditText pickup_time1 = (EditText) getActivity().findViewById(R.id.pickup_time1);
        String time = String.format(Locale.ENGLISH, "%02d:%02d:00", hourOfDay, minute);
        String companyOpenTime = getArguments().getString("companyOpenTime");
        String companyClosedTime = getArguments().getString("companyClosedTime");
        if (isPast(hourOfDay, minute)) {
            refuse(pickup_time1, getString(R.string.not_select_previous_current_time));
        } else if (time.compareTo(companyOpenTime) < 0 || time.compareTo(companyClosedTime) >= 0) {
            refuse(pickup_time1, getString(R.string.booking_open_between,
                    Method.ChangeTime4Format(companyOpenTime), Method.ChangeTime4Format(companyClosedTime)));
        } else {
            pickup_time1.setText(Method.ChangeTime4Format(time));
            pickup_time1.setTextColor(Color.BLACK);
        }
    }

    /**
     * Whether the time has already gone by; never for a day after today.
     */
    boolean isPast(int hourOfDay, int minute) {
        return false;
    }

    private void refuse(EditText pickup_time1, String message) {
        pickup_time1.setText(getString(R.string.wrong_time));
        pickup_time1.setTextColor(Color.parseColor("#FF0000"));
        Toast.makeText(getActivity(), message, Toast.LENGTH_LONG).show();
    }
}
