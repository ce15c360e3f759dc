/*
 * Reads the name stored under selected_theme in the theme_prefs preferences and applies the
 * matching style to the activity, using the base style for names it does not know. As with any
 * setTheme call, it only takes effect when done before the activity's views are created.
 */
package com.mitavan.studentcc.helpers;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.google.android.material.color.DynamicColors;

import tk.fenrenix.vtopchennai.R;

/**
 * Applies the theme chosen in the theme preferences to an activity.
 */
@SuppressWarnings({"unused"})
public final class ThemeHelper {

    public static void applyTheme(Activity activity) {
        SharedPreferences preferences = activity.getSharedPreferences("theme_prefs", Context.MODE_PRIVATE);
        // A missing preference yields Midnight, and Default is mapped to Midnight as well, so both
        // end up with the black style.
        String selectedTheme = preferences.getString("selected_theme", "Midnight");

        if ("Default".equals(selectedTheme)) {
            selectedTheme = "Midnight";
        }

        switch (selectedTheme) {
            case "Purple":
                activity.setTheme(R.style.Theme_VTOP_Purple);
                break;
            // Display names differ from style names: Sunset uses the red style and Midnight the
            // black style.
            case "Sunset":
                activity.setTheme(R.style.Theme_VTOP_Red);
                break;
            case "Midnight":
                activity.setTheme(R.style.Theme_VTOP_Black);
                break;
            case "Ocean":
                activity.setTheme(R.style.Theme_VTOP_Blue);
                break;
            case "Forest":
                activity.setTheme(R.style.Theme_VTOP_Green);
                break;
            case "Material":
                // Material theme integration with dynamic theming
                activity.setTheme(R.style.Theme_VTOP);
                try {
                    // Overlays device dynamic colors on the base style where the platform supports
                    // them; otherwise the base style set just above stays in effect.
                    DynamicColors.applyToActivityIfAvailable(activity);
                } catch (Exception e) {
                    // Fallback to default material theme if dynamic theming fails
                    activity.setTheme(R.style.Theme_VTOP);
                }
                break;
            default:
                // Unknown theme names fall back to the base theme
                activity.setTheme(R.style.Theme_VTOP);
                break;
        }
    }
}
