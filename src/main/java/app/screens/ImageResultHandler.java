/*
 * Turns the results of two image pickers into ML Kit InputImages and passes them to the mess
 * tracker's uploadBill. Kind 0 takes a Bitmap and any other kind takes a Uri. A null result, which
 * the activity result APIs deliver when nothing was picked, ends without any action.
 */
package app.screens;

import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.Toast;

import androidx.activity.result.ActivityResultCallback;

import java.io.IOException;

import com.google.mlkit.vision.common.InputImage;

public final class ImageResultHandler implements ActivityResultCallback {
    public final int kind;
    public final MessTrackerFragment owner;

    public ImageResultHandler(MessTrackerFragment messTrackerFragment, int i) {
        this.kind = i;
        this.owner = messTrackerFragment;
    }

    @Override
    public final void onActivityResult(Object obj) {
        int i = this.kind;
        MessTrackerFragment messTrackerFragment = this.owner;
        switch (i) {
            case 0:
                Bitmap bitmap = (Bitmap) obj;
                messTrackerFragment.getClass();
                if (bitmap != null) {
                    // Rotation 0 means the bitmap is taken as already upright.
                    InputImage image = InputImage.fromBitmap(bitmap, 0);
                    messTrackerFragment.uploadBill(image);
                    return;
                }
                return;
            default:
                Uri uri = (Uri) obj;
                messTrackerFragment.getClass();
                if (uri != null) {
                    try {
                        // fromFilePath reads the image through the context's content resolver. An
                        // IOException shows a toast and prints the trace, and nothing is uploaded.
                        messTrackerFragment.uploadBill(InputImage.fromFilePath(messTrackerFragment.requireContext(), uri));
                        return;
                    } catch (IOException e) {
                        Toast.makeText(messTrackerFragment.requireContext(), "Failed to load image", Toast.LENGTH_SHORT).show();
                        e.printStackTrace();
                        return;
                    }
                }
                return;
        }
    }
}
