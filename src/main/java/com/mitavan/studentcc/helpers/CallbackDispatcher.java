/*
 * Serves as one ValueCallback whose kind field picks one of two actions when a value arrives; the
 * received value itself is ignored. Kind 0 wraps a WebView in a WebViewFragment, stores it on the
 * owning SemesterSyncTask and pushes it over the activity content. Every other kind flushes
 * cookies and loads a path under a fixed base address in the service's WebView.
 */
package com.mitavan.studentcc.helpers;

import android.webkit.CookieManager;
import android.webkit.ValueCallback;
import android.webkit.WebView;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import fragments.WebViewFragment;

import com.mitavan.studentcc.services.VTOPService;

@SuppressWarnings("java:S6548")
public final class CallbackDispatcher implements ValueCallback {
    /**
     * Selects the branch in onReceiveValue and fixes what first and second must hold: for 0 a
     * SyncCallback and a WebView, for any other value a VTOPService and a String path; a mismatch
     * fails with ClassCastException.
     */
    public final int kind;
    public final Object first;
    public final Object second;

    public CallbackDispatcher(int kind, Object first, Object second) {
        this.kind = kind;
        this.first = first;
        this.second = second;
    }

    @Override
    @SuppressWarnings({"unchecked", "rawtypes"})
    public final void onReceiveValue(Object arg0) {
        switch (kind) {
            case 0: {
                SemesterSyncTask.Connection.SyncCallback callback = (SemesterSyncTask.Connection.SyncCallback) first;
                WebView view = (WebView) second;
                SemesterSyncTask.Connection connection = callback.connection;
                SemesterSyncTask task = connection.task;
                // Closing the fragment reports back through the callback's onPageClosed method,
                // which receives the Boolean the fragment delivers.
                ValueCallback<Boolean> action = callback::onPageClosed;
                WebViewFragment fragment = new WebViewFragment(0);
                fragment.callback = action;
                fragment.webView = view;
                // The fragment is stored on the task before the transaction because the add call
                // below reads it back from that field.
                task.webViewFragment = fragment;
                SemesterSyncTask owningTask = connection.task;
                FragmentManager fragmentManager = ((FragmentActivity) owningTask.activity)
                        .getSupportFragmentManager();
                // Show the page in a full-screen fragment unless the activity is gone
                if (!fragmentManager.isDestroyed()) {
                    // commitAllowingStateLoss lets the fragment be added even after the activity
                    // has saved its state, but such an addition is not kept if that saved state is
                    // later restored.
                    fragmentManager.beginTransaction()
                            .setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN)
                            .add(android.R.id.content, owningTask.webViewFragment)
                            .addToBackStack(null)
                            .commitAllowingStateLoss();
                }
                break;
            }
            default: {
                VTOPService service = (VTOPService) first;
                String path = (String) second;
                // Cookies are written to persistent storage before the page load starts.
                CookieManager.getInstance().flush();
                WebView webView = service.webView;
                // Nothing is loaded once the service has no WebView or is marked stopped; the path
                // is appended to the base as is, so a path such as /content ends up directly after
                // the base.
                if (webView != null && !service.stopped) {
                    webView.loadUrl("https://vtopcc.vit.ac.in/vtop" + path);
                }
                break;
            }
        }
    }
}
