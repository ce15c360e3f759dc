/*
 * Receives a pair of attendance rows and an attendance summary, totals the attended and held
 * classes into the owning HomeFragment, saves those totals and the percentage to shared
 * preferences, and redraws the attendance card. All results go into the owner's fields. A tap on
 * card 0 flips the owner's simulated flag, which switches the card between percentage and count.
 */
package app.calendar;

import android.content.SharedPreferences;
import android.util.Pair;

import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.planning.AttendanceSummaryBuilder;

import app.ui.AttendanceAdapter;

import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;
import java.util.Locale;

public final class AttendanceConsumer implements Consumer<Object>, AttendanceAdapter.AttendanceListener {
	public final HomeFragment owner;
	public final SharedPreferences preferences;

	public AttendanceConsumer(HomeFragment owner, SharedPreferences preferences) {
		this.owner = owner;
		this.preferences = preferences;
	}

	@Override
	public final void accept(Object value) {
		// Unchecked cast: a value of any other type fails here with ClassCastException.
		Pair<List<Attendance>, AttendanceSummaryBuilder.AttendanceSummary> attendanceFetchResult = (Pair<List<Attendance>, AttendanceSummaryBuilder.AttendanceSummary>) value;
		int attendedTotal = 0;
		int total = 0;
		List<Attendance> attendanceList = attendanceFetchResult.first;
		AttendanceSummaryBuilder.AttendanceSummary summary = attendanceFetchResult.second;
		// A null or empty list sets all four figures to zero.
		if (attendanceList != null && !attendanceList.isEmpty()) {
			for (Attendance attendance : attendanceList) {
				// Null counts are skipped. For example, rows 3/4, null/2 and 5/6 give 8 attended
				// of 12, so 66.67 percent.
				if (attendance.attended != null) attendedTotal += attendance.attended;
				if (attendance.total != null) total += attendance.total;
			}
			this.owner.attendedClasses = attendedTotal;
			this.owner.totalClasses = total;
			// Guards against dividing by zero when every total is null or zero.
			this.owner.officialPercent = total > 0 ? 100.0f * attendedTotal / total : 0.0f;
			if (summary != null) {
				this.owner.simulatedOdCount = summary.plannedUnits;
			} else this.owner.simulatedOdCount = 0;
		} else {
			this.owner.attendedClasses = 0;
			this.owner.totalClasses = 0;
			this.owner.officialPercent = 0.0f;
			this.owner.simulatedOdCount = 0;
		}
		// Figures are saved and the card text is set only when some classes were counted.
		// Otherwise the stored values from an earlier result stay as they were.
		if (total > 0) {
			this.owner.attendedClasses = attendedTotal;
			this.owner.totalClasses = total;
			this.owner.officialPercent = 100.0f * attendedTotal / total;
			this.preferences.edit().putInt("attendedClasses", this.owner.attendedClasses)
					.putInt("totalClasses", this.owner.totalClasses)
					.putFloat("overallAttendance", this.owner.officialPercent).apply();
			if (this.owner.adapter != null) {
				// With simulated set, the card reads "8/12". Otherwise it reads "66.67%", with two
				// decimals and a fixed English locale.
				String string = this.owner.simulated ? this.owner.attendedClasses + "/" + this.owner.totalClasses : String.format(Locale.ENGLISH, "%.2f%%", this.owner.officialPercent);
				this.owner.adapter.setStat(0, string, HomeFragment.attendanceNote(this.preferences, this.owner.attendedClasses, this.owner.totalClasses));
			}
		}
		// Runs on every result, including the empty case.
		this.owner.updateAttendanceStats(this.preferences);
	}

	/**
	 * A tap on the attendance card switches it between the percentage and attended/total.
	 */
	@Override
	public final void onStatClicked(int position) {
		if (position != 0) return;
		this.owner.simulated = !this.owner.simulated;
		this.owner.updateAttendanceStats(this.preferences);
	}
}
