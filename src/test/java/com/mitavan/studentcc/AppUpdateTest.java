/*
 * Checks release updates against local servers and Robolectric shadows. The first test feeds
 * release metadata to the update callback and checks the dialog, which becomes mandatory under a
 * remote minimum version code. The second test runs the start-up check against a local HTTP server
 * on a chosen release base URL. It expects a dialog for a newer release and none when the served
 * release is this version. Downloads are accepted only for this repository's asset URL.
 * finishDownload plays the download-complete path: the stored id and path, the written bytes, a
 * successful status, the archive's package info and the broadcast. The install test then expects a
 * refusal on a digest mismatch and an installer intent on a match.
 */
package com.mitavan.studentcc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.net.Uri;

import app.core.UpdateDownloader;
import app.update.UpdateDialogFragment;
import app.util.AppUtils;

import com.mitavan.studentcc.activities.MainActivity;
import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.RemoteConfigHelper;
import com.mitavan.studentcc.helpers.SyncResultCallback;
import com.mitavan.studentcc.helpers.UpdateStatusHelper;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.security.MessageDigest;
import java.util.Collections;
import java.util.HexFormat;

import org.json.JSONException;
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
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import portal.PortalServer;
import testing.FakeAndroidKeyStore;
import tk.fenrenix.vtopchennai.R;

/** The release check and its dialog, the download's repository check, the verified install. */
@RunWith(RobolectricTestRunner.class)
public class AppUpdateTest {
    /**
     * The one asset URL whose owner and repository the download checks accept.
     */
    static final String APK_URL = "https://github.com/example-owner/StudentCC/releases/download/v1.8.0/StudentCC.apk";
    final Context context = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void noNetwork() {
        MainScreenTest.noNetwork();
    }

    @AfterClass
    public static void restoreNetwork() {
        MainScreenTest.restoreNetwork();
    }

    /** The platform numbers downloads from 1 (the app takes 0 for none); Robolectric's from 0: id 0 is used up. */
    @Before
    public void skipDownloadIdZero() {
        ((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE)).enqueue(new DownloadManager.Request(Uri.parse("https://localhost/")));
    }

    @After
    public void tearDown() {
        AppDatabase.resetInstance(context);
    }

    /** Signed in, on the main screen, once its own start-up check (off-line here) has ended. */
    MainActivity startMain() {
        FakeAndroidKeyStore.install();
        AppHelper.getCredentialPrefs(context).edit().putString("username", "21BCE1234").putString("student_type", "hosteller").commit();
        AppHelper.getAppPrefs(context).edit().putBoolean("isVTOPSignedIn", true).commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits until the activity's own release fetch, failing off-line, is over, so it cannot
        // replace a dialog a test builds.
        MainScreenTest.waitFor("the start-up update check", () -> !activity.fetching);
        return activity;
    }

    /** The releases API's answer for a stable release with one APK asset. */
    static JSONObject release(String apkUrl) throws JSONException {
        // Tag v1.8.0 with a single APK asset named StudentCC.apk.
        return new JSONObject().put("tag_name", "v1.8.0").put("body", "Faster sync")
                .put("assets", new org.json.JSONArray().put(new JSONObject().put("name", "StudentCC.apk").put("browser_download_url", apkUrl)));
    }

    /**
     * Lowercase hex of the SHA-256 digest, the form the expected hash is passed in.
     */
    static String sha256(byte[] bytes) throws Exception {
        return HexFormat.of().formatHex(MessageDigest.getInstance("SHA-256").digest(bytes));
    }

