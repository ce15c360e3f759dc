/*
 * Click handler for three buttons of SkipAdvisorFragment, selected by type. Type 0 goes back, type
 * 1 shows or hides the per-course forecast list, and any other value validates the two threshold
 * inputs and asks the fragment to load recommendations. It reads and writes the fragment's views
 * directly, so those view fields must be set before a click arrives.
 */
package app.home;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

public final class AttendanceClickListener implements View.OnClickListener {
    // Selects which button this listener handles
    public final int type;
    public final SkipAdvisorFragment fragment;

    public AttendanceClickListener(SkipAdvisorFragment skipAdvisorFragment, int type) {
        this.type = type;
        this.fragment = skipAdvisorFragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        Toast makeText;
        int i = this.type;
        SkipAdvisorFragment skipAdvisorFragment = this.fragment;
        switch (i) {
            case 0:
                int i2 = SkipAdvisorFragment.DEFAULT_FLAG;
                // getActivity() is null when the fragment is not attached; the back press is then
                // skipped.
                if (skipAdvisorFragment.getActivity() != null) {
                    skipAdvisorFragment.getActivity().onBackPressed();
                    return;
                }
                return;
            case 1:
                // 0 is View.VISIBLE and 8 is View.GONE, so each click flips the container and
                // changes the label's arrow to match.
                if (skipAdvisorFragment.courseForecastsContainer.getVisibility() == 0) {
                    skipAdvisorFragment.courseForecastsContainer.setVisibility(8);
                    skipAdvisorFragment.toggleCourseForecastsButton.setText("View course-wise max attendance \u25bc");
                    return;
                } else {
                    skipAdvisorFragment.courseForecastsContainer.setVisibility(0);
                    skipAdvisorFragment.toggleCourseForecastsButton.setText("Hide course-wise max attendance \u25b2");
                    return;
                }
            default:
                // A null Editable falls back to 85 overall and 75 per course, but an empty or
                // whitespace-only field trims to "" and is rejected below.
                String trim = skipAdvisorFragment.overallThresholdInput.getText() != null ? skipAdvisorFragment.overallThresholdInput.getText().toString().trim() : "85";
                String trim2 = skipAdvisorFragment.courseThresholdInput.getText() != null ? skipAdvisorFragment.courseThresholdInput.getText().toString().trim() : "75";
                if (TextUtils.isEmpty(trim) || TextUtils.isEmpty(trim2)) {
                    makeText = Toast.makeText(skipAdvisorFragment.getContext(), "Please enter both thresholds", 0);
                } else {
                    // For example "85.5" parses, while "abc" throws NumberFormatException and ends
                    // in the valid-numbers toast.
                    try {
                        float parseFloat = Float.parseFloat(trim);
                        float parseFloat2 = Float.parseFloat(trim2);
                        // Both limits are inclusive: 0 and 100 pass, while -1 or 100.5 shows a
                        // toast and returns before anything loads.
                        if (parseFloat < 0.0f || parseFloat > 100.0f || parseFloat2 < 0.0f || parseFloat2 > 100.0f) {
                            Toast.makeText(skipAdvisorFragment.getContext(), "Thresholds must be between 0 and 100", 0).show();
                            return;
                        } else {
                            skipAdvisorFragment.loadRecommendations(parseFloat, parseFloat2);
                            return;
                        }
                    } catch (NumberFormatException unused) {
                        makeText = Toast.makeText(skipAdvisorFragment.getContext(), "Please enter valid numbers", 0);
                    }
                }
                // The empty-field and parse-failure paths share this single show; the range check
                // shows its own toast and returns early.
                makeText.show();
                return;
        }
    }
}
