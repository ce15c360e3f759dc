/*
 * Result callback that fills an InsightsPanel with class statistics, a grade prediction and a
 * comparison against the user's own mean. Mode 0 reads a FetchResult and either shows a message or
 * fills in the metric texts. In that mode it also passes the mean, spread, count, title, pass mark
 * and assumptions flag to the panel's GradeDialogController, calls show, and then sets the
 * comparison, sample-size and last-updated texts. Any other mode reads a Throwable and shows the
 * retryable unavailable message.
 */
package ui.attendance;

import android.content.Context;
import android.text.format.DateUtils;
import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.NumberFormat;

import reactive.functions.ResultConsumer;

import tk.fenrenix.vtopchennai.R;

import cyrerio.stats.ClassStats;
import cyrerio.stats.FetchResult;

public final class InsightsCardConsumer implements ResultConsumer {
   public final int mode;
   public final InsightsPanel panel;

   @Override
   public final void accept(Object result) {
      int mode = this.mode;
      int unavailableId = R.string.cyrerio_unavailable;
      InsightsPanel panel = this.panel;
      switch (mode) {
         case 0: {
            FetchResult fetchResult = (FetchResult) result;
            // The spinner is hidden and refresh is re-enabled before the branch, so the message
            // path and the metrics path both leave the panel ready for another fetch.
            panel.progressBar.setVisibility(8);
            panel.refreshButton.setEnabled(true);
            ClassStats stats = fetchResult.statistics;
            int state = fetchResult.state;
            // Metrics are shown only for state 1 with statistics present. State 2 maps to the
            // no-data text and every other case to unavailable, and both are shown as retryable.
            if (!(stats != null && state == 1)) {
               panel.showMessage(state == 2 ? R.string.cyrerio_no_data : unavailableId, true);
            } else {
               panel.metricsLayout.setVisibility(0);
               double meanValue = stats.mean;
               String meanLabel = new DecimalFormat("0.##").format(meanValue);
               panel.meanText.setText(meanLabel);
               NumberFormat format = new DecimalFormat("0.##");
               double sd = stats.sd;
               String sdLabel = format.format(sd);
               panel.sdText.setText(sdLabel);
               int count = stats.count;
               panel.countText.setText(String.valueOf(count));
               Double ownMean = panel.mean;
               View root = panel.root;
               String title = root.getContext().getString(R.string.cyrerio_insights_title);
               int passMark = panel.passMark;
               boolean showAssumptions = panel.showAssumptions;
               GradeDialogController prediction = panel.gradePrediction;
               prediction.mean = ownMean;
               // The prediction's maximum is fixed at 60 here instead of being read from the
               // statistics.
               prediction.maxMarks = 60;
               double classMean = prediction.meanValue = stats.mean;
               prediction.sd = sd;
               prediction.count = count;
               prediction.title = title;
               prediction.passMark = passMark;
               prediction.showAssumptions = showAssumptions;
               prediction.show();
               Double comparedMean = panel.mean;
               TextView comparisonText = panel.meanComparisonText;
               if (comparedMean != null) {
                  double difference = comparedMean - classMean;
                  // Differences under 0.01 count as equal. Otherwise the sign picks above or
                  // below, and the size is formatted with up to two decimals: an own mean of 42.5
                  // against a class mean of 40.25 gives 2.25 above.
                  if (!(Math.abs(difference) < 0.01)) {
                     Context context = root.getContext();
                     int comparisonId = difference > 0.0 ? R.string.cyrerio_above_mean : R.string.cyrerio_below_mean;
                     Object[] formatArgs = new Object[1];
                     double absolute = Math.abs(difference);
                     formatArgs[0] = new DecimalFormat("0.##").format(absolute);
                     comparisonText.setText(context.getString(comparisonId, formatArgs));
                  } else {
                     comparisonText.setText(R.string.cyrerio_at_mean);
                  }
               } else {
                  // With no own mean, the incomplete-basis text takes the place of any comparison.
                  comparisonText.setText(R.string.cyrerio_incomplete_basis);
               }

               TextView sampleText = panel.sampleText;
               sampleText.setVisibility(0);
               // Fewer than 30 samples switches to the small-sample note with the count filled in;
               // 30 or more uses the general sample note.
               sampleText.setText(count < 30 ? root.getContext().getString(R.string.cyrerio_small_sample, Integer.valueOf(count))
                     : root.getContext().getString(R.string.cyrerio_sample_note));
               TextView updatedText = panel.updatedText;
               updatedText.setVisibility(0);
               // The 60000 ms resolution rounds the relative time to whole minutes.
               CharSequence relativeTime = DateUtils.getRelativeTimeSpanString(fetchResult.fetchedAtMillis, System.currentTimeMillis(), 60000L);
               int freshness = fetchResult.freshness;
               // Freshness 3 reads as stale, 2 as cached, and anything else as freshly updated.
               int updatedId = freshness == 3 ? R.string.cyrerio_stale
                     : freshness == 2 ? R.string.cyrerio_cached : R.string.cyrerio_updated;
               updatedText.setText(root.getContext().getString(updatedId, relativeTime));
            }
            return;
         }
         default: {
            // The error is not read; only the message changes.
            Throwable error = (Throwable) result;
            panel.showMessage(R.string.cyrerio_unavailable, true);
            return;
         }
      }
   }

   public InsightsCardConsumer(InsightsPanel panel, int mode) {
      this.mode = mode;
      this.panel = panel;
   }
}
