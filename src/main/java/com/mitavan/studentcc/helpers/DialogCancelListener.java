package com.mitavan.studentcc.helpers;

import android.content.DialogInterface;

@SuppressWarnings("java:S6548")
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final SemesterSyncTask.Connection.SyncCallback owner;

    public DialogCancelListener(SemesterSyncTask.Connection.SyncCallback owner) {
        this.owner = owner;
    }

    /**
     * Cancelling the dialog stops the sync; errors reaching the sync state are ignored so cancel
     * never throws.
     */
    @Override
    public final void onCancel(DialogInterface dialog) {
        try {
            owner.connection.task.syncState.setRunning(false);
        } catch (Exception e) {
        }
    }
}
