/*
 * Runnable that advances the sync notification by one step. It raises the service's syncDone
 * counter, shows it against syncTotal in the progress bar and the title, and sets a Syncing N of
 * M: label text from its own fields before reposting notification id 3.
 */
package app.vtop.tasks;

import com.mitavan.studentcc.services.VTOPService;

public final class SyncProgressUpdater implements Runnable {
    public final VTOPService service;
    public final int progress;
    public final int total;
    public final String label;

    public SyncProgressUpdater(VTOPService service, int progress, int total, String label) {
        this.service = service;
        this.progress = progress;
        this.total = total;
        this.label = label;
    }

    @Override
    public final void run() {
        VTOPService vtopService = this.service;
        String str = "Syncing " + progress + " of " + this.total + ": " + label;
        vtopService.syncProgress = 0;
        androidx.core.app.NotificationCompat.Builder notificationBuilder = vtopService.notificationBuilder;
        // Because of the pre-increment, the first run shows 1 of syncTotal rather than 0.
        notificationBuilder.setProgress(vtopService.syncTotal, ++vtopService.syncDone, false);
        vtopService.notificationBuilder.setContentTitle(vtopService.syncDone + " / " + vtopService.syncTotal);
        if (str != null) {
            vtopService.notificationBuilder.setContentText(str);
        }
        vtopService.notificationManager.notify(3, vtopService.notificationBuilder.build());
    }
}
