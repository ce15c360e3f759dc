/*
 * Action whose behavior is picked by kind: 0 calls runTaskAt with zero and the held list, 1
 * inserts the list through the calendar event DAO, and any other kind calls nextTask.
 */
package app.vtop.tasks;

import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.List;

public final class DeferredAction implements io.reactivex.rxjava3.functions.Action {
    public final VTOPService service;
    public final int kind;
    public final List list;

    public DeferredAction(VTOPService service, ArrayList list, int kind) {
        this.kind = kind;
        this.service = service;
        this.list = list;
    }

    @Override
    public final void run() {
        final List list = this.list;
        switch (this.kind) {
            case 0:
                this.service.runTaskAt(0, list);
                return;
            case 1:
                // CalendarResponseHandler builds kind 1 and subscribes it on the computation
                // scheduler, so this insert runs off the main thread.
                this.service.database.calendarEventDao().insert(list);
                return;
            default:
                list.size();
                this.service.nextTask();
                return;
        }
    }
}
