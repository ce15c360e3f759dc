package app.sync;

import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.CookieManager;

import app.listeners.DispatchListener;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.services.QuickSyncService;

/**
 * Drives one quick sync for QuickSyncService: reads the signed-in account, the selected semester
 * and the last portal CSRF token, runs SyncBridge in quick mode (cached courses reused) and reports
 * the outcome through the service's notification, message and data-updated broadcast.
 */
public final class SyncCoordinator {

    /** Progress of a running sync: completed of total steps, with the current stage's label. */
    public interface Listener {
        void updateProgress(int completed, int total, String stage);
    }

    private SyncCoordinator() {
    }

    public static SyncBridge.SyncResult runQuickSync(QuickSyncService service) {
        Context context = service.getApplicationContext();
        SharedPreferences prefs = AppHelper.getAppPrefs(context);
        String account = AppHelper.getVerifiedUsername(context);
        String semester = prefs.getString("semesterSubId", "");
        String csrf = prefs.getString("last_csrf", "");
        // Requests present the portal session's user agent, the one VTOPService gives the WebView.
        String userAgent = prefs.getString("authorisedUserAgent", "");
        SyncBridge bridge = new SyncBridge(AppDatabase.getInstance(context), userAgent, service);
        bridge.quickMode = true;
        service.updateNotification("Syncing attendance and marks\u2026");
        // The native API takes the portal session's cookies for its host; none means no session.
        String cookie = CookieManager.getInstance().getCookie(bridge.client.baseUrl);
        SyncBridge.SyncResult result = bridge.runSync(csrf, account, cookie == null ? "" : cookie,
                semester == null ? "" : semester, new DispatchListener(service, 0));
        if (result.success) {
            DatasetFreshness.markUpdated(context, "attendance_summary");
            DatasetFreshness.markUpdated(context, "marks");
            service.updateNotification(result.message != null ? result.message : "Quick sync complete");
            // The broadcast ends the service once receivers and widgets have been told.
            service.broadcastDataUpdate();
        } else {
            String message = result.unauthorized
                    ? "Your VTOP session has expired. Run a full sync to sign in again."
                    : result.message != null ? result.message : "Quick sync failed";
            service.updateNotification(message);
            service.showMessage(message);
            service.finishSync();
        }
        return result;
    }
}
