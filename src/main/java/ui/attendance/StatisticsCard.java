/*
 * View controller for the class-statistics card. It binds the card's views, loads a ClassAggregate
 * for the current course through StatisticsCache, and hands the outcome to
 * StatisticsResultConsumer, which renders metrics, a grade prediction and status texts back onto
 * this card's public fields. A caller sets allData, and optionally passMark, predictionMode,
 * showAssumptions and mean, before calling loadStatistics; reset cancels pending work and clears
 * that state. The consumer uses showMessage and showNinePlus to switch the card between the
 * message-only layout and the metrics layout.
 */
package ui.attendance;

import android.view.View;
import android.widget.TextView;

import app.grades.AssessmentKey;
import app.grades.CachedLoader;
import app.grades.ClassAggregate;
import consent.SharingManager;
import app.grades.StatisticsCache;

import com.google.android.material.button.MaterialButton;
import com.mitavan.studentcc.models.Course;

import app.listeners.ClickActionListener;
import app.statistics.GradePredictionCard;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import tk.fenrenix.vtopchennai.R;

public final class StatisticsCard {
   public final View root;
   public final View progressBar;
   public final View metricsLayout;
   public final TextView meanText;
   public final TextView sdText;
   public final TextView countText;
   public final TextView ninePlusText;
   public final TextView messageText;
   public final TextView sampleText;
   public final TextView updatedText;
   public final MaterialButton refreshButton;
   public final GradePredictionCard gradePrediction;
   public final StatisticsCache metricsRepository;
   public final SharingManager statisticsRepository;
   /**
    * Holds the load in progress, so a newer load or a reset can dispose it before its result
    * arrives.
    */
   public Disposable loadSubscription;
   public Disposable predictionSubscription;
   /**
    * Last sharing state seen by StatisticsResultConsumer mode 0, which compares each new state
    * with it to decide whether to reload.
    */
   public SharingManager.SharingState lastData;
   public Course.AllData allData;
   /**
    * Compared with the aggregate's maxMarks; the own-versus-class comparison is shown only when
    * the two match.
    */
   public int passMark = 60;
   /**
    * The consumer maps this to the prediction grade: 3 is failed, 2 is passed, and anything else
    * is unknown.
    */
   public int predictionMode = 1;
   public boolean showAssumptions;
   /**
    * The user's own mean; when it is null, the consumer shows the no-comparison text.
    */
   public Double mean;

   public final void reset() {
      if (this.loadSubscription != null) {
         this.loadSubscription.dispose();
      }

      if (this.predictionSubscription != null) {
         this.predictionSubscription.dispose();
      }

      this.loadSubscription = null;
      this.predictionSubscription = null;
      this.lastData = null;
      this.gradePrediction.hide();
      // Clearing allData turns later loadStatistics calls into no-ops until it is set again.
      this.allData = null;
   }

   public final void loadStatistics(boolean forceRefresh) {
      Course.AllData allData = this.allData;
      if (allData == null) {
         return;
      }

      AssessmentKey key;
      try {
         // A course that cannot form a key shows the missing-class message with the refresh button
         // hidden, and no load starts.
         key = AssessmentKey.fromCourse(allData, this.passMark);
      } catch (IllegalArgumentException e) {
         this.showMessage(R.string.cyrerio_missing_class, false);
         return;
      }

      // Disposing the previous load first stops an older, slower result from overwriting this one.
      if (this.loadSubscription != null) {
         this.loadSubscription.dispose();
      }

      this.progressBar.setVisibility(View.VISIBLE);
      this.refreshButton.setVisibility(View.VISIBLE);
      this.refreshButton.setEnabled(false);
      // Metrics already on screen stay visible during a refresh; the loading text only replaces a
      // message view.
      if (this.metricsLayout.getVisibility() != View.VISIBLE) {
         this.messageText.setText(R.string.studentcc_statistics_loading);
      }

      CachedLoader loader = new CachedLoader(this.metricsRepository, key, forceRefresh);
      // defer runs the loader at subscription time on the io scheduler. Results come back on the
      // main thread because the consumer changes views.
      Single<Object> source = Single.defer(loader).subscribeOn(Schedulers.io());
      Scheduler mainThread = AndroidSchedulers.mainThread();
      Single<Object> observed = source.observeOn(mainThread);
      // Mode 1 renders a CacheResult; mode 2 goes to the consumer's error branch.
      StatisticsResultConsumer onSuccess = new StatisticsResultConsumer(this, 1);
      StatisticsResultConsumer onError = new StatisticsResultConsumer(this, 2);
      Disposable observer = observed.subscribe(onSuccess, onError::accept);
      this.loadSubscription = observer;
   }

