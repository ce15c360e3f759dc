/*
 * Serves FacultyListFragment in two roles, chosen by kind. As the favourite listener's Host,
 * refresh re-runs the fragment's filtering. As an Rx Consumer, kind 1 takes the loaded faculty
 * list and restarts paging. Any other kind takes a load error and shows it in a toast and in the
 * empty view.
 */
package app.screens;

import android.view.View;
import android.widget.Toast;

import java.util.List;

import app.fragments.FacultyFavoriteListener;
import io.reactivex.rxjava3.functions.Consumer;
import tk.fenrenix.vtopchennai.R;

public final class FacultyLoadCallback implements FacultyFavoriteListener.Host, Consumer {
    public final int kind;
    public final FacultyListFragment owner;

    public FacultyLoadCallback(FacultyListFragment facultyListFragment, int i) {
        this.kind = i;
        this.owner = facultyListFragment;
    }

    /** Kind 0 is the list adapter's host: a toggled star re-sorts and re-filters the list. */
    @Override
    public final void refresh() {
        this.owner.applyFilters();
    }

    @Override
    public final void accept(Object obj) {
        int i = this.kind;
        FacultyListFragment facultyListFragment = this.owner;
        switch (i) {
            case 1:
                List list = (List) obj;
                int initialPage = FacultyListFragment.INITIAL_PAGE;
                // The view is checked too, because progressBar is changed below.
                if (facultyListFragment.isAdded() && facultyListFragment.getView() != null) {
                    facultyListFragment.faculties = list;
                    facultyListFragment.progressHidden = true;
                    // Clears the shown rows and resets pageIndex to 0 before applyFilters runs, so
                    // the list is rebuilt from the first page of the new data.
                    facultyListFragment.filteredFaculties.clear();
                    facultyListFragment.pageIndex = 0;
                    facultyListFragment.progressBar.setVisibility(View.GONE);
                    facultyListFragment.applyFilters();
                    return;
                }
                return;
            default:
                // Any kind other than 1 treats the value as the Throwable from a failed load.
                Throwable th = (Throwable) obj;
                int initialPage2 = FacultyListFragment.INITIAL_PAGE;
                if (facultyListFragment.isAdded() && facultyListFragment.getContext() != null) {
                    // The message is appended as it is, so an exception with no message shows
                    // "null".
                    Toast.makeText(facultyListFragment.requireContext(), "Error loading faculty data: " + th.getMessage(), Toast.LENGTH_SHORT).show();
                    facultyListFragment.progressBar.setVisibility(View.GONE);
                    // The error text replaces whatever the empty view showed before.
                    facultyListFragment.emptyStateView.setVisibility(View.VISIBLE);
                    facultyListFragment.emptyStateView.setText(R.string.error_loading_faculty);
                    return;
                }
                return;
        }
    }
}
