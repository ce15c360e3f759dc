/*
 * Static helpers that turn small integer codes into ordinals, flags, longs and name strings, plus
 * thin wrappers for string building, layout inflation, protobuf field tagging and single-element
 * service iterators. No method keeps state; each works from its arguments alone, except q, which
 * also writes to the Android log. Unknown codes are handled in two ways, depending on the method:
 * some throw NullPointerException through throw null, and others return the four-letter text
 * "null".
 */
package com.google.crypto.tink.shaded.protobuf;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public final class T_2 {
    /**
     * Codes 1-4 map to 0-3 and codes 5-11 map to 7-13, so the results 4-6 are never produced. For
     * example, a(5) returns 7. Any other code throws NullPointerException.
     */
    public static int a(int x) {
        switch (x) {
            case 1: return 0;
            case 2: return 1;
            case 3: return 2;
            case 4: return 3;
            case 5: return 7;
            case 6: return 8;
            case 7: return 9;
            case 8: return 10;
            case 9: return 11;
            case 10: return 12;
            case 11: return 13;
            default: throw null;
        }
    }
    /**
     * Codes 1-3 give false and codes 4 and 5 give true. Every other value throws instead of
     * defaulting.
     */
    public static boolean b(int theme) {
        if (theme != 1 && theme != 2 && theme != 3) {
            if (theme == 4) return true;
            if (theme == 5) return true;
            throw null;
        }
        return false;
    }
    /**
     * Only code 1 has a name here; c and d both throw for any other value.
     */
    public static String c(int keyTemplate) {
        if (keyTemplate == 1) return "AES256_GCM";
        throw null;
    }
    public static String d(int keyTemplate) {
        if (keyTemplate == 1) return "AES256_SIV";
        throw null;
    }
    /**
     * The inflater takes its context from parent, but the view is inflated into insertionPoint,
     * which need not be the same group; shift is the attach-to-root flag.
     */
    public static View h(ViewGroup parent, int x, ViewGroup insertionPoint, boolean shift) {
        return LayoutInflater.from(parent.getContext()).inflate(x, insertionPoint, shift);
    }
    /**
     * Code 1 gives 0 and codes 2-5 give one less than the code, so e(3) is 2L; other codes throw.
     */
    public static long e(int x) {
        if (x != 1) {
            if (x == 2) return 1L;
            if (x == 3) return 2L;
            if (x == 4) return 3L;
            if (x == 5) return 4L;
            throw null;
        }
        return 0L;
    }
    /**
     * Shifts t by x0, scales by x1, then adds t0: f(5, 1, 2, 3) = (5 - 1) * 2 + 3 = 11.
     */
    public static float f(float t, float x0, float x1, float t0) {
        return (t - x0) * x1 + t0;
    }
    public static String j(Class cls, StringBuilder stringBuilder) {
        // Appends to the caller's builder, so the builder keeps the name afterwards.
        // getCanonicalName is null for local and anonymous classes, and then the text "null" is
        // appended.
        stringBuilder.append(cls.getCanonicalName());
        return stringBuilder.toString();
    }
    public static String k(String first, String second) {
        return new StringBuilder(first).append(second).toString();
    }
    public static String l(String first, String second, String third) {
        return new StringBuilder(first).append(second).append(third).toString();
    }
    public static String m(StringBuilder builder, int number, String str) {
        builder.append(number);
        builder.append(str);
        return builder.toString();
    }
    public static String t(int typeCode) {
        // Maps 1-6 to value type names; any other code returns the string "null", not a null
        // reference.
        switch (typeCode) {
            case 1: return "STRING";
            case 2: return "STRING_SET";
            case 3: return "INT";
            case 4: return "LONG";
            case 5: return "FLOAT";
            case 6: return "BOOLEAN";
            default: return "null";
        }
    }
    public static StringBuilder n(String str) {
        return new StringBuilder().append(str);
    }
    public static StringBuilder o(String first, String second) {
        return new StringBuilder().append(first).append(second);
    }
    public static String u(int errorCode) {
        // Maps 1-11 to error names, starting with NO_ERROR; unknown codes return the string
        // "null".
        switch (errorCode) {
            case 1: return "NO_ERROR";
            case 2: return "PROTOCOL_ERROR";
            case 3: return "INTERNAL_ERROR";
            case 4: return "FLOW_CONTROL_ERROR";
            case 5: return "REFUSED_STREAM";
            case 6: return "CANCEL";
            case 7: return "COMPRESSION_ERROR";
            case 8: return "CONNECT_ERROR";
            case 9: return "ENHANCE_YOUR_CALM";
            case 10: return "INADEQUATE_SECURITY";
            case 11: return "HTTP_1_1_REQUIRED";
            default: return "null";
        }
    }
    public static void q(Exception exception, StringBuilder builder, String str) {
        // The caller's builder is modified and then logged whole at warning level with str as the
        // tag. A null exception message is appended as the text "null".
        builder.append(exception.getMessage());
        Log.w(str, builder.toString());
    }
}
