package com.mitavan.studentcc.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.mitavan.studentcc.interfaces.LaundryScheduleDao;
import com.mitavan.studentcc.interfaces.MessMenuDao;
import com.mitavan.studentcc.models.LaundrySchedule;
import com.mitavan.studentcc.models.MessMenu;

import io.reactivex.rxjava3.core.Flowable;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Hostel repository, one per process: the mess menus and the laundry schedule. Both are kept in
 * the database (MessMenuDao, LaundryScheduleDao) and refreshed from the hostel data document
 * published with the app's releases (the same place as about.json; the preference
 * "hostel_data_url" points it elsewhere). The document holds
 * {"menus": {"M-V": {"list": [{"Day", "Breakfast", "Lunch", "Snacks", "Dinner"}, ...]}, ...},
 * "laundry": {"A": [{"date": "5", "room": "101-150"}, ...], ...}}: menus are keyed by a gender
 * prefix (M- or W-) plus the mess type code, laundry by block, and a laundry date is a day of the
 * month. AppHelper.clearAllAppData drops the instance and empties its caches at logout.
 */
public final class HostelDataHelper {
    public static final String DEFAULT_DATA_URL =
            "https://github.com/example-owner/StudentCC/releases/latest/download/hostel_data.json";

    public static HostelDataHelper instance;

    public final Context context;
    /** Refresh work runs here one job at a time, so the database never sees two writers. */
    public final ExecutorService executor = Executors.newSingleThreadExecutor();
    /** The last hostel data document, by URL. */
    public final Map<String, JSONObject> cache = new ConcurrentHashMap<>();
    /** Keys ("menu:M-V", "laundry:A") whose refresh is queued, so a key is queued once. */
    public final Map<String, Boolean> requests = new ConcurrentHashMap<>();
    /** ETag of the cached document: the next fetch asks only for a changed one. */
    public volatile String sessionToken;
    /** The signed-in student's hostel profile, read once from the credential store. */
    public volatile Map<String, String> userCache;
    public volatile Listener listener;
    public final LaundryScheduleDao laundryDao;
    public final MessMenuDao messMenuDao;
    /** Menus of the last document, keyed as described above. */
    public final HashMap<String, JSONObject> messMenus = new HashMap<>();
    public final HashMap<String, JSONObject> menuByKey = messMenus;
    public final Repository repository;

    /** Told on the main thread after a refresh stored new data. */
    public interface Listener {
        void onHostelDataChanged();
    }

    /** One day's menu. */
    public static final class MenuEntry {
        public String day;
        public String breakfast;
        public String lunch;
        public String snacks;
        public String dinner;
    }

    /** One laundry day: the date (a day of the month) and the room or room range. */
    public static final class LaundryItem {
        public String date;
        public String room;
    }

    /** Database queries of the hostel screen. */
    public static final class Repository {
        public final MessMenuDao messMenuDao;
        public final LaundryScheduleDao laundryDao;

        public Repository(MessMenuDao messMenuDao, LaundryScheduleDao laundryDao) {
            this.messMenuDao = messMenuDao;
            this.laundryDao = laundryDao;
        }

        /** The next laundry day of this block and room after day (a day of the month). */
        public Flowable<List<LaundrySchedule>> getLaundrySchedule(int day, String block, String room) {
            return laundryDao.getNextByBlockAndRoom(day, block, room);
        }

        /** Today's laundry entries of this block and room; empty when today is not a laundry day. */
        public Flowable<List<LaundrySchedule>> getTodayLaundry(String block, String room) {
            return laundryDao.getByBlockDateAndRoom(block,
                    String.valueOf(Calendar.getInstance().get(Calendar.DAY_OF_MONTH)), room);
        }

        /** The week's menus of one menu key (see menuKey), mapped to MenuEntry. */
        public Single<List<MenuEntry>> getMessMenus(String menuKey) {
            return ((Single<List<MessMenu>>) messMenuDao.getByMessType(menuKey)).map(list -> (List<MenuEntry>) mapList(list));
        }

        /** One day's menu of one menu key; errors are logged before they reach the caller. */
        public Single<MenuEntry> getMessMenu(String menuKey, String day) {
            return ((Single<MessMenu>) messMenuDao.getByMessTypeAndDay(menuKey, day))
                    .map(menu -> (MenuEntry) new MenuMapper(null, 1).apply(menu))
                    .doOnError(error -> Log.e("HostelDataHelper", "Error getting mess menu for " + menuKey
                            + " from database for " + day, error));
        }
    }

