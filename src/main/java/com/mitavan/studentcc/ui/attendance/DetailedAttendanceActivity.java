/*
 * This screen shows attendance records for one course, or all records when no course is given. A
 * courses query always runs and passes its result, together with courseTitle, to a
 * CallbackDispatcher. One attendance query is then chosen from the launching intent: a numeric
 * course_id first, otherwise a course_code resolved through the courses table, otherwise every
 * record. Each query runs on the IO scheduler and delivers on the main thread. Its observer joins
 * one DisposableGroup that onDestroy disposes.
 */
package com.mitavan.studentcc.ui.attendance;

import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CallbackDispatcher;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.models.Course;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

import tk.fenrenix.vtopchennai.R;

public class DetailedAttendanceActivity extends AppCompatActivity {

    public AttendanceAdapter adapter;
    public final CompositeDisposable disposables = new CompositeDisposable();

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_detailed_attendance);

        String courseTitle = getIntent().getStringExtra("course_title");
        String courseCode = getIntent().getStringExtra("course_code");
        // The title falls back from course title to course code to a generic label, and empty
        // strings count as missing. For example, a null title with code X gives "Attendance: X".
        String title = (courseTitle != null && !courseTitle.isEmpty()) ? "Attendance: " + courseTitle :
                (courseCode != null && !courseCode.isEmpty()) ? "Attendance: " + courseCode : "Detailed Attendance";
        setTitle(title);

        RecyclerView recyclerView = findViewById(R.id.recycler_attendance);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new AttendanceAdapter();
        recyclerView.setAdapter(adapter);

        // This query runs on every launch, whichever attendance branch is taken below.
        Single<Object> courseSource = AppDatabase.getInstance(this).coursesDao().getCourses();
        Scheduler ioScheduler = Schedulers.io();
        Single<Object> observable = courseSource.subscribeOn(ioScheduler);
        Scheduler mainScheduler = AndroidSchedulers.mainThread();
        Single<Object> singleObservable = observable.observeOn(mainScheduler);
        Disposable observer = singleObservable.subscribe(new CallbackDispatcher(23, this, courseTitle),
                e -> Log.e("DetailedAttendance", "Could not load course titles", e));
        // Adding the observer to the group ties the subscription to this activity's lifetime.
        // Without it, the subscription would outlive onDestroy.
        disposables.add(observer);

        // -1 means no id was supplied, which sends control to the course-code or show-all branch.
        int courseId = getIntent().getIntExtra("course_id", -1);
        String courseIdStr = getIntent().getStringExtra("course_code");

        if (courseId != -1) {
            Single<Object> attendanceSource = AppDatabase.getInstance(this).attendanceRecordDao().getByCourse(courseId).subscribeOn(ioScheduler);
            Scheduler attendanceMainScheduler = AndroidSchedulers.mainThread();
            Single<Object> attendanceObservable = attendanceSource.observeOn(attendanceMainScheduler);
            Disposable attendanceObserver = attendanceObservable.subscribe(list -> adapter.setRecords((List<?>) list), this::showLoadError);
            disposables.add(attendanceObserver);
        } else {
            // With neither an id nor a code, every attendance record is loaded and the method
            // returns early.
            if (courseIdStr == null || courseIdStr.isEmpty()) {
                Single<Object> allAttendanceSource = AppDatabase.getInstance(this).attendanceRecordDao().getAll().subscribeOn(ioScheduler);
                Scheduler allMainScheduler = AndroidSchedulers.mainThread();
                Single<Object> allObservable = allAttendanceSource.observeOn(allMainScheduler);
                Disposable allObserver = allObservable.subscribe(list -> adapter.setRecords((List<?>) list), this::showLoadError);
                disposables.add(allObserver);
                return;
            }

            // Here the code is resolved through coursesDao, not attendanceDao: the first course row
            // with that code gives the id whose records are then loaded, before delivery moves to
            // the main thread. An unknown code shows no records.
            Single<Object> attendanceByCodeSource = AppDatabase.getInstance(this).coursesDao().getByCourseCode(courseIdStr).subscribeOn(ioScheduler);
            Single<Object> attendanceByCodeObservable = attendanceByCodeSource.flatMap(rows -> {
                List<?> courses = (List<?>) rows;
                Integer id = courses.isEmpty() ? null : ((Course.AllData) courses.get(0)).courseId;
                return id == null ? Single.just((Object) java.util.Collections.emptyList())
                        : AppDatabase.getInstance(this).attendanceRecordDao().getByCourse(id);
            });
            Scheduler attendanceByCodeMainScheduler = AndroidSchedulers.mainThread();
            Single<Object> attendanceByCodeObservableScheduler = attendanceByCodeObservable.observeOn(attendanceByCodeMainScheduler);
            Disposable attendanceByCodeObserver = attendanceByCodeObservableScheduler.subscribe(list -> adapter.setRecords((List<?>) list), this::showLoadError);
            disposables.add(attendanceByCodeObserver);
            return;
        }
    }

    /** A failed attendance query leaves the list empty and says so. */
    public final void showLoadError(Throwable error) {
        Log.e("DetailedAttendance", "Could not load attendance", error);
        Toast.makeText(this, "Could not load attendance", Toast.LENGTH_SHORT).show();
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposing the group cancels every subscription collected in onCreate, so results
        // arriving after the screen closes are not delivered to its adapter.
        disposables.dispose();
    }
}
