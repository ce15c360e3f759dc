/*
 * Forwards a swipe-to-refresh gesture to the messages activity's refreshMessages. The class is
 * also typed as the adapter's RefreshListener, so one instance can serve both the layout and the
 * adapter.
 */
package app.listeners;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mitavan.studentcc.activities.InAppMessagesActivity;

import app.ui.InAppMessagesAdapter;

public final class InAppMessagesRefreshListener implements SwipeRefreshLayout.OnRefreshListener, InAppMessagesAdapter.RefreshListener {
    public final InAppMessagesActivity activity;

    public InAppMessagesRefreshListener(InAppMessagesActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onRefresh() {
        int i = InAppMessagesActivity.defaultValue;
        this.activity.refreshMessages();
    }
}
