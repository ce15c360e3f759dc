package app.update;

import C0.K_2;

import C3.r_2;

import Y4.GpaPreferenceListener;

import android.app.Dialog;
import android.content.Context;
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

import androidx.fragment.app.DialogFragment;

import com.mitavan.studentcc.helpers.RemoteConfigHelper;
import com.mitavan.studentcc.helpers.StartupHelper;

import f4.DisposableBag;

import java.lang.ref.WeakReference;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;

import r3.FetchRequest;

import tk.fenrenix.vtopchennai.R;

/**
 * Update prompt. In mandatory mode the cancel button is hidden, the dialog cannot be cancelled or
 * dismissed by an outside touch, and it registers for StartupHelper state callbacks.
 */
public class UpdateDialogFragment extends DialogFragment implements StartupHelper.UpdateListener {
    public TextView titleView;

    public TextView descriptionView;

    public TextView releaseNotesView;

    public ProgressBar progressBar;

    public TextView statusView;

    public Button updateButton;

    public Button cancelButton;

    public final DisposableBag disposables = new DisposableBag(0);

    public String versionName = "";

    public String releaseNotes = "";

    public String downloadUrl = "";

    public String sha256 = "";

    public boolean mandatory = false;

    public boolean pending = false;

    public boolean downloadFailed = false;

    public static final int ZERO = 0;

