/*
 * Serves as one dialog click listener whose action is chosen by the integer type given at
 * construction. The reference object is cast to whatever that case needs.
 */
package app.ui.screens;

import android.content.DialogInterface;
import android.content.SharedPreferences;

import androidx.appcompat.app.AppCompatDelegate;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import app.home.MarksFragment;
import app.ui.StatisticsSharingAdapter;

import tk.fenrenix.vtopchennai.R;

public final class DialogButtonClickHandler implements DialogInterface.OnClickListener {
    /**
     * Type 0 expects a FacultyViewHolder, 1 a SharingViewHolder, 2 a MarksFragment, 3 a
     * SharedPreferences, and any other value an int[]. A mismatched pairing throws
     * ClassCastException on click.
     */
    public final int type;
    public final Object reference;

    public DialogButtonClickHandler(Object reference, int type) {
        this.type = type;
        this.reference = reference;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0:
                FacultyAdapter.FacultyViewHolder viewHolder = (FacultyAdapter.FacultyViewHolder) reference;
                viewHolder.toggleFavorite();
                break;
            case 1:
                StatisticsSharingAdapter.SharingViewHolder itemHolder = (StatisticsSharingAdapter.SharingViewHolder) reference;
                // Rebinds the row with the item's current state.
                itemHolder.render(itemHolder.repository.currentState());
                break;
            case 2:
                MarksFragment marksFragment = (MarksFragment) reference;
                // The lookup is null-checked because the activity may lack the bottom navigation
                // view.
                BottomNavigationView bottomNavigationView = marksFragment.requireActivity().findViewById(R.id.bottom_navigation);
                if (bottomNavigationView != null) {
                    bottomNavigationView.setSelectedItemId(R.id.item_profile);
                }
                break;
            case 3:
                SharedPreferences sp = (SharedPreferences) reference;
                // Button 0 stores light and button 1 stores dark. Any other index removes the key
                // so the system setting applies. The preference is written before the night mode
                // changes.
                if (which == 0) {
                    sp.edit().putString("appearance", "light").apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                } else if (which == 1) {
                    sp.edit().putString("appearance", "dark").apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                } else {
                    sp.edit().remove("appearance").apply();
                    AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
                }
                dialog.dismiss();
                break;
            default:
                // The chosen index is written into the first slot for the caller to read later, so
                // the array needs at least one element.
                final int[] selected = (int[]) reference;
                selected[0] = which;
                break;
        }
    }
}
