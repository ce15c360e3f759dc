/*
 * Carries one score to the game screen. Mode 0 builds the game-over screen: it saves a new high
 * score to preferences and picks messages by score band. Any other mode updates the live score,
 * the CGPA label, the progress bar and a motivation line. The score is captured when the runnable
 * is created, so each run shows the value from when it was posted. It sets view text directly, so
 * it must run on the thread that owns those views.
 */
package app.listeners;

import android.view.View;
import android.widget.TextView;

import com.mitavan.studentcc.activities.FlappyGameActivity;
import com.mitavan.studentcc.activities.FlappyGameListener;

public final class FlappyScoreUpdater implements Runnable {
    public final int mode;
    public final FlappyGameListener holder;
    /**
     * The score is fixed at construction and never changes.
     */
    public final int score;

    public FlappyScoreUpdater(FlappyGameListener holder, int score, int mode) {
        this.mode = mode;
        this.holder = holder;
        this.score = score;
    }

    @Override
    public final void run() {
        int mode = this.mode;
        int score = this.score;
        FlappyGameListener holder = this.holder;
        switch (mode) {
            case 0:
                FlappyGameActivity activity = holder.activity;
                // The stored high score defaults to 0 when absent, so any positive score from the
                // first game saved is stored as the new high.
                int highScore = activity.prefs.getInt("flappy_high_score", 0);
                String msg;
                TextView messageView;
                String trollMsg;
                // Checked before the high-score branch, so a score of 700 or more shows the summit
                // text; it still stores and shows a new high score when it beats the old one.
                if (score >= 700) {
                    // Even in the summit branch, the stored high score is updated only when this
                    // score beats it; a repeat summit run below the record keeps the old value.
                    if (score > highScore) {
                        activity.prefs.edit().putInt("flappy_high_score", score).apply();
                        activity.highScoreText.setText("High Score: " + score);
                    }
                    activity.gameOverText.setText("AMAZING! \ud83c\udf89\nYou reached the summit!");
                    messageView = activity.trollMessage;
                    trollMsg = "Incredible! You've achieved greatness! \ud83c\udf1f\n\nCongratulations! You've unlocked:\n✅ 9.0+ CGPA\n✅ Amazing friends\n✅ Great sleep schedule\n✅ Dream job secured\n\n...in this fun game! Time to make it real! \ufffd";
                    messageView.setText(trollMsg);
                } else if (score > highScore) {
                    // A new high score below 700: it is saved, shown with its CGPA, and given a
                    // band message.
                    activity.prefs.edit().putInt("flappy_high_score", score).apply();
                    activity.highScoreText.setText("High Score: " + score);
                    String cgpaMsg = String.format("Final CGPA: %.1f", new Object[]{Float.valueOf(FlappyGameActivity.cgpaForScore(score))});
                    activity.gameOverText.setText("NEW HIGH SCORE! \ud83c\udf89\n" + cgpaMsg);
                    FlappyGameActivity.cgpaForScore(score);
                    // Bands are tested from the highest threshold down, and the first match wins.
                    // For example, 200 fails 480, 390, 310 and 240, then matches 180, giving the
                    // 8.5 message. Anything under 25 gets the 6.0 message.
                    msg = score >= 480 ? "8.9 CGPA! \ud83c\udf89 You're almost at the summit!\nJust a little more to reach perfection!\n\nYou've got this! Keep pushing! \ud83d\udcaa\n\nLegend status is within reach! \ud83c\udfc6" : (score >= 390 ? "8.8 CGPA! \ud83c\udf1f Impressive dedication!\nYour consistency is paying off!\n\nKeep this energy going! \ufffd\n\nYou're in the elite zone now! \u2b50" : (score >= 310 ? "8.7 CGPA! \ud83d\udcda Knowledge champion!\nYou're clearly putting in the work!\n\nStudy smarter, not just harder! \ud83c\udfaf\n\nGreat balance of effort and results! \ufffd" : (score >= 240 ? "8.6 CGPA! \ud83c\udf93 Academic excellence!\nYou've found your rhythm!\n\nConsistency is your superpower! \u26a1\n\nKeep this momentum rolling! \ud83c\udf0a" : (score >= 180 ? "8.5 CGPA! \ud83c\udfc5 Outstanding achievement!\nYou're clearly dedicated to success!\n\nBalance is key - don't forget to have fun! \ud83d\ude0a\n\nYou're doing amazingly well! \ud83c\udf88" : (score >= 130 ? "8.0 CGPA! \ufffd Solid performance!\nYou've reached a great milestone!\n\nTime to celebrate your progress! \ud83c\udf89\n\nYou're in a fantastic position! \ud83d\udcca" : (score >= 90 ? "7.5 CGPA! \ufffd Above average achiever!\nYou're climbing steadily upward!\n\nConsistent effort shows! \ud83d\udcaa\n\nKeep this positive trend going! \ud83c\udf1f" : (score >= 55 ? "7.0 CGPA! \ud83c\udfaa Good progress!\nYou're moving in the right direction!\n\nEvery step counts! \ufffd\n\nBuilding a strong foundation! \ud83c\udfd7\ufe0f" : (score >= 25 ? "6.5 CGPA! \ud83c\udf31 Nice improvement!\nYou've made your first step up!\n\nProgress is progress! \ud83d\udcc8\n\nKeep building momentum! \ufffd" : "6.0 CGPA! \ufffd Great starting point!\nEveryone begins their journey here!\n\nYou've got unlimited potential! \u2728\n\nTime to show what you can do! \ud83c\udfaf"))))))));
                    activity.trollMessage.setText(msg);
                } else {
                    // Not a new high score: the screen shows "Reality Check" with the CGPA for
                    // this score.
                    String finalMsg = String.format("Final CGPA: %.1f", new Object[]{Float.valueOf(FlappyGameActivity.cgpaForScore(score))});
                    activity.gameOverText.setText("Reality Check! \ud83d\udcda\n" + finalMsg);

                    float cgpa = FlappyGameActivity.cgpaForScore(score);
                    String[] trollMsgs = new String[]{"\"I'll just wing this exam\" \ud83e\udeb6\n- Plot twist: Birds are better at this", "\"Sleep is overrated anyway\" \ud83d\ude34\n- Your brain: 'Am I a joke to you?'", "\"I work better under pressure\" \u26a1\n- Pressure cooker vibes activated", "\"Just one more episode...\" \ud83d\udcfa\n- Netflix: 'Gotcha again!'", "\"I'll start studying tomorrow\" \ud83d\udcc5\n- Tomorrow: 'Still loading...'", "\"My notes are somewhere...\" \ud83d\udcdd\n- GPS for notes: Location not found", "\"The professor loves me\" \ud83d\udc95\n- Professor: 'Do I know you?'", "\"I can study everything in one night\" \ud83c\udf19\n- One night: 'Challenge rejected'", "\"Attendance is just a number\" \ud83d\udcca\n- Zero: 'I'm a number too!'", "\"I'm a visual learner\" \ud83d\udc40\n- *Visualizes success, achieves confusion*", "\"I have a photographic memory\" \ud83d\udcf7\n- Camera battery: 'Dead since semester 1'", "\"College is just a piece of paper\" \ud83d\udcc4\n- Expensive paper: '\u20b95 lakhs worth!'", "\"Grades don't define me\" \ud83d\udc85\n- Placement officer: 'Actually, they do'", "\"I learn better by doing\" \ud83e\udd32\n- Doing: 'Still waiting for you to start'", "\"I'm street smart, not book smart\" \ud83d\udee3\ufe0f\n- Streets: 'Don't pay engineering salaries though'"};

                    String performanceMsg = "";
                    // The header here is chosen from the float CGPA returned by cgpaForScore, not
                    // from the score thresholds used in the other branch.
                    if (cgpa >= 8.5F) {
                        performanceMsg = "SO CLOSE TO GREATNESS! \ud83c\udfaf\n\nYou almost reached the summit!\nJust a little more practice needed!\n\n";
                    } else if (cgpa >= 8.0F) {
                        performanceMsg = "SOLID EFFORT! \ud83d\udcaa\n\nYou showed real skill there!\nKeep pushing - you've got this!\n\n";
                    } else if (cgpa >= 7.0F) {
                        performanceMsg = "GOOD PROGRESS! \ud83d\udcc8\n\nYou're getting the hang of it!\nPractice makes perfect!\n\n";
                    } else if (cgpa >= 6.5F) {
                        performanceMsg = "NICE START! \ud83c\udf1f\n\nYou made some progress!\nEvery journey begins with a single step!\n\n";
                    } else {
                        performanceMsg = "LEARNING PHASE! \ud83c\udfae\n\nEveryone starts somewhere!\nThe best players practice the most!\n\n";
                    }

                    // The closing line is chosen by score modulo the 15 messages, so the same
                    // score always picks the same line. For example, 37 % 15 = 7 picks the eighth
                    // message.
                    trollMsg = performanceMsg + trollMsgs[score % trollMsgs.length];
                    activity.trollMessage.setText(trollMsg);
                }

                // All three branches end by showing the game-over layout.
                activity.gameOverLayout.setVisibility(View.VISIBLE);
                return;
            default:
                FlappyGameActivity fa = holder.activity;
                fa.scoreText.setText("Score: " + score);
                float cgpa = FlappyGameActivity.cgpaForScore(score);
                TextView cgpaView = fa.cgpaText;
                String cgpaLabel = String.format("CGPA: %.1f", new Object[]{Float.valueOf(cgpa)});
                cgpaView.setText(cgpaLabel);
                // Progress is capped at 750, so a score of 800 sets the bar to 750.
                fa.cgpaProgressBar.setProgress(Math.min(score, 750));
                FlappyGameActivity.cgpaForScore(score);
                String motivation;
                // These thresholds match the game-over bands and are checked from high to low. For
                // example, 100 fails 480 through 130 and matches 90, giving "7.5 CGPA!".
                if (score >= 480) {
                    motivation = "8.9 CGPA! Almost at the peak! \ud83c\udfaf✨";
                } else if (score >= 390) {
                    motivation = "8.8 CGPA! Your hard work is showing! 📈";
                } else if (score >= 310) {
                    motivation = "8.7 CGPA! Excellent progress! \ufffd";
                } else if (score >= 240) {
                    motivation = "8.6 CGPA! You're doing great! ⭐";
                } else if (score >= 180) {
                    motivation = "8.5 CGPA! Fantastic journey so far! \ufffd";
                } else if (score >= 130) {
                    motivation = "8.0 CGPA! Solid achievement! 💪";
                } else if (score >= 90) {
                    motivation = "7.5 CGPA! Keep up the momentum! 📊";
                } else if (score >= 55) {
                    motivation = "7.0 CGPA! Nice progress! \ud83c\udfaf";
                } else if (score >= 25) {
                    motivation = "6.5 CGPA! Good start! Keep going! 📈";
                } else {
                    motivation = "6.0 CGPA! Building momentum! \ud83c\udf1f";
                }

                fa.motivationText.setText(motivation);
        }
    }
}