    public HostelDataHelper(Context context) {
        this.context = context.getApplicationContext();
        AppDatabase database = AppDatabase.getInstance(this.context);
        laundryDao = database.laundryScheduleDao();
        messMenuDao = database.messMenuDao();
        repository = new Repository(messMenuDao, laundryDao);
    }

    public static synchronized HostelDataHelper getInstance(Context context) {
        if (instance == null) {
            instance = new HostelDataHelper(context);
        }
        return instance;
    }

    /** "M-" for "male", "W-" for any other gender, then the mess type code ("V", "N", "S", "O"). */
    public static String menuKey(String gender, String messType) {
        return ("male".equals(gender) ? "M-" : "W-") + messType;
    }

    /**
     * Maps database rows for the screen: MessMenu rows become MenuEntry items and LaundrySchedule
     * rows LaundryItem items; other elements are dropped.
     */
    public static List mapList(List list) {
        ArrayList<Object> mapped = new ArrayList<>();
        if (list == null) return mapped;
        for (Object row : list) {
            if (row instanceof MessMenu) {
                MessMenu menu = (MessMenu) row;
                MenuEntry entry = new MenuEntry();
                entry.day = menu.getDay();
                entry.breakfast = menu.getBreakfast();
                entry.lunch = menu.getLunch();
                entry.snacks = menu.getSnacks();
                entry.dinner = menu.getDinner();
                mapped.add(entry);
            } else if (row instanceof LaundrySchedule) {
                LaundrySchedule schedule = (LaundrySchedule) row;
                LaundryItem item = new LaundryItem();
                item.date = schedule.date;
                item.room = schedule.roomNumber;
                mapped.add(item);
            }
        }
        return mapped;
    }

    /** The hostel profile stored at sign-in (credential store, else the plain preferences). */
    public Map<String, String> profile() {
        Map<String, String> profile = userCache;
        if (profile == null) {
            SharedPreferences prefs = AppHelper.getCredentialPrefs(context);
            if (prefs == null) prefs = AppHelper.getAppPrefs(context);
            profile = new HashMap<>();
            for (String key : new String[]{"student_type", "gender", "hostel_block", "mess_type", "room_number"}) {
                profile.put(key, prefs.getString(key, ""));
            }
            userCache = profile;
        }
        return profile;
    }

    /**
     * Queues a refresh of the student's menus and laundry schedule: the document is fetched once
     * and both parts are stored. Keys already queued are not queued again.
     */
    public void refreshData() {
        userCache = null;
        Map<String, String> profile = profile();
        String gender = profile.get("gender");
        String messType = profile.get("mess_type");
        String block = profile.get("hostel_block");
        if (messType != null && !messType.isEmpty()) queue("menu:", menuKey(gender, messType), 0);
        if (block != null && !block.isEmpty()) queue("laundry:", block, 1);
    }

    public void queue(String prefix, String key, int mode) {
        if (requests.putIfAbsent(prefix + key, Boolean.TRUE) == null) {
            executor.execute(new DeferredAction(this, key, mode));
        }
    }

