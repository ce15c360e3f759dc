/*
 * Turns a JSON object of staff arrays returned by the WebView into Staff rows and inserts them in
 * one batch, reporting error 1003 if the response cannot be read. Insertion runs on the single
 * scheduler, and its outcome goes to SpotlightDownloadCallback on the main thread.
 */
package app.vtop;

import android.webkit.ValueCallback;

import com.mitavan.studentcc.models.Staff;
import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public final class StaffResponseHandler implements ValueCallback {
    public final VTOPService service;
    public final int idOffset;

    public StaffResponseHandler(VTOPService service, int idOffset) {
        this.service = service;
        this.idOffset = idOffset;
    }

    @Override
    public final void onReceiveValue(Object result) {
        String response = (String) result;
        try {
            JSONObject jsonObject = new JSONObject(response);
            Iterator keys = jsonObject.keys();
            ArrayList staffList = new ArrayList();
            // Ids continue on from idOffset across all arrays, so with an offset of 10 the first
            // entry gets 11 and the next 12.
            int i = this.idOffset;
            while (keys.hasNext()) {
                String type = (String) keys.next();
                JSONArray jsonArray = jsonObject.getJSONArray(type);
                // The contains checks are case-sensitive: hodDetails becomes hod, while a key such
                // as Proctor is only lower-cased to proctor.
                String staffType = type.contains("dean") ? "dean" : type.contains("hod") ? "hod" : type.toLowerCase();
                int index = 0;
                while (index < jsonArray.length()) {
                    JSONObject entry = jsonArray.getJSONObject(index);
                    Staff staff = new Staff();
                    i++;
                    staff.id = i;
                    staff.type = staffType;
                    staff.key = VTOPService.optStringOrNull(entry, "key");
                    String value = VTOPService.optStringOrNull(entry, "value");
                    if (value != null) {
                        // The alias table is keyed by the lower-cased value; an unmatched value is
                        // stored unchanged.
                        String alias = (String) VTOPService.STAFF_VALUE_ALIASES.get(value.toLowerCase());
                        if (alias != null) {
                            staff.value = alias;
                        } else {
                            staff.value = value;
                        }
                    } else {
                        staff.value = null;
                    }
                    staffList.add(staff);
                    index++;
                }
            }
            this.service.appDatabase.staffDao().insertAll(staffList).subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.single())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread()).subscribe(new SpotlightDownloadCallback(this.service));
        } catch (Exception e) {
            // A malformed key, entry or non-array value stops the whole batch, so no staff row
            // from this response is saved.
            this.service.reportError(1003, e.getLocalizedMessage());
        }
    }
}
