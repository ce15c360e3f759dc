/*
 * Runs one of four deferred actions, chosen by kind, against a target whose type depends on kind:
 * 0 needs an AttendanceCalculatorFragment, 1 an EventsFragment, 2 a Course.AllData, and any other
 * value a consent.SharingManager. The cast happens inside run, so a kind paired with the wrong
 * target fails there with ClassCastException.
 */
package app.calendar;

import android.content.Intent;
import android.widget.Toast;

import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.planning.AttendanceSummaryBuilder;

import java.time.format.DateTimeFormatter;

public final class ActionRunnable implements io.reactivex.rxjava3.functions.Action {
	public final int kind;
	public final Object target;

	public ActionRunnable(Object target, int kind) {
		this.kind = kind;
		this.target = target;
	}

	@Override
	public final void run() {
		switch (kind) {
			case 0: {
				final app.calendar.AttendanceCalculatorFragment fragment = (app.calendar.AttendanceCalculatorFragment) target;
				final DateTimeFormatter DATE_FORMAT_NUMERIC = app.calendar.AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
				// Skipped once the fragment is detached, because requireContext would throw then.
				if (fragment.isAdded()) {
					fragment.extraClassesByCourse.clear();
					fragment.updateActiveSimulation(AttendanceSummaryBuilder.emptySummary());
					if (fragment.applyButton != null) {
						// Apply stays enabled only while generated dates remain.
						fragment.applyButton.setEnabled(!fragment.generatedDates.isEmpty());
					}
					// setPackage keeps the DATA_UPDATED broadcast inside this app's own package.
					fragment.requireContext().sendBroadcast((new Intent("DATA_UPDATED")).setPackage(fragment.requireContext().getPackageName()));
					fragment.refreshData();
					Toast.makeText(fragment.requireContext(), "Simulation cleared. Showing official VTOP attendance.", Toast.LENGTH_SHORT).show();
				}
				return;
			}
			case 1: {
				final app.calendar.EventsFragment fragment = (app.calendar.EventsFragment) target;
				final int ZERO = app.calendar.EventsFragment.ZERO;
				fragment.refreshEvents();
				return;
			}
			case 2: {
				final Course.AllData allData = (Course.AllData) target;
				final int DEFAULT_INDEX = app.calendar.MarksFragment.DEFAULT_INDEX;
				allData.unreadMarkCount = 0;
				return;
			}
			default: {
				final consent.SharingManager sharingManager = (consent.SharingManager) target;
				// The count drops before publishState, so the published state already reflects
				// this finished operation.
				sharingManager.activeOperations.decrementAndGet();
				sharingManager.publishState();
			}
		}
	}
}
