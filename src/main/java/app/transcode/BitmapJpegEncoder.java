/*
 * Compresses the resource's bitmap as JPEG at quality 100 into an in-memory byte array and returns
 * those bytes as a BytesResource.
 */
package app.transcode;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.engine.Resource;

import android.graphics.Bitmap;

import com.bumptech.glide.load.resource.bytes.BytesResource;

import java.io.ByteArrayOutputStream;

public final class BitmapJpegEncoder implements ResourceTranscoder<Bitmap, byte[]> {
    public final android.graphics.Bitmap.CompressFormat format = android.graphics.Bitmap.CompressFormat.JPEG;
    public final int quality = 100;

    @Override public final Resource<byte[]> transcode(Resource<Bitmap> resource, Options options) {
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        resource.get().compress(format, quality, os);
        // The bitmap is read only during compress, so the input resource is released before
        // returning and the caller must not use it afterwards.
        resource.recycle();
        return new BytesResource(os.toByteArray());
    }
}
