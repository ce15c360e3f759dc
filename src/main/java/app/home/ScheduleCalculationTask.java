/*
 * Builds the class schedule for a date range and runs the attendance calculation over it as a
 * Callable. call loads the account snapshot and uses its account and semester to fetch saved
 * schedule overrides. It feeds both to ClassScheduler and trims the sessions to one per date when
 * asked. It then hands the snapshot, the scheduler and the visible sessions to
 * AttendanceCalculator.
 */
package app.home;

import android.content.Context;

import com.mitavan.studentcc.planning.AccountLoader;
import com.mitavan.studentcc.planning.AttendanceCalculator;
import com.mitavan.studentcc.planning.CalculatorTarget;
import com.mitavan.studentcc.planning.ClassScheduler;
import com.mitavan.studentcc.planning.ScheduleOverrideRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.concurrent.Callable;

public final class ScheduleCalculationTask implements Callable<Object[]> {
    public final Context context;
    public final LocalDate start;
    public final LocalDate end;
    public final boolean uniqueOnly;

    public ScheduleCalculationTask(Context context, LocalDate start, LocalDate end, boolean uniqueOnly) {
        this.context = context;
        this.start = start;
        this.end = end;
        this.uniqueOnly = uniqueOnly;
    }

    @Override
    public final Object[] call() {
        var calculation = new AccountLoader(context).load();
        var schedulerKey = new AccountLoader.AccountSemesterKey(
                calculation.account,
                calculation.semester
        );
        var overrides = new ScheduleOverrideRepository(
                context
        ).load(schedulerKey);
        var scheduler = new ClassScheduler(calculation, overrides);
        var sessions = scheduler.getSessionsBetween(start, end, true);
        var visible = new ArrayList<ClassScheduler.ClassSession>();
        if (uniqueOnly) {
            // keep only the first session for each date
            var seen = new HashSet<Object>();
            // HashSet.add returns false for a date already seen, so sessions Mon 9:00, Mon 11:00
            // and Tue 9:00 become Mon 9:00 and Tue 9:00, in the scheduler's order.
            for (ClassScheduler.ClassSession session : sessions) if (seen.add(session.date)) visible.add(session);
        } else {
            visible.addAll(sessions);
        }
        var analysis = AttendanceCalculator.calculate(
                calculation,
                scheduler,
                new CalculatorTarget(75.0, 85.0),
                visible,
                ""
        );
        // Callers read the result by position: index 0 is the snapshot, 1 the visible session list
        // and 2 the analysis.
        return new Object[]{calculation, visible, analysis};
    }
}
