/*
 * Routes a tap on a home-screen control to the action picked by the index fixed at construction.
 * Indexes 0 to 4 open a screen, 5 opens the widget dialog, and 7 and 8 move the biometric day and
 * redraw it. Screens for 1 to 4 go through HomeFragment.showFragment. The calendar is instead
 * swapped into the parent container in a transaction kept on the back stack, so Back undoes it.
 */
package app.calendar;

import android.view.View;

import androidx.fragment.app.FragmentManager;

import com.mitavan.studentcc.helpers.WidgetUtils;

import app.screens.FacultyListFragment;
import app.screens.SkipAdvisorFragment;

import tk.fenrenix.vtopchennai.R;

public final class NavigationClickListener implements View.OnClickListener {
    /**
     * Set once per listener, so each control gets its own instance and onClick always takes the
     * same branch.
     */
    public final int index;
    public final HomeFragment homeFragment;

    public NavigationClickListener(HomeFragment fragment, int i) {
        index = i;
        homeFragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Index 0 and the default branch both open the calendar (SessionMonitor), so any other index
        // still lands on the calendar.
        switch (index) {
            case 0 -> {
                SessionMonitor calendarFragment = new SessionMonitor();
                FragmentManager fragmentManager = homeFragment.getParentFragmentManager();
                fragmentManager
                        .beginTransaction()
                        .replace(R.id.frame_layout_fragment_container, calendarFragment)
                        .addToBackStack(null)
                        .commit();
            }
            case 2 -> {
                homeFragment.showFragment(new AttendanceCalculatorFragment());
            }
            case 1 -> {
                homeFragment.showFragment(new SkipAdvisorFragment());
            }
            case 4 -> {
                homeFragment.showFragment(new PlacementTrackerFragment());
            }
            case 3 ->
                    homeFragment.showFragment(new FacultyListFragment());
            case 5 -> {
                // requireContext throws IllegalStateException if the fragment is not attached when
                // the tap arrives.
                WidgetUtils.showWidgetDialog(homeFragment.requireContext());
            }
            // 7 and 8 are the biometric card's previous and next day; the card disables each at its end.
            case 7 -> {
                // The offset changes before the redraw so renderBiometricPunches reads the new
                // day, e.g. 0 becomes -1.
                homeFragment.dayOffset--;
                homeFragment.renderBiometricPunches();
            }
            case 8 -> {
                homeFragment.dayOffset++;
                homeFragment.renderBiometricPunches();
            }
            default -> {
                homeFragment.getParentFragmentManager()
                        .beginTransaction()
                        .replace(R.id.frame_layout_fragment_container, new SessionMonitor())
                        .addToBackStack(null)
                        .commit();
            }
        }
    }
}
