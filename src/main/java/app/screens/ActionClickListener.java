/*
 * Routes a click to one of three LeaveFragment actions, chosen by the integer given at
 * construction: 0 goes back through the host activity, 1 toggles the leave-history panel, and any
 * other value reloads the leaves.
 */
package app.screens;

import android.view.View;

public final class ActionClickListener implements View.OnClickListener {
    public final int actionId;
    public final LeaveFragment fragment;

    public ActionClickListener(LeaveFragment leaveFragment, int i) {
        this.actionId = i;
        this.fragment = leaveFragment;
    }

    @Override
    public final void onClick(View view) {
        int i = this.actionId;
        LeaveFragment leaveFragment = this.fragment;
        switch (i) {
            case 0:
                if (leaveFragment.getActivity() != null) {
                    leaveFragment.getActivity().onBackPressed();
                    return;
                }
                return;
            case 1:
                // The XOR assignment flips the flag and tests its new value, so a flag that was
                // false shows the history and relabels the button to offer hiding it.
                if (leaveFragment.loaded ^= true) {
                    leaveFragment.historyLayout.setVisibility(View.VISIBLE);
                    leaveFragment.toggleHistoryButton.setText("Hide Leave History");
                    return;
                } else {
                    leaveFragment.historyLayout.setVisibility(View.GONE);
                    leaveFragment.toggleHistoryButton.setText("Show Leave History");
                    return;
                }
            default:
                leaveFragment.loadLeaves();
                return;
        }
    }
}
