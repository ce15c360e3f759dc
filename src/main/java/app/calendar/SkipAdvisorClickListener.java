/*
 * Handles three SkipAdvisorFragment buttons, chosen by mode: mode 0 goes back through the host
 * activity, mode 1 shows or hides the course forecasts container and swaps the toggle label, and
 * any other mode reads both threshold inputs, checks them and asks the fragment to load
 * recommendations. Invalid input ends in a short Toast instead of a load.
 */
package app.calendar;

import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

import app.screens.SkipAdvisorFragment;

public final class SkipAdvisorClickListener implements View.OnClickListener {
    public final SkipAdvisorFragment fragment;
    public final int mode;

    public SkipAdvisorClickListener(SkipAdvisorFragment fragment, int mode) {
        this.mode = mode;
        this.fragment = fragment;
    }

    @Override // android.view.View.OnClickListener
    public final void onClick(View view) {
        int mode = this.mode;
        SkipAdvisorFragment fragment = this.fragment;
        if (mode == 0) {
            // With no host activity the click does nothing.
            if (fragment.getActivity() != null) {
                fragment.getActivity().onBackPressed();
                return;
            }
            return;
        }
        String overallText;
        String courseText;
        if (mode != 1) {
            // A null Editable falls back to 85 or 75, but text that trims to empty still fails the
            // emptiness check below, so the defaults apply only when getText returns null.
            if (fragment.overallThresholdInput.getText() != null) {
                overallText = fragment.overallThresholdInput.getText().toString().trim();
            } else {
                overallText = "85";
            }
            if (fragment.courseThresholdInput.getText() != null) {
                courseText = fragment.courseThresholdInput.getText().toString().trim();
            } else {
                courseText = "75";
            }
            if (TextUtils.isEmpty(overallText) || TextUtils.isEmpty(courseText)) {
                Toast.makeText(fragment.getContext(), "Please enter both thresholds", Toast.LENGTH_SHORT).show();
                return;
            }
            try {
                // Both values are parsed before any range check, so unparseable text in either
                // field, such as "abc", shows the valid-numbers Toast, while forms Float accepts,
                // like "1e2", pass as 100.
                float overallThreshold = Float.parseFloat(overallText);
                float courseThreshold = Float.parseFloat(courseText);
                // Bounds are inclusive: 0 and 100 pass, while -1 or 100.5 in either field is
                // rejected.
                if (overallThreshold < 0.0f || overallThreshold > 100.0f || courseThreshold < 0.0f || courseThreshold > 100.0f) {
                    Toast.makeText(fragment.getContext(), "Thresholds must be between 0 and 100", Toast.LENGTH_SHORT).show();
                    return;
                } else {
                    fragment.loadRecommendations(overallThreshold, courseThreshold);
                    return;
                }
            } catch (NumberFormatException e) {
                Toast.makeText(fragment.getContext(), "Please enter valid numbers", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        // Any state other than VISIBLE is treated as hidden and gets shown.
        if (fragment.courseForecastsContainer.getVisibility() == View.VISIBLE) {
            fragment.courseForecastsContainer.setVisibility(View.GONE);
            fragment.toggleForecastsButton.setText("View course-wise max attendance \u25bc");
            return;
        }
        fragment.courseForecastsContainer.setVisibility(View.VISIBLE);
        fragment.toggleForecastsButton.setText("Hide course-wise max attendance \u25b2");
    }
}
