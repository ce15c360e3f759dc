/*
 * Serves as both an Rx BiFunction and Consumer. apply() returns the course count, or -1 when
 * isCourseListValid rejects the list. accept() receives a Throwable for most kinds but a List for
 * kind 7.
 */
package app.vtop;

import android.content.Intent;
import android.util.Log;

import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.services.VTOPService;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * apply() rebuilds the course and slot maps by type. accept() continues the sync after a result or
 * failure, depending on kind.
 */
public final class ResultHandler implements io.reactivex.rxjava3.functions.Consumer<Object>, io.reactivex.rxjava3.functions.BiFunction<Object, Object, Object> {
    public final int kind;
    public final VTOPService service;

    public ResultHandler(VTOPService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final Object apply(Object courses, Object slots) {
        List courseList = (List) courses;
        List slotList = (List) slots;

        VTOPService service = this.service;
        // An invalid list leaves the six existing maps untouched; a valid one replaces all six
        // with fresh maps before filling them.
        if (service.isCourseListValid(courseList)) {
            service.theorySlots = new HashMap<String, Slot>();
            service.labSlots = new HashMap<String, Slot>();
            service.projectSlots = new HashMap<String, Slot>();
            service.theoryCourses = new HashMap<Integer, Course>();
            service.labCourses = new HashMap<Integer, Course>();
            service.projectCourses = new HashMap<Integer, Course>();
            HashMap<Integer, Course> courseMap = new HashMap<Integer, Course>();
            // Courses and slots are grouped by type: lab, project, otherwise theory
            for (Course course : (List<Course>) courseList) {
                courseMap.put(course.id, course);
                String type = course.type != null ? course.type.toLowerCase(Locale.ROOT) : "";
                // lab is checked before project, so a type such as Lab Project lands in
                // labCourses; a null or unmatched type goes to theory.
                if (type.contains("lab")) {
                    service.labCourses.put(course.id, course);
                } else if (type.contains("project")) {
                    service.projectCourses.put(course.id, course);
                } else {
                    service.theoryCourses.put(course.id, course);
                }
            }
            for (Slot slot : (List<Slot>) slotList) {
                // A slot follows its course's type; a slot whose course is unknown or untyped goes
                // to theorySlots.
                Course course = courseMap.get(slot.courseId);
                String type = course != null && course.type != null ? course.type.toLowerCase(Locale.ROOT) : "";
                Map<String, Slot> slotMap = type.contains("lab") ? service.labSlots : type.contains("project") ? service.projectSlots : service.theorySlots;
                // Slots without a name are skipped, and a later slot of the same name replaces an
                // earlier one in its map.
                if (slot.slot != null) {
                    slotMap.put(slot.slot, slot);
                    // The alias is looked up by the upper-cased name and added only if that key is
                    // still free, so an existing slot under the alias name is kept, though a later
                    // real slot with that name still overwrites the alias entry.
                    String alias = (String) VTOPService.SLOT_ALIASES.get(slot.slot.toUpperCase(Locale.US));
                    if (alias != null && !slotMap.containsKey(alias)) {
                        slotMap.put(alias, slot);
                    }
                }
            }
            return courseList.size();
        }
        return -1;
    }

    @Override
    public final void accept(Object exception) {
        switch (this.kind) {
            case 0:
                Log.w("VTOPService", "Exam schedule could not be saved; retained previous timetable");
                this.service.continueAfterExamSchedule();
                break;
            case 1:
                Log.e("VTOPService", "Error clearing leave data", (Throwable) exception);
                this.service.finishLeaveSync();
                break;
            case 2:
                Log.e("VTOPService", "Error saving leave data", (Throwable) exception);
                this.service.finishLeaveSync();
                break;
            case 3:
                this.service.finishLeaveSync();
                break;
            case 5:
                Log.e("VTOPService", "Error loading courses from database: " + ((Throwable) exception).getMessage());
                this.service.continueAfterCourses();
                break;
            case 6:
                Log.w("VTOPService", "Attendance parse failed: " + ((Throwable) exception).getMessage());
                this.service.fetchDetailedAttendance();
                break;
            case 7:
                // For kind 7 the argument is a list, not an error; a non-empty list goes straight
                // to the detailed fetch.
                List list = (List) exception;
                if (list != null && !list.isEmpty()) {
                    this.service.fetchDetailedAttendance();
                    return;
                }
                // An empty list zeroes the stored summary; commit writes it synchronously so it is
                // saved before the broadcast tells listeners to reload.
                this.service.prefs.edit().putFloat("overallAttendance", 0.0f).putInt("attendedClasses", 0)
                        .putInt("totalClasses", 0).commit();
                this.service.sendBroadcast(new Intent("DATA_UPDATED").setPackage(this.service.getPackageName()));
                this.service.fetchDetailedAttendance();
                break;
            case 8:
                this.service.fetchDetailedAttendance();
                break;
            // Any kind not listed here, 4 included, lands in this branch and is logged as an
            // attendance save failure.
            default:
                Log.w("VTOPService", "Attendance save failed: " + ((Throwable) exception).getMessage());
                this.service.fetchDetailedAttendance();
                break;
        }
    }
}
