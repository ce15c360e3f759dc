/*
 * Completion action for a calendar save: it hands the pending task list back to the service's
 * runTaskAt with the attempt number plus one.
 */
package app.vtop.tasks;

import android.os.Handler;
import android.os.Looper;

import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.List;

public final class CalendarPublisher implements io.reactivex.rxjava3.functions.Action {
    public final VTOPService service;
    public final int attempt;
    public final List pending;
    public final List events;

    public CalendarPublisher(VTOPService service, ArrayList events, String monthStr, List pending, int attempt) {
        this.service = service;
        this.events = events;
        this.pending = pending;
        this.attempt = attempt;
    }

    @Override
    public final void run() {
        VTOPService vtopService = this.service;
        events.size();
        // The save runs on the computation scheduler, so runTaskAt is posted to the main looper
        // instead of being called on that thread.
        new Handler(Looper.getMainLooper()).post(() -> vtopService.runTaskAt(attempt + 1, pending));
    }
}
