/*
 * Serves five unrelated click targets from one class, picking the action by mode and casting the
 * three untyped constructor arguments to the types that mode needs. Mode 0 shows or hides a
 * semester's course list. Mode 1 expands or collapses a course's marks row and records those marks
 * as read. Mode 2 opens detailed attendance from a bottom sheet. Mode 3 clears freshness for two
 * datasets and asks for a quick sync. Any other mode opens the widget dialog and saves that the
 * prompt was dismissed. Arguments of the wrong type or order fail with ClassCastException only
 * when clicked.
 */
package app.listeners;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mitavan.studentcc.activities.AllSemestersAnalyticsActivity;
import com.mitavan.studentcc.helpers.WidgetUtils;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.SemesterSummary;
import com.mitavan.studentcc.ui.attendance.DetailedAttendanceActivity;

import app.calendar.HomeFragment;
import app.calendar.MarksErrorCallback;
import app.calendar.MarksFragment;
import app.sync.DatasetFreshness;
import app.ui.CourseMarksAdapter;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;

public final class DispatchingClickListener implements View.OnClickListener {
    public final int mode;
    /**
     * The meaning of first, second and third depends on mode; each case below shows the casts it
     * applies.
     */
    public final Object first;
    public final Object second;
    public final Object third;

    public DispatchingClickListener(Object first, Object second, Object third, int mode) {
        this.mode = mode;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        Object third = this.third;
        Object second = this.second;
        Object first = this.first;

        // The mode selects which click target this listener serves
        switch (mode) {
            case 0:
                LinearLayout coursesContainer = (LinearLayout) first;
                TextView viewToggle = (TextView) second;
                SemesterSummary summary = (SemesterSummary) third;
                int i = AllSemestersAnalyticsActivity.zeroValue;
                String buttonLabel;
                // The container's current visibility is the only toggle state. Collapsing a
                // semester with 5 subjects sets the label to "View Courses (5) ▼", with the count
                // read at click time.
                if (coursesContainer.getVisibility() == View.VISIBLE) {
                    coursesContainer.setVisibility(View.GONE);
                    buttonLabel = "View Courses (" + summary.subjects.size() + ") ▼";
                } else {
                    coursesContainer.setVisibility(View.VISIBLE);
                    buttonLabel = "Hide Courses ▲";
                }

                viewToggle.setText(buttonLabel);
                return;
            case 1:
                CourseMarksAdapter.CourseViewHolder holder = (CourseMarksAdapter.CourseViewHolder) first;
                CourseMarksAdapter.CourseCmpRow row = (CourseMarksAdapter.CourseCmpRow) second;
                Course.AllData course = (Course.AllData) third;
                int i2 = CourseMarksAdapter.CourseViewHolder.defaultPosition;
                // The expanded flag lives on the row object, not the view holder, so the state
                // stays with the data when holders are rebound.
                boolean expanded = true ^ row.expanded;
                row.expanded = expanded;
                if (expanded) {
                    // Marking as read and logging happen only when a row expands and the adapter
                    // has a listener; collapsing just rebinds.
                    CourseMarksAdapter.CourseListener l = holder.adapter.listener;

                    if (l != null) {
                        ArrayList<Mark.AllData> marks = row.marks;
                        // The background query gets its own list, so later changes to row.marks do
                        // not alter what it receives; the Mark objects themselves are still
                        // shared.
                        ArrayList<Mark.AllData> marksCopy = new ArrayList<>(marks);
                        // The adapter's listener is cast to MarksErrorCallback, whose owner
                        // supplies the DAO, the disposable container and the analytics used below.
                        MarksErrorCallback fragment = (MarksErrorCallback) l;
                        int i3 = MarksFragment.DEFAULT_INDEX;
                        MarksFragment mf = fragment.owner;
                        // Store the read state of the expanded course's marks in the background
                        if (course.courseId != null && !marksCopy.isEmpty()) {
                            // Runs on the io scheduler and sets the course's unreadMarkCount to 0
                            // when it completes. Errors are ignored. Adding the subscription to
                            // the fragment's disposables lets it be disposed together with the
                            // others.
                            Disposable observer = mf.marksDao.getUnreadMarksForCourse(course.courseId, marksCopy)
                                    .subscribeOn(Schedulers.io())
                                    .subscribe(() -> course.unreadMarkCount = 0, e -> {});
                            mf.disposables.add(observer);
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("item_id", course.courseCode);
                        mf.analytics.logEvent("view_item", bundle);
                        // The marks are flagged read in memory right away, without waiting for the
                        // DAO, so the bind below already draws them as read.
                        for (Mark.AllData mark : marks) {
                            mark.isRead = Boolean.TRUE;
                        }
                        holder.unreadView.setVisibility(View.GONE);
                        holder.updatedDot.setVisibility(View.GONE);
                    }
                }

                // Bind runs on both expand and collapse, so the row is always redrawn with its new
                // expanded state.
                holder.bind(row);
                return;
            case 2:
                Context context = (Context) first;
                Course.AllData course2 = (Course.AllData) second;
                BottomSheetDialog dialog = (BottomSheetDialog) third;
                Intent intent = new Intent(context, DetailedAttendanceActivity.class);
                Integer courseId = course2.courseId;
                // course_id is added only when known, so the receiving screen may find it absent.
                // Code and title are always put, even when null.
                if (courseId != null) {
                    intent.putExtra("course_id", courseId);
                }

                intent.putExtra("course_code", course2.courseCode);
                intent.putExtra("course_title", course2.courseTitle);
                context.startActivity(intent);
                // The sheet is dismissed after the activity is launched, so it does not stay open
                // behind the new screen.
                dialog.dismiss();
                return;
            case 3:
                HomeFragment homeFragment = (HomeFragment) first;
                ObjectAnimator[] animatorRef = (ObjectAnimator[]) second;
                View buttonView = (View) third;
                Bundle analyticsBundle = new Bundle();
                analyticsBundle.putString("source", "QuickSyncButton");
                homeFragment.analytics.logEvent("quick_sync_data", analyticsBundle);
                DatasetFreshness freshness = DatasetFreshness.getInstance();
                android.content.Context ctx = homeFragment.requireContext();
                // Clears the stored freshness for attendance summary and for marks before the sync
                // request goes out.
                DatasetFreshness.clear(ctx, "attendance_summary");
                DatasetFreshness freshness2 = DatasetFreshness.getInstance();
                android.content.Context ctx2 = homeFragment.requireContext();
                DatasetFreshness.clear(ctx2, "marks");
                // animatorRef is a one-element array shared with the code that built this
                // listener. The pulse animator is created once and reused on later clicks. A
                // repeat count of -1 is ValueAnimator.INFINITE, so the button scales 1.0 to 1.22
                // to 1.0 every 600 ms until the animator is cancelled.
                if (animatorRef[0] == null) {
                    animatorRef[0] = ObjectAnimator.ofPropertyValuesHolder(
                            buttonView,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.22f, 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.22f, 1.0f)
                    );
                    animatorRef[0].setDuration(600L);
                    animatorRef[0].setRepeatCount(-1);
                }
                animatorRef[0].start();
                Bundle syncRequest = new Bundle();
                syncRequest.putBoolean("quick_sync", true);
                // The request goes out as a fragment result under the key "syncData" with
                // quick_sync true; whatever listener the parent FragmentManager has for that key
                // handles it.
                homeFragment.getParentFragmentManager().setFragmentResult("syncData", syncRequest);
                return;
            default:
                HomeFragment homeFragmentRef = (HomeFragment) first;
                View promptContainer = (View) second;
                SharedPreferences sharedPreferences = (SharedPreferences) third;
                android.content.Context dialogContext = homeFragmentRef.requireContext();
                // Opens the widget dialog, hides the prompt, and persists the dismissal with
                // apply(), which writes asynchronously, so the prompt stays hidden on later
                // screens.
                WidgetUtils.showWidgetDialog(dialogContext);
                promptContainer.setVisibility(View.GONE);
                sharedPreferences.edit().putBoolean("widget_prompt_dismissed", true).apply();
        }
    }
}
