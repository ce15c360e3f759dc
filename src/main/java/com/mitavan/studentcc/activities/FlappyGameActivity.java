/*
 * Runs a side-scrolling tap game on a SurfaceView and shows the result as a score and a CGPA
 * figure. restartGame, on the activity, resets the views and game state, seeds three pipe pairs
 * and starts a GameThread. The thread calls updateGame and then drawGame about every 16 ms.
 * Game-over and score events go from the game thread to the activity through a FlappyGameListener,
 * posted with runOnUiThread. The surface callbacks stop the thread when the surface is destroyed
 * and restart it when the surface returns while a game is running.
 */
package com.mitavan.studentcc.activities;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import app.listeners.FlappyClickListener;
import app.listeners.FlappyScoreUpdater;

import java.util.ArrayList;
import java.util.Random;

import tk.fenrenix.vtopchennai.R;

/**
 * The activity holds the views and the CGPA table. Bird stores its sprite, its top-left position
 * in pixels and a vertical velocity in pixels per second, where positive means downward. Physics
 * and drawing treat the bird as an 80 by 80 box.
 */
public class FlappyGameActivity extends AppCompatActivity { public static final class Bird { public Bitmap sprite; public float posX; public float posY; public float velocityY;

}
    /**
     * Width is fixed at 80 px. A top pipe always has posY 0, and updateGame relies on that to
     * score each pair only once.
     */
    public static final class Pipe { public float posX; public final float posY; public final int width; public final int height;

    public Pipe(float posX, float posY, int height) {
        this.posX = posX;
        this.posY = posY;
        this.width = 80;
        this.height = height;
    }

}
    /**
     * Owns all game state (bird, pipes, score, playing flag). The GameThread reads and writes it
     * every frame, and restartGame changes it only after that thread has been joined.
     */
    public static class GameView extends SurfaceView implements SurfaceHolder.Callback {
        public interface GameCallbacks {

        }

        /**
         * Null until the first restart, and replaced by a new thread on each restart or on surface
         * re-creation.
         */
        public GameThread gameThread = null;
        /**
         * Holds Pipe objects added in pairs, top then bottom, in spawn order. The last element is
         * therefore the newest pair's bottom pipe.
         */
        public final ArrayList pipes = new ArrayList();
        /**
         * Painted first each frame, before the sky gradient is drawn over the whole view.
         */
        public final int backgroundColor;
        public final Random random = new Random();
        /**
         * Stays null until restartGame first runs, which sets it before setting playing to true.
         */
        public Bird bird;
        /**
         * Set in pixels by the surface callbacks. Used for the floor check, pipe spawning and
         * drawing bounds.
         */
        public int width;
        public int height;
        /**
         * Counts pipe pairs passed. It raises gravity, pipe speed and spawn density, shrinks the
         * gap, weakens the flap and changes the look.
         */
        public int score = 0;
        /**
         * Touches are ignored while this is false. It is cleared on a crash, and surfaceCreated
         * restarts the thread only while it is true.
         */
        public boolean playing = false;
        public final Paint paint;
        public GameCallbacks callbacks;
        /**
         * Timestamp in milliseconds for the frame delta. It must be reset just before any thread
         * start, or the first step would apply all the time spent paused.
         */
        public long lastFrameTime;
        public final int scoreColor = Color.WHITE;

        /**
         * The loop runs while running is true. Stopping means setting running to false and then
         * joining the thread.
         */
        public final class GameThread extends Thread { public final SurfaceHolder holder; public boolean running;

            public GameThread(SurfaceHolder holder) { this.holder = holder; }

