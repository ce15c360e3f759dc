/*
 * Handles a button in the grade prediction dialogs: action 0 flips the owner card between absolute
 * and relative grading and redraws it, and any other action opens a regulations document in a
 * viewer app.
 */
package app.statistics;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

public final class GradeDialogClickListener implements DialogInterface.OnClickListener {
    public final int action;
    public final GradePredictionCard owner;

    public GradeDialogClickListener(GradePredictionCard owner, int action) {
        this.action = action;
        this.owner = owner;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (action) {
            case 0 -> {
                owner.absoluteMode = !owner.absoluteMode;
                owner.render();
            }
            default -> owner.rootView.getContext().startActivity(new Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://chennai.vit.ac.in/files/Academic-Regulations-5.0.pdf")));
        }
    }
}
