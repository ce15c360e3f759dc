/*
 * Routes a view click to one of fifteen actions chosen by an integer kind, casting the stored
 * target to the type that kind expects. Kinds 0 to 13 close or go back from screens, toggle a
 * favorite or a details panel, apply a theme, show a help dialog, dismiss a bottom sheet or reload
 * a statistics card. Any other kind builds and shows the grade-ranges dialog of a grade prediction
 * card. Kind and target must be paired correctly at construction, because a mismatched target
 * fails with a ClassCastException only when the view is clicked.
 */
package app.analytics;

import android.content.Context;
import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.activities.ThemeSelectorActivity;
import com.mitavan.studentcc.activities.WebViewActivity;
import com.mitavan.studentcc.models.Theme;

import app.ui.DialogChoiceClickListener;
import app.ui.FacultyListAdapter;
import app.ui.ScheduleMessageItem;
import app.ui.ThemeAdapter;

import app.screens.EventsHubFragment;
import app.screens.FacultyListFragment;
import app.calendar.MarksFragment;
import app.screens.PlacementTrackerFragment;
import app.calendar.ContentFragment;
import androidx.fragment.app.Fragment;
import app.screens.SkipAdvisorFragment;

import com.google.android.material.bottomsheet.BottomSheetDialog;

import app.statistics.GradeDialogClickListener;
import app.statistics.GradePredictionCard;
import app.statistics.CyrerioStatsCard;
import ui.attendance.StatisticsCard;

import com.mitavan.studentcc.helpers.GradeCalculator;

import java.text.DecimalFormat;
import java.util.Map;

import tk.fenrenix.vtopchennai.R;

public final class ClickDispatcher implements View.OnClickListener {
	public final int kind;
	public final Object target;

