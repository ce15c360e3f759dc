/*
 * Refreshes AttendanceFragment2 whenever the spinner selection changes by calling its
 * refreshSelection.
 */
package app.screens;

import android.view.View;
import android.widget.AdapterView;

public final class SpinnerSelectionListener implements AdapterView.OnItemSelectedListener {
    public final AttendanceFragment2 owner;

    public SpinnerSelectionListener(AttendanceFragment2 owner) {
        this.owner = owner;
    }

    @Override
    public final void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        int index = AttendanceFragment2.defaultIndex;
        owner.refreshSelection();
    }

    /**
     * Nothing happens when the selection is cleared, so the screen keeps showing the last
     * refreshed selection.
     */
    @Override
    public final void onNothingSelected(AdapterView<?> parent) {
    }
}
