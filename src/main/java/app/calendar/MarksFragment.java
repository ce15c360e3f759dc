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
import disposables.DisposableBag;
import functions.Combiners;
import mainthread.SchedulerProvider;
import observers.ResultCallback;
import reactive.RequestSingle;
import reactive.Source;
import reactive.ThreadScheduler;
import schedulers.SchedulerPool;
import sinks.ResultSink;
import singles.MappedFlowable;
import singles.QuerySource;
import singles.SubscribeOnWrapper;
import singles.ZipFlowable;
import storage.ObservedTables;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tk.fenrenix.vtopchennai.R;

/**
 * Shows the marks list and a last-updated line. The list reloads whenever the "marks",
 * "cumulative_marks" or "courses" tables change, and on each "dataUpdated" fragment result.
 * Everything that holds a view or the database is dropped in onDestroyView.
 */
public class MarksFragment extends Fragment {
    public static final int DEFAULT_INDEX = 0;
    public final DisposableBag disposables = new DisposableBag(0);
    public AppBarLayout appBar;
    public MarksDao marksDao;
    public ResultCallback marksSubscription;
    public TextView summaryView;
    public ObservedTables.Observer marksObserver;
    public AppDatabase database;
    public TextView lastUpdatedView;
    public RecyclerView recyclerView;
    public CourseMarksAdapter marksAdapter;
    public RecyclerView.Adapter<?> adapter;
    public FirebaseAnalytics analytics;

    /**
     * Retry action for a message row. It forwards to reloadMarks, which does nothing once the view
     * has been destroyed.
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
     * Constructor arguments run courses, marks, cumulative. That is not the order reloadMarks zips
     * its sources in.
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
        // With no item animator, rows replaced by a reload are not animated.
        this.recyclerView.setItemAnimator(null);
        View helpButton = view.findViewById(R.id.marks_help_button);
        helpButton.setOnClickListener(new ClickActionListener(this, 7));

        final float density = this.getResources().getDisplayMetrics().density;
        // Both listeners are tied to the view lifecycle owner, so the FragmentManager removes them
        // when the view is destroyed.
        this.getParentFragmentManager().setFragmentResultListener("customInsets", this.getViewLifecycleOwner(), new SummaryUpdater(this, density));
        this.appBar.addOnOffsetChangedListener(new AppBarFadeListener(header));

        // Passing the application context means the shared database is never handed this
        // fragment's activity.
        this.database = AppDatabase.getInstance(this.requireContext().getApplicationContext());
        this.marksDao = this.database.marksDao();
        // adapter and marksAdapter point to the same instance. onDestroyView clears both.
        this.adapter = this.marksAdapter = new CourseMarksAdapter();
        ((CourseMarksAdapter) this.adapter).listener = new MarksErrorCallback(this);
        this.recyclerView.setAdapter(this.adapter);

        this.getParentFragmentManager().setFragmentResultListener("dataUpdated", this.getViewLifecycleOwner(), new MarksErrorCallback(this));
        // Invalidation may be reported off the UI thread, so the work is posted to the main
        // looper.
        this.marksObserver = new ObservedTables.Observer("marks", "cumulative_marks", "courses") {
            @Override
            public final void onInvalidated(Set<String> tables) {
                (new Handler(Looper.getMainLooper())).post(new androidx.activity.b_2(this, 16));
            }

        };
        // Must be removed in onDestroyView. Otherwise the open database keeps this fragment
        // reachable.
        this.database.observedTables.addObserver(this.marksObserver);
        this.updateLastUpdated();
        this.reloadMarks();
    }

    @Override
    public final void onDestroyView() {
        // Removal is tried only while the database is open. Any failure is swallowed so the rest
        // of the teardown still runs.
        if (this.marksObserver != null && this.database != null && this.database.isOpen()) {
            try {
                this.database.observedTables.removeObserver(this.marksObserver);
            } catch (Throwable ignored) {
            }
        }

        this.marksObserver = null;
        this.database = null;
        // Disposing cancels an in-flight load, so no result is delivered after the views below are
        // nulled.
        this.disposables.clear();
        this.marksSubscription = null;
        if (this.marksAdapter != null) {
            // Each holder's nested lists are released before the set is emptied. Holders that are
            // never bound are never in the set.
            HashSet<CourseMarksAdapter.CourseViewHolder> holders = this.marksAdapter.holders;
            for (CourseMarksAdapter.CourseViewHolder holder : holders) {
                holder.markList.release();
                holder.detailList.release();
            }
            holders.clear();
            this.marksAdapter.listener = null;
        }

        if (this.recyclerView != null) {
            // Detaching the adapter drops the RecyclerView's link to it before the fields are
            // cleared.
            this.recyclerView.setAdapter(null);
        }

        this.marksAdapter = null;
        this.adapter = null;
        this.recyclerView = null;
        this.appBar = null;
        this.summaryView = null;
        this.lastUpdatedView = null;
        super.onDestroyView();
        this.getParentFragmentManager().Q(new Bundle(), "getUnreadCount");
    }

    /**
     * Returns without doing anything after onDestroyView, because recyclerView is null then. Any
     * earlier load is cancelled first, so only the newest result reaches the adapter.
     */
    public final void reloadMarks() {
        if (this.recyclerView == null) {
            return;
        }
        ResultCallback callback = this.marksSubscription;
        if (callback != null) {
            this.disposables.remove(callback);
            this.marksSubscription = null;
        }

        final long start = System.currentTimeMillis();
        QuerySource cumulative = this.marksDao.getCumulativeMarks();
        QuerySource courses = this.marksDao.getCourses();
        QuerySource marks = this.marksDao.getMarks();
        com.google.firebase.inappmessaging.internal.i_2 fetchMapper = new com.google.firebase.inappmessaging.internal.i_2(28);
        Combiners.ListCollector collector = new Combiners.ListCollector<>(fetchMapper);
        // The sources are zipped in the order cumulative, courses, marks. The collector sees the
        // results in that array order.
        ZipFlowable flowable = new ZipFlowable<>(collector, new Source[]{cumulative, courses, marks});
        // The queries run on SchedulerPool.io. The main-thread scheduler is paired in before
        // subscribing, which is where the result reaches the views.
        MappedFlowable mapped = flowable.runOn(SchedulerPool.io);
        ThreadScheduler scheduler = SchedulerProvider.mainThread();
        RequestSingle wrapper = new SubscribeOnWrapper<>(mapped, scheduler);
        ResultSink resultSink = new ResultSink(this, 2, start);
        callback = new ResultCallback<>(resultSink, new MarksErrorCallback(this));
        wrapper.subscribe(callback);
        // Kept in a field so the next reload can cancel it, and in the bag so onDestroyView can
        // cancel it.
        this.marksSubscription = callback;
        this.disposables.add(callback);
    }

    /**
     * The line is hidden only when the text equals "Not updated yet" exactly. Any other wording of
     * that text is shown as is.
     */
    public final void updateLastUpdated() {
        if (this.lastUpdatedView != null && this.getContext() != null) {
            DatasetFreshness freshness = DatasetFreshness.getInstance();
            Context context = this.requireContext();
            String formatted = freshness.getLastUpdatedText(context, "marks");
            String notUpdatedYet = "Not updated yet";
            if (notUpdatedYet.equals(formatted)) {
                this.lastUpdatedView.setVisibility(View.GONE);
            } else {
                this.lastUpdatedView.setText(formatted);
                this.lastUpdatedView.setVisibility(View.VISIBLE);
            }

        }
    }
}
