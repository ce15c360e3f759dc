/*
 * Starts a full sync from the home screen on tap. It logs an analytics event, clears the freshness
 * records for attendance summary and marks, and disables the sync controls. It then spins the sync
 * icon, shows the progress bar, and posts a syncData result with quick_sync false to the parent
 * manager. Nothing here re-enables the controls or stops the spin.
 */
package app.calendar;

import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.sync.DatasetFreshness;

public final class SyncClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final View syncIcon;
    public final View secondaryView;
    /**
     * One-slot array shared with the caller, so the animator built on the first tap is reused by
     * later taps and the caller can reach it.
     */
    public final ObjectAnimator[] spinAnimators;
    public final LinearProgressIndicator progressIndicator;

    public SyncClickListener(
        HomeFragment fragment,
        View syncIcon,
        View secondaryView,
        ObjectAnimator[] spinAnimators,
        LinearProgressIndicator progressIndicator
    ) {
        this.fragment = fragment;
        this.syncIcon = syncIcon;
        this.secondaryView = secondaryView;
        this.spinAnimators = spinAnimators;
        this.progressIndicator = progressIndicator;
    }

    @Override
    public final void onClick(View v) {
        Bundle bundle = new Bundle();
        bundle.putString("source", "HomeFragment");
        fragment.analytics.logEvent("sync_data", bundle);
        // Both records are cleared before the sync request is posted below.
        DatasetFreshness.getInstance().clear(fragment.requireContext(), "attendance_summary");
        DatasetFreshness.getInstance().clear(fragment.requireContext(), "marks");
        syncIcon.setEnabled(false);
        if (secondaryView != null) secondaryView.setEnabled(false);
        if (spinAnimators[0] == null) {
            // One full turn every 900 ms at constant speed, repeating until the animator is
            // cancelled or ended.
            spinAnimators[0] = ObjectAnimator.ofFloat(syncIcon, "rotation", 0f, 360f);
            spinAnimators[0].setDuration(900);
            spinAnimators[0].setRepeatCount(ObjectAnimator.INFINITE);
            spinAnimators[0].setInterpolator(new LinearInterpolator());
        }
        spinAnimators[0].start();
        if (progressIndicator != null) progressIndicator.setVisibility(View.VISIBLE);
        Bundle parentOptions = new Bundle();
        parentOptions.putBoolean("quick_sync", false);
        // Delivered through the parent manager to whatever listener is registered for the syncData
        // key.
        fragment.getParentFragmentManager().setFragmentResult("syncData", parentOptions);
    }
}
