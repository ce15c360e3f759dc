/*
 * Acts as one callback object for several listener and RxJava roles, running a different branch
 * depending on which interface method is called and on the stored case number. Fragment results
 * toggle a loading overlay or apply window insets. Consumers fill the attendance calculator,
 * events hub, hostel menu, calendar sync and attendance-title screens. Single sources issue HTTP
 * requests, the navigation listener swaps bottom-bar fragments, observeTables turns Room
 * invalidations into a stream, and the mappers save fetched stats or rewrite the marks and
 * spotlight tables. Apart from its three final fields it keeps no state of its own, and it writes
 * only into the fragments, activities and DAOs it is handed.
 */
package app.ui;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.rxjava3.RxRoom;

import com.google.android.material.navigation.NavigationBarView;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.interfaces.CoursesDao;
import com.mitavan.studentcc.interfaces.MarksDao;
import com.mitavan.studentcc.interfaces.SpotlightDao;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.EventClub;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.Spotlight;
import com.mitavan.studentcc.services.VTOPService;
import com.mitavan.studentcc.ui.attendance.DetailedAttendanceActivity;

import tk.fenrenix.vtopchennai.R;

import com.mitavan.studentcc.ui.attendance.AttendanceAdapter;

import com.mitavan.studentcc.helpers.MarksCalculator;

import com.mitavan.studentcc.helpers.AnalyticsHelper;
import com.mitavan.studentcc.helpers.HostelDataHelper;

import io.reactivex.rxjava3.core.ObservableEmitter;

import io.reactivex.rxjava3.disposables.Disposable;

import io.reactivex.rxjava3.schedulers.Schedulers;

import app.calendar.AttendanceCalculatorFragment;
import app.screens.AttendanceCallback;
import app.calendar.GpaCalculatorFragment;
import app.screens.CourseSlotMapper;
import app.screens.EventsHubFragment;
import app.calendar.HomeFragment;
import app.home.HostelFragment;
import app.calendar.PagePaddingTransformer;
import app.calendar.MarksFragment;
import app.home.SettingsFragment;
import app.calendar.ContentFragment;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import consent.ApiClient;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.HttpUrl;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;

import cyrerio.stats.ClassStats;
import cyrerio.stats.FetchResult;
import cyrerio.stats.PrefsStatsCache;
import cyrerio.stats.StatsCache;
import cyrerio.stats.StatsCallback;
import cyrerio.stats.StatsRepository;
import cyrerio.stats.CyrerioClient;

import java.util.ArrayList;
import java.util.Arrays;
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
public final class Dispatcher implements NavigationBarView.OnItemSelectedListener, Consumer, FragmentResultListener, SingleOnSubscribe, Function {

    /**
     * Read only by onFragmentResult (12, else default), accept (9, 10, 11, 20, 21, else default),
     * subscribe (15, else default) and apply (17, 18, else default). The navigation listener and
     * observeTables ignore it. An unmatched value therefore runs the default branch of whichever
     * method is called, so the number must suit the interface the instance is registered under.
     */
    public final int caseId;

    /**
     * Cast to a different type in each branch; an object of the wrong type fails with
     * ClassCastException at that cast.
     */
    public final Object receiver;

    /**
     * Like the receiver, its type depends on the branch, and some branches read it as
     * null-tolerant, for example the follow-up Runnable in case 21.
     */
    public final Object argument;

