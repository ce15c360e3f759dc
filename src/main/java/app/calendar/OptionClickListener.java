/*
 * Opens a dialog choice as a URL: the tapped index selects a string from options, which
 * AppHelper.openUrl opens, but only while the settings fragment is still attached. Both tag
 * branches do the same thing.
 */
package app.calendar;

import android.content.DialogInterface;

import com.mitavan.studentcc.helpers.AppHelper;

import app.home.SettingsFragment;

public final class OptionClickListener implements DialogInterface.OnClickListener {
  public final int tag;
  public final SettingsFragment fragment;
  public final String[] options;

  /**
   * @noinspection ClassEscapesDefinedScope
   */
  public OptionClickListener(SettingsFragment f, String[] opts, int id) {
    this.tag = id;
    this.fragment = f;
    this.options = opts;
  }

  @Override
  public final void onClick(DialogInterface dialog, int which) {
    int tag = this.tag;
    String[] opts = this.options;
    SettingsFragment f = this.fragment;
    switch (tag) {
      case 0:
        // which is the tapped item's index and must fall within opts, or the array access throws.
        if (f.isAdded()) AppHelper.openUrl(f.requireContext(), opts[which]);
        break;
      default:
        if (f.isAdded()) AppHelper.openUrl(f.requireContext(), opts[which]);
    }
  }
}
