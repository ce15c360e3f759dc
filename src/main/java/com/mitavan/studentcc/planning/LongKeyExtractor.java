/*
 * Produces a sort key from an object chosen by kind: kind 0 reads a timed entry's millisecond
 * time, and every other kind reads an exam's start time.
 */
package com.mitavan.studentcc.planning;

import com.mitavan.studentcc.models.Exam;

import app.sync.ExamScheduleParser;

import java.util.TimeZone;
import java.util.function.ToLongFunction;

public final class LongKeyExtractor implements ToLongFunction {

    public final int kind;

    public LongKeyExtractor(int i) {kind = i;
    }


    @Override
    public final long applyAsLong(Object o) {
        switch(kind){
            
            case 0: { CourseData.TimedEntry entry;
                entry = (CourseData.TimedEntry) o;

                long l = entry.timeMillis;
                return l;
            }
            default:
            {Exam exam;
                TimeZone timezoneKolkata = ExamScheduleParser.INDIA_ZONE;


                exam = (Exam) o;var startTime1 = exam.startTime;

                // An exam with no start time gets Long.MAX_VALUE, so an ascending sort places it
                // at the end.
                return startTime1 == null ? java.lang.Long.MAX_VALUE : startTime1;

            }
        }

    }
}
