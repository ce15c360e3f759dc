/*
 * Click listener that swaps a TextView between "attended/total" and a percentage, choosing by
 * whether the current text contains "%". All values are fixed at construction, so the text only
 * reflects the figures the listener was built with. Mode 0 swaps the text directly; any other mode
 * also dims the view to 0.7 and posts an AlphaResetRunnable that restores full opacity 150 ms
 * later.
 */
package app.ui;

import android.view.View;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.util.Locale;

public final class PercentToggleListener implements View.OnClickListener {
  public final int mode;
  public final int attended;
  public final int total;
  public final int simulated;
  /**
   * Already a whole display value; a simulated count above 0 adds an asterisk to it.
   */
  public final int percentage;

  public PercentToggleListener(int attended, int total, int simulated, int percentage, int mode) {
    this.mode = mode;
    this.attended = attended;
    this.total = total;
    this.simulated = simulated;
    this.percentage = percentage;
  }

  // Toggles the text between "attended/total" and the percentage
  @Override
  public void onClick(View view) {
    TextView textView = (TextView) view;

    switch (mode) {
      case 0:
        {
          // Example: "68%*" contains "%" so becomes "30/44"; the next tap, with simulated 4, gives
          // "68%*" again.
          String text =
            textView.getText().toString().contains("%")
                ? String.format(Locale.ENGLISH, "%d/%d", attended, total)
                : (simulated > 0
                        ? String.format(Locale.ENGLISH, "%d%%*", percentage)
                        : String.format(Locale.ENGLISH, "%d%%", percentage));

          textView.setText(text);
          return;
        }
      default:
        {
          AlphaResetRunnable resetAlpha;
          if (textView.getText().toString().contains("%")) {
            textView.setText(String.format(Locale.ENGLISH, "%d/%d", attended, total));
            textView.setAlpha(0.7f);
            resetAlpha = new AlphaResetRunnable(textView, 0);
          } else {
            String text =
                simulated > 0
                    ? String.format(Locale.ENGLISH, "%d%%*", percentage)
                    : new DecimalFormat("#'%'").format(percentage);
            textView.setText(text);
            textView.setAlpha(0.7f);
            resetAlpha = new AlphaResetRunnable(textView, 1);
          }
          // Each tap queues its own reset; a second tap within 150 ms dims again and both queued
          // resets later set alpha to 1.
          textView.postDelayed(resetAlpha, 150);
          return;
        }
    }
  }
}
