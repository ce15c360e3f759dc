/*
 * Handles two jobs for the service, picked by kind. As a Consumer, kinds 0, 1, 2 and 4 take an
 * error and log it, then fall back to the cached timetable, move to the next task or report a load
 * failure. Other Consumer kinds take the records, courses and slots zipped by VtopStepRunner kind
 * 7 and broadcast an on-duty count. As a BiFunction, it sorts courses and slots into theory, lab
 * and project maps on the service and returns the course count, or -1 when validateCourses rejects
 * the list.
 */
package app.vtop.tasks;

import android.content.Intent;
import android.util.Log;

import com.mitavan.studentcc.models.AttendanceRecord;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.services.VTOPService;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public final class TimetableHandler implements io.reactivex.rxjava3.functions.Consumer<Object>, io.reactivex.rxjava3.functions.BiFunction<Object, Object, Object> {
    public final VTOPService service;
    public final int kind;

    public TimetableHandler(VTOPService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void accept(Object o) {
        final VTOPService vtopService = this.service;
        switch (this.kind) {
            case 0:
                Throwable throwable = (Throwable) o;
                Log.w("VTOPService", "Exam schedule could not be saved; retained previous timetable");
                vtopService.fallbackToCachedTimetable();
                return;
            case 1:
            {
                Throwable th = (Throwable) o;
                Log.e("VTOPService", "Error clearing leave data", th);
                vtopService.nextTask();
                return;
            }
            case 2:
                Throwable th2 = (Throwable) o;
                Log.e("VTOPService", "Error saving leave data", th2);
                vtopService.nextTask();
                return;
            case 4:
            {
                Throwable th3 = (Throwable) o;
                Log.e("VTOPService", "Error loading courses from database: " + th3.getMessage());
                vtopService.onLoadFailed();
                return;
            }
            default:
            {
                // Count on-duty attendance per course and date, weighting project and embedded lab courses double
                Object[] objArr = (Object[]) o;
                // The array order follows the zip in VtopStepRunner kind 7: attendance records,
                // then courses, then slots.
                List list2 = (List) objArr[0]; // AttendanceRecord list
                List list3 = (List) objArr[1]; // Course list
                List list4 = (List) objArr[2]; // Slot list
                HashMap map2 = new HashMap();
                Iterator it = list3.iterator();
                while (it.hasNext()) {
                    Course course2 = (Course) it.next();
                    Integer num = course2.id;
                    String courseCode = course2.code;
                    String code = courseCode != null ? courseCode : "";
                    map2.put(num, code);
                }
                HashMap map3 = new HashMap();
                for (Slot slot : (List<Slot>) list4) {
                    // Only slots that have a course id and a non-empty name are grouped, so each
                    // course's list holds just its named slots.
                    if (slot.courseId != null && (slot.slot != null) && !slot.slot.isEmpty()) {
                        List list5 = (List) map3.computeIfAbsent(slot.courseId, key -> new java.util.ArrayList());
                        list5.add(slot.slot);
                    }
                }
                HashMap map4 = new HashMap();
                Iterator it2 = list2.iterator();
                while (it2.hasNext()) {
                    AttendanceRecord attendanceRecord = (AttendanceRecord) it2.next();
                    String str2 = attendanceRecord.status;
                    if (str2 == null) continue;

                    String lowerCase2 = str2.trim().toLowerCase();
                    // The status is trimmed and lower-cased, and it counts when it contains od or
                    // duty, so OD, On Duty and On-Duty all qualify. Every other record is skipped.
                    if (!(lowerCase2.equals("od") || lowerCase2.equals("on duty") || lowerCase2.contains("od") || lowerCase2.contains("on duty") || lowerCase2.contains("duty"))) {
                        continue;
                    }

                    String str3 = attendanceRecord.dateString != null ? attendanceRecord.dateString : String.valueOf(attendanceRecord.date);
                    // Records are keyed by course id, or -1 when there is none, plus the date
                    // string or else the numeric date. Several OD marks for one course on one day
                    // therefore share one key.
                    String key = (attendanceRecord.courseId != null ? attendanceRecord.courseId : -1) + "|" + str3;

                    int odCredit = 1;
                    Integer num4 = attendanceRecord.courseId;
                    if (num4 != null) {
                        String courseCode2 = (String) map2.getOrDefault(num4, "");
                        List list6 = (List) map3.get(attendanceRecord.courseId);
                        // A code ending in P is a project unless it starts with BSTS. A code
                        // ending in E is embedded when any of its slots, with spaces removed,
                        // contains L followed by digits, as in L31+L32.
                        boolean isProject = courseCode2 != null && courseCode2.endsWith("P") && !courseCode2.startsWith("BSTS");
                        boolean isEmbedded = false;
                        if (!isProject && courseCode2 != null && courseCode2.endsWith("E") && list6 != null) {
                            Iterator it3 = list6.iterator();
                            while (it3.hasNext()) {
                                String slotStr = ((String) it3.next()).replaceAll("\\s", "");
                                if (slotStr.matches(".*L\\d+.*")) {
                                    isEmbedded = true;
                                }
                            }
                        }
                        // Projects and embedded courses weigh 2 and everything else weighs 1. A
                        // record with no course id keeps 1.
                        odCredit = (isProject || isEmbedded) ? 2 : 1;
                    }

                    Integer num5 = attendanceRecord.courseId;
                    if (num5 != null) {
                        String str = (String) map2.get(num5);
                    }
                    Integer num6 = attendanceRecord.courseId;
                    if (num6 != null) {
                        List list7 = (List) map3.get(num6);
                    }
                    Integer num7 = (Integer) map4.get(key);
                    // The first record for a key stores its weight, and later ones replace it only
                    // when larger, so a duplicate OD mark is not added twice.
                    if (num7 == null || odCredit > num7) {
                        map4.put(key, odCredit);
                    }
                }
                int sum = 0;
                for (Integer num8 : (Collection<Integer>) map4.values()) {
                    sum += (num8 != null ? num8 : 0);
                }
                int size = map4.size();
                // The per-key weights are summed and broadcast as odUsed, limited to this app's
                // package. For example, two project-day keys and one theory-day key give 2 + 2 + 1
                // = 5.
                vtopService.sendBroadcast(new Intent("OD_COUNT_UPDATED").setPackage(vtopService.getPackageName()).putExtra("odUsed", sum));
                return;
            }
        }
    }

    @Override
    public final Object apply(Object o, Object o2) {
        List courses = (List) o;
        List slots = (List) o2;
        VTOPService vtopService = this.service;
        int size;
        // When validation fails, the service's six maps stay as they were and -1 is returned
        // instead of a count.
        if (vtopService.validateCourses(courses)) {
            // All six maps are replaced rather than cleared, so a new load does not mix with
            // entries from an earlier one.
            vtopService.theorySlots = new HashMap();
            vtopService.labSlots = new HashMap();
            vtopService.projectSlots = new HashMap();
            vtopService.theoryCourses = new HashMap();
            vtopService.labCourses = new HashMap();
            vtopService.projectCourses = new HashMap();
            HashMap map = new HashMap();
            for (Course course : (List<Course>) courses) {
                map.put(course.id, course);
                String lowerCase = course.type != null ? course.type.toLowerCase(Locale.ROOT) : "";
                (lowerCase.contains("lab") ? vtopService.labCourses : lowerCase.contains("project") ? vtopService.projectCourses : vtopService.theoryCourses).put(course.id, course);
            }
            for (Slot slot : (List<Slot>) slots) {
                // A slot whose course id matches no course gets an empty type and lands in the
                // theory map.
                Course course = (Course) map.get(slot.courseId);
                String lowerCase = course != null && course.type != null ? course.type.toLowerCase(Locale.ROOT) : "";
                Map slotMap;
                if (lowerCase.contains("lab")) {
                    slotMap = vtopService.labSlots;
                } else if (lowerCase.contains("project")) {
                    slotMap = vtopService.projectSlots;
                } else {
                    slotMap = vtopService.theorySlots;
                }
                if (slot.slot != null) {
                    // Slot names are the map keys, so a later slot with the same name replaces an
                    // earlier one within the same category.
                    slotMap.put(slot.slot, slot);
                    // Also register the slot under its alias unless that name is already taken
                    String alias = (String) VTOPService.SLOT_ALIASES.get(slot.slot.toUpperCase(Locale.US));
                    if (alias != null && !slotMap.containsKey(alias)) {
                        slotMap.put(alias, slot);
                    }
                }
            }
            size = courses.size();
        } else {
            size = -1;
        }
        return size;
    }
}
