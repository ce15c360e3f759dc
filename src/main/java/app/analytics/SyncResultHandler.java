/*
 * Serves two roles, chosen by the type of the target. As a consumer, it stores a sync result on
 * the main activity and may offer a sync prompt. As a function, it folds attendance timetable
 * snapshots into per-slot counts for the attendance calculator screen. The firstOnly flag means
 * different things in each role: in accept it enables the refresh prompt, and in apply it limits
 * each snapshot to its first counted entry.
 */
package app.analytics;

import android.content.Context;

import androidx.lifecycle.Lifecycle;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.models.Timetable;

import app.calendar.AttendanceCalculatorFragment;

import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

import tk.fenrenix.vtopchennai.R;

public final class SyncResultHandler implements io.reactivex.rxjava3.functions.Consumer<Object>, io.reactivex.rxjava3.functions.Function<Object, Object> {
	public final Object target;
	public final boolean firstOnly;

	public SyncResultHandler(Object target, boolean firstOnly) {
		this.target = target;
		this.firstOnly = firstOnly;
	}

	@Override
	public final void accept(Object result) {
		final MainActivity root = (MainActivity) target;
		// Clears the fetching flag and stores the result before any early return, so the activity
		// keeps the new data even when no prompt appears.
		root.fetching = false;
		root.resultJson = (JSONObject) result;

		if (root.shouldSkipSyncPrompt()) return;
		if (firstOnly) {
			// Skips the prompt when the activity is finishing, destroyed or not resumed, because
			// the dialog needs a live, visible window.
			if (root.isFinishing() || root.isDestroyed() || !root.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) return;

			final Calendar calendar = Calendar.getInstance();
			calendar.add(Calendar.DATE, -7);
			final Date date = calendar.getTime();

			// Prompts only when the last refresh is not later than seven days ago. A missing key
			// reads as 0, which is the epoch, so a first run always prompts.
			if (!new Date(root.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE).getLong("lastRefreshed", 0)).after(date)) {
				final MaterialAlertDialogBuilder dialog = new MaterialAlertDialogBuilder(root)
						.setMessage(R.string.sync_message)
						.setNegativeButton(R.string.cancel, (dialogInterface, which) -> dialogInterface.dismiss())
						.setPositiveButton(R.string.sync, (dialogInterface, which) -> {
							root.syncManager.reset();
							root.syncManager.start(false, false);
						})
						.setTitle(R.string.sync_title);
				dialog.show();
			}
		}
	}

	@Override
	public final Object apply(Object input) {
		final AttendanceCalculatorFragment screen = (AttendanceCalculatorFragment) target;
		final Object[] snapshots = (Object[]) input;
		// Per slot: weighted class count (lab courses count twice) and number of entries
		Map<Integer, Integer> attendedClasses = new HashMap<>();
		Map<Integer, Integer> totalClasses = new HashMap<>();
		for (Object item : snapshots) {
			final AttendanceCalculatorFragment.TimetableSnapshot s = (AttendanceCalculatorFragment.TimetableSnapshot) item;
			final List<Timetable.AllData> timetableEntries = s.timetableEntries;
			if (timetableEntries == null) continue;
			// Example: a snapshot with a lab entry and a theory entry in slot 5, and afterLidLock
			// false, gives slot 5 a weight of 2 and a count of 1 here, but a weight of 3 and a
			// count of 2 in the other branch.
			if (firstOnly) {
				Iterator<Timetable.AllData> entries = timetableEntries.iterator();

				// Only the first counted entry of each snapshot is taken
				while (entries.hasNext()) {
					Timetable.AllData timetable = entries.next();
					// Null entries and entries in slot 0 are skipped without ending the search for
					// the snapshot's first counted entry.
					if (timetable == null || timetable.slotId == 0) continue;

					boolean isLabCourse = screen.isLabCourse(timetable.courseCode, timetable.courseType);
					if (s.afterLidLock && isLabCourse) continue;

					int weight = isLabCourse ? 2 : 1;
					attendedClasses.put(timetable.slotId,
							attendedClasses.getOrDefault(timetable.slotId, 0) + weight);
					totalClasses.put(timetable.slotId,
							totalClasses.getOrDefault(timetable.slotId, 0) + 1);
					break;
				}
			} else {
				Iterator<Timetable.AllData> entries = timetableEntries.iterator();

				while (entries.hasNext()) {
					Timetable.AllData timetable = entries.next();
					if (timetable == null || timetable.slotId == 0) continue;

					boolean isLabCourse = screen.isLabCourse(timetable.courseCode, timetable.courseType);
					if (s.afterLidLock && isLabCourse) continue;

					int weight = isLabCourse ? 2 : 1;
					attendedClasses.put(timetable.slotId,
							attendedClasses.getOrDefault(timetable.slotId, 0) + weight);
					totalClasses.put(timetable.slotId,
							totalClasses.getOrDefault(timetable.slotId, 0) + 1);
				}
			}
		}
		// Returns both maps in a two-element array, weighted counts first; slots with no counted
		// entry are absent rather than zero.
		return new Object[] { attendedClasses, totalClasses };
	}
}