            /**
             * Each pass locks the canvas, updates and draws, then always unlocks in finally. It
             * then sleeps for whatever remains of a 16 ms frame: a 6 ms frame sleeps 10 ms.
             */
            public final void run() { long startTime; long frameTime; Canvas canvas; GameView gameView; SurfaceHolder holder = this.holder; while (this.running) { canvas = null; startTime = System.currentTimeMillis();

                // lockCanvas can return null while the surface is not ready. That frame is then
                // skipped, but the loop keeps going.
                try { canvas = holder.lockCanvas(); if (canvas != null) { gameView = GameView.this; GameView.updateGame(gameView); GameView.drawGame(gameView, canvas); }

                } finally { if (canvas != null) { holder.unlockCanvasAndPost(canvas); }

                }

                // Cap the loop at roughly 60 frames per second
                frameTime = System.currentTimeMillis() - startTime; if (frameTime < 16) { try { Thread.sleep(16 - frameTime); } catch (InterruptedException e) { e.printStackTrace(); } } } } }

        /**
         * Keeps the cached size in step with the surface, for example after a rotation.
         */
        @Override public final void surfaceChanged(SurfaceHolder holder, int format, int width, int height) { this.width = width; this.height = height; }

        /**
         * Resumes only an active game whose thread has stopped. lastFrameTime is reset so that
         * time spent without a surface does not turn into one large physics step.
         */
        @Override public final void surfaceCreated(SurfaceHolder holder) { this.width = this.getWidth(); this.height = this.getHeight(); if (this.playing && (this.gameThread == null || !this.gameThread.isAlive())) { this.lastFrameTime = System.currentTimeMillis(); GameThread thread = new GameThread(holder); this.gameThread = thread; thread.running = true; thread.start(); } }

        /**
         * Joining blocks until the loop exits, so no frame is drawn after the surface is released.
         */
        @Override public final void surfaceDestroyed(SurfaceHolder holder) { GameThread gameThread = this.gameThread; if (gameThread != null) { gameThread.running = false; try {

                gameThread.join(); } catch (InterruptedException e) {

                e.printStackTrace();

        } } }

        /**
         * Only a finger-down during play is consumed. Any other event falls through to the default
         * handling.
         */
        @Override public final boolean onTouchEvent(MotionEvent event) {

            if (event.getAction() == MotionEvent.ACTION_DOWN && playing) {

                // The flap sets the velocity rather than adding to it. Score 0 gives -650 px/s and
                // score 200 gives 0.91 × -650 = -591.5. From score 334 the multiplier stays at its
                // 0.85 floor, giving -552.5.
                Bird bird = this.bird; int baseScore = this.score; float flapMultiplier = Math.max(0.85f, 1.0f - (baseScore * 0.00045f)); bird.velocityY = -650.0f * flapMultiplier;

                return true;

            }

            // Lets the click listener set on this view receive events when the game is not
            // consuming them.
            return super.onTouchEvent(event);

        }

