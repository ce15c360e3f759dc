/*
 * Handles the attendance calculator's buttons, with the action code fixed at construction choosing
 * the behaviour. All state lives on AttendanceCalculatorFragment: the date range and its cap, the
 * skip count and the schedule cache. Code 5 validates the range before it hands off to
 * loadSchedule. Code 6 applies the cached schedule through the calendar listener. Codes 7 and up
 * step the skip count within 1 to 100.
 */
package app.screens;

import android.content.SharedPreferences;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.AttendanceDao;

import app.calendar.AttendanceCalculatorFragment;
import com.mitavan.studentcc.helpers.AppHelper;

import java.util.ArrayList;
import java.util.Map;

public final class AttendanceClickListener implements View.OnClickListener {
    public final int action;
    public final AttendanceCalculatorFragment fragment;

    @Override
    public final void onClick(View view) {
        int i = this.action;
        AttendanceCalculatorFragment fragment = this.fragment;
        // Codes 0 to 7 have their own branch; any other value, 8 included, falls to the default
        // increment.
        switch (i) {
            case 0:
                // The forecast panel toggles between VISIBLE and GONE, and the button's arrow and
                // wording follow the new state.
                if (fragment.courseForecastsContainer.getVisibility() == View.VISIBLE) {
                    fragment.courseForecastsContainer.setVisibility(View.GONE);
                    fragment.toggleForecastsButton.setText("View course-wise max attendance ▼");
                    return;
                }
                fragment.courseForecastsContainer.setVisibility(View.VISIBLE);
                fragment.toggleForecastsButton.setText("Hide course-wise max attendance ▲");
                return;
            case 1:
                fragment.showCustomSkipDialog();
                return;
            case 2:
                fragment.showCustomSkipDialog();
                return;
            case 3:
                fragment.showDatePicker(fragment.startDateInput);
                return;
            case 4:
                fragment.showDatePicker(fragment.endDateInput);
                return;
            case 5:
                try {
                    Long l = fragment.rangeStartMillis;
                    Toast toast;
                    // Both ends of the range are needed. With neither set, the message asks for
                    // "both start and end dates"; with only the end set, it asks for "start date";
                    // with the start set, it asks for "end date".
                    if (l != null && fragment.rangeEndMillis != null) {
                        // Equal start and end pass this check, giving a one-day range.
                        if (fragment.rangeEndMillis < fragment.rangeStartMillis) {
                            toast = Toast.makeText(fragment.requireContext(), "End date must be after start date", Toast.LENGTH_SHORT);
                        } else if (fragment.maxDateMillis == null || fragment.rangeStartMillis <= fragment.maxDateMillis) {
                            // An end past the cap is clamped to the cap, and validation then goes
                            // on with the shorter range.
                            if (fragment.maxDateMillis != null && fragment.rangeEndMillis > fragment.maxDateMillis) {
                                fragment.rangeEndMillis = fragment.maxDateMillis;
                                fragment.endDateInput.setText(fragment.selectedCourseKey);
                                Toast.makeText(fragment.requireContext(), "Date range capped at Last Instructional Day (LID: " + fragment.selectedCourseKey + ")", Toast.LENGTH_SHORT).show();
                            }
                            // The count is inclusive and uses 86,400,000 ms per day with
                            // truncating division. When start equals end the count is 0 + 1 = 1
                            // day; ends 365 days apart give 366, which is rejected.
                            if (((fragment.rangeEndMillis - fragment.rangeStartMillis) / 86400000L) + 1 > 365) {
                                toast = Toast.makeText(fragment.requireContext(), "Date range too large (max 365 days)", Toast.LENGTH_SHORT);
                            } else {
                                SharedPreferences prefs = AppHelper.getAppPrefs(fragment.requireContext());
                                prefs.getInt("totalClasses", 0);
                                prefs.getInt("attendedClasses", 0);
                                // The apply button is disabled before the load starts and is not
                                // re-enabled here.
                                fragment.applyButton.setEnabled(false);
                                fragment.loadSchedule();
                                return;
                            }
                        } else {
                            toast = Toast.makeText(fragment.requireContext(), "Selected start date is after Last Instructional Day (" + fragment.selectedCourseKey + "). No attendance counted.", Toast.LENGTH_LONG);
                        }
                    } else {
                        toast = Toast.makeText(fragment.requireContext(), "Please pick " + (l == null ? (fragment.rangeEndMillis == null ? "both start and end dates" : "start date") : "end date"), Toast.LENGTH_SHORT);
                    }
                    toast.show();
                    return;
                } catch(Exception e) {
                    Log.e("AttendanceCalc", "Error calculating attendance", e);
                    Toast.makeText(fragment.requireContext(), "Error calculating attendance: " + e.getMessage(), Toast.LENGTH_SHORT).show();
                    return;
                }
            case 6:
                // An empty schedule cache means there is nothing to write, so the delegation below
                // is skipped.
                if (fragment.scheduleCache.isEmpty()) {
                    Toast.makeText(fragment.requireContext(), "No changes to apply", Toast.LENGTH_SHORT).show();
                    return;
                }
                // The count update this ran (AttendanceDao.getCountForDay and a lost update lambda)
                // is in no copy of the data layer: the range is saved as the calculator's local
                // absence plan instead (app.calendar AttendanceClickListener kind 3).
                new app.calendar.AttendanceClickListener(fragment, 3).onClick(view);
                return;
            case 7:
                int skipCount = fragment.skipCount;
                // Decrementing stops at 1, so this path never takes the count below 1.
                if (skipCount > 1) {
                    fragment.skipCount = skipCount - 1;
                    fragment.updateSkipCountLabels();
                    return;
                }
                return;
            default:
                int skipCount2 = fragment.skipCount;
                // Incrementing stops at 100, which keeps the count within 1 to 100 together with
                // the decrement branch.
                if (skipCount2 < 100) {
                    fragment.skipCount = skipCount2 + 1;
                    fragment.updateSkipCountLabels();
                    return;
                }
                return;
        }
    }

    public AttendanceClickListener(AttendanceCalculatorFragment attendanceCalculatorFragment, int i) {
        this.action = i;
        this.fragment = attendanceCalculatorFragment;
    }
}
