/*
 * Routes many unrelated callbacks through one class. Each instance holds a kind, a target and a
 * payload, and every interface method casts target and payload to the types its chosen branch
 * expects. Methods with a switch pick their branch by kind and send any unlisted kind to the
 * default branch, so pairing a kind with the wrong method or wrong object types fails with a
 * ClassCastException when the callback fires. combine, displayMessage, subscribeToPermissions and
 * onNavigationItemSelected ignore kind entirely. The branches cover storage writes, fragment and
 * activity UI updates, HTTP calls wrapped in task emitters, window insets, bottom navigation and
 * remote config task chaining.
 */
package app.callbacks;

import utils.ReleaseInfoUtils;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.z_2;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.android.material.navigation.NavigationBarView;
import com.google.crypto.tink.shaded.protobuf.T_2;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay;
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks;
import com.google.firebase.inappmessaging.model.InAppMessage;
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;
import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AnalyticsHelper;
import com.mitavan.studentcc.helpers.AttendanceHelper;
import com.mitavan.studentcc.helpers.OdSummaryHelper;
import com.mitavan.studentcc.helpers.PreferencesHelper;
import com.mitavan.studentcc.interfaces.MarksDao;
import com.mitavan.studentcc.interfaces.SpotlightDao;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.EventClub;
import com.mitavan.studentcc.models.OfficialOdSummary;
import com.mitavan.studentcc.models.Spotlight;
import com.mitavan.studentcc.services.VTOPService;
import com.mitavan.studentcc.ui.attendance.DetailedAttendanceActivity;

import app.ui.screens.StatsAdapter;

import app.home.BottomInsetTransformer;
import app.home.EventsFragment;
import app.calendar.GpaCalculatorFragment;
import app.calendar.HomeFragment;
import app.home.HostelFragment;
import app.home.InfoContentFragment;
import app.home.InsetsFragment;
import app.calendar.MarksFragment;
import app.home.MultiCallback;
import app.home.SettingsFragment;

import functions.Combiner;
import functions.ResultConsumer;
import functions.ResultMapper;

import remote.CallbackAdapter;
import remote.RemoteFetcher;

import disposables.Emitters;
import disposables.Wrapper;

import snapshots.AttendanceListener;
import snapshots.AttendanceSource;
import snapshots.Snapshot;
import snapshots.SnapshotApi;
import snapshots.SnapshotRequest;
import snapshots.SnapshotResult;
import snapshots.SnapshotStore;

import web.WebCall;
import web.WebClient;
import web.WebRequest;
import web.WebUrl;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import storage.LocalDatabase;

import reactive.Subscribable;

import actions.Runner;

import watchers.Cleanup;
import watchers.PermissionRequest;
import watchers.Results;

import courses.Merger;

import emitters.ValueSource;

import adapters.CourseAdapter;

import sources.TaskSource;

import transport.LogEventDropped;

import upload.EventSink;

import sync.ComputeJob;

import tk.fenrenix.vtopchennai.R;

public final class CallbackDispatcher implements ComputeJob.Callback, FirebaseInAppMessagingDisplay, Continuation, NavigationBarView.OnItemSelectedListener, Combiner, z_2, Subscribable, ResultConsumer, ResultMapper {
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

