package app.ui;

import android.content.DialogInterface;

import rx.disposables.DisposableBag;

/** Disposes the bag when the dialog is dismissed. */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final DisposableBag disposable;

    public DialogDismissListener(DisposableBag b) { disposable = b; }

    @Override public void onDismiss(DialogInterface d) {
        // The check avoids disposing twice when the dialog is dismissed more than once.
        if (!disposable.isDisposed()) disposable.dispose();
    }
}
