/*
 * Turns the JSON that a calendar script returns for one month into CalendarEvent objects and
 * starts a background save before the sync moves on. The service, label, pending list and step are
 * fixed at construction. The label is used only in log lines, and step + 1 with the same pending
 * list is what the service is told to run next. A reported error, an empty days array or any
 * exception logs and then calls nextStep at once. A non-empty month instead leaves both advancing
 * and failure handling to the Rx chain.
 */
package app.vtop;

import android.util.Log;
import android.webkit.ValueCallback;

import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CalendarResponseCallback implements ValueCallback {
    public final VTOPService service;
    public final String label;
    public final List pending;
    public final int step;

    public CalendarResponseCallback(VTOPService service, String label, List pending, int step) {
        this.service = service;
        this.label = label;
        this.pending = pending;
        this.step = step;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String label = this.label;
        List pending = this.pending;
        int step = this.step;
        // The WebView result arrives as an Object. A null value makes startsWith below throw, and
        // the catch handles that like any other parse failure.
        String response = (String) value;
        HashMap map2 = VTOPService.cache;
        VTOPService vTOPService = this.service;
        try {
            // The WebView may hand back the JSON as a quoted, escaped string literal
            String unescaped = response;
            // Only a value wrapped in quotes is unescaped, e.g. "{\"month\":\"X\"}" becomes
            // {"month":"X"}.
            if (response.startsWith("\"") && response.endsWith("\"")) {
                unescaped = VTOPService.unquote(response);
            }
            JSONObject monthData = new JSONObject(unescaped);
            // An error key holding JSON null counts as success, so {"error":null,"month":...} is
            // parsed normally.
            if (monthData.has("error") && !monthData.isNull("error")) {
                Log.e("VTOPService", "Calendar error for " + label + ": "
                        + monthData.getString("error"));
            } else {
                // A missing month or days key throws JSONException, which reaches the catch and
                // still advances.
                String month = monthData.getString("month");
                JSONArray daysArray = monthData.getJSONArray("days");
                if (daysArray.length() == 0) {
                    Log.w("VTOPService", "No calendar events found for " + label
                            + " (" + month + ")");
                } else {
                    ArrayList monthEvents = new ArrayList();
                    for (int i = 0; i < daysArray.length(); i++) {
                        JSONObject dayObj = daysArray.getJSONObject(i);
                        int date = dayObj.getInt("date");
                        JSONArray eventsArray = dayObj.getJSONArray("events");
                        for (int k = 0; k < eventsArray.length(); k++) {
                            JSONObject evt = eventsArray.getJSONObject(k);
                            // Each event takes its day's date and the month string, and absent
                            // fields fall back to defaults. For example, {"text":"Holiday"} on
                            // date 5 gives text "Holiday", type "Other", color "" and category
                            // "General".
                            monthEvents.add(new CalendarEvent(month, date,
                                    evt.optString("text", ""), evt.optString("type", "Other"),
                                    evt.optString("color", ""),
                                    evt.optString("category", "General")));
                        }
                    }
                    // The action runs on the io scheduler. On completion CalendarSaveTask
                    // advances; on error ResultHandler receives the same step and pending list.
                    io.reactivex.rxjava3.core.Completable.fromAction(new CourseListTask(vTOPService, monthEvents, 1))
                            .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.io())
                            .subscribe(
                                    new CalendarSaveTask(vTOPService, monthEvents, month, pending, step),
                                    new app.planning.ResultHandler(vTOPService, step, 2, pending));
                    // Returning skips the nextStep call below, so a non-empty month advances only
                    // from the Rx chain.
                    return;
                }
            }
            vTOPService.nextStep(step + 1, pending);
        } catch (Exception e) {
            // Any exception, including a cast or JSON failure, is logged with the raw response and
            // the sync still moves on.
            Log.e("VTOPService", "Error parsing calendar for " + label, e);
            Log.e("VTOPService", "Response was: " + response);
            vTOPService.nextStep(step + 1, pending);
        }
    }
}
