/*
 * Gathers several EventsFragment callbacks in one class, with type choosing the behaviour:
 * swipe-to-refresh, chip filter changes, and consumers for a scrape result and for errors. A
 * successful scrape updates the club list and replaces the stored events with the new ones. It
 * then keeps the events on the fragment and reapplies the current filter. Failures stop the
 * refresh spinner and report by toast and log. Most consumers first check that the fragment is
 * still added with a context, since results can arrive after it has left the screen. An instance
 * of type 7 is passed to the club adapter as its selection listener.
 */
package app.home;

import android.util.Log;
import android.widget.Toast;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.chip.ChipGroup;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.EventClub;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import h4.d_2;
import screens.EventClubAdapter;
import tk.fenrenix.vtopchennai.R;

public final class EventsFragmentCallbacks implements SwipeRefreshLayout.f_2, EventClubAdapter.OnClubSelectedListener, ChipGroup.OnCheckedStateChangeListener, d_2 {
    // Selects which callback this instance performs
    public final int type;
    public final EventsFragment fragment;

    public EventsFragmentCallbacks(EventsFragment eventsFragment, int type) {
        this.type = type;
        this.fragment = eventsFragment;
    }

    @Override // h4.d_2
    public final void accept(Object obj) {
        // Only types 3, 4 and 5 have their own branches; every other type, including 7, treats the
        // value as a fetch error.
        switch (this.type) {
            // Type 3 handles a failed cache clear: the error is logged and events are loaded
            // anyway, so a failed clear doesn't block showing data.
            case 3:
                Throwable cacheError = (Throwable) obj;
                int i = EventsFragment.DEFAULT_FLAG;
                EventsFragment cacheFragment = this.fragment;
                cacheFragment.getClass();
                Log.e("EventsFragment", "Failed to clear cache: " + cacheError.getMessage());
                cacheFragment.loadEvents();
                return;
            case 4:
                EventsFragment.ScrapeResult result = (EventsFragment.ScrapeResult) obj;
                int i2 = EventsFragment.DEFAULT_FLAG;
                EventsFragment resultFragment = this.fragment;
                // A result that arrives after the fragment was removed is dropped entirely,
                // including stopping the refresh spinner.
                if (resultFragment.isAdded() && resultFragment.getContext() != null) {
                    result.events.size();
                    resultFragment.swipeRefreshLayout.setRefreshing(false);
                    List<EventClub> clubs = result.clubs;
                    // A null or empty club list keeps the clubs already shown rather than clearing
                    // them.
                    if (clubs != null && !clubs.isEmpty()) {
                        resultFragment.clubs = clubs;
                        resultFragment.clubAdapter.setClubs(clubs, new EventsFragmentCallbacks(resultFragment, 7));
                    }
                    List events = result.events;
                    // events is not checked for null, so every scrape result must carry a list,
                    // even an empty one.
                    if (!events.isEmpty()) {
                        if (resultFragment.isAdded() && resultFragment.getContext() != null) {
                            // Replace the cached events in the database
                            m4.g_2 source = AppDatabase.getInstance(resultFragment.getContext()).eventDao().clearAll()
                                    .b(AppDatabase.getInstance(resultFragment.getContext()).eventDao().insertAll(events)).g(A4.a_2.c);
                            e4.p_2 mainScheduler = d4.a_2.a();
                            e4.b_2 observed = new m4.f_2(source, mainScheduler);
                            StaticCleanupTask onComplete = new StaticCleanupTask(0);
                            com.google.firebase.inappmessaging.internal.i_2 onError = new com.google.firebase.inappmessaging.internal.i_2(26);
                            l4.e_2 observer = new l4.e_2(onComplete, onError);
                            observed.a(observer);
                            // The observer is added to the fragment's disposables, tying the
                            // database write to the fragment's own set of subscriptions.
                            resultFragment.disposables.c(observer);
                        }
                        // The in-memory list is replaced right away; nothing here waits for the
                        // database write to finish.
                        resultFragment.events = events;
                        resultFragment.applyFilter();
                        long currentTimeMillis = System.currentTimeMillis();
                        if (resultFragment.lastUpdatedText != null) {
                            // hh with a gives a 12-hour clock, so an afternoon time reads like
                            // "02:05 PM"; Locale.ENGLISH keeps month names and AM/PM in English on
                            // any device locale.
                            resultFragment.lastUpdatedText.setText("Last updated: " + new SimpleDateFormat("MMM dd, hh:mm a", Locale.ENGLISH).format(new Date(currentTimeMillis)));
                            resultFragment.lastUpdatedText.setVisibility(0);
                        }
                        Toast.makeText(resultFragment.getContext(), "Found " + events.size() + " events", 0).show();
                        return;
                    }
                    Log.w("EventsFragment", "No events found - showing empty state");
                    // An empty scrape still clears the events shown on screen, but the database is
                    // left as it was because clearAll only runs in the non-empty branch.
                    resultFragment.events = new ArrayList<>();
                    resultFragment.applyFilter();
                    // These visibility calls come after applyFilter, so they take precedence over
                    // any visibility applyFilter sets.
                    resultFragment.emptyStateView.setVisibility(0);
                    resultFragment.eventsRecyclerView.setVisibility(8);
                    Toast.makeText(resultFragment.getContext(), "No events found on EventHub.", 0).show();
                    return;
                }
                return;
            case 5:
                Throwable scrapeError = (Throwable) obj;
                int i3 = EventsFragment.DEFAULT_FLAG;
                EventsFragment scrapeFragment = this.fragment;
                // Type 5 logs the exception's simple class name together with its message, then
                // stops the spinner and toasts the message.
                if (scrapeFragment.isAdded() && scrapeFragment.getContext() != null) {
                    Log.e("EventsFragment", "Error during scrape: " + scrapeError.getClass().getSimpleName() + " - " + scrapeError.getMessage());
                    scrapeFragment.swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(scrapeFragment.getContext(), "Error: " + scrapeError.getMessage(), 0).show();
                    scrapeError.printStackTrace();
                    return;
                }
                return;
            default:
                Throwable fetchError = (Throwable) obj;
                int i4 = EventsFragment.DEFAULT_FLAG;
                EventsFragment fetchFragment = this.fragment;
                // The default path handles a fetch error: it stops the spinner and shows a fixed
                // toast, without logging the exception's class name.
                if (fetchFragment.isAdded() && fetchFragment.getContext() != null) {
                    fetchFragment.swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(fetchFragment.getContext(), "Error fetching club events", 0).show();
                    fetchError.printStackTrace();
                    return;
                }
                return;
        }
    }

