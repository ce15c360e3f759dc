/*
 * Handles clicks for a LeaveFragment, where the index fixed at construction picks the action, so
 * one listener class serves several buttons and reads and writes the fragment's fields directly.
 */
package app.calendar;

import android.view.View;
import android.widget.TextView;

public final class FragmentClickListener implements android.view.View.OnClickListener {
    public final int index;
    public final LeaveFragment fragment;

    public FragmentClickListener(LeaveFragment fragment, int index) {
        this.index = index;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        // Index 0 toggles the leave history, 1 reloads the leaves, and every other index acts as a
        // back press.
        switch (this.index) {
            case 0:
                // Toggle the leave history list
                LeaveFragment leaveFragment = this.fragment;
                // The flag is flipped before any view reads it, so the visibility and the label
                // both reflect the new state.
                leaveFragment.isHistoryShown = !leaveFragment.isHistoryShown;
                LeaveFragment leaveFragment2 = this.fragment;
                android.view.View historyLy = leaveFragment2.historyLayout;
                // The button label follows the new state.
                int visible = leaveFragment2.isHistoryShown ? View.VISIBLE : View.GONE;
                historyLy.setVisibility(visible);
                TextView btn = this.fragment.toggleHistoryButton;
                String text = this.fragment.isHistoryShown ? "Hide Leave History" : "Show Leave History";
                btn.setText(text);
                break;
            case 1:
                LeaveFragment leaveFragment3 = this.fragment;
                int i = LeaveFragment.DEFAULT_VALUE;
                leaveFragment3.loadLeaves();
                break;
            default:
                LeaveFragment leaveFragment4 = this.fragment;
                int i2 = LeaveFragment.DEFAULT_VALUE;
                // getActivity() is null once the fragment is detached, so the back press is
                // skipped then.
                if (leaveFragment4.getActivity() != null) {
                    leaveFragment4.getActivity().onBackPressed();
                }
                break;
        }
    }
}
