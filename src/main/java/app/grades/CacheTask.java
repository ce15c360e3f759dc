package app.grades;

import io.reactivex.rxjava3.functions.Action;

import app.sync.ExamScheduleParser;

import com.mitavan.studentcc.interfaces.ExamsDao;
import com.mitavan.studentcc.services.VTOPService;

import cyrerio.stats.StatsRepository;

/**
 * Runs one small task chosen by kind: removing a finished in-flight entry
 * from one of two caches, or handing exam data to the service.
 */
public final class CacheTask implements Action {

    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    public CacheTask(Object first, Object second, Object third, int kind) {
        this.kind = kind;
        this.first = first;
        this.second = second;
        this.third = third;
    }

    @Override
    public final void run() {
        // Fields are cast according to kind, so callers must pass arguments that match it. Any
        // kind other than 0 or 1 takes the service branch.
        switch (this.kind) {
            case 0:
                StatisticsCache statisticsCache = (StatisticsCache) this.first;
                String cacheKey = (String) this.second;
                StatisticsCache.PendingEntry pendingEntry =
                        (StatisticsCache.PendingEntry) this.third;
                synchronized (statisticsCache.inFlight) {
                    // Removes the key only if the map still holds this exact entry. A newer fetch
                    // registered for the key after clear() or storeResult() stays in place.
                    if (statisticsCache.inFlight.get(cacheKey) == pendingEntry) {
                        statisticsCache.inFlight.remove(cacheKey);
                    }
                }
                return;
            case 1:
                StatsRepository statsRepository = (StatsRepository) this.first;
                String statsKey = (String) this.second;
                StatsRepository.PendingLoad statsEntry = (StatsRepository.PendingLoad) this.third;
                // Same identity check as kind 0, applied to the StatsRepository map.
                synchronized (statsRepository.inFlight) {
                    if (statsRepository.inFlight.get(statsKey) == statsEntry) {
                        statsRepository.inFlight.remove(statsKey);
                    }
                }
                return;
            default:
                VTOPService service = (VTOPService) this.first;
                // The work runs on the service executor, not on the thread that calls run().
                // A recognized schedule replaces the stored exams, as VTOPService does.
                ExamsDao examsDao = (ExamsDao) this.second;
                ExamScheduleParser.ParseResult parsed = (ExamScheduleParser.ParseResult) this.third;
                service.executor.execute(() -> {
                    if (parsed.recognized) examsDao.deleteAll().andThen(examsDao.insert(parsed.exams)).blockingAwait();
                });
                return;
        }
    }
}
