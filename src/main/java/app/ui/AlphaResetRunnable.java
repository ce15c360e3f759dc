/*
 * Restores a text view to full opacity when run; PercentToggleListener posts it 150 ms after
 * dimming the view, and both type branches do the same.
 */
package app.ui;

import android.widget.TextView;

public final class AlphaResetRunnable implements Runnable {
  public final int type;
  public final TextView textView;

  public AlphaResetRunnable(TextView textView, int type) {
    this.type = type;
    this.textView = textView;
  }

  @Override
  public void run() {
    switch (type) {
      case 0:
        textView.setAlpha(1f);
        return;
      default:
        textView.setAlpha(1f);
        return;
    }
  }
}
