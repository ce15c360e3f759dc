/*
 * Binds a class statistics card. The constructor looks up the card's views, builds the prediction
 * sub-card, wires the info and refresh buttons, and creates the process-wide StatsRepository on
 * first use. A caller sets classData, sampleMean, hasLabSibling and gradeStatus, then calls
 * loadStats. loadStats builds a deferred request through LoadSupplier and delivers its result on
 * the main thread to showStats, or to showMessage on failure. showStats fills in the mean, spread
 * and count, compares sampleMean with the class mean and hands these figures to
 * GradePredictionCard, while reset cancels pending work and clears classData so later loads return
 * early.
 */
package app.statistics;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.mitavan.studentcc.helpers.GradeCalculator;
import com.mitavan.studentcc.helpers.MultiCallback;
import com.mitavan.studentcc.models.Course;

import consent.SharingManager;

import android.text.format.DateUtils;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.core.SingleSource;
import io.reactivex.rxjava3.disposables.Disposable;

import java.text.DecimalFormat;

import ui.attendance.InfoDialogClickListener;
import ui.attendance.ResponsiveLayoutHelper;

import tk.fenrenix.vtopchennai.R;

import cyrerio.stats.ClassStats;
import cyrerio.stats.FetchResult;
import cyrerio.stats.LoadSupplier;
import cyrerio.stats.CyrerioClient;
import cyrerio.stats.PrefsStatsCache;
import cyrerio.stats.StatsRepository;

public final class CyrerioStatsCard {
    public final View rootView;
    public final View loadingView;
    public final View metricsView;
    public final TextView meanText;
    public final TextView sdText;
    public final TextView countText;
    public final TextView messageText;
    public final TextView sampleText;
    public final TextView updatedText;
    public final MaterialButton refreshButton;
    public final GradePredictionCard gradePredictionCard;
    public final StatsRepository statsRepository;
    public final SharingManager settingsStore;

    public Disposable pendingDisposable;
    /**
     * Handle of the request started by loadStats; disposing it keeps a superseded or cancelled
     * load from reaching showStats, and it is cleared once a result or error arrives.
     */
    public Disposable pendingRequest;
    public Course.AllData classData;
    /**
     * The student's own total, compared by subtraction with the class mean so it must be on the
     * same scale; null means the total is incomplete, which showStats reports instead of a
     * comparison.
     */
    public Double sampleMean;
    /** The theory course is paired with a lab (or embedded), so its total blends both. */
    public boolean hasLabSibling;
    public boolean sharingEnabled;
    public String statsMessage = "";
    /**
     * Handed to the prediction card as its known grade on every showStats.
     */
    public GradeCalculator.Grade gradeStatus = GradeCalculator.Grade.UNKNOWN;

    public CyrerioStatsCard(View view) {
        rootView = view;
        loadingView = view.findViewById(R.id.progress_cyrerio_loading);
        metricsView = view.findViewById(R.id.cyrerio_metrics);
        meanText = view.findViewById(R.id.text_cyrerio_mean);
        sdText = view.findViewById(R.id.text_cyrerio_sd);
        countText = view.findViewById(R.id.text_cyrerio_count);
        messageText = view.findViewById(R.id.text_cyrerio_message);
        sampleText = view.findViewById(R.id.text_cyrerio_sample);
        updatedText = view.findViewById(R.id.text_cyrerio_updated);
        refreshButton = view.findViewById(R.id.button_cyrerio_refresh);
        gradePredictionCard = new GradePredictionCard(view.findViewById(R.id.cyrerio_grade_prediction),
                R.id.text_cyrerio_predicted_grade,
                R.id.text_cyrerio_grade_assumptions,
                R.id.button_cyrerio_grade_ranges);
        Context context = view.getContext();
        // Lazily create the shared repository instance (double-checked locking)
        if (StatsRepository.instance == null) {
            synchronized (StatsRepository.class) {
                if (StatsRepository.instance == null) {
                    // The application context is used because the repository lives in a static
                    // field and outlives this card and its view.
                    Context applicationContext = context.getApplicationContext();
                    StatsRepository.instance = new StatsRepository(new CyrerioClient(applicationContext),
                            new PrefsStatsCache(applicationContext.getSharedPreferences(
                                    "cyrerio_class_statistics_v1", Context.MODE_PRIVATE)),
                            new MultiCallback(17), StatsRepository.FRESH_WINDOW_MILLIS,
                            () -> SharingManager.getInstance(applicationContext).syncSoon());
                }
            }
        }
        statsRepository = StatsRepository.instance;
        settingsStore = SharingManager.getInstance(view.getContext());

        ResponsiveLayoutHelper.applyResponsiveLayout(R.id.cyrerio_metrics, view);

        view.findViewById(R.id.button_cyrerio_info).setOnClickListener(new InfoDialogClickListener(1, view));
        refreshButton.setOnClickListener(v -> loadStats(true));
    }

