/*
 * Callbacks for SkipAdvisorFragment's recommendation list, chosen by type. One consumer shows an
 * error, another applies exemption and lock data to the adapter. A handler that receives a Bundle
 * and key refreshes recommendations while the fragment is added.
 */
package app.home;

import android.os.Bundle;
import android.widget.Toast;

import java.util.Collections;
import java.util.Map;

import androidx.fragment.app.z_2;
import h4.d_2;

public final class RecommendationsCallbacks implements z_2, d_2 {
    // Selects which callback this instance performs
    public final int type;
    public final SkipAdvisorFragment fragment;

    public RecommendationsCallbacks(SkipAdvisorFragment skipAdvisorFragment, int type) {
        this.type = type;
        this.fragment = skipAdvisorFragment;
    }

    @Override // h4.d_2
    public final void accept(Object obj) {
        int i = this.type;
        SkipAdvisorFragment skipAdvisorFragment = this.fragment;
        switch (i) {
            // Type 1 replaces the spinner and list with the empty-state card carrying an error
            // message, and also toasts the raw exception message.
            case 1:
                Throwable error = (Throwable) obj;
                skipAdvisorFragment.loadingIndicator.setVisibility(8);
                skipAdvisorFragment.emptyStateCard.setVisibility(0);
                skipAdvisorFragment.emptyStateText.setText("Error loading recommendations. Please try again.");
                skipAdvisorFragment.recyclerView.setVisibility(8);
                Toast.makeText(skipAdvisorFragment.getContext(), "Error: " + error.getMessage(), 0).show();
                return;
            default:
                // The value is a two-element array: index 0 is the Boolean exempted flag and index
                // 1 the lock map. For example, {Boolean.TRUE, null} marks the student exempt with
                // no locks.
                Object[] objArr = (Object[]) obj;
                int i2 = SkipAdvisorFragment.DEFAULT_FLAG;
                if (skipAdvisorFragment.isAdded()) {
                    SkipAdvisorFragment.SkipRecommendationAdapter skipRecommendationAdapter = skipAdvisorFragment.recommendationAdapter;
                    // Without an adapter the data is dropped, not kept for later.
                    if (skipRecommendationAdapter != null) {
                        Map map = (Map) objArr[1];
                        skipRecommendationAdapter.exempted = (Boolean) objArr[0];
                        // A null map becomes an empty map, so the adapter's catLocks is never null
                        // after this call.
                        skipRecommendationAdapter.catLocks = map != null ? map : Collections.emptyMap();
                        // Every row is rebound, because both values are replaced at once.
                        skipRecommendationAdapter.notifyDataSetChanged();
                        return;
                    }
                    return;
                }
                return;
        }
    }

    @Override // androidx.fragment.app.z_2
    public final void d(Bundle bundle, String str) {
        int i = SkipAdvisorFragment.DEFAULT_FLAG;
        SkipAdvisorFragment skipAdvisorFragment = this.fragment;
        if (skipAdvisorFragment.isAdded()) {
            skipAdvisorFragment.refreshRecommendations();
        }
    }
}
