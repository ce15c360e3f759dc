/*
 * Receives the slot list, converts it with toTimetable and replaces the stored timetable with the
 * result. The delete and insert run on the single scheduler, and their outcome is observed on the
 * main thread by TimetableSaveCallback, which ends the sync. An upstream error or a failure during
 * conversion logs and stops the service.
 */
package app.vtop;

import android.util.Log;

import com.mitavan.studentcc.interfaces.TimetableDao;
import com.mitavan.studentcc.models.Timetable;
import com.mitavan.studentcc.services.VTOPService;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public final class TimetableSlotsCallback implements io.reactivex.rxjava3.core.Observer<Object> {
    public final VTOPService service;

    public TimetableSlotsCallback(VTOPService vTOPService) {
        this.service = vTOPService;
    }

    @Override
    public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
    }

    @Override
    public final void onError(Throwable e) {
        Log.e("VTOPService", "Error fetching slots: " + e.getMessage());
        HashMap map = VTOPService.cache;
        service.stop();
    }

    @Override
    public final void onComplete() {
    }

    @Override
    public final void onNext(Object obj) {
        List slots = (List) obj;
        slots.size();
        HashMap map = VTOPService.cache;
        VTOPService vTOPService = this.service;
        try {
            // toTimetable is static, so the conversion depends only on the slots passed in.
            ArrayList timetable = VTOPService.toTimetable(slots);
            slots.size();
            timetable.size();
            for (int i = 0; i < timetable.size(); i++) {
                String startTime = ((Timetable) timetable.get(i)).startTime;
            }
            TimetableDao timetableDao = vTOPService.database.timetableDao();
            // concat subscribes to insertAll only after deleteAll completes, so new rows never mix
            // with the old ones. If the delete fails, the insert never runs and
            // TimetableSaveCallback gets the error.
            io.reactivex.rxjava3.core.Observable.concat(timetableDao.deleteAll().toObservable(),
                    timetableDao.insertAll(timetable).toObservable())
                    .subscribeOn(io.reactivex.rxjava3.schedulers.Schedulers.single())
                    .observeOn(io.reactivex.rxjava3.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribe(new TimetableSaveCallback(vTOPService));
        } catch (Exception e) {
            // Only exceptions thrown while building the chain land here. Database failures arrive
            // later through TimetableSaveCallback.onError.
            Log.e("VTOPService", "Error in generateTimetableFromSlots: " + e.getMessage());
            vTOPService.stop();
        }
    }
}
