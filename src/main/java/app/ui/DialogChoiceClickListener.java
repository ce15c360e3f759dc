/*
 * Sends one dialog button or list click to an action picked by which, with target holding what
 * that action works on: a faculty holder, a sharing holder, the marks fragment, the app
 * preferences or a one-element int array. Each case casts target without a check, so each which
 * must be paired with the matching type when the listener is built.
 */
package app.ui;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationBarView;

import androidx.appcompat.app.AppCompatDelegate;
import app.calendar.MarksFragment;

import tk.fenrenix.vtopchennai.R;

/** Dialog OnClickListener variants, selected by {@code which}. */
public final class DialogChoiceClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final Object target;

    public DialogChoiceClickListener(Object target, int which) { this.target = target; this.which = which; }

    @Override
    public void onClick(DialogInterface d, int i) {
        switch (which) {
            case 0: ((FacultyListAdapter.FacultyViewHolder)target).toggleFavorite(); break; // favorite toggle
            case 1:
                StatisticsSharingAdapter.SharingViewHolder holder = (StatisticsSharingAdapter.SharingViewHolder)target;
                // Stops the repository and hands the returned value back to the same holder to
                // observe.
                holder.observeState(holder.repository.stop()); break;
            case 2: // switch to the Profile tab
                Fragment fragment = (MarksFragment)target;
                NavigationBarView navigation = (BottomNavigationView) fragment.requireActivity()
                        .findViewById(R.id.bottom_navigation);
                // The host activity may have no bottom navigation view, and then nothing happens.
                if (navigation != null) navigation.setSelectedItemId(R.id.item_profile);
                break;
            case 3: // appearance: light, dark or follow the system
                SharedPreferences prefs = (SharedPreferences)target;
                // i is the picked row: 0 light, 1 dark, any other follows the system; 1, 2 and -1
                // are AppCompatDelegate's MODE_NIGHT_NO, MODE_NIGHT_YES and
                // MODE_NIGHT_FOLLOW_SYSTEM, and removing the key stores no choice.
                if (i == 0) { prefs.edit().putString("appearance", "light").apply(); AppCompatDelegate.setDefaultNightMode(1); }
                else if (i == 1) { prefs.edit().putString("appearance", "dark").apply(); AppCompatDelegate.setDefaultNightMode(2); }
                else { prefs.edit().remove("appearance").apply(); AppCompatDelegate.setDefaultNightMode(-1); }
                d.dismiss(); break;
            // The picked row is written into the shared array rather than returned, so any code
            // holding the same array can read it later.
            default: ((int[])target)[0] = i; // remember the current choice
        }
    }
}
