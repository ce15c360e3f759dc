/*
 * Turns a staff script result into Staff rows, saves them on the single scheduler, then hands
 * control to SpotlightFetcher on the main thread. The JSON is an object whose keys are staff
 * groups, each mapping to an array of key/value objects, and each entry becomes one Staff. A
 * failure while parsing is reported with code 1003 before anything is saved.
 */
package app.vtop.tasks;

import android.webkit.ValueCallback;

import com.mitavan.studentcc.models.Staff;
import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StaffLoader implements ValueCallback {
    public final VTOPService service;
    public final int nextId;

    public StaffLoader(VTOPService service, int nextId) {
        this.service = service;
        this.nextId = nextId;
    }

    @Override
    public final void onReceiveValue(Object value) {
        String response = (String) value;
        VTOPService vtopService = this.service;
        try {
            JSONObject jSONObject = new JSONObject(response);
            Iterator<String> keys = jSONObject.keys();
            ArrayList arrayList = new ArrayList();
            // Ids start after nextId because the counter is raised before each use: with nextId
            // 10, the first entry gets 11 and the second gets 12.
            int id = this.nextId;
            while (keys.hasNext()) {
                String key = keys.next();
                JSONArray array = jSONObject.getJSONArray(key);
                // Keys containing dean or hod collapse to those words, so hod_cse becomes hod.
                // Other keys are only lower-cased.
                String type = key.contains("dean") ? "dean" : key.contains("hod") ? "hod" : key.toLowerCase();
                for (int i = 0; i < array.length(); i++) {
                    JSONObject jsonObject = array.getJSONObject(i);
                    Staff staff = new Staff();
                    id++;
                    staff.id = id;
                    staff.type = type;
                    staff.key = VTOPService.jsonString(jsonObject, "key");
                    String value2 = VTOPService.jsonString(jsonObject, "value");
                    if (value2 != null) {
                        // Known display values are replaced by their STAFF_ALIASES entry, looked
                        // up in lower case. Unknown values are kept as given.
                        String alias = (String) VTOPService.STAFF_ALIASES.get(value2.toLowerCase());
                        staff.value = alias != null ? alias : value2;
                    } else {
                        staff.value = null;
                    }
                    arrayList.add(staff);
                }
            }
            io.reactivex.rxjava3.core.Completable insert = vtopService.database.staffDao().insertAll(arrayList).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.single());
            io.reactivex.rxjava3.core.Scheduler mainThread = io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread();
            insert.observeOn(mainThread).subscribe(new SpotlightFetcher(vtopService));
        } catch (Exception e) {
            vtopService.reportError(1003, e.getLocalizedMessage());
        }
    }
}