    @Override
    public final Object compute() {
        // Kind 2 saves the payload iterable through the sink's store; every other kind reports
        // dropped events from the payload map. Both paths return null.
        switch (this.kind) {
            case 2: {
                Iterable iterable = (Iterable) this.payload;
                EventSink sink = (EventSink) this.target;
                sink.store.save(iterable);
                break;
            }
            default:
                Map map = (Map) this.payload;
                EventSink sink = (EventSink) this.target;
                sink.getClass();
                // Each map value is an Integer count that is widened to long and logged against
                // its String key. For example, an entry with value 3 gives one logDropped call
                // with count 3.
                for (Map.Entry entry : (Set<Map.Entry>) map.entrySet()) {
                    long count = ((Integer) entry.getValue()).intValue();
                    sink.logger.logDropped(count, LogEventDropped.Reason.INVALID_PAYLOD, (String) entry.getKey());
                }
        }
        return null;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 9: {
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
            case 10: {
                EventsFragment eventsFragment = (EventsFragment) this.target;
                EventClub club = (EventClub) this.payload;
                List result = (List) obj;
                int init = EventsFragment.INIT;
                // Results arriving after the fragment is detached or has lost its context are
                // dropped, and the refresh indicator is left as it was.
                if (eventsFragment.isAdded() && eventsFragment.getContext() != null) {
                    eventsFragment.swipeRefresh.setRefreshing(false);
                    result.size();
                    String eventName = club.name;
                    // The list is stored before refreshList runs so the refresh reads the new
                    // events; an empty result still replaces the old list and then shows the
                    // toast.
                    eventsFragment.events = result;
                    eventsFragment.refreshList();
                    if (result.isEmpty()) {
                        Toast.makeText(eventsFragment.getContext(), "No events for " + club.name, 0).show();
                    }
                }
                break;
            }
            case 12: {
                HostelFragment hostelFragment = (HostelFragment) this.target;
                List list = (List) this.payload;
                AttendanceHelper.AttendanceRecord record = (AttendanceHelper.AttendanceRecord) obj;
                int init = HostelFragment.INIT;
                if (hostelFragment.isAdded()) {
                    // The incoming record is copied field by field, and the shared payload list is
                    // cleared first, so after this step it holds exactly one record; whoever else
                    // holds that list sees the same change.
                    AttendanceHelper.AttendanceRecord cloned = new AttendanceHelper.AttendanceRecord();
                    cloned.title = record.title;
                    cloned.subtitle = record.subtitle;
                    cloned.detail = record.detail;
                    cloned.status = record.status;
                    cloned.note = record.note;
                    list.clear();
                    list.add(cloned);
                    hostelFragment.showRecords(list);
                }
                break;
            }
            case 11: {
                HomeFragment homeFragment = (HomeFragment) this.target;
                OdSummaryHelper odSummaryHelper = (OdSummaryHelper) this.payload;
                // Although this callback receives an error, it still fills slot 1 of the stats
                // adapter from whatever summary the helper holds, and writes nothing if the
                // adapter is null.
                Throwable error = (Throwable) obj;
                int init = HomeFragment.ZERO;
                homeFragment.getClass();
                OfficialOdSummary summary = odSummaryHelper.getSummary();
                String value = "--/40";
                String label = "OD Classes";
                StatsAdapter statsAdapter = homeFragment.statsAdapter;
                if (statsAdapter != null) {
                    if (summary != null) {
                        // With no summary the slot shows "--/40"; otherwise the value is built by
                        // T_2.m from the summary's totalCount and "/40".
                        value = T_2.m(new StringBuilder(), summary.totalCount, "/40");
                    }
                    statsAdapter.update(1, value, label);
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
                int requestCode = DetailedAttendanceActivity.REQUEST_CODE;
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
                CourseAdapter courseAdapter = detailedAttendanceActivity.adapter;
                // The adapter's items are replaced rather than merged, so courses absent from this
                // list disappear from the display.
                courseAdapter.items.clear();
                courseAdapter.items.putAll(titles);
                courseAdapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public final Object apply(Object obj) {
        switch (this.kind) {
            case 18: {
                SnapshotStore snapshotStore = (SnapshotStore) this.target;
                String key = (String) this.payload;
                Snapshot type = (Snapshot) obj;
                ((MultiCallback) snapshotStore.callback).getClass();
                // One timestamp is used for both the upload request and the returned result, so
                // the two carry the same time.
                long millis = System.currentTimeMillis();
                SnapshotRequest.Builder request = new SnapshotRequest.Builder(type, millis);
                try {
                    ((SnapshotApi) snapshotStore.api).upload(key, request);
                } catch (RuntimeException runtimeException) {
                    // Upload failures are ignored; the fetched snapshot is still returned
                }
                // The result is always marked as coming from the network, whether or not the
                // upload succeeded.
                return SnapshotResult.of(type, SnapshotResult.Source.NETWORK, millis);
            }
            case 19: {
                MarksDao marksDao = (MarksDao) this.target;
                Map marks = (Map) this.payload;
                List grades = (List) obj;
                marksDao.getClass();
                // The stored marks are copied into a new list before ReleaseInfoUtils.merge runs
                // with the incoming grades, so the payload map itself is not passed to merge.
                List merged = new ArrayList<>(marks.values());
                ReleaseInfoUtils.merge(merged, grades, null, null);
                // Deleting everything before inserting leaves the table holding only the merged
                // rows; in the other order the new rows would be wiped.
                return marksDao.deleteAll().andThen(marksDao.insertAll(merged));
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
    public final void subscribe(TaskSource.TaskEmitter emitter) {
        switch (this.kind) {
            case 16: {
                RemoteFetcher fetcher = (RemoteFetcher) this.target;
                WebRequest request = (WebRequest) this.payload;
                WebClient client = fetcher.client;
                client.getClass();
                WebCall call = WebCall.newCall(client, request, false);
                CallbackAdapter dispose = new CallbackAdapter(call, 0);
                // The disposable is attached to the emitter before the call is enqueued, so a
                // later disposal reaches the call's adapter. The isDisposed check skips enqueueing
                // when the subscriber has already gone away.
                Wrapper wrapper = new Wrapper(dispose);
                Emitters.attach(emitter, wrapper);
                if (!emitter.isDisposed()) {
                    call.enqueue(new RemoteFetcher.ResponseCallback(emitter));
                }
                break;
            }
            default: {
                AttendanceSource source = (AttendanceSource) this.target;
                String classId = (String) this.payload;
                WebUrl.Builder builder = source.baseUrl.newBuilder();
                // 21 is the length of the endpoint path
                builder.resolvePath(0, 21, "/api/attendance/marks");
                // Clearing the encoded query drops any query carried by the base URL. For classId
                // "42" the request ends with "/api/attendance/marks?classId=42".
                builder.encodedQuery = null;
                builder.addQueryParameter("classId", classId);
                WebUrl url = builder.build();
                WebRequest.Builder builder2 = new WebRequest.Builder();
                builder2.url(url);
                builder2.headers.set("Accept", "application/json");
                builder2.method("GET", null);
                WebRequest request = builder2.build();
                WebClient client = source.client;
                client.getClass();
                WebCall call = WebCall.newCall(client, request, false);
                CallbackAdapter dispose = new CallbackAdapter(call, 1);
                Wrapper wrapper = new Wrapper(dispose);
                Emitters.attach(emitter, wrapper);
                if (!emitter.isDisposed()) {
                    call.enqueue(new AttendanceListener(emitter));
                }
            }
        }
    }

    @Override
    public final Object combine(Object api, Object keys) {
        VTOPService service = (VTOPService) this.target;
        String key = (String) this.payload;
        // Both raw lists are kept on the service before merging, so it holds the inputs as well as
        // the merged result that is returned.
        service.apiResults = (List) api;
        service.keyResults = (List) keys;
        return Merger.merge((List) api, (List) keys, key);
    }

    @Override
    public final void d(Bundle bundle, String requestKey) {
        switch (this.kind) {
            case 13: {
                View view = (View) this.target;
                View progress = (RelativeLayout) this.payload;
                int init = SettingsFragment.INIT;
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
            case 14: {
                InsetsFragment insetsFragment = (InsetsFragment) this.target;
                View view = (View) this.payload;
                int init = InsetsFragment.INIT;
                insetsFragment.getClass();
                // Missing inset keys read as 0. Only the header view receives the top inset, while
                // the content receives the bottom one.
                int left = bundle.getInt("systemWindowInsetLeft");
                int top = bundle.getInt("systemWindowInsetTop");
                int right = bundle.getInt("systemWindowInsetRight");
                int bottom = bundle.getInt("systemWindowInsetBottom");
                float density = insetsFragment.getResources().getDisplayMetrics().density;
                view.setPaddingRelative(left, top, right, 0);
                // Bottom padding adds 20 density-scaled units to the bottom inset. For example,
                // density 2.0 and inset 48 give 88 pixels.
                insetsFragment.content.setPaddingRelative(left, 0, right, (int) (density * 20.0f + bottom));
                break;
            }
            default: {
                InfoContentFragment infoContentFragment = (InfoContentFragment) this.target;
                View view = (View) this.payload;
                int init = InfoContentFragment.INIT;
                infoContentFragment.getClass();
                int left = bundle.getInt("systemWindowInsetLeft");
                int top = bundle.getInt("systemWindowInsetTop");
                int right = bundle.getInt("systemWindowInsetRight");
                int bottom = bundle.getInt("systemWindowInsetBottom");
                float density = infoContentFragment.getResources().getDisplayMetrics().density;
                view.setPaddingRelative(left, top, right, 0);
                infoContentFragment.viewPager.setPaddingRelative(left, 0, right, 0);
                // Here the bottom inset is not applied as padding; it goes with the density to a
                // BottomInsetTransformer set on the pager.
                infoContentFragment.viewPager.setPageTransformer(new BottomInsetTransformer(density, bottom));
            }
        }
    }

    @Override
    public final void displayMessage(InAppMessage message, FirebaseInAppMessagingDisplayCallbacks callbacks) {
        // Forwards to the display's static a with the activity held in payload; kind is not
        // consulted.
        com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay.a(
                (com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay) this.target,
                (Activity) this.payload, message, callbacks);
    }

    public final void subscribeToPermissions(ValueSource.PermissionEmitter emitter) {
        String[] permissions = (String[]) this.target;
        LocalDatabase helper = (LocalDatabase) this.payload;
        Object results = Results.INSTANCE;
        // The request is registered with the tracker only while the emitter is still live, so a
        // request for an already disposed emitter never enters the tracker.
        PermissionRequest request = new PermissionRequest(permissions, emitter);
        Wrapper disposable = emitter.disposable;
        if (!disposable.isDisposed()) {
            helper.tracker.register(request);
            // Unregister the request once the emitter is disposed
            Cleanup cleanup = new Cleanup(0, helper, request);
            Runner runner = new Runner(cleanup, 0);
            Emitters.attach(disposable, runner);
        }
        // After registering, a single Results.INSTANCE is emitted at once as the first value,
        // again only if the emitter is still live.
        if (!disposable.isDisposed()) {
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
            SharedPreferences prefs = PreferencesHelper.getEncryptedPrefs(mainActivity);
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
                fragmentTag = "HOME_FRAGMENT_TAG";
                selectedFragment = mainActivity.getSupportFragmentManager().findFragmentByTag(fragmentTag);
                if (selectedFragment == null) {
                    selectedFragment = new HomeFragment();
                }
                mainActivity.bottomBar.setSelectedItemId(R.id.item_home);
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
        // Always returns true, so the tapped item is shown as selected even when the hostel tab
        // was redirected to home.
        return true;
    }

    @Override
    public final Object then(Task task) {
        switch (this.kind) {
            case 5: {
                ConfigFetchHandler configFetchHandler = (ConfigFetchHandler) this.target;
                // Kinds 5 and 6 pass a Date or a Map payload to ConfigFetchHandler's static
                // helpers; every other kind passes the payload task to ConfigRealtimeHttpClient.a
                // together with the completed task.
                return ConfigFetchHandler.c(configFetchHandler, (Date) this.payload, task);
            }
            case 6: {
                ConfigFetchHandler configFetchHandler = (ConfigFetchHandler) this.target;
                return ConfigFetchHandler.d(configFetchHandler, (Map) this.payload, task);
            }
            default: {
                ConfigRealtimeHttpClient configRealtimeHttpClient = (ConfigRealtimeHttpClient) this.target;
                return ConfigRealtimeHttpClient.a(configRealtimeHttpClient, (Task) this.payload, task);
            }
        }
    }
}
