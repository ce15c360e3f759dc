/*
 * Shows the marks screen: a list fed by three database queries (courses, marks and cumulative
 * marks) combined into one result, plus a last-updated label. onViewCreated binds the views,
 * creates the adapter, registers listeners for parent fragment results and a table observer, then
 * does a first load. Every later data change or refresh request calls loadMarks again. loadMarks
 * keeps at most one subscription in pendingLoad, tracked in disposables. onDestroyView tears down
 * the observer, subscriptions, adapter bindings and view fields in that order and then notifies
 * the parent.
 */
package app.home;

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

import adapters.MarksAdapter;
import consumers.TimedResultConsumer;
import listeners.ViewClickListener;
import preferences.AnalyticsRegistry;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import tk.fenrenix.vtopchennai.R;

public class MarksFragment extends Fragment {
    public static final int DEFAULT_CODE = 0;
    /**
     * Holds every active subscription so onDestroyView can dispose them together.
     */
    public final f4.b_2 disposables = new f4.b_2(0);
    public AppBarLayout appBar;
    public TextView summaryView;
    public TextView lastUpdatedView;
    public AppDatabase database;
    public MarksDao marksDao;
    public RecyclerView marksList;
    public MarksAdapter marksAdapter;
    public RecyclerView.Adapter<?> listAdapter;
    /**
     * Observer on the marks, cumulative_marks and courses tables, kept so it can be unregistered.
     */
    public k0.f_2.c_2 dataObserver;
    public FirebaseAnalytics analytics;
    /**
     * Subscription of the most recent load; null when none has started or the view is gone.
     */
    public l4.f_2 pendingLoad;

    public static final class MarksData {
        public final List<Course.AllData> courses;
        public final List<Mark.AllData> marks;
        public final List<CumulativeMark> cumulativeMarks;

