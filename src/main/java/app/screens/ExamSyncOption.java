/*
 * Profile-screen action titled by the exam schedule sync string. When it is selected, it passes an
 * empty Bundle and the key "syncData" to the host fragment's parent FragmentManager, but only
 * while that fragment has an activity.
 */
package app.screens;

import android.os.Bundle;

import app.marks.ProfileFragment;
import tk.fenrenix.vtopchennai.R;

public final class ExamSyncOption implements ProfileFragment.ActionOption {
    public final ExamSyncHost host;

    public ExamSyncOption(ExamSyncHost examSyncHost) {
        this.host = examSyncHost;
    }

    @Override
    public int getTitleRes() {
        return R.string.exam_schedule_sync;
    }

    @Override
    public void onSelected() {
        ExamSyncHost fragment = this.host;
        if (fragment.fragment.getActivity() != null) {
            fragment.fragment.getParentFragmentManager().V(new Bundle(), "syncData");
        }
    }
}
