/*
 * Handles clicks for three views, chosen by tag: 0 toggles showing holiday classes and redraws the
 * selected day, 1 performs back navigation, and any other tag starts the calendar sync. The sync
 * path ignores taps less than a second apart, launches the fragment's permission request when
 * either calendar permission is missing, and otherwise calls syncToGoogleCalendar directly.
 */
package app.calendar;

import android.content.Context;
import android.view.View;

public final class CalendarClickListener implements View.OnClickListener {
  public final int tag;
  public final SessionMonitor fragment;

  /**
   * @noinspection ClassEscapesDefinedScope
   */
  public CalendarClickListener(SessionMonitor f, int id) {
    this.tag = id;
    this.fragment = f;
  }

  @Override
  public final void onClick(View v) {
    int tag = this.tag;
    SessionMonitor f = this.fragment;
    switch (tag) {
      case 0:
        // The toggle only changes when a day is shown, so the flag and the display stay in step.
        if (f.selectedDay > 0 && !f.selectedMonth.isEmpty()) {
          f.showHolidayClasses = !f.showHolidayClasses;
          String month = f.selectedMonth;
          int day = f.selectedDay;
          f.showDay(day, month);
        }
        break;
      case 1:
        int requestCode = SessionMonitor.NO_FLAGS;
        f.requireActivity().onBackPressed();
        break;
      default:
        long now = System.currentTimeMillis();
        // A second tap 600 ms after an accepted one is dropped; lastActionTime only moves on
        // accepted taps.
        if (now - f.lastActionTime < 1000L) return;
        f.lastActionTime = now;
        Context ctx = f.requireContext();
        if (ctx == null
            || androidx.core.content.ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.WRITE_CALENDAR)
                != android.content.pm.PackageManager.PERMISSION_GRANTED
            || androidx.core.content.ContextCompat.checkSelfPermission(ctx, android.Manifest.permission.READ_CALENDAR)
                != android.content.pm.PackageManager.PERMISSION_GRANTED) {
          f.permissionLauncher.launch(
              new String[] {android.Manifest.permission.READ_CALENDAR, android.Manifest.permission.WRITE_CALENDAR});
        } else {
          f.syncToGoogleCalendar();
        }
    }
  }
}
