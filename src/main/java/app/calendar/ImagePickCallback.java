/*
 * Receives the results of the expense screen's two image launchers and passes each image to
 * fragment.processImage. Kind 0 gets a Bitmap, any other kind a Uri. A null result, as when
 * nothing is returned, does nothing.
 */
package app.calendar;

import android.graphics.Bitmap;
import android.net.Uri;
import android.os.SystemClock;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import com.google.android.gms.internal.mlkit_vision_common.zzms;
import com.google.android.gms.internal.mlkit_vision_common.zzmu;

import java.io.IOException;

public final class ImagePickCallback implements ActivityResultCallback<Object> {
	public final int kind;
	public final app.calendar.ExpenseFragment fragment;

	public ImagePickCallback(app.calendar.ExpenseFragment fragment, int kind) {
		this.kind = kind;
		this.fragment = fragment;
	}

	@Override
	public final void onActivityResult(Object result) {
		switch (kind) {
			case 0: {
				final Bitmap bitmap = (Bitmap) result;
				final int MODE_DEFAULT = app.calendar.ExpenseFragment.MODE_DEFAULT;
				if (bitmap != null) {
					long startTime = SystemClock.elapsedRealtime();
					// Timing and bitmap size are taken before processing so they can be logged
					// with the image below.
					T2.a_2 image = new T2.a_2(bitmap);
					int height = bitmap.getHeight();
					int width = bitmap.getWidth();
					int allocationByteCount = bitmap.getAllocationByteCount();
					// Records the bitmap input with ML Kit's vision-common logger
					zzmu.zza(zzms.zzb("vision-common"), -1, 1, startTime, height, width, allocationByteCount, 0);
					fragment.processImage(image);
				}
				return;
			}
			default: {
				final Uri uri = (Uri) result;
				final int MODE_DEFAULT = app.calendar.ExpenseFragment.MODE_DEFAULT;
				if (uri != null) {
					try {
						// Loading from the Uri can throw IOException; that case shows "Failed to
						// load image" and skips processing.
						fragment.processImage(T2.a_2.a(fragment.requireContext(), uri));
					} catch (IOException e) {
						Toast.makeText(fragment.requireContext(), "Failed to load image", 0).show();
						e.printStackTrace();
					}
				}
				return;
			}
		}
	}
}
