/*
 * Acts as both an RxJava Consumer and an RxJava Function, holding a participant id and a sharing
 * identity. As a Consumer, kind 0 accepts a MenuEntry and does nothing with it, while other kinds
 * log the incoming Throwable with both ids. As a Function, it checks the participant id and the
 * incoming AuthToken and returns a ParticipantIdentity. Any check that fails throws
 * StatisticsException with code 3.
 */
package app.core;

import android.util.Log;

import app.grades.StatisticsClient;

import com.mitavan.studentcc.helpers.HostelDataHelper;

import java.util.UUID;

public final class ParticipantShareHandler implements io.reactivex.rxjava3.functions.Consumer, io.reactivex.rxjava3.functions.Function {
    public final int kind;
    public final String participantId;
    public final String sharingIdentity;

    public ParticipantShareHandler(int kind, String participantId, String sharingIdentity) {
        this.kind = kind;
        this.participantId = participantId;
        this.sharingIdentity = sharingIdentity;
    }

    @Override
    public final void accept(Object obj) {
        switch (this.kind) {
            case 0:
                HostelDataHelper.MenuEntry messMenu = (HostelDataHelper.MenuEntry) obj;
                break;
            default:
                Log.e("HostelDataHelper", "Error getting mess menu for " + this.participantId + " from database for " + this.sharingIdentity, (Throwable) obj);
                break;
        }
    }

    @Override
    public final Object apply(Object obj) throws StatisticsClient.StatisticsException {
        String str = this.participantId;
        StatisticsClient.AuthToken authToken = (StatisticsClient.AuthToken) obj;
        UUID uuid;
        try {
            uuid = UUID.fromString(str);
        } catch (RuntimeException e) {
            // A null id also ends up here, because UUID.fromString(null) throws
            // NullPointerException, which is a RuntimeException.
            throw new StatisticsClient.StatisticsException(3, "Participant identity is unavailable.");
        }
        // Only a canonical version 4 UUID and a single-line, non-blank token with a uid are accepted
        if (uuid.version() == 4 && uuid.toString().equals(str) && authToken != null) {
            String token = authToken.token;
            // A token made only of whitespace is rejected after trimming, and so is any token
            // containing a line feed or carriage return.
            if (token != null && !token.trim().isEmpty() && !token.contains("\n") && !token.contains("\r")) {
                String uid = authToken.uid;
                if (uid != null) {
                    String sharingIdentity = this.sharingIdentity;
                    // When no sharing identity is set, any uid is accepted; when one is set, the
                    // uid must equal it exactly.
                    if (sharingIdentity != null && !sharingIdentity.equals(uid)) {
                        throw new StatisticsClient.StatisticsException(3, "The original sharing identity is required to update or remove these contributions.");
                    }
                    return new StatisticsClient.ParticipantIdentity(str, token, uid);
                }
            }
        }
        // A wrong UUID version, a null token or bad token, and a null uid all end at this same
        // message.
        throw new StatisticsClient.StatisticsException(3, "StudentCC authentication is unavailable.");
    }
}
