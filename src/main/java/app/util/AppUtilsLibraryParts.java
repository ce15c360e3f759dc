/*
 * ML Kit text-recognition and Tink internals that R8 merged into AppUtils: the text recognizer
 * factory, the frame and bounding-box helpers over ML Kit's obfuscated vision types, the Tink key
 * template lookup and the check that throws ML Kit's CheckFailedException. Moved here unchanged so
 * that AppUtils compiles with the app statics its callers use; this file is kept out of the build
 * because those libraries (and their internal classes) are not served.
 */
package app.util;

import static app.util.AppUtils.*;

import android.graphics.Point;

import checks.CheckFailedException;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbabc;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbabn;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbcr;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbnz;
import com.google.android.gms.internal.mlkit_vision_text_bundled_common.zbpd;
import com.google.android.gms.internal.mlkit_vision_text_common.zzf;
import com.google.android.gms.internal.mlkit_vision_text_common.zzro;
import com.google.mlkit.vision.text.internal.TextRecognizerImpl;
import crypto.KeyTemplateRegistry;
import crypto.KeyTemplateSpec;
import crypto.RegistryState;
import mlcore.ExecutorChooser;
import mlcore.VisionContext;
import textoptions.RecognizerOptions;
import textrecognition.RecognitionTask;
import textrecognition.RecognizerFactory;

import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Static helpers with no state of their own; each works on its arguments and on the library
 * singletons it reads.
 */
public final class AppUtilsLibraryParts {
    public static KeyTemplateSpec getKeyTemplate(String name) throws GeneralSecurityException {
        Map map;
        AtomicReference<RegistryState> registryState = KeyTemplateRegistry.registryState;
        // Only wrapping the registry's map is done under the class lock; the lookup below runs
        // outside it.
        synchronized (KeyTemplateRegistry.class) {
            map = Collections.unmodifiableMap(KeyTemplateRegistry.keyTemplates);
        }
        KeyTemplateSpec template = (KeyTemplateSpec) map.get(name);
        if (template != null) {
            return template;
        }
        // Both an absent name and a name mapped to null end here.
        throw new GeneralSecurityException("cannot find key template: " + name);
    }

    public static TextRecognizerImpl createTextRecognizer(RecognizerOptions options) {
        RecognizerFactory factory = VisionContext.getInstance().get(RecognizerFactory.class);
        // getClass() here acts only as a null check: a missing factory throws NullPointerException
        // at this point.
        factory.getClass();
        // The task is looked up with the options object as the map key, so it depends on that
        // object's equals and hashCode.
        RecognitionTask task = (RecognitionTask) factory.tasksByOptions.get(options);
        ExecutorChooser executorChooser = factory.executorChooser;
        Executor executor = options.executor;
        if (executor != null) {
            executorChooser.getClass();
        } else {
            // Options without their own executor take one from the chooser's provider; options
            // that carry one keep it.
            executor = (Executor) executorChooser.executorProvider.get();
        }
        return new TextRecognizerImpl(task, executor, zzro.zzb(options.getLoggerName()), options);
    }

    public static void requireValid(Object arg, String message, boolean valid) {
        if (!valid) {
            // The message is built from message and arg by lenientFormat only when the check
            // fails, so a passing call does no formatting.
            throw new CheckFailedException(lenientFormat(message, arg));
        }
    }

    public static ImageFrame toImageInput(ByteBuffer buffer, zbnz frameMetadata) {
        // array() returns the buffer's backing array itself, without copying, and throws when the
        // buffer has no accessible array.
        byte[] array = buffer.array();
        // Codes 1, 2 and 3 map to 4, 3 and 2; any other code, including 0, maps to 1.
        int rotationCode = frameMetadata.zbc();
        int rotation = 1;
        if (rotationCode == 1) {
            rotation = 4;
        } else if (rotationCode == 2) {
            rotation = 3;
        } else if (rotationCode == 3) {
            rotation = 2;
        }
        zbcr size = new zbcr(frameMetadata.zbd(), frameMetadata.zba());
        // The metadata value is multiplied by 1000 as a long, so a large value does not overflow
        // int arithmetic.
        long timestamp = frameMetadata.zbe() * 1000L;
        ImageFrame frame = new ImageFrame();
        frame.data = array;
        frame.timestamp = timestamp;
        frame.size = size;
        frame.format = 2;
        frame.rotation = rotation;
        return frame;
    }

    public static String getLanguageTag(List languages) {
        Iterator it = languages.iterator();
        float bestConfidence = 0.0f;
        String tag = "und";
        while (it.hasNext()) {
            zbabn language = (zbabn) it.next();
            // Only a strictly higher zbc() replaces the best, so on a tie the earlier entry wins;
            // an empty list, or one where no value exceeds 0, returns "und".
            if (!(bestConfidence >= language.zbc())) {
                bestConfidence = language.zbc();
                tag = language.zbf();
            }
        }
        return tag;
    }

    public static zbpd getBoundingBox(zbabc block) {
        // The checks run in order: zbi() first, then zbH(), and zbe() only when both are false.
        return block.zbi() ? block.zbc().zbd() : block.zbH() ? block.zbf().zbc() : block.zbe();
    }

    public static List getCornerPoints(zbpd box) {
        Point[] pointArr = new Point[4];
        // The angle from zba() is in degrees and is converted once for both sine and cosine.
        double sin = Math.sin(Math.toRadians(box.zba()));
        double cos = Math.cos(Math.toRadians(box.zba()));
        pointArr[0] = new Point(box.zbd(), box.zbe());
        pointArr[1] = new Point((int) (box.zbd() + (box.zbf() * cos)), (int) (box.zbe() + (box.zbf() * sin)));
        // Corner 1 is the start moved zbf() along the angle, corner 2 is corner 1 moved zbc()
        // across it; with angle 0, start (10,20), zbf 100 and zbc 50 the corners are (10,20),
        // (110,20), (110,70), (10,70).
        pointArr[2] = new Point((int) (pointArr[1].x - (box.zbc() * sin)), (int) (pointArr[1].y + (box.zbc() * cos)));
        // The fourth corner closes the parallelogram by adding the offset from corner 1 to corner
        // 2 onto corner 0; the int casts truncate toward zero.
        pointArr[3] = new Point((pointArr[2].x - pointArr[1].x) + pointArr[0].x, (pointArr[2].y - pointArr[1].y) + pointArr[0].y);
        return Arrays.asList(pointArr);
    }

    /**
     * Same corner construction as getCornerPoints, reading the start from zza and zzb, the lengths
     * from zzc and zzd and the angle from zze.
     */
    public static List getCornerPointsFromFeature(zzf feature) {
        Point[] pointArr = new Point[4];
        double sin = Math.sin(Math.toRadians(feature.zze));
        double cos = Math.cos(Math.toRadians(feature.zze));
        pointArr[0] = new Point(feature.zza, feature.zzb);
        pointArr[1] = new Point((int) (feature.zza + (feature.zzc * cos)), (int) (feature.zzb + (feature.zzc * sin)));
        pointArr[2] = new Point((int) (pointArr[1].x - (feature.zzd * sin)), (int) (pointArr[1].y + (feature.zzd * cos)));
        pointArr[3] = new Point((pointArr[2].x - pointArr[1].x) + pointArr[0].x, (pointArr[2].y - pointArr[1].y) + pointArr[0].y);
        return Arrays.asList(pointArr);
    }
}
