/*
 * Shows stored data as a set of swipeable list pages under tabs. onViewCreated reads the arguments
 * and registers the listeners, then refresh queries the page titles for the content type on the io
 * thread, and showPages builds a PageAdapter with one RecyclerView per title. Each page, when
 * bound, calls loadPage for its title and sets the resulting LineAdapter or ExamScheduleAdapter
 * once the rows arrive. The fragment and its PageAdapter share one CompositeDisposable, and the
 * TabLayoutMediator is detached before every rebuild and in onDestroyView.
 */
package app.calendar;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.Receipt;
import com.mitavan.studentcc.models.Staff;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.callbacks.CallbackDispatcher;
import app.listeners.ClickActionListener;
import app.listeners.DispatchListener;
import app.ui.ExamScheduleAdapter;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import tk.fenrenix.vtopchennai.R;

/**
 * A full-screen content page added over android.R.id.content (AppHelper.showContentFragment). The
 * "title_id" argument is the toolbar title and "content_type" picks what the tabbed pager shows:
 * the exam schedule (one tab per exam title), the staff details (one tab per staff type) or the fee
 * receipts (a single tab). It reloads on "dataUpdated" and takes the "customInsets" padding.
 */
public class ContentFragment extends Fragment {
    /**
     * The values of the "content_type" argument; the switches treat any other value as the exam
     * schedule.
     */
    public static final int CONTENT_EXAM_SCHEDULE = 0;
    public static final int CONTENT_STAFF = 1;
    public static final int CONTENT_RECEIPTS = 2;

    public int contentType;
    public TabLayout tabLayout;
    public ViewPager2 viewPager;
    public TextView emptyView;
    public TabLayoutMediator mediator;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_content, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Bundle args = getArguments() != null ? getArguments() : new Bundle();
        // A missing argument bundle or key falls back to the exam schedule.
        this.contentType = args.getInt("content_type", CONTENT_EXAM_SCHEDULE);
        MaterialToolbar toolbar = view.findViewById(R.id.toolbar_content);
        int titleId = args.getInt("title_id", 0);
        // 0 means no title argument, leaving the layout's own toolbar title.
        if (titleId != 0) {
            toolbar.setTitle(titleId);
        }
        toolbar.setNavigationOnClickListener(new ClickActionListener(this, 11));
        // The page lies over the current screen, so touches must not fall through to it.
        view.setOnTouchListener(new ConsumeTouchListener(1));
        this.tabLayout = view.findViewById(R.id.tab_layout_content);
        this.viewPager = view.findViewById(R.id.view_pager_content);
        this.emptyView = view.findViewById(R.id.text_view_content_empty);
        if (contentType == CONTENT_EXAM_SCHEDULE) {
            // The exam page's empty state offers the sync that downloads the schedule (ExamSyncOption).
            emptyView.setText(R.string.exam_schedule_sync);
            // The request goes to the parent fragment manager as a "syncData" result with an empty
            // bundle.
            emptyView.setOnClickListener(v -> getParentFragmentManager().setFragmentResult("syncData", new Bundle()));
        }

