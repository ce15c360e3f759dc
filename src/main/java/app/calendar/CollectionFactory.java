/*
 * A java.util.Function whose behaviour is chosen by kind at construction. Kinds 0 to 5, 9 and the
 * default ignore their argument's value and return a new object, which fits Map.computeIfAbsent as
 * a per-key value factory. Kinds 6, 7, 8 and 10 instead read one field of a scheduled class or a
 * meeting slot.
 */
package app.calendar;

import com.mitavan.studentcc.helpers.MarksCalculator;
import com.mitavan.studentcc.planning.CourseData;
import com.mitavan.studentcc.planning.ScheduleCalculator;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.function.Function;

public final class CollectionFactory implements Function {
    public final int kind;

    public CollectionFactory(int kind) {
        this.kind = kind;
    }

    @Override
    public final Object apply(Object arg) {
        // Every case casts its argument even when the value is unused, so a key of the wrong type
        // throws ClassCastException.
        switch (kind) {
            case 0:
                final String label = (String) arg;
                return new ArrayList<>();
            case 1:
                final String category = (String) arg;
                return new ArrayList<>();
            case 2:
                final Integer sid = (Integer) arg;
                return new ArrayList<>();
            case 3:
                final String difficulty = (String) arg;
                // Kind 3 returns a LinkedHashMap, which keeps its entries in insertion order.
                return new LinkedHashMap<>();
            case 4:
                final Integer bucketKey = (Integer) arg;
                // Kind 4 gives each key its own fresh MarkAccumulator.
                return new MarksCalculator.MarkAccumulator();
            case 5:
                final Integer dayKey = (Integer) arg;
                return new ArrayList<>();
            case 6:
                final ScheduleCalculator.ScheduledClass klass = (ScheduleCalculator.ScheduledClass) arg;
                return klass.date;
            case 7:
                final ScheduleCalculator.ScheduledClass klass3 = (ScheduleCalculator.ScheduledClass) arg;
                return klass3.startTime;
            case 8:
                final ScheduleCalculator.ScheduledClass klass2 = (ScheduleCalculator.ScheduledClass) arg;
                return klass2.courseName;
            case 9:
                final String groupName = (String) arg;
                return new ArrayList<>();
            case 10:
                final CourseData.MeetingSlot slot = (CourseData.MeetingSlot) arg;
                return slot.slotLabel;
            default:
                // Any kind above 10, or a negative one, returns a new list after casting its key
                // to String.
                final String name = (String) arg;
                return new ArrayList<>();
        }
    }
}
