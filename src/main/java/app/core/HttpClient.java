package app.core;

import android.content.Context;

/**
 * Static helpers of the app.core build; its Application reads the appearance setting here.
 */
public final class HttpClient {

    /**
     * The appearance saved in the app's preferences: 1 for "light", 2 for "dark", 0 (follow the
     * system) for anything else.
     */
    public static int getThemeSetting(Context context) {
        String mode = context.getSharedPreferences("com.example.studentcc", Context.MODE_PRIVATE).getString("appearance", "system");
        return mode.equals("light") ? 1 : mode.equals("dark") ? 2 : 0;
    }
}
