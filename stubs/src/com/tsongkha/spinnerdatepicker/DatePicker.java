// Stand-in for the spinnerdatepicker library (not served here): day, month and year spinners
// (NumberPickers); month is 0-based as in java.util.Calendar.
package com.tsongkha.spinnerdatepicker;

import android.content.Context;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import java.text.DateFormatSymbols;
import java.util.Arrays;
import java.util.Calendar;

public class DatePicker extends LinearLayout {

    private final NumberPicker dayPicker;
    private final NumberPicker monthPicker;
    private final NumberPicker yearPicker;

    public DatePicker(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
        // The spinners always run day, month, year from left to right, while the library's picker,
        // like the platform's spinner DatePicker, orders them by the locale's date pattern.
        dayPicker = addPicker(context);
        monthPicker = addPicker(context);
        yearPicker = addPicker(context);

        monthPicker.setMinValue(0);
        monthPicker.setMaxValue(11);
        monthPicker.setDisplayedValues(Arrays.copyOf(new DateFormatSymbols().getShortMonths(), 12));
        yearPicker.setMinValue(1900);
        yearPicker.setMaxValue(2100);
        dayPicker.setMinValue(1);

        NumberPicker.OnValueChangeListener fixDays = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldValue, int newValue) {
                updateDayRange();
            }
        };
        monthPicker.setOnValueChangedListener(fixDays);
        yearPicker.setOnValueChangedListener(fixDays);

        Calendar today = Calendar.getInstance();
        updateDate(today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH));
    }

    private NumberPicker addPicker(Context context) {
        NumberPicker picker = new NumberPicker(context);
        picker.setDescendantFocusability(NumberPicker.FOCUS_BLOCK_DESCENDANTS);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.setMargins(8, 0, 8, 0);
        addView(picker, params);
        return picker;
    }

    /** Shows this date; month is 0-based. */
    public void updateDate(int year, int month, int dayOfMonth) {
        yearPicker.setMinValue(Math.min(yearPicker.getMinValue(), year));
        yearPicker.setMaxValue(Math.max(yearPicker.getMaxValue(), year));
        yearPicker.setValue(year);
        monthPicker.setValue(Math.max(0, Math.min(11, month)));
        updateDayRange();
        dayPicker.setValue(Math.max(1, Math.min(dayPicker.getMaxValue(), dayOfMonth)));
    }

    public int getYear() {
        return yearPicker.getValue();
    }

    /** 0-based. */
    public int getMonth() {
        return monthPicker.getValue();
    }

    public int getDayOfMonth() {
        return dayPicker.getValue();
    }

    private void updateDayRange() {
        Calendar month = Calendar.getInstance();
        month.clear();
        month.set(yearPicker.getValue(), monthPicker.getValue(), 1);
        dayPicker.setMaxValue(month.getActualMaximum(Calendar.DAY_OF_MONTH));
    }
}