    @Test
    public void newerReleaseShowsTheDialogMandatoryBelowTheRemoteMinimum() throws Exception {
        MainActivity activity = startMain();
        // loadAboutJson's result for the releases API answer, where the update check receives it.
        JSONObject about = AppUtils.buildReleaseMetadata(release(APK_URL), null);
        // Hands the metadata straight to the update callback, as the start-up check would after
        // loading it.
        new SyncResultCallback(activity, activity.releaseInfo, false, null, 0).accept(about);
        ShadowLooper.idleMainLooper();
        UpdateDialogFragment dialog = (UpdateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("github_release_update");
        assertNotNull(dialog);
        assertEquals("v1.8.0", dialog.versionName);
        assertFalse(dialog.mandatory);

        // With the remote minimum at 23, the same release must become mandatory. The assertions
        // read the dialog fetched above, so the second call updates that shown fragment rather
        // than only adding another.
        RemoteConfigHelper.remoteConfig.setDefaultsAsync(Collections.singletonMap("minimum_supported_version_code", 23L));
        new SyncResultCallback(activity, activity.releaseInfo, false, null, 0).accept(about);
        ShadowLooper.idleMainLooper();
        assertTrue(dialog.mandatory);
        assertFalse(dialog.isCancelable());
    }

    @Test
    public void startUpCheckAgainstTheReleaseStandInOffersTheNewerReleaseAndNoneForTheSameVersion() throws Exception {
        // Port 0 lets the system choose a free port, which is then read back for the base URL.
        HttpServer standIn = PortalServer.start(0);
        String host = "http://127.0.0.1:" + standIn.getAddress().getPort();
        FakeAndroidKeyStore.install();
        AppHelper.getCredentialPrefs(context).edit().putString("username", "21BCE1234").putString("student_type", "hosteller").commit();
        // The release check is pointed at the local server instead of the public releases API.
        AppHelper.getAppPrefs(context).edit().putBoolean("isVTOPSignedIn", true).putString("release_base_url", host).commit();
        Path sameVersion = Files.createTempFile("release", ".properties");
        try {
            MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
            MainScreenTest.waitFor("the update dialog", () -> activity.getSupportFragmentManager().findFragmentByTag("github_release_update") != null);
            UpdateDialogFragment dialog = (UpdateDialogFragment) activity.getSupportFragmentManager().findFragmentByTag("github_release_update");
            assertEquals("v1.8.0", dialog.versionName);
            // The asset URL keeps the server's host, with the owner, repository, tag and file name
            // after it.
            assertEquals(host + "/example-owner/StudentCC/releases/download/v1.8.0/StudentCC.apk", dialog.downloadUrl);

            // The stand-in's release as the data file of this version (1.7.0, code 22) gives it.
            Files.writeString(sameVersion, "tag=v1.7.0\nversionName=1.7.0\nversionCode=22\nnotes=This version\napk=stubs/portal/StudentCC.apk\n");
            // The local server reads its release from this properties file. Both activities in
            // this test keep the release_base_url set above, since startMain does not clear it.
            System.setProperty("release.data", sameVersion.toString());
            MainActivity current = startMain();
            assertEquals("v1.7.0", current.releaseInfo.cachedRelease.getString("tagName"));
            // A release whose version matches this one is still cached, but no dialog opens.
            assertNull(current.getSupportFragmentManager().findFragmentByTag("github_release_update"));
        } finally {
            System.clearProperty("release.data");
            Files.delete(sameVersion);
            // Clears the property, deletes the file and stops the server even when an assertion
            // fails, so later tests see the default release.
            standIn.stop(0);
        }
    }

    @Test
    public void onlyTheRepositorysAssetsAreDownloaded() throws Exception {
        String other = "https://github.com/someone-else/StudentCC/releases/download/v1.8.0/StudentCC.apk";
        // Metadata for another owner's asset is rejected with a JSONException instead of being
        // built.
        assertThrows(JSONException.class, () -> AppUtils.buildReleaseMetadata(release(other), null));
        SharedPreferences prefs = AppHelper.getAppPrefs(context);
        String sha = sha256(new byte[]{1});
        UpdateDownloader.startDownload(context, other, sha);
        // -1 is the read default: no download id was stored for the rejected URL.
        assertEquals(-1L, prefs.getLong("apk_update_download_id", -1L));
        assertEquals(context.getString(R.string.update_download_failed), ShadowToast.getTextOfLatestToast());

        UpdateDownloader.startDownload(context, APK_URL, sha);
        // Greater than 0, because the @Before request already used id 0.
        assertTrue(prefs.getLong("apk_update_download_id", -1L) > 0);
        assertEquals(APK_URL, prefs.getString("apk_update_download_url", ""));
    }

    /** Starts a download from the main screen, lets it finish with these bytes and tells the app. */
    void finishDownload(MainActivity activity, byte[] apk, String expectedSha) throws Exception {
        // startDownload stores the download's id and file path in app prefs, which are read back
        // below.
        UpdateDownloader.startDownload(activity, APK_URL, expectedSha);
        SharedPreferences prefs = AppHelper.getAppPrefs(context);
        long id = prefs.getLong("apk_update_download_id", -1L);
        File file = new File(prefs.getString("apk_update_download_path", ""));
        file.getParentFile().mkdirs();
        // Writes the "downloaded" bytes where the app will look for the finished file.
        Files.write(file.toPath(), apk);
        DownloadManager manager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
        ((ShadowDownloadManager.ShadowRequest) Shadow.extract(shadowOf(manager).getRequest(id))).setStatus(DownloadManager.STATUS_SUCCESSFUL);
        PackageInfo archive = new PackageInfo();
        archive.packageName = context.getPackageName();
        archive.setLongVersionCode(23);
        archive.signatures = new Signature[]{new Signature("0a0b0c")};
        // The archive reports this app's package, version code 23 and the same signature the
        // install test gives the installed package.
        shadowOf(context.getPackageManager()).setPackageArchiveInfo(file.getAbsolutePath(), archive);
        context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE).putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        ShadowLooper.idleMainLooper();
        // The download check runs off the main thread; once it ends, the second idle delivers its
        // toast or started activity.
        MainScreenTest.waitFor("the download check", () -> !UpdateStatusHelper.running.get());
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void verifiedDownloadStartsTheInstallerAndAMismatchIsRefused() throws Exception {
        MainActivity activity = startMain();
        shadowOf(context.getPackageManager()).setCanRequestPackageInstalls(true);
        // Gives the installed package the same signature as the archive, so only the SHA-256
        // digest differs between the two downloads below.
        shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).signatures =
                new Signature[]{new Signature("0a0b0c")};
        byte[] apk = "StudentCC 1.8.0".getBytes(StandardCharsets.UTF_8);

        // The expected hash is that of the single byte 1, not of the file, so verification fails
        // with the invalid-APK toast and no installer starts.
        finishDownload(activity, apk, sha256(new byte[]{1}));
        assertEquals(context.getString(R.string.update_invalid_apk), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        finishDownload(activity, apk, sha256(apk));
        // With the matching digest the installer opens the APK through the app's file provider as
        // a content URI with the package-archive type.
        Intent installer = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, installer.getAction());
        assertEquals("content", installer.getData().getScheme());
        assertEquals("tk.fenrenix.vtopchennai.fileprovider", installer.getData().getAuthority());
        assertEquals("application/vnd.android.package-archive", installer.getType());
    }
}
