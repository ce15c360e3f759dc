package app.statistics;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.mitavan.studentcc.helpers.GradeCalculator;
import com.mitavan.studentcc.helpers.SessionSupplier;
import com.mitavan.studentcc.helpers.MultiCallback;
import com.mitavan.studentcc.models.Course;

import consent.FetchSource;
import consent.RequiredSharingSupplier;
import consent.SharingManager;

import l4.i_2;

import tk.fenrenix.vtopchennai.R;

import cyrerio.stats.LoadSupplier;
import cyrerio.stats.SharedPrefsStatsCache;
import cyrerio.stats.StatsApi;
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

    public i_2 pendingDisposable;
    public f4.c_2 pendingRequest;
    public Course.AllData classData;
    public Double sampleMean;
    public boolean sharingEnabled;
    public String statsMessage = "";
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
            // Checked again under the lock because another thread may have created the instance
            // between the first check and entering the block; without this, two repositories with
            // separate caches could exist.
            synchronized (StatsRepository.class) {
                if (StatsRepository.instance == null) {
                    // The static instance is built from the application context, so it does not
                    // keep the view's context alive.
                    Context applicationContext = context.getApplicationContext();
                    StatsRepository.instance = new StatsRepository(new StatsApi(),
                            new SharedPrefsStatsCache(applicationContext.getSharedPreferences(
                                    "cyrerio_class_statistics_v1", Context.MODE_PRIVATE)),
                            new MultiCallback(17), StatsRepository.defaultSource,
                            new SessionSupplier(applicationContext, 3));
                }
            }
        }
        statsRepository = StatsRepository.instance;
        settingsStore = SharingManager.getInstance(view.getContext());

        ResponsiveLayoutUtils.stackOnNarrowScreen(R.id.cyrerio_metrics, view);

        view.findViewById(R.id.button_cyrerio_info).setOnClickListener(new InfoDialogListener(1, view));
        refreshButton.setOnClickListener(v -> loadStats(true));
    }

    /**
     * Clears classData, so loadStats returns early until new data is set. The prediction card is
     * hidden only when a request was still pending.
     */
    public final void reset() {
        if (pendingDisposable != null) {
            i4.b_2.d(pendingDisposable);
        }
        pendingDisposable = null;
        if (pendingRequest != null) {
            pendingRequest.b();
            pendingRequest = null;
            gradePredictionCard.hide();
        }
        classData = null;
    }

    /**
     * Does nothing without classData. Without a share key, any pending request is ended and the
     * sharing-required message is shown without a retry button.
     */
    public final void loadStats(boolean refresh) {
        if (classData == null) {
            return;
        }
        if (settingsStore.shareKeyIfReady().isEmpty()) {
            if (pendingRequest != null) {
                pendingRequest.b();
            }
            showMessage(R.string.class_statistics_sharing_required, false);
            return;
        }
        // The previous request is ended before pendingRequest is overwritten below, so its handle
        // is not lost.
        if (pendingRequest != null) {
            pendingRequest.b();
        }

        loadingView.setVisibility(View.VISIBLE);
        refreshButton.setEnabled(false);
        // During a refresh the metrics already shown stay visible. The loading text appears only
        // when no metrics are on screen yet.
        if (metricsView.getVisibility() != View.VISIBLE) {
            messageText.setText(R.string.cyrerio_loading);
        }

        // The request works from this local copy, so a later reset that nulls the field does not
        // affect it.
        Course.AllData classData = this.classData;
        StatsRepository repository = statsRepository;
        LoadSupplier loadSupplier = new LoadSupplier(repository, classData.vtopClassId, classData.semesterId, refresh);
        FetchSource fetchSource = new FetchSource(repository.requestSource, new RequiredSharingSupplier(1), loadSupplier);
        e4.q_2 request = new r4.m_2<>(new r4.c_2(fetchSource, 0), d4.a_2.a());
        l4.f_2 callback = new l4.f_2<>(new StatsResultListener(this, 1), new StatsResultListener(this, 2));
        request.c(callback);
        // pendingRequest holds the callback, which is what reset and the next load end.
        pendingRequest = callback;
    }

    /**
     * Hides every stats view. retry sets both whether the refresh button is enabled and whether it
     * is visible.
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
