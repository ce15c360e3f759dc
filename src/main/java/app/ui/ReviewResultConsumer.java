/*
 * Applies a finished review request to the faculty dialog. The success variant appends the reviews
 * under the base text and hides the button, and the failure variant restores the button and shows
 * a retry message. Which variant a consumer is depends only on which constructor built it.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;

import io.reactivex.rxjava3.functions.Consumer;

/** Shows the loaded reviews (flag 0) or the failure (flag 1) in the faculty dialog. */
public final class ReviewResultConsumer implements Consumer {
    public final int flag;
    public final AlertDialog dialog;
    public final TextView tv;
    public final String bt;
    public final MaterialButton button;

    public ReviewResultConsumer(AlertDialog dialog, TextView tv, String baseText, MaterialButton button) {
        flag = 0; this.dialog = dialog; this.tv = tv; bt = baseText; this.button = button;
    }

    public ReviewResultConsumer(AlertDialog dialog, MaterialButton button, TextView tv, String baseText) {
        flag = 1; this.dialog = dialog; this.button = button; this.tv = tv; bt = baseText;
    }

    @Override
    public void accept(Object value) {
        switch (flag) {
            case 0: // reviews loaded: append them and hide the button
                String reviews = (String)value;
                // A result arriving after the dialog has closed is dropped, so its views are left
                // alone.
                if (!dialog.isShowing()) return;
                // The text is rebuilt from the base text rather than from the view's current text,
                // so repeated loads do not stack.
                tv.setText(bt + "\n\n--- Reviews ---\n" + reviews);
                button.setVisibility(View.GONE);
                break;
            default: // failed: re-enable the button for another try
                Throwable error = (Throwable)value;
                if (!dialog.isShowing()) return;
                // Puts the button back in the state it had before ReviewLoadClickListener disabled
                // it.
                button.setEnabled(true);
                button.setText("Get Reviews");
                tv.setText(bt + "\n\nFailed to load reviews. Try again.");
        }
    }
}