        // Inset padding comes from the "customInsets" result, applied by CallbackDispatcher kind
        // 15 with this view; both listeners end with the view lifecycle.
        getParentFragmentManager().setFragmentResultListener("customInsets", getViewLifecycleOwner(),
                new CallbackDispatcher(15, this, view));
        getParentFragmentManager().setFragmentResultListener("dataUpdated", getViewLifecycleOwner(),
                new DispatchListener(this, 12));
        // The first load runs only after the listeners are in place.
        refresh();
    }

    /** Reloads the tab titles of the content type and rebuilds the pager. */
    public final void refresh() {
        AppDatabase db = AppDatabase.getInstance(requireContext().getApplicationContext());
        Single<List<String>> titles;
        int titleVariant;
        switch (contentType) {
            case CONTENT_STAFF:
                titles = db.staffDao().getDistinctTypes();
                // Staff types are short codes such as "hod", shown upper-cased.
                titleVariant = 2;
                break;
            case CONTENT_RECEIPTS:
                // Receipts have a single page titled by the string resource, so no query is
                // needed.
                titles = Single.just(Collections.singletonList(getString(R.string.receipts)));
                titleVariant = 0;
                break;
            default:
                titles = db.examsDao().getTitles();
                titleVariant = 0;
                break;
        }
        // The lambda needs an effectively final copy of the variant chosen in the switch.
        final int variant = titleVariant;
        disposables.add(titles.subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(list -> showPages(list, variant), e -> showPages(new ArrayList<>(), variant)));
    }

    public final void showPages(List<String> titles, int titleVariant) {
        // Results that arrive after the view is destroyed are dropped.
        if (getView() == null) return;
        // The old mediator is detached before the adapter changes so it stops syncing tabs with
        // the replaced pages.
        if (mediator != null) {
            mediator.detach();
            mediator = null;
        }
        boolean empty = titles.isEmpty();
        emptyView.setVisibility(empty ? View.VISIBLE : View.GONE);
        viewPager.setVisibility(empty ? View.GONE : View.VISIBLE);
        // Tabs are hidden for a single page as well, so receipts never show a tab strip.
        tabLayout.setVisibility(empty || titles.size() == 1 ? View.GONE : View.VISIBLE);
        if (empty) {
            // Clearing the adapter removes the pages of an earlier non-empty load.
            viewPager.setAdapter(null);
            return;
        }
        viewPager.setAdapter(new PageAdapter(this, contentType, titles));
        mediator = new TabLayoutMediator(tabLayout, viewPager, new TabTitleConfigurator(titleVariant, titles));
        mediator.attach();
    }

    /** Loads the rows of one page and returns the adapter that shows them. */
    public static Single<RecyclerView.Adapter<?>> loadPage(Context context, int contentType, String title) {
        AppDatabase db = AppDatabase.getInstance(context.getApplicationContext());
        switch (contentType) {
            case CONTENT_STAFF:
                // Each staff row becomes a label and value line from its key and value.
                return db.staffDao().getByType(title).map(rows -> {
                    List<String[]> lines = new ArrayList<>();
                    for (Object row : (List<?>) rows) {
                        Staff staff = (Staff) row;
                        lines.add(new String[] {staff.key, staff.value});
                    }
                    return new LineAdapter(lines);
                });
            case CONTENT_RECEIPTS:
                return db.receiptsDao().getAll().map(rows -> {
                    List<String[]> lines = new ArrayList<>();
                    // Dates use the device locale's medium date format.
                    DateFormat format = DateFormat.getDateInstance(DateFormat.MEDIUM);
                    for (Object row : (List<?>) rows) {
                        Receipt receipt = (Receipt) row;
                        // A null amount shows "-"; otherwise a rupee sign and two decimals, so
                        // 1500.0 becomes "₹1500.00".
                        String amount = receipt.amount == null ? "-" : String.format(Locale.ENGLISH, "\u20b9%.2f", receipt.amount);
                        // The date is epoch millis; when it is null the separator is left out too,
                        // so the second line is the amount alone.
                        String date = receipt.date == null ? "" : " \u00b7 " + format.format(new Date(receipt.date));
                        lines.add(new String[] {"Receipt #" + receipt.number, amount + date});
                    }
                    return new LineAdapter(lines);
                });
            default:
                // The exam rows go to ExamScheduleAdapter as a raw list.
                return db.examsDao().getExamsByTitle(title).map(rows -> new ExamScheduleAdapter((List) rows));
        }
    }

    @Override
    public void onDestroyView() {
        // Pending title and page loads are disposed before the view goes away, so their callbacks
        // never touch destroyed views.
        disposables.clear();
        if (mediator != null) {
            mediator.detach();
            mediator = null;
        }
        super.onDestroyView();
    }

    /** One page per title; each page is a list filled when its rows have loaded. */
    public static final class PageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final ContentFragment fragment;
        public final int contentType;
        public final List<String> titles;

        public PageAdapter(ContentFragment fragment, int contentType, List<String> titles) {
            this.fragment = fragment;
            this.contentType = contentType;
            this.titles = titles;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each page is a plain RecyclerView built in code and filling the whole pager page, as
            // ViewPager2 requires of its pages.
            RecyclerView page = new RecyclerView(parent.getContext());
            page.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            page.setLayoutManager(new LinearLayoutManager(parent.getContext()));
            // Padding does not clip the content, so rows can scroll under the inset padding.
            page.setClipToPadding(false);
            return new RecyclerView.ViewHolder(page) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            RecyclerView page = (RecyclerView) holder.itemView;
            // Clearing first keeps a recycled page from showing the previous title's rows while
            // the new ones load.
            page.setAdapter(null);
            String title = titles.get(position);
            // The load joins the fragment's disposables, so it is cleared with the view; a failed
            // load leaves the page empty.
            fragment.disposables.add(loadPage(page.getContext(), contentType, title)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(adapter -> {
                        // A recycled page may already show another title.
                        if (holder.getBindingAdapterPosition() == position) page.setAdapter(adapter);
                    }, e -> { }));
        }

        @Override
        public int getItemCount() {
            return titles.size();
        }
    }

    /** Two-line rows (label, value). */
    public static final class LineAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        public final List<String[]> lines;

        public LineAdapter(List<String[]> lines) {
            this.lines = lines;
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // The platform two-line item layout supplies the text1 and text2 views.
            View row = LayoutInflater.from(parent.getContext()).inflate(android.R.layout.simple_list_item_2, parent, false);
            return new RecyclerView.ViewHolder(row) { };
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            // Index 0 is the label on the first line, index 1 the value on the second.
            String[] line = lines.get(position);
            ((TextView) holder.itemView.findViewById(android.R.id.text1)).setText(line[0]);
            ((TextView) holder.itemView.findViewById(android.R.id.text2)).setText(line[1]);
        }

        @Override
        public int getItemCount() {
            return lines.size();
        }
    }
}
