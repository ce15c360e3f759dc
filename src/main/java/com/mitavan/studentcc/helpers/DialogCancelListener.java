/*
 * Turns a dialog cancel into a call to the owner's cancel method and discards any exception that
 * call throws, so the cancel event never propagates a failure.
 */
package com.mitavan.studentcc.helpers;

import android.content.DialogInterface;

@SuppressWarnings("java:S6548")
public final class DialogCancelListener implements DialogInterface.OnCancelListener {
    public final VTOPSemesterHelper owner;

    public DialogCancelListener(VTOPSemesterHelper owner) {
        this.owner = owner;
    }

    @Override
    public final void onCancel(DialogInterface dialog) {
        try {
            owner.cancel();
        } catch (Exception e) {
        }
    }
}
