/*
 * Checks what the application's onCreate does at start: it sets up the messaging and crash helpers
 * and the remote-config defaults, stores a messaging token, applies the saved appearance as the
 * default night mode, and drops in-app messages older than thirty days. restartWithAppearance
 * stores an appearance and then runs onCreate again on the same application object.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;

import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import app.core.FirebaseHelper;
import app.core.InAppMessageStore;
import app.util.AppUtils;

import com.mitavan.studentcc.helpers.RemoteConfigHelper;
import com.mitavan.studentcc.models.InAppMessage;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {
    /**
     * One day in milliseconds, 86,400,000.
     */
    private static final long DAY = 24L * 60 * 60 * 1000;

    private VTOP restartWithAppearance(String appearance) {
        VTOP app = (VTOP) RuntimeEnvironment.getApplication();
        // commit makes the value readable by the onCreate call on the next line.
        app.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE).edit().putString("appearance", appearance).commit();
        app.onCreate();
        return app;
    }

    @Test
    public void appStartsWithFirebaseHelpersAndConfigDefaults() {
        VTOP app = (VTOP) RuntimeEnvironment.getApplication();
        // Runs start-up work posted to the main looper before the helpers are checked.
        ShadowLooper.idleMainLooper();
        assertNotNull(FirebaseHelper.instance.messaging);
        assertNotNull(AppUtils.crashlytics);
        assertFalse(RemoteConfigHelper.getFlag("maintenance_mode"));
        assertEquals(3L, RemoteConfigHelper.remoteConfig.getLong("max_sync_retries"));
        assertNotNull(app.getSharedPreferences("firebase_messaging_prefs", Context.MODE_PRIVATE).getString("fcm_token", null));
    }

    @Test
    public void savedAppearanceIsAppliedAsNightMode() {
        restartWithAppearance("dark");
        assertEquals(AppCompatDelegate.MODE_NIGHT_YES, AppCompatDelegate.getDefaultNightMode());
        restartWithAppearance("light");
        assertEquals(AppCompatDelegate.MODE_NIGHT_NO, AppCompatDelegate.getDefaultNightMode());
        restartWithAppearance("system");
        assertEquals(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM, AppCompatDelegate.getDefaultNightMode());
    }

    @Test
    public void startPrunesInAppMessagesOlderThanThirtyDays() {
        InAppMessage old = new InAppMessage("old", "t", "m");
        // Thirty-one days old is past the thirty-day limit; the one-day-old message stays.
        old.timestamp = System.currentTimeMillis() - 31 * DAY;
        InAppMessage recent = new InAppMessage("recent", "t", "m");
        recent.timestamp = System.currentTimeMillis() - DAY;
        List<InAppMessage> messages = new ArrayList<>();
        messages.add(old);
        messages.add(recent);
        InAppMessageStore.getInstance().saveMessages(messages);

        restartWithAppearance("system");

        List<InAppMessage> kept = InAppMessageStore.getInstance().getMessages();
        assertEquals(1, kept.size());
        assertEquals("recent", kept.get(0).id);
        // The pruned list comes back as a plain ArrayList.
        assertSame(kept.getClass(), ArrayList.class);
    }
}
