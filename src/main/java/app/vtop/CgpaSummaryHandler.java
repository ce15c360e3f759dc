/*
 * Consumes two WebView results, chosen by kind. Kind 0 reads a cumulative summary JSON with cgpa
 * and total_credits into preferences, then always runs the Runnable it was given. Kind 1 takes the
 * window.__attendanceHTML read and either parses it or falls back to requestAttendance with the
 * stored CSRF token and username.
 */
package app.vtop;

import android.util.Log;
import android.webkit.ValueCallback;

import com.mitavan.studentcc.services.VTOPService;
import consent.SharingManager;

import org.json.JSONObject;

public final class CgpaSummaryHandler implements ValueCallback {
    public final String csrfToken;

    public final int kind;
    public final Object payload;
    public final VTOPService service;

    public CgpaSummaryHandler(VTOPService service, String csrfToken, Object payload, int kind) {
        this.kind = kind;
        this.service = service;
        this.csrfToken = csrfToken;
        this.payload = payload;
    }

    @Override
    public final void onReceiveValue(Object result) {
        String jsBody;
        switch (this.kind) {
            case 0:
                final Runnable finalResponse = (Runnable) this.payload;
                String json = (String) result;
                try {
                    JSONObject jsonObject = new JSONObject(json);
                    android.content.SharedPreferences.Editor edit = this.service.prefs.edit();
                    Double d = null;
                    // A non-numeric cgpa or total_credits makes getDouble throw, which skips
                    // edit.apply(), so nothing from this response is saved.
                    if (jsonObject.has("cgpa")) {
                         d = jsonObject.getDouble("cgpa");
                    }
                    // Only a finite CGPA from 0 to 10 inclusive is kept, so 8.73 is stored with
                    // the current time while 11.2 or NaN is skipped; credits need only be finite
                    // and non-negative.
                    boolean validCgpa = d != null && Double.isFinite(d) && d >= 0.0 && d <= 10.0;
                    if (validCgpa) {
                        edit.putFloat("cgpa", d.floatValue())
                                .putLong("cgpaVerifiedAt", System.currentTimeMillis());
                    }
                    if (jsonObject.has("total_credits")) {
                        double credits = jsonObject.getDouble("total_credits");
                        if (Double.isFinite(credits) && credits >= 0.0) {
                            edit.putFloat("totalCredits", (float) credits);
                        }
                    }
                    edit.apply();
                    if (validCgpa) {
                        // Verification is attempted only for an accepted CGPA, and a
                        // RuntimeException from it does not undo the values already applied.
                        try {
                            SharingManager
                                    .getInstance(this.service.getApplicationContext())
                                    .verifyCgpa(csrfToken, d);
                        } catch (RuntimeException ignored) {
                        }
                    }
                    if (!jsonObject.has("cgpa")) {
                        if (!jsonObject.has("total_credits")) {
                            Log.w("VTOPService", "getCreditsCGPA: no data in response, continuing...");
                        }
                    }
                } catch (Exception ex) {
                    Log.w("VTOPService", "Optional cumulative summary could not be read; retaining saved data.");
                } finally {
                    // Runs on success and on every failure, so the sync continues either way.
                    finalResponse.run();
                }
                break;
            default:
                final String username = (String) this.payload;
                jsBody = (String) result;
                String attendanceResponse = jsBody;
                // Unwrap a JSON-quoted string returned by evaluateJavascript
                if (jsBody == null || !jsBody.startsWith("\"") || !jsBody.endsWith("\"")) {
                    attendanceResponse = jsBody;
                } else {
                    attendanceResponse = VTOPService.unquote(jsBody);
                }
                // A read that is null, 50 characters or shorter, or the literal EMPTY or null
                // counts as no preloaded HTML.
                if (attendanceResponse == null || attendanceResponse.length() <= 50 || attendanceResponse.equals("EMPTY") || attendanceResponse.equals("null")) {
                    this.service.requestAttendance(csrfToken, username);
                    return;
                } else {
                    this.service.parseAttendanceHtml(attendanceResponse);
                }
                break;
        }
    }
}
