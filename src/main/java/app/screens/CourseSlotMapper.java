/*
 * Converts one course record into an AttendanceCalculatorFragment.CourseInfo as an RxJava
 * Function, carrying along the slot number and list index given at construction.
 */
package app.screens;

import android.text.TextUtils;

import com.mitavan.studentcc.models.Course;

import app.calendar.AttendanceCalculatorFragment;

public final class CourseSlotMapper implements io.reactivex.rxjava3.functions.Function {
    public final int slotNumber;
    public final int index;

    public CourseSlotMapper(int slotNumber, int index) {
        this.slotNumber = slotNumber;
        this.index = index;
    }

    @Override
    public final Object apply(Object item) {
        Course.AllData course = (Course.AllData) item;
        int defaultIndex = AttendanceCalculatorFragment.defaultIndex;
        // A null course or an empty slot falls back to a generated label, so slotNumber 3 gives
        // "Slot 3"; code and title become null only when the course itself is null.
        String slot = course != null && !TextUtils.isEmpty(course.slot) ? course.slot : "Slot " + slotNumber;
        String courseCode = course != null ? course.courseCode : null;
        String courseTitle = course != null ? course.courseTitle : null;
        return new AttendanceCalculatorFragment.CourseInfo(slot, courseCode, courseTitle, index);
    }
}
