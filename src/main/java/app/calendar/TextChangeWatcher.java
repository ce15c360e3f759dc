/*
 * Recomputes the attendance calculator's target simulation on each edit of the watched field. It
 * is called from onTextChanged, so it runs once per change, while the before and after callbacks
 * do nothing.
 */
package app.calendar;

import android.text.Editable;
import android.text.TextWatcher;

public final class TextChangeWatcher implements TextWatcher {
    public final AttendanceCalculatorFragment fragment;

    public TextChangeWatcher(AttendanceCalculatorFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.updateTargetSimulation();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
