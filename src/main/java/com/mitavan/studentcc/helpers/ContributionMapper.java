/*
 * Serves as both an RxJava mapping function and an RxJava consumer. As a function, it turns an
 * ApiClient.Draft into a ContributionRecord for the stored participant id. It throws an
 * authentication-type ApiException when the id, the draft's token or the draft's identity fails
 * the checks, or when an original identity is set and differs from the draft's. As a consumer, any
 * mode other than the default treats the item as a Throwable and logs it together with both stored
 * ids.
 */
package com.mitavan.studentcc.helpers;

import android.util.Log;

import consent.ApiClient;

import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;

import java.util.UUID;

public final class ContributionMapper implements Function, Consumer
{
    private static final int DEFAULT_MODE = 0;

    public final int mode;
    public final String participantId, originalIdentity;

    public ContributionMapper (final int _mode, final String _participantId, final String _originalIdentity)
    {
        mode = _mode;
        participantId = _participantId;
        originalIdentity = _originalIdentity;
    }

    @Override
    public final Object apply (final Object body)
    {
        String _participantId = participantId;
        ApiClient.Draft draft = (ApiClient.Draft) body;
        ApiClient.ApiErrorType authErrorType = ApiClient.ApiErrorType.AUTHENTICATION;
        UUID uuid;

        try
        {
            // A malformed id throws here and is reported as an authentication error. An id written
            // in uppercase hex parses, but it fails the lowercase toString comparison below.
            uuid = UUID.fromString(_participantId);
        }
        catch (
            RuntimeException ignored
        )
        {
            throw new ApiClient.ApiException(authErrorType, "Participant identity is unavailable.");
        }

        // Any carriage return or line feed is refused, so a token such as "abc\n" is rejected even
        // though it is not blank.
        if (uuid.version() != 4 || !uuid.toString().equals(_participantId) || draft == null || (draft.token == null || draft.token.trim().isEmpty() || draft.token.contains("\n") || draft.token.contains("\r")) || draft.identity == null) throw new ApiClient.ApiException(authErrorType, "StudentCC authentication is unavailable.");

        // Only the identity that originally shared the contributions may change them
        if (originalIdentity != null && !originalIdentity.equals(draft.identity)) throw new ApiClient.ApiException(authErrorType, "The original sharing identity is required to update or remove these contributions.");

        return new ApiClient.ContributionRecord(_participantId, draft.token, draft.identity);
    }

    @Override
    public final void accept (final Object object)
    {
        switch (mode)
        {
            case DEFAULT_MODE:
                HostelDataHelper.MenuEntry menu = (HostelDataHelper.MenuEntry) object;
                break;
            default:

            /* Throwable */
                Throwable error = (Throwable) object;
                Log.e("HostelDataHelper", "Error getting mess menu for " + participantId + " from database for " + originalIdentity, error);
                break;
        }
    }
}
