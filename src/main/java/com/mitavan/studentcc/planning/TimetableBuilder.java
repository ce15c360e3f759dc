/*
 * Builds what one day's timetable screen shows. buildDayView loads the account snapshot, prepares
 * and reads that account's overrides, and builds a ClassScheduler and a missed-units plan. It then
 * turns the day's dated sessions into Timetable.AllData rows through toTimetableData, which adds
 * current attendance figures and simulated figures after planned misses.
 */
package com.mitavan.studentcc.planning;

import android.content.Context;

import com.mitavan.studentcc.models.Timetable;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

public final class TimetableBuilder {
    public static DayView buildDayView(Context context, LocalDate localDate) {
        AccountSnapshot snapshot = new AccountLoader(context).load();
        ScheduleOverrideRepository scheduleOverrideRepository = new ScheduleOverrideRepository(context);
        AccountLoader.AccountSemesterKey scheduleOverrideKey = new AccountLoader.AccountSemesterKey(snapshot.account, snapshot.termCode);
        // prepare must run before getOverrides for the same key.
        scheduleOverrideRepository.prepare(context, scheduleOverrideKey);
        ClassScheduler scheduler = new ClassScheduler(snapshot, scheduleOverrideRepository.getOverrides(scheduleOverrideKey));
        // An empty account or term code yields an empty, non-holiday view before any planning is
        // done.
        if (snapshot.account.isEmpty() || snapshot.termCode.isEmpty()) {
            return new DayView(Collections.emptyList(), Collections.emptyList(), false);
        }
        MissedUnitsPlanner.PlanningResult planningResult = MissedUnitsPlanner.plan(snapshot, scheduler, new PlanRepository(context).getPlan(scheduleOverrideKey));
        // futureOnly is false, so classes already finished today still show.
        ArrayList<Timetable.AllData> timetableDatas = toTimetableData(snapshot, scheduler.getSessionsBetween(localDate, localDate, false), planningResult);
        boolean isHoliday = scheduler.isHoliday(localDate);
        // Sunday maps to 0 and Saturday to 6, matching ClassScheduler's weekday indices.
        int weekdayIndex = localDate.getDayOfWeek().getValue() % 7;
        ArrayList<Timetable.AllData> fallback = timetableDatas;
        // With no dated classes, fall back to the regular weekday timetable
        if (timetableDatas.isEmpty()) {
            // The weekly view ignores holidays and the term end, so fallback may list classes on a
            // holiday; isHoliday lets the caller tell these cases apart.
            fallback = toTimetableData(snapshot, scheduler.getSessionsForWeekday(weekdayIndex, localDate), planningResult);
        }
        return new DayView(Collections.unmodifiableList(timetableDatas), Collections.unmodifiableList(fallback), isHoliday);
    }

    /**
     * Sessions whose course title has no subject are dropped. Percentages are floored to whole
     * numbers. Simulated values appear only when the plan misses units for the subject and the
     * subject has attendance data, counting those units as held but not attended.
     */
    public static ArrayList<Timetable.AllData> toTimetableData(AccountSnapshot accountSnapshot, List<ClassScheduler.ClassSession> sessions, MissedUnitsPlanner.PlanningResult planningResult) {
        ArrayList<Timetable.AllData> arrayList = new ArrayList<>();
        for (ClassScheduler.ClassSession classSession : sessions) {
            String courseKey = classSession.courseCode;
            AccountSnapshot.SubjectRecord subjectRecord = accountSnapshot.subjectsByTitle.get(courseKey);
            if (subjectRecord != null) {
                Timetable.AllData allData = new Timetable.AllData();
                allData.courseTitle = subjectRecord.getTitle();
                allData.courseCode = subjectRecord.courseCode;
                allData.courseType = subjectRecord.isLab ? "lab" : subjectRecord.courseType;
                allData.startTime = classSession.startTime.toString();
                allData.endTime = classSession.endTime.toString();
                allData.venue = subjectRecord.venue;
                allData.attendancePercentage = subjectRecord.hasAttendance() ? Integer.valueOf((int) Math.floor(AttendanceCalculator.percentage(subjectRecord.attended.intValue(), subjectRecord.total.intValue()))) : null;
                int missedFor = planningResult.missedFor(subjectRecord.title);
                if (missedFor > 0 && subjectRecord.hasAttendance()) {
                    allData.simulatedMissedUnits = missedFor;
                    allData.simulatedAttendancePercentage = (int) Math.floor(AttendanceCalculator.percentage(subjectRecord.attended.intValue(), (long) subjectRecord.total.intValue() + missedFor));
                }
                // Takes the first slot, in the map's iteration order, whose subject key matches;
                // slotId stays unset if none does.
                Iterator<AccountSnapshot.SlotInfo> it = accountSnapshot.slots.values().iterator();
                while (true) {
                    if (!it.hasNext()) {
                        break;
                    }
                    AccountSnapshot.SlotInfo next = it.next();
                    if (next.subjectKey == subjectRecord.key) {
                        allData.slotId = next.slotId;
                        break;
                    }
                }
                arrayList.add(allData);
            }
        }
        return arrayList;
    }

    /**
     * classes holds the date's scheduled rows, and fallbackClasses holds the weekly rows used when
     * classes is empty; both lists are read-only.
     */
    public static final class DayView {
        public final List<Timetable.AllData> classes;

        public final List<Timetable.AllData> fallbackClasses;
        public final boolean isHoliday;

        public DayView(List<Timetable.AllData> list, List<Timetable.AllData> fallbackClasses, boolean isHoliday) {
            this.classes = list;
            this.fallbackClasses = fallbackClasses;
            this.isHoliday = isHoliday;
        }
    }
}
