/*
 * Observer for the staff save started by StaffLoader. A failure is reported to the service with
 * code 1004 and the error's localized message, and completion starts the spotlight download. That
 * download runs a script in the WebView which POSTs synchronously to the home page and parses the
 * returned HTML. It collects every list item in each offcanvas panel and tags it with the panel's
 * title as its category. The script's result goes to the service's onSpotlightResult.
 */
package app.vtop.tasks;

import com.mitavan.studentcc.services.VTOPService;

import tk.fenrenix.vtopchennai.R;

public final class SpotlightFetcher implements io.reactivex.rxjava3.core.CompletableObserver {
    public final VTOPService service;

    public SpotlightFetcher(VTOPService service) {
        this.service = service;
    }

    @Override
    public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable disposable) {
    }

    @Override
    public final void onError(Throwable th) {
        String localizedMessage = th.getLocalizedMessage();
        this.service.reportError(1004, localizedMessage);
    }

    @Override
    public final void onComplete() {
        VTOPService vtopService = this.service;
        vtopService.showStatus(R.string.downloading_spotlight);
        // Panels without a title span are skipped, and announcement text has its tabs removed and
        // its newlines turned into spaces. The link is the text between the first two single
        // quotes of an onclick attribute when there is one, otherwise the anchor's href, or null
        // when there is no anchor.
        vtopService.webView.evaluateJavascript("(function() {var data = '_csrf=' + $('input[name=\"_csrf\"]').val() + '&authorizedID=' + $('#authorizedIDX').val() + '&x=';var response = {    spotlight: []};$.ajax({    type: 'POST',    url : 'home',    data : data,    async: false,    success: function(res) {        var doc = new DOMParser().parseFromString(res, 'text/html');        if(!doc.getElementsByClassName('box-info')) {            return;        }        var sheets = doc.getElementsByClassName('offcanvas');        for(var i = 0; i < sheets.length; ++i) {            const header = sheets[i].getElementsByClassName('offcanvas-header')[0];            const title = header.getElementsByTagName('span')[0];            if (title === undefined) {                continue;            }            const category = title.textContent;            var announcements = sheets[i].getElementsByClassName('offcanvas-body')[0].getElementsByTagName('li');            for(var j = 0; j < announcements.length; ++j) {                var spotlightItem = {};                spotlightItem.category = category;                spotlightItem.announcement = announcements[j].textContent.replace(/\\t/g,'').replace(/\\n/g,' ').trim();                if (announcements[j].getElementsByTagName('a').length == 0) {                    spotlightItem.link = null;                } else {                    var link = announcements[j].getElementsByTagName('a')[0];                    if(link.getAttribute('onclick')) {                        spotlightItem.link = link.getAttribute('onclick').split('\\'')[1];                    } else {                        spotlightItem.link = link.href;                    }                }                response.spotlight.push(spotlightItem);            }        }    }});return response;})();", vtopService::onSpotlightResult);
    }
}
