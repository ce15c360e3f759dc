/*
 * Builds an alert dialog in code around a captcha bitmap and reports at most one outcome to a
 * listener that the caller sets after newInstance. The answered flag makes submit and cancelled
 * first-come: whichever of Sign in, Cancel or a back-press cancel runs first reaches the listener,
 * and later calls return early.
 */
package app.vtop;

import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.InputType;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;

/**
 * Shows the portal's captcha image and asks the user to type it. The typed text goes to the
 * listener; cancelling ends the sign-in.
 */
public class CaptchaDialogFragment extends DialogFragment {
    public interface Listener {
        void onCaptchaEntered(String text);

        void onCancelled();
    }

    public Bitmap captcha;
    public String message;
    public Listener listener;
    public EditText input;
    public boolean answered;

    public static CaptchaDialogFragment newInstance(Bitmap captcha, String message) {
        CaptchaDialogFragment fragment = new CaptchaDialogFragment();
        fragment.captcha = captcha;
        fragment.message = message;
        // Cancelable lets the back key cancel the dialog, which reaches the listener through
        // onCancel.
        fragment.setCancelable(true);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A copy restored after recreation has no captcha and no listener: its session ended in
        // the activity's onStop, so it closes.
        if (listener == null) {
            // Turning off showsDialog stops a dialog from being built for a copy that is about to
            // go away.
            setShowsDialog(false);
            dismissAllowingStateLoss();
        }
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        float density = requireContext().getResources().getDisplayMetrics().density;
        // At density 3.0 this is 60 px on the sides and 30 px on top, with no bottom padding.
        int padding = (int) (20 * density);
        LinearLayout layout = new LinearLayout(requireContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(padding, padding / 2, padding, 0);
        if (message != null && !message.isEmpty()) {
            TextView messageView = new TextView(requireContext());
            messageView.setText(message);
            layout.addView(messageView);
        }
        ImageView image = new ImageView(requireContext());
        image.setImageBitmap(captcha);
        image.setAdjustViewBounds(true);
        layout.addView(image, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, (int) (64 * density)));
        input = new EditText(requireContext());
        input.setHint("Captcha");
        input.setSingleLine(true);
        // No suggestions, so the keyboard does not autocorrect the typed characters.
        input.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        layout.addView(input);
        AlertDialog dialog = new AlertDialog.Builder(requireContext())
                .setTitle("Enter the captcha")
                .setView(layout)
                .setPositiveButton("Sign in", (d, which) -> submit())
                .setNegativeButton(android.R.string.cancel, (d, which) -> cancelled())
                .create();
        // Touching outside is ignored; only the buttons or the back key close the dialog.
        dialog.setCanceledOnTouchOutside(false);
        return dialog;
    }

    /** Hands the typed captcha to the listener; the text is trimmed. */
    public void submit() {
        if (answered) {
            return;
        }
        answered = true;
        // A missing field or missing text reaches the listener as an empty string, not null.
        String text = input == null || input.getText() == null ? "" : input.getText().toString().trim();
        if (listener != null) {
            listener.onCaptchaEntered(text);
        }
    }

    public void cancelled() {
        if (answered) {
            return;
        }
        // The flag is set before the listener runs, so any call that arrives during or after the
        // callback returns early.
        answered = true;
        if (listener != null) {
            listener.onCancelled();
        }
    }

    @Override
    public void onCancel(@NonNull DialogInterface dialog) {
        super.onCancel(dialog);
        // A back-press cancel goes through the same guard, so it never reports after Sign in or
        // Cancel has already answered.
        cancelled();
    }
}
