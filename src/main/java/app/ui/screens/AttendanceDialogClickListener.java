/*
 * Handles dialog clicks in one of two modes set by the constructor. Kind 0 applies edited credits
 * and grade to a GPA course and recomputes the GPA; kind 1 applies a holiday or working-day
 * override for one day on the home screen. The generic fields are shared slots whose meaning
 * depends on the kind.
 */
package app.ui.screens;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AutoCompleteTextView;

import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.textfield.TextInputEditText;
import com.mitavan.studentcc.models.GPACourse;

import app.calendar.GpaCalculatorFragment;
import app.calendar.HomeFragment;
import app.ui.CourseAdapter;

public final class AttendanceDialogClickListener implements DialogInterface.OnClickListener {
    /**
     * Kind 0 maps owner to the holder, input to the credits field, view to the grade dropdown,
     * extra to the GPACourse and position to the adapter position. Kind 1 maps owner to the
     * HomeFragment, input to the preferences, view to the item view, extra to the ViewPager2 and
     * position to the day index.
     */
    public final int kind;
    public final Object owner;
    public final Object input;
    public final View view;
    public final Object extra;
    public final int position;

    public AttendanceDialogClickListener(CourseAdapter.CourseViewHolder holder,
                                         TextInputEditText creditsInput, AutoCompleteTextView gradeDropdown,
                                         GPACourse course, int position) {
        this.kind = 0;
        this.owner = holder;
        this.input = creditsInput;
        this.view = gradeDropdown;
        this.extra = course;
        this.position = position;
    }

    public AttendanceDialogClickListener(HomeFragment homeFragment,
                                         SharedPreferences prefs, int dayIndex,
                                         View itemView, ViewPager2 viewPager) {
        this.kind = 1;
        this.owner = homeFragment;
        this.input = prefs;
        this.position = dayIndex;
        this.view = itemView;
        this.extra = viewPager;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (kind) {
            case 0: {
                CourseAdapter.CourseViewHolder holder = (CourseAdapter.CourseViewHolder) owner;
                TextInputEditText creditsInput = (TextInputEditText) input;
                AutoCompleteTextView gradeDropdown = (AutoCompleteTextView) view;
                GPACourse course = (GPACourse) extra;

                // Null text is treated as empty, so that field is left unchanged.
                String creditsStr = creditsInput.getText() != null ? creditsInput.getText().toString().trim() : "";
                String gradeStr = gradeDropdown.getText() != null ? gradeDropdown.getText().toString().trim() : "";

                // Credits change only when the text parses and is above zero; for example, "0" or
                // "abc" keep the old value. A non-empty grade is applied without validation here.
                if (!creditsStr.isEmpty()) {
                    try {
                        double credits = Double.parseDouble(creditsStr);
                        if (credits > 0) {
                            course.setCreditHours(credits);
                        }
                    } catch (NumberFormatException e) {
                    }
                }
                if (!gradeStr.isEmpty()) {
                    course.setGrade(gradeStr);
                }

                // The row is redrawn first. The fragment's courses are then pointed at the
                // adapter's list so its refresh sees the edited course.
                holder.adapter.notifyItemChanged(position);
                CourseAdapter.CourseEditListener gpaListener = holder.adapter.listener;
                if (gpaListener != null) {
                    GpaCalculatorFragment gpaFragment = (GpaCalculatorFragment) gpaListener;
                    gpaFragment.courses = gpaFragment.courseAdapter.courses;
                    gpaFragment.refreshCourseSummary();
                }
                break;
            }

            case 1: {
                HomeFragment homeFragment = (HomeFragment) owner;
                SharedPreferences prefs = (SharedPreferences) input;
                ViewPager2 viewPager = (ViewPager2) extra;

                switch (which) {
                    // Marks the day as a holiday with override -1 in both preferences and the
                    // fragment, and dims the row.
                    case 0:
                        prefs.edit()
                                .putBoolean("holiday_" + position, true)
                                .putInt("working_override_" + position, -1)
                                .apply();
                        homeFragment.saveScheduleOverride(position, -1);
                        view.setAlpha(0.5f);
                        break;
                    case 1:
                    // Choices 1 to 5 clear the holiday flag and store the choice itself as the
                    // working override.
                    case 2:
                    case 3:
                    case 4:
                    case 5:
                        prefs.edit()
                                .putBoolean("holiday_" + position, false)
                                .putInt("working_override_" + position, which)
                                .apply();
                        homeFragment.saveScheduleOverride(position, which);
                        view.setAlpha(1.0f);
                        break;
                    // Clears the override but keeps the stored holiday flag, then re-saves -1 for
                    // a holiday or null otherwise and sets the matching alpha.
                    case 6:
                        prefs.edit()
                                .putInt("working_override_" + position, -1)
                                .apply();
                        boolean isCurrentlyHoliday = prefs.getBoolean("holiday_" + position, false);
                        homeFragment.saveScheduleOverride(position, isCurrentlyHoliday ? -1 : null);
                        view.setAlpha(isCurrentlyHoliday ? 0.5f : 1.0f);
                        break;
                }

                // The adapter may be null. The pager item is refreshed at the day index, so pages
                // share that index; an unmatched choice still triggers this refresh.
                if (viewPager.getAdapter() != null) {
                    viewPager.getAdapter().notifyItemChanged(position);
                }
                break;
            }
        }
    }
}
