/*
 * Result callback that writes an overall attendance percentage, or an error marker, into a
 * home-screen widget's RemoteViews and pushes them through AppWidgetManager. The mode given at
 * construction decides how accept reads its argument: mode 0 treats it as a list of Attendance
 * records, and any other mode treats it as a Throwable. Each call changes the stored RemoteViews
 * and then calls updateAppWidget for the stored widget id.
 */
package ui.attendance;

import android.appwidget.AppWidgetManager;
import android.widget.RemoteViews;

import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.widgets.AttendanceWidget;

import java.util.List;

import reactive.functions.ResultConsumer;

import tk.fenrenix.vtopchennai.R;

public final class AttendanceWidgetUpdater implements ResultConsumer {
   public final int mode;
   public final RemoteViews views;
   public final AppWidgetManager manager;
   public final int widgetId;

   @Override
   public final void accept(Object result) {
      int mode = this.mode;
      int widgetId = this.widgetId;
      AppWidgetManager manager = this.manager;
      RemoteViews views = this.views;
      switch (mode) {
         case 0: {
            List list = (List) result;
            int placeholder = AttendanceWidget.PLACEHOLDER_ID;
            String status;
            // Two cases both end with "--%" and "No Data": a null or empty list, and a list whose
            // usable totals add up to zero.
            if (list != null && !list.isEmpty()) {
               int total = 0;
               int attended = 0;
               for (Attendance attendance : (List<Attendance>) list) {
                  Integer attendedCount = attendance.attended;
                  // A record missing either count is skipped whole, so attended and total are
                  // always summed over the same records.
                  if (attendedCount != null && attendance.total != null) {
                     attended += attendedCount.intValue();
                     total += attendance.total.intValue();
                  }
               }

               if (total > 0) {
                  // The percentage comes from summed counts, not from averaging each course: 30 of
                  // 40 plus 15 of 20 gives 45 / 60 * 100 = 75.0, shown as "75.0%".
                  views.setTextViewText(R.id.widget_percentage, String.format("%.1f%%", Float.valueOf((float) attended / total * 100.0F)));
                  status = "Overall Attendance";
               } else {
                  views.setTextViewText(R.id.widget_percentage, "--%");
                  status = "No Data";
               }
            } else {
               views.setTextViewText(R.id.widget_percentage, "--%");
               status = "No Data";
            }

            views.setTextViewText(R.id.widget_status, status);
            manager.updateAppWidget(widgetId, views);
            return;
         }
         // The error itself is not read. Only the percentage text changes to "Err", and the status
         // text keeps what it showed before.
         default: {
            Throwable error = (Throwable) result;
            int placeholder = AttendanceWidget.PLACEHOLDER_ID;
            views.setTextViewText(R.id.widget_percentage, "Err");
            manager.updateAppWidget(widgetId, views);
            return;
         }
      }
   }

   public AttendanceWidgetUpdater(RemoteViews views, AppWidgetManager manager, int widgetId, int mode) {
      this.mode = mode;
      this.views = views;
      this.manager = manager;
      this.widgetId = widgetId;
   }
}
