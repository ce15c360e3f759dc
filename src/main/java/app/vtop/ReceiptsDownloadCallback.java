/*
 * Observer that downloads fee receipts once its upstream completes. onComplete shows a status
 * message and injects a script that POSTs to p2p/getReceiptsApplno and turns the returned HTML
 * table into receipt objects, which go to onReceiptsResult. An error is reported through showError
 * with code 1102.
 */
package app.vtop;

import com.mitavan.studentcc.services.VTOPService;

import java.util.HashMap;

import tk.fenrenix.vtopchennai.R;

public final class ReceiptsDownloadCallback implements io.reactivex.rxjava3.core.CompletableObserver {
    public final VTOPService service;

    public ReceiptsDownloadCallback(VTOPService vTOPService) {
        this.service = vTOPService;
    }

    @Override
    public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
    }

    @Override
    public final void onComplete() {
        HashMap map = VTOPService.cache;
        VTOPService vTOPService = this.service;
        vTOPService.showStatus(R.string.downloading_receipts);
        // Column positions come from the header row's cells and are offset by headings.length so
        // the scan starts in the first data row. With headings "No, Receipt No, Date, Amount" the
        // indexes are 5, 6 and 7, and each pass adds 4. A heading matching both 'receipt' and
        // 'date' counts as receipt. If a heading is missing, its index stays undefined, the loop
        // test fails and no receipts are returned. An unparsable number becomes null and an
        // unparsable amount becomes 0.
        String script = "(function() {" +
                "var data = 'verifyMenu=true&winImage=' + $('#winImage').val() + '&authorizedID=' + " +
                "$('#authorizedIDX').val() + '&_csrf=' + $('input[name=\"_csrf\"]').val() + " +
                "'&nocache=@(new Date().getTime())';" +
                "var response = {" +
                "    receipts: []" +
                "};" +
                "$.ajax({" +
                "    type: 'POST'," +
                "    url : 'p2p/getReceiptsApplno'," +
                "    data : data," +
                "    async: false," +
                "    success: function(res) {" +
                "        var doc = new DOMParser().parseFromString(res, 'text/html');" +
                "        var headings = doc.getElementsByTagName('tr')[0].getElementsByTagName('td');" +
                "        var cells = doc.getElementsByTagName('td');" +
                "        var receiptIndex, amountIndex, dateIndex;" +
                "        for(var i = 0; i < headings.length; ++i) {" +
                "            var heading = headings[i].innerText.toLowerCase();" +
                "            if(heading.includes('receipt')) {" +
                "                receiptIndex = i + headings.length;" +
                "            } else if (heading.includes('date')) {" +
                "                dateIndex = i + headings.length;" +
                "            } else if (heading.includes('amount')) {" +
                "                amountIndex = i + headings.length;" +
                "            }" +
                "        }" +
                "        while (receiptIndex < cells.length && amountIndex < cells.length && dateIndex < cells.length) {" +
                "            var receipt = {};" +
                "            receipt.number = parseInt(cells[receiptIndex].innerText.trim()) || null;" +
                "            receipt.amount = parseFloat(cells[amountIndex].innerText.trim()) || 0;" +
                "            receipt.date = cells[dateIndex].innerText.trim();" +
                "            response.receipts.push(receipt);" +
                "            receiptIndex += headings.length;" +
                "            amountIndex += headings.length;" +
                "            dateIndex += headings.length;" +
                "        }" +
                "    }" +
                "});" +
                "return response;" +
                "})();";
        vTOPService.webView.evaluateJavascript(script, vTOPService::onReceiptsResult);
    }

    @Override
    public final void onError(Throwable e) {
        String msg = e.getLocalizedMessage();
        HashMap map = VTOPService.cache;
        // The numeric code 1102 marks this failure as coming from the receipts download.
        service.showError(1102, msg);
    }
}
