/*
 * Shows an update prompt for a new app release, with a title, an HTML-formatted description and
 * Markdown release notes, and lets the user start the download. Release data comes in through
 * setUpdateInfo, which stores it both in fields and in the fragment arguments; onCreateView
 * reloads those arguments, so the data survives the fragment being recreated. A mandatory update
 * cannot be dismissed by the user. A mandatory dialog also registers itself as StartupHelper's
 * weak listener, so download and install state changes update its button and status line.
 * onDestroyView removes that registration and clears the view references, which makes later
 * callbacks and renders return early.
 */
package app.update;

import android.app.Dialog;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import app.core.UpdateDownloader;

import com.mitavan.studentcc.helpers.RemoteConfigHelper;
import com.mitavan.studentcc.helpers.StartupHelper;
import com.mitavan.studentcc.helpers.UpdateChecker;

import io.reactivex.rxjava3.disposables.CompositeDisposable;

import java.lang.ref.WeakReference;

import org.commonmark.node.Node;
import org.commonmark.parser.Parser;
import org.commonmark.renderer.html.HtmlRenderer;

import tk.fenrenix.vtopchennai.R;

public class UpdateDialogFragment extends DialogFragment implements StartupHelper.UpdateListener {
    public TextView titleView;

    public TextView descriptionView;

    public TextView releaseNotesView;

    public ProgressBar progressBar;

    public TextView statusView;

    public Button updateButton;

    public Button cancelButton;

    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * Release fields default to empty strings rather than null; renderContent and onUpdateClicked
     * treat an empty downloadUrl or versionName as having no release to download.
     */
    public String versionName = "";

    public String releaseNotes = "";

    public String downloadUrl = "";

    public String sha256 = "";

    public boolean mandatory = false;

    /**
     * Set when this dialog starts a download.
     */
    public boolean pending = false;

    /**
     * Set only for a mandatory update whose failure message is exactly the download-failed string;
     * cleared again when a new download starts.
     */
    public boolean downloadFailed = false;

    public static final int ZERO = 0;

    @Override
    public final void onUpdateStateChanged(StartupHelper.UpdateState state, String message) {
        // Callbacks can arrive before the view exists or after onDestroyView nulls it; a null
        // button means there is nothing to update.
        if (!isAdded() || updateButton == null) {
            return;
        }

        switch (state) {
            case UPDATE_AVAILABLE:
                updateButton.setText(R.string.update_now);
                updateButton.setEnabled(true);
                showStatus(message, false);
                break;

            case DOWNLOADING:
            case INSTALLING:
                // The button stays disabled during download and install so a second click cannot
                // start another download, and the progress bar is shown.
                updateButton.setEnabled(false);
                showStatus(message, true);
                break;

            case READY_TO_INSTALL:
            case BACKGROUND_INSTALLING:
                updateButton.setText(R.string.install_update);
                updateButton.setEnabled(true);
                showStatus(message, false);
                break;

            case FAILED:
                updateButton.setText(R.string.retry_update);
                updateButton.setEnabled(true);
                showStatus(message, false);

                // This compares against the localized string, so only that exact message marks the
                // download as failed; other failure messages leave the flag unchanged.
                if (mandatory && getString(R.string.update_download_failed).equals(message)) {
                    downloadFailed = true;
                }
                break;

            case NO_UPDATE:
                updateButton.setEnabled(true);
                showStatus(message, false);

                // The mandatory dialog closes itself when the remote minimum version code is at
                // most the constant 22. For example, a minimum of 20 dismisses it, while 25 keeps
                // it open.
                if (mandatory && 22L >= RemoteConfigHelper.getMinVersionCode()) {
                    dismissAllowingStateLoss();
                }
                break;
        }
    }

