/*
 * Handles clicks on home navigation items by choosing a screen from the action code given at
 * construction. Codes 1 to 4 build a new fragment and hand it to HomeFragment.openFragment. Code 5
 * opens the widget picker with the fragment's context. Code 0, or any other value, puts a new
 * CalendarFragment into the shared fragment container through a transaction built on the parent
 * fragment manager.
 */
package app.screens;

import android.content.Context;
import android.view.View;

import androidx.fragment.app.FragmentManager;

import app.core.WidgetPickerDialog;
import tk.fenrenix.vtopchennai.R;

public final class NavigationClickListener implements View.OnClickListener {
    public final HomeFragment fragment;
    public final int action;

    /**
     * action selects the onClick branch; values outside 0 to 5 fall through to the default branch.
     */
    public NavigationClickListener(HomeFragment fragment, int action) {
        this.action = action;
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        int index = HomeFragment.index;
        HomeFragment host;
        switch (this.action){
            case 1: {
                host = fragment;
                host.getClass();
                // A new fragment instance is created on every click, so no screen object is
                // carried from one click to the next.
                SkipAdvisorFragment fragment2 = new SkipAdvisorFragment();
                host = fragment;
                host.openFragment(fragment2);
                break;
            }

            case 2:{
                host = fragment;
                host.getClass();
                AttendanceFragment2 fragment3 = new AttendanceFragment2();
                host = fragment;
                host.openFragment(fragment3);
                break;
            }
            case 3: {
                host = fragment;
                host.getClass();
                AttendanceFragment fragment4 = new AttendanceFragment();
                host = fragment;
                host.openFragment(fragment4);
                break;
            }
            case 4: {
                host = fragment;
                host.getClass();
                PlacementTrackerFragment fragment5 = new PlacementTrackerFragment();
                host = fragment;
                host.openFragment(fragment5);
                break;
            }
            case 5: {
                host = fragment;
                // requireContext throws IllegalStateException if the fragment is no longer
                // attached when the click arrives.
                Context context = host.requireContext();
                WidgetPickerDialog.show2(context);
                break;
            }

            case 0: {
                host = this.fragment;
                host.getClass();
                // Unlike cases 1 to 4, the calendar does not go through openFragment; it is placed
                // into frame_layout_fragment_container directly with a null tag, and a null name
                // is passed to the second transaction call.
                CalendarFragment calendarFragment2 = new CalendarFragment();
                FragmentManager fragmentManager = host.getParentFragmentManager();
                fragmentManager.getClass();
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                int containerId = R.id.frame_layout_fragment_container;
                transaction.e(containerId, calendarFragment2, (String) null);
                transaction.c((String) null);
                transaction.h();
                break;
            }

            // Runs the same steps as case 0, so an unknown action code still shows the calendar
            // rather than doing nothing.
            default:{
                host = this.fragment;
                FragmentManager fragmentManager = host.getParentFragmentManager();
                fragmentManager.getClass();
                androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(fragmentManager);
                int containerId = R.id.frame_layout_fragment_container;

                transaction.e(
                        containerId, new CalendarFragment(), (String)null);
                transaction.c((String)null);
                transaction.h();
                break;
            }
        }
    }
}
