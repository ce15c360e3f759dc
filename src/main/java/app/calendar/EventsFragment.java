/*
 * Shows events read from an event hub web page, with a row of clubs, category chips and a search
 * box that narrow the list. onCreateView binds the views and starts loadCachedEvents, which clears
 * the cached event table; if that clear fails, it scrapes the hub through refreshEvents. Scraping
 * runs on the io scheduler, where snapshotOf and parseEvents turn the page into an EventsSnapshot
 * that onSnapshot receives on the main thread. onSnapshot stores the events, writes them back to
 * the cache and calls applyFilters, which renders them using the shared categoryFilter and
 * searchQuery state. Each subscription goes into disposables, which onDestroyView clears.
 */
package app.calendar;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.callbacks.CallbackDispatcher;
import app.listeners.ClickActionListener;
import app.ui.ClubAdapter;
import app.ui.EventHubAdapter;

import com.google.android.material.chip.ChipGroup;
import com.google.android.material.textfield.TextInputEditText;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.models.EventClub;
import com.mitavan.studentcc.models.EventHubEvent;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;

import tk.fenrenix.vtopchennai.R;

public class EventsFragment extends Fragment {

    public static final int ZERO;

    /**
     * Holds each subscription started here so that onDestroyView can cancel all of them at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Full, unfiltered result of the last scrape; applyFilters copies from it and never changes
     * it, so switching chips or clearing the search brings events back.
     */
    public List<EventHubEvent> events = new ArrayList<>();
    /**
     * Stays null until a snapshot arrives with at least one club.
     */
    public List<EventClub> clubs;

    public EventHubAdapter eventsAdapter;
    public ClubAdapter clubsAdapter;
    /**
     * One of "all", "free", "upcoming" or "vitian", set by onFilterChanged; any other value makes
     * applyFilters show every event.
     */
    public String categoryFilter = "all";
    /**
     * An empty query turns the search step in applyFilters off.
     */
    public String searchQuery = "";

    public RecyclerView eventsRecycler;
    public RecyclerView clubsRecycler;
    public ChipGroup filterChips;
    public LinearLayout emptyState;
    public TextView lastUpdatedText;
    public SwipeRefreshLayout refreshLayout;
    public ImageButton backButton;
    public TextInputEditText searchEditText;

    static {
        ZERO = 0;
        TimeUnit.HOURS.toMillis(1L);
    }

    public EventsFragment() {
        new ArrayList<>();
    }

    // Narrows the events by the selected category chip, then by the search query
    public final void applyFilters() {
        List<EventHubEvent> filtered;
        String str = this.categoryFilter;
        switch (str) {
            case "vitian":
                filtered = new ArrayList<>();
                for (EventHubEvent event : this.events) {
                    // A category built by parseEvents such as "VITian (Technical)" passes, while
                    // "VITian/Non-VITian (Technical)" also contains "VITian" and is excluded only
                    // by the second test.
                    if (event.category != null && event.category.contains("VITian") && !event.category.contains("Non-VITian")) {
                        filtered.add(event);
                    }
                }
                break;
            case "free":
                filtered = new ArrayList<>();
                for (EventHubEvent event2 : this.events) {
                    if (event2.isFree) {
                        filtered.add(event2);
                    }
                }
                break;
            case "upcoming":
                filtered = new ArrayList<>();
                for (EventHubEvent event3 : this.events) {
                    if (event3.isUpcoming()) {
                        filtered.add(event3);
                    }
                }
                break;
            default:
                // A copy, so the adapter never holds the events list itself and later filtering
                // cannot alter it.
                filtered = new ArrayList<>(this.events);
                break;
        }
        if (!this.searchQuery.isEmpty()) {
            ArrayList arrayList = new ArrayList();
            for (EventHubEvent event4 : filtered) {
                // Fields are lower-cased before matching, as the query is (QueryTextWatcher). A hit
                // in any one field keeps the event.
                if ((event4.title != null && event4.title.toLowerCase().contains(this.searchQuery)) || ((event4.category != null && event4.category.toLowerCase().contains(this.searchQuery)) || ((event4.venue != null && event4.venue.toLowerCase().contains(this.searchQuery)) || (event4.clubName != null && event4.clubName.toLowerCase().contains(this.searchQuery))))) {
                    arrayList.add(event4);
                }
            }
            filtered = arrayList;
        }
        // The adapter gets the new list outright and redraws every row; nothing is diffed.
        this.eventsAdapter.items = filtered;
        this.eventsAdapter.notifyDataSetChanged();
        boolean isEmpty = filtered.isEmpty();
        // Exactly one of the empty message and the list is shown.
        this.emptyState.setVisibility(isEmpty ? View.VISIBLE : View.GONE);
        this.eventsRecycler.setVisibility(isEmpty ? View.GONE : View.VISIBLE);
    }

