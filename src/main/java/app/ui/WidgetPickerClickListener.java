/*
 * Handles a dialog click for one of two uses set by which: 0 opens the feedback form and ignores
 * the clicked row, and any other value pins the home-screen widget picked by the row.
 */
package app.ui;

import android.content.Context;
import android.content.DialogInterface;

import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.WidgetUtils;
import com.mitavan.studentcc.widgets.AttendanceWidget;
import com.mitavan.studentcc.widgets.TodayTimetableWidget;

/** Dialog click: either opens a form link or pins a home-screen widget. */
public final class WidgetPickerClickListener implements DialogInterface.OnClickListener {
    public final int which;
    public final Context context;

    public WidgetPickerClickListener(Context ctx, int w) { which = w; context = ctx; }

    @Override
    public void onClick(DialogInterface d, int i) {
        // `which` selects the listener variant.
        switch (which) {
            case 0: AppHelper.openUrl(context, "https://forms.example/r/feedback"); break;
            // Row 0 pins the today timetable widget; every other row pins the attendance widget.
            default: WidgetUtils.pinWidget(context, i == 0 ? TodayTimetableWidget.class : AttendanceWidget.class);
        }
    }
}
