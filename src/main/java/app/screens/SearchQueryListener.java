/*
 * Makes the faculty search filter while typing as well as on submit.
 */
package app.screens;

import androidx.appcompat.widget.SearchView;

/**
 * Keeps a reference to its fragment and hands each query text to FacultyListFragment.onQueryChanged.
 */
public final class SearchQueryListener implements SearchView.OnQueryTextListener {
    public final FacultyListFragment owner;

    public SearchQueryListener(FacultyListFragment facultyListFragment) {
        this.owner = facultyListFragment;
    }

    @Override
    public final boolean onQueryTextSubmit(String query) {
        FacultyListFragment.onQueryChanged(this.owner, query);
        // Returning true marks the submit as handled, so SearchView does not start its default
        // search action.
        return true;
    }

    @Override
    public final boolean onQueryTextChange(String newText) {
        FacultyListFragment.onQueryChanged(this.owner, newText);
        // Returning true marks the text change as handled by this listener.
        return true;
    }
}