    /**
     * Shows the spinner and loads one club's events off the main thread, handing the result on the
     * main thread to the CallbackDispatcher built with this fragment and the club. A failure stops
     * the spinner and shows a toast through onClubEventsError. Nothing starts if the fragment is
     * detached.
     */
    public final void loadClubEvents(EventClub club) {
        if (isAdded() && getContext() != null) {
            refreshLayout.setRefreshing(true);
            Single upstream = Single.fromCallable(
                new com.google.firebase.crashlytics.internal.metadata.a_2(6, this, club)
            ).subscribeOn(Schedulers.io());
            Single<List<EventHubEvent>> single = upstream.observeOn(AndroidSchedulers.mainThread());
            CallbackDispatcher callbackDispatcher = new CallbackDispatcher(9, this, club);
            Disposable observer = single.subscribe(
                callbackDispatcher,
                this::onClubEventsError
            );
            this.disposables.add(observer);
        }
    }

    /**
     * The work started here deletes every row of the cached event table on the io scheduler.
     * Completion goes to ActionRunnable on the main thread, and a failed delete goes to
     * onCacheClearError. Both the first load and pull-to-refresh come through here.
     */
    public final void loadCachedEvents() {
        if (isAdded() && getContext() != null) {
            refreshLayout.setRefreshing(true);
            Completable queryBuilder = AppDatabase.getInstance(getContext()).eventHubEventDao().deleteAll().subscribeOn(Schedulers.io());
            Completable completable = queryBuilder.observeOn(
                AndroidSchedulers.mainThread()
            );
            Disposable observer = completable.subscribe(
                new ActionRunnable(this, 1),
                this::onCacheClearError
            );
            this.disposables.add(observer);
        }
    }

