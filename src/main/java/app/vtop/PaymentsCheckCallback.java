/*
 * Observer that checks for outstanding fees once its upstream completes. onComplete clears the
 * status and injects a script that POSTs to p2p/Payments, and the resulting object goes to
 * onPaymentsResult. An error is reported through showError with code 1202.
 */
package app.vtop;

import com.mitavan.studentcc.services.VTOPService;

import java.util.HashMap;

public final class PaymentsCheckCallback implements io.reactivex.rxjava3.core.Observer<Object> {
    public final VTOPService service;

    public PaymentsCheckCallback(VTOPService vTOPService) {
        this.service = vTOPService;
    }

    @Override
    public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
    }

    @Override
    public final void onComplete() {
        HashMap map = VTOPService.cache;
        VTOPService vTOPService = this.service;
        vTOPService.showStatus(null);
        // A response containing "no payment dues", in any letter case, sets due_payments to false,
        // and any other successful response sets it to true. If the request fails, the returned
        // object stays {} with no due_payments key.
        String script = "(function() {" +
                "var data = 'verifyMenu=true&winImage=' + $('#winImage').val() + '&authorizedID=' + " +
                "$('#authorizedIDX').val() + '&_csrf=' + $('input[name=\"_csrf\"]').val() + " +
                "'&nocache=@(new Date().getTime())';" +
                "var response = {};" +
                "$.ajax({" +
                "    type: 'POST'," +
                "    url : 'p2p/Payments'," +
                "    data : data," +
                "    async: false," +
                "    success: function(res) {" +
                "        if (res.toLowerCase().includes('no payment dues')) {" +
                "            response.due_payments = false;" +
                "        } else {" +
                "            response.due_payments = true;" +
                "        }" +
                "    }" +
                "});" +
                "return response;" +
                "})();";
        vTOPService.webView.evaluateJavascript(script, vTOPService::onPaymentsResult);
    }

    @Override
    public final void onError(Throwable e) {
        String msg = e.getLocalizedMessage();
        HashMap map = VTOPService.cache;
        // The numeric code 1202 marks this failure as coming from the payments check.
        service.showError(1202, msg);
    }

    @Override
    public final void onNext(Object obj) {
    }
}
