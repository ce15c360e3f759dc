/*
 * One click handler whose behaviour is picked by an action code. The three constructor objects are
 * untyped, and each case casts them to what it needs, so the caller must pass matching types in
 * matching positions. Code 0 toggles a semester's course list, and 1 expands or collapses a
 * course's marks and marks them read. Code 2 opens detailed attendance from a bottom sheet, and 3
 * starts a quick sync from the home screen. Any other code opens the widget picker and hides its
 * prompt for good.
 */
package app.analytics;

import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.SemesterSummary;
import com.mitavan.studentcc.ui.attendance.DetailedAttendanceActivity;

import app.core.WidgetPickerDialog;
import app.marks.CourseMarksAdapter;
import app.observers.CallbackObserver;
import app.reactive.Operation;
import app.schedulers.SchedulerMain;
import app.screens.CourseSelector;
import app.screens.DetailController;
import app.screens.ErrorHandler;
import app.screens.HomeFragment;
import app.screens.PerformanceFragment;
import app.sync.DatasetFreshness;

import java.util.ArrayList;

public final class ClickActionListener implements View.OnClickListener {

    /**
     * Selects the case in onClick and so fixes what holder, extra and context must hold.
     */
    public final int action;
    public final Object holder;
    public final Object extra;
    public final Object context;

