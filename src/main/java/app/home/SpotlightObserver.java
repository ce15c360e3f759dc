/*
 * Combines freshly loaded spotlights with copies of those held in SpotlightCache and shows them
 * all in SpotlightFragment's list. When the fresh load returned anything, every stored spotlight
 * is then marked as read through the DAO. Errors and an empty combined list are reported through
 * the fragment's showState.
 */
package app.home;

import com.mitavan.studentcc.helpers.SpotlightCache;
import com.mitavan.studentcc.interfaces.SpotlightDao;
import com.mitavan.studentcc.models.Spotlight;
import e4.s_2;
import f4.c_2;
import l4.h_2;
import screens.SpotlightAdapter;

import java.util.ArrayList;
import java.util.List;

public final class SpotlightObserver implements s_2 {
    public final SpotlightFragment fragment;
    public final SpotlightDao spotlightDao;

    public SpotlightObserver(SpotlightFragment fragment, SpotlightDao spotlightDao) {
        this.fragment = fragment;
        this.spotlightDao = spotlightDao;
    }

    @Override // e4.s_2
    public final void a(c_2 disposable) {
    }

    @Override // e4.s_2
    public final void onError(Throwable error) {
        SpotlightFragment.showState(this.fragment, 1, "Error: " + error.getLocalizedMessage());
    }

    @Override // e4.s_2
    public final void onSuccess(Object obj) {
        List list = (List) obj;
        // Fresh items come first and cached copies are appended after them; there is no
        // de-duplication, so a spotlight present in both appears twice.
        ArrayList arrayList = new ArrayList(list);
        List<Spotlight> list2 = SpotlightCache.spotlights;
        List<Spotlight> cached;
        // Copying field by field gives the displayed list its own Spotlight objects, separate from
        // those in SpotlightCache.spotlights.
        ArrayList arrayList2 = new ArrayList((cached = SpotlightCache.spotlights).size());
        // Append copies of the cached spotlights
        for (Spotlight spotlight : cached) {
            Spotlight spotlight2 = new Spotlight();
            spotlight2.id = spotlight.id;
            spotlight2.category = spotlight.category;
            spotlight2.announcement = spotlight.announcement;
            spotlight2.link = spotlight.link;
            spotlight2.isRead = spotlight.isRead;
            spotlight2.signature = spotlight.signature;
            arrayList2.add(spotlight2);
        }
        arrayList.addAll(arrayList2);
        SpotlightFragment fragment = this.fragment;
        // The list is empty only when both the load and the cache are empty; state 4 is then shown
        // and nothing is marked read.
        if (arrayList.isEmpty()) {
            SpotlightFragment.showState(fragment, 4, null);
            return;
        }
        fragment.recyclerView.setAdapter(new SpotlightAdapter(arrayList));
        // Marking read depends on the fresh list alone: for example, 0 fresh plus 3 cached shows 3
        // rows and leaves the stored read flags unchanged.
        if (list.isEmpty()) {
            return;
        }
        // The markAllAsRead result is passed through g with A4.a_2.a and subscribed with a new
        // h_2, so no outcome of the update comes back to this observer.
        this.spotlightDao.markAllAsRead().g(A4.a_2.a).a(new h_2());
    }
}
