/*
 * Handles three kinds of clicks on the skip-advisor screen, picked by the action number given at
 * construction. Action 0 goes back. Action 1 shows or hides the per-course forecast container. Any
 * other value checks the two threshold fields before asking SkipAdvisorFragment to load
 * recommendations. The listener keeps only the fragment reference and reads its views at click
 * time, so those views must exist when a click arrives.
 */
package app.screens;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

public final class AttendanceActionListener implements View.OnClickListener {
    public final int action;
    public final SkipAdvisorFragment fragment;

    /**
     * One instance is made per button, and i selects which branch of onClick that button runs.
     */
    public AttendanceActionListener(SkipAdvisorFragment fragment, int i) {
        this.action = i;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        switch (this.action) {
            case 0:
                SkipAdvisorFragment skipAdvisorFragment = this.fragment;
                // With no attached activity the click is ignored rather than failing on a null
                // activity.
                if (skipAdvisorFragment.getActivity() != null) {
                    skipAdvisorFragment.getActivity().onBackPressed();
                    return;
                }
                return;
            case 1:
                SkipAdvisorFragment skipAdvisorFragment2 = this.fragment;
                // The button label and its arrow always describe the next action.
                if (skipAdvisorFragment2.courseForecastsContainer.getVisibility() == View.VISIBLE) {
                    skipAdvisorFragment2.courseForecastsContainer.setVisibility(View.GONE);
                    skipAdvisorFragment2.toggleForecastsButton.setText("View course-wise max attendance ▼");
                    return;
                }
                skipAdvisorFragment2.courseForecastsContainer.setVisibility(View.VISIBLE);
                skipAdvisorFragment2.toggleForecastsButton.setText("Hide course-wise max attendance ▲");
                return;
            default:
                SkipAdvisorFragment skipAdvisorFragment3 = this.fragment;
                // A null Editable falls back to 85 overall and 75 per course, but text that trims
                // to empty is still rejected just below.
                String overallText = skipAdvisorFragment3.overallThresholdInput.getText() != null ? skipAdvisorFragment3.overallThresholdInput.getText().toString().trim() : "85";
                String courseText = skipAdvisorFragment3.courseThresholdInput.getText() != null ? skipAdvisorFragment3.courseThresholdInput.getText().toString().trim() : "75";
                if (TextUtils.isEmpty(overallText) || TextUtils.isEmpty(courseText)) {
                    Toast.makeText(skipAdvisorFragment3.getContext(), "Please enter both thresholds", Toast.LENGTH_SHORT).show();
                    return;
                }
                try {
                    float parseFloat = Float.parseFloat(overallText);
                    float parseFloat2 = Float.parseFloat(courseText);
                    // Both bounds are inclusive: "0" and "100" pass, while "100.5" or "-1" shows
                    // the range toast and nothing is loaded.
                    if (parseFloat < 0.0f || parseFloat > 100.0f || parseFloat2 < 0.0f || parseFloat2 > 100.0f) {
                        Toast.makeText(skipAdvisorFragment3.getContext(), "Thresholds must be between 0 and 100", Toast.LENGTH_SHORT).show();
                        return;
                    }
                    // Example: inputs "80.5" and " 70 " trim and parse to 80.5f and 70f, passed
                    // overall first and per-course second.
                    skipAdvisorFragment3.loadRecommendations(parseFloat, parseFloat2);
                    return;
                } catch (NumberFormatException e) {
                    Toast.makeText(skipAdvisorFragment3.getContext(), "Please enter valid numbers", Toast.LENGTH_SHORT).show();
                    return;
                }
        }
    }
}
