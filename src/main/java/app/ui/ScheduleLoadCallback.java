/*
 * Receives the outcome of one course row's load and sets that row's RecyclerView adapter: a
 * ScheduleSummaryAdapter over the loaded list and summary on success, or a ScheduleMessageItem
 * holding the error text on failure.
 */
package app.ui;

import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.studentcc.planning.AttendanceSummaryBuilder;

import java.util.List;

public final class ScheduleLoadCallback implements e4.s_2 {
  public final RecyclerView recyclerView;

  public ScheduleLoadCallback(RecyclerView recyclerView) {
    this.recyclerView = recyclerView;
  }

  @Override
  public void a(@NonNull f4.c_2 disposable) {
    // Kept on the row, so that the next bind of the row can cancel this load.
    recyclerView.setTag(disposable);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void onSuccess(@NonNull Object objectPair) {
    // Only Pair is checked here; the raw List is passed on without an element check.
    Pair<List, AttendanceSummaryBuilder.AttendanceSummary> pair =
        (Pair<List, AttendanceSummaryBuilder.AttendanceSummary>) objectPair;

    ScheduleSummaryAdapter adapter = new ScheduleSummaryAdapter(pair.first, pair.second);
    recyclerView.setAdapter(adapter);
  }

  @Override
  public void onError(@NonNull Throwable th) {
    // Show error message to user
    ScheduleMessageItem errorItem = new ScheduleMessageItem(1, "Error: " + th.getLocalizedMessage());
    recyclerView.setAdapter(errorItem);
  }
}
