/*
 * Routes a view click to one action chosen by the integer kind fixed at construction, casting the
 * captured target to the type that action expects. Kinds 0 to 13 each have their own case, and
 * every other kind opens the grade-range dialog. The actions finish or pop back from a screen,
 * show or hide views, save a theme choice and restart the main screen, reload statistics cards, or
 * build explanation dialogs. No state is shared between branches beyond the two final fields.
 */
package app.listeners;

import android.content.Intent;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import app.calendar.ContentFragment;
import app.calendar.EventsFragment;
import app.calendar.MarksFragment;
import app.calendar.PlacementTrackerFragment;
import app.screens.FacultyListFragment;
import app.screens.SkipAdvisorFragment;
import app.statistics.GradeDialogClickListener;
import app.statistics.GradePredictionCard;
import app.statistics.CyrerioStatsCard;
import app.ui.DayTimetableAdapter;
import app.ui.DialogChoiceClickListener;
import app.ui.FacultyListAdapter;
import app.ui.ScheduleMessageItem;
import app.ui.ThemeAdapter;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.activities.ThemeSelectorActivity;
import com.mitavan.studentcc.activities.WebViewActivity;
import com.mitavan.studentcc.helpers.GradeCalculator;
import com.mitavan.studentcc.models.Theme;

import ui.attendance.StatisticsCard;

import java.text.DecimalFormat;
import java.util.Map;

import tk.fenrenix.vtopchennai.R;

/**
 * Shared click listener that routes each click to its captured target, selected by {@code kind}.
 */
public final class ClickActionListener implements View.OnClickListener {
    /**
     * Selects the branch in onClick and must agree with the runtime type of target, because each
     * branch casts target and a mismatch throws ClassCastException on the first click.
     */
    public final int kind;
    /**
     * Object the chosen action works on; the listener holds a strong reference to it for as long
     * as the listener itself is reachable.
     */
    public final Object target;

