/*
 * Checks the biometric punch log from fetch to display. The repository test swaps
 * BiometricRepository's client for a local portal and checks the sync count, the first request's
 * cookie and form, and the per-date cache. The Home test writes two days into that cache, opens
 * the main screen, and checks the newest day's punch row and the previous day's after the prev
 * button. day() formats dates as the portal and the cache key them.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.BiometricRepository;
import com.mitavan.studentcc.helpers.OfficialOdRepository;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.RecordedRequest;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import app.calendar.HomeFragment;
import testing.FakeAndroidKeyStore;
import testing.LocalPortal;
import tk.fenrenix.vtopchennai.R;

/** The biometric punch log: fetched from the portal into the cache, shown on Home day by day. */
@RunWith(RobolectricTestRunner.class)
public class BiometricTest {
    /** The portal's punch list of one day (getStudViewBioList). */
    static final String PUNCHES = "<table class=\"table\"><tr><th>Sl.No</th><th>Venue</th><th>Punch Time</th><th>Status</th></tr>"
            + "<tr><td>1</td><td>Main Gate</td><td>08:05:12</td><td>IN</td></tr>"
            + "<tr><td>2</td><td>Library</td><td>17:40:00</td><td>OUT</td></tr></table>";

    Context context;

    @BeforeClass
    public static void noNetwork() {
        MainScreenTest.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        MainScreenTest.restoreNetwork();
    }

    @Before
    public void setUp() {
        FakeAndroidKeyStore.install();
        context = RuntimeEnvironment.getApplication();
        // Clears the OfficialOdRepository singleton before and after each test so that no instance
        // carries over from another test.
        OfficialOdRepository.instance = null;
    }

    @After
    public void tearDown() {
        OfficialOdRepository.instance = null;
        AppDatabase.resetInstance(context);
    }

    static String day(int offset) {
        Calendar cal = Calendar.getInstance();
        cal.add(Calendar.DAY_OF_YEAR, offset);
        // dd-MMM-yyyy in the US locale: offset 0 is today and -1 is yesterday. The keys of
        // records_by_date use this form.
        return new SimpleDateFormat("dd-MMM-yyyy", Locale.US).format(cal.getTime());
    }

    static SharedPreferences cache(Context context) {
        return context.getSharedPreferences("biometric_cache_v1", Context.MODE_PRIVATE);
    }

    @Test
    public void repositoryParsesThePortalPunchTableIntoTheCache() throws Exception {
        LocalPortal portal = new LocalPortal();
        portal.pages.put("/vtop/getStudViewBioList", PUNCHES);
        OkHttpClient saved = BiometricRepository.HTTP_CLIENT;
        // The saved client is put back in finally, even when an assertion fails.
        BiometricRepository.HTTP_CLIENT = portal.client();
        try {
            // The same two-row table is returned for each of seven days, so 7 × 2 = 14 records are
            // synced.
            assertEquals(14, BiometricRepository.syncBiometrics(context, "tok", "21BCE1234", "JSESSIONID=abc", "Agent/1"));
            RecordedRequest request = portal.server.takeRequest();
            assertEquals("JSESSIONID=abc", request.getHeader("Cookie"));
            // The first request made is for today, with the CSRF token and the user id after the
            // date.
            assertTrue(request.getBody().readUtf8().startsWith("_csrf=tok&fromDate=" + day(0) + "&authorizedID=21BCE1234"));
        } finally {
            BiometricRepository.HTTP_CLIENT = saved;
            portal.close();
        }
        JSONObject byDate = new JSONObject(cache(context).getString("records_by_date", "{}"));
        // One key per day fetched, from today back to day(-6).
        assertEquals(7, byDate.length());
        // The oldest day's first row holds the fields parsed from the table's first row.
        JSONObject first = byDate.getJSONArray(day(-6)).getJSONObject(0);
        assertEquals("1|Main Gate|08:05:12|IN", first.getInt("slNo") + "|" + first.getString("venue") + "|"
                + first.getString("punchTime") + "|" + first.getString("status"));
    }

    static JSONArray punch(String venue, String time, String status) throws Exception {
        // A one-punch day in the cached JSON form: slNo, venue, punchTime and status.
        return new JSONArray().put(new JSONObject().put("slNo", 1).put("venue", venue).put("punchTime", time).put("status", status));
    }

    static List<String> rows(HomeFragment home) {
        List<String> texts = MainScreenTest.texts(home.punchContainer, View.NO_ID);
        // The date label comes first, then the texts of the punch rows.
        texts.add(0, ((TextView) home.requireView().findViewById(R.id.text_biometric_date)).getText().toString());
        return texts;
    }

    @Test
    public void homeShowsTheNewestDaysPunchesAndPrevShowsTheDayBefore() throws Exception {
        JSONObject byDate = new JSONObject().put(day(0), punch("Main Gate", "08:05:12", "IN"))
                .put(day(-1), punch("Library", "17:40:00", "OUT"));
        cache(context).edit().putString("records_by_date", byDate.toString())
                .putLong("last_synced_at", System.currentTimeMillis()).commit();
        AppHelper.getAppPrefs(context).edit().putBoolean("isVTOPSignedIn", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        HomeFragment home = (HomeFragment) MainScreenTest.shownTab(activity);
        // The newest cached day shows first, labelled Today; 08:05:12 is shown as 08:05 AM.
        assertEquals(Arrays.asList("Today", "Main Gate", "08:05 AM", "IN"), rows(home));

        home.requireView().findViewById(R.id.btn_biometric_prev).performClick();
        ShadowLooper.idleMainLooper();
        // Prev moves one day back: 17:40:00 is shown as 05:40 PM.
        assertEquals(Arrays.asList("Yesterday", "Library", "05:40 PM", "OUT"), rows(home));
        // The subtitle gives the count in the singular for one punch, then the date in day()'s
        // format.
        assertEquals("1 punch \u00b7 " + day(-1),
                ((TextView) home.requireView().findViewById(R.id.text_biometric_subtitle)).getText().toString());
    }
}
