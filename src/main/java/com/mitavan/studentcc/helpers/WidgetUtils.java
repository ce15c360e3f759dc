/*
 * Offers the app's home-screen widgets to the user. showWidgetDialog lists the two widgets in a
 * Material dialog and hands the click to WidgetPickerClickListener, while pinWidget asks the
 * launcher to pin a given widget class or, where pinning is unavailable, shows a toast with manual
 * steps.
 */
package com.mitavan.studentcc.helpers;

import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.widget.Toast;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import app.ui.WidgetPickerClickListener;

import tk.fenrenix.vtopchennai.R;

public final class WidgetUtils {

    // Requests pinning of a widget to the home screen using AppWidgetManager (API 26+).
    // Shows a toast on success; falls back to manual instructions on unsupported devices.
    public static void pinWidget(Context context, Class<?> widgetClass) {
        String toastMessage;

        // Three outcomes: API 26+ with a launcher that supports pinning sends the request and
        // shows a short toast; a launcher without support shows a long toast and returns; below
        // API 26 shows the manual steps as a long toast and returns.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            AppWidgetManager appWidgetManager = context.getSystemService(AppWidgetManager.class);
            if (appWidgetManager != null && appWidgetManager.isRequestPinAppWidgetSupported()) {
                ComponentName componentName = new ComponentName(context, widgetClass);
                com.google.android.material.checkbox.AppNotificationHelper.requestPinWidget(appWidgetManager, componentName);
                toastMessage = "Follow the prompt to add widget to home screen";
            } else {
                toastMessage = "Your launcher does not support direct widget pinning. Please touch & hold your home screen and choose StudentCC.";
                Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
                return;
            }
        } else {
            toastMessage = "Touch and hold an empty space on your home screen, tap Widgets, and add StudentCC.";
            Toast.makeText(context, toastMessage, Toast.LENGTH_LONG).show();
            return;
        }

        // Only the successful pin request reaches this line.
        Toast.makeText(context, toastMessage, Toast.LENGTH_SHORT).show();
    }

    // Displays a dialog to select and add a widget
    public static void showWidgetDialog(Context context) {
        // Array of available widgets with descriptions
        final String[] widgets = {
            "\uD83D\uDCC5 Today's Timetable Widget\n(Current class, venue & time on home screen)",  // 0
            "\uD83D\uDCCA Attendance Tracker Widget\n(Live overall percentage & class counts)",     // 1
        };

        // setItems reports the clicked position, 0 or 1, to the listener, so the order of the
        // widgets array matters; the Cancel button with a null listener just dismisses the dialog.
        MaterialAlertDialogBuilder builder = new MaterialAlertDialogBuilder(context);
        builder.setTitle("Add StudentCC Widget")
                .setIcon(R.drawable.ic_widgets)
                .setItems(widgets, new WidgetPickerClickListener(context, 1))
                .setNegativeButton("Cancel", null)
                .show();
    }
}
