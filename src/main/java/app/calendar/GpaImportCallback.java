/*
 * Receives the imported course list on the main thread. An empty list only shows a toast;
 * otherwise the fragment's course list is refilled and redrawn. A failure shows a toast with the
 * error message.
 */
package app.calendar;

import android.widget.Toast;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.core.SingleObserver;
import com.mitavan.studentcc.models.GPACourse;

import java.util.List;

public final class GpaImportCallback implements SingleObserver {
	public final GpaCalculatorFragment fragment;

	public GpaImportCallback(GpaCalculatorFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public final void onSubscribe(Disposable d) {}

	@Override
	public final void onError(Throwable e) {
		Toast.makeText(fragment.requireContext(), "Failed to import courses: " + e.getMessage(), Toast.LENGTH_SHORT).show();
	}

	@Override
	public final void onSuccess(Object value) {
		List<GPACourse> imported = (List<GPACourse>) value;
		if (imported.isEmpty()) {
			Toast.makeText(fragment.requireContext(), "No graded courses found yet", Toast.LENGTH_SHORT).show();
		} else {
			// The list is refilled in place, because the adapter holds the same object.
			fragment.courses.clear();
			fragment.courses.addAll(imported);
			fragment.courseAdapter.courses = fragment.courses;
			fragment.courseAdapter.notifyDataSetChanged();
			fragment.refreshCourseSummary();
		}
	}
}
