/*
 * Reads the processor count once at class load, so later changes aren't seen.
 */
package app.internal;

public final class ProcessorCount {
    public static final int availableCpus;

    static {
        availableCpus = Runtime.getRuntime().availableProcessors();
    }
}
