/*
 * Runnable whose kind picks one step of the service's sync flow. Kinds 0 to 2 only call nextTask,
 * 4 checks the session, 6 reports a load failure, and any kind not listed finishes the sync. Kind
 * 3 runs the grade-history script and passes its result to CgpaSummaryHandler with a kind 4
 * runner. Kind 5 reads the captcha image, kind 7 counts on-duty attendance from the database, and
 * kind 8 asks for the semester's grade view.
 */
package app.vtop.tasks;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.services.VTOPService;

import android.util.Log;

import com.mitavan.studentcc.helpers.AppHelper;

import app.vtop.CgpaSummaryHandler;
import org.json.JSONObject;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;

public final class VtopStepRunner implements Runnable {
    public final VTOPService service;
    public final int kind;

    public VtopStepRunner(VTOPService service, int kind) {
        this.kind = kind;
        this.service = service;
    }

    @Override
    public final void run() {
        final VTOPService vtopService = this.service;
        switch (this.kind) {
            case 0:
                vtopService.nextTask();
                return;
            case 1:
                vtopService.nextTask();
                return;
            case 2:
                vtopService.nextTask();
                return;
            case 3:
                // This kind 4 runner goes to CgpaSummaryHandler, and when it runs it calls
                // checkSession.
                VtopStepRunner vtopStepRunner = new VtopStepRunner(vtopService, 4);
                vtopService.showStatus(null);
                String key = AppHelper.getVerifiedUsername(vtopService.getApplicationContext());
                // The script scans the tables from last to first and uses the first one whose
                // first header cell mentions credits. It finds the earned and cgpa columns by
                // header, and their values sit one row below, hence the column index plus the
                // header count. Unparseable values become 0.
                vtopService.webView.evaluateJavascript("(function() {var data = 'verifyMenu=true&authorizedID=' + $('#authorizedIDX').val() + '&_csrf=' + $('input[name=\"_csrf\"]').val() + '&nocache=@(new Date().getTime())';var response = {};$.ajax({    type: 'POST',    url : 'examinations/examGradeView/StudentGradeHistory',    data : data,    async: false,    success: function(res) {        var doc = new DOMParser().parseFromString(res, 'text/html');        var tables = doc.getElementsByTagName('table');        for (var i = tables.length - 1; i >= 0 ; --i) {            var headings = tables[i].getElementsByTagName('tr')[0].getElementsByTagName('td');            if (headings[0].innerText.toLowerCase().includes('credits')) {                var creditsIndex, cgpaIndex;                for (var j = 0; j < headings.length; ++j) {                    var heading = headings[j].innerText.toLowerCase();                    if (heading.includes('earned')) {                        creditsIndex = j + headings.length;                    } else if (heading.includes('cgpa')) {                        cgpaIndex = j + headings.length;                    }                }                var cells = tables[i].getElementsByTagName('td');                response.cgpa = parseFloat(cells[cgpaIndex].innerText) || 0;                response.total_credits = parseFloat(cells[creditsIndex].innerText) || 0;                break;            }        }    }});return response;})();", new CgpaSummaryHandler(vtopService, key, vtopStepRunner, 0));
                return;
            case 4:
                vtopService.checkSession();
                return;
            case 5:
                // The captcha is drawn on a canvas at its natural size, falling back to 200 by 40,
                // and returned as a PNG data URL. If drawing or export throws, the image's src is
                // returned instead, and a page with no such image gives null.
                vtopService.webView.evaluateJavascript("(function() {var img = document.querySelector('#captchaBlock img') || document.querySelector('img[src*=\"captcha\"]');if (!img) return { captcha: null };try {    var canvas = document.createElement('canvas');    canvas.width = img.naturalWidth || img.width || 200;    canvas.height = img.naturalHeight || img.height || 40;    var ctx = canvas.getContext('2d');    ctx.drawImage(img, 0, 0);    return { captcha: canvas.toDataURL('image/png') };} catch (e) {    return { captcha: img.src };}})();", vtopService::onCaptchaResult);
                return;
            case 6:
                vtopService.onLoadFailed();
                return;
            case 7:
                AppDatabase appDatabase = AppDatabase.getInstance(vtopService);
                // The three reads run on the single scheduler and combine into one array of
                // records, courses and slots, which TimetableHandler kind 5 takes apart in that
                // order.
                Single<Object[]> zipped = Single.zip(appDatabase.attendanceRecordDao().getAll(), appDatabase.coursesDao().getCourses(), appDatabase.coursesDao().getAllSlots(),
                        (records, courses, slots) -> new Object[]{records, courses, slots}).subscribeOn(Schedulers.single());
                Single<Object[]> observed = zipped.observeOn(AndroidSchedulers.mainThread());
                TimetableHandler timetableHandler = new TimetableHandler(vtopService, 5);
                // A read failure only logs a warning. The sync start below is shown whether or not
                // the count succeeds.
                observed.subscribe(timetableHandler::accept,
                        error -> Log.w("VTOPService", "On-duty count could not be read: " + error.getMessage()));
                vtopService.showSyncStarted();
                return;
            case 8:
                // The semester's grade view; its course rows go to DispatchRunnable kind 24.
                vtopService.webView.evaluateJavascript(VTOPService.postScript("examinations/examGradeView/doStudentGradeView",
                        "'semesterSubId=' + " + JSONObject.quote(vtopService.semesterCode) + " + '&authorizedID=' + id + '&_csrf=' + csrf"),
                        vtopService::onGradesResult);
                return;
            default:
                vtopService.finishSync();
                return;
        }
    }
}
