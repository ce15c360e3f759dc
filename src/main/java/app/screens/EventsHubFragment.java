/*
 * Shows events scraped from an event hub, with a horizontal club strip, filter chips and a search
 * box. A load first clears the Room event cache, then runs the scrape (TaskRunner kind 8) on a
 * computation thread and receives an EventsResult on the main thread. onEventsLoaded caches the
 * events and stores them in allEvents. applyFilters always rebuilds the visible list from
 * allEvents, currentFilter and searchQuery. Every Rx subscription goes into disposables, which
 * onDestroyView clears, and the result callbacks check isAdded before touching views. parseEvents
 * turns a jsoup Document into deduplicated, sorted upcoming events.
 */
package app.screens;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.EventClub;
import com.mitavan.studentcc.models.EventHubEvent;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import app.analytics.ClickDispatcher;
import app.background.TaskRunner;
import app.ui.ClubAdapter;
import app.ui.EventHubAdapter;
import android.util.Log;
import android.widget.Toast;
import java.text.SimpleDateFormat;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.schedulers.Schedulers;
import app.ui.Dispatcher;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import tk.fenrenix.vtopchennai.R;

public class EventsHubFragment extends Fragment {

    public static final int     INITIAL_PAGE        = 0;
    private static final long   CACHE_TTL_MS        = TimeUnit.HOURS.toMillis(1);

    public RecyclerView rvEvents;
    public RecyclerView rvClubs;
    public SwipeRefreshLayout swipeRefresh;
    public LinearLayout emptyState;
    public ChipGroup filterChips;
    public TextView tvLastUpdated;
    public android.widget.ImageButton btnBack;
    public com.google.android.material.textfield.TextInputEditText etSearch;
    public EventHubAdapter eventAdapter;
    public ClubAdapter clubAdapter;
    /**
     * Holds every subscription this screen starts, so clearing it stops all pending loads
     * together.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The full list from the last load. It is never filtered in place, because applyFilters reads
     * from it and builds new lists.
     */
    public List<EventHubEvent> allEvents = new ArrayList<>();
    public List<EventClub> allClubs = new ArrayList<>();

