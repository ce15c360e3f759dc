/*
 * This screen shows attendance records for one course, or all records when no course is given. A
 * courses query always runs and passes its result, together with courseTitle, to a
 * CallbackDispatcher. One attendance query is then chosen from the launching intent: a numeric
 * course_id first, otherwise a course_code resolved through the courses table, otherwise every
 * record. Each query runs on the IO scheduler and delivers on the main thread. Its observer joins
 * one DisposableGroup that onDestroy disposes.
 */
package com.mitavan.studentcc.ui.attendance;

import adapters.ActivityCallback;
import adapters.AdapterConsumer;
import adapters.AttendanceAdapter;

import android.os.Bundle;

import androidx.appcompat.app.f_2;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.callbacks.CallbackDispatcher;

import com.mitavan.studentcc.helpers.AppDatabase;

import disposables.DisposableGroup;

import handlers.ErrorConsumer;

import mainthread.SchedulerMain;

import observers.ConsumerObserver;

import reactive.Disposable;
import reactive.SingleSource;

import schedulers.SchedulerIo;

import singles.ObservableCreate;
import singles.ObservableSource;
import singles.SideEffectSource;

import threads.WorkerScheduler;

import tk.fenrenix.vtopchennai.R;

public class DetailedAttendanceActivity extends f_2 {

    public AttendanceAdapter adapter;
    public final DisposableGroup disposables = new DisposableGroup(0);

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
        SingleSource courseSource = AppDatabase.getInstance(this).coursesDao().getCourses();
        WorkerScheduler ioScheduler = SchedulerIo.io;
        ObservableSource observable = courseSource.subscribeOn(ioScheduler);
        Disposable mainScheduler = SchedulerMain.mainThread();
        ObservableCreate singleObservable = new ObservableCreate(observable, mainScheduler);
        ConsumerObserver observer = new ConsumerObserver(new CallbackDispatcher(23, this, courseTitle), new ErrorConsumer(27));
        singleObservable.subscribe(observer);
        // Adding the observer to the group ties the subscription to this activity's lifetime.
        // Without it, the subscription would outlive onDestroy.
        disposables.add(observer);

        // -1 means no id was supplied, which sends control to the course-code or show-all branch.
        int courseId = getIntent().getIntExtra("course_id", -1);
        String courseIdStr = getIntent().getStringExtra("course_code");

        if (courseId != -1) {
            ObservableSource attendanceSource = AppDatabase.getInstance(this).attendanceDao().getByCourseId(courseId).subscribeOn(ioScheduler);
            ConsumerObserver attendanceObserver = new ConsumerObserver(new AdapterConsumer(this.adapter, 0), new ActivityCallback(this, 0));
            Disposable attendanceMainScheduler = SchedulerMain.mainThread();
            ObservableCreate attendanceObservable = new ObservableCreate(attendanceSource, attendanceMainScheduler);
            attendanceObservable.subscribe(attendanceObserver);
            disposables.add(attendanceObserver);
        } else {
            // With neither an id nor a code, every attendance record is loaded and the method
            // returns early.
            if (courseIdStr == null || courseIdStr.isEmpty()) {
                ObservableSource allAttendanceSource = AppDatabase.getInstance(this).attendanceDao().getAll().subscribeOn(ioScheduler);
                ConsumerObserver allObserver = new ConsumerObserver(new ActivityCallback(this, 3), new ActivityCallback(this, 4));
                Disposable allMainScheduler = SchedulerMain.mainThread();
                ObservableCreate allObservable = new ObservableCreate(allAttendanceSource, allMainScheduler);
                allObservable.subscribe(allObserver);
                disposables.add(allObserver);
                return;
            }

            // Here the code is resolved through coursesDao, not attendanceDao. SideEffectSource
            // wraps that source with the callback held in errorConsumer before delivery moves to
            // the main thread.
            ObservableSource attendanceByCodeSource = AppDatabase.getInstance(this).coursesDao().getByCourseCode(courseIdStr).subscribeOn(ioScheduler);
            ActivityCallback errorConsumer = new ActivityCallback(this, 1);
            SideEffectSource attendanceByCodeObservable = new SideEffectSource(attendanceByCodeSource, errorConsumer);
            Disposable attendanceByCodeMainScheduler = SchedulerMain.mainThread();
            ObservableCreate attendanceByCodeObservableScheduler = new ObservableCreate(attendanceByCodeObservable, attendanceByCodeMainScheduler);
            ConsumerObserver attendanceByCodeObserver = new ConsumerObserver(new AdapterConsumer(this.adapter, 1), new ActivityCallback(this, 2));
            attendanceByCodeObservableScheduler.subscribe(attendanceByCodeObserver);
            disposables.add(attendanceByCodeObserver);
            return;
        }
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Disposing the group cancels every subscription collected in onCreate, so results
        // arriving after the screen closes are not delivered to its adapter.
        disposables.dispose();
    }
}