	public ClickDispatcher(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void onClick(View v) {
		switch (kind) {
			case 0: {
				((WebViewActivity) target).finish();
				break;
			}
			case 1: {
				((ScheduleMessageItem.ScheduleMessageAction) target).onAction();
				break;
			}
			case 2: {
				((FacultyListAdapter.FacultyViewHolder) target).toggleFavorite();
				break;
			}
			case 3: {
				final ThemeAdapter.ThemeViewHolder holder = (ThemeAdapter.ThemeViewHolder) target;
				// A holder that is being removed or is not yet bound reports NO_POSITION, so the
				// check keeps that value from being used as an index into the theme list.
				final int position = holder.getAdapterPosition();
				if (position != RecyclerView.NO_POSITION && holder.adapter.listener != null) {
					final Theme theme = holder.adapter.themes.get(position);
					// The adapter's listener is cast to the theme selector activity. The chosen
					// name is saved under selected_theme first. The main activity is then opened
					// with NEW_TASK and CLEAR_TOP, which clears activities above it, and the
					// selector finishes.
					final ThemeSelectorActivity activity = (ThemeSelectorActivity) holder.adapter.listener;
					final String name = theme.getName();
					activity.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE).edit().putString("selected_theme", name)
							.apply();
					final Intent intent = new Intent(activity, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.finish();
				}
				break;
			}
			case 4: {
				final EventsHubFragment screen = (EventsHubFragment) target;
				// getActivity returns null once the fragment is detached, so back is pressed only
				// while the fragment is attached; kinds 5 and 7 follow the same pattern.
				if (screen.getActivity() != null) {
					screen.getActivity().onBackPressed();
				}
				break;
			}
			case 5: {
				final FacultyListFragment screen = (FacultyListFragment) target;
				if (screen.getActivity() != null) {
					screen.getActivity().onBackPressed();
				}
				break;
			}
			case 6: {
				final MarksFragment screen = (MarksFragment) target;
				new MaterialAlertDialogBuilder(screen.requireContext()).setTitle(R.string.marks_screen_title)
						.setMessage(R.string.marks_help_content_updated).setPositiveButton(R.string.got_it, null)
						.setNeutralButton(R.string.studentcc_sharing_manage_profile, new DialogChoiceClickListener(screen, 2)).show();
				break;
			}
			case 7: {
				final PlacementTrackerFragment screen = (PlacementTrackerFragment) target;
				if (screen.getActivity() != null) {
					screen.getActivity().onBackPressed();
				}
				break;
			}
			case 8: {
				final Fragment screen = (Fragment) target;
				// requireActivity throws if the fragment is detached, unlike the null checks in
				// kinds 4, 5 and 7. Popping the back stack returns to the previous fragment
				// transaction.
				screen.requireActivity().getSupportFragmentManager().popBackStack();
				break;
			}
			case 9: {
				final SkipAdvisorFragment.RecommendationAdapter.RecommendationViewHolder holder =
						(SkipAdvisorFragment.RecommendationAdapter.RecommendationViewHolder) target;
				// Only GONE counts as hidden, so an INVISIBLE section is treated as shown and
				// becomes GONE on the next click.
				if (holder.detailsSection.getVisibility() == View.GONE) {
					holder.detailsSection.setVisibility(View.VISIBLE);
					holder.toggleDetailsButton.setText("Hide Details");
				} else {
					holder.detailsSection.setVisibility(View.GONE);
					holder.toggleDetailsButton.setText("Show Details");
				}
				break;
			}
			case 10: {
				final ContentFragment screen = (ContentFragment) target;
				screen.requireActivity().getSupportFragmentManager().popBackStack();
				break;
			}
			case 11: {
				((BottomSheetDialog) target).dismiss();
				break;
			}
			case 12: {
				((StatisticsCard) target).loadStatistics(true);
				break;
			}
			case 13: {
				((CyrerioStatsCard) target).loadStats(true);
				break;
			}
			default: {
				final GradePredictionCard controller = (GradePredictionCard) target;
				// With no result yet there is nothing to explain, so the click is ignored.
				if (controller.gradeResult == null) {
					break;
				}

				StringBuilder breakdown = new StringBuilder();
				// Builds one line per range entry, with newlines only between lines, so an empty
				// range map leaves the breakdown empty.
				for (Map.Entry<String, Integer> entry : controller.gradeResult.ranges.entrySet()) {
					if (breakdown.length() > 0) {
						breakdown.append('\n');
					}
					breakdown.append(controller.rootView.getContext().getString(R.string.vit_grade_range_line, entry.getKey(), entry.getValue()));
				}

				String message;
				// The message is chosen in priority order. A result that is not AVAILABLE gives
				// the insufficient-sample text, and a final FAILED grade gives the pass-failed
				// text. An at-risk or projected FAILED grade gives the projected text. Only
				// otherwise are the range breakdown and its basis shown.
				if (controller.gradeResult.status != GradeCalculator.GradeStatus.AVAILABLE) {
					message = controller.rootView.getContext().getString(R.string.vit_grade_insufficient_sample);
				} else if (controller.grade == GradeCalculator.Grade.FAILED && !controller.gradeResult.projected) {
					message = controller.rootView.getContext().getString(R.string.vit_grade_pass_failed);
				} else if (controller.atRisk || controller.grade == GradeCalculator.Grade.FAILED) {
					message = controller.rootView.getContext().getString(R.string.vit_grade_projected_pass_failed);
				} else {
					breakdown.append('\n')
							.append(controller.rootView.getContext().getString(R.string.vit_grade_range_failure));
					// The pattern 0.## keeps at most two decimals and drops trailing zeros, so
					// 82.456 shows as 82.46 and 80.0 shows as 80.
					String basis = controller.gradeResult.projected
							? controller.rootView.getContext().getString(R.string.vit_grade_projection_basis, new DecimalFormat("0.##").format(controller.gradeResult.value))
							: controller.rootView.getContext().getString(R.string.vit_grade_final_basis, new DecimalFormat("0.##").format(controller.gradeResult.value));
					message = controller.rootView.getContext().getString(
							R.string.vit_grade_ranges_intro,
							controller.maxMarks,
							controller.assessedCount,
							basis,
							breakdown);
				}
				// The relative-grading rules are appended to the message in every branch.
				message = message + "\n\n" + controller.rootView.getContext().getString(R.string.vit_grade_relative_rules);
				// The dialog is stored on the card. Its negative button shows the use-relative
				// label when absoluteMode is on and the use-absolute label otherwise. Both extra
				// buttons get a GradeDialogClickListener bound to the card.
				controller.rulesDialog = new MaterialAlertDialogBuilder(controller.rootView.getContext())
						.setTitle(controller.rootView.getContext().getString(R.string.vit_grade_ranges_title, controller.maxMarks))
						.setMessage(message)
						.setPositiveButton(R.string.got_it, null)
						.setNegativeButton(controller.absoluteMode ? R.string.vit_grade_use_relative : R.string.vit_grade_use_absolute, new GradeDialogClickListener(controller, 0))
						.setNeutralButton(R.string.vit_grade_rules_source, new GradeDialogClickListener(controller, 1))
						.show();
				break;
			}
		}
	}


}
