/*
 * Shows the stored message as a long toast on the given activity when run; the type field is
 * stored but not read by run().
 */
package com.mitavan.studentcc.helpers;

import android.app.Activity;
import android.widget.Toast;

public final class ToastRunnable implements Runnable {
    public final int type;
    public final Activity activity;
    public final String message;

    public ToastRunnable(Activity activity, String message, int type) {
        this.type = type;
        this.activity = activity;
        this.message = message;
    }

    @Override
    public final void run() {
        Toast.makeText(this.activity, this.message, Toast.LENGTH_LONG).show();
    }
}