    /** Stores the menus of one menu key from the hostel data document. */
    public void runPrimaryAction(String menuKey) {
        try {
            JSONObject data = fetchData();
            JSONObject menus = data.optJSONObject("menus");
            if (menus == null) return;
            synchronized (messMenus) {
                messMenus.clear();
                Iterator<String> keys = menus.keys();
                while (keys.hasNext()) {
                    String key = keys.next();
                    JSONObject menu = menus.optJSONObject(key);
                    if (menu != null) messMenus.put(key, menu);
                }
            }
            JSONObject menu = menus.optJSONObject(menuKey);
            JSONArray days = menu == null ? null : menu.optJSONArray("list");
            if (days == null) return;
            ArrayList<MessMenu> rows = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.optJSONObject(i);
                if (day == null) continue;
                MessMenu row = new MessMenu(menuKey, day.optString("Day", ""), day.optString("Breakfast", ""),
                        day.optString("Lunch", ""), day.optString("Snacks", ""), day.optString("Dinner", ""));
                row.lastUpdated = System.currentTimeMillis();
                rows.add(row);
            }
            messMenuDao.deleteByMessType(menuKey).andThen(messMenuDao.insertAll(rows)).blockingAwait();
            notifyListener();
        } catch (Exception e) {
            Log.e("HostelDataHelper", "Error refreshing mess menu for " + menuKey, e);
        } finally {
            requests.remove("menu:" + menuKey);
        }
    }

    /** Stores the laundry schedule of one block from the hostel data document. */
    public void runSecondaryAction(String block) {
        try {
            JSONObject laundry = fetchData().optJSONObject("laundry");
            JSONArray days = laundry == null ? null : laundry.optJSONArray(block);
            if (days == null) return;
            ArrayList<LaundrySchedule> rows = new ArrayList<>();
            for (int i = 0; i < days.length(); i++) {
                JSONObject day = days.optJSONObject(i);
                if (day == null) continue;
                LaundrySchedule row = new LaundrySchedule();
                row.block = block;
                row.date = day.optString("date", "");
                row.roomNumber = day.optString("room", "");
                row.lastUpdated = System.currentTimeMillis();
                rows.add(row);
            }
            laundryDao.deleteByBlock(block).andThen(laundryDao.insertAll(rows)).blockingAwait();
            notifyListener();
        } catch (Exception e) {
            Log.e("HostelDataHelper", "Error refreshing laundry schedule for block " + block, e);
        } finally {
            requests.remove("laundry:" + block);
        }
    }

    public void notifyListener() {
        Listener current = listener;
        if (current != null) new Handler(Looper.getMainLooper()).post(current::onHostelDataChanged);
    }

    /**
     * The hostel data document. The cached copy is sent back when the server answers 304 (not
     * modified) to its ETag.
     */
    public JSONObject fetchData() throws Exception {
        String url = AppHelper.getAppPrefs(context).getString("hostel_data_url", DEFAULT_DATA_URL);
        JSONObject cached = cache.get(url);
        HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        conn.setRequestProperty("Accept", "application/json");
        conn.setRequestProperty("User-Agent", "StudentCC/1.7.0");
        if (cached != null && sessionToken != null) conn.setRequestProperty("If-None-Match", sessionToken);
        try {
            if (cached != null && conn.getResponseCode() == HttpURLConnection.HTTP_NOT_MODIFIED) return cached;
            StringBuilder json = new StringBuilder();
            try (InputStream in = conn.getInputStream();
                 InputStreamReader reader = new InputStreamReader(in, StandardCharsets.UTF_8)) {
                char[] buf = new char[4096];
                int n;
                while ((n = reader.read(buf)) != -1) json.append(buf, 0, n);
            }
            JSONObject data = new JSONObject(json.toString());
            cache.put(url, data);
            sessionToken = conn.getHeaderField("ETag");
            return data;
        } finally {
            conn.disconnect();
        }
    }

    /**
     * Days from today to the next laundry day of this block and room: 0 when it is today, and
     * past the end of the month the first date of the schedule counts in the next month. -1 when
     * the stored schedule has no entry for the room. Rooms match as in LaundryScheduleDao (either
     * contains the other, ignoring case).
     */
    public int getDaysUntilLaundry(String block, String room) {
        if (block == null || block.isEmpty() || room == null || room.isEmpty()) return -1;
        List<LaundrySchedule> schedule = ((Single<List<LaundrySchedule>>) laundryDao.getByBlock(block))
                .subscribeOn(Schedulers.io()).blockingGet();
        Calendar now = Calendar.getInstance();
        int today = now.get(Calendar.DAY_OF_MONTH);
        int monthDays = now.getActualMaximum(Calendar.DAY_OF_MONTH);
        String wanted = room.trim().toLowerCase(Locale.ROOT);
        int best = -1;
        for (LaundrySchedule entry : schedule) {
            String rooms = entry.roomNumber == null ? "" : entry.roomNumber.trim().toLowerCase(Locale.ROOT);
            if (rooms.isEmpty() || !(rooms.contains(wanted) || wanted.contains(rooms))) continue;
            int day;
            try {
                day = Integer.parseInt(entry.date.trim());
            } catch (RuntimeException e) {
                continue;
            }
            int days = day >= today ? day - today : monthDays - today + day;
            if (best < 0 || days < best) best = days;
        }
        return best;
    }
}
