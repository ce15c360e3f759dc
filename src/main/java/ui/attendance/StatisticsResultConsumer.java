/*
 * Rx consumer for StatisticsCard with three roles chosen by mode. Mode 0 watches SharingManager
 * state and triggers reloads, mode 1 renders a CacheResult from a load, and any other mode turns
 * an error into the retryable unavailable message. Mode 1 writes directly into the card's views
 * and its GradePredictionCard, and reuses the card's showMessage and showNinePlus. The card's
 * passMark, predictionMode, showAssumptions and mean, set before loading, shape the prediction and
 * the comparison.
 */
package ui.attendance;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import app.grades.CacheResult;
import app.grades.ClassAggregate;
import app.statistics.GradePredictionCard;

import com.mitavan.studentcc.helpers.GradeCalculator;

import consent.SharingManager;

import java.text.DecimalFormat;

import io.reactivex.rxjava3.functions.Consumer;

import tk.fenrenix.vtopchennai.R;

public final class StatisticsResultConsumer implements Consumer<Object> {
   public final int mode;
   public final StatisticsCard card;

   @Override
   public final void accept(Object result) {
      int mode = this.mode;
      StatisticsCard card = this.card;
      switch (mode) {
         case 0: {
            SharingManager.SharingState state = (SharingManager.SharingState) result;
            SharingManager.SharingState previous = card.lastData;
            card.lastData = state;
            // The first state is only recorded. No reload happens until there is both a previous
            // state and a course to load.
            if (previous != null && card.allData != null) {
               boolean stoppedSyncing = previous.busy && !state.busy;
               boolean lostContributions = previous.removalPending && !state.removalPending;
               boolean fewerCourses = !state.busy && state.courseCount < previous.courseCount;
               if (stoppedSyncing || lostContributions || fewerCourses) {
                  // Finishing a sync or a pending removal forces a refresh, while a drop in course
                  // count alone reloads with the cache allowed. For example, going from 5 courses
                  // to 4 while idle calls loadStatistics(false).
                  card.loadStatistics(stoppedSyncing || lostContributions);
               }
            }
            return;
         }
         case 1: {
            CacheResult cacheResult = (CacheResult) result;
            card.progressBar.setVisibility(View.GONE);
            card.refreshButton.setEnabled(true);
            int status = cacheResult.status;
            int messageId;
            // Status 3 shows the preparing text and status 5 the missing-class text, both without
            // a retry button.
            if (status == 3) {
               messageId = R.string.studentcc_statistics_preparing;
            } else {
               if (status != 5) {
                  ClassAggregate aggregate = cacheResult.value;
                  boolean available = status == 1 && aggregate != null;
                  TextView updatedText = card.updatedText;
                  GradePredictionCard prediction = card.gradePrediction;
                  View root = card.root;
                  View metricsLayout = card.metricsLayout;
                  TextView sampleText = card.sampleText;
                  TextView messageText = card.messageText;
                  int emptyCount;
                  // A result that is not usable but carries an aggregate with zero contributors
                  // shows the empty-count text. It keeps the nine-plus line and still falls
                  // through to the updated-time text.
                  if (!available && aggregate != null && (emptyCount = aggregate.count) == 0) {
                     metricsLayout.setVisibility(View.GONE);
                     prediction.hide();
                     updatedText.setVisibility(View.GONE);
                     card.showNinePlus(aggregate);
                     messageText.setText(root.getContext().getString(R.string.studentcc_statistics_empty_count, Integer.valueOf(emptyCount)));
                     sampleText.setVisibility(View.GONE);
                  } else {
                     // Any other result that is not usable shows the retryable unavailable message
                     // and returns before the timestamp is read.
                     if (!(status == 1 && aggregate != null)) {
                        card.showMessage(R.string.studentcc_statistics_unavailable, true);
                        return;
                     }

                     card.showNinePlus(aggregate);
                     metricsLayout.setVisibility(View.VISIBLE);
                     double meanValue = aggregate.mean;
                     String meanLabel = new DecimalFormat("0.##").format(meanValue);
                     card.meanText.setText(meanLabel);
                     Double sd = aggregate.sd;
                     // The spread is unboxed here, so a usable aggregate needs a non-null sd.
                     double sdValue = sd;
                     String sdLabel = new DecimalFormat("0.##").format(sdValue);
                     card.sdText.setText(sdLabel);
                     int count = aggregate.count;
                     card.countText.setText(String.valueOf(count));
                     Double ownMean = card.mean;
                     Double aggregateMean = aggregate.mean;
                     double predictedMean = aggregateMean;
                     double predictedSd = sd;
                     int predictionMode = card.predictionMode;
                     boolean showAssumptions = card.showAssumptions;
                     prediction.percentage = ownMean;
                     int maxMarks = prediction.maxMarks = aggregate.maxMarks;
                     prediction.obtainedMarks = predictedMean;
                     prediction.marksSpread = predictedSd;
                     prediction.assessedCount = count;
                     // predictionMode 3 forces failed, 2 forces passed, and anything else leaves
                     // the grade unknown.
                     prediction.grade = predictionMode == 3 ? GradeCalculator.Grade.FAILED : predictionMode == 2 ? GradeCalculator.Grade.PASSED : GradeCalculator.Grade.UNKNOWN;
                     // finalized is set to the opposite of showAssumptions.
                     prediction.finalized = !showAssumptions;
                     prediction.render();
                     // Below 30 contributors the plural sample-count text is shown; for example,
                     // 12 selects the quantity form for 12.
                     sampleText.setVisibility(count < 30 ? View.VISIBLE : View.GONE);
                     if (count < 30) {
                        sampleText.setText(root.getResources().getQuantityString(R.plurals.studentcc_statistics_sample_count, count, Integer.valueOf(count)));
                     }

                     Double comparedMean = card.mean;
                     // A comparison needs an own mean and an aggregate whose maximum equals the
                     // card's passMark, which is 60 by default. Differences under 0.01 count as at
                     // the mean; otherwise an own mean of 38.0 against 41.25 gives 3.25 below.
                     if (comparedMean != null && maxMarks == card.passMark) {
                        double difference = comparedMean - aggregateMean;
                        if (!(Math.abs(difference) < 0.01)) {
                           Context context = root.getContext();
                           int comparisonId = difference > 0.0 ? R.string.studentcc_statistics_above : R.string.studentcc_statistics_below;
                           Object[] formatArgs = new Object[1];
                           double absolute = Math.abs(difference);
                           formatArgs[0] = new DecimalFormat("0.##").format(absolute);
                           messageText.setText(context.getString(comparisonId, formatArgs));
                        } else {
                           messageText.setText(R.string.studentcc_statistics_at_mean);
                        }
                     } else {
                        messageText.setText(R.string.studentcc_statistics_no_comparison);
                     }
                  }

                  long timestamp = cacheResult.timestamp;
                  // Both the empty branch and the metrics branch reach this point; a zero or
                  // negative timestamp hides the updated text.
                  if (timestamp <= 0L) {
                     updatedText.setVisibility(View.GONE);
                     return;
                  }

                  updatedText.setVisibility(View.VISIBLE);
                  // The 60000 ms resolution rounds the relative time to whole minutes.
                  CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(cacheResult.timestamp, System.currentTimeMillis(), 60000L);
                  int freshness = cacheResult.source;
                  // Source 3 reads as stale, 2 as cached, and anything else as updated.
                  int updatedId = freshness == 3 ? R.string.studentcc_statistics_stale
                        : freshness == 2 ? R.string.studentcc_statistics_cached
                        : R.string.studentcc_statistics_updated;
                  updatedText.setText(root.getContext().getString(updatedId, relativeTime));
                  return;
               }

               messageId = R.string.cyrerio_missing_class;
            }

            card.showMessage(messageId, false);
            return;
         }
         default: {
            // The error is not read, and the retry button stays available.
            Throwable error = (Throwable) result;
            card.showMessage(R.string.studentcc_statistics_unavailable, true);
            return;
         }
      }
   }

   public StatisticsResultConsumer(StatisticsCard card, int mode) {
      this.mode = mode;
      this.card = card;
   }
}
