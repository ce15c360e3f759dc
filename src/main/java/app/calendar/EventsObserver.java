/*
 * Receives the event list from a single-result source and fills the fragment's RecyclerView with a
 * new EventAdapter. An empty list shows state 4 with no message, and a failure shows state 1 with
 * the error's localized text.
 */
package app.calendar;

import androidx.recyclerview.widget.RecyclerView;

import app.ui.EventAdapter;

import java.util.List;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

/**
 * Fills the event list from a single result. The subscription handle passed to onSubscribe is
 * ignored.
 */
public final class EventsObserver implements SingleObserver<Object> {
    public final EventListFragment fragment;

    public EventsObserver(EventListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onSuccess(Object value) {
        List list = (List) value;
        if (list.size() == 0) {
            EventListFragment.showState(this.fragment, 4, null);
            return;
        }
        RecyclerView recyclerView = this.fragment.recyclerView;
        EventAdapter eventAdapter = new EventAdapter();
        // The adapter keeps the received list object itself, and a value that is not a List fails
        // the cast above.
        eventAdapter.events = list;
        recyclerView.setAdapter(eventAdapter);
    }

    @Override
    public final void onError(Throwable error) {
        EventListFragment.showState(this.fragment, 1, "Error: " + error.getLocalizedMessage());
    }
}