    /**
     * Stores the three values without checking them; errors from mismatched values only appear
     * when a callback runs.
     */
    public Dispatcher(int caseId, Object receiver, Object argument) {
        this.caseId = caseId;
        this.receiver = receiver;
        this.argument = argument;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle bundle) {
        int id = this.caseId;
        // Starts as 0, the value of View.VISIBLE, and is changed only when loading ends.
        int visibility = 0;
        Object arg = this.argument;
        Object target = this.receiver;
        switch (id) {
            case 12:
                View view = (View) target;
                RelativeLayout relativeLayout = (RelativeLayout) arg;
                int tabIndex = SettingsFragment.INIT;
                // Bundle.getBoolean returns false for a missing key, so a result without
                // "isLoading" enables the view and hides the layout.
                boolean isLoading = bundle.getBoolean("isLoading");
                if (isLoading) {
                    view.setEnabled(false);
                } else {
                    view.setEnabled(true);
                    // 8 is View.GONE, so the overlay layout disappears once loading is finished.
                    visibility = 8;
                }
                relativeLayout.setVisibility(visibility);
                return;
            // kind 13: insets of the share sheet (ShareFragment), a fragment lost from every copy and constructed nowhere in this tree; not part of this build
            default:
                ContentFragment reportFragment = (ContentFragment) target;
                View reportRoot = (View) arg;
                reportFragment.getClass();
                // Missing inset keys read as 0 through Bundle.getInt.
                int pagerLeftInset = bundle.getInt("systemWindowInsetLeft");
                int pagerTopInset = bundle.getInt("systemWindowInsetTop");
                int pagerRightInset = bundle.getInt("systemWindowInsetRight");
                int pagerBottomInset = bundle.getInt("systemWindowInsetBottom");
                float pagerDensity = reportFragment.getResources().getDisplayMetrics().density;
                // The root receives left, top and right insets but no bottom padding. The bottom
                // inset is instead passed, with the screen density, to the page transformer.
                reportRoot.setPaddingRelative(pagerLeftInset, pagerTopInset, pagerRightInset, 0);
                // The pager gets only horizontal insets, because the root already carries the top
                // inset.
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
                // The value is a two-element array: index 0 holds course id to class count, and
                // index 1 holds the schedule map.
                Object[] results = (Object[]) value;
                int firstPosition = AttendanceCalculatorFragment.FIRST_POSITION;
                attendanceCalculatorFragment.getClass();
                Map classCounts = (Map) results[0];
                Map schedule = (Map) results[1];
                HashMap scheduleCache = attendanceCalculatorFragment.scheduleCache;
                // Clearing before putAll replaces the cache completely, so entries from an earlier
                // range never survive.
                scheduleCache.clear();
                scheduleCache.putAll(schedule);
                // The preview is cleared and the apply button disabled before the empty check, so
                // an empty result still leaves a blank preview and a disabled button.
                attendanceCalculatorFragment.coursePreviewLayout.removeAllViews();
                attendanceCalculatorFragment.applyButton.setEnabled(false);
                if (classCounts == null || classCounts.isEmpty()) {
                    Toast.makeText(attendanceCalculatorFragment.requireContext(), "No classes found for the selected range", Toast.LENGTH_SHORT).show();
                    return;
                }
                CoursesDao coursesDao = appDatabase.coursesDao();
                ArrayList courseSlots = new ArrayList();
                for (Map.Entry entry : (Set<Map.Entry>) classCounts.entrySet()) {
                    int courseId = ((Integer) entry.getKey()).intValue();
                    int classCount = ((Integer) entry.getValue()).intValue();
                    // A failed course lookup is turned into an empty Course.AllData, so one bad id
                    // cannot make the zip below fail. Each lookup is then mapped together with its
                    // id and class count.
                    courseSlots.add(coursesDao.getCourseDataBySlot(courseId).onErrorReturn(error -> new Course.AllData()).map(new CourseSlotMapper(courseId, classCount)));
                }
                // Single.zip waits for every lookup and gathers the results into a list in the
                // iteration order of classCounts. The list is never empty here because empty input
                // returned earlier. Work runs on the io scheduler and results arrive on the main
                // thread.
                Single courseSource = Single.zip(courseSlots, slots -> new ArrayList(Arrays.asList(slots))).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
                // Success goes to an AttendanceCallback with kind 8 and failure to one with kind
                // 9. The subscription is kept in the fragment's disposables.
                Disposable consumerPair = courseSource.subscribe(new AttendanceCallback(attendanceCalculatorFragment, 8), new AttendanceCallback(attendanceCalculatorFragment, 9));
                attendanceCalculatorFragment.disposables.add(consumerPair);
                return;
            case 10:
                EventsHubFragment eventsHubFragment = (EventsHubFragment) target;
                EventClub eventClub = (EventClub) arg;
                List clubEvents = (List) value;
                int initialPage = EventsHubFragment.INITIAL_PAGE;
                // Drops the result when the fragment is detached or has no context, so no views or
                // toasts are touched after it leaves the screen.
                if (!eventsHubFragment.isAdded() || eventsHubFragment.getContext() == null) {
                    return;
                }
                eventsHubFragment.swipeRefresh.setRefreshing(false);
                clubEvents.size();
                String clubName = eventClub.name;
                // The whole list replaces allEvents before the filters are reapplied. The toast is
                // an extra notice only for an empty list; the filters run either way.
                eventsHubFragment.allEvents = clubEvents;
                eventsHubFragment.applyFilters();
                if (clubEvents.isEmpty()) {
                    Toast.makeText(eventsHubFragment.getContext(), "No events for " + eventClub.name, Toast.LENGTH_SHORT).show();
                    return;
                }
                return;
            case 11:
                HostelFragment hostelInfoFragment = (HostelFragment) target;
                List menuItems = (List) arg;
                HostelDataHelper.MenuEntry fetchedItem = (HostelDataHelper.MenuEntry) value;
                int maxItems = HostelFragment.INIT;
                if (hostelInfoFragment.isAdded()) {
                    // Copies the five menu fields into a new entry, so the shown list never holds
                    // the fetched object itself.
                    HostelDataHelper.MenuEntry itemCopy = new HostelDataHelper.MenuEntry();
                    itemCopy.day = fetchedItem.day;
                    itemCopy.breakfast = fetchedItem.breakfast;
                    itemCopy.lunch = fetchedItem.lunch;
                    itemCopy.snacks = fetchedItem.snacks;
                    itemCopy.dinner = fetchedItem.dinner;
                    // After clearing, the shared list holds exactly one entry when showMessMenu is
                    // called.
                    menuItems.clear();
                    menuItems.add(itemCopy);
                    hostelInfoFragment.showMessMenu(menuItems);
                    return;
                }
                return;
            case 20:
                VTOPService vtopService = (VTOPService) target;
                List calendarEvents = (List) arg;
                HashMap calendarCache = VTOPService.CALENDAR_CACHE;
                vtopService.getClass();
                // The value here is the Throwable from a failed clear. After logging it, syncing
                // continues with 0 and the captured events, so a failed clear does not stop the
                // calendar sync.
                Log.e("VTOPService", "Error clearing calendar data", (Throwable) value);
                vtopService.syncCalendar(0, calendarEvents);
                return;
            case 21:
                VTOPService syncService = (VTOPService) target;
                Runnable followUp = (Runnable) arg;
                Integer remaining = (Integer) value;
                HashMap serviceCache = VTOPService.CALENDAR_CACHE;
                syncService.getClass();
                // Zero or a negative count finishes the sync. Any positive count, for example 3,
                // runs the follow-up if one was supplied, and otherwise does nothing.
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
                detailedAttendanceActivity.getClass();
                // Maps course id to display title. A title that is null or empty falls back to the
                // course code, so a course with title "" and code "CSE1001" maps to "CSE1001". A
                // later course with the same id overwrites an earlier one.
                HashMap titlesById = new HashMap();
                Iterator iterator = courses.iterator();
                while (iterator.hasNext()) {
                    Course course = (Course) iterator.next();
                    // Null entries in the list are skipped.
                    if (course != null) {
                        String title = course.title;
                        if (title == null || title.isEmpty()) {
                            title = course.code;
                        }
                        titlesById.put(Integer.valueOf(course.id), title);
                        int courseIdExtra = detailedAttendanceActivity.getIntent().getIntExtra("course_id", -1);
                        // -1 means the intent carried no "course_id". The window title changes
                        // only for the matching course, and only when no non-empty title override
                        // was captured.
                        if (courseIdExtra != -1 && course.id == courseIdExtra && (titleOverride == null || titleOverride.isEmpty())) {
                            detailedAttendanceActivity.setTitle("Attendance: " + title);
                        }
                    }
                }
                AttendanceAdapter attendanceAdapter = detailedAttendanceActivity.adapter;
                Map<Integer, String> adapterTitles = attendanceAdapter.courseTitles;
                // Replaces the adapter's title map wholesale and then redraws every row through
                // notifyDataSetChanged.
                adapterTitles.clear();
                adapterTitles.putAll(titlesById);
                attendanceAdapter.notifyDataSetChanged();
                return;
        }
    }