    public ClickActionListener(Object target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    /**
     * The clicked View argument is not read by any branch, so the result depends only on kind and
     * target.
     */
    @Override
    public final void onClick(View viewOrOtherEvent) {
        // Every branch returns right after its action; any kind outside 0 to 13, including a
        // negative one, falls to the grade-range dialog at the end.
        switch (kind) {
            case 0: {
                WebViewActivity webViewActivity = (WebViewActivity) target;
                webViewActivity.finish();
                return;
            }
            case 1: {
                ScheduleMessageItem.ScheduleMessageAction scheduleMessageAction = (ScheduleMessageItem.ScheduleMessageAction) target;
                int invocationType = ScheduleMessageItem.Layout.DEFAULT_FLAG;
                scheduleMessageAction.onAction();
                return;
            }
            case 2: {
                FacultyListAdapter.FacultyViewHolder facultyViewHolder = (FacultyListAdapter.FacultyViewHolder) target;
                int flag = FacultyListAdapter.FacultyViewHolder.DEFAULT_FLAG;
                facultyViewHolder.toggleFavorite();
                return;
            }
            case 3: {
                ThemeAdapter.ThemeViewHolder themeViewHolder = (ThemeAdapter.ThemeViewHolder) target;
                // The position is NO_POSITION (-1) when the holder is removed or not yet laid out;
                // such clicks are ignored instead of indexing themes with -1.
                int adapterPosition = themeViewHolder.getAdapterPosition();
                if (adapterPosition != RecyclerView.NO_POSITION) {
                    ThemeAdapter themeAdapter = themeViewHolder.adapter;
                    ThemeAdapter.ThemeClickListener themeClickListener = themeAdapter.listener;
                    // Without a listener nothing happens; a listener that is not a
                    // ThemeSelectorActivity throws ClassCastException at the cast below.
                    if (themeClickListener != null) {
                        Theme theme = themeAdapter.themes.get(adapterPosition);
                        ThemeSelectorActivity themeSelectorActivity = (ThemeSelectorActivity) themeClickListener;
                        String name = theme.getName();
                        // The theme name is saved before MainActivity starts; apply writes to disk
                        // in the background but updates the in-memory preferences at once, so the
                        // new screen already sees the choice.
                        themeSelectorActivity.getSharedPreferences("theme_prefs", ThemeSelectorActivity.MODE_PRIVATE)
                            .edit()
                            .putString("selected_theme", name)
                            .apply();
                        // After starting MainActivity, finish removes the selector so Back does
                        // not return to it.
                        Intent intent = new Intent(themeSelectorActivity, MainActivity.class);
                        intent.addFlags(335544320);
                        themeSelectorActivity.startActivity(intent);
                        themeSelectorActivity.finish();
                    }
                }
                return;
            }
            case 4: {
                DayTimetableAdapter.ShowMessageAdapter showMessageAdapter = (DayTimetableAdapter.ShowMessageAdapter) target;
                // Runs the adapter's hide callback; what is hidden depends on whoever supplied
                // onHide.
                showMessageAdapter.onHide.run();
                return;
            }
            case 5: {
                EventsFragment eventsFragment = (EventsFragment) target;
                // getActivity is null once the fragment is detached, so a late click does nothing
                // instead of throwing; kinds 6 and 8 guard the same way.
                if (eventsFragment.getActivity() != null) {
                    eventsFragment.getActivity().onBackPressed();
                }
                return;
            }
            case 6: {
                FacultyListFragment timetableFragment = (FacultyListFragment) target;
                if (timetableFragment.getActivity() != null) {
                    timetableFragment.getActivity().onBackPressed();
                }
                return;
            }
            case 7: {
                MarksFragment marksFragment = (MarksFragment) target;
                int flag = MarksFragment.DEFAULT_FLAG;
                // Forces a NullPointerException when target is null; requireContext below throws
                // IllegalStateException if the fragment is no longer attached.
                marksFragment.getClass();
                // The Got it button has no listener and only dismisses; the neutral button is
                // handled by DialogChoiceClickListener with kind 2 and the same fragment.
                new MaterialAlertDialogBuilder(marksFragment.requireContext())
                        .setTitle(R.string.marks_screen_title)
                        .setMessage(R.string.marks_help_content_updated)
                        .setPositiveButton(R.string.got_it, null)
                        .setNeutralButton(R.string.studentcc_sharing_manage_profile, new DialogChoiceClickListener(marksFragment, 2))
                        .show();
                return;
            }
            case 8: {
                PlacementTrackerFragment placementTrackerFragment = (PlacementTrackerFragment) target;
                if (placementTrackerFragment.getActivity() != null) {
                    placementTrackerFragment.getActivity().onBackPressed();
                }
                return;
            }
            case 9: {
                // The back button of the Spotlight screen (EventListFragment).
                Fragment eventListFragment = (Fragment) target;
                // requireActivity throws when the fragment is detached, unlike the null checks in
                // kinds 5, 6 and 8; popBackStack is queued and removes the top back-stack entry
                // asynchronously.
                eventListFragment.requireActivity().getSupportFragmentManager().popBackStack();
                return;
            }
            case 10: {
                SkipAdvisorFragment.RecommendationAdapter.RecommendationViewHolder recommendationViewHolder = (SkipAdvisorFragment.RecommendationAdapter.RecommendationViewHolder) target;
                // Only GONE counts as hidden, so an INVISIBLE section takes the else branch,
                // becomes GONE, and the button then reads Show Details.
                boolean hidden = recommendationViewHolder.detailsSection.getVisibility() == View.GONE;
                if (hidden) {
                    recommendationViewHolder.detailsSection.setVisibility(View.VISIBLE);
                    recommendationViewHolder.toggleDetailsButton.setText("Hide Details");
                }
                else {
                    recommendationViewHolder.detailsSection.setVisibility(View.GONE);
                    recommendationViewHolder.toggleDetailsButton.setText("Show Details");
                }
                return;
            }
            case 11: {
                ContentFragment contentFragment = (ContentFragment) target;
                // Same back navigation as kind 9, with the same throw when detached.
                contentFragment.requireActivity().getSupportFragmentManager().popBackStack();
                return;
            }
            case 12: {
                StatisticsCard statisticsView = (StatisticsCard) target;
                // Kind 13 makes the same call shape on CyrerioStatsCard, passing true.
                statisticsView.loadStatistics(true);
                return;
            }
            case 13: {
                CyrerioStatsCard cyrerioStatsCard = (CyrerioStatsCard) target;
                cyrerioStatsCard.loadStats(true);
                return;
            }
            default: {
                GradePredictionCard gradePredictionCard = (GradePredictionCard) target;
                // With no computed result there is nothing to explain, so the click is ignored.
                if (gradePredictionCard.gradeResult == null) {
                    return;
                }

                StringBuilder ranges = new StringBuilder();
                // One formatted line per entry, joined by newlines with none leading or trailing,
                // e.g. two entries give line A, a newline, line B; order follows the map's
                // iteration order.
                for (Map.Entry<String, Integer> entry : gradePredictionCard.gradeResult.ranges.entrySet()) {
                    if (ranges.length() > 0) {
                        ranges.append('\n');
                    }
                    ranges.append(gradePredictionCard.rootView.getContext().getString(R.string.vit_grade_range_line,
                            entry.getKey(), entry.getValue()));
                }

                String assumption;
                // Only an AVAILABLE status builds a grade-specific message; any other status shows
                // the insufficient-sample text and the ranges built above go unused.
                if (gradePredictionCard.gradeResult.status == GradeCalculator.GradeStatus.AVAILABLE) {
                    // A FAILED grade from final data gets the plain failure text; a projected
                    // FAILED, or any at-risk grade, gets the projected-failure text instead.
                    if (gradePredictionCard.grade == GradeCalculator.Grade.FAILED && !gradePredictionCard.gradeResult.projected) {
                        assumption = gradePredictionCard.rootView.getContext().getString(R.string.vit_grade_pass_failed);
                    } else if (gradePredictionCard.atRisk || gradePredictionCard.grade == GradeCalculator.Grade.FAILED) {
                        assumption = gradePredictionCard.rootView.getContext().getString(R.string.vit_grade_projected_pass_failed);
                    } else {
                        // Only this branch shows the ranges, with the failure line appended after
                        // the last range.
                        ranges.append('\n').append(gradePredictionCard.rootView.getContext().getString(R.string.vit_grade_range_failure));
                        // The basis value keeps at most two decimals and drops trailing zeros, so
                        // 72.456 shows as 72.46 and 80.0 as 80; projected results use the
                        // projection wording, others the final wording.
                        assumption = gradePredictionCard.rootView.getContext().getString(R.string.vit_grade_ranges_intro,
                                gradePredictionCard.maxMarks,
                                gradePredictionCard.assessedCount,
                                gradePredictionCard.rootView.getContext().getString(gradePredictionCard.gradeResult.projected
                                        ? R.string.vit_grade_projection_basis : R.string.vit_grade_final_basis, new DecimalFormat("0.##").format(gradePredictionCard.gradeResult.value)),
                                ranges);
                    }
                } else {
                    assumption = gradePredictionCard.rootView.getContext().getString(R.string.vit_grade_insufficient_sample);
                }

                // Every message ends with the relative-grading rules after a blank line.
                String notes = assumption + "\n\n" + gradePredictionCard.rootView.getContext().getString(R.string.vit_grade_relative_rules);
                // Each click builds a new dialog and replaces the reference in rulesDialog; the
                // negative label names the mode opposite the current absoluteMode, and
                // GradeDialogClickListener kind 0 handles it while kind 1 handles the rules-source
                // button.
                gradePredictionCard.rulesDialog = new MaterialAlertDialogBuilder(gradePredictionCard.rootView.getContext())
                        .setTitle(gradePredictionCard.rootView.getContext().getString(R.string.vit_grade_ranges_title, gradePredictionCard.maxMarks))
                        .setMessage(notes)
                        .setPositiveButton(R.string.got_it, null)
                        .setNegativeButton(gradePredictionCard.absoluteMode ? R.string.vit_grade_use_relative : R.string.vit_grade_use_absolute,
                                new GradeDialogClickListener(gradePredictionCard, 0))
                        .setNeutralButton(R.string.vit_grade_rules_source, new GradeDialogClickListener(gradePredictionCard, 1))
                        .show();
            }
        }
    }
}
