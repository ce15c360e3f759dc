/*
 * Kind 0 blocks until the leave table is cleared; every other kind only calls finishLeaveSync to
 * end the leave sync.
 */
package app.vtop;

import com.mitavan.studentcc.services.VTOPService;

public final class ServiceTask implements io.reactivex.rxjava3.functions.Action {
    public final int kind;
    public final VTOPService service;

    public ServiceTask(VTOPService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                // blockingAwait rethrows a deletion failure to the caller of run().
                this.service.appDatabase.leaveDao().deleteAll().blockingAwait();
                return;
            default:
                this.service.finishLeaveSync();
                return;
        }
    }
}
