/*
 * Handles clicks on the game screen by code. Codes 0 and 2 restart the game and code 1 closes the
 * activity. Any other code restarts only while the start instructions are visible.
 */
package app.analytics;

import android.view.View;

import com.mitavan.studentcc.activities.FlappyGameActivity;

public final class FlappyClickListener implements View.OnClickListener {

    public final int kind;
    public final FlappyGameActivity activity;

    public FlappyClickListener(FlappyGameActivity activity, int kind) {
        this.kind=kind;
        this.activity = activity;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind){
            default:
                FlappyGameActivity activity = this.activity;
                // Because of this check, a tap with this default code does nothing while a game is
                // in play and the instructions are hidden.
                if (activity.startInstructions.getVisibility() == View.VISIBLE) {
                    activity.resetGame();
                }
        return;

            case 0:
                FlappyGameActivity gameActivity = this.activity;
            gameActivity.resetGame();
                return;

            case 1:
                FlappyGameActivity closingActivity = this.activity;
                closingActivity.finish();
                return;


            case 2:
                FlappyGameActivity restartActivity = this.activity;
                restartActivity.resetGame();
                return;
        }
    }
}
