/*
 * Thin wrappers that request pinning of an app widget and set or clear the colour-space and config
 * fields of BitmapFactory.Options.
 */
package app.core;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.graphics.BitmapFactory;
import android.graphics.ColorSpace;

public final class AndroidCompat {
    public static void requestPinWidget(AppWidgetManager manager, ComponentName provider) {
        // Passes no configuration extras and no success callback, so the caller is not told when
        // the widget is actually pinned.
        manager.requestPinAppWidget(provider, null, null);
    }

    public static void clearPreferredColorSpace(BitmapFactory.Options options) {
        options.inPreferredColorSpace = null;
    }

    public static void setPreferredColorSpace(BitmapFactory.Options options, ColorSpace colorSpace) {
        options.inPreferredColorSpace = colorSpace;
    }

    public static void clearOutColorSpace(BitmapFactory.Options options) {
        options.outColorSpace = null;
    }

    public static void clearOutConfig(BitmapFactory.Options options) {
        options.outConfig = null;
    }
}
