/*
 * On process start it keeps the application context in a static field, applies the saved
 * appearance mode before any activity opens, and prunes in-app messages older than 30 days, then
 * saves the shortened list back.
 */
package com.mitavan.studentcc.helpers;

import android.app.Application;
import android.content.Context;

import androidx.appcompat.app.AppCompatDelegate;

import java.util.List;

import dispatch.AppContextHolder;

public class StudentCCApplication extends Application {
    public static Context appContext;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
        // Apply saved appearance mode so every future activity opens in the correct theme
        switch (AppHelper.getAppearanceMode(this)) {
            case 1:
                AppContextHolder.setNightMode(AppCompatDelegate.MODE_NIGHT_NO);
                break;
            case 2:
                AppContextHolder.setNightMode(AppCompatDelegate.MODE_NIGHT_YES);
                break;
            default:
                AppContextHolder.setNightMode(-1);
                break;
        }

        // Remove in-app messages older than 30 days
        InAppMessageManager manager = InAppMessageManager.getInstance();
        List messages = manager.getMessages();
        // The 30L keeps the product in long arithmetic; 30 days is 2,592,000,000 ms, which would
        // overflow an int.
        long pruneThresholdMs = System.currentTimeMillis() - 30L * 24 * 60 * 60 * 1000;
        messages.removeIf(new OldMessageFilter(pruneThresholdMs));
        manager.saveMessages(messages);
    }
}
