/* Stand-in for com.google.firebase.FirebaseNetworkException (raised by the auth stand-in's callers on network failure). */
package com.google.firebase;

public class FirebaseNetworkException extends RuntimeException {
    public FirebaseNetworkException(String message) {
        super(message);
    }
}
