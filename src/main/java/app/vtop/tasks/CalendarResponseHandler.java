/*
 * Receives a calendar script's result from a WebView, parses it into CalendarEvent objects and
 * saves them, then continues the service's task list. The JSON carries either an error field, or a
 * month string and a days array in which each day holds a date and an events array. Saving runs
 * through DeferredAction kind 1 on the computation scheduler, with CalendarPublisher on success
 * and a logging handler on failure. Every outcome, including an empty month, a reported error and
 * a parse failure, ends in runTaskAt with attempt plus one and the same pending list.
 */
package app.vtop.tasks;

import android.util.Log;
import android.webkit.ValueCallback;

import com.mitavan.studentcc.models.CalendarEvent;
import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public final class CalendarResponseHandler implements ValueCallback {
    public final VTOPService service;
    public final String calendarName;
    public final List pending;
    public final int attempt;

    public CalendarResponseHandler(VTOPService service, String calendarName, List pending, int attempt) {
        this.service = service;
        this.calendarName = calendarName;
        this.pending = pending;
        this.attempt = attempt;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String calendarName = this.calendarName;
        List pending = this.pending;
        int attempt = this.attempt;
        // A null response passes this cast but then throws inside the try, so it reaches the catch
        // like any other bad result.
        String response = (String) value;
        VTOPService vtopService = this.service;
        try {
            // Strip the quotes and escapes of a JSON string result
            String json = response;
            // A script that returns a string comes back JSON-quoted; every escape is undone.
            if (response.startsWith("\"") && response.endsWith("\"")) {
                json = VTOPService.unquote(response);
            }

            JSONObject result = new JSONObject(json);
            // A missing or JSON-null error field counts as success; any other error value is
            // logged and the month is skipped.
            if (!result.has("error") || result.isNull("error")) {
                String monthStr = result.getString("month");
                JSONArray days = result.getJSONArray("days");

                // An empty days array still advances the task list, so one empty month does not
                // stall the sync.
                if (days.length() == 0) {
                    Log.w("VTOPService", "No calendar events found for " + calendarName + " (" + monthStr + ")");
                    vtopService.runTaskAt(attempt + 1, pending);
                    return;
                }

                ArrayList events = new ArrayList();
                for (int i = 0; i < days.length(); i++) {
                    JSONObject day = days.getJSONObject(i);
                    int date = day.getInt("date");
                    JSONArray eventsArray = day.getJSONArray("events");
                    for (int j = 0; j < eventsArray.length(); j++) {
                        JSONObject eventObj = eventsArray.getJSONObject(j);
                        // Missing event fields get defaults: empty text and color, type Other and
                        // category General. The day's date and the month string are copied onto
                        // each event.
                        events.add(new CalendarEvent(monthStr, date, eventObj.optString("text", ""), eventObj.optString("type", "Other"), eventObj.optString("color", ""), eventObj.optString("category", "General")));
                    }
                }
                io.reactivex.rxjava3.core.Completable saveEvents = io.reactivex.rxjava3.core.Completable.fromAction(new DeferredAction(vtopService, events, 1)).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.computation());
                saveEvents.subscribe(new CalendarPublisher(vtopService, events, monthStr, pending, attempt),
                        error -> {
                            Log.e("VTOPService", "Error saving calendar events", error);
                            new android.os.Handler(android.os.Looper.getMainLooper()).post(() -> vtopService.runTaskAt(attempt + 1, pending));
                        });
                return;
            }
            Log.e("VTOPService", "Calendar error for " + calendarName + ": " + result.getString("error"));
            vtopService.runTaskAt(attempt + 1, pending);
        } catch (Exception e) {
            Log.e("VTOPService", "Error parsing calendar for " + calendarName, e);
            Log.e("VTOPService", "Response was: " + response);
            vtopService.runTaskAt(attempt + 1, pending);
        }
    }
}
