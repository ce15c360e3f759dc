package app.analytics;

import android.content.Intent;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.activities.ThemeSelectorActivity;
import com.mitavan.studentcc.activities.WebViewActivity;
import com.mitavan.studentcc.models.Theme;

import app.marks.DialogClickHandler;
import app.marks.FacultyAdapter;
import app.marks.ProfileFragment;
import app.marks.ThemeAdapter;

import app.screens.EventsHubFragment;
import app.screens.FacultyListFragment;
import app.screens.PerformanceFragment;
import app.screens.PlacementTrackerFragment;
import app.screens.ReportFragment;
import app.screens.ShareFragment;
import app.screens.SkipAdvisorFragment;

import app.dialogs.BottomSheetDialog2;

import ui.attendance.GradeDialogAction;
import ui.attendance.GradeDialogController;
import ui.attendance.InsightsPanel;
import ui.attendance.StatisticsCard;

import java.text.DecimalFormat;
import java.util.Map;

import tk.fenrenix.vtopchennai.R;

/**
 * kind decides both how target is cast and what the click does. A mismatched pair throws
 * ClassCastException. Every kind above 13 is treated as a GradeDialogController.
 */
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
				((ProfileFragment.ActionOption) target).performAction();
				break;
			}
			case 2: {
				((FacultyAdapter.FacultyViewHolder) target).handleClick();
				break;
			}
			case 3: {
				final ThemeAdapter.ThemeViewHolder holder = (ThemeAdapter.ThemeViewHolder) target;
				final int position = holder.getAdapterPosition();
				// getAdapterPosition returns NO_POSITION while the holder is being rebound or
				// removed. Without this check, items.get would receive -1.
				if (position != RecyclerView.NO_POSITION && holder.outer.listener != null) {
					final Theme theme = holder.outer.items.get(position);
					final ThemeSelectorActivity activity = (ThemeSelectorActivity) holder.outer.listener;
					final String name = theme.getName();
					// apply() updates the in-memory preferences at once, so the restarted
					// MainActivity already sees the new theme name.
					activity.getSharedPreferences("theme_prefs", 0).edit().putString("selected_theme", name)
							.apply();
					final Intent intent = new Intent(activity, MainActivity.class);
					// CLEAR_TOP removes activities above MainActivity before it restarts with the
					// new theme. The selector then finishes itself.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
					activity.startActivity(intent);
					activity.finish();
				}
				break;
			}
			case 4: {
				final EventsHubFragment screen = (EventsHubFragment) target;
				// getActivity is null once the fragment is detached, so the click is ignored.
				// Kinds 8 and 10 use requireActivity, which throws instead.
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
				final PerformanceFragment screen = (PerformanceFragment) target;
				new MaterialAlertDialogBuilder(screen.requireContext()).setTitle(R.string.marks_screen_title)
						.setMessage(R.string.marks_help_content_updated).setPositiveButton(R.string.got_it, null)
						.setNeutralButton(R.string.studentcc_sharing_manage_profile, new DialogClickHandler(screen, 2)).show();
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
				final ShareFragment screen = (ShareFragment) target;
				screen.requireActivity().getSupportFragmentManager().popBackStack();
				break;
			}
			case 9: {
				final SkipAdvisorFragment.RecommendationAdapter.RecommendationViewHolder holder =
						(SkipAdvisorFragment.RecommendationAdapter.RecommendationViewHolder) target;
				// Only GONE counts as hidden. An INVISIBLE section is treated as shown and becomes
				// GONE.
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
				final ReportFragment screen = (ReportFragment) target;
				screen.requireActivity().getSupportFragmentManager().popBackStack();
				break;
			}
			case 11: {
				((BottomSheetDialog2) target).dismiss();
				break;
			}
			case 12: {
				((StatisticsCard) target).loadStatistics(true);
				break;
			}
			case 13: {
				((InsightsPanel) target).refresh(true);
				break;
			}
			default: {
				final GradeDialogController controller = (GradeDialogController) target;
				// Without a summary, no dialog is built.
				if (controller.summary == null) {
					break;
				}

				StringBuilder breakdown = new StringBuilder();
				for (Map.Entry<String, Integer> entry : controller.summary.breakdown.entrySet()) {
					if (breakdown.length() > 0) {
						breakdown.append('\n');
					}
					breakdown.append(controller.view.getContext().getString(R.string.vit_grade_range_line, entry.getKey(), entry.getValue()));
				}

				String message;
				// Order matters. A summary code other than 1 means the sample is too small.
				// gradeMode 3 without a sixty-mark max means pass failed. Completed or mode 3
				// gives the projected message. Only the last branch uses the range breakdown.
				if (controller.summary.code != 1) {
					message = controller.view.getContext().getString(R.string.vit_grade_insufficient_sample);
				} else if (controller.gradeMode == 3 && !controller.summary.maxIsSixty) {
					message = controller.view.getContext().getString(R.string.vit_grade_pass_failed);
				} else if (controller.completed || controller.gradeMode == 3) {
					message = controller.view.getContext().getString(R.string.vit_grade_projected_pass_failed);
				} else {
					breakdown.append('\n')
							.append(controller.view.getContext().getString(R.string.vit_grade_range_failure));
					// "0.##" drops trailing zeros, so 45.0 shows as "45" and 45.678 as "45.68".
					String basis = controller.summary.maxIsSixty
							? controller.view.getContext().getString(R.string.vit_grade_projection_basis, new DecimalFormat("0.##").format(controller.summary.score))
							: controller.view.getContext().getString(R.string.vit_grade_final_basis, new DecimalFormat("0.##").format(controller.summary.score));
					message = controller.view.getContext().getString(
							R.string.vit_grade_ranges_intro,
							controller.subjectName,
							controller.maxScore,
							basis,
							breakdown);
				}
				// The relative-grading rules are appended whatever branch chose the message.
				message = message + "\n\n" + controller.view.getContext().getString(R.string.vit_grade_relative_rules);
				// Each click builds a new dialog and replaces the one stored on the controller.
				controller.dialog = new MaterialAlertDialogBuilder(controller.view.getContext())
						.setTitle(controller.view.getContext().getString(R.string.vit_grade_ranges_title, controller.subjectName))
						.setMessage(message)
						.setPositiveButton(R.string.got_it, null)
						.setNegativeButton(controller.useRelative ? R.string.vit_grade_use_relative : R.string.vit_grade_use_absolute, new GradeDialogAction(controller, 0))
						.setNeutralButton(R.string.vit_grade_rules_source, new GradeDialogAction(controller, 1))
						.show();
				break;
			}
		}
	}


}
