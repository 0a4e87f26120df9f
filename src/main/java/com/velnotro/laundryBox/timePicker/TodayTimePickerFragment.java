package com.velnotro.laundryBox.timePicker;

import java.util.Calendar;

/**
 * Picks today's pickup time: as NormalTimePickerFragment, and a time that has already gone by
 * is refused too.
 */
public class TodayTimePickerFragment extends NormalTimePickerFragment {

    @Override
    boolean isPast(int hourOfDay, int minute) {
        Calendar now = Calendar.getInstance();
        return hourOfDay * 60 + minute < now.get(Calendar.HOUR_OF_DAY) * 60 + now.get(Calendar.MINUTE);
    }
}
