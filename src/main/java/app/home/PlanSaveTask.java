/*
 * Saves the calculator's chosen sessions as one preview plan for the current account and semester.
 * run first removes every uncancelled plan whose id starts with calculator_preview_. It then
 * builds a new plan from the date range, the mode and the session keys. Under a lock on the
 * repository it reloads the stored list, drops plans that MatchingPlanFilter matches, appends the
 * new plan and saves the list.
 */
package app.home;

import android.content.Context;

import com.mitavan.studentcc.planning.AccountLoader;
import com.mitavan.studentcc.planning.AccountSnapshot;
import com.mitavan.studentcc.planning.ClassScheduler;
import com.mitavan.studentcc.planning.PlanRepository;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class PlanSaveTask implements h4.a_2 {
    public final Context context;
    public final AccountSnapshot calculation;
    public final LocalDate start;
    public final LocalDate end;
    public final String mode;
    public final List sessions;

    public PlanSaveTask(Context context, AccountSnapshot calculation, LocalDate start,
                        LocalDate end, String mode, ArrayList sessions) {
        this.context = context;
        this.calculation = calculation;
        this.start = start;
        this.end = end;
        this.mode = mode;
        this.sessions = sessions;
    }

    @Override
    public final void run() {
        // Missing inputs or an empty session list make run return before touching stored plans, so
        // earlier previews stay in place.
        if (context == null || calculation == null || sessions == null || sessions.isEmpty())
            return;
        var key = new AccountLoader.AccountSemesterKey(
                calculation.account,
                calculation.semester
        );
        var repository = new PlanRepository(context);
        // drop earlier calculator previews that are still active
        for (PlanRepository.Plan existing : (ArrayList<PlanRepository.Plan>) repository.load(key)) {
            if (!existing.cancelled) {
                String id = existing.id;
                if (id != null && id.startsWith("calculator_preview_"))
                    repository.remove(key, existing.id);
            }
        }
        var plan = new PlanRepository.Plan();
        // The id is built from the account and semester key, so each pair ends up with a single
        // preview that the next save replaces.
        plan.id = "calculator_preview_" + key.storageKey();
        // LocalDate prints in ISO yyyy-MM-dd form, so the label is two ISO dates joined by " to ".
        plan.label = start + " to " + end;
        plan.baseline = calculation.baseline;
        plan.from = start.toString();
        plan.to = end.toString();
        plan.componentKey = "";
        plan.mode = mode;
        for (ClassScheduler.ClassSession session : (List<ClassScheduler.ClassSession>) sessions)
            plan.sessionIds.add(session.key);
        synchronized (repository) {
            // An empty account or semester throws IllegalStateException, and the new plan is then
            // not saved.
            if (key.account.isEmpty() || key.semester.isEmpty()) {
                throw new IllegalStateException("Select an account and semester");
            }
            if (plan.id == null) {
                plan.id = UUID.randomUUID().toString();
            }
            plan.account = key.account;
            plan.semester = key.semester;
            plan.savedAt = System.currentTimeMillis();
            // The list is reloaded here, so it already reflects the preview removals above.
            ArrayList<PlanRepository.Plan> plans = repository.load(key);
            // MatchingPlanFilter, built with the new plan and 1, removes the stored plans it
            // matches; the new plan is then appended and the whole list written back.
            plans.removeIf(new MatchingPlanFilter(plan, 1));
            plans.add(plan);
            repository.save(key, plans);
        }
    }
}
