/*
 * Builds timetable entries from the slots parsed in this run, or from the cached slots when none
 * were parsed, and adds them to the staged timetable list.
 */
package app.sync;

import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Task that turns the parsed slots, or the cached ones when none were parsed, into timetable entries.
 */
public final class SlotsTask extends SyncBridge.ProgressTask {
    public SlotsTask(SyncSection type, Set<SyncSection> deps, AtomicInteger completedCount,
                     int currentSession, SyncBridge.ProgressListener listener, boolean isCore) {
        super(type, deps, completedCount, currentSession, listener, isCore);
    }

    @Override
    public final TaskResult fetch(SessionState session) {
        StagedData monitor = (StagedData) session.monitor;
        // Only an empty parsed list switches to the cache; a partly filled list is used as it is.
        List<Slot> compileSlots = monitor.slots.isEmpty() ? monitor.cachedSlots : monitor.slots;
        ArrayList periods = VTOPService.buildTimetable(compileSlots);
        monitor.timetables.addAll(periods);
        // This task reports progress 0 and never fails.
        return TaskResult.success(0L);
    }
}
