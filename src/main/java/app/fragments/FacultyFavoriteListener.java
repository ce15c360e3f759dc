package app.fragments;

import app.ui.FacultyListAdapter;

/**
 * The listener a faculty list hands to FacultyListAdapter: after a star is toggled, the adapter
 * asks the host to refresh, so a favourites-only list gains or drops the row.
 */
public final class FacultyFavoriteListener implements FacultyListAdapter.OnFavoriteChangedListener {
    /** The screen showing the list. */
    public interface Host {
        void refresh();
    }

    public final Host host;

    public FacultyFavoriteListener(Host host) {
        this.host = host;
    }
}
