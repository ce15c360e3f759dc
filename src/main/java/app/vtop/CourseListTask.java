package app.vtop;

import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.List;

/**
 * Kind 0 hands the items to processItems. Kind 1 inserts them as calendar events. Any other kind
 * only finishes the leave sync.
 */
public final class CourseListTask implements io.reactivex.rxjava3.functions.Action {
    public final int kind;
    public final VTOPService service;
    public final List items;

    public CourseListTask(VTOPService service, ArrayList list, int kind) {
        this.kind = kind;
        this.service = service;
        this.items = list;
    }

    @Override
    public final void run() {
        List list = this.items;
        switch (this.kind) {
            case 0:
                this.service.processItems(0, list);
                break;
            case 1:
                this.service.appDatabase.calendarEventDao().insert(list);
                break;
            default:
                list.size();
                this.service.finishLeaveSync();
                break;
        }
    }
}