    @Override // com.google.android.material.chip.ChipGroup.OnCheckedStateChangeListener
    public final void onCheckedChanged(ChipGroup chipGroup, List list) {
        int i = EventsFragment.DEFAULT_FLAG;
        EventsFragment eventsFragment = this.fragment;
        eventsFragment.getClass();
        // Only the first checked id is used, and no selection means "all".
        if (list.isEmpty()) {
            eventsFragment.currentFilter = "all";
        } else {
            int intValue = ((Integer) list.get(0)).intValue();
            if (intValue == R.id.chip_all) {
                eventsFragment.currentFilter = "all";
            } else if (intValue == R.id.chip_upcoming) {
                eventsFragment.currentFilter = "upcoming";
            } else if (intValue == R.id.chip_free) {
                eventsFragment.currentFilter = "free";
            } else if (intValue == R.id.chip_vitian) {
                eventsFragment.currentFilter = "vitian";
            }
        }
        // An id that matches none of the four chips leaves currentFilter as it was, but the filter
        // is still reapplied.
        eventsFragment.applyFilter();
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.f_2
    public final void a() {
        int i = EventsFragment.DEFAULT_FLAG;
        // The swipe gesture only starts refreshEvents; the result and error consumers above stop
        // the spinner later.
        this.fragment.refreshEvents();
    }
}
