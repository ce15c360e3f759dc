/*
 * Handles every button of the attendance calculator screen, with kind choosing the behaviour: back
 * navigation, start and end date pickers, validating a range and starting the leave simulation,
 * saving the simulated classes as a plan, skip recalculation and dialogs, the forecast toggle and
 * the skip counter. All state lives on the shared fragment, which each case reads and writes
 * directly. Saving runs on an RxJava io thread and reports back on the main thread, and its
 * subscription is kept in the fragment's subscriptions.
 */
package app.calendar;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import com.google.android.material.datepicker.MaterialDatePicker;
import com.google.android.material.textfield.TextInputEditText;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.PlanRepository;
import com.mitavan.studentcc.planning.ScheduleCalculator;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Action;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.HashMap;

public final class AttendanceClickListener implements View.OnClickListener {
	public final int kind;
	public final app.calendar.AttendanceCalculatorFragment fragment;

	public AttendanceClickListener(app.calendar.AttendanceCalculatorFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onClick(View view) {
		switch (kind) {
			case 0: {
				final DateTimeFormatter DATE_FORMAT_NUMERIC = app.calendar.AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
				if (fragment.getActivity() != null) {
					fragment.getActivity().onBackPressed();
				}
				return;
			}
			case 1: {
				final TextInputEditText targetInput = fragment.endDateInput;
				// Kinds 1 and 11 differ only in which field, end or start, is handed to
				// DatePickerListener with the picked date.
				final MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker().setTitleText("Select date").build();
				picker.show(fragment.getParentFragmentManager(), "DATE_PICKER");
				picker.addOnPositiveButtonClickListener(new app.calendar.DatePickerListener(fragment, targetInput));
				return;
			}
			case 2: {
				final DateTimeFormatter DATE_FORMAT_NUMERIC = app.calendar.AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
				try {
					// Both dates must be set before anything is computed; otherwise the else
					// branch names which of the two is missing.
					if (fragment.rangeStart != null && fragment.rangeEnd != null) {
						if (fragment.rangeEnd.isBefore(fragment.rangeStart)) {
							Toast.makeText(fragment.requireContext(), "End date must be after start date", Toast.LENGTH_SHORT).show();
						} else {
							// selectedDate acts as the Last Instructional Day; pendingMessage is
							// the text shown for it.
							if (fragment.selectedDate != null) {
								// A start past that day leaves nothing to count, so the preview is
								// cleared and Apply is disabled.
								if (fragment.rangeStart.isAfter(fragment.selectedDate)) {
									Toast.makeText(fragment.requireContext(), "Selected start date is after Last Instructional Day (" + fragment.pendingMessage + "). No attendance counted.", Toast.LENGTH_LONG).show();
									fragment.coursePreviewContainer.removeAllViews();
									fragment.applyButton.setEnabled(false);
									return;
								}
								// An end past that day is clamped to it, and the field is
								// rewritten so the screen matches the clamped value.
								if (fragment.rangeEnd.isAfter(fragment.selectedDate)) {
									fragment.rangeEnd = fragment.selectedDate;
									fragment.endDateInput.setText(fragment.rangeEnd.format(app.calendar.AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC));
									Toast.makeText(fragment.requireContext(), "Date range capped at Last Instructional Day (LID: " + fragment.pendingMessage + ")", Toast.LENGTH_SHORT).show();
								}
							}
							// The count includes both ends: equal start and end give 0 + 1 = 1
							// day, so a range of exactly 365 days is still accepted.
							long days = ChronoUnit.DAYS.between(fragment.rangeStart, fragment.rangeEnd) + 1L;
							if (days > 365L) {
								Toast.makeText(fragment.requireContext(), "Date range too large (max 365 days)", Toast.LENGTH_SHORT).show();
							} else {
								// Apply is turned off before loadLeaveSimulation runs.
								fragment.applyButton.setEnabled(false);
								fragment.loadLeaveSimulation(fragment.rangeStart, fragment.rangeEnd);
							}
						}
					} else {
						String missing;
						if (fragment.rangeStart == null) {
							// Both null gives "both start and end dates"; only one null names that
							// one.
							missing = fragment.rangeEnd == null ? "both start and end dates" : "start date";
						} else {
							missing = "end date";
						}
						Toast.makeText(fragment.requireContext(), "Please pick " + missing, Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					Log.e("AttendanceCalc", "Error calculating attendance", e);
					Toast.makeText(fragment.requireContext(), "Error calculating attendance: " + e.getMessage(), Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case 3: {
				final ArrayList<ScheduleCalculator.ScheduledClass> committed = fragment.selectedDates;
				// Saving needs at least one selected class and a loaded planner; otherwise only
				// "No changes to apply" is shown.
				if (!committed.isEmpty() && fragment.planner != null) {
					final PlanRepository.Plan plan = new PlanRepository.Plan();
					// LocalDate.toString gives ISO dates, so the label reads as two yyyy-MM-dd
					// dates joined by " to ".
					plan.label = fragment.rangeStart + " to " + fragment.rangeEnd;
					plan.baseline = fragment.planner.baseline;
					plan.from = fragment.rangeStart.toString();
					plan.to = fragment.rangeEnd.toString();
					plan.componentKey = "";
					// The mode is "Dates (1/day)" only when the one-leave-per-day chip exists and
					// is checked.
					plan.mode = fragment.oneLeavePerDayChip != null && fragment.oneLeavePerDayChip.isChecked() ? "Dates (1/day)" : "Dates";
					final CourseData course = fragment.planner;
					final LocalDate from = fragment.rangeStart;
					final LocalDate to = fragment.rangeEnd;
					final String planMode = fragment.oneLeavePerDayChip != null && fragment.oneLeavePerDayChip.isChecked() ? "Dates (1/day)" : "Dates";
					// The background save gets its own copy of the list and the application
					// context, which outlives the fragment.
					final ArrayList<ScheduleCalculator.ScheduledClass> committedCopy = new ArrayList<>(committed);
					final Context appContext = fragment.requireContext().getApplicationContext();
					HashMap<String, Integer> extraClasses = fragment.extraClassesByCourse;
					// Cleared first so the totals describe only this save: two classes of the same
					// course with units 1 and 2 give that course 3.
					extraClasses.clear();
					for (final ScheduleCalculator.ScheduledClass simulatedClass : committed) {
						plan.sessionIds.add(simulatedClass.key);
						String courseName = simulatedClass.courseName;
						extraClasses.put(courseName, extraClasses.getOrDefault(courseName, 0) + simulatedClass.units);
					}
					fragment.applyButton.setEnabled(false);
					// Runs SavePlanAction asynchronously; completion goes to onSaved, failures to onError
					CalculatorPreviewSaver saveAction = new CalculatorPreviewSaver(appContext, course, from, to, planMode, committedCopy);
					Completable saveCompletable = Completable.fromAction(saveAction).subscribeOn(Schedulers.io());
					Scheduler mainThread = AndroidSchedulers.mainThread();
					Completable observed = saveCompletable.observeOn(mainThread);
					Action onSaved = () -> fragment.onPlanSaved(appContext);
					// Failures go to AttendanceCalcListener kind 6 on the main thread.
					AttendanceCalcListener onError = new AttendanceCalcListener(fragment, 6);
					Disposable observer = observed.subscribe(onSaved, onError);
					// Kept in the fragment's subscriptions so the fragment can dispose of the
					// pending save.
					fragment.subscriptions.add(observer);
				} else {
					Toast.makeText(fragment.requireContext(), "No changes to apply", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case 4: {
				final DateTimeFormatter DATE_FORMAT_NUMERIC = app.calendar.AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
				fragment.recalculateSkips();
				return;
			}
			case 5: {
				final DateTimeFormatter DATE_FORMAT_NUMERIC = app.calendar.AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
				fragment.notifyDataUpdated();
				return;
			}
			case 6: {
				final DateTimeFormatter DATE_FORMAT_NUMERIC = app.calendar.AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
				fragment.recalculateSkips();
				return;
			}
			case 7: {
				final String labelShow = "View course-wise max attendance ▼";
				final String labelHide = "Hide course-wise max attendance ▲";
				// Each click flips the forecasts container between shown and gone and sets the
				// button label to match.
				if (fragment.courseForecastsContainer.getVisibility() == View.VISIBLE) {
					fragment.courseForecastsContainer.setVisibility(View.GONE);
					fragment.toggleForecastsButton.setText(labelShow);
				} else {
					fragment.courseForecastsContainer.setVisibility(View.VISIBLE);
					fragment.toggleForecastsButton.setText(labelHide);
				}
				return;
			}
			case 8: {
				final String labelShow2 = "View course-wise max attendance ▼";
				final String labelHide2 = "Hide course-wise attendance ▲";
				boolean isVisible = fragment.courseForecastsContainer.getVisibility() == View.VISIBLE;
				if (fragment.courseForecastsContainer != null && fragment.toggleForecastsButton != null) {
					fragment.courseForecastsContainer.setVisibility(isVisible ? View.GONE : View.VISIBLE);
					fragment.toggleForecastsButton.setText(isVisible ? labelShow2 : labelHide2);
				}
				return;
			}
			case 9: {
				final DateTimeFormatter DATE_FORMAT_NUMERIC = app.calendar.AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
				fragment.showCustomSkipDialog();
				return;
			}
			case 10: {
				final DateTimeFormatter DATE_FORMAT_NUMERIC = app.calendar.AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
				fragment.showCustomSkipDialog();
				return;
			}
			case 11: {
				final TextInputEditText targetInput = fragment.startDateInput;
				final MaterialDatePicker<Long> picker = MaterialDatePicker.Builder.datePicker().setTitleText("Select date").build();
				picker.show(fragment.getParentFragmentManager(), "DATE_PICKER");
				picker.addOnPositiveButtonClickListener(new app.calendar.DatePickerListener(fragment, targetInput));
				return;
			}
			case 12: {
				// The skip count is kept within 1 to 100: this case stops lowering at 1, the
				// default case stops raising at 100, and labels refresh only when the value
				// changes.
				if (fragment.skipCount > 1) {
					fragment.skipCount--;
					fragment.updateSkipLabels();
				}
				return;
			}
			default: {
				if (fragment.skipCount < 100) {
					fragment.skipCount++;
					fragment.updateSkipLabels();
				}
			}
		}
	}
}
