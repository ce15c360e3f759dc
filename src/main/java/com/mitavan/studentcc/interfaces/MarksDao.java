package com.mitavan.studentcc.interfaces;

import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.CumulativeMark;
import com.mitavan.studentcc.models.Mark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;

public interface MarksDao {
    r4.b_2 getAll();

    m4.e_2 updateMark(int courseId, String title, Double score, Double maxScore, Double weightage, Double maxWeightage, String status);

    r4.b_2 getAllData();

    r4.b_2 getLatest();

    r4.b_2 getCourseSummaries();

    m4.e_2 insertAll(ArrayList list);

    m4.e_2 updateStatus(String title, String status);

    m4.e_2 insertCumulative(List list);

    m4.e_2 deleteAll();

    r4.b_2 getUnread();

    m4.e_2 clearAll();

    r4.b_2 getForCourse(int courseId);

    /**
     * Builds one updateMark call per mark whose courseId equals courseId and whose isRead is not
     * TRUE. A null courseId is skipped, a null isRead counts as unread, and empty input gives an
     * empty m4.b_2.
     */
    default m4.b_2 getUnreadMarksForCourse(int courseId, ArrayList marks) {
        ArrayList updates = new ArrayList();
        Iterator it = marks.iterator();
        while (it.hasNext()) {
            Mark.AllData allData = (Mark.AllData) it.next();
            Integer num = allData.courseId;
            if (num != null && num.intValue() == courseId && !Boolean.TRUE.equals(allData.isRead)) {
                updates.add(updateMark(courseId, allData.title, allData.score, allData.maxScore, allData.weightage, allData.maxWeightage, allData.status));
            }
        }
        return new m4.b_2(updates);
    }

    default r4.j_2 getMarksPage(LinkedHashMap map) {
        return new r4.j_2<>(getAllData(), new f0.a_2(18, this, map));
    }

    default e4.b_2 getCumulativeMarks(List<CumulativeMark> cumulativeMarks, List<Course> courses, List<Course> currentCourses) {
        // An empty cumulativeMarks list skips getCourseSummaries entirely and returns m4.d_2.a.
        return !cumulativeMarks.isEmpty() ? new r4.j_2<>(getCourseSummaries(), new x1.m_2(this, cumulativeMarks, courses, currentCourses, 5)) : m4.d_2.a;
    }

    default r4.j_2 getCoursesMarks(List list, ArrayList values) {
        return new r4.j_2<>(getCourseSummaries(), new v1.a_2(this, list, values, 12));
    }
}
