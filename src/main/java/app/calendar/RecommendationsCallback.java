/*
 * Serves SkipAdvisorFragment in two roles: as an RxJava Consumer it receives a load error and
 * switches the screen to its error state, and as a fragment result listener it reruns the
 * calculation from the current inputs.
 */
package app.calendar;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import app.screens.SkipAdvisorFragment;

public final class RecommendationsCallback implements androidx.fragment.app.FragmentResultListener, io.reactivex.rxjava3.functions.Consumer {
    public final SkipAdvisorFragment fragment;

    public RecommendationsCallback(SkipAdvisorFragment skipAdvisorFragment) {
        this.fragment = skipAdvisorFragment;
    }

    @Override
    public final void accept(Object value) {
        Throwable error = (Throwable) value;
        SkipAdvisorFragment fragment = this.fragment;
        fragment.loadingIndicator.setVisibility(View.GONE);
        fragment.emptyStateCard.setVisibility(View.VISIBLE);
        fragment.emptyStateText.setText("Error loading recommendations. Please try again.");
        fragment.recyclerView.setVisibility(View.GONE);
        Toast.makeText(fragment.getContext(), "Error: " + error.getMessage(), Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onFragmentResult(String key, Bundle bundle) {
        SkipAdvisorFragment fragment = this.fragment;
        // A result that arrives while the fragment is not added is dropped, not recalculated; the
        // key and bundle are never read.
        if (fragment.isAdded()) {
            fragment.recalculateFromInputs();
        }
    }
}
