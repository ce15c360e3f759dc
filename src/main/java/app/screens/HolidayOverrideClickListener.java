/*
 * Applies a choice from a per-day options dialog. It writes that day's holiday flag and
 * working-day override to SharedPreferences, with keys suffixed by the day number. It then dims or
 * restores the day's view to match and asks the pager's adapter to redraw that day's page.
 */
package app.screens;

import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.view.View;

import androidx.viewpager2.widget.ViewPager2;

public final class HolidayOverrideClickListener implements DialogInterface.OnClickListener {
    /**
     * Serves both as the suffix in the preference keys and as the adapter position passed to
     * notifyItemChanged, so it has to match the pager's item index for that day.
     */
    public final int day;
    public final View dayView;
    public final ViewPager2 pager;
    public final SharedPreferences prefs;

    public HolidayOverrideClickListener(SharedPreferences prefs, int day, View dayView, ViewPager2 pager) {
        this.prefs = prefs;
        this.day = day;
        this.dayView = dayView;
        this.pager = pager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int choice) {
        SharedPreferences prefs = this.prefs;
        int day = this.day;
        // 0 marks a holiday, 1-5 store a working-day override, 6 clears the override
        switch (choice) {
            case 0:
                // Marking a holiday also resets the override to -1, so a day never keeps both a
                // holiday flag and a working override from this listener.
                prefs.edit().putBoolean("holiday_" + day, true).putInt("working_override_" + day, -1).apply();
                this.dayView.setAlpha(0.5f);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
            case 5:
                // The choice number itself is stored as the override. For example, choice 3 stores
                // working_override_<day> = 3, clears the holiday flag and shows the view at full
                // opacity.
                prefs.edit().putBoolean("holiday_" + day, false).putInt("working_override_" + day, choice).apply();
                this.dayView.setAlpha(1.0f);
                break;
            case 6:
                // Only the override is removed and the holiday flag is left as it was. That is why
                // the alpha below is read back from the stored flag rather than set to a fixed
                // value.
                prefs.edit().putInt("working_override_" + day, -1).apply();
                if (prefs.getBoolean("holiday_" + day, false)) {
                    this.dayView.setAlpha(0.5f);
                    break;
                } else {
                    this.dayView.setAlpha(1.0f);
                    break;
                }
            // Any other choice leaves the preferences and the view untouched, but the page is
            // still asked to redraw below.
            default:
                break;
        }
        // Without an attached adapter there is nothing to refresh, and the preference changes
        // still persist.
        if (this.pager.getAdapter() != null) {
            this.pager.getAdapter().notifyItemChanged(this.day);
        }
    }
}
