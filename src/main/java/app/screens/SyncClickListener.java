/*
 * Starts a full data sync when the home sync control is clicked. It logs a sync_data analytics
 * event and clears the attendance_summary and marks freshness records. It then disables the sync
 * controls, spins the icon and shows the progress bar. Finally it sends a syncData request with
 * quick_sync set to false through the parent fragment manager.
 */
package app.screens;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.animation.LinearInterpolator;

import com.google.android.material.progressindicator.LinearProgressIndicator;

import app.sync.DatasetFreshness;

public final class SyncClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final View syncIcon;
    public final View syncButton;
    /**
     * Only slot 0 is used; the array is supplied by the caller, so the animator made on the first
     * click is shared with it and reused by later clicks.
     */
    public final ObjectAnimator[] spinAnimators;
    public final LinearProgressIndicator progressIndicator;

    public SyncClickListener(HomeFragment fragment, View syncIcon, View syncButton,
                      ObjectAnimator[] spinAnimators,
                      LinearProgressIndicator progressIndicator) {
        this.fragment = fragment;
        this.syncIcon = syncIcon;
        this.syncButton = syncButton;
        this.spinAnimators = spinAnimators;
        this.progressIndicator = progressIndicator;
    }

    @Override
    public final void onClick(View v) {
        int index = HomeFragment.index;
        HomeFragment homeFragment = this.fragment;
        homeFragment.getClass();
        Bundle syncBundle = new Bundle();
        syncBundle.putString("source", "HomeFragment");
        homeFragment.analytics.logEvent("sync_data", syncBundle);
        DatasetFreshness freshness = DatasetFreshness.getInstance();
        Context context = homeFragment.requireContext();
        freshness.getClass();
        DatasetFreshness.clearFreshness(context, "attendance_summary");
        freshness = DatasetFreshness.getInstance();
        context = homeFragment.requireContext();
        freshness.getClass();
        DatasetFreshness.clearFreshness(context, "marks");
        this.syncIcon.setEnabled(false);
        if (this.syncButton != null) {
            // syncButton may be null, unlike syncIcon, which is used without a check.
            this.syncButton.setEnabled(false);
        }

        if (this.spinAnimators[0] == null) {
            this.spinAnimators[0] = ObjectAnimator.ofFloat(this.syncIcon, "rotation", 0.0F, 360.0F);
            this.spinAnimators[0].setDuration(900L);
            // A repeat count of -1 is ValueAnimator.INFINITE, so with linear timing the icon turns
            // one full circle every 900 ms until the animator is cancelled or ended.
            this.spinAnimators[0].setRepeatCount(-1);
            this.spinAnimators[0].setInterpolator(new LinearInterpolator());
        }

        this.spinAnimators[0].start();
        if (this.progressIndicator != null) {
            this.progressIndicator.setVisibility(View.VISIBLE);
        }

        String requestKey = "syncData";
        Bundle syncRequest = new Bundle();
        syncRequest.putBoolean("quick_sync", false);
        homeFragment.getParentFragmentManager().V(syncRequest, requestKey);
    }
}
