/*
 * Closes the clicked dialog in one of two ways, chosen by the action number fixed at construction.
 * Actions 1 and 3, and any number outside 0 to 6, call cancel. Actions 0, 2, 4, 5 and 6 call
 * dismiss.
 */
package app.listeners;

import android.content.DialogInterface;

import com.mitavan.studentcc.activities.MainActivity;

import app.home.SettingsFragment;

public final class DialogActionListener implements DialogInterface.OnClickListener {
    /**
     * Picks the branch in onClick and cannot change after construction.
     */
    public final int action;

    public DialogActionListener(final int action) {
        this.action = action;
    }

    @Override
    public final void onClick(final DialogInterface dialogInterface, final int n) {
        // The index of the pressed button, n, plays no part here; only action decides the outcome.
        switch (this.action) {
            case 0: {
                final int requestCode = MainActivity.requestCode;
                dialogInterface.dismiss();
                return;
            }
            case 1: {
                final int dialogId = SettingsFragment.INIT;
                // Unlike dismiss, cancel also runs any cancel listener set on the dialog before
                // closing it.
                dialogInterface.cancel();
                return;
            }
            case 2: {
                final int dialogId = SettingsFragment.INIT;
                dialogInterface.dismiss();
                return;
            }
            case 3: {
                final int dialogId = SettingsFragment.INIT;
                dialogInterface.cancel();
                return;
            }
            case 4: {
                final int dialogId = SettingsFragment.INIT;
                dialogInterface.dismiss();
                return;
            }
            case 5: {
                final int dialogId = SettingsFragment.INIT;
                dialogInterface.dismiss();
                return;
            }
            case 6: {
                final int dialogId = SettingsFragment.INIT;
                dialogInterface.dismiss();
                return;
            }
            default:
                // Every action outside 0 to 6, including negative values, lands here and cancels
                // the dialog.
                dialogInterface.cancel();
                return;
        }
    }
}
