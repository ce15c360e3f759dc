package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import com.mitavan.studentcc.models.Mark;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public interface MarksDao {
    Completable insertMarks(List list);

    Completable insertCumulativeMarks(ArrayList list);

    Completable updateCumulativeGrade(String courseCode, String grade);

    Completable updateMatchingMarksRead(int courseId, String title, Double score, Double maxScore, Double weightage, Double maxWeightage, String status);

    Completable deleteMarks();

    Completable deleteCumulativeMarks();

    Single getCourses();

    Single getMarksByCourse(int courseId);

    Single getMarks();

    Single getUnreadMarkCount();

    Single getAllMarkDetails();

    Single getCumulativeMarks();

    /**
     * Builds one updateMatchingMarksRead call per mark whose courseId equals courseId and whose
     * isRead is not TRUE, and runs them in order. A null courseId is skipped, a null isRead counts
     * as unread, and empty input gives a Completable that completes at once.
     */
    default Completable getUnreadMarksForCourse(int courseId, ArrayList marks) {
        ArrayList updates = new ArrayList();
        Iterator it = marks.iterator();
        while (it.hasNext()) {
            Mark.AllData allData = (Mark.AllData) it.next();
            Integer num = allData.courseId;
            if (num != null && num.intValue() == courseId && !Boolean.TRUE.equals(allData.isRead)) {
                updates.add(updateMatchingMarksRead(courseId, allData.title, allData.score, allData.maxScore, allData.weightage, allData.maxWeightage, allData.status));
            }
        }
        return Completable.concat(updates);
    }
}
