/*
 * Feeds every edit of a search field into EventsHubFragment. The trimmed, lowercased text is
 * stored as searchQuery, and applyFilters runs on each change. The before and after callbacks do
 * nothing.
 */
package app.screens;

import android.text.Editable;
import android.text.TextWatcher;

public final class SearchTextWatcher implements TextWatcher {
    public final EventsHubFragment owner;

    @Override
    public final void afterTextChanged(Editable editable) {
    }

    @Override
    public final void beforeTextChanged(CharSequence sequence, int i, int i2, int i3) {
    }

    @Override
    public final void onTextChanged(CharSequence charSequence, int i, int i2, int i3) {
        // toLowerCase here uses the device's default locale.
        String query = charSequence.toString().trim().toLowerCase();
        this.owner.searchQuery = query;
        this.owner.applyFilters();
    }

    public SearchTextWatcher(EventsHubFragment eventsHubFragment) {
        this.owner = eventsHubFragment;
    }
}
