/*
 * Groups raw image bytes, width, height, a timestamp and zbcr metadata as public mutable fields.
 */
package app.util;

import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbcr;

public final class Frame {

    public byte[] data;

    public int width;

    public int height;

    public long timestamp;

    public zbcr metadata;
}
