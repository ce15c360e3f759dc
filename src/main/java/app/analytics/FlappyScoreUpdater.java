/*
 * Updates the Flappy game's score views from one fixed score, and `mode` picks which screen is
 * updated. Mode 0 refreshes the live score, the CGPA text, the progress bar and the motivation
 * line. Any other mode builds the game-over panel: it compares the score with the high score
 * stored in the activity's preferences, saves a higher one, writes a headline and a longer
 * message, and then makes the panel visible. It reads every view and the preferences through
 * `controller.activity` and calls `setText` on views, so it has to run on the UI thread.
 */
package app.analytics;

import android.view.View;
import android.widget.TextView;

import com.mitavan.studentcc.activities.FlappyGameActivity;
import com.mitavan.studentcc.activities.FlappyGameController;

public final class FlappyScoreUpdater implements Runnable {
    /**
     * Mode 0 means an in-game score update. Every other value, negative ones included, takes the
     * game-over path.
     */
    public final int mode;
    public final FlappyGameController controller;
    /**
     * Score captured when the runnable is built, so `run` shows this value even if the game's
     * score has moved on since then.
     */
    public final int score;

    @Override // java.lang.Runnable
    public final void run() {
        String str;
        String str2;
        switch (this.mode) {
            case 0:
                FlappyGameController flappyGameController = this.controller;
                int i = this.score;
                FlappyGameActivity flappyGameActivity = flappyGameController.activity;
                flappyGameActivity.scoreText.setText("Score: " + i);
                // The CGPA text is formatted with `%.1f` and no explicit locale, so the default
                // locale decides the decimal separator. For example, 8.5 may show as "8,5".
                float cgpaForScore = FlappyGameActivity.cgpaForScore(i);
                TextView textView = flappyGameActivity.cgpaText;
                textView.setText(String.format("CGPA: %.1f", Float.valueOf(cgpaForScore)));
                // The progress is capped at 750, so a score of 900 sets the same progress as 750.
                flappyGameActivity.cgpaProgressBar.setProgress(Math.min(i, 750));
                FlappyGameActivity.cgpaForScore(i);
                // Thresholds are tested from highest to lowest, and the first match wins. For
                // example, a score of 200 fails 480, 390, 310 and 240, then matches 180. Each
                // branch returns at once, so exactly one message is set.
                if (i >= 480) {
                    flappyGameActivity.motivationText.setText("8.9 CGPA! Almost at the peak! \ud83c\udfaf\u2728");
                    return;
                } else if (i >= 390) {
                    flappyGameActivity.motivationText.setText("8.8 CGPA! Your hard work is showing! \ud83d\udcc8");
                    return;
                } else if (i >= 310) {
                    flappyGameActivity.motivationText.setText("8.7 CGPA! Excellent progress! \ufffd");
                    return;
                } else if (i >= 240) {
                    flappyGameActivity.motivationText.setText("8.6 CGPA! You're doing great! \u2b50");
                    return;
                } else if (i >= 180) {
                    flappyGameActivity.motivationText.setText("8.5 CGPA! Fantastic journey so far! \ufffd");
                    return;
                } else if (i >= 130) {
                    flappyGameActivity.motivationText.setText("8.0 CGPA! Solid achievement! \ud83d\udcaa");
                    return;
                } else if (i >= 90) {
                    flappyGameActivity.motivationText.setText("7.5 CGPA! Keep up the momentum! \ud83d\udcca");
                    return;
                } else if (i >= 55) {
                    flappyGameActivity.motivationText.setText("7.0 CGPA! Nice progress! \ud83c\udfaf");
                    return;
                } else if (i >= 25) {
                    flappyGameActivity.motivationText.setText("6.5 CGPA! Good start! Keep going! \ud83d\udcc8");
                    return;
                } else {
                    flappyGameActivity.motivationText.setText("6.0 CGPA! Building momentum! \ud83c\udf1f");
                    return;
                }
            default:
                FlappyGameController flappyGameController2 = this.controller;
                int i2 = this.score;
                FlappyGameActivity flappyGameActivity2 = flappyGameController2.activity;
                // The stored high score defaults to 0 when it has never been saved, so the first
                // positive score beats it.
                int i3 = flappyGameActivity2.preferences.getInt("flappy_high_score", 0);
                // A score of 700 or more always gets the summit text, even when it does not beat
                // the stored high score. The score is saved only if it is strictly higher. For
                // example, with 800 stored, a score of 720 shows the summit text and saves
                // nothing.
                if (i2 >= 700) {
                    if (i2 > i3) {
                        // `apply()` commits the edit to memory at once and writes to disk in the
                        // background. The high-score label is updated right away.
                        flappyGameActivity2.preferences.edit().putInt("flappy_high_score", i2).apply();
                        flappyGameActivity2.highScoreText.setText("High Score: " + i2);
                    }
                    flappyGameActivity2.gameOverText.setText("AMAZING! \ud83c\udf89\nYou reached the summit!");
                    flappyGameActivity2.trollMessage.setText("Incredible! You've achieved greatness! \ud83c\udf1f\n\nCongratulations! You've unlocked:\n\u2705 9.0+ CGPA\n\u2705 Amazing friends\n\u2705 Great sleep schedule\n\u2705 Dream job secured\n\n...in this fun game! Time to make it real! \ufffd");
                } else if (i2 > i3) {
                    flappyGameActivity2.preferences.edit().putInt("flappy_high_score", i2).apply();
                    flappyGameActivity2.highScoreText.setText("High Score: " + i2);
                    float cgpaForScore2 = FlappyGameActivity.cgpaForScore(i2);
                    TextView textView2 = flappyGameActivity2.gameOverText;
                    str2 = String.format("Final CGPA: %.1f", Float.valueOf(cgpaForScore2));
                    textView2.setText("NEW HIGH SCORE! \ud83c\udf89\n" + str2);
                    FlappyGameActivity.cgpaForScore(i2);
                    // The tiers use the same score thresholds as the in-game message in mode 0.
                    // For example, 395 gets the 390 tier in both places.
                    flappyGameActivity2.trollMessage.setText(i2 >= 480 ? "8.9 CGPA! \ud83c\udf89 You're almost at the summit!\nJust a little more to reach perfection!\n\nYou've got this! Keep pushing! \ud83d\udcaa\n\nLegend status is within reach! \ud83c\udfc6" : i2 >= 390 ? "8.8 CGPA! \ud83c\udf1f Impressive dedication!\nYour consistency is paying off!\n\nKeep this energy going! \ufffd\n\nYou're in the elite zone now! \u2b50" : i2 >= 310 ? "8.7 CGPA! \ud83d\udcda Knowledge champion!\nYou're clearly putting in the work!\n\nStudy smarter, not just harder! \ud83c\udfaf\n\nGreat balance of effort and results! \ufffd" : i2 >= 240 ? "8.6 CGPA! \ud83c\udf93 Academic excellence!\nYou've found your rhythm!\n\nConsistency is your superpower! \u26a1\n\nKeep this momentum rolling! \ud83c\udf0a" : i2 >= 180 ? "8.5 CGPA! \ud83c\udfc5 Outstanding achievement!\nYou're clearly dedicated to success!\n\nBalance is key - don't forget to have fun! \ud83d\ude0a\n\nYou're doing amazingly well! \ud83c\udf88" : i2 >= 130 ? "8.0 CGPA! \ufffd Solid performance!\nYou've reached a great milestone!\n\nTime to celebrate your progress! \ud83c\udf89\n\nYou're in a fantastic position! \ud83d\udcca" : i2 >= 90 ? "7.5 CGPA! \ufffd Above average achiever!\nYou're climbing steadily upward!\n\nConsistent effort shows! \ud83d\udcaa\n\nKeep this positive trend going! \ud83c\udf1f" : i2 >= 55 ? "7.0 CGPA! \ud83c\udfaa Good progress!\nYou're moving in the right direction!\n\nEvery step counts! \ufffd\n\nBuilding a strong foundation! \ud83c\udfd7\ufe0f" : i2 >= 25 ? "6.5 CGPA! \ud83c\udf31 Nice improvement!\nYou've made your first step up!\n\nProgress is progress! \ud83d\udcc8\n\nKeep building momentum! \ufffd" : "6.0 CGPA! \ufffd Great starting point!\nEveryone begins their journey here!\n\nYou've got unlimited potential! \u2728\n\nTime to show what you can do! \ud83c\udfaf");
                } else {
                    float cgpaForScore3 = FlappyGameActivity.cgpaForScore(i2);
                    TextView textView3 = flappyGameActivity2.gameOverText;
                    str = String.format("Final CGPA: %.1f", Float.valueOf(cgpaForScore3));
                    textView3.setText("Reality Check! \ud83d\udcda\n" + str);
                    TextView textView4 = flappyGameActivity2.trollMessage;
                    float cgpaForScore4 = FlappyGameActivity.cgpaForScore(i2);
                    // The quip list has 15 entries, and a remainder of the score picks one, so the
                    // same score always gets the same quip.
                    String[] strArr = {"\"I'll just wing this exam\" \ud83e\udeb6\n- Plot twist: Birds are better at this", "\"Sleep is overrated anyway\" \ud83d\ude34\n- Your brain: 'Am I a joke to you?'", "\"I work better under pressure\" \u26a1\n- Pressure cooker vibes activated", "\"Just one more episode...\" \ud83d\udcfa\n- Netflix: 'Gotcha again!'", "\"I'll start studying tomorrow\" \ud83d\udcc5\n- Tomorrow: 'Still loading...'", "\"My notes are somewhere...\" \ud83d\udcdd\n- GPS for notes: Location not found", "\"The professor loves me\" \ud83d\udc95\n- Professor: 'Do I know you?'", "\"I can study everything in one night\" \ud83c\udf19\n- One night: 'Challenge rejected'", "\"Attendance is just a number\" \ud83d\udcca\n- Zero: 'I'm a number too!'", "\"I'm a visual learner\" \ud83d\udc40\n- *Visualizes success, achieves confusion*", "\"I have a photographic memory\" \ud83d\udcf7\n- Camera battery: 'Dead since semester 1'", "\"College is just a piece of paper\" \ud83d\udcc4\n- Expensive paper: '\u20b95 lakhs worth!'", "\"Grades don't define me\" \ud83d\udc85\n- Placement officer: 'Actually, they do'", "\"I learn better by doing\" \ud83e\udd32\n- Doing: 'Still waiting for you to start'", "\"I'm street smart, not book smart\" \ud83d\udee3\ufe0f\n- Streets: 'Don't pay engineering salaries though'"};
                    // Unlike the new-high-score branch, these tiers are chosen by the CGPA value
                    // rather than by score thresholds.
                    if (cgpaForScore4 >= 8.5f) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("SO CLOSE TO GREATNESS! \ud83c\udfaf\n\nYou almost reached the summit!\nJust a little more practice needed!\n\n");
                        // The index is the score modulo the list length. For example, 37 % 15 = 7
                        // selects the eighth quip.
                        str = strArr[i2 % strArr.length];
                        sb.append(str);
                        str2 = sb.toString();
                    } else if (cgpaForScore4 >= 8.0f) {
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append("SOLID EFFORT! \ud83d\udcaa\n\nYou showed real skill there!\nKeep pushing - you've got this!\n\n");
                        str = strArr[i2 % strArr.length];
                        sb2.append(str);
                        str2 = sb2.toString();
                    } else if (cgpaForScore4 >= 7.0f) {
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append("GOOD PROGRESS! \ud83d\udcc8\n\nYou're getting the hang of it!\nPractice makes perfect!\n\n");
                        str = strArr[i2 % strArr.length];
                        sb3.append(str);
                        str2 = sb3.toString();
                    } else if (cgpaForScore4 >= 6.5f) {
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append("NICE START! \ud83c\udf1f\n\nYou made some progress!\nEvery journey begins with a single step!\n\n");
                        str = strArr[i2 % strArr.length];
                        sb4.append(str);
                        str2 = sb4.toString();
                    } else {
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append("LEARNING PHASE! \ud83c\udfae\n\nEveryone starts somewhere!\nThe best players practice the most!\n\n");
                        str = strArr[i2 % strArr.length];
                        sb5.append(str);
                        str2 = sb5.toString();
                    }
                    textView4.setText(str2);
                }
                // All three game-over branches end here, so the panel is shown whether or not a
                // new high score was saved. Mode 0 never reaches this line because each of its
                // branches returns.
                flappyGameActivity2.gameOverLayout.setVisibility(View.VISIBLE);
                return;
        }
    }

    /**
     * The arguments come in the order controller, score, mode, which differs from the field order.
     */
    public FlappyScoreUpdater(FlappyGameController controller2, int score2, int mode2) {
        this.mode = mode2;
        this.controller = controller2;
        this.score = score2;
    }
}
