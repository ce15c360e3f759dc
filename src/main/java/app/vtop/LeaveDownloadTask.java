/*
 * Fetches the student's hostel leave history through the portal page already loaded in the
 * service's WebView. If downloadLeaves is false, advance() is called and nothing is fetched. If
 * the WebView is null or the service is destroyed, it logs, calls advance() and stops. Otherwise
 * it shows a status message and injects a script whose result object is passed to onLeavesResult.
 */
package app.vtop;

import android.util.Log;
import android.webkit.WebView;

import com.mitavan.studentcc.services.VTOPService;

import java.util.HashMap;

import tk.fenrenix.vtopchennai.R;

public final class LeaveDownloadTask implements io.reactivex.rxjava3.functions.Action {
    public final VTOPService service;
    public final boolean downloadLeaves;

    public LeaveDownloadTask(VTOPService vTOPService, boolean downloadLeaves) {
        this.service = vTOPService;
        this.downloadLeaves = downloadLeaves;
    }

    @Override
    public final void run() {
        HashMap map = VTOPService.cache;
        VTOPService service = this.service;
        if (!downloadLeaves) {
            service.advance();
            return;
        }
        // The status is shown before the WebView check, so it may appear even when the download is
        // skipped.
        service.showStatus(R.string.downloading_leave_history);
        WebView wv = service.webView;
        if (wv == null || service.destroyed) {
            Log.w("VTOPService", "WebView null/destroyed, skipping leave download");
            service.advance();
            return;
        }
        // The script sends two synchronous POSTs, reusing the page's authorized ID (#authorizedIDX
        // first, then #authorizedID) and its CSRF token. The history request runs only if the menu
        // request succeeded. Table rows with fewer than 8 cells are skipped, cell 0 is ignored,
        // and remarks come from cell 8 when it exists. The debug field traces progress, for
        // example "auth:yes,s1:5120,s2:8400,tbl:1,rows:3".
        String js = "(function() {  " +
                "var authorizedID = $('#authorizedIDX').val() || $('#authorizedID').val() || '';  " +
                "var csrfToken = $('input[name=\"_csrf\"]').val() || '';  " +
                "var response = { leaves: [], debug: '' };  " +
                "if (typeof $ === 'undefined' || !$.ajax) { response.debug = 'no jQuery'; return response; }  " +
                "response.debug = 'auth:' + (authorizedID ? 'yes' : 'no');  " +
                "var step1ok = false;  " +
                "$.ajax({ type: 'POST', url: 'hostels/student/leave/1', async: false,    " +
                "data: { verifyMenu: 'true', authorizedID: authorizedID, _csrf: csrfToken, nocache: String(Date.now()) },    " +
                "success: function(r) { step1ok = true; response.debug += ',s1:' + r.length; },    " +
                "error: function(x,s,e) { response.debug += ',s1err:' + s; }  });  " +
                "if (!step1ok) { return response; }  " +
                "$.ajax({ type: 'POST', url: 'hostels/student/leave/6', async: false,    " +
                "data: { history: '', authorizedID: authorizedID, _csrf: csrfToken, form: 'undefined', control: 'history', x: String(Date.now()) },    " +
                "success: function(r) {      response.debug += ',s2:' + r.length;      try {        " +
                "var doc = $(r);        var tbl = doc.find('#LeaveHistoryTable');        " +
                "if (tbl.length === 0) { tbl = $(r).filter('#LeaveHistoryTable'); }        " +
                "response.debug += ',tbl:' + tbl.length;        var rows = tbl.find('tbody tr');        " +
                "response.debug += ',rows:' + rows.length;        rows.each(function() {          " +
                "var c = $(this).find('td');          if (c.length >= 8) {            response.leaves.push({              " +
                "leaveId: c.eq(1).text().trim(),              visitPlace: c.eq(2).text().trim(),              " +
                "reason: c.eq(3).text().trim(),              leaveType: c.eq(4).text().trim(),              " +
                "fromDate: c.eq(5).text().trim(),              toDate: c.eq(6).text().trim(),              " +
                "status: c.eq(7).text().trim(),              remarks: c.length > 8 ? c.eq(8).text().trim() : ''            });          }        });      } catch(ex) { response.debug += ',err:' + ex.message; }    },    error: function(x,s,e) { response.debug += ',s2err:' + s; }  });  return response;})();";

        // Because both ajax calls use async: false, the function returns only after they finish.
        // evaluateJavascript then delivers the object to onLeavesResult as a JSON string.
        wv.evaluateJavascript(js, service::onLeavesResult);
    }
}
