package consent;

import app.grades.CourseContribution;

import java.util.List;

/**
 * The complete course totals of one semester, with the counts SharingManager uses to explain an
 * empty result: all classes, supported (theory) classes and totals skipped for missing class or
 * semester information.
 */
public final class ContributionQuery {
    public final List<CourseContribution> contributions;
    public final int classCount;
    public final int supportedCount;
    public final int incompleteCount;

    public ContributionQuery(List<CourseContribution> contributions, int classCount, int supportedCount,
            int incompleteCount) {
        this.contributions = contributions;
        this.classCount = classCount;
        this.supportedCount = supportedCount;
        this.incompleteCount = incompleteCount;
    }
}
