/*
 * Disposes a CompositeDisposable when its dialog is dismissed, so subscriptions added to that bag
 * stop delivering to the closed dialog's views.
 */
package app.ui;

import android.content.DialogInterface;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

/** Disposes the bag when the dialog is dismissed. */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final CompositeDisposable disposable;

    public DialogDismissListener(CompositeDisposable b) { disposable = b; }

    @Override public void onDismiss(DialogInterface d) {
        if (!disposable.isDisposed()) disposable.dispose();
    }
}
