/*
 * Completion action for one month's calendar save. It records the calendar dataset as freshly
 * updated, then schedules the next step on the main thread.
 */
package app.vtop;

import android.os.Handler;
import android.os.Looper;

import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import app.sync.DatasetFreshness;

/**
 * Marks the calendar dataset as updated, then hands the same pending list on to the month that
 * follows step.
 */
public final class CalendarSaveTask implements io.reactivex.rxjava3.functions.Action {
    public final VTOPService service;
    public final List events;
    public final List pending;
    public final int step;

    public CalendarSaveTask(VTOPService vTOPService, ArrayList events, String month, List pending, int step) {
        this.service = vTOPService;
        this.events = events;
        this.pending = pending;
        this.step = step;
    }

    @Override
    public final void run() {
        HashMap map = VTOPService.cache;
        VTOPService vTOPService = this.service;
        events.size();
        DatasetFreshness.getInstance();
        DatasetFreshness.markUpdated(vTOPService.getApplicationContext(), "calendar");
        // run is called on the io scheduler thread, so nextStep is posted to the main looper
        // rather than called here. The WebView that later steps drive must be used from that
        // thread.
        new Handler(Looper.getMainLooper()).post(
                () -> vTOPService.nextStep(step + 1, pending));
    }
}
