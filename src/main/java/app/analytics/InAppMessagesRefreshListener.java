/*
 * Hooks the in-app messages screen's swipe-to-refresh gesture to the activity's `reloadMessages`.
 * The listener keeps only the activity it was built with and adds no logic of its own.
 */
package app.analytics;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.mitavan.studentcc.activities.InAppMessagesActivity;

import app.marks.SyncData;

public final class InAppMessagesRefreshListener implements SwipeRefreshLayout.OnRefreshListener, SyncData.SyncListener {
    public final InAppMessagesActivity activity;

    public InAppMessagesRefreshListener(InAppMessagesActivity activity2) {
        this.activity = activity2;
    }

    @Override // androidx.swiperefreshlayout.widget.SwipeRefreshLayout.OnRefreshListener
    public final void onRefresh() {
        this.activity.reloadMessages();
    }
}
