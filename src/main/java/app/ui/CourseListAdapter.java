/*
 * Gives each course code its own nested RecyclerView, built in code instead of inflated. Binding
 * cancels the row's earlier load, looks the course up by code in AppDatabase, processes the result
 * further, and hands it to ScheduleLoadCallback, which installs the row's adapter and stores the
 * new load as the row's tag. courseCodes must be set before the adapter is used.
 */
package app.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.mitavan.studentcc.helpers.AppDatabase;

import java.util.List;

public final class CourseListAdapter extends RecyclerView.Adapter {
  /**
   * Set from the first created holder; binding reads it, which relies on RecyclerView creating a
   * holder before binding one.
   */
  public Context context;
  public List<String> courseCodes;

  @NonNull
  @Override
  public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
    Context context = parent.getContext();
    // Use application context for database operations
    this.context = context.getApplicationContext();

    // The views use the parent's own context so its theme applies; only the stored field is
    // switched to the application context.
    RecyclerView recyclerView = new RecyclerView(context);
    recyclerView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    recyclerView.setLayoutManager(new LinearLayoutManager(context));
    // Children may draw into the padding area while scrolling.
    recyclerView.setClipToPadding(false);

    return new CourseListViewHolder(recyclerView);
  }

  @Override
  public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
    RecyclerView itemView = (RecyclerView) holder.itemView;
    // A recycled row first cancels the load it started for its previous course.
    if (itemView.getTag() instanceof f4.c_2) ((f4.c_2) itemView.getTag()).b();
    AppDatabase database = AppDatabase.getInstance(context);
    r4.b_2 itemSingle =
        database.courseDao().getByCourseCode(courseCodes.get(position));

    L0.h_2 mapCourseDisplay = new L0.h_2(this, 6);
    r4.p_2 mappedItemSingle =
        e4.q_2.i(
                itemSingle,
                new r4.k_2(mapCourseDisplay, 0),
                new com.google.firebase.inappmessaging.internal.i_2(18))
            .h(A4.a_2.c);
    e4.p_2 mainThread = d4.a_2.a();
    // The callback is given this row's list, so results land in the row they were requested for,
    // and the disposable it stores is what the tag check above cancels.
    new r4.m_2<>(mappedItemSingle, mainThread).c(new ScheduleLoadCallback(itemView));
  }

  @Override
  public int getItemCount() {
    return courseCodes.size();
  }

  public static final class CourseListViewHolder extends RecyclerView.ViewHolder {
    public CourseListViewHolder(View itemView) {
      super(itemView);
    }
  }
}
