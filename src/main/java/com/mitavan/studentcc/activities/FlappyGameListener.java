/*
 * Implements the game view's callback interface and keeps the FlappyGameActivity it was built
 * with.
 */
package com.mitavan.studentcc.activities;

public final class FlappyGameListener implements FlappyGameActivity.GameView.GameCallbacks
{
    public final FlappyGameActivity activity;

    public FlappyGameListener (FlappyGameActivity _activity)
    {
        activity = _activity;
    }
}
