/*
 * Gives the marks message row its retry label and, when retry is chosen, reloads marks through
 * PerformanceFragment.loadMarks, which does nothing once the fragment's view is gone.
 */
package app.screens;

import app.marks.MessageAdapter;
import tk.fenrenix.vtopchennai.R;

public final class RetryCallback implements MessageAdapter.ActionOption {
    public final app.screens.PerformanceFragment fragment;

    public RetryCallback(app.screens.PerformanceFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final int getRetryLabelRes() {
        return R.string.marks_retry;
    }

    @Override
    public final void onRetry() {
        int index = PerformanceFragment.defaultIndex;
        fragment.loadMarks();
    }
}
