package app.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.z_2;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.internal.j_2;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.CoursesDao;
import com.mitavan.studentcc.interfaces.MarksDao;
import com.mitavan.studentcc.interfaces.SpotlightDao;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.EventClub;
import com.mitavan.studentcc.models.Spotlight;
import com.mitavan.studentcc.services.VTOPService;
import com.mitavan.studentcc.ui.attendance.DetailedAttendanceActivity;

import tk.fenrenix.vtopchennai.R;

import adapters.AttendanceAdapter;

import common.CrashReporter;

import app.core.AnalyticsHelper;
import app.core.HostelDataHelper;

import database.LocalDatabase;

import disposables.Cancellable;
import disposables.Disposables;

import events.EventOutcome;

import app.screens.AttendanceCalculatorFragment;
import app.screens.AttendanceCallback;
import app.screens.AttendanceFragment;
import app.screens.CourseSlotMapper;
import app.screens.EventsHubFragment;
import app.screens.HomeFragment;
import fragments.HostelInfoFragment;
import app.screens.PagePaddingTransformer;
import app.screens.PerformanceFragment;
import app.screens.ProfileFragment;
import app.screens.ReportFragment;
import app.screens.ShareFragment;

import functions.ResultConsumer;
import functions.ResultMapper;

import app.grades.CancelCallback;
import app.grades.StatisticsCallback;
import app.grades.StatisticsClient;

import http.HttpCall;
import http.HttpClient;
import http.HttpRequest;
import http.UrlComponentEncoder;

import mainthread.MainSchedulers;

import observable.CreateObservable;

import observers.ConsumerPair;

import operators.CombineOp;
import operators.CreateSingle;
import operators.FlowMapper;
import operators.FlowPair;
import operators.ObserveOnOp;

import reactive.ResultSource;
import reactive.SingleCreator;

import schedulers.SchedulerMain;

import cyrerio.stats.ClassStats;
import cyrerio.stats.FetchResult;
import cyrerio.stats.PrefsStatsCache;
import cyrerio.stats.StatsCache;
import cyrerio.stats.StatsCallback;
import cyrerio.stats.StatsRepository;
import cyrerio.stats.CyrerioClient;

import sync.LockGuard;

import tasks.RunnableTask;

import tracking.ObserverCleanup;
import tracking.ObserverRunnable;
import tracking.RoomEvents;

import upload.BatchSink;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

/**
 * Shared callback object; {@link #caseId} selects which behaviour each callback method runs,
 * with {@link #receiver} and {@link #argument} as its captured values.
 */
public final class Dispatcher implements LockGuard.Section, FirebaseInAppMessagingDisplay, Continuation, NavigationBarView.OnItemSelectedListener, ResultConsumer, z_2, SingleCreator, ResultMapper {

    /**
     * Every callback method switches on this value, and an unmatched value runs that method's
     * default branch, so a value meant for one interface runs another method's default case.
     */
    public final int caseId;

    public final Object receiver;

    public final Object argument;

