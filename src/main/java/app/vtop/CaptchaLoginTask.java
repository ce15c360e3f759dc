/*
 * Kind 0 submits the portal login form from inside the service's WebView using the typed captcha
 * text, and passes the script's result to onLoginResult; any other kind treats the stored string
 * as scraped attendance HTML. Before submitting, it closes the dialogs reachable through the login
 * callback and detaches the WebView from its parent view. The script posts the form synchronously
 * and returns an object with authorised, error_message and error_code, which evaluateJavascript
 * serialises as JSON.
 */
package app.vtop;

import android.util.Log;
import android.view.ViewGroup;

import com.mitavan.studentcc.helpers.VTOPSemesterHelper;
import com.mitavan.studentcc.services.VTOPService;
import app.dispatch.LoadingDialog;

import org.json.JSONObject;

public final class CaptchaLoginTask implements Runnable {
    /**
     * Captcha text for kind 0; for other kinds it carries the attendance HTML instead.
     */
    public final String captcha;

    public final int kind;
    public final VTOPService service;

    public CaptchaLoginTask(int kind, VTOPService service, String captcha) {
        this.kind = kind;
        this.service = service;
        this.captcha = captcha;
    }

    @Override
    public final void run() {
        switch (this.kind) {
            case 0:
                String captchaStr = this.captcha;
                try {
                    // The casts assume loginCallback is a LoginCallback; any exception while
                    // closing the dialogs is swallowed so the login still goes ahead.
                    VTOPSemesterHelper.LoginServiceConnection connection = ((VTOPSemesterHelper.LoginServiceConnection.LoginCallback) this.service.loginCallback).outer;
                    LoadingDialog loadingDialog = connection.outer.loadingDialog;
                    if (loadingDialog != null) {
                        loadingDialog.dismiss();
                    }
                    CaptchaDialogFragment captchaDialog = connection.outer.captchaDialog;
                    if (captchaDialog != null) {
                        captchaDialog.dismissAllowingStateLoss();
                    }
                } catch (Exception ex) {
                    // Ignored during forceful clean-up
                }
                ViewGroup viewGroup = (ViewGroup) this.service.webView.getParent();
                if (viewGroup != null) {
                    viewGroup.removeView(this.service.webView);
                }
                // JSONObject.quote turns each value into a double-quoted literal with quotes and
                // backslashes escaped, so they stay inside the script's strings; the captcha fills
                // both captchaStr and gResponse. async: false makes the POST finish before
                // response is returned. Success needs a reply with no login form and either an
                // authorizedID element or the internal-response marker. Otherwise the lower-cased
                // reply is matched in turn: code 1 captcha, 2 credentials, 3 locked, 4 too many
                // attempts, anything else 1. An empty reply keeps authorised false with code 0.
                String str = "(function() {" +
                "if (typeof captchaInterval != 'undefined') clearInterval(captchaInterval);" +
                "if (typeof executeInterval != 'undefined') clearInterval(executeInterval);" +
                "$('#vtopLoginForm [name=\"username\"]').val(" + JSONObject.quote(this.service.loginUsername) + ");" +
                "$('#vtopLoginForm [name=\"password\"]').val(" + JSONObject.quote(this.service.loginPassword) + ");" +
                "$('#vtopLoginForm [name=\"captchaStr\"]').val(" + JSONObject.quote(captchaStr) + ");" +
                "$('#vtopLoginForm [name=\"gResponse\"]').val(" + JSONObject.quote(captchaStr) + ");" +
                "var response = {" +
                    "authorised: false," +
                    "error_message: null," +
                    "error_code: 0" +
                "};" +
                "$.ajax({" +
                    "type : 'POST'," +
                    "url : '/vtop/login'," +
                    "data : $('#vtopLoginForm').serialize()," +
                    "async: false," +
                    "success : function(res) {" +
                        "if (!res) return;" +
                        "var returnedDoc = new DOMParser().parseFromString(res, 'text/html');" +
                        "var hasLoginForm = !!returnedDoc.querySelector('#vtopLoginForm');" +
                        "var hasAuthenticatedId = !!returnedDoc.querySelector('#authorizedIDX,#authorizedID');" +
                        "if (!hasLoginForm && (hasAuthenticatedId || res.search('___INTERNAL___RESPONSE___') !== -1)) {" +
                            "response.authorised = true;" +
                            "return;" +
                        "}" +
                        "$('#page_outline').html(res);" +
                        "var pageContent = res.toLowerCase();" +
                        "var invalidCaptchaRegex = new RegExp(/invalid\\s*captcha/);" +
                        "var invalidCredentialsRegex = new RegExp(/invalid\\s*(user\\s*name|login\\s*id|user\\s*id)\\s*\\/\\s*password/);" +
                        "var accountLockedRegex = new RegExp(/account\\s*is\\s*locked/);" +
                        "var maxFailAttemptsRegex = new RegExp(/maximum\\s*fail\\s*attempts\\s*reached/);" +
                        "if (invalidCaptchaRegex.test(pageContent)) {" +
                            "response.error_message = 'Invalid Captcha';" +
                            "response.error_code = 1;" +
                        "} else if(invalidCredentialsRegex.test(pageContent)) {" +
                            "response.error_message = 'Invalid Username / Password';" +
                            "response.error_code = 2;" +
                        "} else if(accountLockedRegex.test(pageContent)) {" +
                            "response.error_message = 'Your Account is Locked';" +
                            "response.error_code = 3;" +
                        "} else if(maxFailAttemptsRegex.test(pageContent)) {" +
                            "response.error_message = 'Maximum login attempts reached, open VTOP in your browser to reset your password';" +
                            "response.error_code = 4;" +
                        "} else {" +
                            "response.error_message = 'Sign-in verification needed';" +
                            "response.error_code = 1;" +
                        "}" +
                    "}," +
                    "error : function() {" +
                        "response.error_message = 'Network error during sign-in';" +
                        "response.error_code = 1;" +
                    "}" +
                "});" +
                "return response;" +
            "})();";
                final VTOPService loginService = this.service;
                // onLoginResult receives the JSON text of the returned object, for example
                // {"authorised":false,"error_message":"Invalid Captcha","error_code":1}.
                this.service.webView.evaluateJavascript(str, value -> loginService.onLoginResult(value));
                break;
            default:
                String attendanceResponse = this.captcha;
                // Fifty characters or fewer counts as no attendance, the same as null, so the
                // detailed fetch is tried instead of parsing.
                if (attendanceResponse == null || attendanceResponse.length() <= 50) {
                    Log.w("VTOPService", "Fast scraper returned empty attendance, skipping to detailed attendance");
                    this.service.fetchDetailedAttendance();
                    return;
                }
                this.service.parseAttendanceHtml(attendanceResponse);
                break;
        }
    }
}