        public MarksData(List<Course.AllData> courses, List<Mark.AllData> marks,
                         List<CumulativeMark> cumulativeMarks) {
            this.courses = courses;
            this.marks = marks;
            this.cumulativeMarks = cumulativeMarks;
        }
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_performance, container, false);
    }

    @Override
    public final void onDestroyView() {
        // Unregistering is tried only when both references exist and database.n() is true; any
        // exception is swallowed so teardown always continues.
        if (dataObserver != null && database != null && database.n()) {
            try {
                database.d.c(dataObserver);
            } catch (Throwable ignored) {
            }
        }
        dataObserver = null;
        database = null;
        // Disposing here keeps a load still in flight from delivering into views that are about to
        // be cleared.
        disposables.d();
        pendingLoad = null;

        if (marksAdapter != null) {
            // Each holder's two bindings are released and the set emptied so no holder outlives
            // the view; clearing the callback drops its reference back to this fragment.
            for (MarksAdapter.ViewHolder holder : (HashSet<MarksAdapter.ViewHolder>) marksAdapter.holders) {
                holder.firstBinding.release();
                holder.secondBinding.release();
            }
            marksAdapter.holders.clear();
            marksAdapter.callback = null;
        }

        if (marksList != null) {
            // Detaching the adapter lets the RecyclerView let go of its holders before the fields
            // are nulled.
            marksList.setAdapter(null);
        }

        marksAdapter = null;
        listAdapter = null;
        marksList = null;
        appBar = null;
        summaryView = null;
        lastUpdatedView = null;
        super.onDestroyView();

        Bundle result = new Bundle();
        // Runs after super.onDestroyView and sends an empty Bundle keyed getUnreadCount to the
        // parent fragment manager.
        getParentFragmentManager().Q(result, "getUnreadCount");
    }

    @Override
    public final void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(requireContext());

        appBar = view.findViewById(R.id.app_bar);
        marksList = view.findViewById(R.id.recycler_view_marks);
        summaryView = view.findViewById(R.id.text_view_marks_summary);
        lastUpdatedView = view.findViewById(R.id.text_view_marks_last_updated);
        LinearLayout headerLayout = view.findViewById(R.id.linear_layout_header);
        marksList.setLayoutManager(new LinearLayoutManager(requireContext()));
        // No item animations for the marks list
        marksList.setItemAnimator(null);

        // Set up help button
        view.findViewById(R.id.marks_help_button).setOnClickListener(new ViewClickListener(this, 7));

        float scale = getResources().getDisplayMetrics().density;

        // Tied to the view lifecycle owner, so these result listeners stop delivering once the
        // view is destroyed.
        getParentFragmentManager().setFragmentResultListener("customInsets", getViewLifecycleOwner(), new InsetsListener(this, scale));

        appBar.addOnOffsetChangedListener(new HeaderElevationListener(headerLayout));

        // Init Room DB
        database = AppDatabase.getInstance(requireContext().getApplicationContext());
        marksDao = database.marksDao();

        marksAdapter = new MarksAdapter();
        marksAdapter.callback = new MarksCallback(this);
        listAdapter = marksAdapter;

        // Separate MarksCallback instances serve the adapter callback, the dataUpdated result
        // listener and load errors.
        marksList.setAdapter(marksAdapter);

        // Listen for Data Refresh
        getParentFragmentManager().setFragmentResultListener("dataUpdated", getViewLifecycleOwner(), new MarksCallback(this));

        // Listen for Database Changes
        dataObserver = new k0.f_2.c_2("marks", "cumulative_marks", "courses") {
            @Override
            public void a(Set<String> tables) {
                // Post to main thread as this might be called from background
                new Handler(Looper.getMainLooper()).post(() -> loadMarks());
            }
        };
        // The observer is registered only after the adapter is attached, so an early invalidation
        // reloads into a ready list; onDestroyView removes it again.
        database.d.a(dataObserver);

        updateLastUpdated();
        // The label and the list are filled once here; later loads come from the table observer or
        // the dataUpdated listener.
        loadMarks();
    }

    public final void loadMarks() {
        // Returns early once the view is destroyed, which also covers reloads posted to the main
        // thread that arrive after onDestroyView.
        if (marksList == null) {
            return;
        }
        if (pendingLoad != null) {
            // An earlier load still in flight is handed to disposables.g and forgotten before the
            // new one starts, so only one load subscription is tracked at a time.
            disposables.g(pendingLoad);
            pendingLoad = null;
        }

        // load start time, handed to the result consumer
        long startTime = System.currentTimeMillis();

        // Reactive query of all marks related data
        r4.b_2 coursesObservable = marksDao.getCourses();
        r4.b_2 marksObservable = marksDao.getMarks();
        r4.b_2 cumulativeMarksObservable = marksDao.getCumulativeMarks();

        // Combine observables into a single result
        j4.a_2.b_2 zipper = new j4.a_2.b_2<>(new MultiCallback(0));
        // The sources are ordered courses, marks, then cumulative marks, matching the field order
        // of MarksData.
        e4.u_2[] sources = {coursesObservable, marksObservable, cumulativeMarksObservable};
        r4.p_2 combined = new r4.r_2<>(zipper, sources).h(A4.a_2.c);
        e4.q_2 observed = new r4.m_2<>(combined, d4.a_2.a());

        // Subscribe to combined query
        l4.f_2 observer = new l4.f_2<>(new TimedResultConsumer(this, 2, startTime), new MarksCallback(this));
        // Results go to TimedResultConsumer with the start time taken above and errors go to
        // MarksCallback; the observer is then stored and added to disposables so the next load or
        // onDestroyView can cancel it.
        observed.c(observer);
        pendingLoad = observer;
        disposables.c(pendingLoad);
    }

    public final void updateLastUpdated() {
        // Skips when the view is gone or the fragment is detached, since requireContext would
        // throw.
        if (lastUpdatedView == null || getContext() == null)
            return;
        String text = AnalyticsRegistry.getInstance().getLastUpdated(
                requireContext(),
                "marks"
        );
        // The placeholder text means no update has been recorded for marks, so the label is hidden
        // instead of showing it.
        if ("Not updated yet".equals(text)) {
            lastUpdatedView.setVisibility(View.GONE);
        } else {
            lastUpdatedView.setText(text);
            lastUpdatedView.setVisibility(View.VISIBLE);
        }
    }
}