    /**
     * Types are not checked here; a receiver or argument of the wrong type only fails with
     * ClassCastException when the callback runs.
     */
    public Dispatcher(int caseId, Object receiver, Object argument) {
        this.caseId = caseId;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override // androidx.fragment.app.z_2
    public void d(Bundle bundle, String requestKey) {
        int id = this.caseId;
        int visibility = 0;
        Object arg = this.argument;
        Object target = this.receiver;
        switch (id) {
            case 12:
                View view = (View) target;
                RelativeLayout relativeLayout = (RelativeLayout) arg;
                int tabIndex = ProfileFragment.TAB_INDEX;
                boolean isLoading = bundle.getBoolean("isLoading");
                // Visibility stays 0 (VISIBLE) while loading, so the overlay shows and the view is
                // disabled; otherwise the overlay goes to 8 (GONE).
                if (isLoading) {
                    view.setEnabled(false);
                } else {
                    view.setEnabled(true);
                    visibility = 8;
                }
                relativeLayout.setVisibility(visibility);
                return;
            case 13:
                ShareFragment shareFragment = (ShareFragment) target;
                View shareRoot = (View) arg;
                int shareFlags = ShareFragment.FLAGS;
                shareFragment.getClass();
                int leftInset = bundle.getInt("systemWindowInsetLeft");
                int topInset = bundle.getInt("systemWindowInsetTop");
                int rightInset = bundle.getInt("systemWindowInsetRight");
                int bottomInset = bundle.getInt("systemWindowInsetBottom");
                float density = shareFragment.getResources().getDisplayMetrics().density;
                // The root takes the side and top insets, and the share sheet takes the bottom
                // inset plus 20 dp; at density 2.75 with a bottom inset of 63, its bottom padding
                // is 55 + 63 = 118 px.
                shareRoot.setPaddingRelative(leftInset, topInset, rightInset, 0);
                shareFragment.shareSheet.setPaddingRelative(leftInset, 0, rightInset, (int) (density * 20.0f + bottomInset));
                return;
            default:
                ReportFragment reportFragment = (ReportFragment) target;
                View reportRoot = (View) arg;
                int reportTabIndex = ReportFragment.TAB_INDEX;
                reportFragment.getClass();
                int pagerLeftInset = bundle.getInt("systemWindowInsetLeft");
                int pagerTopInset = bundle.getInt("systemWindowInsetTop");
                int pagerRightInset = bundle.getInt("systemWindowInsetRight");
                int pagerBottomInset = bundle.getInt("systemWindowInsetBottom");
                float pagerDensity = reportFragment.getResources().getDisplayMetrics().density;
                // The bottom inset is not applied as pager padding; it is handed to the page
                // transformer instead.
                reportRoot.setPaddingRelative(pagerLeftInset, pagerTopInset, pagerRightInset, 0);
                reportFragment.viewPager.setPaddingRelative(pagerLeftInset, 0, pagerRightInset, 0);
                reportFragment.viewPager.setPageTransformer(new PagePaddingTransformer(pagerDensity, pagerBottomInset));
                return;
        }
    }

    @Override // functions.ResultConsumer
    public void accept(Object value) {
        int id = this.caseId;
        Object arg = this.argument;
        Object target = this.receiver;
        switch (id) {
            case 9:
                AttendanceCalculatorFragment attendanceCalculatorFragment = (AttendanceCalculatorFragment) target;
                AppDatabase appDatabase = (AppDatabase) arg;
                Object[] results = (Object[]) value;
                int firstPosition = AttendanceCalculatorFragment.FIRST_POSITION;
                attendanceCalculatorFragment.getClass();
                Map classCounts = (Map) results[0];
                Map schedule = (Map) results[1];
                HashMap scheduleCache = attendanceCalculatorFragment.scheduleCache;
                // The schedule cache is replaced, the preview emptied and Apply disabled before
                // the empty check, so an empty or null result still wipes the previous
                // calculation.
                scheduleCache.clear();
                scheduleCache.putAll(schedule);
                attendanceCalculatorFragment.coursePreviewLayout.removeAllViews();
                attendanceCalculatorFragment.applyButton.setEnabled(false);
                if (classCounts == null || classCounts.isEmpty()) {
                    Toast.makeText(attendanceCalculatorFragment.requireContext(), "No classes found for the selected range", 0).show();
                    return;
                }
                CoursesDao coursesDao = appDatabase.coursesDao();
                ArrayList courseSlots = new ArrayList();
                // Keys are course ids and values are class counts, both unboxed from Integer; a
                // null key or value throws here.
                for (Map.Entry entry : (Set<Map.Entry>) classCounts.entrySet()) {
                    int courseId = ((Integer) entry.getKey()).intValue();
                    int classCount = ((Integer) entry.getValue()).intValue();
                    courseSlots.add(new FlowPair(new FlowMapper(coursesDao.getCourseFlow(courseId), new j_2(23), null), new CourseSlotMapper(courseId, classCount)));
                }
                // Course lookups and combining run on the IO scheduler, and the result is
                // delivered on the main thread, where the fragment's views are touched.
                ResultSource courseSource = new ObserveOnOp(new CombineOp(courseSlots, new j_2(24)).subscribeOn(SchedulerMain.IO_SCHEDULER), MainSchedulers.mainThread());
                ConsumerPair consumerPair = new ConsumerPair(new AttendanceCallback(attendanceCalculatorFragment, 8), new AttendanceCallback(attendanceCalculatorFragment, 9));
                courseSource.subscribe(consumerPair);
                // Tracking the subscriber in the fragment's disposables lets it be disposed along
                // with the fragment's other subscriptions.
                attendanceCalculatorFragment.disposables.add(consumerPair);
                return;
            case 10:
                EventsHubFragment eventsHubFragment = (EventsHubFragment) target;
                EventClub eventClub = (EventClub) arg;
                List clubEvents = (List) value;
                int initialPage = EventsHubFragment.INITIAL_PAGE;
                // Results can arrive after the fragment is detached, and then no view or context
                // may be used.
                if (!eventsHubFragment.isAdded() || eventsHubFragment.getContext() == null) {
                    return;
                }
                eventsHubFragment.swipeRefresh.setRefreshing(false);
                clubEvents.size();
                String clubName = eventClub.name;
                // The list is replaced and filtered before the empty check, so an empty result
                // also clears the events on screen.
                eventsHubFragment.allEvents = clubEvents;
                eventsHubFragment.applyFilters();
                if (clubEvents.isEmpty()) {
                    Toast.makeText(eventsHubFragment.getContext(), "No events for " + eventClub.name, 0).show();
                    return;
                }
                return;
            case 11:
                HostelInfoFragment hostelInfoFragment = (HostelInfoFragment) target;
                List menuItems = (List) arg;
                HostelDataHelper.MessMenuItem fetchedItem = (HostelDataHelper.MessMenuItem) value;
                int maxItems = HostelInfoFragment.MAX_ITEMS;
                if (hostelInfoFragment.isAdded()) {
                    // The fetched fields are copied into a new item, and the shared list is
                    // emptied so that it holds only this one day's menu.
                    HostelDataHelper.MessMenuItem itemCopy = new HostelDataHelper.MessMenuItem();
                    itemCopy.day = fetchedItem.day;
                    itemCopy.breakfast = fetchedItem.breakfast;
                    itemCopy.lunch = fetchedItem.lunch;
                    itemCopy.snacks = fetchedItem.snacks;
                    itemCopy.dinner = fetchedItem.dinner;
                    menuItems.clear();
                    menuItems.add(itemCopy);
                    hostelInfoFragment.showItems(menuItems);
                    return;
                }
                return;
            case 20:
                VTOPService vtopService = (VTOPService) target;
                List calendarEvents = (List) arg;
                HashMap calendarCache = VTOPService.CALENDAR_CACHE;
                vtopService.getClass();
                // Value is the error from clearing calendar data; it is logged and the sync still
                // continues, starting at 0.
                Log.e("VTOPService", "Error clearing calendar data", (Throwable) value);
                vtopService.syncCalendar(0, calendarEvents);
                return;
            case 21:
                VTOPService syncService = (VTOPService) target;
                Runnable followUp = (Runnable) arg;
                Integer remaining = (Integer) value;
                HashMap serviceCache = VTOPService.CALENDAR_CACHE;
                syncService.getClass();
                // A remaining count of zero or less ends the sync; otherwise the follow-up runs if
                // one was given. A null count throws when unboxed.
                if (remaining.intValue() <= 0) {
                    syncService.finishSync();
                    return;
                } else {
                    if (followUp != null) {
                        followUp.run();
                        return;
                    }
                    return;
                }
            default:
                DetailedAttendanceActivity detailedAttendanceActivity = (DetailedAttendanceActivity) target;
                String titleOverride = (String) arg;
                List courses = (List) value;
                int noFlags = DetailedAttendanceActivity.NO_FLAGS;
                detailedAttendanceActivity.getClass();
                HashMap titlesById = new HashMap();
                Iterator iterator = courses.iterator();
                while (iterator.hasNext()) {
                    Course course = (Course) iterator.next();
                    // Null entries are skipped; for duplicate ids, the last title wins.
                    if (course != null) {
                        String title = course.title;
                        // An empty or null title falls back to the course code, which may itself
                        // be null.
                        if (title == null || title.isEmpty()) {
                            title = course.code;
                        }
                        titlesById.put(Integer.valueOf(course.id), title);
                        // The window title is set only when the intent carries a course_id, with
                        // -1 meaning none, and no non-empty title override was passed.
                        int courseIdExtra = detailedAttendanceActivity.getIntent().getIntExtra("course_id", -1);
                        if (courseIdExtra != -1 && course.id == courseIdExtra && (titleOverride == null || titleOverride.isEmpty())) {
                            detailedAttendanceActivity.setTitle("Attendance: " + title);
                        }
                    }
                }
                AttendanceAdapter attendanceAdapter = detailedAttendanceActivity.attendanceAdapter;
                Map<Integer, String> adapterTitles = attendanceAdapter.courseTitles;
                // Clearing before putAll removes titles for courses that are no longer in the
                // list.
                adapterTitles.clear();
                adapterTitles.putAll(titlesById);
                attendanceAdapter.notifyDataSetChanged();
                return;
        }
    }

    @Override // com.google.android.gms.tasks.Continuation
    public Object then(Task task) {
        switch (this.caseId) {
            case 5:
                return ConfigFetchHandler.d((ConfigFetchHandler) this.receiver, (Date) this.argument, task);
            case 6:
                return ConfigFetchHandler.e((ConfigFetchHandler) this.receiver, (Map) this.argument, task);
            default:
                return ConfigRealtimeHttpClient.a((ConfigRealtimeHttpClient) this.receiver, (Task) this.argument, task);
        }
    }

    @Override // com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay
    public void displayMessage(InAppMessage message, FirebaseInAppMessagingDisplayCallbacks callbacks) {
        com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay.a((com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay) this.receiver,
                (Activity) this.argument, message, callbacks);
    }

    @Override // sync.LockGuard.Section
    public Object execute() {
        int id = this.caseId;
        Object arg = this.argument;
        Object target = this.receiver;
        switch (id) {
            case 2:
                ((BatchSink) target).storage.enqueueAll((Iterable) arg);
                return null;
            default:
                BatchSink batchSink = (BatchSink) target;
                Map droppedCounts = (Map) arg;
                batchSink.getClass();
                for (Map.Entry entry : (Set<Map.Entry>) droppedCounts.entrySet()) {
                    // Each count is widened from Integer to long, and it is recorded under its own
                    // map key with this reason.
                    batchSink.transport.record((long) ((Integer) entry.getValue()).intValue(), EventOutcome.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
                return null;
        }
    }

    @Override // reactive.SingleCreator
    public void subscribe(CreateSingle.Emitter emitter) {
        int id = this.caseId;
        switch (id) {
            case 15:
                StatisticsClient statisticsClient = (StatisticsClient) this.receiver;
                HttpRequest request = (HttpRequest) this.argument;
                HttpCall call = HttpCall.create(statisticsClient.httpClient, request, false);
                // The cancel hook is installed before the enqueue check, so a cancellation from
                // here on cancels the HTTP call, and an emitter already cancelled never starts it.
                Disposables.set(emitter, new Cancellable(new CancelCallback(call, 0)));
                if (!emitter.isCancelled()) {
                    call.enqueue(new StatisticsCallback(emitter));
                    return;
                }
                return;
            default:
                CyrerioClient cyrerioClient = (CyrerioClient) this.receiver;
                String classId = (String) this.argument;
                UrlComponentEncoder.Builder urlBuilder = cyrerioClient.baseUrl.newBuilder();
                // 21 is the length of the path string
                urlBuilder.resolvePath(0, 21, "/api/attendance/marks");
                // Dropping any query from the base URL means classId is the only query parameter
                // sent.
                urlBuilder.encodedQuery = null;
                urlBuilder.addQueryParameter("classId", classId);
                UrlComponentEncoder url = urlBuilder.build();
                HttpRequest.Builder requestBuilder = new HttpRequest.Builder();
                requestBuilder.url(url);
                requestBuilder.headers.set("Accept", "application/json");
                requestBuilder.method("GET", null);
                HttpRequest marksRequest = requestBuilder.build();
                HttpClient httpClient = cyrerioClient.httpClient;
                HttpCall marksCall = HttpCall.create(httpClient, marksRequest, false);
                Disposables.set(emitter, new Cancellable(new CancelCallback(marksCall, 1)));
                if (!emitter.isCancelled()) {
                    marksCall.enqueue(new StatsCallback(emitter));
                    return;
                }
                return;
        }
    }

    @Override // com.google.android.material.navigation.NavigationBarView.OnItemSelectedListener
    public boolean onNavigationItemSelected(MenuItem menuItem) {
        MainActivity mainActivity = (MainActivity) this.receiver;
        Bundle syncDataState = (Bundle) this.argument;
        int requestCode = MainActivity.REQUEST_CODE;
        mainActivity.getClass();
        String tag;
        Fragment fragment;
        if (menuItem.getItemId() == R.id.item_performance) {
            AnalyticsHelper.logTabSwitch(mainActivity, "Performance");
            tag = "PERFORMANCE_FRAGMENT_TAG";
            fragment = mainActivity.getSupportFragmentManager().C("PERFORMANCE_FRAGMENT_TAG");
            // A new fragment is created only when the lookup by tag returns null; the same pattern
            // applies to every tab below.
            if (fragment == null) {
                fragment = new PerformanceFragment();
            }
        } else if (menuItem.getItemId() == R.id.item_gpa_calculator) {
            AnalyticsHelper.logTabSwitch(mainActivity, "GPA Calculator");
            tag = "GPA_CALCULATOR_FRAGMENT_TAG";
            fragment = mainActivity.getSupportFragmentManager().C("GPA_CALCULATOR_FRAGMENT_TAG");
            if (fragment == null) {
                fragment = new AttendanceFragment();
            }
        } else if (menuItem.getItemId() == R.id.item_hostel_info) {
            AnalyticsHelper.logTabSwitch(mainActivity, "Hostel Info");
            SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("encrypted_prefs", 0);
            // Day scholars are sent to Home instead of the hostel tab, and Home is selected in the
            // bottom bar.
            if ("day_scholar".equals(sharedPreferences.getString("student_type", ""))) {
                // Day scholars have no hostel tab; fall back to home
                AnalyticsHelper.logEvent(mainActivity, "day_scholar_hostel_access_attempt", new Bundle());
                fragment = mainActivity.getSupportFragmentManager().C("HOME_FRAGMENT_TAG");
                if (fragment == null) {
                    fragment = new HomeFragment();
                }
                mainActivity.bottomBar.setSelectedItemId(R.id.item_home);
                tag = "HOME_FRAGMENT_TAG";
            } else {
                tag = "HOSTEL_INFO_FRAGMENT_TAG";
                fragment = mainActivity.getSupportFragmentManager().C("HOSTEL_INFO_FRAGMENT_TAG");
                if (fragment == null) {
                    fragment = new HostelInfoFragment();
                }
            }
        } else if (menuItem.getItemId() == R.id.item_profile) {
            AnalyticsHelper.logTabSwitch(mainActivity, "Profile");
            mainActivity.getSupportFragmentManager().V(syncDataState, "syncDataState");
            tag = "PROFILE_FRAGMENT_TAG";
            fragment = mainActivity.getSupportFragmentManager().C("PROFILE_FRAGMENT_TAG");
            if (fragment == null) {
                fragment = new ProfileFragment();
            }
        } else {
            AnalyticsHelper.logTabSwitch(mainActivity, "Home");
            fragment = mainActivity.getSupportFragmentManager().C("HOME_FRAGMENT_TAG");
            if (fragment == null) {
                fragment = new HomeFragment();
            }
            tag = "HOME_FRAGMENT_TAG";
        }
        // The chosen fragment and its tag go into the fragment container in one transaction.
        FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
        androidx.fragment.app.a_2 transaction = new androidx.fragment.app.a_2(supportFragmentManager);
        transaction.e(R.id.frame_layout_fragment_container, fragment, tag);
        transaction.h();
        // Returning true tells the navigation bar to show the item as selected.
        return true;
    }

    public void observeTables(CreateObservable.Emitter emitter) {
        String[] tableNames = (String[]) this.receiver;
        LocalDatabase roomDatabase = (LocalDatabase) this.argument;
        Object nothing = RoomEvents.NOTHING;
        // The tracker observer is added only while the emitter is live, so a disposed emitter
        // never leaves an observer registered.
        ObserverCleanup observer = new ObserverCleanup(tableNames, emitter);
        if (!emitter.isDisposed()) {
            roomDatabase.invalidationTracker.addObserver(observer);
            // Removes the observer again once the emitter is disposed
            RunnableTask removal = new RunnableTask(new ObserverRunnable(0, roomDatabase, observer), 0);
            // Putting the removal in the emitter's serial slot means disposing the emitter removes
            // the observer from the invalidation tracker.
            Cancellable serial = emitter.serial;
            Disposables.set(serial, removal);
        }
        // The first item is sent right away, so subscribers get an initial emission before any
        // table changes; the dispose check is repeated because the emitter may have been disposed
        // during registration.
        if (!emitter.isDisposed()) {
            emitter.onNext(RoomEvents.NOTHING);
        }
    }

    @Override // functions.ResultMapper
    public Object apply(Object value) {
        switch (this.caseId) {
            case 17:
                StatsRepository statsRepository = (StatsRepository) this.receiver;
                String classId = (String) this.argument;
                ClassStats classStats = (ClassStats) value;
                // The same timestamp goes into the cache entry and the returned result, so the two
                // always agree.
                long fetchedAt = System.currentTimeMillis();
                StatsCache.CachedStats cachedStats = new StatsCache.CachedStats(classStats, fetchedAt);
                try {
                    ((PrefsStatsCache) statsRepository.cache).save(classId, cachedStats);
                } catch (RuntimeException ignored) {
                    // a failed cache write does not fail the result
                }
                return FetchResult.cached(classStats, 1, fetchedAt);
            case 18:
                MarksDao marksDao = (MarksDao) this.receiver;
                Map storedMarks = (Map) this.argument;
                List fetchedMarks = (List) value;
                marksDao.getClass();
                // Stored marks go in first and fetched marks are merged in, then the whole table
                // is replaced, so marks absent from both lists are dropped.
                ArrayList mergedMarks = new ArrayList(storedMarks.values());
                CrashReporter.mergeMarks(mergedMarks, fetchedMarks, null, null);
                return marksDao.deleteAll().andThen(marksDao.insertAll(mergedMarks));
            default:
                SpotlightDao spotlightDao = (SpotlightDao) this.receiver;
                Map<String, Spotlight> spotlightsBySignature = (Map) this.argument;
                List<Spotlight> readSpotlights = (List) value;
                spotlightDao.getClass();
                // Only spotlights already present in the map are marked read; signatures missing
                // from the map are ignored, and a key mapped to null makes requireNonNull throw.
                for (Spotlight spotlight : readSpotlights) {
                    if (spotlightsBySignature.containsKey(spotlight.signature)) {
                        Objects.requireNonNull(spotlightsBySignature.get(spotlight.signature)).isRead = Boolean.TRUE;
                    }
                }
                // The spotlight table is emptied and refilled from the map, so the map's contents
                // become the whole table.
                return spotlightDao.delete().andThen(spotlightDao.insertAll(new ArrayList(spotlightsBySignature.values())));
        }
    }
}
