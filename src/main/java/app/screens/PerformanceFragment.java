/*
 * Shows the marks list for the performance screen, reading courses, marks and cumulative marks
 * from the local AppDatabase through MarksDao. onViewCreated wires the views, a CourseMarksAdapter
 * and listeners for the customInsets and dataUpdated fragment results, then sets the freshness
 * text and starts loadMarks. loadMarks keeps one combined load referenced at a time and adds its
 * observer to compositeDisposable. onDestroyView calls d() on that container, releases the bound
 * holders' subscriptions and drops every view reference, so later calls to loadMarks or
 * updateLastUpdatedText do nothing.
 */
package app.screens;

import android.os.Bundle;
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

import java.util.HashSet;
import java.util.List;

import app.analytics.ClickDispatcher;
import app.marks.CourseMarksAdapter;
import app.sync.DatasetFreshness;
import tk.fenrenix.vtopchennai.R;

public class PerformanceFragment extends Fragment {
    public static final int defaultIndex = 0;
    /**
     * Created with the fragment rather than the view, so the same container is used across every
     * view lifecycle of this fragment.
     */
    public final f9.b_2 compositeDisposable = new f9.b_2(0);

    public MarksDao marksDao;
    public RecyclerView recyclerView;
    public CourseMarksAdapter marksAdapter;
    public RecyclerView.Adapter<?> adapter;
    public TextView marksSummary;
    public TextView lastUpdatedView;
    public AppBarLayout appBar;
    public FirebaseAnalytics analytics;
    /**
     * Observer of the most recently started load; loadMarks hands it to compositeDisposable.g
     * before starting another, and onDestroyView sets it to null.
     */
    public f9.c_2 marksDisposable;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_performance, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        analytics = FirebaseAnalytics.getInstance(requireContext());

        appBar = view.findViewById(R.id.app_bar);
        recyclerView = view.findViewById(R.id.recycler_view_marks);
        marksSummary = view.findViewById(R.id.text_view_marks_summary);
        lastUpdatedView = view.findViewById(R.id.text_view_marks_last_updated);
        LinearLayout linearLayoutHeader = view.findViewById(R.id.linear_layout_header);
        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        recyclerView.setItemAnimator(null);

        View helpButton = view.findViewById(R.id.marks_help_button);
        helpButton.setOnClickListener(new ClickDispatcher(this, 6));

        float density = getResources().getDisplayMetrics().density;
        // Density is read once here and passed with this fragment to CustomInsetsListener, for use
        // whenever a customInsets result arrives while the view is alive.
        getParentFragmentManager().setFragmentResultListener("customInsets", getViewLifecycleOwner(), new CustomInsetsListener(this, density));

        appBar.addOnOffsetChangedListener(new HeaderOffsetListener(linearLayoutHeader));

        marksDao = AppDatabase.getInstance(requireContext().getApplicationContext()).marksDao();
        CourseMarksAdapter marksAdapter = new CourseMarksAdapter();
        this.marksAdapter = marksAdapter;
        // Separate DetailController instances bound to this fragment serve as the adapter's edit
        // listener, the dataUpdated result listener and the load observer's second callback.
        marksAdapter.onMarksEditListener = new DetailController(this);
        adapter = marksAdapter;

        recyclerView.setAdapter(adapter);

        getParentFragmentManager().setFragmentResultListener("dataUpdated", getViewLifecycleOwner(), new DetailController(this));

        updateLastUpdatedText();
        loadMarks();
    }

    @Override
    public void onDestroyView() {
        compositeDisposable.d();
        marksDisposable = null;
        CourseMarksAdapter marksAdapter = this.marksAdapter;
        if (marksAdapter != null) {
            // Release the subscriptions still held by bound view holders
            HashSet<CourseMarksAdapter.MarksViewHolder> boundHolders = marksAdapter.boundHolders;
            for (CourseMarksAdapter.MarksViewHolder holder : boundHolders) {
                int defaultIndex = CourseMarksAdapter.MarksViewHolder.defaultIndex;
                holder.primaryDisposable.a();
                holder.secondaryDisposable.a();
            }
            boundHolders.clear();
            // Detaching the edit listener stops the adapter from reaching back into this fragment
            // once its view is gone.
            marksAdapter.onMarksEditListener = null;
        }

        if (recyclerView != null) {
            recyclerView.setAdapter(null);
        }
        this.marksAdapter = null;
        adapter = null;
        recyclerView = null;
        appBar = null;
        marksSummary = null;
        lastUpdatedView = null;
        super.onDestroyView();
        // After teardown, an empty Bundle is passed with the key getUnreadCount to the parent
        // fragment manager.
        getParentFragmentManager().V(new Bundle(), "getUnreadCount");
    }

    public final void loadMarks() {
        // recyclerView is null before onViewCreated and after onDestroyView, so a call from
        // RetryCallback or any other caller at those times starts no load.
        if (recyclerView == null) {
            return;
        }

        // Keeps a single referenced load: the previous observer is handed to compositeDisposable.g
        // and forgotten before the new subscription is made.
        if (marksDisposable != null) {
            compositeDisposable.g(marksDisposable);
            marksDisposable = null;
        }

        // The start time is captured before subscribing and given, together with this fragment and
        // the value 2, to the observer's first callback.
        long marksStartedAt = System.currentTimeMillis();
        // Load courses, marks and cumulative marks together and deliver the result on the main thread
        q9.n_2 marksSingle = e9.n_2.g(
                        marksDao.getCourses(),
                        marksDao.getMarks(),
                        marksDao.getCumulativeMarks(),
                        new com.google.firebase.inappmessaging.internal.j_2(29))
                .f(z9.a_2.b);
        e9.m_2 mainScheduler = d9.b_2.a();
        e9.n_2 observedSingle = new q9.k_2<>(marksSingle, mainScheduler);

        l9.e marksObserver = new l9.e<>(
                new v3.k_2(this, 2, marksStartedAt),
                new DetailController(this));
        observedSingle.b(marksObserver);
        marksDisposable = marksObserver;
        compositeDisposable.b(marksObserver);
    }

    public final void updateLastUpdatedText() {
        if (lastUpdatedView == null || getContext() == null) return;
        String label = DatasetFreshness.getInstance().getFreshnessLabel(requireContext(), "marks");
        // Only the exact label "Not updated yet" hides the view instead of showing that text; any
        // other label is shown as it is.
        if ("Not updated yet".equals(label)) {
            lastUpdatedView.setVisibility(View.GONE);
        } else {
            lastUpdatedView.setText(label);
            lastUpdatedView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Groups the three lists from one load so they travel together as a single result.
     */
    public static final class MarksData {
        public final List<Course.AllData> courses;
        public final List<Mark.AllData> marks;
        public final List<CumulativeMark> cumulativeMarks;

        public MarksData(List<Course.AllData> courses,
                         List<Mark.AllData> marks,
                         List<CumulativeMark> cumulativeMarks) {
            this.courses = courses;
            this.marks = marks;
            this.cumulativeMarks = cumulativeMarks;
        }
    }
}