        /**
         * Steps the bird, then the pipes, then spawning, all using real elapsed seconds. It
         * returns early on any collision, so nothing else moves in that frame.
         */
        public static void updateGame(GameView gameView) { if (!gameView.playing) return;

            // A 16 ms gap gives deltaTime 0.016.
            long currentTime = System.currentTimeMillis(); float deltaTime = (currentTime - gameView.lastFrameTime) / 1000f; gameView.lastFrameTime = currentTime; Bird bird = gameView.bird; int score = gameView.score;

            // Gravity is 900 px/s² at score 0, 990 at score 100, and capped at 1170 from score
            // 300. Velocity is updated before position. The game ends when the bird's top goes
            // above 0 or its 80 px box passes the bottom edge.
            float dynamicGravity = 900.0f * Math.min(1.0f + (score * 0.001f), 1.3f); bird.velocityY += dynamicGravity * deltaTime; bird.posY += bird.velocityY * deltaTime; if (gameView.bird.posY < 0 || gameView.bird.posY > gameView.height - 80) {

                // Clearing playing here stops later updates and touches before the UI hears of the
                // crash.
                gameView.playing = false;

                GameCallbacks callbacks = gameView.callbacks;

                // This runs on the game thread, so the update is posted to the UI thread. Flag 0
                // goes with the final score here, and flag 1 goes with each new point.
                if (callbacks != null) { FlappyGameListener listener = (FlappyGameListener) callbacks; listener.activity.runOnUiThread(new FlappyScoreUpdater(listener, gameView.score, 0)); }

                return;

            } ArrayList pipes = gameView.pipes; int i = pipes.size() - 1; while (i >= 0) {

                // Walking backwards lets remove(i) run without skipping entries. Speed is 220 px/s
                // at score 0, 330 at score 100, and capped at 440 from score 200. After the hit
                // test, a pipe wholly past the left edge is removed, and only top pipes add a
                // point.
                Pipe pipe = (Pipe) pipes.get(i); int score2 = gameView.score; float dynamicSpeed = Math.min(1.0f + (score2 * 0.005f), 2.0f); pipe.posX -= 220.0f * dynamicSpeed * deltaTime; float margin = 15;

                // This is a box overlap test where both boxes are inset by 15 px on every side.
                // The bird counts as x from posX+15 to posX+65, which makes grazes forgiving.
                if (gameView.bird.posX + margin < (pipe.width + pipe.posX) - margin && (gameView.bird.posX + 80) - margin > pipe.posX + margin && gameView.bird.posY + margin < (pipe.height + pipe.posY) - margin && (gameView.bird.posY + 80) - margin > pipe.posY + margin) {

                    gameView.playing = false;

                    GameCallbacks callbacks2 = gameView.callbacks;

                    if (callbacks2 != null) { FlappyGameListener listener = (FlappyGameListener) callbacks2; listener.activity.runOnUiThread(new FlappyScoreUpdater(listener, gameView.score, 0)); }

                    return;

                } if (pipe.posX + pipe.width < 0) { pipes.remove(i); if (pipe.posY == 0.0f) { int newScore = ++gameView.score; GameCallbacks callbacks3 = gameView.callbacks; if (callbacks3 != null) { FlappyGameListener listener = (FlappyGameListener) callbacks3; listener.activity.runOnUiThread(new FlappyScoreUpdater(listener, newScore, 1)); } } } i--; }

            // The needed spacing drops from 550 by 2 per point to a floor of 350, reached at score
            // 100. With a width of 1080 at score 0, a new pair spawns at x=1230 once the newest
            // pipe is left of 530. At most one pair spawns per frame, and spawning needs at least
            // one pipe in the list.
            if (!pipes.isEmpty()) { Pipe lastPipe = (Pipe) pipes.get(pipes.size() - 1); int dynamicGap = Math.max(350, 550 - (gameView.score * 2)); if (lastPipe.posX < gameView.width - dynamicGap) gameView.spawnPipePair(gameView.width + 150); }

        }