    /**
     * Cancels outstanding work and forgets the course, so a later loadStats or refresh click does
     * nothing until classData is set again; the prediction card is hidden only when a request was
     * still pending.
     */
    public final void reset() {
        if (pendingDisposable != null) {
            pendingDisposable.dispose();
        }
        pendingDisposable = null;
        if (pendingRequest != null) {
            pendingRequest.dispose();
            pendingRequest = null;
            gradePredictionCard.hide();
        }
        classData = null;
    }

    public final void loadStats(boolean refresh) {
        // No course is bound, either before setup or after reset, so there is nothing to load.
        if (classData == null) {
            return;
        }
        // An empty result from syncSoon() means sharing is off: the card shows that sharing is
        // required, with no retry button, and any earlier request is disposed so it cannot
        // overwrite that message.
        if (settingsStore.syncSoon().isEmpty()) {
            if (pendingRequest != null) {
                pendingRequest.dispose();
            }
            showMessage(R.string.class_statistics_sharing_required, false);
            return;
        }
        // Only the newest request may update the card, so any previous one is disposed before
        // another starts.
        if (pendingRequest != null) {
            pendingRequest.dispose();
        }

        loadingView.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(false);
        // During a refresh the metrics are already visible, so they stay on screen while loading
        // instead of being replaced by the loading text.
        if (metricsView.getVisibility() != View.VISIBLE) {
            messageText.setText(R.string.cyrerio_loading);
        }

        // Locals are captured so the supplier is built from the course bound now, even if reset
        // later clears the field.
        Course.AllData classData = this.classData;
        StatsRepository repository = statsRepository;
        LoadSupplier loadSupplier = new LoadSupplier(repository, classData.vtopClassId, classData.semesterId, refresh);
        // Sharing is checked again when the request runs, since it may have been turned off in
        // between.
        Single<FetchResult> request = Single.<FetchResult>defer(() -> settingsStore.syncSoon().isEmpty()
                        ? Single.error(new IllegalStateException("Class statistics need sharing"))
                        : (SingleSource<FetchResult>) loadSupplier.get())
                .observeOn(AndroidSchedulers.mainThread());
        // The observeOn above moves delivery to the main thread, since both callbacks change
        // views. On error, the sharing state is read again to choose between the sharing-required
        // and unavailable messages, and both offer a retry.
        Disposable callback = request.subscribe(this::showStats, error -> {
            pendingRequest = null;
            showMessage(settingsStore.syncSoon().isEmpty() ? R.string.class_statistics_sharing_required : R.string.cyrerio_unavailable,
                    true);
        });
        pendingRequest = callback;
    }