    public ClickActionListener(Object holder, Object extra, Object context, int action) {
        this.action = action;
        this.holder = holder;
        this.extra = extra;
        this.context = context;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {

            case 0:
                // Here holder is the course list container, extra is the toggle label, and context
                // is the semester summary that supplies the course count.
                LinearLayout listContainer = (LinearLayout) this.holder;
                TextView btnToggleList = (TextView) this.extra;
                SemesterSummary summary = (SemesterSummary) this.context;
                if (listContainer.getVisibility() == View.VISIBLE) {
                    listContainer.setVisibility(View.GONE);
                    // The collapsed label carries the count, so a semester with five subjects
                    // shows "View Courses (5)" with a down arrow.
                    btnToggleList.setText("View Courses (" + summary.subjects.size() + ") \u25bc");
                } else {
                    listContainer.setVisibility(View.VISIBLE);
                    btnToggleList.setText("Hide Courses \u25b2");
                }
                break;
            case 1:
                // Here holder is the row's view holder, extra is the adapter item, and context is
                // the course data.
                CourseMarksAdapter.CourseViewHolder viewHolder = (CourseMarksAdapter.CourseViewHolder) this.holder;
                CourseMarksAdapter.CourseItem item = (CourseMarksAdapter.CourseItem) this.extra;
                Course.AllData course = (Course.AllData) this.context;

                // The state is flipped first, so the read-marking block below runs only when the
                // row is being opened, never when it closes.
                item.expanded = !item.expanded;
                if (item.expanded) {
                    // Without a listener the row still toggles and is rebound, but nothing is
                    // marked read or logged.
                    CourseMarksAdapter.SyncListener listener = viewHolder.adapter.listener;
                    if (listener != null) {
                        // Copies the marks so the background update gets a fixed list, separate
                        // from the in-memory marks changed below.
                        ArrayList snapshotMarks = new ArrayList(item.marks);
                        // The listener is cast to DetailController to reach the owning
                        // PerformanceFragment's DAO, analytics and disposables.
                        PerformanceFragment performanceFragment = ((DetailController) listener).fragment;

                        // The database write is skipped when the course has no id or no marks, but
                        // the view is still logged and the indicators still cleared.
                        if (course.courseId != null && !snapshotMarks.isEmpty()) {
                            // markAsRead runs on the background scheduler. The observer goes into
                            // the fragment's disposables so its lifetime is tied to that fragment.
                            Operation readUpdate = performanceFragment.marksDao.markAsRead(course.courseId, snapshotMarks)
                                    .runOn(SchedulerMain.background);
                            CourseSelector selector = new CourseSelector(course, 2);
                            ErrorHandler errorHandler = new ErrorHandler(0);
                            CallbackObserver observer = new CallbackObserver(selector, errorHandler);
                            readUpdate.subscribe(observer);
                            performanceFragment.disposables.add(observer);
                        }

                        Bundle logBundle = new Bundle();
                        logBundle.putString("item_id", course.courseCode);
                        performanceFragment.analytics.logEvent("view_item", logBundle);
                        // Updates the in-memory marks at once, so the rebind below shows them read
                        // without waiting for the database write.
                        for (Object mark : item.marks) {
                            ((Mark.AllData) mark).isRead = true;
                        }
                        viewHolder.unreadView.setVisibility(View.GONE);
                        viewHolder.updatedDot.setVisibility(View.GONE);
                    }
                }
                // Rebinds on both open and close so the row reflects the new expanded state.
                viewHolder.bind(item);
                break;

            case 2:
                // Here holder is the launching Context, extra is the course, and context is the
                // bottom sheet that opened it.
                Context c = (Context) this.holder;
                Course.AllData subjectAttendance = (Course.AllData) this.extra;
                BottomSheetDialog bottomSheet = (BottomSheetDialog) this.context;
                Intent intent = new Intent(
                        c, DetailedAttendanceActivity.class);

                // The course id is sent only when present, while code and title are always sent.
                if (subjectAttendance.courseId != null) {
                    intent.putExtra("course_id", subjectAttendance.courseId);
                }

                intent.putExtra("course_code", subjectAttendance.courseCode);
                intent.putExtra("course_title", subjectAttendance.courseTitle);
                c.startActivity(intent);
                // The sheet is dismissed after the activity start has been requested.
                bottomSheet.dismiss();

                break;

            case 3:
                HomeFragment homeFragment=(HomeFragment)this.holder;
                // The one-element array keeps the animator between clicks, so it is built once and
                // restarted later.
                ObjectAnimator[] quickSyncAnimator=(ObjectAnimator[]) this.extra;
                View quickSyncButton=(View) this.context;

                Bundle sourceBundle = new Bundle();
                sourceBundle.putString("source", "QuickSyncButton");
                homeFragment.analytics.logEvent("quick_sync_data", sourceBundle);
                // Clears the stored freshness of both the attendance summary and marks before the
                // sync is requested.
                DatasetFreshness.getInstance().clearFreshness(homeFragment.requireContext(), "attendance_summary");
                DatasetFreshness.getInstance().clearFreshness(homeFragment.requireContext(), "marks");

                // On the first click this builds a pulse that scales the button to 1.22 and back
                // over 600 ms, repeating indefinitely.
                if (quickSyncAnimator[0] == null) {
                    quickSyncAnimator[0] = ObjectAnimator.ofPropertyValuesHolder(
                            quickSyncButton,
                            PropertyValuesHolder.ofFloat("scaleX", 1.0f, 1.22f, 1.0f),
                            PropertyValuesHolder.ofFloat("scaleY", 1.0f, 1.22f, 1.0f)
                    ).setDuration(600);
                    quickSyncAnimator[0].setRepeatCount(ObjectAnimator.INFINITE);
                }
                quickSyncAnimator[0].start();
                Bundle requestDataResult = new Bundle();
                requestDataResult.putBoolean("quick_sync", true);
                // Hands a bundle with quick_sync set to true to the parent fragment manager under
                // the key "syncData".
                homeFragment.getParentFragmentManager().V(requestDataResult, "syncData");
                break;

            default:
                // Here holder is the home fragment, extra is the prompt view, and context is the
                // preferences where dismissal is stored.
                Fragment homeFragmentInstance = (HomeFragment) this.holder;
                View widgetPrompt = (View) this.extra;
                SharedPreferences widgetPrefs = (SharedPreferences) this.context;

                WidgetPickerDialog.show(homeFragmentInstance.requireContext());
                widgetPrompt.setVisibility(View.GONE);
                // Stores the dismissal flag with apply(), which writes without blocking the click.
                widgetPrefs.edit().putBoolean("widget_prompt_dismissed", true).apply();
                break;

        }
    }
}