        /**
         * Reuses one shared Paint, so any shader or filter set here is cleared before the next
         * shape uses the paint.
         */
        public static void drawGame(GameView gameView, Canvas canvas) {

            canvas.drawColor(gameView.backgroundColor); Paint paint = gameView.paint; float skyHeight = gameView.height;

            // The sky runs from the first color at the top to the second at the bottom.
            int[] colors = new int[]{Color.parseColor("#87CEEB"), Color.parseColor("#E0F6FF")};

            // CLAMP keeps the end colors beyond the gradient's range. The shader is removed so
            // pipes draw in plain colors.
            Shader.TileMode tileMode = Shader.TileMode.CLAMP; paint.setShader(new LinearGradient(0, 0, 0, skyHeight, colors, (float[]) null, tileMode)); canvas.drawRect(0, 0, gameView.width, gameView.height, paint); paint.setShader(null);

            // There are four color bands: below 200, 200–399, 400–599 and 600 or more. Score 450
            // gets the third color.
            for (Pipe pipe : (ArrayList<Pipe>) gameView.pipes) { int score = gameView.score; int pipeColor = (score < 200) ? Color.parseColor("#90EE90") : (score < 400) ? Color.parseColor("#FFD700") : (score < 600) ? Color.parseColor("#FF6600") : Color.parseColor("#FF0000");

                paint.setColor(pipeColor); RectF pipeRect = new RectF(pipe.posX, pipe.posY, pipe.posX + pipe.width, pipe.posY + pipe.height);

                canvas.drawRoundRect(pipeRect, 10, 10, paint);

                // From score 500, short slanted lines every 20 px stick out 5 px past both side
                // edges.
                if (score >= 500) { paint.setColor(Color.parseColor("#FF3333"));

                    for (int i = 0; i < pipe.height; i += 20) { canvas.drawLine(pipe.posX - 5, pipe.posY + i, pipe.posX, pipe.posY + i + 10, paint); canvas.drawLine(pipe.posX + pipe.width, pipe.posY + i, pipe.posX + pipe.width + 5, pipe.posY + i + 10, paint); } }

                paint.setColor(Color.parseColor("#FFA500"));

                // Draws 20 px bands every 30 px, inset 5 px from the sides. A band is drawn only
                // if it ends inside the pipe.
                for (int i = 0; i < pipe.height; i += 30) { if (pipe.posY + i + 20 < pipe.posY + pipe.height) canvas.drawRoundRect(pipe.posX + 5, pipe.posY + i, pipe.posX + pipe.width - 5, pipe.posY + i + 20, 5, 5, paint); }

                paint.setColor(Color.parseColor("#000000")); paint.setTextSize(16);

                // Picks one mark per score band, with cutoffs at 100, 300, 500 and 700.
                paint.setTextAlign(Paint.Align.CENTER); String mark = (score >= 700) ? "💀" : (score >= 500) ? "😰" : (score >= 300) ? "😅" : (score >= 100) ? "🤔" : "$";

                // Marks start 30 px down and repeat every 60 px, leaving out the last 30 px. They
                // are centered at posX + 40, because width/2 is integer 40.
                for (int i = 30; i < pipe.height; i += 60) { if (pipe.posY + i < (pipe.posY + pipe.height) - 30.0f) canvas.drawText(mark, pipe.posX + (pipe.width / 2), pipe.posY + i, paint); }

                // Draws two bright vertical stripes near the right edge from score 300, and one
                // pale stripe below that.
                if (score >= 300) { paint.setColor(Color.parseColor("#FFFF00")); canvas.drawRect((pipe.posX + pipe.width) - 15, pipe.posY, (pipe.posX + pipe.width) - 10, pipe.posY + pipe.height, paint); canvas.drawRect((pipe.posX + pipe.width) - 25, pipe.posY, (pipe.posX + pipe.width) - 20, pipe.posY + pipe.height, paint); } else { paint.setColor(Color.parseColor("#FFFF99")); canvas.drawRect((pipe.posX + pipe.width) - 15, pipe.posY, (pipe.posX + pipe.width) - 10, pipe.posY + pipe.height, paint); } }

            Bird bird = gameView.bird; int birdScore = gameView.score; Bitmap bitmap = bird.sprite;

            // The colour matrix scales red by 1.2 plus an offset of 20 and scales green and blue
            // by 0.8, giving a red tint from score 500. With no sprite, a 40 px circle fills the
            // same 80 px box used for hits. The score is drawn centered 100 px from the top.
            if (bitmap != null) { if (birdScore >= 500) paint.setColorFilter(new ColorMatrixColorFilter(new float[]{1.2f, 0.0f, 0.0f, 0.0f, 20.0f, 0.0f, 0.8f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 0.8f, 0.0f, 0.0f, 0.0f, 0.0f, 0.0f, 1.0f, 0.0f})); else paint.setColorFilter(null); canvas.drawBitmap(bitmap, bird.posX, bird.posY, paint); paint.setColorFilter(null); } else { int birdYellow = (birdScore >= 500) ? Color.RED : Color.YELLOW; paint.setColor(birdYellow); canvas.drawCircle(bird.posX + 40.0f, bird.posY + 40.0f, 40.0f, paint); } paint.setColor(gameView.scoreColor); paint.setTextSize(60); paint.setTextAlign(Paint.Align.CENTER); canvas.drawText("Score: " + gameView.score, gameView.width / 2, 100.0f, paint);

        }

