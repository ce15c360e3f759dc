/*
 * Predicate that keeps every course whose id differs from the target, including courses with no
 * id, and rejects only exact matches.
 */
package app.home;

import com.mitavan.studentcc.models.Course;

import java.util.function.Predicate;

public final class CourseIdFilter implements Predicate<Course.AllData> {
    public final int targetCourseId;

    public CourseIdFilter(int targetCourseId) {
        this.targetCourseId = targetCourseId;
    }

    @Override
    public final boolean test(Course.AllData value) {
        // courseId is boxed, and the null check runs first so unboxing never throws.
        return value.courseId == null || value.courseId != targetCourseId;
    }
}
