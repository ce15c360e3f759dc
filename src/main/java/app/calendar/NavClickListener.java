/*
 * Handles the clicks of a HostelFragment's controls, told apart by the action number. Actions 0
 * and 1 step the fragment's offset back or forward and redraw it. Action 2 opens the leave screen
 * over the whole content area. Any other number opens the mess tracker in the fragment container.
 */
package app.calendar;

import android.view.View;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.home.HostelFragment;
import app.screens.MessTrackerFragment;

import tk.fenrenix.vtopchennai.R;

public final class NavClickListener implements View.OnClickListener {
    public final int action;
    public final HostelFragment fragment;

    public NavClickListener(HostelFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View view) {
        HostelFragment fragment = this.fragment;
        // Case 0 decrements and case 1 increments. Each calls refresh so the change shows at once.
        switch (this.action) {
            case 0:
                fragment.offset--;
                fragment.refresh();
                return;
            case 1:
                fragment.offset++;
                fragment.refresh();
                return;
            case 2:
                // A detached fragment has no activity, so the click is dropped.
                if (fragment.getActivity() == null) {
                    return;
                }
                FragmentManager fragmentManager = fragment.getActivity().getSupportFragmentManager();
                FragmentTransaction transaction = fragmentManager.beginTransaction();
                // This replaces whatever is in the activity's content root. Back returns through
                // the "leave" back-stack entry.
                transaction.replace(android.R.id.content, new LeaveFragment(), null);
                transaction.addToBackStack("leave");
                transaction.commit();
                return;
            // Any action other than 0, 1 or 2 ends up here.
            default:
                if (fragment.getActivity() == null) {
                    return;
                }
                FragmentManager fragmentManager2 = fragment.getActivity().getSupportFragmentManager();
                FragmentTransaction transaction2 = fragmentManager2.beginTransaction();
                // Unlike case 2, this swaps only the fragment container, so the surrounding layout
                // stays.
                transaction2.replace(R.id.frame_layout_fragment_container, new MessTrackerFragment(), null);
                transaction2.addToBackStack("mess_tracker");
                transaction2.commit();
                return;
        }
    }
}
