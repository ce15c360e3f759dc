/*
 * Handles clicks on a course row's controls, and which, fixed at construction, picks the action: 0
 * removes the course and any other value opens an edit dialog. Removal edits the list owned by the
 * fragment's CourseAdapter and notifies the RecyclerView. It then points the fragment's courses at
 * that same list and refreshes the summary. Editing fills a dialog from the current GPACourse and
 * passes the inputs to AttendanceDialogClickListener on Save.
 */
package app.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;
import com.mitavan.studentcc.models.GPACourse;

import app.calendar.GpaCalculatorFragment;
import tk.fenrenix.vtopchennai.R;

/** Course row controls: remove the course, or edit its credits and grade in a dialog. */
public final class CourseEditClickListener implements View.OnClickListener {
    public final int which;
    public final CourseAdapter.CourseViewHolder holder;

    public CourseEditClickListener(CourseAdapter.CourseViewHolder viewHolder, int i) { which = i; holder = viewHolder; }

    @Override
    public void onClick(View view) {
        // The position is read at click time, not bind time, because earlier removals shift rows;
        // NO_POSITION means the holder no longer stands for a row.
        int position = holder.getAdapterPosition();
        switch (which) {
            case 0: { // remove the course
                CourseAdapter.CourseEditListener listener = holder.adapter.listener;
                if (listener != null && position != RecyclerView.NO_POSITION) {
                    // The adapter's listener must be the GpaCalculatorFragment; any other
                    // implementation makes this cast throw ClassCastException.
                    GpaCalculatorFragment fragment = (GpaCalculatorFragment) listener;
                    if (position >= 0 && position < fragment.courses.size()) {
                        CourseAdapter courseAdapter = fragment.courseAdapter;
                        if (position < courseAdapter.courses.size()) {
                            courseAdapter.courses.remove(position);
                            courseAdapter.notifyItemRemoved(position);
                            // Every row after the removed one is rebound so its stored position
                            // stays current, e.g. removing row 2 of 5 leaves 4 and rebinds rows 2
                            // and 3.
                            courseAdapter.notifyItemRangeChanged(position, courseAdapter.courses.size() - position);
                        }
                        // Fragment and adapter now hold one list, so later edits through either
                        // one stay in step.
                        fragment.courses = fragment.courseAdapter.courses;
                        fragment.refreshCourseSummary();
                    }
                }
                break;
            }
            default: {
                if (position == RecyclerView.NO_POSITION) return;
                Context context = holder.itemView.getContext();
                if (position < 0) return;
                CourseAdapter adapter = holder.adapter;
                if (position >= adapter.courses.size()) return;
                GPACourse course = adapter.courses.get(position);
                View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_edit_course, null);
                TextInputEditText creditsInput = (TextInputEditText) dialogView.findViewById(R.id.edit_credits_input);
                TextInputLayout gradeLayout = (TextInputLayout) dialogView.findViewById(R.id.edit_grade_layout);
                AutoCompleteTextView gradeDropdown = (AutoCompleteTextView) dialogView.findViewById(R.id.edit_grade_dropdown);
                // Credits are shown with one decimal, e.g. 3 becomes 3.0.
                creditsInput.setText(String.format("%.1f", course.getCreditHours()));
                // Passing false sets the text without filtering, so the dropdown does not pop open
                // listing only the current grade.
                gradeDropdown.setText(course.getGrade(), false);
                String[] availableGrades = GPACourse.getAvailableGrades();
                gradeDropdown.setAdapter(new ArrayAdapter<>(context,
                        android.R.layout.simple_dropdown_item_1line, availableGrades));
                // Cancel has no listener and only dismisses; Save gets both inputs, the course and
                // its position so it can write the change back.
                new AlertDialog.Builder(context).setTitle("Edit Course").setView(dialogView)
                        .setPositiveButton("Save", new app.ui.screens.AttendanceDialogClickListener(holder, creditsInput, gradeDropdown, course, position))
                        .setNegativeButton("Cancel", null).show();
            }
        }
    }
}
