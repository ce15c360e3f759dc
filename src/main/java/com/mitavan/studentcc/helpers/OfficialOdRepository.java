package com.mitavan.studentcc.helpers;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Log;
import android.webkit.CookieManager;

import com.google.firebase.crashlytics.internal.metadata.a_2;
import com.mitavan.studentcc.models.OfficialOdSummary;
import com.mitavan.studentcc.planning.SnapshotManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.function.LongSupplier;
import java.util.function.Supplier;

import okhttp3.OkHttpClient;

/**
 * The official OD (on-duty) count of the selected account and semester, as VTOP reports it on
 * its OD details page. The last fetched summary is kept per account and semester, so the home
 * card can show it at once; a refresh fetches it again with the portal session of the last
 * sync. The fetch itself is kind 8 of the metadata {@code a_2} callable.
 */
public final class OfficialOdRepository {
    public static OfficialOdRepository instance;

    /** Account and semester a summary belongs to. */
    public static final class Selection {
        public final String account;
        public final String semester;

        public Selection(String account, String semester) {
            this.account = account;
            this.semester = semester;
        }
    }

    /** One fetch: the selection it was built for and the portal session it uses. */
    public static final class OdRequest {
        public final String account;
        public final String semester;
        public final String csrf;
        public final String cookie;
        public final String userAgent;

        public OdRequest(String account, String semester, String csrf, String cookie, String userAgent) {
            this.account = account;
            this.semester = semester;
            this.csrf = csrf;
            this.cookie = cookie;
            this.userAgent = userAgent;
        }
    }

    /** Stored summaries, one JSON string per account and semester. */
    public static final class Store {
        public final SharedPreferences prefs;

        public Store(SharedPreferences prefs) {
            this.prefs = prefs;
        }

        /** Upper-cased account and the semester, trimmed; empty when either is missing. */
        public static String keyFor(String account, String semester) {
            String a = account == null ? "" : account.trim().toUpperCase(Locale.US);
            String s = semester == null ? "" : semester.trim();
            if (a.isEmpty() || s.isEmpty()) return "";
            return "od_summary_" + a + "_" + s;
        }
    }

    public final Context appContext;
    public final Supplier<Selection> selection;
    public final LongSupplier clock = System::currentTimeMillis;
    public OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(20, TimeUnit.SECONDS)
            .build();
    public final Store store;
    /** Fetches in flight, by store key; cleared on logout. */
    public final HashMap<String, OdRequest> entries = new HashMap<>();

    private OfficialOdRepository(Context context) {
        appContext = context.getApplicationContext();
        store = new Store(appContext.getSharedPreferences("official_od_summary", Context.MODE_PRIVATE));
        selection = () -> {
            SnapshotManager.ScopeKey scope = SnapshotManager.currentScope(appContext);
            return new Selection(scope.account, scope.semester);
        };
    }

    public static synchronized OfficialOdRepository getInstance(Context context) {
        if (instance == null) {
            instance = new OfficialOdRepository(context);
        }
        return instance;
    }

    /**
     * The stored summary of the selected account and semester, or null when none was fetched or
     * the stored value can't be read.
     */
    public final OfficialOdSummary readCachedSummary() {
        Selection current = selection.get();
        String key = Store.keyFor(current.account, current.semester);
        if (key.isEmpty()) return null;
        String json;
        synchronized (store) {
            json = store.prefs.getString(key, null);
        }
        if (json == null) return null;
        try {
            JSONObject object = new JSONObject(json);
            List<OfficialOdSummary.Entry> list = new ArrayList<>();
            JSONArray array = object.optJSONArray("entries");
            if (array != null) {
                for (int i = 0; i < array.length(); i++) {
                    JSONObject e = array.getJSONObject(i);
                    list.add(new OfficialOdSummary.Entry(e.optString("type"), e.optString("reason"),
                            e.optString("basis"), e.optString("dates"), e.optString("times"),
                            e.optString("remarks")));
                }
            }
            return new OfficialOdSummary(object.getInt("total"), object.optString("explanation"),
                    object.getLong("fetchedAt"), list);
        } catch (Exception e) {
            Log.w("OfficialOdRepository", "Unreadable OD summary", e);
            return null;
        }
    }

    /**
     * Fetches the summary of the selected account and semester with the session of the last
     * portal sign-in, stores it and returns it. Throws when there is no session or the page
     * can't be read.
     */
    public final OfficialOdSummary refresh() throws Exception {
        Selection current = selection.get();
        String key = Store.keyFor(current.account, current.semester);
        if (key.isEmpty()) {
            throw new IllegalStateException("No account or semester selected");
        }
        SharedPreferences prefs = AppHelper.getAppPrefs(appContext);
        String csrf = prefs.getString("last_csrf", "");
        String cookie = CookieManager.getInstance().getCookie("https://vtopcc.vit.ac.in/vtop");
        if (csrf.isEmpty() || cookie == null || cookie.isEmpty()) {
            throw new IllegalStateException("No VTOP session");
        }
        String userAgent = prefs.getString("authorisedUserAgent",
                prefs.getString("about_authorised_user_agent", ""));
        OdRequest request = new OdRequest(current.account, current.semester, csrf, cookie, userAgent);
        synchronized (entries) {
            entries.put(key, request);
        }
        try {
            return (OfficialOdSummary) new a_2(8, this, request).call();
        } finally {
            // A newer fetch under the same key keeps its entry.
            synchronized (entries) {
                if (entries.get(key) == request) {
                    entries.remove(key);
                }
            }
        }
    }
}
