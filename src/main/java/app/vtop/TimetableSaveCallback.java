/*
 * Final observer of the timetable replacement. Completion marks the "timetable" dataset as updated
 * and then stops the service. An error logs the message and stops the service without marking
 * anything, so the previous freshness timestamp remains.
 */
package app.vtop;

import android.util.Log;

import com.mitavan.studentcc.services.VTOPService;

import java.util.HashMap;

import app.sync.DatasetFreshness;

public final class TimetableSaveCallback implements io.reactivex.rxjava3.core.Observer<Object> {
    public final VTOPService service;

    public TimetableSaveCallback(VTOPService vTOPService) {
        this.service = vTOPService;
    }

    @Override
    public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
    }

    @Override
    public final void onComplete() {
        DatasetFreshness.getInstance();
        VTOPService vTOPService = this.service;
        DatasetFreshness.markUpdated(vTOPService.getApplicationContext(), "timetable");
        HashMap map = VTOPService.cache;
        // Stopping comes after markUpdated, so the timestamp is recorded before the service shuts
        // down.
        vTOPService.stop();
    }

    @Override
    public final void onError(Throwable e) {
        Log.e("VTOPService", "Error saving timetable: " + e.getMessage());
        HashMap map = VTOPService.cache;
        service.stop();
    }

    @Override
    public final void onNext(Object obj) {
    }
}
