/*
 * Closes the dialog whose button was pressed. Variants 2 and 5, and any value outside 0 to 6, call
 * cancel, which also fires a cancel listener; 0, 1, 3, 4 and 6 only dismiss.
 */
package app.analytics;

import android.content.DialogInterface;

public final class DialogDismissListener implements DialogInterface.OnClickListener {
	public final int variant;

	public DialogDismissListener(int variant) {
		this.variant = variant;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (variant) {
			case 0: {
				dialog.dismiss();
				break;
			}
			case 1: {
				dialog.dismiss();
				break;
			}
			case 2: {
				dialog.cancel();
				break;
			}
			case 3: {
				dialog.dismiss();
				break;
			}
			case 4: {
				dialog.dismiss();
				break;
			}
			case 5: {
				dialog.cancel();
				break;
			}
			case 6: {
				dialog.dismiss();
				break;
			}
			default: {
				dialog.cancel();
				break;
			}
		}
	}
}
