package fragments;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.ValueCallback;
import android.webkit.WebView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;

import com.google.android.material.button.MaterialButton;

/**
 * Shows a live portal page, the session's own WebView, full screen over the activity, so the
 * user can answer it in place (the sign-in page's captcha). "Sign in" hands TRUE to the callback;
 * leaving the page any other way (Back, the activity going) hands FALSE. The WebView is only
 * borrowed: it is taken out of this page again when the view goes, and never destroyed here.
 */
public class WebViewFragment extends Fragment {
    /** Which page is shown; 0 is the portal's sign-in page. */
    public final int mode;
    public ValueCallback<Boolean> callback;
    public WebView webView;
    public boolean submitted;

    public WebViewFragment() {
        this(0);
    }

    public WebViewFragment(int mode) {
        this.mode = mode;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system without the session's WebView: there is no page to show.
        if (webView == null) {
            getParentFragmentManager().popBackStack();
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Context context = requireContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        // Touches stay on this page instead of reaching the screen under it.
        root.setClickable(true);
        TypedValue background = new TypedValue();
        if (context.getTheme().resolveAttribute(android.R.attr.colorBackground, background, true)) {
            root.setBackgroundColor(background.data);
        }
        if (webView == null) {
            return root;
        }
        if (webView.getParent() instanceof ViewGroup) {
            ((ViewGroup) webView.getParent()).removeView(webView);
        }
        root.addView(webView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        MaterialButton button = new MaterialButton(context);
        button.setText("Sign in");
        button.setOnClickListener(view -> {
            submitted = true;
            if (callback != null) {
                callback.onReceiveValue(Boolean.TRUE);
            }
        });
        root.addView(button, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        return root;
    }

    @Override
    public void onDestroyView() {
        View root = getView();
        if (webView != null && root instanceof ViewGroup && webView.getParent() == root) {
            ((ViewGroup) root).removeView(webView);
        }
        super.onDestroyView();
        if (!submitted && callback != null) {
            callback.onReceiveValue(Boolean.FALSE);
        }
    }
}
