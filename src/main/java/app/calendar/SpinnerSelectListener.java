/*
 * Recomputes the attendance calculator's single-skip result whenever the spinner's selection
 * changes, whatever item is picked. Clearing the selection does nothing, so the last result stays
 * shown.
 */
package app.calendar;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectListener implements AdapterView.OnItemSelectedListener {
    public final AttendanceCalculatorFragment fragment;

    public SpinnerSelectListener(AttendanceCalculatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        fragment.updateSingleSkipResult();
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {
    }
}
