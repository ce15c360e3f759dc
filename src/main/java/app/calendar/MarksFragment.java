/*
 * Shows the marks screen: a list of courses with their marks and cumulative figures, a summary
 * line and a last-updated line. onViewCreated wires the views, insets and header fade, then
 * registers a Room observer on the marks, cumulative_marks and courses tables and starts a load.
 * reloadMarks cancels any earlier load, zips three DAO queries on the io scheduler and passes the
 * result to showMarks on the main thread, with errors going to MarksErrorCallback. showMarks and
 * showError swap the list's adapter between the course adapter and one-row message adapters.
 * onDestroyView unregisters the observer, clears subscriptions and nulls the view fields, which
 * the later callbacks check first.
 */
package app.calendar;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.AppBarLayout;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.MarksDao;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.CumulativeMark;
import com.mitavan.studentcc.models.Mark;

import app.listeners.ClickActionListener;
import app.ui.CourseMarksAdapter;
import app.ui.ScheduleMessageItem;
import app.sync.DatasetFreshness;
import androidx.room.InvalidationTracker;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tk.fenrenix.vtopchennai.R;

public class MarksFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0;
    public static final int DEFAULT_FLAG = 0;
    /**
     * Holds the load in flight. onDestroyView only clears it, so the same container takes new
     * loads when the view is recreated.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();
    public AppBarLayout appBar;
    public MarksDao marksDao;
    /**
     * The current load, kept so the next reloadMarks can take it out of disposables; that removal
     * also disposes it.
     */
    public Disposable marksSubscription;
    public TextView summaryView;
    public InvalidationTracker.Observer marksObserver;
    public AppDatabase database;
    public TextView lastUpdatedView;
    public RecyclerView recyclerView;
    public CourseMarksAdapter marksAdapter;
    /**
     * Whichever adapter the list should show: marksAdapter, or a message adapter when there are no
     * courses or a load failed. marksAdapter survives these swaps.
     */
    public RecyclerView.Adapter<?> adapter;
    public FirebaseAnalytics analytics;

    /**
     * Action for the error row: its label is the retry string, and tapping it starts a fresh load.
     */
    public static final class MarksRetryCallback implements ScheduleMessageItem.ScheduleMessageAction {
        public final MarksFragment fragment;

        public MarksRetryCallback(MarksFragment fragment) {
            this.fragment = fragment;
        }

        @Override
        public final int getLabelRes() {
            return R.string.marks_retry;
        }

        @Override
        public final void onAction() {
            fragment.reloadMarks();
        }
    }

    /**
     * One load's three lists, packed so zip can deliver them as a single value. The constructor
     * takes courses, marks, cumulative in that order.
     */
    public static final class MarksData {
        public final List<CumulativeMark> cumulative;
        public final List<Mark.AllData> marks;
        public final List<Course.AllData> courses;

        public MarksData(List<Course.AllData> courses, List<Mark.AllData> marks, List<CumulativeMark> cumulative) {
            this.courses = courses;
            this.marks = marks;
            this.cumulative = cumulative;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_performance, container, false);
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.analytics = FirebaseAnalytics.getInstance(this.requireContext());
        this.appBar = view.findViewById(R.id.app_bar);
        this.recyclerView = view.findViewById(R.id.recycler_view_marks);
        this.summaryView = view.findViewById(R.id.text_view_marks_summary);
        this.lastUpdatedView = view.findViewById(R.id.text_view_marks_last_updated);
        LinearLayout header = view.findViewById(R.id.linear_layout_header);

        this.recyclerView.setLayoutManager(new LinearLayoutManager(this.requireContext()));
        // With no item animator, new data replaces rows without animation.
        this.recyclerView.setItemAnimator(null);
        View helpButton = view.findViewById(R.id.marks_help_button);
        helpButton.setOnClickListener(new ClickActionListener(this, 7));

        final float density = this.getResources().getDisplayMetrics().density;
        this.getParentFragmentManager().setFragmentResultListener("customInsets", this.getViewLifecycleOwner(), (requestKey, insets) -> {
            int left = insets.getInt("systemWindowInsetLeft");
            int top = insets.getInt("systemWindowInsetTop");
            int right = insets.getInt("systemWindowInsetRight");
            int navigationHeight = insets.getInt("bottomNavigationHeight");
            // The app bar takes the top inset; the list clears the bottom navigation with 20 dp
            // to spare.
            if (this.appBar != null) this.appBar.setPadding(left, top, right, 0);
            if (this.recyclerView != null) {
                // With density 2.0 and a 112 px navigation bar the bottom padding is 40 + 112 =
                // 152 px. Since clipToPadding is false, rows scroll under that padding.
                this.recyclerView.setPaddingRelative(left, 0, right, (int) (20.0f * density + navigationHeight));
                this.recyclerView.setClipToPadding(false);
            }
        });
        // The header fades out as the app bar collapses.
        this.appBar.addOnOffsetChangedListener((AppBarLayout.OnOffsetChangedListener) (appBarLayout, verticalOffset) -> {
            int range = appBarLayout.getTotalScrollRange();
            // With a scroll range of 200 and an offset of -50 the alpha is 1 - 50/200 = 0.75. A
            // zero range keeps the header opaque and avoids dividing by zero.
            header.setAlpha(range == 0 ? 1.0f : 1.0f - Math.abs(verticalOffset) / (float) range);
        });

        this.database = AppDatabase.getInstance(this.requireContext().getApplicationContext());
        this.marksDao = this.database.marksDao();
        // Both fields start on one instance. adapter may later point to a message adapter, while
        // marksAdapter keeps the course list.
        this.adapter = this.marksAdapter = new CourseMarksAdapter();
        ((CourseMarksAdapter) this.adapter).listener = new MarksErrorCallback(this);
        this.recyclerView.setAdapter(this.adapter);

        // The same callback type also serves as the list's listener above and as the load error
        // handler in reloadMarks.
        this.getParentFragmentManager().setFragmentResultListener("dataUpdated", this.getViewLifecycleOwner(), new MarksErrorCallback(this));
        // A write to any of these three tables triggers a reload.
        this.marksObserver = new InvalidationTracker.Observer("marks", "cumulative_marks", "courses") {
            // Room may call this off the main thread, so the reload is posted to the main looper,
            // where reloadMarks reads and replaces view-bound fields.
            @Override
            public final void onInvalidated(Set<String> tables) {
                (new Handler(Looper.getMainLooper())).post(MarksFragment.this::reloadMarks);
            }

        };
        this.database.getInvalidationTracker().addObserver(this.marksObserver);
        this.updateLastUpdated();
        // The last-updated line is filled before the first load, so it shows even while the
        // queries run.
        this.reloadMarks();
    }

    @Override
    public final void onDestroyView() {
        // Removal is skipped once the database is closed, and any throwable it raises is swallowed
        // so tearing the view down can't fail here.
        if (this.marksObserver != null && this.database != null && this.database.isOpen()) {
            try {
                this.database.getInvalidationTracker().removeObserver(this.marksObserver);
            } catch (Throwable ignored) {
            }
        }

        this.marksObserver = null;
        this.database = null;
        // Disposing the pending load keeps its result from reaching views that are being torn
        // down.
        this.disposables.clear();
        this.marksSubscription = null;
        if (this.marksAdapter != null) {
            // Each bound holder's insights and statistics panels are reset before the set is
            // emptied, so no holder keeps panel state past this view.
            HashSet<CourseMarksAdapter.CourseViewHolder> holders = this.marksAdapter.boundHolders;
            for (CourseMarksAdapter.CourseViewHolder holder : holders) {
                holder.insightsPanel.reset();
                holder.statisticsPanel.reset();
            }
            holders.clear();
            this.marksAdapter.listener = null;
        }

        if (this.recyclerView != null) {
            // Detaching the adapter lets the RecyclerView let go of its holders.
            this.recyclerView.setAdapter(null);
        }

        this.marksAdapter = null;
        this.adapter = null;
        this.recyclerView = null;
        this.appBar = null;
        this.summaryView = null;
        this.lastUpdatedView = null;
        super.onDestroyView();
        // Sent after super.onDestroyView with an empty bundle, to whatever listens for
        // getUnreadCount on the parent manager.
        this.getParentFragmentManager().setFragmentResult("getUnreadCount", new Bundle());
    }

    public final void reloadMarks() {
        // No list means the view is gone; this catches reloads posted by the observer after
        // onDestroyView.
        if (this.recyclerView == null) {
            return;
        }
        Disposable callback = this.marksSubscription;
        if (callback != null) {
            // CompositeDisposable.remove also disposes, so the earlier load is cancelled and only
            // the newest result reaches showMarks.
            this.disposables.remove(callback);
            this.marksSubscription = null;
        }

        // Taken before the queries start so the log in showMarks measures the whole load.
        final long start = System.currentTimeMillis();
        Single<List<CumulativeMark>> cumulative = this.marksDao.getCumulativeMarks();
        Single<List<Course.AllData>> courses = this.marksDao.getCourses();
        // The rows joined with their course (Mark.AllData, with courseId), not the bare entities.
        Single<List<Mark.AllData>> marks = this.marksDao.getAllMarkDetails();
        // zip waits for all three queries; if any one fails, the error consumer runs instead.
        Single<MarksData> flowable = Single.zip(cumulative, courses, marks,
                (cumulativeList, courseList, markList) -> new MarksData(courseList, markList, cumulativeList));
        // The queries run on Schedulers.io. The main-thread scheduler is paired in before
        // subscribing, which is where the result reaches the views.
        Single<MarksData> wrapper = flowable.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
        callback = wrapper.subscribe(data -> this.showMarks(data, start), new MarksErrorCallback(this));
        this.marksSubscription = callback;
        this.disposables.add(callback);
    }

    /**
     * Fills the list with one load's result, or shows a message row when there are no courses.
     * Does nothing after onDestroyView. start is when the load began.
     */
    public final void showMarks(MarksData data, long start) {
        if (this.recyclerView == null || this.marksAdapter == null) {
            return;
        }
        this.marksAdapter.setData(data.courses, data.marks, data.cumulative);
        int unread = 0;
        // Only marks whose isRead is explicitly false count as new; a null isRead counts as read.
        for (Mark.AllData mark : data.marks) {
            if (Boolean.FALSE.equals(mark.isRead)) {
                unread++;
            }
        }
        if (this.summaryView != null) {
            // One course with three unread marks gives "1 course · 3 new"; four courses with none
            // unread give "4 courses".
            this.summaryView.setText(data.courses.size() + (data.courses.size() == 1 ? " course" : " courses")
                    + (unread > 0 ? " \u00b7 " + unread + " new" : ""));
        }
        if (data.courses.isEmpty()) {
            // The summary above still reads "0 courses" while the list shows this message row.
            this.adapter = new ScheduleMessageItem(6, "No marks yet. Sync to load your marks.");
        } else {
            this.adapter = this.marksAdapter;
        }
        // The adapter is set only when it changes; setting the same one again would rebind every
        // row.
        if (this.recyclerView.getAdapter() != this.adapter) {
            this.recyclerView.setAdapter(this.adapter);
        }
        this.updateLastUpdated();
        android.util.Log.d("MarksFragment", "Marks loaded in " + (System.currentTimeMillis() - start) + " ms");
    }

    /**
     * Replaces the list with an error row whose action reloads the marks. Does nothing after
     * onDestroyView.
     */
    public final void showError(Throwable error) {
        if (this.recyclerView == null) {
            return;
        }
        // StaticItemIdAdapter gives the row a fixed id, and its MarksRetryCallback action calls
        // reloadMarks when tapped.
        this.adapter = new StaticItemIdAdapter(1, "Error: " + error.getLocalizedMessage(), new MarksRetryCallback(this));
        this.recyclerView.setAdapter(this.adapter);
    }

    public final void updateLastUpdated() {
        if (this.lastUpdatedView != null && this.getContext() != null) {
            DatasetFreshness freshness = DatasetFreshness.getInstance();
            Context context = this.requireContext();
            String formatted = DatasetFreshness.describeAge(context, "marks");
            String notUpdatedYet = "Not updated yet";
            // When describeAge returns exactly "Not updated yet", the line is hidden; any other
            // text is shown as the age.
            if (notUpdatedYet.equals(formatted)) {
                this.lastUpdatedView.setVisibility(View.GONE);
            } else {
                this.lastUpdatedView.setText(formatted);
                this.lastUpdatedView.setVisibility(View.VISIBLE);
            }

        }
    }
}
