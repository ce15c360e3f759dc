/*
 * Starts the leave-history download when the flag allows it, and otherwise moves straight to the
 * service's next task. The download runs a script in the service's WebView that makes two
 * synchronous jQuery POSTs. The first opens the leave menu, and only when it succeeds does the
 * second ask for the history table. Table rows with at least eight cells become leave objects in
 * the returned response, next to a debug trail of step results, and the service's onLeavesResult
 * receives that value.
 */
package app.vtop.tasks;

import android.util.Log;

import com.mitavan.studentcc.services.VTOPService;

import tk.fenrenix.vtopchennai.R;

public final class LeaveHistoryFetcher implements io.reactivex.rxjava3.functions.Action, Runnable {
    public final VTOPService service;
    public final boolean downloadEnabled;

    public LeaveHistoryFetcher(VTOPService service, boolean downloadEnabled) {
        this.service = service;
        this.downloadEnabled = downloadEnabled;
    }

    @Override
    public final void run() {
        VTOPService vtopService = this.service;
        // With downloads off, the step goes through nextTask so the sequence keeps moving.
        if (!this.downloadEnabled) {
            vtopService.nextTask();
            return;
        }
        vtopService.showStatus(R.string.downloading_leave_history);
        // Evaluating script needs a live WebView. If it is null or the service was destroyed, the
        // step is logged and skipped.
        if (vtopService.webView != null && !vtopService.destroyed) {
            // The script reads authorizedIDX, falling back to authorizedID, and takes the _csrf
            // input. Cell 0 of each row is not read, cells 1 to 7 map to the leave fields, and a
            // ninth cell becomes remarks when present.
            vtopService.webView.evaluateJavascript("(function() {  var authorizedID = $('#authorizedIDX').val() || $('#authorizedID').val() || '';  var csrfToken = $('input[name=\"_csrf\"]').val() || '';  var response = { leaves: [], debug: '' };  if (typeof $ === 'undefined' || !$.ajax) { response.debug = 'no jQuery'; return response; }  response.debug = 'auth:' + (authorizedID ? 'yes' : 'no');  var step1ok = false;  $.ajax({ type: 'POST', url: 'hostels/student/leave/1', async: false,    data: { verifyMenu: 'true', authorizedID: authorizedID, _csrf: csrfToken, nocache: String(Date.now()) },    success: function(r) { step1ok = true; response.debug += ',s1:' + r.length; },    error: function(x,s,e) { response.debug += ',s1err:' + s; }  });  if (!step1ok) { return response; }  $.ajax({ type: 'POST', url: 'hostels/student/leave/6', async: false,    data: { history: '', authorizedID: authorizedID, _csrf: csrfToken, form: 'undefined', control: 'history', x: String(Date.now()) },    success: function(r) {      response.debug += ',s2:' + r.length;      try {        var doc = $(r);        var tbl = doc.find('#LeaveHistoryTable');        if (tbl.length === 0) { tbl = $(r).filter('#LeaveHistoryTable'); }        response.debug += ',tbl:' + tbl.length;        var rows = tbl.find('tbody tr');        response.debug += ',rows:' + rows.length;        rows.each(function() {          var c = $(this).find('td');          if (c.length >= 8) {            response.leaves.push({              leaveId: c.eq(1).text().trim(),              visitPlace: c.eq(2).text().trim(),              reason: c.eq(3).text().trim(),              leaveType: c.eq(4).text().trim(),              fromDate: c.eq(5).text().trim(),              toDate: c.eq(6).text().trim(),              status: c.eq(7).text().trim(),              remarks: c.length > 8 ? c.eq(8).text().trim() : ''            });          }        });      } catch(ex) { response.debug += ',err:' + ex.message; }    },    error: function(x,s,e) { response.debug += ',s2err:' + s; }  });  return response;})();", vtopService::onLeavesResult);
            return;
        }
        Log.w("VTOPService", "WebView null/destroyed, skipping leave download");
        vtopService.nextTask();
    }
}
