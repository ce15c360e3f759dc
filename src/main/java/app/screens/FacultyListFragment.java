/*
 * Shows a searchable faculty list with favourites sorted first. An RxJava Single loads the faculty
 * on a computation thread and delivers the result or the error on the main thread. applyFilters
 * has two modes. In favourites-only or search mode it filters the whole list at once. Otherwise it
 * resets to page 0 and fills the list five entries at a time through loadNextPage. The
 * subscription is cleared when the view is destroyed and disposed when the fragment is destroyed.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.chip.Chip;
import com.mitavan.studentcc.models.Faculty;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import app.analytics.ClickDispatcher;
import app.background.TaskRunner;
import com.mitavan.studentcc.helpers.FacultyFavorites;
import app.ui.FacultyListAdapter;
import app.fragments.FacultyFavoriteListener;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.internal.observers.ConsumerSingleObserver;
import io.reactivex.rxjava3.schedulers.Schedulers;
import tk.fenrenix.vtopchennai.R;

public class FacultyListFragment extends Fragment {
    public static final int INITIAL_PAGE = 0;

    /**
     * clear in onDestroyView keeps the composite usable for a recreated view; dispose in onDestroy
     * ends it for good.
     */
    public CompositeDisposable disposables;
    public RecyclerView recyclerView;
    public FacultyListAdapter adapter;
    public ProgressBar progressBar;
    public TextView emptyStateView;
    public SearchView searchView;
    public com.google.android.material.chip.Chip favoritesChip;
    /**
     * Holds the full list. applyFilters sorts it in place, and pages are cut from it.
     */
    public List<Faculty> faculties;
    /**
     * This is the instance handed to the adapter. It is only cleared and refilled, never
     * reassigned, so the adapter keeps the same list.
     */
    public ArrayList<Faculty> filteredFaculties;
    public boolean showFavoritesOnly = false;
    public String searchQuery = "";
    /**
     * This flag mirrors whether searchQuery is non-empty.
     */
    public boolean searching = false;
    /**
     * applyFilters hides the progress bar only once this is true.
     */
    public boolean progressHidden = false;
    /**
     * loadNextPage reads its page start as pageIndex * 5. loadingPage blocks a second page request
     * while one is in flight.
     */
    public int pageIndex = INITIAL_PAGE;
    public boolean loadingPage = false;

    // Stores the trimmed query and re-applies the filters
    public static void onQueryChanged(FacultyListFragment fragment, String query) {
        // Queries that arrive while the fragment is detached are dropped.
        if (fragment.isAdded()) {
            // A null query counts as empty. "  ram " becomes "ram" and turns search on; "   "
            // becomes "" and turns it off.
            String trimmed = query != null ? query.trim() : "";
            fragment.searchQuery = trimmed;
            fragment.searching = !trimmed.isEmpty();
            fragment.applyFilters();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_faculty_details, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        MaterialToolbar toolbar = view.findViewById(R.id.toolbar_faculty);
        recyclerView = view.findViewById(R.id.recycler_view_faculty);
        progressBar = view.findViewById(R.id.progress_bar_faculty);
        emptyStateView = view.findViewById(R.id.text_view_empty_state);
        searchView = view.findViewById(R.id.search_view_faculty);
        favoritesChip = view.findViewById(R.id.chip_show_favorites);

        toolbar.setNavigationOnClickListener(new ClickDispatcher(this, 5));

        if (favoritesChip != null) {
            // Toggling the chip switches favourites-only mode and refilters at once.
            favoritesChip.setOnCheckedChangeListener((chip, checked) -> { showFavoritesOnly = checked; applyFilters(); });
        }

        recyclerView.setLayoutManager(new LinearLayoutManager(requireContext()));
        // The adapter starts on the still-empty filteredFaculties; the list fills when the load
        // callback runs.
        adapter = new FacultyListAdapter(filteredFaculties, new FacultyFavoriteListener(new FacultyLoadCallback(this, 0)));
        recyclerView.setAdapter(adapter);

        recyclerView.addOnScrollListener(new InfiniteScrollListener(this));

        searchView.setOnQueryTextListener(new SearchQueryListener(this));
        searchView.setQueryHint("Search by faculty name...");

        // While the load runs, only the progress bar is visible.
        if (isAdded()) {
            progressBar.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.GONE);

            // Load faculties in the background and deliver the result on the main thread
            final CompositeDisposable disposables = this.disposables;
            final  TaskRunner runner = new TaskRunner(this, 9);
            final Single blocking = Single.fromCallable(runner);
            // TaskRunner's work runs on the computation scheduler, off the main thread.
            final Single background = blocking.subscribeOn(Schedulers.computation());
            final Scheduler mainThread = AndroidSchedulers.mainThread();
            final Single modifier = background.observeOn(mainThread);
            final FacultyLoadCallback success = new FacultyLoadCallback(this, 1);
            final FacultyLoadCallback error = new FacultyLoadCallback(this, 2);
            
            // Success goes to callback code 1 and errors to code 2.
            final ConsumerSingleObserver pair = new ConsumerSingleObserver<>(success, error);
            
            modifier.subscribe(pair);
            // Adding the observer to disposables lets onDestroyView and onDestroy cancel a pending
            // load, so no callback reaches a torn-down view.
            disposables.add(pair);
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The collections are created here, before onViewCreated uses them, so they survive view
        // recreation.
        faculties = new ArrayList<>();
        filteredFaculties = new ArrayList<>();
        disposables = new CompositeDisposable();
    }

    public final void applyFilters() {
        if (!isAdded()) return;

        // The comparator checks b's favourite flag against a's, so favourites come first.
        // Collections.sort is stable, so each group keeps its order: [X, Y(fav), Z] becomes [Y, X,
        // Z].
        if (isAdded() && faculties != null && faculties.size() > 1) {
            List<Faculty> facultyList = faculties;
            HashSet<String> finalFavorites = FacultyFavorites.loadFavorites(requireContext());
            Collections.sort(facultyList, (a, b) -> Boolean.compare(finalFavorites.contains(FacultyFavorites.favoriteKey(b)), finalFavorites.contains(FacultyFavorites.favoriteKey(a))));
        }

        if (progressHidden && progressBar != null) {
            progressBar.setVisibility(View.GONE);
        }

        // Pagination applies only when neither the favourites filter nor the search is active.
        boolean shouldUsePagination = !showFavoritesOnly && !searching;

        if (!shouldUsePagination) {
            ArrayList<Faculty> matching = new ArrayList<>();
            
            if (isAdded()) {
                HashSet<String> currentFavorites = FacultyFavorites.loadFavorites(requireContext());

                for (Faculty faculty : faculties) {
                    // Each test passes automatically when its mode is off, so one loop serves
                    // favourites, search or both.
                    boolean matchesFavorites = !showFavoritesOnly || currentFavorites.contains(FacultyFavorites.favoriteKey(faculty));
                    boolean matchesQuery = !searching || faculty.matchesSearch(searchQuery);

                    if (matchesFavorites && matchesQuery) {
                        matching.add(faculty);
                    }
                }
            }

            filteredFaculties.clear();
            filteredFaculties.addAll(matching);
            adapter.notifyDataSetChanged();

            boolean isEmpty = matching.isEmpty();
            // The query is passed only while searching, so the empty text can name it.
            updateEmptyState(searching ? searchQuery : null, isEmpty);
        } else {
            // Paginated mode starts over: the shown list is cleared, the page goes back to 0 and
            // the guard is released before the first page loads.
            filteredFaculties.clear();
            adapter.notifyDataSetChanged();
            pageIndex = 0;
            loadingPage = false;

            if (faculties.isEmpty()) {
                updateEmptyState(null, true);
            } else {
                updateEmptyState(null, false);
                loadNextPage();
            }
        }
    }

    public final void loadNextPage() {
        // The method returns without work while a page is in flight or when a filter mode owns the
        // list.
        if (loadingPage || faculties.isEmpty() || showFavoritesOnly || searching) return;
        // With 12 faculties, pageIndex 2 gives start 10 and end min(15, 12) = 12, which is two
        // entries. pageIndex 3 gives start 15, which is 12 or more, so nothing loads.
        int start = pageIndex * 5;
        if (start >= faculties.size()) return;

        loadingPage = true;
        int end = Math.min(start + 5, faculties.size());
        // subList is a view of faculties, so the page is copied and does not follow later changes
        // to faculties.
        ArrayList<Faculty> pageBuffer = new ArrayList<>(faculties.subList(start, end));
        int sizeBefore = filteredFaculties.size();

        if (isAdded() && recyclerView != null) {
            // The posted DeferredTask gets the page and the size before it. loadingPage stays true
            // here; when the page can't be posted, the guard is released so a later call can
            // retry.
            recyclerView.post(new DeferredTask(this, pageBuffer, sizeBefore, 0));
        } else {
            loadingPage = false;
        }
    }

    public final void updateEmptyState(String query, boolean isEmpty) {
        // Once onDestroyView has nulled the views, this does nothing.
        if (emptyStateView == null || recyclerView == null) return;

        if (isEmpty) {
            recyclerView.setVisibility(View.GONE);
            emptyStateView.setVisibility(View.VISIBLE);

            // A non-empty search query gets a results message that names it; otherwise the text
            // depends on whether favourites-only mode is on.
            if (searching && query != null && !query.isEmpty()) {
                emptyStateView.setText(getString(R.string.no_search_results, query));
            } else {
                emptyStateView.setText(showFavoritesOnly ? R.string.no_favorites_saved : R.string.no_faculty_found);
            }
        } else {
            emptyStateView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (disposables != null) {
            disposables.dispose();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        
        if (disposables != null && !disposables.isDisposed()) {
            // clear cancels a running load but leaves the composite usable. The view fields are
            // then nulled so the fragment holds no destroyed views.
            disposables.clear();
        }
        
        recyclerView = null;
        adapter = null;
        progressBar = null;
        emptyStateView = null;
        searchView = null;
        favoritesChip = null;
    }
}
