/*
 * Routes many unrelated callbacks through one class. Each instance holds a kind, a target and a
 * payload, and every interface method casts target and payload to the types its chosen branch
 * expects. Methods with a switch pick their branch by kind and send any unlisted kind to the
 * default branch, so pairing a kind with the wrong method or wrong object types fails with a
 * ClassCastException when the callback fires. subscribeToPermissions and
 * onNavigationItemSelected ignore kind entirely. The branches cover storage writes, fragment and
 * activity UI updates, HTTP calls wrapped in task emitters, window insets, bottom navigation and
 * remote config task chaining.
 */
package app.callbacks;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentResultListener;
import androidx.room.InvalidationTracker;
import androidx.room.RoomDatabase;
import androidx.room.rxjava3.RxRoom;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationBarView;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AnalyticsHelper;
import com.mitavan.studentcc.helpers.HostelDataHelper;
import com.mitavan.studentcc.helpers.MarksCalculator;
import com.mitavan.studentcc.helpers.OfficialOdRepository;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.interfaces.MarksDao;
import com.mitavan.studentcc.interfaces.SpotlightDao;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.EventClub;
import com.mitavan.studentcc.models.Mark;
import com.mitavan.studentcc.models.OfficialOdSummary;
import com.mitavan.studentcc.models.Spotlight;
import com.mitavan.studentcc.services.VTOPService;
import com.mitavan.studentcc.ui.attendance.DetailedAttendanceActivity;

import app.calendar.ContentFragment;
import app.calendar.EventsFragment;
import app.calendar.GpaCalculatorFragment;
import app.calendar.HomeFragment;
import app.calendar.MarksFragment;
import app.calendar.PagePaddingTransformer;
import app.home.HostelFragment;
import app.home.SettingsFragment;
import app.ui.AttendanceAdapter;

import consent.ApiClient;

import cyrerio.stats.ClassStats;
import cyrerio.stats.CyrerioClient;
import cyrerio.stats.FetchResult;
import cyrerio.stats.StatsCache;
import cyrerio.stats.StatsCallback;
import cyrerio.stats.StatsRepository;

import io.reactivex.rxjava3.core.FlowableEmitter;
import io.reactivex.rxjava3.core.FlowableOnSubscribe;
import io.reactivex.rxjava3.core.SingleEmitter;
import io.reactivex.rxjava3.core.SingleOnSubscribe;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import tk.fenrenix.vtopchennai.R;

public final class CallbackDispatcher implements Continuation, NavigationBarView.OnItemSelectedListener, FragmentResultListener, SingleOnSubscribe, Consumer, Function {
    /**
     * The object the callback acts on; its runtime type depends on both kind and which interface
     * method is invoked.
     */
    public final Object target;
    /**
     * Chooses the branch inside the switching methods; a method treats every kind it does not list
     * as its default case.
     */
    public final int kind;
    /**
     * The second captured value, read together with target; it can be a list, map, string, view,
     * bundle, date or task depending on the branch.
     */
    public final Object payload;

    public CallbackDispatcher(int kind, Object target, Object payload) {
        this.kind = kind;
        this.target = target;
        this.payload = payload;
    }

    // compute(), kind 2: Google datatransport internals merged here by R8; that library is not part of this build
    // compute(), other kinds: Google datatransport internals merged here by R8; that library is not part of this build

