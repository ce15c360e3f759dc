package app.calendar;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * The EventsFragment search box: every change becomes the search query (trimmed, lower-cased like
 * the fields it is matched against) and the events are filtered again.
 */
public final class QueryTextWatcher implements TextWatcher {
    public final EventsFragment fragment;

    public QueryTextWatcher(EventsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        fragment.searchQuery = s.toString().toLowerCase().trim();
        fragment.applyFilters();
    }

    @Override
    public void afterTextChanged(Editable s) {
    }
}
