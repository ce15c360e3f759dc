/*
 * Implements a_2 with a run that only reads EventsHubFragment.INITIAL_PAGE into a local.
 */
package app.screens;

import h9.a_2;

public final class StaticTouchRunnable implements a_2 {
    public StaticTouchRunnable() {
    }

    @Override
    public final void run() {
        int i = EventsHubFragment.INITIAL_PAGE;
    }
}
