/*
 * Stand-in for Firebase Auth (not served here): the single instance the app asks for at start.
 * Sign-in services are not rebuilt: an anonymous sign-in makes a local user with a random id that
 * lives for the process.
 */
package com.google.firebase.auth;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.UUID;

public final class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    private volatile FirebaseUser currentUser;

    private FirebaseAuth() {}

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    /** The signed-in user, or null before any sign-in (and after signOut). */
    public FirebaseUser getCurrentUser() {
        return currentUser;
    }

    /** Reuses the current user when there is one; otherwise creates a local anonymous user. */
    public synchronized Task<AuthResult> signInAnonymously() {
        if (currentUser == null) currentUser = new FirebaseUser(UUID.randomUUID().toString(), true);
        return Tasks.forResult(new AuthResult(currentUser));
    }

    public synchronized void signOut() {
        currentUser = null;
    }
}
