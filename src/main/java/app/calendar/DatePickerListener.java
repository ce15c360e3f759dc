package app.calendar;

import com.google.android.material.datepicker.MaterialPickerOnPositiveButtonClickListener;
import com.google.android.material.textfield.TextInputEditText;

import java.time.Instant;
import java.time.LocalDate;
import java.time.ZoneOffset;

/**
 * The date picked for the calculator's start or end field. The picker reports UTC midnight, so
 * the day is read in UTC; it becomes the range start when the target is the start field, else the
 * range end, and the field shows it in the numeric format.
 */
public final class DatePickerListener implements MaterialPickerOnPositiveButtonClickListener<Long> {
    public final AttendanceCalculatorFragment fragment;
    public final TextInputEditText target;

    public DatePickerListener(AttendanceCalculatorFragment fragment, TextInputEditText target) {
        this.fragment = fragment;
        this.target = target;
    }

    @Override
    public void onPositiveButtonClick(Long selection) {
        if (selection == null) return;
        LocalDate date = Instant.ofEpochMilli(selection).atZone(ZoneOffset.UTC).toLocalDate();
        if (target == fragment.startDateInput) {
            fragment.rangeStart = date;
        } else {
            fragment.rangeEnd = date;
        }
        target.setText(date.format(AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC));
    }
}
