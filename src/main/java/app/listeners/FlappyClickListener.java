/*
 * Handles the flappy game's button clicks by mode. Modes 0 and 2 restart the game, and mode 1
 * closes the activity. Any other mode restarts only while the start instructions are showing.
 */
package app.listeners;

import android.view.View;

import com.mitavan.studentcc.activities.FlappyGameActivity;

public final class FlappyClickListener implements View.OnClickListener {
    public final int mode;
    public final FlappyGameActivity activity;

    public FlappyClickListener(FlappyGameActivity activity, int mode) {
        this.mode = mode;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        int mode = this.mode;
        FlappyGameActivity activity = this.activity;
        switch (mode) {
            case 0:
                int[] thresholds = FlappyGameActivity.cgpaThresholds;
                activity.restartGame();
                return;
            case 1:
                int[] thresholds2 = FlappyGameActivity.cgpaThresholds;
                activity.finish();
                return;
            case 2:
                int[] thresholds3 = FlappyGameActivity.cgpaThresholds;
                activity.restartGame();
                return;
            default:
                // Taps here start a game only before play begins. Once the instructions are
                // hidden, this mode does nothing.
                if (activity.startInstructions.getVisibility() == android.view.View.VISIBLE) {
                    activity.restartGame();
                }
        }
    }
}
