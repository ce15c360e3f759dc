/*
 * Predicate with two modes: mode 0 checks a string for a pipe-delimited date, and any other mode
 * matches plans by id.
 */
package app.calendar;

import com.mitavan.studentcc.planning.PlanRepository;

import java.time.LocalDate;
import java.util.function.Predicate;

public final class PlanFilter implements Predicate {
    public final int mode;
    public final Object target;

    public PlanFilter(Object target, int mode) {
        this.mode = mode;
        this.target = target;
    }

    @Override // java.util.function.Predicate
    public final boolean test(Object value) {
        int mode = this.mode;
        Object target = this.target;
        if (mode != 0) {
            return ((PlanRepository.Plan) value).id.equals(((PlanRepository.Plan) target).id);
        }
        int noFlags = SessionMonitor.NO_FLAGS;
        // LocalDate prints as yyyy-MM-dd, so the date must appear as a whole field between two
        // pipes to match.
        return ((String) value).contains("|" + ((LocalDate) target) + "|");
    }
}