   public StatisticsCard(View view) {
      this.root = view;
      this.progressBar = view.findViewById(R.id.progress_studentcc_statistics);
      this.metricsLayout = view.findViewById(R.id.studentcc_statistics_metrics);
      this.meanText = (TextView)view.findViewById(R.id.text_studentcc_statistics_mean);
      this.sdText = (TextView)view.findViewById(R.id.text_studentcc_statistics_sd);
      this.countText = (TextView)view.findViewById(R.id.text_studentcc_statistics_count);
      this.ninePlusText = (TextView)view.findViewById(R.id.text_studentcc_statistics_nine_plus);
      this.messageText = (TextView)view.findViewById(R.id.text_studentcc_statistics_message);
      this.sampleText = (TextView)view.findViewById(R.id.text_studentcc_statistics_sample);
      this.updatedText = (TextView)view.findViewById(R.id.text_studentcc_statistics_updated);
      this.refreshButton = (MaterialButton)view.findViewById(R.id.button_studentcc_statistics_refresh);
      this.gradePrediction = new GradePredictionCard(view.findViewById(R.id.studentcc_grade_prediction), R.id.text_studentcc_predicted_grade, R.id.text_studentcc_grade_assumptions, R.id.button_studentcc_grade_ranges);
      this.metricsRepository = StatisticsCache.getInstance(view.getContext());
      this.statisticsRepository = SharingManager.getInstance(view.getContext());
      // Runs once at construction, so the layout follows the configuration at the time the card is
      // created.
      ResponsiveLayoutHelper.applyResponsiveLayout(R.id.studentcc_statistics_metrics, view);
      view.findViewById(R.id.button_studentcc_statistics_info).setOnClickListener(new InfoDialogClickListener(0, view));
      this.refreshButton.setOnClickListener(new ClickActionListener(this, 12));
   }

   public final void showNinePlus(ClassAggregate aggregate) {
      // The line is hidden both when there is no aggregate and when its nine-plus count is null.
      boolean hasNinePlus = aggregate != null && aggregate.cgpaAtLeastNineCount != null;
      int visibility = hasNinePlus ? View.VISIBLE : View.GONE;
      TextView ninePlus = this.ninePlusText;
      ninePlus.setVisibility(visibility);
      if (hasNinePlus) {
         ninePlus.setText(this.root.getContext().getString(R.string.studentcc_statistics_nine_plus, aggregate.cgpaAtLeastNineCount));
      }

   }

   /**
    * Switches the card to message-only by hiding every metric, prediction and status view.
    * retryable decides whether the refresh button is shown and enabled, so false leaves the user
    * with no retry.
    */
   public final void showMessage(int messageId, boolean retryable) {
      this.progressBar.setVisibility(View.GONE);
      this.metricsLayout.setVisibility(View.GONE);
      this.gradePrediction.hide();
      this.ninePlusText.setVisibility(View.GONE);
      this.sampleText.setVisibility(View.GONE);
      this.updatedText.setVisibility(View.GONE);
      this.messageText.setText(messageId);
      MaterialButton button = this.refreshButton;
      button.setEnabled(retryable);
      int visibility;
      if (retryable) {
         visibility = 0;
      } else {
         visibility = 8;
      }

      button.setVisibility(visibility);
   }
}
