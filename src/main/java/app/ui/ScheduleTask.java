/*
 * Runs one of several attendance computations when called, picked by type, and returns an untyped
 * result whose shape callers must know. Type 0 summarizes with the application context, type 1
 * returns a skip projection and a summary as a two-element array, and type 2 builds the course
 * state, a ScheduleCalculator with saved overrides, and a plan summary computed through that
 * calculator. Any other type summarizes with the given context.
 */
package app.ui;

import android.content.Context;

import com.mitavan.studentcc.helpers.SkipAdvisorEngine;
import com.mitavan.studentcc.planning.AttendanceSummaryBuilder;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.PlanRepository;
import com.mitavan.studentcc.planning.ScheduleCalculator;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;
import com.mitavan.studentcc.planning.SnapshotManager;

import java.util.concurrent.Callable;

public final class ScheduleTask implements Callable<Object> {
  public final int type;
  public final Context context;

  public ScheduleTask(Context context, int type) {
    this.type = type;
    this.context = context;
  }

  @Override
  public Object call() {
    switch (type) {
      case 0:
        return AttendanceSummaryBuilder.summarizeForContext(context.getApplicationContext());
      case 1:
        return new Object[] {
          new SkipAdvisorEngine(context).buildProjection(),
          AttendanceSummaryBuilder.summarizeForContext(context)
        };
      case 2:
        // Indexes are fixed: 0 course state, 1 calculator, 2 plan summary.
        Object[] result = new Object[3];
        CourseData courseData = new SnapshotManager(context).computeState();
        // One scope built from account and semester keys both the overrides and the plans, so both
        // load for the same account and semester.
        SnapshotManager.ScopeKey scope =
            new SnapshotManager.ScopeKey(courseData.account, courseData.semester);
        result[0] = courseData;
        // The calculator is built first because the plan summary is computed through it.
        ScheduleCalculator calculator =
            new ScheduleCalculator(courseData, new ScheduleOverrideRepository(context).loadOverrides(scope));
        result[1] = calculator;
        result[2] =
            AttendanceSummaryBuilder.summarizePlans(
                courseData,
                calculator,
                new PlanRepository(context)
                    .loadPlans(scope));
        return result;
      default:
        return AttendanceSummaryBuilder.summarizeForContext(context);
    }
  }
}
