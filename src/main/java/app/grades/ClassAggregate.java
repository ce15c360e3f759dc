/*
 * Holds one class's statistics for an assessment key and refuses to be built in an inconsistent
 * state: metadata is checked first, then statistics must be absent for an empty cohort or fit the
 * marks basis.
 */
package app.grades;

public final class ClassAggregate {
    public final AssessmentKey basis;
    public final int count;
    public final int minContributors;
    public final Double mean;
    public final Double variance;
    public final Double sd;
    public final int maxMarks;
    public final long updatedAt;
    public final Integer cgpaAtLeastNineCount;

    public ClassAggregate(AssessmentKey basis, int count, int minContributors, Double mean, Double variance,
                   Double sd, long updatedAt, Integer cgpaAtLeastNineCount) {
        if (basis == null || count < 0 || minContributors != 1 || updatedAt < 0)
            throw new IllegalArgumentException("Invalid aggregate metadata");
        if (cgpaAtLeastNineCount != null && cgpaAtLeastNineCount < 0)
            throw new IllegalArgumentException("Invalid class CGPA tally");
        // Set before the checks because the bounds use it; at basis 60 the mean must lie in 0..60,
        // variance at most 900 and sd at most 30.
        this.maxMarks = basis.marksBasis;
        // With minContributors fixed at 1, only count 0 counts as empty; otherwise sd squared must
        // match variance within max(0.01, 0.1% of variance): variance 400 accepts sd 20.005
        // (400.2) but rejects 20.1 (404.01).
        if (count < minContributors) {
            if (mean != null || variance != null || sd != null)
                throw new IllegalArgumentException("Empty cohorts have no aggregate values");
        } else if (mean == null || variance == null || sd == null || !Double.isFinite(mean)
                || !Double.isFinite(variance) || !Double.isFinite(sd)
                || mean < 0 || mean > maxMarks || variance < 0 || variance > (double) maxMarks * maxMarks / 4
                || sd < 0 || sd > (double) maxMarks / 2 || (count == 1 && (variance != 0 || sd != 0))
                || Math.abs((sd * sd) - variance) > Math.max(0.01, variance * 0.001)
                || updatedAt == 0)
            throw new IllegalArgumentException("Invalid aggregate values");
        this.basis = basis;
        this.count = count;
        this.minContributors = minContributors;
        this.mean = mean;
        this.variance = variance;
        this.sd = sd;
        this.updatedAt = updatedAt;
        this.cgpaAtLeastNineCount = cgpaAtLeastNineCount;
    }

    public final boolean isSufficient() {
        // True exactly when count is at least 1, since the constructor then requires mean.
        return count >= minContributors && mean != null;
    }
}
