package app.calendar;

import android.os.Bundle;
import android.widget.Toast;

/**
 * Error consumer for loading recommendations, and also a listener that refreshes on a fragment
 * result.
 */
public final class RecommendationsCallback implements androidx.fragment.app.z_2, h4.d_2 {
    public final SkipAdvisorFragment fragment;

    public RecommendationsCallback(SkipAdvisorFragment skipAdvisorFragment) {
        this.fragment = skipAdvisorFragment;
    }

    @Override // h4.d_2
    public final void accept(Object value) {
        Throwable error = (Throwable) value;
        SkipAdvisorFragment fragment = this.fragment;
        // Hides the spinner and the list, then shows the empty card with a retry prompt.
        fragment.loadingIndicator.setVisibility(8);
        fragment.emptyStateCard.setVisibility(0);
        fragment.emptyStateText.setText("Error loading recommendations. Please try again.");
        fragment.recommendationsList.setVisibility(8);
        Toast.makeText(fragment.getContext(), "Error: " + error.getMessage(), 0).show();
    }

    /**
     * The bundle and key are ignored. Any result triggers a refresh, but only while the fragment
     * is attached.
     */
    @Override // androidx.fragment.app.z_2
    public final void d(Bundle bundle, String key) {
        int defaultMode = SkipAdvisorFragment.DEFAULT_MODE;
        SkipAdvisorFragment fragment = this.fragment;
        if (fragment.isAdded()) {
            fragment.refreshRecommendations();
        }
    }
}
