/*
 * A single Callable that picks its work from a kind code fixed at construction. Kinds 0-4 were
 * library internals (metadata, Firestore, Remote Config and config cache); kind 3 remains, through
 * the Remote Config stand-in. Kinds 5-8 do app work in place: building a day timetable view, posting a club id to
 * fetch events, splitting attendance hours before the next assessment, and fetching and storing an
 * OD summary. call() casts the stored target and argument to the types each case expects, so a
 * mismatched pair fails with ClassCastException. Every kind above 8, and any negative kind, runs
 * the StudentCC sharing sync branch.
 */
package com.google.firebase.crashlytics.internal.metadata;

import android.content.SharedPreferences;

import androidx.recyclerview.widget.RecyclerView;


import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.OfficialOdRepository;
import com.mitavan.studentcc.models.Attendance;
import com.mitavan.studentcc.models.Course;
import com.mitavan.studentcc.models.EventClub;
import com.mitavan.studentcc.models.Exam;
import com.mitavan.studentcc.models.OfficialOdSummary;
import com.mitavan.studentcc.models.Slot;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.planning.ExamScheduleUtils;
import com.mitavan.studentcc.planning.DayScheduleBuilder;

import app.calendar.EventsFragment;
import com.mitavan.studentcc.models.CalendarEvent;

import org.jsoup.Connection;
import org.jsoup.Jsoup;

import java.io.IOException;
import java.net.URLEncoder;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Callable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.SSLSocketFactory;

import org.json.JSONArray;
import org.json.JSONObject;

import app.sync.HtmlCells;

import consent.ApiClient;
import consent.SharingManager;