    // The kinds follow the current callers (app.calendar.EventsFragment 9, app.calendar.HomeFragment
    // 10, app.ui.ItemAdapter 12 in onFragmentResult, DetailedAttendanceActivity 23), one lower than
    // the generation this class was written against.
    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 8: {
                TextView textView = (TextView) this.target;
                String prefix = (String) this.payload;
                String text = (String) obj;
                // Null or empty text leaves the view's current text in place. For example, prefix
                // "Room" and text "A-101" display as "Room" and "A-101" on two lines.
                if (text != null && !text.isEmpty()) {
                    textView.setText(prefix + "\n" + text);
                }
                break;
            }
            case 9: {
                EventsFragment eventsFragment = (EventsFragment) this.target;
                EventClub club = (EventClub) this.payload;
                List result = (List) obj;
                // Results arriving after the fragment is detached or has lost its context are
                // dropped, and the refresh indicator is left as it was.
                if (eventsFragment.isAdded() && eventsFragment.getContext() != null) {
                    eventsFragment.refreshLayout.setRefreshing(false);
                    result.size();
                    String eventName = club.name;
                    // The list is stored before refreshList runs so the refresh reads the new
                    // events; an empty result still replaces the old list and then shows the
                    // toast.
                    eventsFragment.events = result;
                    eventsFragment.applyFilters();
                    if (result.isEmpty()) {
                        Toast.makeText(eventsFragment.getContext(), "No events for " + club.name, Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            }
            case 12: {
                HostelFragment hostelFragment = (HostelFragment) this.target;
                List list = (List) this.payload;
                HostelDataHelper.MenuEntry record = (HostelDataHelper.MenuEntry) obj;
                if (hostelFragment.isAdded()) {
                    // The incoming record is copied field by field, and the shared payload list is
                    // cleared first, so after this step it holds exactly one record; whoever else
                    // holds that list sees the same change.
                    HostelDataHelper.MenuEntry cloned = new HostelDataHelper.MenuEntry();
                    cloned.day = record.day;
                    cloned.breakfast = record.breakfast;
                    cloned.lunch = record.lunch;
                    cloned.snacks = record.snacks;
                    cloned.dinner = record.dinner;
                    list.clear();
                    list.add(cloned);
                    hostelFragment.showMessMenu(list);
                }
                break;
            }
            case 10: {
                HomeFragment homeFragment = (HomeFragment) this.target;
                OfficialOdRepository odSummaryHelper = (OfficialOdRepository) this.payload;
                // Although this callback receives an error, it still fills slot 1 of the stats
                // adapter from whatever summary the helper holds, and writes nothing if the
                // adapter is null.
                Throwable error = (Throwable) obj;
                homeFragment.getClass();
                OfficialOdSummary summary = odSummaryHelper.readCachedSummary();
                String value = "--/40";
                String label = "OD Classes";
                AttendanceAdapter statsAdapter = homeFragment.adapter;
                if (statsAdapter != null) {
                    if (summary != null) {
                        // With no summary the slot shows "--/40"; otherwise the summary's
                        // totalCount followed by "/40".
                        value = summary.totalCount + "/40";
                    }
                    statsAdapter.setStat(1, value, label);
                }
                break;
            }
            case 21: {
                VTOPService vTOPService = (VTOPService) this.target;
                List events = (List) this.payload;
                Throwable error = (Throwable) obj;
                HashMap cache = VTOPService.cache;
                vTOPService.getClass();
                // After logging the error, clearCalendar is called with 0 and the captured events
                // list.
                Log.e("VTOPService", "Error clearing calendar data", error);
                vTOPService.clearCalendar(0, events);
                break;
            }
            default: {
                DetailedAttendanceActivity detailedAttendanceActivity = (DetailedAttendanceActivity) this.target;
                String titleOverride = (String) this.payload;
                List<Course> list = (List<Course>) obj;
                detailedAttendanceActivity.getClass();
                HashMap titles = new HashMap();
                // Builds a map from course id to display title, skipping null courses; a later
                // course with the same id replaces the earlier one.
                for (Course course : list) {
                    if (course != null) {
                        String codePlaceholder = course.code;
                        String courseTitle = course.title;
                        // An empty or null title falls back to the course code. For example, a
                        // course with id 7, an empty title and code "CSE101", opened with
                        // course_id 7 and no override, titles the screen "Attendance: CSE101".
                        if (courseTitle == null || courseTitle.isEmpty()) {
                            courseTitle = codePlaceholder;
                        }
                        titles.put(course.id, courseTitle);
                        // -1 is the value read when the intent has no course_id extra, and in that
                        // case the title is never changed.
                        int courseId = detailedAttendanceActivity.getIntent().getIntExtra("course_id", -1);
                        if (courseId != -1 && course.id == courseId && (titleOverride == null || titleOverride.isEmpty())) {
                            detailedAttendanceActivity.setTitle("Attendance: " + courseTitle);
                        }
                    }
                }
                // The adapter's items are replaced rather than merged, so courses absent from this
                // list disappear from the display.
                detailedAttendanceActivity.adapter.courseTitles.clear();
                detailedAttendanceActivity.adapter.courseTitles.putAll(titles);
                detailedAttendanceActivity.adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 18: {
                StatsRepository snapshotStore = (StatsRepository) this.target;
                String key = (String) this.payload;
                ClassStats type = (ClassStats) obj;
                // One timestamp is used for both the upload request and the returned result, so
                // the two carry the same time.
                long millis = System.currentTimeMillis();
                StatsCache.Entry request = new StatsCache.Entry(type, millis);
                try {
                    ((cyrerio.stats.PrefsStatsCache) snapshotStore.cache).save(key, request);
                } catch (RuntimeException runtimeException) {
                    // Upload failures are ignored; the fetched snapshot is still returned
                }
                // The result is always marked as coming from the network (source 1; 2 is the
                // cache), whether or not the upload succeeded.
                return FetchResult.cached(type, 1, millis);
            }
            case 19: {
                MarksDao marksDao = (MarksDao) this.target;
                Map marks = (Map) this.payload;
                List grades = (List) obj;
                marksDao.getClass();
                // The stored marks are copied into a new list before the incoming grades are merged
                // in, so the payload map itself is not changed: an incoming mark replaces the
                // stored one with the same MarksCalculator.markKey, the others are appended.
                LinkedHashMap<String, Mark> byKey = new LinkedHashMap<>();
                for (Object stored : marks.values()) {
                    byKey.put(MarksCalculator.markKey((Mark) stored), (Mark) stored);
                }
                for (Object grade : grades) {
                    byKey.put(MarksCalculator.markKey((Mark) grade), (Mark) grade);
                }
                List merged = new ArrayList<>(byKey.values());
                // Deleting everything before inserting leaves the table holding only the merged
                // rows; in the other order the new rows would be wiped.
                return marksDao.deleteMarks().andThen(marksDao.insertMarks(merged));
            }
            default: {
                SpotlightDao spotlightDao = (SpotlightDao) this.target;
                Map<String, Spotlight> result = (Map<String, Spotlight>) this.payload;
                List<Spotlight> spotlights = (List<Spotlight>) obj;
                spotlightDao.getClass();
                // Spotlights in the payload map whose signature matches an item in the incoming
                // list are flagged as read; incoming items with no entry in the map are ignored.
                for (Spotlight spotlight : spotlights) {
                    if (result.containsKey(spotlight.signature)) {
                        Spotlight readSpotlight = result.get(spotlight.signature);
                        Objects.requireNonNull(readSpotlight);
                        readSpotlight.isRead = true;
                    }
                }
                List list = new ArrayList<>(result.values());
                // The whole spotlight table is replaced with the map's values, so the read flags
                // set above are persisted with every entry.
                return spotlightDao.delete().andThen(spotlightDao.insertAll(list));
            }
        }
    }

    @Override
    public final void subscribe(SingleEmitter emitter) {
        switch (this.kind) {
            case 16: {
                // The StudentCC API client runs the request and emits the response body; its
                // status and size checks turn a refused or oversized response into an error.
                ApiClient fetcher = (ApiClient) this.target;
                Request request = (Request) this.payload;
                // The disposable is attached to the emitter before the call starts, so a later
                // disposal reaches the call. The isDisposed check skips the call when the
                // subscriber has already gone away.
                if (!emitter.isDisposed()) {
                    emitter.setDisposable(fetcher.execute(request).subscribe(emitter::onSuccess, emitter::onError));
                }
                break;
            }
            default: {
                CyrerioClient source = (CyrerioClient) this.target;
                String classId = (String) this.payload;
                HttpUrl.Builder builder = source.baseUrl.newBuilder();
                builder.encodedPath("/api/attendance/marks");
                // Clearing the encoded query drops any query carried by the base URL. For classId
                // "42" the request ends with "/api/attendance/marks?classId=42".
                builder.encodedQuery(null);
                builder.addQueryParameter("classId", classId);
                HttpUrl url = builder.build();
                Request.Builder builder2 = new Request.Builder();
                builder2.url(url);
                builder2.header("Accept", "application/json");
                builder2.method("GET", null);
                Request request = builder2.build();
                OkHttpClient client = source.http;
                Call call = client.newCall(request);
                emitter.setCancellable(call::cancel);
                if (!emitter.isDisposed()) {
                    call.enqueue(new StatsCallback(emitter));
                }
            }
        }
    }

    // apply(api, keys): a VTOPService merge through courses.Merger, a class lost from every copy, and
    // constructed nowhere in this tree; not part of this build

    @Override
    public final void onFragmentResult(@NonNull String requestKey, @NonNull Bundle bundle) {
        switch (this.kind) {
            case 12: {
                View view = (View) this.target;
                View progress = (RelativeLayout) this.payload;
                // A bundle without isLoading reads as false, which enables the view and hides the
                // progress layout.
                if (bundle.getBoolean("isLoading")) {
                    view.setEnabled(false);
                    progress.setVisibility(View.VISIBLE);
                    break;
                } else {
                    view.setEnabled(true);
                    progress.setVisibility(View.GONE);
                    break;
                }
            }
            // kind 14: insets of the sharing screen (InsetsFragment, ShareFragment in the other copy), a
            // fragment lost from every copy and constructed nowhere in this tree; not part of this build
            default: {
                ContentFragment infoContentFragment = (ContentFragment) this.target;
                View view = (View) this.payload;
                infoContentFragment.getClass();
                int left = bundle.getInt("systemWindowInsetLeft");
                int top = bundle.getInt("systemWindowInsetTop");
                int right = bundle.getInt("systemWindowInsetRight");
                int bottom = bundle.getInt("systemWindowInsetBottom");
                float density = infoContentFragment.getResources().getDisplayMetrics().density;
                view.setPaddingRelative(left, top, right, 0);
                infoContentFragment.viewPager.setPaddingRelative(left, 0, right, 0);
                // Here the bottom inset is not applied as padding; it goes with the density to a
                // PagePaddingTransformer set on the pager.
                infoContentFragment.viewPager.setPageTransformer(new PagePaddingTransformer(density, bottom));
            }
        }
    }

    // displayMessage: Firebase In-App Messaging display internals merged here by R8; that library is not part of this build

    // Room's table-invalidation flowable (RxRoom.createFlowable): target holds the table names,
    // payload the database.
    public final void subscribeToPermissions(FlowableEmitter emitter) {
        String[] permissions = (String[]) this.target;
        RoomDatabase helper = (RoomDatabase) this.payload;
        Object results = RxRoom.NOTHING;
        // The request is registered with the tracker only while the emitter is still live, so a
        // request for an already disposed emitter never enters the tracker.
        InvalidationTracker.Observer request = new InvalidationTracker.Observer(permissions) {
            @Override
            public void onInvalidated(@NonNull Set<String> tables) {
                if (!emitter.isCancelled()) {
                    emitter.onNext(results);
                }
            }
        };
        if (!emitter.isCancelled()) {
            helper.getInvalidationTracker().addObserver(request);
            // Unregister the request once the emitter is disposed
            emitter.setDisposable(Disposable.fromAction(() -> helper.getInvalidationTracker().removeObserver(request)));
        }
        // After registering, a single RxRoom.NOTHING is emitted at once as the first value,
        // again only if the emitter is still live.
        if (!emitter.isCancelled()) {
            emitter.onNext(results);
        }
    }

    @Override
    public final boolean onNavigationItemSelected(MenuItem menuItem) {
        MainActivity mainActivity = (MainActivity) this.target;
        Bundle bundle = (Bundle) this.payload;
        int init = MainActivity.INIT;
        FragmentManager fm = mainActivity.getSupportFragmentManager();
        fm.executePendingTransactions();
        // When the back stack holds any entry, I(1) is called on the fragment manager before the
        // tab is switched.
        if (fm.getBackStackEntryCount() > 0) {
            mainActivity.getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
        Fragment selectedFragment = null;
        String fragmentTag = null;
        if (menuItem.getItemId() == R.id.item_performance) {
            AnalyticsHelper.logTabSwitch(mainActivity, "Performance");
            fragmentTag = "PERFORMANCE_FRAGMENT_TAG";
            // Each tab first looks up an existing fragment by its tag and creates a new one only
            // when none is found, so a fragment already known to the manager under that tag is
            // reused.
            selectedFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (selectedFragment == null) {
                selectedFragment = new MarksFragment();
            }
        } else if (menuItem.getItemId() == R.id.item_gpa_calculator) {
            AnalyticsHelper.logTabSwitch(mainActivity, "GPA Calculator");
            fragmentTag = "GPA_CALCULATOR_FRAGMENT_TAG";
            selectedFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (selectedFragment == null) {
                selectedFragment = new GpaCalculatorFragment();
            }
        } else if (menuItem.getItemId() == R.id.item_hostel_info) {
            AnalyticsHelper.logTabSwitch(mainActivity, "Hostel Info");
            SharedPreferences prefs = AppHelper.getCredentialPrefs(mainActivity);
            // Without preferences the student type reads as empty, which is treated like any other
            // non-day-scholar value and opens the hostel tab.
            String studentType = prefs != null ? prefs.getString("student_type", "") : "";
            if ("day_scholar".equals(studentType)) {
                // Day scholars have no hostel info; fall back to the home tab
                Bundle params = new Bundle();
                // Analytics is initialized lazily here because this path logs directly through the
                // static instance rather than through logTabSwitch.
                if (AnalyticsHelper.analytics == null) {
                    AnalyticsHelper.initAnalytics(mainActivity);
                }
                AnalyticsHelper.analytics.logEvent("day_scholar_hostel_access_attempt", params);
                // Selecting Home shows the home tab; false leaves Home selected, not the tapped item.
                mainActivity.bottomBar.setSelectedItemId(R.id.item_home);
                return false;
            } else {
                fragmentTag = "HOSTEL_INFO_FRAGMENT_TAG";
                selectedFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (selectedFragment == null) {
                    selectedFragment = new HostelFragment();
                }
            }
        } else if (menuItem.getItemId() == R.id.item_profile) {
            AnalyticsHelper.logTabSwitch(mainActivity, "Profile");
            // The payload bundle is handed to the fragment manager under the key "syncDataState"
            // before the profile tab is shown.
            mainActivity.getSupportFragmentManager().setFragmentResult("syncDataState", bundle);
            fragmentTag = "PROFILE_FRAGMENT_TAG";
            selectedFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (selectedFragment == null) {
                selectedFragment = new SettingsFragment();
            }
        } else {
            AnalyticsHelper.logTabSwitch(mainActivity, "Home");
            fragmentTag = "HOME_FRAGMENT_TAG";
            selectedFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
            if (selectedFragment == null) {
                selectedFragment = new HomeFragment();
            }
        }
        androidx.fragment.app.FragmentTransaction transaction = mainActivity.getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.frame_layout_fragment_container, selectedFragment, fragmentTag);
        transaction.commit();
        // Returns true, so the tapped item is shown as selected.
        return true;
    }

    @Override
    public final Object then(Task task) {
        // kind 5: Firebase Remote Config internals (ConfigFetchHandler) merged here by R8; that library is not part of this build
        // other kinds but 6: Firebase Remote Config internals (ConfigRealtimeHttpClient) merged here by R8; that library is not part of this build
        // Kind 6: fetch now, whatever the minimum interval (Remote Config's fetch with the custom
        // headers in payload, through the stand-in's public fetch).
        FirebaseRemoteConfig configFetchHandler = (FirebaseRemoteConfig) this.target;
        return configFetchHandler.fetch(0L);
    }
}
