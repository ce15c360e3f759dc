/*
 * Receives the result of an asynchronous list load for SpotlightFragment and turns it into screen
 * state: an error message, an empty state, or a filled list.
 */
package app.home;

import e4.s_2;
import f4.c_2;
import screens.SimpleListAdapter;

import java.util.List;

public final class ListObserver implements s_2 {
    public final SpotlightFragment fragment;

    public ListObserver(SpotlightFragment fragment) {
        this.fragment = fragment;
    }

    @Override // e4.s_2
    public final void a(c_2 disposable) {
    }

    @Override // e4.s_2
    public final void onError(Throwable error) {
        // State 1 is shown with the error's localized message after the "Error: " prefix.
        SpotlightFragment.showState(this.fragment, 1, "Error: " + error.getLocalizedMessage());
    }

    @Override // e4.s_2
    public final void onSuccess(Object obj) {
        // The success value must be a List; any other type fails here with a ClassCastException.
        List list = (List) obj;
        SpotlightFragment fragment = this.fragment;
        // An empty list shows state 4 instead of attaching an adapter, so whatever adapter the
        // RecyclerView already had stays in place.
        if (list.size() != 0) {
            // A new adapter is built for each load and given the same list object.
            SimpleListAdapter adapter = new SimpleListAdapter();
            adapter.items = list;
            fragment.recyclerView.setAdapter(adapter);
        } else {
            SpotlightFragment.showState(fragment, 4, null);
        }
    }
}
