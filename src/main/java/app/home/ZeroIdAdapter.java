/*
 * Status adapter that reports id 0 for every position.
 */
package app.home;

import adapters.StatusAdapter;

public final class ZeroIdAdapter extends StatusAdapter {
    public ZeroIdAdapter(int kind, String text, StatusAdapter.Action action) {
        super(kind, text, action);
    }

    @Override
    public final long getItemId(int position) {
        return 0L;
    }
}
