/*
 * Saves the attendance calculator's chosen sessions as one preview plan for the planner's account
 * and semester. It runs as an Rx Action and does nothing unless the context and planner are set
 * and the session list is non-empty. It first removes uncancelled plans whose id carries the
 * preview prefix. It then builds a plan holding the date range, baseline, mode and session keys.
 * Under a lock on the repository it stamps account, semester and save time, reloads the scope's
 * plans, drops those PlanFilter matches, appends the new plan and writes the list back.
 */
package app.calendar;

import android.content.Context;

import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.PlanRepository;
import com.mitavan.studentcc.planning.ScheduleCalculator;
import com.mitavan.studentcc.planning.SnapshotManager;

import io.reactivex.rxjava3.functions.Action;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public final class CalculatorPreviewSaver implements Action {
    public final Context context;
    public final CourseData planner;
    public final LocalDate startDate;
    public final LocalDate endDate;
    public final String mode;
    /**
     * Raw list; run casts each element to ScheduleCalculator.ScheduledClass, so any other element
     * type fails there with ClassCastException.
     */
    public final List selectedSessions;

    public CalculatorPreviewSaver(Context context, CourseData planner, LocalDate startDate, LocalDate endDate, String mode, ArrayList selectedSessions) {
        this.context = context;
        this.planner = planner;
        this.startDate = startDate;
        this.endDate = endDate;
        this.mode = mode;
        this.selectedSessions = selectedSessions;
    }

    @Override
    public final void run() {
        Context context = this.context;
        CourseData planner = this.planner;
        LocalDate startDate = this.startDate;
        LocalDate endDate = this.endDate;
        String mode = this.mode;
        List selectedSessions = this.selectedSessions;
        DateTimeFormatter dateFormatter = AttendanceCalculatorFragment.DATE_FORMAT_NUMERIC;
        if (context != null && planner != null && selectedSessions != null && !selectedSessions.isEmpty()) {
            // The same scope keys every load, remove and save below, so all of them touch one
            // account and semester's plans.
            SnapshotManager.ScopeKey scope = new SnapshotManager.ScopeKey(planner.account, planner.semester);
            PlanRepository repository = new PlanRepository(context);
            // Remove existing calculator previews for this scope
            ArrayList<PlanRepository.Plan> existingPlans = repository.loadPlans(scope);
            for (PlanRepository.Plan existingPlan : existingPlans) {
                // Cancelled plans and plans without an id stay, even with the prefix; the match is
                // a plain startsWith on the id.
                if (!existingPlan.cancelled && existingPlan.id != null && existingPlan.id.startsWith("calculator_preview_")) {
                    repository.remove(scope, existingPlan.id);
                }
            }

            // Create new preview plan
            PlanRepository.Plan previewPlan = new PlanRepository.Plan();
            // The id depends only on the scope, so saving again replaces that scope's preview
            // instead of adding a second one.
            previewPlan.id = "calculator_preview_" + scope.scopeHash();
            // LocalDate.toString gives ISO yyyy-MM-dd, so the label is the two ISO dates joined by
            // " to ".
            previewPlan.label = startDate + " to " + endDate;
            previewPlan.baseline = planner.baseline;
            previewPlan.from = startDate.toString();
            previewPlan.to = endDate.toString();
            previewPlan.componentKey = "";
            previewPlan.mode = mode;
            for (Object obj : selectedSessions) {
                ScheduleCalculator.ScheduledClass scheduledClass = (ScheduleCalculator.ScheduledClass) obj;
                // Only each class's key goes into the plan; times and titles are not stored.
                previewPlan.sessionIds.add(scheduledClass.key);
            }

            synchronized (repository) {
                if (scope.account.isEmpty() || scope.semester.isEmpty()) {
                    throw new IllegalStateException("Select an account and semester");
                }
                if (previewPlan.id == null) {
                    previewPlan.id = UUID.randomUUID().toString();
                }
                previewPlan.account = scope.account;
                previewPlan.semester = scope.semester;
                previewPlan.savedAt = System.currentTimeMillis();
                // This reload follows the removals above, so it already lacks the old previews;
                // PlanFilter then drops what it matches for previewPlan before the new plan goes
                // in.
                ArrayList<PlanRepository.Plan> plans = repository.loadPlans(scope);
                plans.removeIf(new PlanFilter(previewPlan, 1));
                plans.add(previewPlan);
                repository.savePlans(scope, plans);
            }
        }
    }
}
