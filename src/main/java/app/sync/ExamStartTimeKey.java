/*
 * Supplies an exam's start time as a long sort key, mapping a missing start time to Long.MAX_VALUE
 * so undated exams order last ascending.
 */
package app.sync;

import com.mitavan.studentcc.models.Exam;

import java.util.function.ToLongFunction;

public final class ExamStartTimeKey implements ToLongFunction {
    @Override
    public final long applyAsLong(Object object) {
        Long startTime = ((Exam) object).startTime;
        return startTime == null ? Long.MAX_VALUE : startTime.longValue();
    }
}
