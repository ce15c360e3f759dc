/*
 * Holds one validated set of class statistics: the constructor rejects non-finite or out-of-range
 * values, a count below 1, and any set whose sd does not square to the variance.
 */
package cyrerio.stats;

/** One immutable set of class mark statistics on the 0-60 basis. */
public final class ClassStats {
    public static final int MARKS_BASIS = 60;
    public final double mean;
    public final double variance;
    public final double sd;
    public final int count;

    public ClassStats(double mean, double variance, double sd, int count) {
        if (!Double.isFinite(mean) || !Double.isFinite(variance) || !Double.isFinite(sd)
                || mean < 0 || mean > 60 || variance < 0 || variance > 900
                || sd < 0 || sd > 30
                || count < 1
                || Math.abs(sd * sd - variance) > Math.max(0.01, variance * 0.001)) {
            throw new IllegalArgumentException("Invalid CyreRio internal-mark statistics");
        }
        this.mean = mean;
        this.variance = variance;
        this.sd = sd;
        this.count = count;
    }
}
