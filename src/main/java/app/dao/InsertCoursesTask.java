/*
 * Inserts the held list of courses through the DAO's insertion adapter when called, and returns
 * null.
 */
package app.dao;

import java.util.List;
import java.util.concurrent.Callable;

public final class InsertCoursesTask implements Callable {
    public final List courses;
    public final CoursesDaoImpl dao;

    public InsertCoursesTask(CoursesDaoImpl coursesDaoImpl, List list) {
        this.dao = coursesDaoImpl;
        this.courses = list;
    }

    public Object call() {
        i1.j_2 roomDatabase = dao.database;
        roomDatabase.c();
        try {
            // r() runs only if f() finishes without throwing; g() runs in finally either way once
            // c() has returned.
            dao.courseInsertionAdapter.f(this.courses);
            roomDatabase.r();
        } finally {
            roomDatabase.g();
        }
        return null;
    }
}
