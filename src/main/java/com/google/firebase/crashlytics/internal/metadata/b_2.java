/*
 * Callable that runs one of two UserMetadata tasks picked by the kind given at construction: 0
 * calls SerializeableKeysMap.a on the target, and any other value calls UserMetadata.b.
 */
package com.google.firebase.crashlytics.internal.metadata;

import java.util.concurrent.Callable;

public final class b_2
implements Callable {
    public final int a;
    public final Object b;

    public b_2(Object target, int kind) {
        this.a = kind;
        this.b = target;
    }

    @Override
    public final Object call() {
        int kind = this.a;
        Object object = this.b;
        if (kind != 0) {
            return UserMetadata.b((UserMetadata)object);
        }
        return UserMetadata.SerializeableKeysMap.a((UserMetadata.SerializeableKeysMap)object);
    }
}
