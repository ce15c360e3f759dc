package app.sync;

import app.analytics.MultiCallback;

import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Builds the timetable from the collected slots, falling back to the
 * cached slots when none were collected.
 *
 * <p>No network call — timetable generation is a pure model transformation.
 */
public final class TimetableSyncTask extends NativeSyncBridge.ProgressTask {

    public TimetableSyncTask(HashSet<SyncSection> completed, AtomicInteger superProgress,
                             int totalFetchTasks, MultiCallback listener) 
    {
        super(SyncSection.TIMETABLE, completed, superProgress, totalFetchTasks, listener, true);
    }

    @Override
    public final TaskResult fetch(SyncState state) 
    {
        SyncData ctx = state.context;
        // Cached slots are used only when this run collected no slots.
        List<Slot> slots = ctx.slots.isEmpty() ? ctx.cachedSlots : ctx.slots;
        // Pure model transformation
        ArrayList timetables = VTOPService.buildTimetables(slots);

        // Results are appended, so any timetables already in ctx are kept.
        ctx.timetables.addAll(timetables);
        timetables.size();
        slots.size();
        // This step makes no network call, so it reports 0.
        return TaskResult.success(0L);
    }
}
