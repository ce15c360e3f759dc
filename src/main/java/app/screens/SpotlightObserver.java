/*
 * Takes the result of a spotlight fetch and fills the SpotlightFragment's list with the fetched
 * items followed by copies of the static announcements, or shows a state when there is nothing to
 * list or the fetch failed.
 */
package app.screens;

import com.mitavan.studentcc.interfaces.SpotlightDao;
import com.mitavan.studentcc.models.Spotlight;

import app.core.AnnouncementCatalog;
import app.marks.SpotlightAdapter;

import java.util.ArrayList;
import java.util.List;

public final class SpotlightObserver implements e9.p_2 {
    public final SpotlightFragment fragment;
    public final SpotlightDao spotlightDao;

    public SpotlightObserver(SpotlightFragment fragment, SpotlightDao dao) {
        this.fragment = fragment;
        this.spotlightDao = dao;
    }

    @Override
    public final void a(f9.c_2 disposable) {
    }

    @Override
    public final void onError(Throwable error) {
        String message = "Error: " + error.getLocalizedMessage();
        // State 1 carries the error's localized message for display.
        SpotlightFragment.showState(this.fragment, 1, message);
    }

    @Override
    public final void onSuccess(Object result) {
        List<Spotlight> firebaseSpotlights = (List) result;
        ArrayList<Spotlight> combinedList = new ArrayList<>(firebaseSpotlights);

        // Local announcements are appended as copies after the fetched ones
        ArrayList<Spotlight> copiedAnnouncements = new ArrayList<>(AnnouncementCatalog.announcements.size());
        // Copying each field gives the adapter its own objects, so changes made to shown items do
        // not alter the shared catalog entries.
        for (Spotlight staticSpotlight : AnnouncementCatalog.announcements) {
            Spotlight copiedSpotlight = new Spotlight();
            copiedSpotlight.id = staticSpotlight.id;
            copiedSpotlight.category = staticSpotlight.category;
            copiedSpotlight.announcement = staticSpotlight.announcement;
            copiedSpotlight.link = staticSpotlight.link;
            copiedSpotlight.isRead = staticSpotlight.isRead;
            copiedSpotlight.signature = staticSpotlight.signature;
            copiedAnnouncements.add(copiedSpotlight);
        }

        combinedList.addAll(copiedAnnouncements);

        // State 4 with no message appears only when both the fetched list and the catalog are
        // empty.
        if (combinedList.isEmpty()) {
            SpotlightFragment.showState(this.fragment, 4, null);
        } else {
            this.fragment.recycler.setAdapter(new SpotlightAdapter(combinedList));

            // The follow-up spotlightDao.getAll() query runs only when the fetch returned entries,
            // not when the list holds announcements alone.
            if (!firebaseSpotlights.isEmpty()) {
                this.spotlightDao.getAll().h(z9.a_2.a).a(new l9.g_2());
            }
        }
    }
}