public final class a_2
        implements Callable{
    /**
     * Selects the branch in call(). Any value outside 0-8 reaches the default sync branch.
     */
    public final int a;
    /**
     * The receiver of the chosen operation; it is cast to a different type in each case.
     */
    public final Object b;
    /**
     * The operation's input, such as a query, a date, an event or a request, cast to match the
     * kind.
     */
    public final Object c;

    /**
     * The classes of one day of the week (Calendar numbering, 1 = Sunday) from the stored
     * timetable rows: each row's slot for that day, joined through the slots to its course.
     */
    public static List<Timetable.AllData> classesOn(AppDatabase appDatabase, int day) {
        HashMap<Integer, Slot> slotsById = new HashMap<>();
        for (Slot slot : (List<Slot>) appDatabase.coursesDao().getAllSlots().blockingGet()) {
            slotsById.put(slot.id, slot);
        }
        HashMap<Integer, Course> coursesById = new HashMap<>();
        for (Course course : (List<Course>) appDatabase.coursesDao().getCourses().blockingGet()) {
            coursesById.put(course.id, course);
        }
        List<Timetable.AllData> classes = new ArrayList<>();
        for (Timetable row : (List<Timetable>) appDatabase.timetableDao().getAll().blockingGet()) {
            Integer[] days = {row.sunday, row.monday, row.tuesday, row.wednesday, row.thursday, row.friday, row.saturday};
            Slot slot = days[day - 1] == null ? null : slotsById.get(days[day - 1]);
            Course course = slot == null || slot.courseId == null ? null : coursesById.get(slot.courseId);
            if (course == null) continue;
            Timetable.AllData entry = new Timetable.AllData();
            entry.slotId = slot.id;
            entry.startTime = row.startTime;
            entry.endTime = row.endTime;
            entry.courseCode = course.code;
            entry.courseTitle = course.title;
            entry.courseType = course.type;
            entry.venue = course.venue;
            classes.add(entry);
        }
        return classes;
    }

    public a_2(int kind, Object target, Object argument) {
        this.a = kind;
        this.b = target;
        this.c = argument;
    }

    @Override
    public final Object call() throws IOException {
        int position = this.a;
        Object target = this.b;
        Object configuration = this.c;
        switch (position) {
            // kind 0: Firebase Crashlytics UserMetadata internals merged here by R8; that library is not part of this build
            // kind 1: Firebase Firestore internals merged here by R8; that library is not part of this build
            // kind 2: Firebase Firestore internals merged here by R8; that library is not part of this build
            case 3: 
                // Stores the config settings (the stand-in's public setConfigSettingsAsync does
                // what the merged Remote Config lambda did).
                ((FirebaseRemoteConfig)target).setConfigSettingsAsync((FirebaseRemoteConfigSettings)configuration);
                return null;
            // kind 4: Firebase Remote Config internals merged here by R8; that library is not part of this build
            case 5: {
                RecyclerView container = (RecyclerView)target;
                LocalDate selectedDate = (LocalDate)configuration;
                return DayScheduleBuilder.buildDaySchedule(container.getContext().getApplicationContext(), selectedDate);
            }
            case 6: {
                EventsFragment fragment = (EventsFragment)target;
                EventClub event = (EventClub)configuration;
                String name = event.name;
                SSLSocketFactory sslSocketFactory = EventsFragment.createSslSocketFactory();
                String hub = EventsFragment.hubUrl(fragment.requireContext());
                Connection connection = Jsoup.connect(hub + "getByClubId");
                // The request gives up after 15 seconds.
                connection.timeout(15000);
                // Replaces any existing User-Agent, so only one such header is sent.
                connection.header("User-Agent", "Mozilla/5.0 (Linux; Android 10; SM-G975F) AppleWebKit/537.36");
                // Uses the fragment's socket factory for TLS and accepts any content type, so a
                // non-HTML body can still be read.
                connection.sslSocketFactory(sslSocketFactory);
                connection.ignoreContentType(true);
                String id = event.id;
                // The event id is sent as the only form field, "id". A null id is rejected before
                // any request is made.
                connection.data("id", id);
                connection.method(Connection.Method.POST);
                // Runs the request synchronously; the raw body is parsed for the fragment's parser,
                // and its result becomes the value of call().
                Connection.Response response = connection.execute();
                return EventsFragment.parseEvents(Jsoup.parse(response.body()), hub);
            }
            case 7: {
                SharedPreferences sharedPreferences = (SharedPreferences)target;
                AppDatabase appDatabase = (AppDatabase)configuration;
                // A missing cgpa preference reads as 0, so highCgpa stays false.
                float cgpa = sharedPreferences.getFloat("cgpa", 0.0f);
                boolean highCgpa = cgpa >= 9.0f;
                long currentTime = System.currentTimeMillis();
                long customDateMs = sharedPreferences.getLong("cat_lock_custom_date_ms", 0L);
                Calendar calendar = null;
                
                // Check for custom CAT date
                if (customDateMs > currentTime - 86400000L) {
                    // A custom date is used when it lies in the future or less than 24 hours in
                    // the past. For example, a date set for yesterday afternoon still applies this
                    // morning.
                    calendar = Calendar.getInstance();
                    calendar.setTimeInMillis(customDateMs);
                } else {
                    // Otherwise use the next scheduled assessment, then the earliest upcoming CAT/FAT exam
                    try {
                        // Any failure in the assessment lookup is swallowed and leaves calendar
                        // null, so the exam search below takes over.
                        List<CalendarEvent> assessments = (List<CalendarEvent>) appDatabase.calendarEventDao().getAll().blockingGet();
                        ExamScheduleUtils.AssessmentDate assessmentDate = ExamScheduleUtils.findNextAssessment(assessments, Calendar.getInstance());
                        if (assessmentDate != null) calendar = assessmentDate.date;
                    } catch (Exception e) {}

                    if (calendar == null) {
                        try {
                            List<Exam> exams = (List<Exam>) (List) appDatabase.examsDao().getExams().blockingGet();
                            long min = Long.MAX_VALUE;
                            for (Exam exam : exams) {
                                // Only future exams count, and only if the upper-cased title
                                // contains CAT or FAT. The earliest start time among them wins.
                                if (exam.startTime != null && exam.startTime > currentTime && exam.title != null) {
                                    String title = exam.title.toUpperCase(Locale.US);
                                    if ((title.contains("CAT") || title.contains("FAT")) && exam.startTime < min) {
                                        min = exam.startTime;
                                    }
                                }
                            }
                            // Long.MAX_VALUE marks that no exam qualified, in which case calendar
                            // stays null.
                            if (min != Long.MAX_VALUE) {
                                calendar = Calendar.getInstance();
                                try { calendar.setTimeInMillis(min); } catch (Exception e) { /* use now */ }
                            }
                        } catch (Exception e) {}
                    }
                }
                
                HashMap map = new HashMap<>();
                // With no target date the map stays empty, and only the CGPA flag carries
                // information.
                if (calendar != null) {
                    Calendar start = (Calendar) calendar.clone();
                    ExamScheduleUtils.startOfDay(start);
                    // Steps back at least one day to the Wednesday strictly before the target day.
                    // A Friday target moves back two days; a Wednesday target moves back a full
                    // week.
                    do {
                        start.add(Calendar.DAY_OF_YEAR, -1);
                    } while (start.get(Calendar.DAY_OF_WEEK) != Calendar.WEDNESDAY);
                    
                    // The other bound is this time tomorrow, not aligned to midnight. It is passed
                    // to countHoursBetween ahead of start.
                    Calendar end = Calendar.getInstance();
                    end.add(Calendar.DAY_OF_YEAR, 1);
                    
                    // Weekly class count per course code and day
                    HashMap<String, HashMap<Integer, Integer>> countMap = new HashMap<>();
                    // Counts timetable slots for days 1-7 one day at a time; a failed read skips
                    // only that day. Codes are trimmed so they match the trimmed course codes
                    // below.
                    for (int day = 1; day <= 7; ++day) {
                        try {
                            List<Timetable.AllData> slots = classesOn(appDatabase, day);
                            for (Timetable.AllData slot : slots) {
                                String courseCode = slot.courseCode;
                                if (courseCode == null) continue;
                                courseCode = courseCode.trim();
                                HashMap<Integer, Integer> dayMap = countMap.get(courseCode);
                                if (dayMap == null) {
                                    dayMap = new HashMap<>();
                                    countMap.put(courseCode, dayMap);
                                }
                                Integer val = dayMap.get(day);
                                // For example, two slots for the same code on day 3 give that code
                                // the entry {3: 2}.
                                dayMap.put(day, (val == null ? 0 : val) + 1);
                            }
                        } catch (Exception e) {}
                    }
                    
                    // Attendance is indexed by courseId; when ids repeat, the last record wins.
                    HashMap<Object, Attendance> attendanceMap = new HashMap<>();
                    // Unlike the timetable reads, failures here are not caught and propagate out
                    // of call().
                    List<Attendance> records = (List<Attendance>) appDatabase.attendanceDao().getAll().blockingGet();
                    for (Attendance record : records) {
                        attendanceMap.put(record.courseId, record);
                    }
                    
                    List<Course> courses = (List<Course>) appDatabase.coursesDao().getCourses().blockingGet();
                    for (Course course : courses) {
                        Attendance record = attendanceMap.get(course.id);
                        // A course is skipped if it has no attendance record or no code, so the
                        // map only covers courses that have both.
                        if (record == null) continue;
                        String courseCode = course.code;
                        if (courseCode == null) continue;
                        courseCode = courseCode.trim();
                        // countMap.get returns null for a course with no timetable slots, and that
                        // null is passed on unchanged.
                        int hoursBetween = ExamScheduleUtils.countHoursBetween(end, start, countMap.get(courseCode));
                        map.put(courseCode, ExamScheduleUtils.computeHoursSplit(record.attended, record.total, hoursBetween));
                    }
                }
                // The result is positional: index 0 is the Boolean flag and index 1 is the map
                // from course code to hour split.
                return new Object[]{highCgpa, map};
            }
            case 8: {
                OfficialOdRepository cache = (OfficialOdRepository)target;
                OfficialOdRepository.OdRequest request = (OfficialOdRepository.OdRequest)configuration;
                OfficialOdRepository.Selection current = cache.selection.get();
                // Refuses before any network work if the selected account or semester has changed
                // since the request was built.
                if (!request.account.equals(current.account) || !request.semester.equals(current.semester)) {
                    throw new IllegalStateException("Selected account or semester changed");
                }
                // Every form value is URL-encoded as UTF-8, and the trailing x parameter carries
                // the current clock reading.
                String form = "_csrf=" + URLEncoder.encode(request.csrf, "UTF-8") + "&authorizedID="
                        + URLEncoder.encode(request.account, "UTF-8") + "&semesterSubId="
                        + URLEncoder.encode(request.semester, "UTF-8") + "&x=" + cache.clock.getAsLong();
                String cookie = request.cookie;
                String userAgent = request.userAgent;

                // Fetch the OD details page for the selected account and semester
                okhttp3.Request.Builder requestBuilder = new okhttp3.Request.Builder();
                requestBuilder.url("https://vtopcc.vit.ac.in/vtop/searchStudentOdDetails");
                requestBuilder.method("POST", okhttp3.RequestBody.create(okhttp3.MediaType.get("application/x-www-form-urlencoded; charset=UTF-8"), form));
                requestBuilder.header("Cookie", cookie);
                // A null or empty user agent is replaced by a fixed desktop browser string.
                String agent = userAgent == null || userAgent.isEmpty() ? "Mozilla/5.0 (Windows NT 10.0; Win64; x64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/108.0.0.0 Safari/537.36" : userAgent;
                requestBuilder.header("User-Agent", agent);
                requestBuilder.header("Referer", "https://vtopcc.vit.ac.in/vtop/content");
                requestBuilder.header("X-Requested-With", "XMLHttpRequest");
                okhttp3.HttpUrl baseUrl = okhttp3.HttpUrl.parse("https://vtopcc.vit.ac.in/vtop/");
                // Origin is the site root with its trailing slash removed.
                String origin = baseUrl.resolve("/").toString().replaceAll("/$", "");
                requestBuilder.header("Origin", origin);
                requestBuilder.header("Accept", "text/html, */*");
                okhttp3.Request httpRequest = requestBuilder.build();
                okhttp3.OkHttpClient client = cache.client;
                // The call runs synchronously on the repository's shared client.
                okhttp3.Response response = client.newCall(httpRequest).execute();
                String html;
                // A non-success status, a missing body or a read failure all close the response
                // and rethrow the original error; any error from close is attached to it as
                // suppressed.
                try {
                    okhttp3.ResponseBody body;
                    if (!response.isSuccessful() || (body = response.body()) == null) {
                        throw new IOException("OD request failed (HTTP " + response.code() + ")");
                    }
                    html = body.string();
                } catch (Throwable throwable) {
                    try {
                        response.close();
                    } catch (Throwable throwable2) {
                        throwable.addSuppressed(throwable2);
                    }
                    throw throwable;
                }
                // The success path also closes the response, once the body has been read in full
                // as a string.
                response.close();

                // The timestamp is taken after the body is read, so it records when the data
                // arrived.
                long fetchedAt = cache.clock.getAsLong();
                Pattern totalPattern = HtmlCells.totalCountPattern;
                org.jsoup.nodes.Element details = org.jsoup.Jsoup.parse(html).getElementById("Details");
                if (details == null) {
                    throw new IllegalArgumentException("OD Details response is unavailable");
                }
                // Non-breaking spaces become plain spaces so that the total pattern can match
                // across them.
                String detailsText = details.text().replace('\u00a0', ' ');
                Matcher matcher = HtmlCells.totalCountPattern.matcher(detailsText);
                if (!matcher.find()) {
                    throw new IllegalArgumentException("VTOP did not report an OD total");
                }
                // The first match sets the total. Later matches must repeat the same number, or
                // the page is rejected.
                int total = Integer.parseInt(matcher.group(1));
                while (matcher.find()) {
                    if (Integer.parseInt(matcher.group(1)) != total) {
                        throw new IllegalArgumentException("Conflicting VTOP OD totals");
                    }
                }

                // Rows after the header row are read by column name
                ArrayList<OfficialOdSummary.Entry> entries = new ArrayList<>();
                boolean foundHeader = false;
                // Tables are scanned in order, and the scan stops after the first table that has a
                // header row; later tables are ignored.
                for (org.jsoup.nodes.Element table : details.select("table")) {
                    HashMap<String, Integer> columns = new HashMap<>();
                    for (org.jsoup.nodes.Element row : table.select("tr")) {
                        // Only rows of this table are read, not those of a table nested in it
                        // (jsoup puts the rows under a tbody).
                        if (row.closest("table") != table) continue;
                        org.jsoup.select.Elements cells = new org.jsoup.select.Elements();
                        for (org.jsoup.nodes.Element child : row.children()) {
                            if (child.normalName().equals("td") || child.normalName().equals("th")) {
                                cells.add(child);
                            }
                        }
                        HashMap<String, Integer> header = new HashMap<>();
                        for (int col = 0; col < cells.size(); col++) {
                            // Each trimmed, lower-cased cell text is mapped to its column index;
                            // if a heading repeats, the last index is kept.
                            header.put(cells.get(col).text().trim().toLowerCase(Locale.US), col);
                        }
                        // A row that names all six columns becomes the header for the rows after
                        // it. Extra columns are allowed.
                        if (header.keySet().containsAll(Arrays.asList(new String[]{"type", "reason", "basis", "date", "time", "remarks"}))) {
                            columns = header;
                            foundHeader = true;
                            continue;
                        }
                        if (!columns.isEmpty()) {
                            // A data row is kept only if it reaches the rightmost header column.
                            // For example, with remarks at index 5, a row of 5 cells is dropped.
                            int lastColumn = Collections.max(columns.values());
                            if (cells.size() > lastColumn) {
                                entries.add(new OfficialOdSummary.Entry(HtmlCells.cellText(cells, columns, "type"),
                                        HtmlCells.cellText(cells, columns, "reason"), HtmlCells.cellText(cells, columns, "basis"),
                                        HtmlCells.cellText(cells, columns, "date"), HtmlCells.cellText(cells, columns, "time"),
                                        HtmlCells.cellText(cells, columns, "remarks")));
                            }
                        }
                    }
                    if (foundHeader) {
                        break;
                    }
                }
                // A zero total accepts a page with no table. A positive total needs both a header
                // and at least one parsed row.
                if (total > 0 && (!foundHeader || entries.isEmpty())) {
                    throw new IllegalArgumentException("OD details table is unavailable");
                }
                String explanation = "";
                // explanation is the text of the first heading that mentions "od count", or empty
                // if there is none.
                for (org.jsoup.nodes.Element heading : details.select("h1,h2,h3,h4,h5,h6")) {
                    if (heading.text().toLowerCase(Locale.US).contains("od count")) {
                        explanation = heading.text();
                        break;
                    }
                }
                OfficialOdSummary summary = new OfficialOdSummary(total, explanation, fetchedAt, entries);

                // Only store the summary while the same account and semester are still selected
                OfficialOdRepository.Selection latest = cache.selection.get();
                OfficialOdRepository.Store store = cache.store;
                String requestAccount = request.account;
                String requestSemester = request.semester;
                String latestAccount = latest.account;
                String latestSemester = latest.semester;
                boolean committed = false;
                // The selection is checked again under the store lock. Null values count as empty,
                // and both values are trimmed; accounts are compared ignoring case, semesters
                // exactly.
                synchronized (store) {
                    String account = requestAccount == null ? "" : requestAccount.trim();
                    Locale locale = Locale.US;
                    if (account.toUpperCase(locale).equals((latestAccount == null ? "" : latestAccount.trim()).toUpperCase(locale))
                            && (requestSemester == null ? "" : requestSemester.trim()).equals(latestSemester == null ? "" : latestSemester.trim())) {
                        String key = OfficialOdRepository.Store.keyFor(requestAccount, requestSemester);
                        // An empty key skips the write, which then ends in the exception below.
                        if (!key.isEmpty()) {
                            try {
                                JSONArray jSONArray = new JSONArray();
                                for (OfficialOdSummary.Entry entry : summary.entries) {
                                    jSONArray.put(new JSONObject().put("type", (Object)entry.type).put("reason", (Object)entry.reason).put("basis", (Object)entry.basis).put("dates", (Object)entry.dates).put("times", (Object)entry.times).put("remarks", (Object)entry.remarks));
                                }
                                // The stored JSON holds schema 1, the total, the explanation and
                                // the fetch time, plus one object per entry.
                                JSONObject jSONObject = new JSONObject().put("schema", 1).put("total", summary.totalCount).put("explanation", summary.countExplanation).put("fetchedAt", summary.fetchedAtMillis).put("entries", (Object)jSONArray);
                                SharedPreferences.Editor editor = store.prefs.edit();
                                // commit() writes synchronously and reports success. A JSON or
                                // write failure is reported as an IOException.
                                committed = editor.putString(key, jSONObject.toString()).commit();
                            } catch (Exception e) {
                                throw new IOException("Could not store the OD summary", e);
                            }
                            if (!committed) throw new IOException("Could not store the OD summary");
                        }
                    }
                }
                // Every other path that did not commit reports the stale-selection error.
                if (committed) return summary;
                throw new IllegalStateException("OD response belongs to an earlier account or semester");
            }
            default: {
                SharingManager store = (SharingManager)target;
                SharingManager.SharingKey request = (SharingManager.SharingKey)configuration;
                Boolean result;
                // Counted as busy until finished, as SharingManager.buildSyncFlow does.
                store.activeOperations.incrementAndGet();
                store.publishState();
                try {
                    // A sync that completes normally yields FALSE. Without submitting changed totals
                    // it finishes pending removals and uploads what is already queued.
                    store.reconcile(request, false);
                    result = Boolean.FALSE;
                } catch (Throwable throwable) {
                    try {
                        // The converted error is stored on the store before its kind is inspected.
                        // If that step throws, finish() still runs and the new error propagates.
                        store.statusMessage = SharingManager.failureMessage(throwable, store.buildState(request).removalPending);
                        // Walk the cause chain for the first sync failure kind
                        ApiClient.ApiErrorType kind = null;
                        Throwable cause = throwable;
                        while (cause != null) {
                            if (cause instanceof ApiClient.ApiException) {
                                kind = ((ApiClient.ApiException) cause).type;
                                break;
                            }
                            // Stops when a throwable is its own cause, so that case does not loop
                            // forever.
                            if (cause == cause.getCause()) {
                                break;
                            }
                            cause = cause.getCause();
                        }
                        // TRUE only when the first SyncException in the chain is TEMPORARY. A
                        // chain without one gives FALSE.
                        result = kind == ApiClient.ApiErrorType.TEMPORARY;
                    } catch (Throwable throwable2) {
                        store.activeOperations.decrementAndGet();
                        store.publishState();
                        throw throwable2;
                    }
                }
                // The busy count is released exactly once on every path that returns a result.
                store.activeOperations.decrementAndGet();
                store.publishState();
                return result;
            }
        }
    }
}
