package com.mitavan.studentcc.interfaces;

import io.reactivex.rxjava3.core.Completable;
import io.reactivex.rxjava3.core.Single;
import java.util.List;

public interface ExamsDao {
    Completable deleteAll();

    Completable insert(List list);

    Single getExams();

    Single getTitles();

    Single getExamsByTitle(String title);

    /**
     * Range queries take long bounds; isExamsOngoing takes the same pair as getExamBetween.
     */
    Single getExamBetween(long start, long end);

    Single isExamsOngoing(long start, long end);
}