    /**
     * Scrapes the hub on the io scheduler and delivers the snapshot or the failure on the main
     * thread to onSnapshot or onRefreshError. It does not show the spinner itself;
     * loadCachedEvents turns it on before reaching here.
     */
    public final void refreshEvents() {
        Single<EventsSnapshot> upstream = Single.fromCallable(
            this::scrapeHub
        ).subscribeOn(Schedulers.io());
        Single<EventsSnapshot> single = upstream.observeOn(AndroidSchedulers.mainThread());
        Disposable observer = single.subscribe(
            this::onSnapshot,
            this::onRefreshError
        );
        this.disposables.add(observer);
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle bundle) {
        View view = inflater.inflate(R.layout.fragment_events_hub, container, false);
        this.eventsRecycler = (RecyclerView) view.findViewById(R.id.events_recycler_view);
        this.clubsRecycler = (RecyclerView) view.findViewById(R.id.rv_clubs);
        this.refreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipe_refresh);
        this.emptyState = (LinearLayout) view.findViewById(R.id.empty_state);
        this.filterChips = (ChipGroup) view.findViewById(R.id.filter_chips);
        this.lastUpdatedText = (TextView) view.findViewById(R.id.last_updated_text);
        this.backButton = (ImageButton) view.findViewById(R.id.back_button);
        this.searchEditText = (TextInputEditText) view.findViewById(R.id.search_edit_text);
        // The adapters are attached before loadCachedEvents runs, because applyFilters writes
        // straight into eventsAdapter and toggles the empty-state views.
        this.eventsAdapter = new EventHubAdapter();
        this.eventsRecycler.setLayoutManager(new LinearLayoutManager(requireContext()));
        this.eventsRecycler.setAdapter(this.eventsAdapter);
        this.clubsAdapter = new ClubAdapter();
        // Orientation 0 is horizontal, so the clubs scroll sideways as one row.
        this.clubsRecycler.setLayoutManager(new LinearLayoutManager(requireContext(), 0, false));
        this.clubsRecycler.setAdapter(this.clubsAdapter);
        // Starts with no clubs. A club whose id is "0" reloads the whole hub through
        // loadCachedEvents, and any other club loads only its own events. onSnapshot installs the
        // same routing when clubs arrive.
        this.clubsAdapter.setClubs(new ArrayList(), club -> { if ("0".equals(club.id)) loadCachedEvents(); else loadClubEvents(club); });
        // Pull-to-refresh takes the same path as the first load, clearing the cache first.
        this.refreshLayout.setOnRefreshListener(this::loadCachedEvents);
        this.refreshLayout.setColorSchemeResources(R.color.colorPrimary, R.color.instructional_indicator, R.color.event_indicator);
        this.filterChips.setOnCheckedStateChangeListener(this::onFilterChanged);
        this.backButton.setOnClickListener(new ClickActionListener(this, 5));
        this.searchEditText.addTextChangedListener(new QueryTextWatcher(this));
        loadCachedEvents();
        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // Cancels pending scrapes, cache writes and club loads so their callbacks do not reach
        // views that are gone; clear, unlike dispose, keeps the container usable if the view is
        // created again.
        this.disposables.clear();
    }

    // The hub's base address: the setting "events_hub_base_url" (app preferences), by default the hub itself.
    public static String hubUrl(Context context) {
        return AppHelper.getAppPrefs(context).getString("events_hub_base_url", "https://eventhubcc.vit.ac.in/EventHub/");
    }

    // The hub page, fetched on the io scheduler.
    private EventsSnapshot scrapeHub() throws java.io.IOException {
        String hub = hubUrl(requireContext());
        // The 15 second timeout bounds the request, and ignoreContentType lets Jsoup parse the
        // body whatever content type the server sends. An IOException, or the RuntimeException
        // from createSslSocketFactory, becomes an error of the Single and reaches onRefreshError.
        return snapshotOf(Jsoup.connect(hub)
                .timeout(15000)
                .userAgent("Mozilla/5.0 (Linux; Android 10; SM-G975F) AppleWebKit/537.36")
                .sslSocketFactory(createSslSocketFactory())
                .ignoreContentType(true)
                .get(), hub);
    }

    // The hub page's upcoming event cards and the club options of its club picker (value "0" and
    // the "Select" prompt are not clubs).
    public static EventsSnapshot snapshotOf(Document doc, String hub) {
        // The int argument only selects the constructor that builds an empty holder.
        EventsSnapshot snapshot = new EventsSnapshot(0);
        snapshot.events = parseEvents(doc, hub);
        snapshot.clubs = new ArrayList<>();
        // Options are read in page order, so the clubs appear in the order the picker lists them.
        for (Element option : doc.select("select#id option")) {
            String value = option.attr("value");
            String text = option.text();
            if (!value.isEmpty() && !"0".equals(value) && !"Select".equals(text)) snapshot.clubs.add(new EventClub(value, text));
        }
        return snapshot;
    }

    // A fresh hub snapshot: the clubs (an empty list keeps the shown ones), the events, which also
    // replace the cached copy, and the time of the update.
    public final void onSnapshot(EventsSnapshot result) {
        // A result arriving after the fragment is detached is dropped without touching any view.
        if (!isAdded() || getContext() == null) return;
        refreshLayout.setRefreshing(false);
        if (result.clubs != null && !result.clubs.isEmpty()) {
            clubs = result.clubs;
            clubsAdapter.setClubs(clubs, club -> { if ("0".equals(club.id)) loadCachedEvents(); else loadClubEvents(club); });
        }
        // A null event list counts as no events, so the empty state shows.
        events = result.events != null ? result.events : new ArrayList<>();
        applyFilters();
        // With no events, the cache is not rewritten and the timestamp keeps its old value.
        if (!events.isEmpty()) {
            AppDatabase db = AppDatabase.getInstance(requireContext());
            // The old rows are removed before the new ones are inserted, all on the io scheduler.
            // Nothing observes completion, and a failure is only logged.
            disposables.add(db.eventHubEventDao().deleteAll().andThen(db.eventHubEventDao().insertAll(events))
                    .subscribeOn(Schedulers.io())
                    .subscribe(() -> { }, error -> Log.w("EventsFragment", "Failed to cache events", error)));
            // The timestamp uses English month abbreviations and a 12-hour clock with AM/PM,
            // whatever the device locale.
            lastUpdatedText.setText("Last updated: " + new SimpleDateFormat("MMM dd, hh:mm a", Locale.ENGLISH).format(new Date()));
            lastUpdatedText.setVisibility(View.VISIBLE);
        }
        Toast.makeText(requireContext(), events.isEmpty() ? "No events found on EventHub." : "Found " + events.size() + " events", Toast.LENGTH_SHORT).show();
    }

    private void onRefreshError(Throwable error) {
        if (!isAdded() || getContext() == null) return;
        Log.e("EventsFragment", "Error during scrape: " + error.getClass().getSimpleName() + " - " + error.getMessage());
        // The spinner is stopped here because onSnapshot will not run for this attempt.
        refreshLayout.setRefreshing(false);
        Toast.makeText(requireContext(), "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    // A failed cache clear is only logged; the hub is scraped anyway.
    private void onCacheClearError(Throwable error) {
        Log.e("EventsFragment", "Failed to clear cache: " + error.getMessage());
        refreshEvents();
    }

    private void onClubEventsError(Throwable error) {
        if (!isAdded() || getContext() == null) return;
        refreshLayout.setRefreshing(false);
        Toast.makeText(requireContext(), "Error fetching club events", Toast.LENGTH_SHORT).show();
    }

    // The first checked chip picks the category; no chip checked means "all".
    private void onFilterChanged(ChipGroup group, List<Integer> checkedIds) {
        int id = checkedIds.isEmpty() ? R.id.chip_all : checkedIds.get(0);
        if (id == R.id.chip_all) categoryFilter = "all";
        else if (id == R.id.chip_free) categoryFilter = "free";
        else if (id == R.id.chip_upcoming) categoryFilter = "upcoming";
        else if (id == R.id.chip_vitian) categoryFilter = "vitian";
        // An id matching none of the four chips leaves categoryFilter unchanged, yet the list is
        // still redrawn.
        applyFilters();
    }

    /**
     * Result of one scrape, passed from the io thread to onSnapshot; either list may be null,
     * which onSnapshot handles.
     */
    public static final class EventsSnapshot {
        public List<EventHubEvent> events;
        public List<EventClub> clubs;

        public EventsSnapshot() {
            throw null;
        }

        public EventsSnapshot(int i) {}
    }

    /**
     * Any failure to get or initialise the TLS context is rethrown as a RuntimeException.
     */
    public static SSLSocketFactory createSslSocketFactory() {
        try {
            SSLContext sc = SSLContext.getInstance("TLS");
            // Default trust managers verify the server certificate chain
            sc.init(null, null, new SecureRandom());
            return sc.getSocketFactory();
        } catch (Exception e) {
            throw new RuntimeException("Failed to create SSL socket factory", e);
        }
    }

    // Reads the event cards of the hub page, keeping upcoming ones and skipping duplicates by title, category and date
    public static ArrayList parseEvents(Document doc, String hub) {
        ArrayList result = new ArrayList();
        HashSet seen = new HashSet();
        // Card lookup falls back through three selectors, each tried only if the one before found
        // nothing: cards in the events section, then cards in .col-lg-4 columns, then every .card
        // on the page.
        AbstractCollection<Element> cards = doc.select("section#events .card, #events .card");
        if (cards.isEmpty()) {
            cards = doc.select(".col-lg-4 .card");
        }
        if (cards.isEmpty()) {
            cards = doc.select(".card");
        }
        for (Element element : cards) {
            try {
                // The title comes from a span inside .card-title, or else from h3.card-title; a
                // card with no title at all is skipped.
                String title = element.select(".card-title span").text().trim();
                if (title.isEmpty()) {
                    title = element.select("h3.card-title").text().trim();
                }
                if (!title.isEmpty()) {
                    String audience = "";
                    int userCheckCount = element.select(".fa-user-check").size();

                    String publicAudience;
                    // Icons set the audience in this order: user-check gives "VITian",
                    // people-carry-box gives "VITian/Non-VITian", user-large gives "Non-VITian",
                    // and no icon gives an empty string.
                    if (userCheckCount > 0) {
                        publicAudience = "VITian";
                    } else {
                        publicAudience = element.select(".fa-people-carry-box").size() > 0
                        	? "VITian/Non-VITian"
                        	: element.select(".fa-user-large").size() > 0
                        		? "Non-VITian" : "";
                    }

                    // The category group is the first div whose text is wrapped in parentheses
                    Iterator divIterator = element.select("div").iterator();
                    String categoryGroup = "";
                    while (true) {
                        if (divIterator.hasNext()) {
                            String divText = ((Element) divIterator.next()).text().trim();
                            if (divText.startsWith("(") && divText.endsWith(")")) {
                                categoryGroup = divText;
                                break;
                            }
                        } else {
                            break;
                        }
                    }

                    StringBuilder sb = new StringBuilder();
                    // Example: a user-check icon and a div reading "(Technical)" give "VITian
                    // (Technical)". Without such a div the audience is just "VITian", and with
                    // neither it is empty.
                    sb.append(publicAudience).append(categoryGroup.isEmpty() ? "" : " " + categoryGroup);
                    audience = sb.toString();

                    // Date, venue and price are the text of the element holding the matching icon
                    String dateText = "";
                    Element dateIcon = element.selectFirst(".fa-calendar-days");
                    if (dateIcon != null) {
                        if (dateIcon.parent() != null) {
                            // The parent's text picks up the label next to the icon. Date, venue
                            // and price each stay empty when their icon is missing.
                            dateText = dateIcon.parent().text().trim();
                        }
                    }

                    String venue = "";
                    Element locIcon = element.selectFirst(".fa-map-location-dot");
                    if (locIcon != null) {
                        if (locIcon.parent() != null) {
                            venue = locIcon.parent().text().trim();
                        }
                    }

                    String priceText = "";
                    Element priceIcon = element.selectFirst(".fa-indian-rupee-sign");
                    if (priceIcon != null) {
                        if (priceIcon.parent() != null) {
                            priceText = priceIcon.parent().text().trim();
                        }
                    }

                    String eid = "";
                    Element eidBtn = element.selectFirst("button[name=eid]");
                    if (eidBtn != null) {
                        eid = eidBtn.attr("value");
                    }

                    // With an event id, the link is the hub address followed by
                    // "eventPreview?eid=", so eid "42" ends in "eventPreview?eid=42" and the base
                    // address needs its trailing slash. Without an id, the link is the hub page
                    // itself.
                    String link = eid.isEmpty()
                    	? hub
                    	: hub + "eventPreview?eid=" + eid;

                    // Repeated cards collapse to one: the key joins title, audience and date with
                    // "|". The key is recorded before the upcoming test, so a repeat of a past
                    // event is skipped too.
                    String key = title + "|" + audience + "|" + dateText;
                    if (!seen.contains(key)) {
                        seen.add(key);

                        EventHubEvent evt = new EventHubEvent(
                            title, audience, dateText, venue, priceText, "1", link, ""
                        );

                        // Only events whose isUpcoming() holds are kept, so past events never
                        // reach the list or the cache.
                        if (evt.isUpcoming()) {
                            result.add(evt);
                        }
                    }
                }
            } catch (Exception e) {
                // Cards that do not match the expected layout are skipped
            }
        }
        // The result is ordered by the events' date field, using that field's natural ordering.
        Collections.sort(result, Comparator.comparing((EventHubEvent event) -> event.date));
        return result;
    }

}
