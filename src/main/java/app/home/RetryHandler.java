/*
 * Retry action for a status row: it shows the marks retry label and, when triggered, reruns
 * MarksFragment.loadMarks, which does nothing once the fragment's view is gone.
 */
package app.home;

import adapters.StatusAdapter;

import tk.fenrenix.vtopchennai.R;

public final class RetryHandler implements StatusAdapter.Action {
    public final MarksFragment marksFragment;

    public RetryHandler(MarksFragment marksFragment) {
        this.marksFragment = marksFragment;
    }

    @Override
    public final int getLabelRes() {
        return R.string.marks_retry;
    }

    @Override
    public final void onAction() {
        marksFragment.loadMarks();
    }
}