        /**
         * Registering as the holder callback lets surface creation and destruction start and stop
         * the game thread.
         */
        public GameView(Context context, AttributeSet attrs) { super(context, attrs); this.getHolder().addCallback(this); this.paint = new Paint(); this.paint.setAntiAlias(true); this.backgroundColor = ContextCompat.getColor(context, R.color.colorPrimary); Color.parseColor("#FFD700");

        }

        /**
         * Score 0 gives a gap of 550 and a minimum top of 120. On a view shorter than gap +
         * 2*minSafePathY (790 at score 0) the top pipe keeps the minimum height.
         */
        public final void spawnPipePair(int xPos) { int gap = Math.max(320, 550 - Math.min(score / 3, 100)); int intensity = Math.min(score / 100, 30); int minSafePathY = 120 + intensity; int maxSafePathY = (height - gap) - minSafePathY; int topHeight = random.nextInt(Math.max(1, maxSafePathY - minSafePathY)) + minSafePathY; pipes.add(new Pipe(xPos, 0.0f, topHeight)); pipes.add(new Pipe(xPos, topHeight + gap, height - topHeight - gap)); }

        /**
         * Anything passed here must be a FlappyGameListener, because updateGame casts the
         * callbacks to that type.
         */
        public void setGameCallbacks(GameCallbacks callbacks) { this.callbacks = callbacks; }

    }

    /**
     * Thresholds must be ascending. Reaching cgpaThresholds[i] gives cgpaAtThreshold[i], the CGPA
     * the motivation lines name for that score.
     */
    public static final int[] cgpaThresholds = {0, 25, 55, 90, 130, 180, 240, 310, 390, 480, 700}; public static final float[] cgpaAtThreshold = {6.0f, 6.5f, 7.0f, 7.5f, 8.0f, 8.5f, 8.6f, 8.7f, 8.8f, 8.9f, 9.0f}; public GameView gameView; public TextView scoreText; public TextView highScoreText; public TextView gameOverText; public TextView motivationText; public TextView trollMessage; public TextView cgpaText; public ProgressBar cgpaProgressBar; public LinearLayout gameOverLayout; public LinearLayout startInstructions; public Button playButton; public Button homeButton; public SharedPreferences prefs;

    /**
     * Interpolates within the band the score falls in. Score 40 lies between 25 and 55, giving 6.5 +
     * (15/30)*0.5 = 6.75.
     */
    public static float cgpaForScore(int score) { for (int i = 0; i < cgpaThresholds.length; i++) { int prev; if (score < cgpaThresholds[i]) { if (i == 0) return 6.0f + (score / 25f) * 0.5f; prev = cgpaThresholds[i - 1]; return cgpaAtThreshold[i - 1] + (score - prev) / (float) (cgpaThresholds[i] - prev) * (cgpaAtThreshold[i] - cgpaAtThreshold[i - 1]); } } return 9.0f + (score - cgpaThresholds[cgpaThresholds.length - 1]) / 50f; }

