/*
 * Supplies the rows of the today-timetable widget's list. The service gives each bound intent a
 * new TimetableViewsFactory. That factory, on onDataSetChanged, asks DayScheduleBuilder for today's
 * classes in CourseData.ZONE, keeps a copy, and then builds one RemoteViews row per
 * class in getViewAt. The list and the day index are volatile and always replaced whole, and
 * getViewAt reads a single snapshot, so each row is built against one consistent list.
 */
package com.mitavan.studentcc.widgets;

import android.appwidget.AppWidgetManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.util.Log;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.DayScheduleBuilder;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import tk.fenrenix.vtopchennai.R;

public class DayTimetableWidgetService extends RemoteViewsService {

    @Override
    public final RemoteViewsFactory onGetViewFactory(Intent intent) {
        return new TimetableViewsFactory(this.getApplicationContext(), intent);
    }

    public static final class TimetableViewsFactory implements RemoteViewsFactory {
        private final Context context;
        /**
         * Starts empty so getCount returns 0 before the first onDataSetChanged; the code only ever
         * assigns a new list and never edits one in place.
         */
        private volatile List<Timetable.AllData> classes = Collections.emptyList();
        /**
         * Day of week with Sunday as 0; recomputed on every data change and sent with each row
         * tap.
         */
        private volatile int dayIndex = 1; // Monday

        public TimetableViewsFactory(Context context, Intent intent) {
            this.context = context;
            int appWidgetId = intent.getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
            int fixedDay = intent.getIntExtra("fixed_day", -1);
        }

        @Override
        public final void onCreate() {}

        @Override
        public final void onDataSetChanged() {
            // The list host calls in over Binder, so the caller's identity is cleared and the
            // app's own data is read under the app's identity; the finally block restores it
            // whatever happens.
            final long identityToken = Binder.clearCallingIdentity();
            try {
                LocalDate today = LocalDate.now(CourseData.ZONE);
                // getValue runs from Monday 1 to Sunday 7, and modulo 7 maps Sunday to 0, so
                // Sunday gives 0 and Wednesday gives 3, matching TodayTimetableWidget.DAY_NAMES.
                dayIndex = today.getDayOfWeek().getValue() % 7;
                List<Timetable.AllData> dayClasses = DayScheduleBuilder.buildDaySchedule(context, today).scheduledClasses;
                // Copying detaches the stored list from whatever DayScheduleBuilder returned; a null
                // list becomes empty.
                this.classes = dayClasses != null ? new ArrayList<>(dayClasses) : Collections.emptyList();
            } catch (Throwable ex) {
                Log.w("DayTimetableWidget", "Dated timetable unavailable", ex);
                // On failure the list is emptied rather than left stale, so the host falls back to
                // the empty view that renderWidget sets.
                this.classes = Collections.emptyList();
            } finally {
                Binder.restoreCallingIdentity(identityToken);
            }
        }

        @Override
        public final void onDestroy() {
            classes = Collections.emptyList();
        }

        @Override
        public final int getCount() {
            return classes.size();
        }

        @Override
        public final RemoteViews getViewAt(int position) {
            // The volatile field is read once, so the bounds check and get use the same list even
            // if onDataSetChanged swaps it in between.
            List<Timetable.AllData> current = classes;
            if (position < 0 || position >= current.size()) {
                return null;
            }

            Timetable.AllData data = current.get(position);
            RemoteViews rv = new RemoteViews(context.getPackageName(), R.layout.item_widget_timetable_class);

            // Missing or empty times show "--:--".
            String startTime = data.startTime == null || data.startTime.isEmpty() ? "--:--" : data.startTime;
            String endTime = data.endTime == null || data.endTime.isEmpty() ? "--:--" : data.endTime;
            rv.setTextViewText(R.id.item_class_start_time, startTime);
            rv.setTextViewText(R.id.item_class_end_time, endTime);

            // The title falls back to the course code and then to "Class"; an empty, non-null code
            // with no title yields an empty title.
            String courseTitle = data.courseTitle == null || data.courseTitle.isEmpty()
                    ? (data.courseCode == null ? "Class" : data.courseCode)
                    : data.courseTitle;
            rv.setTextViewText(R.id.item_class_course_title, courseTitle);
            rv.setTextViewText(
                    R.id.item_class_course_code,
                    data.courseCode == null || data.courseCode.isEmpty() ? "" : data.courseCode
            );

            // A venue of only whitespace counts as missing.
            String venue = data.venue == null || data.venue.trim().isEmpty()
                    ? "📍 Venue TBA"
                    : "📍 " + data.venue.trim();
            rv.setTextViewText(R.id.item_class_venue, venue);

            // Only the extra is set here; it is merged into the template PendingIntent that
            // renderWidget puts on the list, so a tap opens MainActivity carrying selected_day.
            Intent fillInIntent = new Intent();
            fillInIntent.putExtra("selected_day", dayIndex);
            rv.setOnClickFillInIntent(R.id.widget_item_root, fillInIntent);

            return rv;
        }

        @Override
        public final RemoteViews getLoadingView() {
            return null;
        }

        @Override
        public final int getViewTypeCount() {
            return 1;
        }

        @Override
        public final long getItemId(int position) {
            // The position doubles as the ID; the list only changes inside onDataSetChanged, which
            // is when the host refetches rows.
            return position;
        }

        @Override
        public final boolean hasStableIds() {
            return true;
        }
    }
}
