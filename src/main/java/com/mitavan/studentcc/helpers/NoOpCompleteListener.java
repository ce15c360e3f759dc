/*
 * Play services completion listener that only queries whether the task succeeded.
 */
package com.mitavan.studentcc.helpers;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class NoOpCompleteListener implements OnCompleteListener {
    @Override
    public final void onComplete(Task task) { task.isSuccessful(); }
}