    /**
     * Must run on the UI thread because it changes views. It stops and joins any running thread
     * before resetting shared state, so the old loop never sees a half-reset game.
     */
    public final void restartGame() {

        this.startInstructions.setVisibility(View.GONE); this.gameOverLayout.setVisibility(View.GONE); this.scoreText.setText("Score: 0"); this.cgpaText.setText("CGPA: 6.0");

        // Progress 0 matches the 6.0 CGPA that cgpaForScore gives for score 0.
        this.cgpaProgressBar.setProgress(0); this.motivationText.setText("Starting at 6.0 CGPA! Let's aim higher! 🚀"); GameView gameView = this.gameView; Thread thread = gameView.gameThread;

        // playing is set to true before the new thread starts, so its first update moves the bird.
        if (thread != null && thread.isAlive()) { GameView.GameThread gameThread = gameView.gameThread; gameThread.running = false; try { gameThread.join(); } catch (InterruptedException e) { e.printStackTrace(); } } gameView.playing = true; gameView.score = 0; gameView.pipes.clear(); Bird bird = gameView.bird;

        // The bird is created once and placed a quarter of the way across and halfway down the
        // view. This uses the last size the surface reported.
        if (bird == null) { Context context = gameView.getContext(); int width = gameView.width / 4; float height = gameView.height / 2; Bird newBird = new Bird(); newBird.posX = width; newBird.posY = height; newBird.velocityY = 0;

            // The sprite is scaled to 80×80 to match the hitbox. If decoding returns null the
            // sprite stays null and drawGame draws a circle instead. If decoding throws, a yellow
            // circle bitmap is used.
            try { Bitmap original = BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_flappy_bird); if (original != null) { newBird.sprite = Bitmap.createScaledBitmap(original, 80, 80, true); } } catch (Exception e) { newBird.sprite = Bitmap.createBitmap(80, 80, Bitmap.Config.ARGB_8888); Canvas canvas = new Canvas(newBird.sprite); Paint paint = new Paint(); paint.setColor(Color.YELLOW); canvas.drawCircle(40, 40, 40, paint); } gameView.bird = newBird; } else {

            // A bird that already exists is reused and reset to the same start position and zero
            // velocity.
            bird.posX = gameView.width / 4; bird.posY = gameView.height / 2; bird.velocityY = 0;

        }

        // Seeds three pairs at x = width, width + 600 and width + 1200. It then resets the frame
        // clock just before starting the new loop.
        for (int i = 0; i < 3; i++) { gameView.spawnPipePair(gameView.width + (i * 600)); } gameView.lastFrameTime = System.currentTimeMillis(); SurfaceHolder holder = gameView.getHolder(); GameView.GameThread gameThread2 = gameView.new GameThread(holder); gameView.gameThread = gameThread2; gameThread2.running = true; gameThread2.start();

    }

    /**
     * Looks up the views, wires the buttons, the start panel and the game view to one listener
     * class with indexes 0–3, and shows the saved high score.
     */
    @Override public final void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState); this.setContentView(R.layout.activity_flappy_game);

        // Reads the "FlappyGame" preferences file, which stores the high score under
        // "flappy_high_score".
        this.prefs = this.getSharedPreferences("FlappyGame", Context.MODE_PRIVATE); this.gameView = (GameView) this.findViewById(R.id.game_view); this.scoreText = (TextView) this.findViewById(R.id.score_text); this.highScoreText = (TextView) this.findViewById(R.id.high_score_text);

        this.gameOverText = (TextView) this.findViewById(R.id.game_over_text); this.motivationText = (TextView) this.findViewById(R.id.motivation_text); this.trollMessage = (TextView) this.findViewById(R.id.troll_message); this.cgpaText = (TextView) this.findViewById(R.id.cgpa_text);

        this.cgpaProgressBar = (ProgressBar) this.findViewById(R.id.cgpa_progress_bar); this.gameOverLayout = (LinearLayout) this.findViewById(R.id.game_over_layout); this.startInstructions = (LinearLayout) this.findViewById(R.id.start_instructions); this.playButton = (Button) this.findViewById(R.id.play_button);

        this.homeButton = (Button) this.findViewById(R.id.home_button);

        this.playButton.setOnClickListener(new FlappyClickListener(this, 0)); this.homeButton.setOnClickListener(new FlappyClickListener(this, 1)); this.startInstructions.setOnClickListener(new FlappyClickListener(this, 2)); this.gameView.setOnClickListener(new FlappyClickListener(this, 3)); int highScore = this.prefs.getInt("flappy_high_score", 0);

        // The game view gets its callbacks here, before any game can start.
        this.highScoreText.setText("High Score: " + highScore); this.gameView.setGameCallbacks(new FlappyGameListener(this));

    }

}
