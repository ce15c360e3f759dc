/*
 * Requests the next faculty page as the list nears its end while scrolling, unless the fragment is
 * detached, a page is already loading, a search is active, or only favourites are shown.
 */
package app.screens;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public final class InfiniteScrollListener extends RecyclerView.OnScrollListener {
    public final FacultyListFragment fragment;

    public InfiniteScrollListener(FacultyListFragment f) {
        this.fragment = f;
    }

    @Override
    public void onScrolled(RecyclerView rv, int dx, int dy) {
        super.onScrolled(rv, dx, dy);
        FacultyListFragment f = fragment;
        if (!f.isAdded() || f.loadingPage || f.searching || f.showFavoritesOnly) return;
        LinearLayoutManager lm = (LinearLayoutManager) rv.getLayoutManager();
        if (lm == null) return;
        int visible = lm.getChildCount();
        int total = lm.getItemCount();
        int first = lm.findFirstVisibleItemPosition();
        // Load the next page when within three items of the end
        if (visible + first >= total - 3 && first >= 0) {
            f.loadNextPage();
        }
    }
}
