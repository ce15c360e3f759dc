/*
 * Handles a button press on a dialog over the main activity: action 0 prepares and then starts a
 * sync on its sync manager, and any other value finishes the activity.
 */
package app.analytics;

import android.content.DialogInterface;

import com.mitavan.studentcc.activities.MainActivity;

public final class DialogActionListener implements DialogInterface.OnClickListener {
	public final int action;
	public final MainActivity activity;

	public DialogActionListener(MainActivity activity, int action) {
		this.action = action;
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		switch (action) {
			case 0: {
				activity.syncManager.prepareSync();
				activity.syncManager.sync(false, false);
				break;
			}
			default: {
				activity.finish();
				break;
			}
		}
	}
}
