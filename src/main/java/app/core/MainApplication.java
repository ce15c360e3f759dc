/*
 * At process start, keeps the application context in a static field, applies the saved appearance
 * choice, and drops stored in-app messages older than thirty days before writing the list back.
 */
package app.core;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import com.mitavan.studentcc.helpers.AppHelper;

import java.util.List;

public class MainApplication extends Application {

    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();

        appContext = getApplicationContext();

        // Apply saved theme preference
        switch (AppHelper.getAppearanceMode(this)) {
            // Mode 1 forces light and 2 forces dark; any other stored value follows the system
            // setting.
            case 1:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppCompatDelegate.setDefaultNightMode(AppCompatDelegate.MODE_NIGHT_FOLLOW_SYSTEM);
        }

        // Clean up in-app messages older than 30 days
        InAppMessageStore messageStore = InAppMessageStore.getInstance();
        List existingMessages = messageStore.getMessages();
        // Thirty days is 2,592,000,000 ms, above the int maximum of 2,147,483,647, so the long
        // literal keeps the product from overflowing.
        long cutoffTimestamp = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
        existingMessages.removeIf(new OlderThanPredicate(cutoffTimestamp));
        messageStore.saveMessages(existingMessages);
    }
}