    /**
     * Shows one fetch: the class mean, spread and count, how this course's total compares, and
     * the grade prediction from them. A result without statistics shows the no-data or
     * unavailable message with a retry.
     */
    public final void showStats(FetchResult result) {
        // Clearing the handle first marks the request as finished, so a later loadStats has
        // nothing to dispose.
        pendingRequest = null;
        loadingView.setVisibility(View.GONE);
        refreshButton.setEnabled(true);
        refreshButton.setVisibility(View.VISIBLE);
        ClassStats stats = result.statistics;
        // Only state 1 with statistics present is drawn; state 2 maps to the no-data message, and
        // any other state or missing statistics maps to the unavailable one.
        if (stats == null || result.state != 1) {
            showMessage(result.state == 2 ? R.string.cyrerio_no_data : R.string.cyrerio_unavailable, true);
            return;
        }
        Context context = rootView.getContext();
        metricsView.setVisibility(View.VISIBLE);
        // The pattern keeps at most two decimals and drops trailing zeros, so 12.50 shows as 12.5
        // and 40.0 shows as 40.
        meanText.setText(new DecimalFormat("0.##").format(stats.mean));
        sdText.setText(new DecimalFormat("0.##").format(stats.sd));
        countText.setText(String.valueOf(stats.count));
        // Differences under 0.01 count as equal: a total of 45.004 against a mean of 45 reads as
        // at the mean, while 48.5 against 45.25 reads as 3.25 above.
        if (sampleMean == null) {
            statsMessage = context.getString(R.string.cyrerio_incomplete_basis);
        } else if (Math.abs(sampleMean - stats.mean) < 0.01) {
            statsMessage = context.getString(R.string.cyrerio_at_mean);
        } else {
            statsMessage = context.getString(sampleMean > stats.mean ? R.string.cyrerio_above_mean : R.string.cyrerio_below_mean,
                    new DecimalFormat("0.##").format(Math.abs(sampleMean - stats.mean)));
        }
        messageText.setText(statsMessage);
        sampleText.setVisibility(View.VISIBLE);
        // Fewer than 30 contributors gets the small-sample warning with the count; 30 or more gets
        // the general note.
        sampleText.setText(stats.count < 30 ? context.getString(R.string.cyrerio_small_sample, stats.count)
                : context.getString(R.string.cyrerio_sample_note));
        updatedText.setVisibility(View.VISIBLE);
        // The one-minute resolution keeps the age from being reported in seconds.
        CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(result.fetchedAtMillis, System.currentTimeMillis(), 60000L);
        // A marksBasis of 3 selects the stale label and 2 the cached label; any other value reads
        // as freshly updated.
        updatedText.setText(context.getString(result.marksBasis == 3 ? R.string.cyrerio_stale
                : result.marksBasis == 2 ? R.string.cyrerio_cached : R.string.cyrerio_updated, relativeTime));
        // The prediction places this course's internal total (out of 60) against the class.
        GradePredictionCard card = gradePredictionCard;
        // The card's percentage field carries the student's total, while obtainedMarks and
        // marksSpread carry the class mean and standard deviation used to place relative cutoffs.
        card.percentage = sampleMean;
        card.maxMarks = ClassStats.MARKS_BASIS;
        card.obtainedMarks = stats.mean;
        card.marksSpread = stats.sd;
        card.assessedCount = stats.count;
        card.grade = gradeStatus;
        // A course with a lab sibling is not treated as finalized, which turns off the card's
        // fail-risk check on the total.
        card.finalized = !hasLabSibling;
        card.render();
    }

    /**
     * Replaces all figures with one message: the metrics, sample note, age and prediction are
     * hidden, and retry decides whether the refresh button is shown and enabled.
     */
    public final void showMessage(int message, boolean retry) {
        loadingView.setVisibility(View.GONE);
        metricsView.setVisibility(View.GONE);
        gradePredictionCard.hide();
        sampleText.setVisibility(View.GONE);
        updatedText.setVisibility(View.GONE);
        messageText.setText(message);
        refreshButton.setEnabled(retry);
        refreshButton.setVisibility(retry ? View.VISIBLE : View.GONE);
    }

}
