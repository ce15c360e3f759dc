/*
 * Observer for a request that supplies the authorised user agent. onNext saves the
 * authorisedUserAgent value in prefs and applies it to the WebView. Both completion and error then
 * open "/login".
 */
package app.vtop;

import com.mitavan.studentcc.services.VTOPService;

import java.util.HashMap;

import org.json.JSONObject;

public final class LoginCallback implements io.reactivex.rxjava3.core.Observer<Object> {
    public final VTOPService service;

    public LoginCallback(VTOPService vTOPService) {
        this.service = vTOPService;
    }

    @Override
    public final void onSubscribe(io.reactivex.rxjava3.disposables.Disposable d) {
        // The subscription is kept in the service's disposables collection.
        service.disposables.add(d);
    }

    @Override
    public final void onNext(Object obj) {
        JSONObject jsonObject = (JSONObject) obj;
        VTOPService vTOPService = this.service;
        try {
            // A missing key throws JSONException, which is swallowed, so neither prefs nor the
            // WebView settings change.
            String userAgent = jsonObject.getString("authorisedUserAgent");
            vTOPService.prefs.edit().putString("authorisedUserAgent", userAgent).apply();
            vTOPService.webView.getSettings().setUserAgentString(userAgent);
        } catch (Exception e) {
        }
    }

    /**
     * On error the stored user agent is kept and "/login" is still opened.
     */
    @Override
    public final void onError(Throwable e) {
        service.navigate("/login", true);
    }

    @Override
    public final void onComplete() {
        HashMap map = VTOPService.cache;
        // onNext always precedes onComplete, so any new user agent is already set when /login
        // loads.
        service.navigate("/login", true);
    }
}