    // then(), kinds 5 and 6 and default: Firebase Remote Config internals (ConfigFetchHandler, ConfigRealtimeHttpClient) merged here by R8; that library is not part of this build

    // displayMessage: Firebase In-App Messaging display internals merged here by R8; that library is not part of this build

    // execute(), kind 2 and default: Google datatransport internals (SQLiteEventStore, client health metrics) merged here by R8; that library is not part of this build

    @Override // reactive.SingleCreator
    public void subscribe(SingleEmitter emitter) {
        int id = this.caseId;
        switch (id) {
            case 15:
                ApiClient statisticsClient = (ApiClient) this.receiver;
                Request request = (Request) this.argument;
                // ApiClient.execute returns a Single that produces the response body as a String.
                Single<String> call = statisticsClient.execute(request);
                if (!emitter.isDisposed()) {
                    // The inner subscription becomes the emitter's disposable, so disposing the
                    // outer Single also disposes the request. Success and error are forwarded
                    // unchanged.
                    emitter.setDisposable(call.subscribe(emitter::onSuccess, emitter::onError));
                    return;
                }
                return;
            default:
                CyrerioClient cyrerioClient = (CyrerioClient) this.receiver;
                String classId = (String) this.argument;
                // Starts from the client's base URL, so scheme, host and port come from there.
                HttpUrl.Builder urlBuilder = cyrerioClient.baseUrl.newBuilder();
                // 21 is the length of the path string
                urlBuilder.encodedPath("/api/attendance/marks");
                // Removes any query already on the base URL before adding the class id.
                // addQueryParameter percent-encodes the value.
                urlBuilder.encodedQuery(null);
                urlBuilder.addQueryParameter("classId", classId);
                HttpUrl url = urlBuilder.build();
                Request.Builder requestBuilder = new Request.Builder();
                requestBuilder.url(url);
                requestBuilder.header("Accept", "application/json");
                // An explicit GET with no body; OkHttp allows a null body only for methods that do
                // not require one.
                requestBuilder.method("GET", null);
                Request marksRequest = requestBuilder.build();
                OkHttpClient httpClient = cyrerioClient.http;
                Call marksCall = httpClient.newCall(marksRequest);
                // The cancellable is set before enqueueing, so disposing the Single cancels an
                // in-flight call.
                emitter.setCancellable(marksCall::cancel);
                if (!emitter.isDisposed()) {
                    // enqueue runs the call asynchronously on OkHttp's dispatcher, and
                    // StatsCallback receives the emitter to report the outcome.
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
        // Each tab branch logs the switch, then reuses a fragment already registered under its tag
        // or creates a new one. Reusing by tag keeps one instance per tab.
        if (menuItem.getItemId() == R.id.item_performance) {
            AnalyticsHelper.logTabSwitch(mainActivity, "Performance");
            tag = "PERFORMANCE_FRAGMENT_TAG";
            fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("PERFORMANCE_FRAGMENT_TAG");
            if (fragment == null) {
                fragment = new MarksFragment();
            }
        } else if (menuItem.getItemId() == R.id.item_gpa_calculator) {
            AnalyticsHelper.logTabSwitch(mainActivity, "GPA Calculator");
            tag = "GPA_CALCULATOR_FRAGMENT_TAG";
            fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("GPA_CALCULATOR_FRAGMENT_TAG");
            if (fragment == null) {
                fragment = new GpaCalculatorFragment();
            }
        } else if (menuItem.getItemId() == R.id.item_hostel_info) {
            AnalyticsHelper.logTabSwitch(mainActivity, "Hostel Info");
            SharedPreferences sharedPreferences = mainActivity.getSharedPreferences("encrypted_prefs", Context.MODE_PRIVATE);
            // The default "" applies when no student type is stored, and that case is treated as
            // not a day scholar.
            if ("day_scholar".equals(sharedPreferences.getString("student_type", ""))) {
                // Day scholars have no hostel tab; fall back to home
                AnalyticsHelper.initAnalytics(mainActivity);
                AnalyticsHelper.analytics.logEvent("day_scholar_hostel_access_attempt", new Bundle());
                fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT_TAG");
                if (fragment == null) {
                    fragment = new HomeFragment();
                }
                // The home item is selected programmatically instead. Returning false keeps the
                // hostel item from being shown as selected, and no transaction is committed in
                // this call.
                mainActivity.bottomBar.setSelectedItemId(R.id.item_home);
                tag = "HOME_FRAGMENT_TAG";
                return false;
            } else {
                tag = "HOSTEL_INFO_FRAGMENT_TAG";
                fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("HOSTEL_INFO_FRAGMENT_TAG");
                if (fragment == null) {
                    fragment = new HostelFragment();
                }
            }
        } else if (menuItem.getItemId() == R.id.item_profile) {
            AnalyticsHelper.logTabSwitch(mainActivity, "Profile");
            // FragmentManager keeps a result until a listener for "syncDataState" is registered,
            // so the profile fragment can pick up the captured bundle even if it is created after
            // this call.
            mainActivity.getSupportFragmentManager().setFragmentResult("syncDataState", syncDataState);
            tag = "PROFILE_FRAGMENT_TAG";
            fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("PROFILE_FRAGMENT_TAG");
            if (fragment == null) {
                fragment = new SettingsFragment();
            }
        } else {
            AnalyticsHelper.logTabSwitch(mainActivity, "Home");
            fragment = mainActivity.getSupportFragmentManager().findFragmentByTag("HOME_FRAGMENT_TAG");
            if (fragment == null) {
                fragment = new HomeFragment();
            }
            tag = "HOME_FRAGMENT_TAG";
        }
        FragmentManager supportFragmentManager = mainActivity.getSupportFragmentManager();
        androidx.fragment.app.FragmentTransaction transaction = supportFragmentManager.beginTransaction();
        // Replacing with the tag is what lets the findFragmentByTag lookups above find the
        // fragment on later selections. commit is asynchronous, and returning true marks the item
        // as selected.
        transaction.replace(R.id.frame_layout_fragment_container, fragment, tag);
        transaction.commit();
        return true;
    }

    public void observeTables(ObservableEmitter emitter) {
        // The receiver is the array of table names to watch, and the argument is the database that
        // owns them.
        String[] tableNames = (String[]) this.receiver;
        RoomDatabase roomDatabase = (RoomDatabase) this.argument;
        Object nothing = RxRoom.NOTHING;
        InvalidationTracker.Observer observer = new InvalidationTracker.Observer(tableNames) {
            @Override
            public void onInvalidated(Set<String> tables) {
                // Only a "something changed" signal is emitted; which tables changed is not passed
                // on.
                emitter.onNext(nothing);
            }
        };
        // The observer is registered only while the emitter is live, and the disposable removes it
        // again, so a disposed stream never leaves an observer behind.
        if (!emitter.isDisposed()) {
            roomDatabase.getInvalidationTracker().addObserver(observer);
            // Removes the observer again once the emitter is disposed
            Disposable removal = Disposable.fromAction(() -> roomDatabase.getInvalidationTracker().removeObserver(observer));
            emitter.setDisposable(removal);
        }
        // The initial signal comes after registration, so a subscriber gets an immediate value and
        // any change after this point is not missed.
        if (!emitter.isDisposed()) {
            emitter.onNext(nothing);
        }
    }

    @Override // functions.ResultMapper
    public Object apply(Object value) {
        switch (this.caseId) {
            case 17:
                StatsRepository statsRepository = (StatsRepository) this.receiver;
                String classId = (String) this.argument;
                ClassStats classStats = (ClassStats) value;
                long fetchedAt = System.currentTimeMillis();
                // The stats are stamped with the current wall-clock time in milliseconds, and the
                // same time is returned in the result.
                StatsCache.Entry cachedStats = new StatsCache.Entry(classStats, fetchedAt);
                // The repository's cache is cast to PrefsStatsCache, and any RuntimeException from
                // that cast or from the save is swallowed.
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
                // The merge starts from the stored marks. Each fetched mark removes every entry
                // with the same key, including a fetched one added earlier, and is then appended.
                // Stored A and B with fetched B' and C give [A, B', C].
                ArrayList mergedMarks = new ArrayList(storedMarks.values());
                for (Object fetched : fetchedMarks) {
                    String markKey = MarksCalculator.markKey((Mark) fetched);
                    mergedMarks.removeIf(stored -> MarksCalculator.markKey((Mark) stored).equals(markKey));
                    mergedMarks.add(fetched);
                }
                // andThen makes the insert start only after the delete completes, so the table
                // ends up holding exactly the merged list.
                return marksDao.deleteMarks().andThen(marksDao.insertMarks(mergedMarks));
            default:
                SpotlightDao spotlightDao = (SpotlightDao) this.receiver;
                Map<String, Spotlight> spotlightsBySignature = (Map) this.argument;
                List<Spotlight> readSpotlights = (List) value;
                spotlightDao.getClass();
                // Only spotlights present in the map are flagged, matched by signature. Read
                // entries whose signature is absent are ignored: with map {s1, s2} and read {s2,
                // s3}, only s2 becomes read.
                for (Spotlight spotlight : readSpotlights) {
                    if (spotlightsBySignature.containsKey(spotlight.signature)) {
                        Objects.requireNonNull(spotlightsBySignature.get(spotlight.signature)).isRead = Boolean.TRUE;
                    }
                }
                // Deletes every spotlight and then inserts the map's values in order, so the
                // stored set is exactly the map.
                return spotlightDao.delete().andThen(spotlightDao.insertAll(new ArrayList(spotlightsBySignature.values())));
        }
    }
}
