package app.grades;

/**
 * The durable class-statistics cache behind StatisticsCache: one stored aggregate per cache key,
 * together with the time it was fetched (its revision). SharedPrefsGradeCache is the store.
 */
public interface ParticipantRevisions {

    /** A cached aggregate and the wall-clock time, in epoch milliseconds, it was fetched. */
    final class RevisionEntry {
        public final ClassAggregate participant;
        public final long revision;

        public RevisionEntry(ClassAggregate participant, long revision) {
            this.participant = participant;
            this.revision = revision;
        }
    }

    void saveEntry(String key, RevisionEntry entry);

    RevisionEntry loadEntry(AssessmentKey basis, String key);

    void clear();
}
