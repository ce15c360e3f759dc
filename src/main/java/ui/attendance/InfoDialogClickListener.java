/*
 * Click listener that shows a Material help dialog with a title, a message and a single
 * acknowledgement button.
 */
package ui.attendance;

import android.view.View;

import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import tk.fenrenix.vtopchennai.R;

/**
 * Mode 0 opens the statistics help dialog. Any other mode opens the CyreRio help dialog.
 */
public final class InfoDialogClickListener implements View.OnClickListener {
   public final int mode;
   /**
    * Used only for its Context to build the dialog; the clicked view passed to onClick is ignored.
    */
   public final View view;

   @Override
   public final void onClick(View clicked) {
      switch(this.mode) {
      // Passing a null listener to the positive button means the button only dismisses the dialog.
      case 0:
         (new MaterialAlertDialogBuilder(this.view.getContext())).setTitle(R.string.studentcc_statistics_information).setMessage(R.string.studentcc_statistics_help).setPositiveButton(R.string.got_it, null).show();
         break;
      default:
         (new MaterialAlertDialogBuilder(this.view.getContext())).setTitle(R.string.cyrerio_information).setMessage(R.string.cyrerio_help_content).setPositiveButton(R.string.got_it, null).show();
      }

   }

   public InfoDialogClickListener(int mode, View view) {
      this.mode = mode;
      this.view = view;
   }
}
