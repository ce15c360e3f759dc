/*
 * Stand-in for Firebase Auth's FirebaseUser. The id token is made locally from the uid and the
 * issue time (no signing service here); a forced refresh issues a new one.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

public final class FirebaseUser {
    private final String uid;
    private final boolean anonymous;
    private String token;

    FirebaseUser(String uid, boolean anonymous) {
        this.uid = uid;
        this.anonymous = anonymous;
    }

    public String getUid() {
        return uid;
    }

    public boolean isAnonymous() {
        return anonymous;
    }

    public synchronized Task<GetTokenResult> getIdToken(boolean forceRefresh) {
        if (token == null || forceRefresh) token = "local." + uid + "." + System.currentTimeMillis();
        return Tasks.forResult(new GetTokenResult(token));
    }
}
