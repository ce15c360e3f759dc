/*
 * Builds the spotlight list that EventListFragment shows: the stored items come first, followed by
 * fresh copies of the static SpotlightAnnouncements entries. An empty merged list shows state 4
 * and an error shows state 1 with its message. After the adapter is set, the stored items are
 * marked read on a background scheduler.
 */
package app.calendar;

import com.mitavan.studentcc.helpers.SpotlightAnnouncements;
import com.mitavan.studentcc.interfaces.SpotlightDao;
import com.mitavan.studentcc.models.Spotlight;

import app.ui.SpotlightAdapter;

import java.util.ArrayList;
import java.util.List;

import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class SpotlightMergeObserver implements SingleObserver<Object> {
    public final EventListFragment fragment;
    public final SpotlightDao dao;

    public SpotlightMergeObserver(EventListFragment eventListFragment, SpotlightDao spotlightDao) {
        this.fragment = eventListFragment;
        this.dao = spotlightDao;
    }

    @Override
    public final void onSubscribe(Disposable disposable) {
    }

    @Override
    public final void onSuccess(Object value) {
        List list = (List) value;
        ArrayList merged = new ArrayList(list);
        ArrayList copies = new ArrayList(SpotlightAnnouncements.ANNOUNCEMENTS.size());
        // Each announcement is copied field by field into a new Spotlight, so the adapter never
        // holds the shared static objects, and changes to its items leave ANNOUNCEMENTS untouched.
        for (Spotlight spotlight : SpotlightAnnouncements.ANNOUNCEMENTS) {
            Spotlight copy = new Spotlight();
            copy.id = spotlight.id;
            copy.category = spotlight.category;
            copy.announcement = spotlight.announcement;
            copy.link = spotlight.link;
            copy.isRead = spotlight.isRead;
            copy.signature = spotlight.signature;
            copies.add(copy);
        }
        merged.addAll(copies);
        boolean isEmpty = merged.isEmpty();
        EventListFragment eventListFragment = this.fragment;
        if (isEmpty) {
            EventListFragment.showState(eventListFragment, 4, null);
            return;
        }
        eventListFragment.recyclerView.setAdapter(new SpotlightAdapter(merged));
        // The test uses the stored list, not the merged one: three stored items plus two
        // announcements run the DAO call, but announcements alone skip it.
        if (!list.isEmpty()) {
            this.dao.markAllAsRead().subscribeOn(Schedulers.single()).subscribe();
        }
    }

    @Override
    public final void onError(Throwable error) {
        EventListFragment.showState(this.fragment, 1, "Error: " + error.getLocalizedMessage());
    }
}
