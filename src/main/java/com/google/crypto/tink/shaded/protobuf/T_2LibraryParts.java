/*
 * Library internals that R8 merged into the T_2 outline holder: the varint-size sums over k_2.E
 * (protobuf), the Firebase encoders protobuf tag descriptor and the single-element platform
 * service iterators. Moved here unchanged so that T_2 compiles with the string, inflation and
 * logging outlines the app calls; this file is kept out of the build because those library
 * internals are not served.
 */
package com.google.crypto.tink.shaded.protobuf;

import com.google.firebase.encoders.FieldDescriptor;
import com.google.firebase.encoders.proto.AtProtobuf;

import java.util.Arrays;
import java.util.Iterator;
import java.util.ServiceConfigurationError;

import platform.PlatformServiceFactory;
import platform.PlatformServiceHandler;
import runtime.ServiceHandler;
import runtimeinternal.ServiceFactory;

public final class T_2LibraryParts {
    /**
     * Adds the value of k_2.E for the first argument to the other three; the sum wraps silently on
     * int overflow.
     */
    public static int g(int lineStartOffset, int end, int visibility, int highlightId) {
        return k_2.E(lineStartOffset) + end + visibility + highlightId;
    }
    public static FieldDescriptor i(int start, FieldDescriptor.Builder builder) {
        // Builds a protobuf tag property numbered start, attaches it to the caller's builder, and
        // returns the finished descriptor.
        return builder.withProperty(AtProtobuf.builder().tag(start).build()).build();
    }
    public static Iterator s() {
        try {
            // The iterator always holds exactly one new factory. Any failure while creating it is
            // rethrown as ServiceConfigurationError, the same type ServiceLoader reports.
            return Arrays.asList(new ServiceFactory[]{new PlatformServiceFactory()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
    public static Iterator p() {
        try {
            // Same single-element pattern as s, but for handlers.
            return Arrays.asList(new ServiceHandler[]{new PlatformServiceHandler()}).iterator();
        } catch (Throwable e) {
            throw new ServiceConfigurationError(e.getMessage(), e);
        }
    }
    public static int r(int tag, int valueSize, int tagSize, int extraSize) {
        // Same sum as g, but computed through com.google.protobuf.k_2.E.
        return com.google.protobuf.k_2.E(tag) + valueSize + tagSize + extraSize;
    }
}
