package app.screens;

import androidx.appcompat.widget.SearchView;

/**
 * Keeps a reference to its fragment and defines no methods of its own.
 */
public final class SearchQueryListener implements SearchView.m_2 {
    public final FacultyListFragment owner;

    public SearchQueryListener(FacultyListFragment facultyListFragment) {
        this.owner = facultyListFragment;
    }
}
