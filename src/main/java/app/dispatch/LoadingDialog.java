/*
 * Builds its layout in code: a horizontal row holding an indeterminate spinner and then the
 * message text, padded on all sides. setMessage and getMessage read and write that one text view.
 */
package app.dispatch;

import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * A small modal dialog with a spinner and one line of status text, shown while the portal
 * session loads. Backing out of it runs onCancel.
 */
public final class LoadingDialog extends Dialog {
    public final TextView messageView;

    public LoadingDialog(Context context, Runnable onCancel) {
        super(context);
        // The 24 dp gap becomes pixels through the screen density, and the cast truncates. A
        // density of 2.625 gives 63 px.
        float density = context.getResources().getDisplayMetrics().density;
        int padding = (int) (24 * density);
        LinearLayout layout = new LinearLayout(context);
        layout.setOrientation(LinearLayout.HORIZONTAL);
        layout.setGravity(Gravity.CENTER_VERTICAL);
        layout.setPadding(padding, padding, padding, padding);
        ProgressBar progressBar = new ProgressBar(context);
        progressBar.setIndeterminate(true);
        layout.addView(progressBar);
        messageView = new TextView(context);
        // Only a left inset, so the text sits the same gap away from the spinner.
        messageView.setPadding(padding, 0, 0, 0);
        layout.addView(messageView, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        setContentView(layout);
        // Outside taps no longer cancel the dialog, so the back key is what cancels it.
        setCanceledOnTouchOutside(false);
        setOnCancelListener(dialog -> {
            // With a null onCancel, cancelling just closes the dialog.
            if (onCancel != null) {
                onCancel.run();
            }
        });
    }

    public void setMessage(CharSequence message) {
        messageView.setText(message);
    }

    public CharSequence getMessage() {
        return messageView.getText();
    }
}