    public final void applyCancelable() {
        // The flag is set on the fragment as well as on the Dialog, since the Dialog may not exist
        // yet; onStart applies the Dialog settings again once it does.
        setCancelable(!mandatory);
        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.setCancelable(!mandatory);
            dialog.setCanceledOnTouchOutside(!mandatory);
            // Back is swallowed while the update is mandatory.
            dialog.setOnKeyListener((d, keyCode, event) -> mandatory && keyCode == android.view.KeyEvent.KEYCODE_BACK);
        }
    }

    public final void renderContent() {
        // This can run from setUpdateInfo before the views exist. It returns early then, and
        // onCreateView renders again.
        if (titleView == null || descriptionView == null || releaseNotesView == null || updateButton == null || cancelButton == null || !isAdded()) {
            return;
        }

        if (mandatory) {
            titleView.setText(R.string.mandatory_update_title);
            cancelButton.setVisibility(View.GONE);

            // A mandatory dialog without release data shows the offline message and a retry
            // button; onUpdateClicked routes that click to a fresh update check instead of a
            // download.
            if (downloadUrl.isEmpty() || versionName.isEmpty()) {
                descriptionView.setText(R.string.mandatory_update_offline_message);
                updateButton.setText(R.string.retry_update);
            } else {
                descriptionView.setText(
                        Html.fromHtml(
                                requireContext().getString(
                                        R.string.mandatory_update_message,
                                        versionName
                                ),
                                Html.FROM_HTML_MODE_LEGACY
                        )
                );
                updateButton.setText(R.string.update_now);
            }
        } else {
            titleView.setText(R.string.update_title);
            cancelButton.setVisibility(View.VISIBLE);
            descriptionView.setText(
                    Html.fromHtml(
                            requireContext().getString(
                                    R.string.update_message,
                                    versionName
                            ),
                            Html.FROM_HTML_MODE_LEGACY
                    )
            );
            updateButton.setText(R.string.download_update);
        }

        // Parse the release notes (Markdown) and render them into the text view
        // releaseNotes can be null if the field was set directly; it is then treated as empty.
        String text = releaseNotes != null ? releaseNotes : "";
        // Markdown is converted to HTML by commonmark, then to styled text by Html.fromHtml in
        // compact mode, which puts less space between blocks than legacy mode.
        Node document = Parser.builder().build().parse(text);
        CharSequence result = Html.fromHtml(HtmlRenderer.builder().build().render(document), Html.FROM_HTML_MODE_COMPACT);

        // Fall back to the raw text when rendering produced nothing
        if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(text)) {
            result = new SpannableStringBuilder(text);
        }

        releaseNotesView.setText(result, TextView.BufferType.SPANNABLE);
    }

    /**
     * Starts the download of this release (or the check of one already downloaded). A mandatory
     * dialog without a release retries the update check instead.
     */
    public final void onUpdateClicked() {
        // This applies to any dialog without a release, not only mandatory ones. If the host is
        // not an AppCompatActivity, the click does nothing.
        if (downloadUrl.isEmpty() || versionName.isEmpty()) {
            if (getActivity() instanceof AppCompatActivity) {
                UpdateChecker.checkForUpdate((AppCompatActivity) getActivity(), disposables,
                        new UpdateChecker.UpdateState(), true, true, null);
            }
            return;
        }
        // The flags are reset before the progress is shown, so a FAILED callback from this
        // download sets downloadFailed again from a clean state.
        pending = true;
        downloadFailed = false;
        showStatus(getString(R.string.downloading_update), true);
        UpdateDownloader.startDownload(requireContext(), downloadUrl, sha256);
    }

    public final void showStatus(String message, boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }

        if (statusView != null) {
            // A null or whitespace-only message hides the status line, while the progress bar
            // still follows the loading flag.
            if (message == null || message.trim().isEmpty()) {
                statusView.setVisibility(View.GONE);
            } else {
                statusView.setText(message);
                statusView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void setUpdateInfo(
            String versionName,
            String releaseNotes,
            String downloadUrl,
            String sha256,
            boolean mandatory
    ) {
        // The arguments bundle holds a copy of the data so that onCreateView can restore it after
        // the fragment is recreated.
        Bundle arguments = getArguments();

        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }

        // Null inputs become empty strings, which keeps the isEmpty checks elsewhere free of null
        // handling.
        this.versionName = versionName != null ? versionName : "";
        this.releaseNotes = releaseNotes != null ? releaseNotes : "";
        this.downloadUrl = downloadUrl != null ? downloadUrl : "";
        this.sha256 = sha256 != null ? sha256 : "";
        this.mandatory = mandatory;

        arguments.putString("versionName", this.versionName);
        arguments.putString("releaseNotes", this.releaseNotes);
        arguments.putString("downloadUrl", this.downloadUrl);
        arguments.putString("sha256", this.sha256);
        arguments.putBoolean("mandatory", this.mandatory);

        // When this runs before the view exists, applyCancelable still sets fragment-level
        // cancelability and renderContent returns early; onCreateView renders later.
        applyCancelable();
        renderContent();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // Window features must be requested before content is added, so the platform title bar is
        // removed here, before the fragment view is attached. The layout supplies its own title
        // view.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_update, container, false);

        Bundle arguments = getArguments();

        // Values from the arguments replace the fields, so data from setUpdateInfo wins after
        // recreation. Keys that are missing fall back to empty or false.
        if (arguments != null) {
            versionName = arguments.getString("versionName", "");
            releaseNotes = arguments.getString("releaseNotes", "");
            downloadUrl = arguments.getString("downloadUrl", "");
            sha256 = arguments.getString("sha256", "");
            mandatory = arguments.getBoolean("mandatory", false);
        }

        titleView = view.findViewById(R.id.text_view_title);
        descriptionView = view.findViewById(R.id.text_view_description);
        releaseNotesView = view.findViewById(R.id.text_view_release_notes);
        progressBar = view.findViewById(R.id.progress_update_download);
        statusView = view.findViewById(R.id.text_view_update_status);
        updateButton = view.findViewById(R.id.button_update);
        cancelButton = view.findViewById(R.id.button_cancel);

        applyCancelable();
        renderContent();

        // For mandatory updates this button is hidden by renderContent, so it only dismisses
        // optional prompts.
        cancelButton.setOnClickListener(v -> dismissAllowingStateLoss());
        updateButton.setOnClickListener(v -> onUpdateClicked());

        // Only mandatory dialogs receive StartupHelper state changes; an optional dialog never
        // gets onUpdateStateChanged calls from this registration.
        if (mandatory) {
            StartupHelper.listenerRef = new WeakReference<>(this);
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        // This stops any update check that onUpdateClicked started, so it cannot call back into a
        // destroyed view.
        disposables.dispose();

        StartupHelper.UpdateListener current = StartupHelper.listenerRef.get();

        // The registration is cleared only if it belongs to this dialog or has already been
        // collected, so a newer dialog's listener is not removed.
        if (current == null || current == this) {
            StartupHelper.listenerRef = new WeakReference<>(null);
        }

        // With the views nulled, onUpdateStateChanged and renderContent return early instead of
        // touching a destroyed layout.
        titleView = null;
        descriptionView = null;
        releaseNotesView = null;
        progressBar = null;
        statusView = null;
        updateButton = null;
        cancelButton = null;
    }

    @Override
    public final void onStart() {
        super.onStart();
        // The Dialog exists by onStart, so the cancel, touch-outside and back-key settings reach
        // it even if setUpdateInfo ran before it was created.
        applyCancelable();
    }

}