    @Override
    public final void onUpdateStateChanged(StartupHelper.UpdateState state, String message) {
        // Callbacks can arrive after the fragment is detached or after onDestroyView has nulled
        // the views; they are dropped then.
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
                updateButton.setEnabled(false);
                showStatus(message, true);
                break;

            case READY_TO_INSTALL:
            // Handled the same as READY_TO_INSTALL, with the install button enabled.
            case BACKGROUND_INSTALLING:
                updateButton.setText(R.string.install_update);
                updateButton.setEnabled(true);
                showStatus(message, false);
                break;

            case FAILED:
                updateButton.setText(R.string.retry_update);
                updateButton.setEnabled(true);
                showStatus(message, false);

                // The flag is set only for mandatory dialogs, and only when the message equals the
                // download-failure string exactly. Any other failure text leaves it false.
                if (mandatory && getString(R.string.update_download_failed).equals(message)) {
                    downloadFailed = true;
                }
                break;

            case NO_UPDATE:
                updateButton.setEnabled(true);
                showStatus(message, false);

                // A mandatory dialog closes itself on NO_UPDATE only when the remote minimum
                // version code is 22 or lower. Otherwise it stays open with the button enabled.
                if (mandatory && 22L >= RemoteConfigHelper.getMinVersionCode()) {
                    dismissAllowingStateLoss();
                }
                break;
        }
    }

    public final void applyCancelable() {
        setCancelable(!mandatory);
        // The dialog is null until it has been created, so onStart applies these settings again
        // once it exists.
        Dialog dialog = getDialog();

        if (dialog != null) {
            dialog.setCancelable(!mandatory);
            dialog.setCanceledOnTouchOutside(!mandatory);
            dialog.setOnKeyListener(new UpdateStatusHelper(this));
        }
    }

    public final void renderContent() {
        // This can run from getUpdateInfo before the views exist. It returns early then, and
        // onCreateView renders again.
        if (titleView == null || descriptionView == null || releaseNotesView == null || updateButton == null || cancelButton == null || !isAdded()) {
            return;
        }

        if (mandatory) {
            titleView.setText(R.string.mandatory_update_title);
            cancelButton.setVisibility(View.GONE);

            // A mandatory update without a URL or version shows the offline text and a retry
            // button.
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

        // Parse the release notes and render them into the text view
        Context context = requireContext();
        ArrayList<B3.f_2> addedPlugins = new ArrayList<>(3);
        addedPlugins.add(new C3.p_2());
        addedPlugins.add(new C3.p_2());

        if (addedPlugins.isEmpty()) {
            throw new IllegalStateException("No plugins were added to this builder. Use #usePlugin method to add them");
        }

        // Order the plugins, putting those of type C3.p_2 first
        ArrayList<B3.f_2> plugins = new ArrayList<>(addedPlugins.size());
        HashSet<B3.f_2> visiting = new HashSet<>(3);

        for (B3.f_2 plugin : addedPlugins) {
            if (plugins.contains(plugin)) {
                continue;
            }

            if (visiting.contains(plugin)) {
                throw new IllegalStateException("Cyclic dependency chain found: " + visiting);
            }

            visiting.add(plugin);
            visiting.remove(plugin);

            if (!plugins.contains(plugin)) {
                // C3.p_2 instances go to the front, so each later one lands ahead of the earlier
                // ones. Other plugins keep their order behind them.
                if (C3.p_2.class.isAssignableFrom(plugin.getClass())) {
                    plugins.add(0, plugin);
                } else {
                    plugins.add(plugin);
                }
            }
        }

        ArrayList extraBlockParserFactories = new ArrayList<>();
        ArrayList delimiterProcessors = new ArrayList<>();
        ArrayList<A5.b_2> postProcessors = new ArrayList<>();

        // Sizes in dp converted to pixels
        float density = context.getResources().getDisplayMetrics().density;
        r_2.a_2 themeBuilder = new r_2.a_2();
        // Converts dp to pixels, rounded to the nearest pixel. At density 1.5, 8dp gives (int)(12
        // + 0.5) = 12 and 1dp gives (int)(1.5 + 0.5) = 2.
        themeBuilder.d = (int) (8 * density + 0.5F);
        themeBuilder.a = (int) (24 * density + 0.5F);
        themeBuilder.b = (int) (4 * density + 0.5F);
        themeBuilder.c = (int) (1 * density + 0.5F);
        themeBuilder.e = themeBuilder.c;
        themeBuilder.f = themeBuilder.b;

        B3.e_2.a_2 configurationBuilder = new B3.e_2.a_2();
        B3.j_2.a_2 visitorBuilder = new B3.j_2.a_2();
        B3.h_2.a_2 spansBuilder = new B3.h_2.a_2();

        for (B3.f_2 plugin : plugins) {
            plugin.a(visitorBuilder);
            plugin.e(spansBuilder);
        }

        r_2 theme = new r_2(themeBuilder);
        B3.h_2 spans = new B3.h_2(Collections.unmodifiableMap(spansBuilder.a));
        configurationBuilder.a = theme;
        configurationBuilder.g = spans;

        if (configurationBuilder.b == null) {
            configurationBuilder.b = new GpaPreferenceListener();
        }

        if (configurationBuilder.c == null) {
            configurationBuilder.c = new GpaPreferenceListener();
        }

        if (configurationBuilder.d == null) {
            configurationBuilder.d = new B3.d_2();
        }

        if (configurationBuilder.e == null) {
            configurationBuilder.e = new G3.a_2.a_3();
        }

        if (configurationBuilder.f == null) {
            configurationBuilder.f = new FetchRequest();
        }

        B3.e_2 configuration = new B3.e_2(configurationBuilder);

        ArrayList blockParserFactories = new ArrayList<>();
        blockParserFactories.addAll(extraBlockParserFactories);

        for (Object blockType : w5.g_2.p) {
            blockParserFactories.add(w5.g_2.q.get(blockType));
        }

        K_2 inlineParserFactory = new K_2();
        new w5.l_2(new k0.e_2(14, delimiterProcessors, Collections.emptyMap()));

        List<B3.f_2> registeredPlugins = Collections.unmodifiableList(plugins);

        // releaseNotes can be null if the field was set directly; it is then treated as empty.
        String text = releaseNotes != null ? releaseNotes : "";

        String markdown = text;

        for (B3.f_2 plugin : registeredPlugins) {
            markdown = plugin.b(markdown);
        }

        // A plugin that returns null from b stops rendering here with an exception.
        if (markdown == null) {
            throw new NullPointerException("input must not be null");
        }

        w5.g_2 parser = new w5.g_2(blockParserFactories, inlineParserFactory, delimiterProcessors);

        // Feed the text line by line; "\r\n", "\r" and "\n" all end a line
        int lineStart = 0;

        while (true) {
            int lineBreak = lineStart;

            while (lineBreak < markdown.length() && markdown.charAt(lineBreak) != '\n' && markdown.charAt(lineBreak) != '\r') {
                lineBreak++;
            }

            // Text after the last break is not fed here; the check after the loop handles it.
            if (lineBreak >= markdown.length()) {
                break;
            }

            parser.i(markdown.substring(lineStart, lineBreak));
            lineStart = lineBreak + 1;

            // A "\r\n" pair counts as one break, so "a\r\nb" feeds "a" and then "b", with no empty
            // line between. The length check stops a trailing '\r' from reading past the end.
            if (lineStart < markdown.length() && markdown.charAt(lineBreak) == '\r' && markdown.charAt(lineStart) == '\n') {
                lineStart = lineBreak + 2;
            }
        }

        // This feeds whatever follows the last line break. Text with no break is fed whole. Text
        // ending in a break adds no empty last line, so "a\n" feeds only "a".
        if (markdown.length() > 0 && (lineStart == 0 || lineStart < markdown.length())) {
            parser.i(markdown.substring(lineStart));
        }

        parser.f(parser.n);

        w5.l_2 inlineParser = new w5.l_2(new k0.e_2(14, parser.k, parser.m));

        for (Object blockParser : parser.o) {
            ((B5.c_2) blockParser).g(inlineParser);
        }

        z5.r_2 document = parser.l.a;

        for (A5.b_2 postProcessor : postProcessors) {
            document = postProcessor.a();
        }

        androidx.lifecycle.r_2 props = new androidx.lifecycle.r_2(1);
        B3.b_2 blockHandler = new B3.b_2();
        B3.m_2 spannableBuilder = new B3.m_2();
        B3.j_2 visitor = new B3.j_2(configuration, props, spannableBuilder, Collections.unmodifiableMap(visitorBuilder.a), blockHandler);
        document.a(visitor);

        B3.m_2 output = visitor.c;
        SpannableStringBuilder result = new B3.m_2.b_2(output.a);

        for (B3.m_2.a_2 span : (ArrayDeque<B3.m_2.a_2>) output.b) {
            result.setSpan(span.a, span.b, span.c, span.d);
        }

        // Fall back to the raw text when rendering produced nothing
        if (TextUtils.isEmpty(result) && !TextUtils.isEmpty(text)) {
            result = new SpannableStringBuilder(text);
        }

        // The d hooks see the built text before it is set, and the c hooks run after setText; keep
        // that order.
        for (B3.f_2 plugin : registeredPlugins) {
            plugin.d(releaseNotesView, result);
        }

        releaseNotesView.setText(result, TextView.BufferType.SPANNABLE);

        for (B3.f_2 plugin : registeredPlugins) {
            plugin.c(releaseNotesView);
        }
    }

    public final void showStatus(String message, boolean loading) {
        if (progressBar != null) {
            progressBar.setVisibility(loading ? View.VISIBLE : View.GONE);
        }

        if (statusView != null) {
            // A blank or whitespace-only message hides the status line instead of showing empty
            // text.
            if (message == null || message.trim().isEmpty()) {
                statusView.setVisibility(View.GONE);
            } else {
                statusView.setText(message);
                statusView.setVisibility(View.VISIBLE);
            }
        }
    }

    public final void getUpdateInfo(
            String versionName,
            String releaseNotes,
            String downloadUrl,
            String sha256,
            boolean mandatory
    ) {
        // The values also go into the arguments, because onCreateView reads them back from there,
        // including after recreation.
        Bundle arguments = getArguments();

        if (arguments == null) {
            arguments = new Bundle();
            setArguments(arguments);
        }

        // Null values are stored as "", so later isEmpty checks never see null.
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

        applyCancelable();
        renderContent();
    }

    @Override
    public final Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        return dialog;
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_dialog_update, container, false);

        Bundle arguments = getArguments();

        // Arguments overwrite the fields here, so values set only on the fields would be lost.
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

        // Settings and content are applied again here, since values from the arguments may differ
        // from those set before the view existed.
        applyCancelable();
        renderContent();

        cancelButton.setOnClickListener(new AppContextHolder(this, 0));
        updateButton.setOnClickListener(new AppContextHolder(this, 1));

        // Only mandatory dialogs register for update callbacks; a non-mandatory dialog receives no
        // state changes.
        if (mandatory) {
            StartupHelper.listenerRef = new WeakReference<>(this);
        }

        return view;
    }

    @Override
    public final void onDestroyView() {
        super.onDestroyView();

        disposables.dispose();

        StartupHelper.UpdateListener current = StartupHelper.listenerRef.get();

        // The registration is cleared only if it belongs to this dialog or is already gone, so a
        // newer dialog's registration survives.
        if (current == null || current == this) {
            StartupHelper.listenerRef = new WeakReference<>(null);
        }

        // With the views nulled, the guards in onUpdateStateChanged and renderContent skip late
        // calls.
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
        applyCancelable();
    }

}