    /**
     * Takes the values "all", "free", "upcoming" and "vitian". Any other value falls to the
     * default branch of applyFilters and shows every event.
     */
    public String currentFilter = "all";
    /**
     * Set lowercased and trimmed by the text watcher, so "  Hack " becomes "hack" and matching
     * ignores case.
     */
    public String searchQuery = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_events_hub, container, false);

        rvEvents = view.findViewById(R.id.events_recycler_view);
        rvClubs = view.findViewById(R.id.rv_clubs);
        swipeRefresh = view.findViewById(R.id.swipe_refresh);
        emptyState = view.findViewById(R.id.empty_state);
        filterChips = view.findViewById(R.id.filter_chips);
        tvLastUpdated = view.findViewById(R.id.last_updated_text);
        btnBack = view.findViewById(R.id.back_button);
        etSearch = view.findViewById(R.id.search_edit_text);

        eventAdapter = new EventHubAdapter();
        rvEvents.setLayoutManager(new LinearLayoutManager(requireContext()));
        rvEvents.setAdapter(eventAdapter);

        clubAdapter = new ClubAdapter();
        rvClubs.setLayoutManager(new LinearLayoutManager(requireContext(), LinearLayoutManager.HORIZONTAL, false));
        rvClubs.setAdapter(clubAdapter);

        // Installs an empty club list with its click callback straight away, so the strip is wired
        // before any clubs arrive.
        clubAdapter.setClubs(new ArrayList<>(), club -> loadClubEvents(club));

        // Pull-to-refresh reruns the whole load, including the cache clear.
        swipeRefresh.setOnRefreshListener(this::loadEvents);
        swipeRefresh.setColorSchemeResources(
                R.color.colorPrimary,
                R.color.instructional_indicator,
                R.color.event_indicator
        );

        filterChips.setOnCheckedStateChangeListener(this::onFilterChipsChanged);

        btnBack.setOnClickListener(new ClickDispatcher(this, 4));

        etSearch.addTextChangedListener(new android.text.TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and filters only the in-memory list, with no network
                // call.
                searchQuery = s.toString().toLowerCase().trim();
                applyFilters();
            }

            @Override
            public void afterTextChanged(android.text.Editable s) {}
        });

        // The first load starts as soon as the views are bound.
        loadEvents();
        return view;
    }

    // -------------------------------------------------------------------------
    // Data loading
    // -------------------------------------------------------------------------

    public void loadEvents() {
        // Returns without showing the spinner when the fragment is detached.
        if (!isAdded() || getContext() == null) return;
        swipeRefresh.setRefreshing(true);
        // Clear the cached events first; on completion the hub is scraped again (loadClubs)
        Completable cached = AppDatabase.getInstance(getContext()).eventHubEventDao().deleteAll().subscribeOn(Schedulers.computation());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        Completable observed = cached.observeOn(mainThread);
        Action onLoaded = this::loadClubs;
        Consumer<Throwable> onError = this::onCacheClearError;
        // loadClubs follows on success, and also after a failure through onCacheClearError, so a
        // scrape is always attempted.
        Disposable observer = observed.subscribe(onLoaded, onError);
        disposables.add(observer);
    }

    public void loadClubs() {
        TaskRunner fetchTask = new TaskRunner(this, 8);
        // The callable runs on a computation thread. Its return value is cast to EventsResult in
        // onSuccess, so it must produce that type.
        Single single = Single.fromCallable(fetchTask).subscribeOn(Schedulers.computation());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        Single observed = single.observeOn(mainThread);
        Consumer<Object> onSuccess = result -> onEventsLoaded((EventsResult) result);
        Consumer<Throwable> onError = this::onEventsError;
        Disposable observer = observed.subscribe(onSuccess, onError);
        disposables.add(observer);
    }

    public static SSLSocketFactory createTrustAllSocketFactory() {
        try {
            SSLContext sslContext = SSLContext.getInstance("TLS");
            // Null key and trust managers make the context use the platform defaults, with a fresh
            // SecureRandom. Any failure to get or set up the TLS context is rethrown as an
            // unchecked RuntimeException.
            sslContext.init(null, null, new java.security.SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create SSL socket factory", e);
        }
    }

    /**
     * Loads the events of one club that was tapped in the strip. The spinner stays on until the
     * Dispatcher (kind 10, holding this fragment and the club) or onClubEventsError handles the
     * result.
     */
    public void loadClubEvents(EventClub club) {
        if (!isAdded() || getContext() == null) return;
        swipeRefresh.setRefreshing(true);

        com.google.firebase.crashlytics.internal.metadata.a_2 fetchTask =
                new com.google.firebase.crashlytics.internal.metadata.a_2(6, this, club);
        Single single = Single.fromCallable(fetchTask).subscribeOn(Schedulers.computation());
        Scheduler mainThread = AndroidSchedulers.mainThread();
        Single observed = single.observeOn(mainThread);
        Dispatcher onSuccess = new Dispatcher(10, this, club);
        Consumer<Throwable> onError = this::onClubEventsError;
        Disposable observer = observed.subscribe(onSuccess, onError);
        disposables.add(observer);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // clear() disposes the pending subscriptions but keeps the container usable, so loads
        // started after a new onCreateView are still tracked. dispose() would instead cancel every
        // later add immediately.
        disposables.clear();
    }

    // -------------------------------------------------------------------------
    // Load results (the screen's callback kinds, written out as methods)
    // -------------------------------------------------------------------------

    /** Filter chips: the first checked chip picks currentFilter, no chip means "all". */
    public final void onFilterChipsChanged(ChipGroup group, List<Integer> checkedIds) {
        // Only the first checked id counts, and an empty list means chip_all. For example,
        // [chip_free] gives "free". An id matching none of the four chips leaves currentFilter
        // unchanged but still re-filters.
        int checkedId = checkedIds.isEmpty() ? R.id.chip_all : checkedIds.get(0);
        if (checkedId == R.id.chip_all) currentFilter = "all";
        else if (checkedId == R.id.chip_free) currentFilter = "free";
        else if (checkedId == R.id.chip_upcoming) currentFilter = "upcoming";
        else if (checkedId == R.id.chip_vitian) currentFilter = "vitian";
        applyFilters();
    }

    /** A failed cache clear is only logged; the hub is scraped all the same. */
    public final void onCacheClearError(Throwable e) {
        // Only logs the error; the scrape still runs.
        Log.e("EventsFragment", "Failed to clear cache: " + e.getMessage());
        loadClubs();
    }

    /**
     * The scraped events and clubs. An empty club list keeps the clubs shown; non-empty events
     * are cached, shown and stamped with the time of this result.
     */
    public final void onEventsLoaded(EventsResult result) {
        // The scrape can finish after the view is gone, so a detached fragment ignores the result.
        if (!isAdded() || getContext() == null) return;
        swipeRefresh.setRefreshing(false);
        // clubs may be null or empty, and in both cases the strip keeps its current clubs. events,
        // by contrast, is read without a null check.
        if (result.clubs != null && !result.clubs.isEmpty()) {
            allClubs = result.clubs;
            clubAdapter.setClubs(result.clubs, club -> loadClubEvents(club));
        }
        if (!result.events.isEmpty()) {
            AppDatabase database = AppDatabase.getInstance(getContext());
            // The cache is rewritten in order: insertAll starts only after deleteAll completes,
            // because of andThen. A failure is only logged, and the list is shown regardless.
            disposables.add(database.eventHubEventDao().deleteAll()
                    .andThen(database.eventHubEventDao().insertAll(result.events))
                    .subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread())
                    .subscribe(() -> { }, error -> Log.e("EventsFragment", "Failed to cache events", error)));
            allEvents = result.events;
            applyFilters();
            // Formats the current time as month abbreviation, two-digit day and 12-hour time with
            // AM/PM. Month names are English whatever the device locale.
            tvLastUpdated.setText("Last updated: " + new SimpleDateFormat("MMM dd, hh:mm a", Locale.ENGLISH).format(new Date()));
            tvLastUpdated.setVisibility(View.VISIBLE);
            Toast.makeText(getContext(), "Found " + result.events.size() + " events", Toast.LENGTH_SHORT).show();
        } else {
            // An empty scrape clears the shown events but leaves the last-updated text as it was.
            allEvents = new ArrayList<>();
            applyFilters();
            Toast.makeText(getContext(), "No events found on EventHub.", Toast.LENGTH_SHORT).show();
        }
    }

    public final void onEventsError(Throwable e) {
        if (!isAdded() || getContext() == null) return;
        // Events and clubs already on screen stay as they are; only the spinner is stopped.
        Log.e("EventsFragment", "Error during scrape: " + e.getClass().getSimpleName() + " - " + e.getMessage());
        swipeRefresh.setRefreshing(false);
        Toast.makeText(getContext(), "Error: " + e.getMessage(), Toast.LENGTH_SHORT).show();
    }

    public final void onClubEventsError(Throwable e) {
        if (!isAdded() || getContext() == null) return;
        swipeRefresh.setRefreshing(false);
        Toast.makeText(getContext(), "Error fetching club events", Toast.LENGTH_SHORT).show();
    }

    // -------------------------------------------------------------------------
    // Filtering & rendering
    // -------------------------------------------------------------------------

    public void applyFilters() {
        // Filtering happens in two stages: currentFilter picks the base list, and then searchQuery
        // narrows it.
        List<EventHubEvent> filtered = new ArrayList<>();

        // Apply category/price/date filters
        List<EventHubEvent> baseList;
        switch (currentFilter) {
            case "vitian":
                baseList = new ArrayList<>();
                for (EventHubEvent e : allEvents) {
                    // Category strings come from parseEvents. "VITian (Free)" is kept, while
                    // "VITian/Non-VITian" and "Non-VITian" are excluded because they contain
                    // "Non-VITian".
                    if (e.category != null
                            && e.category.contains("VITian")
                            && !e.category.contains("Non-VITian")) {
                        baseList.add(e);
                    }
                }
                break;
            case "free":
                baseList = new ArrayList<>();
                for (EventHubEvent e : allEvents) {
                    if (e.isFree) baseList.add(e);
                }
                break;
            case "upcoming":
                baseList = new ArrayList<>();
                for (EventHubEvent e : allEvents) {
                    if (e.isUpcoming()) baseList.add(e);
                }
                break;
            default:
                // A copy, so the adapter never holds allEvents itself.
                baseList = new ArrayList<>(allEvents);
                break;
        }

        // Apply text search filter
        if (searchQuery.isEmpty()) {
            // baseList is always a new list here, so handing it to the adapter never exposes
            // allEvents.
            filtered = baseList;
        } else {
            for (EventHubEvent e : baseList) {
                // An event matches if any of four fields contains the query. For example, "audi"
                // matches the venue "Main Auditorium".
                if ((e.title != null && e.title.toLowerCase().contains(searchQuery)) ||
                    (e.category != null && e.category.toLowerCase().contains(searchQuery)) ||
                    (e.venue != null && e.venue.toLowerCase().contains(searchQuery)) ||
                    (e.clubName != null && e.clubName.toLowerCase().contains(searchQuery))) {
                    filtered.add(e);
                }
            }
        }

        eventAdapter.items = filtered;
        // The whole list is replaced, so the full-change notification is used rather than range
        // updates.
        eventAdapter.notifyDataSetChanged();

        boolean isEmpty = filtered.isEmpty();
        // Exactly one of the empty view and the list is visible.
        emptyState.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        rvEvents.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    // -------------------------------------------------------------------------
    // HTML parsing
    // -------------------------------------------------------------------------

    public static ArrayList<EventHubEvent> parseEvents(Document doc, String hub) {
        // Tries selectors from narrowest to broadest and keeps the first that finds cards. Each
        // card yields at most one event, and unique title|category|date keys remove repeats. Only
        // upcoming events are returned, sorted by date text.
        ArrayList<EventHubEvent> events = new ArrayList<>();
        java.util.Set<String> seen = new java.util.HashSet<>();

        AbstractCollection<Element> section = doc.select("section#events .card, #events .card");
        if (section.isEmpty()) {
            // Fallbacks for other page layouts. The last one takes every .card in the document.
            section = doc.select(".col-lg-4 .card");
        }
        if (section.isEmpty()) {
            section = doc.select(".card");
        }

        for (Element card : section) {
            try {
                // Reads the title from a span in .card-title, or else from h3.card-title. A card
                // with neither is skipped.
                String title = card.select(".card-title span").text().trim();
                if (title.isEmpty()) {
                    title = card.select("h3.card-title").text().trim();
                }
                if (title.isEmpty()) continue;

                // Audience is read from which icon classes are present in the card.
                boolean hasVitian = card.select(".fa-user-check").size() > 0;
                boolean hasAllCampus = card.select(".fa-people-carry-box").size() > 0;
                boolean hasNonVitian = card.select(".fa-user-large").size() > 0;
                String priceSuffix = "";
                // Takes the first div in document order whose full text is wrapped in parentheses,
                // such as "(Free)". A div's text includes its children, so an outer div matches
                // only if all of its text is parenthesized.
                for (Element div : card.select("div")) {
                    String text = div.text().trim();
                    if (text.startsWith("(") && text.endsWith(")")) {
                        priceSuffix = text;
                        break;
                    }
                }
                String category;
                // Checks run in order, so the VITian icon wins over the others. The all-campus
                // icon with "(Free)" gives "VITian/Non-VITian (Free)". No icon with a suffix gives
                // " (Free)" with a leading space, and no icon and no suffix gives "".
                if (hasVitian) category = "VITian" + (priceSuffix.isEmpty() ? "" : " " + priceSuffix);
                else if (hasAllCampus) category = "VITian/Non-VITian" + (priceSuffix.isEmpty() ? "" : " " + priceSuffix);
                else if (hasNonVitian) category = "Non-VITian" + (priceSuffix.isEmpty() ? "" : " " + priceSuffix);
                else category = priceSuffix.isEmpty() ? "" : " " + priceSuffix;

                // Extract date
                Element dateIcon = card.selectFirst(".fa-calendar-days");
                // Uses the whole text of the icon's parent, which is the line the icon sits in. A
                // missing icon gives "".
                String date = dateIcon != null && dateIcon.parent() != null
                        ? dateIcon.parent().text().trim() : "";

                // Extract venue
                Element venueIcon = card.selectFirst(".fa-map-location-dot");
                String venue = venueIcon != null && venueIcon.parent() != null
                        ? venueIcon.parent().text().trim() : "";

                // Extract price
                Element priceIcon = card.selectFirst(".fa-indian-rupee-sign");
                String price = priceIcon != null && priceIcon.parent() != null
                        ? priceIcon.parent().text().trim() : "";
// Extract eid from the event's button
                String eid = "";
                // The eid is the value attribute of the button named eid. Without that button, eid
                // stays "".
                Element eidInput = card.selectFirst("button[name=eid]");
                if (eidInput != null) {
                    eid = eidInput.attr("value");
                }
                // With no eid, the link is the hub's address itself. With eid 42, it is that
                // address + "eventPreview?eid=42".
                String link = eid.isEmpty()
                        ? hub
                        : hub + "eventPreview?eid=" + eid;

                // A second card with the same title, category and date is dropped even if its
                // venue differs.
                String uniqueKey = title + "|" + category + "|" + date;
                if (seen.contains(uniqueKey)) continue;
                seen.add(uniqueKey);

                EventHubEvent event = new EventHubEvent(title, category, date, venue, price, "1", link, "");
                // Only events that EventHubEvent.isUpcoming accepts are kept, although every one
                // seen still enters the dedup set.
                if (event.isUpcoming()) {
                    events.add(event);
                }
            } catch (Exception ignored) {
            }
        }
        // Orders by the date text as a string. date is never null here because a missing date
        // becomes "", and those sort first.
        Collections.sort(events, Comparator.comparing((EventHubEvent event) -> event.date));
        return events;
    }

    /**
     * Carries one scrape's events and clubs from the background callable to onEventsLoaded.
     */
    public static final class EventsResult {
        public final List<EventHubEvent> events;
        public final List<EventClub> clubs;

        public EventsResult(ArrayList<EventHubEvent> events, ArrayList<EventClub> clubs) {
            this.events = events;
            this.clubs = clubs;
        }
    }
}
