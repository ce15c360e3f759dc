/*
 * Observer that collects the home page's spotlight announcements once its upstream completes.
 * onComplete shows a status message and injects a script that POSTs to home with the page's CSRF
 * token and authorized ID. The script flattens each announcement into a category, text and link
 * entry for onSpotlightResult. An error is reported through showError with code 1004.
 */
package app.vtop;

import com.mitavan.studentcc.services.VTOPService;

import java.util.HashMap;

import tk.fenrenix.vtopchennai.R;

public final class SpotlightDownloadCallback implements io.reactivex.rxjava3.core.CompletableObserver {
    public final VTOPService service;

    public SpotlightDownloadCallback(VTOPService vTOPService) {
        this.service = vTOPService;
    }

    @Override
    public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
    }

    @Override
    public final void onComplete() {
        HashMap map = VTOPService.cache;
        VTOPService vTOPService = this.service;
        vTOPService.showStatus(R.string.downloading_spotlight);
        // Each offcanvas sheet supplies a category from the first span in its header, and sheets
        // without one are skipped. Each li in the sheet body becomes one item. Its text has tabs
        // removed, newlines turned into spaces and is trimmed. The link is null when there is no
        // anchor, otherwise the first single-quoted part of the anchor's onclick, or else its
        // href. For example, onclick "openPage('a/b')" splits on quotes into ["openPage(", "a/b",
        // ")"], giving "a/b".
        String script = "(function() {" +
                "var data = '_csrf=' + $('input[name=\"_csrf\"]').val() + " +
                "'&authorizedID=' + $('#authorizedIDX').val() + '&x=';" +
                "var response = {" +
                "    spotlight: []" +
                "};" +
                "$.ajax({" +
                "    type: 'POST'," +
                "    url : 'home'," +
                "    data : data," +
                "    async: false," +
                "    success: function(res) {" +
                "        var doc = new DOMParser().parseFromString(res, 'text/html');" +
                "        if(!doc.getElementsByClassName('box-info')) {" +
                "            return;" +
                "        }" +
                "        var sheets = doc.getElementsByClassName('offcanvas');" +
                "        for(var i = 0; i < sheets.length; ++i) {" +
                "            const header = sheets[i].getElementsByClassName('offcanvas-header')[0];" +
                "            const title = header.getElementsByTagName('span')[0];" +
                "            if (title === undefined) {" +
                "                continue;" +
                "            }" +
                "            const category = title.textContent;" +
                "            var announcements = sheets[i].getElementsByClassName('offcanvas-body')[0].getElementsByTagName('li');" +
                "            for(var j = 0; j < announcements.length; ++j) {" +
                "                var spotlightItem = {};" +
                "                spotlightItem.category = category;" +
                "                spotlightItem.announcement = announcements[j].textContent.replace(/\\t/g,'').replace(/\\n/g,' ').trim();" +
                "                if (announcements[j].getElementsByTagName('a').length == 0) {" +
                "                    spotlightItem.link = null;" +
                "                } else {" +
                "                    var link = announcements[j].getElementsByTagName('a')[0];" +
                "                    if(link.getAttribute('onclick')) {" +
                "                        spotlightItem.link = link.getAttribute('onclick').split('\\'')[1];" +
                "                    } else {" +
                "                        spotlightItem.link = link.href;" +
                "                    }" +
                "                }" +
                "                response.spotlight.push(spotlightItem);" +
                "            }" +
                "        }" +
                "    }" +
                "});" +
                "return response;" +
                "})();";
        vTOPService.webView.evaluateJavascript(script, vTOPService::onSpotlightResult);
    }

    @Override
    public final void onError(Throwable e) {
        String msg = e.getLocalizedMessage();
        HashMap map = VTOPService.cache;
        // The numeric code 1004 marks this failure as coming from the spotlight download.
        service.showError(1004, msg);
    }
}
