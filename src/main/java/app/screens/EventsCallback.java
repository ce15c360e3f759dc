/*
 * Holds the callbacks for EventsHubFragment in one object whose integer id, fixed at construction,
 * picks what accept does. Pull-to-refresh calls refreshEvents, and chip changes set currentFilter
 * and then applyFilters, both regardless of the id. In accept, id 1 logs a cache-clear failure and
 * starts scrapeEvents anyway, id 4 applies a scrape result, id 5 reports a scrape error, and any
 * other id reports a club-events failure. The scrape-result path stores clubs and events on the
 * fragment, writes the events to the database and updates the screen.
 */
package app.screens;

import android.content.Context;
import android.util.Log;
import android.view.View;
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

import app.marks.ClubAdapter;

import tk.fenrenix.vtopchennai.R;

public final class EventsCallback implements SwipeRefreshLayout.OnRefreshListener, h9.d_2,
        ChipGroup.OnCheckedStateChangeListener, ClubAdapter.RefreshListener {
    /**
     * Chooses the branch in accept; refresh and chip callbacks ignore it.
     */
    public final int callbackId;
    public final EventsHubFragment fragment;

    public EventsCallback(EventsHubFragment eventsHubFragment, int i) {
        this.callbackId = i;
        this.fragment = eventsHubFragment;
    }

    @Override
    public final void onRefresh() {
        fragment.refreshEvents();
    }

    @Override
    public final void onCheckedChanged(ChipGroup group, List<Integer> checkedIds) {
        EventsHubFragment eventsHubFragment = this.fragment;
        // Only the first checked chip is used, and an empty selection means "all". An unrecognised
        // chip id leaves currentFilter as it was, but applyFilters still runs.
        if (!checkedIds.isEmpty()) {
            int checkedId = checkedIds.get(0);
            if (checkedId != R.id.chip_all) {
                if (checkedId == R.id.chip_free) {
                    eventsHubFragment.currentFilter = "free";
                } else if (checkedId == R.id.chip_upcoming) {
                    eventsHubFragment.currentFilter = "upcoming";
                } else if (checkedId == R.id.chip_vitian) {
                    eventsHubFragment.currentFilter = "vitian";
                }
            } else {
                eventsHubFragment.currentFilter = "all";
            }
        } else {
            eventsHubFragment.currentFilter = "all";
        }
        eventsHubFragment.applyFilters();
    }

    @Override
    public final void accept(Object o) {
        int id = this.callbackId;
        EventsHubFragment eventsHubFragment = this.fragment;
        switch (id) {
            case 1: {
                Throwable e = (Throwable) o;
                // A failed cache clear does not stop the refresh: scraping still starts.
                Log.e("EventsFragment", "Failed to clear cache: " + e.getMessage());
                eventsHubFragment.scrapeEvents();
                return;
            }
            case 4: {
                EventsHubFragment.ScrapeResult result = (EventsHubFragment.ScrapeResult) o;
                // A result that arrives after the fragment is detached or has lost its context is
                // dropped without touching any views.
                if (eventsHubFragment.isAdded() && eventsHubFragment.getContext() != null) {
                    result.events.size();
                    eventsHubFragment.swipeRefreshLayout.setRefreshing(false);
                    List<EventClub> clubs = result.clubs;
                    // Clubs are replaced only by a non-empty list, so a scrape without clubs keeps
                    // the previous ones. The new adapter listener is created with id 7.
                    if (clubs != null && !clubs.isEmpty()) {
                        eventsHubFragment.clubs = clubs;
                        eventsHubFragment.clubAdapter.setClubs(clubs, new EventsCallback(eventsHubFragment, 7));
                    }
                    List events = result.events;
                    Context context;
                    String message;
                    if (!events.isEmpty()) {
                        if (eventsHubFragment.isAdded() && eventsHubFragment.getContext() != null) {
                            // Replace the cached events with the freshly scraped ones
                            m9.h_2 replaceEvents = AppDatabase.getInstance(eventsHubFragment.getContext()).eventDao()
                                    .deleteAll()
                                    .b(AppDatabase.getInstance(eventsHubFragment.getContext()).eventDao()
                                            .insertAll(events))
                                    .h(z9.a_2.b);
                            e9.m_2 mainThread = d9.b_2.a();
                            e9.a_2 observed = new m9.f_2(replaceEvents, mainThread);
                            l9.d_2 observer = new l9.d_2(throwable -> {
                            }, () -> {
                            });
                            // The write is subscribed and kept in the fragment's disposables; its
                            // completion and error callbacks do nothing.
                            observed.a(observer);
                            eventsHubFragment.disposables.b(observer);
                        }
                        // The in-memory list and filters are updated at once, without waiting for
                        // the database write to finish.
                        eventsHubFragment.events = events;
                        eventsHubFragment.applyFilters();
                        long currentTimeMillis = System.currentTimeMillis();
                        if (eventsHubFragment.lastUpdatedText != null) {
                            // Formats the refresh time with an English abbreviated month, day,
                            // 12-hour time and AM/PM marker. The label is shown only if the
                            // fragment has one.
                            String updatedAt = new SimpleDateFormat("MMM dd, hh:mm a", Locale.ENGLISH)
                                    .format(new Date(currentTimeMillis));
                            eventsHubFragment.lastUpdatedText.setText("Last updated: " + updatedAt);
                            eventsHubFragment.lastUpdatedText.setVisibility(View.VISIBLE);
                        }
                        context = eventsHubFragment.getContext();
                        // For example, 12 scraped events produce "Found 12 events".
                        message = "Found " + events.size() + " events";
                    } else {
                        Log.w("EventsFragment", "No events found - showing empty state");
                        eventsHubFragment.events = new ArrayList<>();
                        eventsHubFragment.applyFilters();
                        // Set after applyFilters, so the empty view and hidden list hold whatever
                        // that call chose.
                        eventsHubFragment.emptyView.setVisibility(View.VISIBLE);
                        eventsHubFragment.eventsRecycler.setVisibility(View.GONE);
                        context = eventsHubFragment.getContext();
                        message = "No events found on EventHub.";
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
                }
                return;
            }
            case 5: {
                Throwable e = (Throwable) o;
                if (eventsHubFragment.isAdded() && eventsHubFragment.getContext() != null) {
                    Log.e("EventsFragment",
                            "Error during scrape: " + e.getClass().getSimpleName() + " - " + e.getMessage());
                    eventsHubFragment.swipeRefreshLayout.setRefreshing(false);
                    String errorMessage = e.getMessage();
                    // String concatenation turns a null message into "Error: null".
                    Toast.makeText(eventsHubFragment.getContext(), "Error: " + errorMessage, Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                return;
            }
            default: {
                Throwable e = (Throwable) o;
                // Like the other error branches, this does nothing once the fragment is detached;
                // otherwise it stops the refresh spinner before the toast.
                if (eventsHubFragment.isAdded() && eventsHubFragment.getContext() != null) {
                    eventsHubFragment.swipeRefreshLayout.setRefreshing(false);
                    Toast.makeText(eventsHubFragment.getContext(), "Error fetching club events",
                            Toast.LENGTH_SHORT).show();
                    e.printStackTrace();
                }
                return;
            }
        }
    }
}
