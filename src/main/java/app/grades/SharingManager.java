/*
 * Coordinates opt-in sharing of course totals and a CGPA threshold flag with a statistics service,
 * and removal of earlier contributions. Public entry points read a Snapshot of the signed-in
 * account and the session endpoint, update the per-key consent records in ConsentStore, then hand
 * a SyncTask to a chain run with a single-thread executor. syncContributions first deletes
 * contributions for every consent of the account marked for removal, then queues changed totals
 * and the CGPA flag, uploads them with a signed request each and records what was sent. The
 * volatile message field carries the latest user-facing text, and publishState pushes a freshly
 * built ShareState to stateSubject after each change.
 */
package app.grades;

import android.content.Context;
import android.content.SharedPreferences;

import app.analytics.MultiCallback;
import app.core.AttendancePrefs;
import app.marks.JobScheduler;
import app.screens.ErrorHandler;
import app.screens.StateCallback;
import app.support.CrashReporter;

import com.mitavan.studentcc.helpers.AppDatabase;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Manages opt-in sharing of complete course totals and the CGPA threshold summary with the StudentCC statistics
 * service, including removal of earlier contributions.
 */
public final class SharingManager {
    /**
     * Written once by getInstance under the class lock; volatile so other threads see a fully
     * built manager without taking the lock.
     */
    public static volatile SharingManager instance;

    /**
     * Statistics cache whose client supplies the current endpoint for snapshots and uploads;
     * cleared after removals and summary posts.
     */
    public final StatisticsCache session;
    /**
     * Consent records per share key, stored in outboxPrefs; code that reads and then writes a
     * record locks on this object so concurrent syncs do not overwrite each other.
     */
    public final ConsentStore outbox;
    /**
     * Holds the random participant id per share key; stays null when opening it fails in the
     * constructor, after which getOrCreateIdentity throws.
     */
    public final n1.a_2 identityPrefs;
    public final Context context;
    /**
     * Wraps a single-thread executor, so sync tasks passed through runSync share one worker
     * thread.
     */
    public final s9.b_2 executor = new s9.b_2(Executors.newSingleThreadExecutor());
    /**
     * Only read here: toState reports syncing while this count is above zero.
     */
    public final AtomicInteger activeRequests = new AtomicInteger();
    public final aa.c_2 stateSubject;
    /**
     * Shared by ConsentStore and the verified snapshot and CGPA entries, so all of them live in
     * one preferences file.
     */
    public final SharedPreferences outboxPrefs;
    /**
     * Last user-facing text; volatile because sync work on the executor and callers on other
     * threads both write it, and every ShareState copies it.
     */
    public volatile String message = "";

    public SharingManager(Context context) {
        this.context = context;
        // session and outbox must be assigned before the currentState call below, because toState
        // and snapshot read both.
        session = StatisticsCache.getInstance(context);
        outboxPrefs = context.getSharedPreferences("studentcc_sharing_outbox_v1", Context.MODE_PRIVATE);
        outbox = new ConsentStore(outboxPrefs);
        n1.a_2 opened = null;
        // Any exception while opening the identity store is swallowed; identityPrefs then stays
        // null and sharing fails later with a readable message instead of the constructor failing.
        try {
            n1.b_2.a_2 kb = new n1.b_2.a_2(context, 0);
            kb.b();
            opened = n1.a_2.a(context,
                    "studentcc_sharing_identity_v1",
                    kb.a());
        } catch (Exception ignored) {}
        identityPrefs = opened;
        aa.a_2 subject = new aa.a_2<>(currentState());
        aa.c_2 candidate = subject;
        // Wraps the subject in aa.b_2 unless it already is one; the result seeds observers with
        // the state as built at construction.
        stateSubject = !(candidate instanceof aa.b_2) ? new aa.b_2<>(subject) : candidate;
    }

    public static SharingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SharingManager.class) {
                // Stores the application context so the singleton does not keep the caller's
                // context alive.
                if (instance == null) instance = new SharingManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    public final e9.n_2<ShareState> turnOn() {
        Snapshot current = snapshot();
        // Both preconditions end early with a message and an already completed result; no consent
        // is written.
        if (current.accountId.isEmpty()) return completeWithMessage("Sign in to share this account’s course totals.");
        if (current.shareKey.isEmpty()) return completeWithMessage("The StudentCC pool is being prepared.");
        try {
            // A key still waiting for removal cannot be re-enabled until a sync has cleared it.
            if (outbox.load(current.shareKey).removalPending) return completeWithMessage("Finish removing your previous contributions before sharing again.");
            // Creates the participant id before consent is saved, so a failure to store it leaves
            // sharing off and reaches the catch below.
            getOrCreateIdentity(current.shareKey, true);
            outbox.enable(current.shareKey, current.accountId, current.registrationNumber); message = "";
            // Publishes the enabled state before the upload starts so observers see the switch at
            // once.
            publishState();
            return runSync(current, true, false);
        } catch (RuntimeException error) { return completeWithMessage("Sharing settings could not be saved. Please try again."); }
    }

    public final q9.i_2 turnOff() {
        Snapshot current = snapshot();
        // Needs a share key, which requires both an account and an endpoint.
        if (current.shareKey.isEmpty()) return completeWithMessage("Sign in to save this sharing choice.");
        ConsentStore.ConsentState existing = outbox.load(current.shareKey);
        // An active or pending consent must go through stopSharing so its server data gets
        // deleted; this path only records a refusal.
        if (existing.enabled || existing.removalPending) return completeWithMessage("Use stop sharing to remove existing shared data.");
        try {
            // The record is reloaded under the lock because another thread may have enabled it
            // after the check above.
            synchronized (outbox) {
                ConsentStore.ConsentState state = outbox.load(current.shareKey);
                if (!state.enabled && !state.removalPending) {
                    state.owner = current.accountId;
                    state.endpoint = current.registrationNumber;
                    state.enabled = false;
                    // Each saved choice raises the revision that syncContributions later passes to
                    // resetIfRevision.
                    state.revision += 1L;
                    outbox.save(current.shareKey, state);
                }
            }
            return completeWithMessage("Sharing is off. Your choice has been saved.");
        } catch (RuntimeException error) { return completeWithMessage("Your sharing choice could not be saved. Please try again."); }
    }

    public final e9.n_2<ShareState> stopSharing() {
        Snapshot current = snapshot();
        if (current.accountId.isEmpty()) return completeWithMessage("Sign in to manage this account’s sharing settings.");
        try {
            // Gathers every share key this account ever used, including those for other endpoints,
            // so all of them are marked for removal.
            ArrayList<String> keys = outbox.listKeysForOwner(current.accountId);
            if (!current.shareKey.isEmpty() && !keys.contains(current.shareKey)) keys.add(current.shareKey);
            for (String key : keys) {
                ConsentStore.ConsentState state = outbox.load(key);
                // Keeps the endpoint recorded with the consent; only a record with an empty
                // endpoint gets the current one, so deletion goes to the server that holds the
                // data.
                outbox.requestRemoval(key, current.accountId, state.endpoint.isEmpty() ? current.registrationNumber : state.endpoint);
            }
            message = "Sharing stopped. Removing your contributions…";
            publishState();
            // uploadPending is false, so the sync only removes and never queues new totals.
            return runSync(current, false, false);
        } catch (RuntimeException error) { return completeWithMessage("Sharing settings could not be saved. Please try again."); }
    }

    /**
     * Sets message, publishes it, and wraps the resulting state in a completed q9.i_2 so callers
     * get the same return shape as a real sync.
     */
    public final q9.i_2 completeWithMessage(String text) {
        message = text;
        publishState();
        ShareState state = currentState();
        return new q9.i_2(state, 1);
    }

    /**
     * Builds a SyncTask from this manager, the snapshot and both flags, runs it through the chain
     * with the executor, and attaches MultiCallback and StateCallback stages.
     */
    public final q9.c_2 runSync(Snapshot snapshot, boolean uploadPending, boolean silent) {
        SyncTask task = new SyncTask(this, silent, snapshot, uploadPending);
        q9.n_2 scheduled = new q9.i_2(task, 0).f(executor);
        q9.e withState = new q9.e<>(scheduled, new MultiCallback(this, 5));
        return new q9.c_2<>(withState, new StateCallback(this, 3));
    }

    public final void saveVerifiedCgpa(String registrationNumber, Double cumulativeGPA) {
        Snapshot current = snapshot();
        // For example " ab12 " becomes "AB12"; its SHA-256 hex must equal the snapshot accountId,
        // so a number from another account is ignored.
        String normalized = registrationNumber == null ? "" : registrationNumber.trim().toUpperCase(Locale.US);
        Boolean atLeastNine = JobScheduler.isAtLeastNine(cumulativeGPA);
        // A null from isAtLeastNine, an empty number or a mismatched account all leave the stored
        // flag untouched.
        if (normalized.isEmpty() || !sha256Hex(normalized).equals(current.accountId) || atLeastNine == null) return;
        // commit writes at once, so a sync started right after sees the owner, flag and time that
        // getVerifiedCgpaFlag checks.
        outboxPrefs.edit()
                .putString("verified_cgpa_owner", current.accountId)
                .putBoolean("verified_cgpa_at_least_nine", atLeastNine)
                .putLong("verified_cgpa_at", System.currentTimeMillis())
                .commit();
    }

    public final void saveVerifiedSnapshot(String registrationNumber, String semesterKey) {
        Snapshot current = snapshot();
        String normalized = registrationNumber == null ? "" : registrationNumber.trim().toUpperCase(Locale.US);
        // Accepts the marks only when they belong to the signed-in account and the trimmed
        // semester key matches the one currently selected.
        if (!normalized.isEmpty() && semesterKey != null && sha256Hex(normalized).equals(current.accountId)
                && semesterKey.trim().equals(current.semesterKey) && !current.semesterKey.isEmpty()) {
            // This owner and semester pair is the proof syncContributions requires before it reads
            // course totals from the database.
            outboxPrefs.edit()
                    .putString("verified_snapshot_owner", current.accountId)
                    .putString("verified_snapshot_semester", current.semesterKey)
                    .commit();
            ConsentStore.ConsentState state = outbox.load(current.shareKey);
            // Runs a sync for an active consent and also for a pending removal, so fresh marks can
            // also push a removal through.
            if (state.enabled || state.removalPending) {
                e9.n_2 sync = runSync(current, true, false);
                sync.b(new l9.e<>(new ErrorHandler(7), new ErrorHandler(8)));
            }
        }
    }

    public final void requestCourseTotals(String registrationNumber) {
        Snapshot current = snapshot();
        String normalized = registrationNumber == null ? "" : registrationNumber.trim().toUpperCase(Locale.US);
        if (!normalized.isEmpty() && sha256Hex(normalized).equals(current.accountId)) {
            ConsentStore.ConsentState state = outbox.load(current.shareKey);
            // Only consents at version 2 or later trigger an upload from this path.
            if (state.enabled && state.consentVersion >= 2) {
                e9.n_2 sync = runSync(current, true, false);
                sync.b(new l9.e<>(new ErrorHandler(5), new ErrorHandler(6)));
            }
        }
    }

    public final Snapshot snapshot() {
        // The account id is hashed before use, so raw account text never becomes part of a share
        // key.
        String account = AttendancePrefs.getAccountId(context);
        SharedPreferences prefs = AttendancePrefs.getPrefs(context);
        String semesterKey = CrashReporter.resolveSemesterKey(
                prefs.getString("semester", ""),
                prefs.getString("semestersMapJson", ""),
                prefs.getString("semesterSubId", ""));
        hb.q_2 url;
        // An empty account gives an empty accountId; a null baseUrl gives an empty endpoint, and
        // either makes the Snapshot's shareKey empty.
        return new Snapshot(account.isEmpty() ? "" : sha256Hex(account),
                (url = session.client.baseUrl) == null ? "" : url.i, semesterKey != null ? semesterKey.trim() : "");
    }

    public final void syncContributions(Snapshot snapshot, boolean uploadPending) {
        // Without an account there are no owned keys to remove and nothing to upload.
        if (snapshot.accountId.isEmpty()) return;
        // Remove contributions of every earlier consent of this account that is waiting for removal.
        boolean removalObserved = false;
        for (String key : outbox.listKeysForOwner(snapshot.accountId)) {
            ConsentStore.ConsentState state = outbox.load(key);
            if (!state.removalPending) continue;
            hb.q_2 currentUrl = session.client.baseUrl;
            StatisticsClient client;
            // When the stored endpoint equals the current one the session client is reused;
            // otherwise a separate client is built for the endpoint the data was sent to.
            if (state.endpoint.equals(currentUrl == null ? "" : currentUrl.i)) {
                client = session.client;
            } else {
                hb.q_2 endpointUrl = null;
                if (state.endpoint != null) {
                    try {
                        hb.q_2.a_2 builder = new hb.q_2.a_2();
                        // An endpoint that cannot be parsed leaves endpointUrl null; the client is
                        // still built from the raw text, with its http flag false.
                        builder.c(null, state.endpoint);
                        endpointUrl = builder.b();
                    } catch (IllegalArgumentException ignored) {}
                }
                client = new StatisticsClient(state.endpoint,
                        endpointUrl != null && "http".equals(endpointUrl.a),
                        new ErrorHandler(10));
            }
            // create is false: removal must never invent a new identity, because a fresh id would
            // own no server data.
            String participantId = getOrCreateIdentity(key, false);
            // With neither an id nor a saved subject nothing can be authenticated for deletion, so
            // only the local record is reset.
            if (participantId == null && state.subject == null) {
                outbox.resetIfRevision(key, state.revision);
            } else {
                StatisticsClient.ParticipantKey participant =
                        (StatisticsClient.ParticipantKey) client.resolveParticipant(participantId, state.subject).c();
                hb.w_2.a_2 request = new hb.w_2.a_2();
                request.d(client.baseUrl.p("v1/contributions"));
                request.c.c("Accept", "application/json");
                request.b("DELETE", ib.c_2.e);
                participant.signer.sign(request);
                // Sends a signed DELETE; the record is reset only after this line, so a failure
                // thrown here leaves the key pending for a later retry.
                new q9.j_2<>(client.send(request.a()), new ErrorHandler(14)).c();
                outbox.resetIfRevision(key, state.revision);
                session.clear();
            }
            // Counts the key as handled whether or not a request was sent, which picks the removal
            // message below.
            removalObserved = true;
        }
        if (removalObserved) message = "Sharing is off and your contributions were removed.";
        if (snapshot.shareKey.isEmpty()) {
            // A removal message is kept; otherwise the missing endpoint is reported.
            if (!removalObserved) message = "The StudentCC pool is being prepared.";
            return;
        }
        ConsentStore.ConsentState state = outbox.load(snapshot.shareKey);
        // The consent was saved for a different endpoint than this snapshot, so nothing is
        // uploaded.
        if (!snapshot.registrationNumber.equals(state.endpoint)) return;
        hb.q_2 sessionUrl = session.client.baseUrl;
        // The session endpoint changed after the snapshot was taken; uploading now would go to the
        // wrong server.
        if (!snapshot.registrationNumber.equals(sessionUrl == null ? "" : sessionUrl.i)) return;
        // isSnapshotCurrent catches an account, endpoint or semester switch made after the sync
        // started.
        if (!state.enabled || state.removalPending || !isSnapshotCurrent(snapshot)) {
            // hasContributions is filled by toState with the removal-pending flag across all the
            // account's keys.
            if (currentState().hasContributions) message = "Sharing is off. Removal is pending; retry when connected.";
            return;
        }

        if (uploadPending) {
            String accountId = snapshot.accountId;
            String semesterKey = snapshot.semesterKey;
            String verifiedOwner = outboxPrefs.getString("verified_snapshot_owner", "");
            String verifiedSemester = outboxPrefs.getString("verified_snapshot_semester", "");
            // Totals are read only after saveVerifiedSnapshot stored this same account and
            // semester.
            if (accountId != null && !accountId.isEmpty() && semesterKey != null && !semesterKey.isEmpty()
                    && accountId.equals(verifiedOwner) && semesterKey.equals(verifiedSemester)) {
                AppDatabase database = AppDatabase.getDatabase(context);
                // Combines the course and class streams with MultiCallback into an AnalyticsResult
                // and takes it through c().
                AnalyticsResult result = (AnalyticsResult) e9.n_2.h(
                        database.courseDao().observeCourses(),
                        database.classDao().observeClasses(),
                        new MultiCallback(snapshot, 6)).c();
                // Reading the database can take time, so the snapshot is checked again before
                // anything is queued.
                if (!isSnapshotCurrent(snapshot)) return;
                // Replace this semester's queued totals with the ones not yet sent in their current form.
                synchronized (outbox) {
                    ConsentStore.ConsentState queued = outbox.load(snapshot.shareKey);
                    if (queued.enabled && !queued.removalPending) {
                        if (semesterKey != null) {
                            // Drops every queued entry for this semester first, so courses missing
                            // from the new result stop being queued.
                            Iterator<CourseContribution> stale = queued.pending.values().iterator();
                            while (stale.hasNext()) {
                                if (semesterKey.equals(stale.next().classInfo.semester)) stale.remove();
                            }
                        }
                        for (CourseContribution contribution : result.contributions) {
                            // Queues a course only when its courseKey differs from the key stored
                            // as sent; an unchanged course is taken off the queue instead.
                            if (!ConsentStore.courseKey(contribution).equals(queued.sent.get(contribution.toKeyString()))) {
                                queued.pending.put(contribution.toKeyString(), contribution);
                                continue;
                            }
                            queued.pending.remove(contribution.toKeyString());
                        }
                        outbox.save(snapshot.shareKey, queued);
                    }
                }
                if (result.contributions.isEmpty()) {
                    // Picks the first reason that applies: no classes, then no theory courses,
                    // then incomplete class info, otherwise totals not yet released.
                    message = result.classCount == 0
                            ? "Run a full VTOP sync to load the selected semester’s classes before sharing."
                            : result.theoryCourseCount == 0
                            ? "There are no supported theory course totals to share for this semester."
                            : result.incompleteCount > 0
                            ? "Complete totals are available, but their VTOP class or semester information is missing. Run a full VTOP sync, then retry sharing."
                            : "No complete totals are ready to share yet. All required internal marks (/60) or final marks (/100) must be released first.";
                }
            } else {
                message = "Sync your marks once before sharing this account’s totals.";
            }
        }
        if (state.consentVersion >= 2) {
            Boolean verified = getVerifiedCgpaFlag(snapshot);
            synchronized (outbox) {
                ConsentStore.ConsentState summaryState = outbox.load(snapshot.shareKey);
                if (summaryState.enabled && !summaryState.removalPending && summaryState.consentVersion >= 2 && verified != null) {
                    // Queues the verified flag only when it differs from the one already sent;
                    // with true verified and true sent nothing is queued, while false after a sent
                    // true queues false.
                    summaryState.pendingAcademicSummary = !verified.equals(summaryState.sentAcademicSummary) ? verified : null;
                    outbox.save(snapshot.shareKey, summaryState);
                }
            }
        }
        // Reloaded because the locked sections above may have replaced the record.
        state = outbox.load(snapshot.shareKey);
        if (!state.enabled || state.removalPending) return;
        if (state.pending.isEmpty() && state.pendingAcademicSummary == null) {
            // A message set earlier in this run is kept only when nothing was ever sent.
            message = state.sent.isEmpty() && state.sentAcademicSummary == null
                    ? (message.isEmpty() ? "Complete course totals and a verified CGPA will be shared after a successful VTOP sync." : message)
                    : "Your shared data is up to date.";
            return;
        }
        // create is true, so the first upload for this key stores a new participant id.
        String participantId = getOrCreateIdentity(snapshot.shareKey, true);
        StatisticsClient client = session.client;
        StatisticsClient.ParticipantKey participant = (StatisticsClient.ParticipantKey) client
                .resolveParticipant(participantId, state.subject).c();
        synchronized (outbox) {
            ConsentStore.ConsentState subjectState = outbox.load(snapshot.shareKey);
            // The subject is saved only once, so later removals can authenticate even without the
            // participant id.
            if (subjectState.subject == null) {
                subjectState.subject = participant.key;
                outbox.save(snapshot.shareKey, subjectState);
            }
        }
        // Iterates over a copy, because the queue changes as each upload finishes.
        for (CourseContribution contribution : new ArrayList<>(state.pending.values())) {
            ConsentStore.ConsentState latest = outbox.load(snapshot.shareKey);
            // Stops the whole loop once sharing is off, removal was asked for, or the snapshot is
            // stale.
            if (!latest.enabled || latest.removalPending || !isSnapshotCurrent(snapshot)) return;
            CourseContribution current = latest.pending.get(contribution.toKeyString());
            // Skips an entry that was dequeued or replaced by newer totals after the copy was
            // made.
            if (current == null || !ConsentStore.courseKey(current).equals(ConsentStore.courseKey(contribution))) continue;
            e9.n_2 upload;
            try {
                hb.w_2.a_2 request = new hb.w_2.a_2();
                request.d(client.baseUrl.p("v1/contributions"));
                request.c.c("Accept", "application/json");
                hb.s_2 mediaType = hb.s_2.b("application/json; charset=utf-8");
                JSONObject body = contribution.classInfo.toJson();
                body.put("courseCode", contribution.courseCode);
                body.put("total", contribution.total);
                request.b("POST", android.support.v4.media.a_2.d(mediaType, body.toString()));
                participant.signer.sign(request);
                upload = new q9.j_2<>(client.send(request.a()), new MultiCallback(contribution, 9));
            } catch (JSONException error) {
                // A body that cannot be built becomes a failed result, which surfaces at c() below
                // like a server error.
                upload = e9.n_2.d(new StatisticsClient.StatisticsException(2, "Invalid contribution."));
            }
            // A failed upload throws here, leaving the course queued and not marked as sent.
            ClassAggregate aggregate = (ClassAggregate) upload.c();
            synchronized (outbox) {
                ConsentStore.ConsentState sentState = outbox.load(snapshot.shareKey);
                if (sentState.enabled && !sentState.removalPending) {
                    CourseContribution stillQueued = sentState.pending.get(contribution.toKeyString());
                    // Removes the entry only if the queued totals still match the ones uploaded;
                    // newer totals stay queued.
                    if (stillQueued != null && ConsentStore.courseKey(stillQueued).equals(ConsentStore.courseKey(contribution))) {
                        sentState.pending.remove(contribution.toKeyString());
                    }
                    // Records the uploaded key as sent even when newer totals replaced it in the
                    // queue.
                    sentState.sent.put(contribution.toKeyString(), ConsentStore.courseKey(contribution));
                    outbox.save(snapshot.shareKey, sentState);
                }
            }
            session.recordFetch(aggregate);
        }
        state = outbox.load(snapshot.shareKey);
        // The upload loop may have returned early or run long, so consent and snapshot are checked
        // again.
        if (!state.enabled || state.removalPending || !isSnapshotCurrent(snapshot)) return;
        Boolean pendingAcademic = state.pendingAcademicSummary;
        if (state.consentVersion >= 2 && pendingAcademic != null
                && getVerifiedCgpaFlag(snapshot) != null) {
            // Version 3 consent adds shareClassTally to the body and is passed on when the summary
            // is recorded.
            boolean tallyConsent = state.consentVersion >= 3;
            boolean atLeastNine = pendingAcademic;
            e9.n_2 summary;
            try {
                JSONObject body = new JSONObject().put("cgpaAtLeastNine", atLeastNine);
                if (tallyConsent) {
                    body.put("shareClassTally", true);
                }
                hb.w_2.a_2 request = new hb.w_2.a_2();
                request.d(client.baseUrl.p("v1/academic-summary"));
                request.c.c("Accept", "application/json");
                request.b("POST",
                        android.support.v4.media.a_2.d(hb.s_2.b("application/json; charset=utf-8"),
                        body.toString()));
                participant.signer.sign(request);
                summary = new q9.j_2<>(client.send(request.a()), new ErrorHandler(13));
            } catch (JSONException error) {
                summary = e9.n_2.d(new StatisticsClient.StatisticsException(2, "Invalid academic summary."));
            }
            summary.c();
            // Reached only after c() returned without throwing, so a failed post leaves the
            // summary pending.
            outbox.recordAcademicSummary(snapshot.shareKey, pendingAcademic, tallyConsent);
            session.clear();
        }
        state = outbox.load(snapshot.shareKey);
        // Chooses between CGPA-only, totals without a verified CGPA, and the fully up to date
        // message.
        message = state.sentAcademicSummary != null && state.sent.isEmpty()
                ? "Your CGPA threshold summary is shared. Complete course totals will be shared when they are ready."
                : state.sentAcademicSummary == null && state.consentVersion >= 2
                ? "Your course totals are up to date. A verified CGPA is needed before its threshold summary can be shared."
                : "Your shared data is up to date.";
    }

    public final ShareState toState(Snapshot snapshot) {
        ConsentStore.ConsentState state = outbox.load(snapshot.shareKey);
        // Starts from the current key and ORs in every key owned by the account, so a pending
        // removal for an older endpoint still shows.
        boolean removalPending = state.removalPending;
        if (!snapshot.accountId.isEmpty())
            for (String key : outbox.listKeysForOwner(snapshot.accountId))
                removalPending |= outbox.load(key).removalPending;
        // True only for an account with no stored consent and no saved keys at all.
        boolean needsFreshVerification = !state.stored && !snapshot.shareKey.isEmpty()
                && outbox.listKeysForOwner(snapshot.accountId).isEmpty();
        // Arguments map in order to enabled, active requests above zero, removal pending, queued
        // course count, message, fresh-verification-without-removal, enabled with consent version
        // below 3, and a queued CGPA flag.
        return new ShareState(!snapshot.shareKey.isEmpty() && state.enabled, activeRequests.get() > 0,
                removalPending, state.pending.size(), message,
                needsFreshVerification && !removalPending, state.enabled && state.consentVersion < 3,
                state.pendingAcademicSummary != null);
    }

    public final ShareState currentState() { return toState(snapshot()); }

    public final void publishState() {
        e9.l observer = stateSubject;
        // The null check guards only against a missing subject; each call builds a new state from
        // storage.
        if (observer != null) observer.onNext(currentState());
    }

    /**
     * synchronized so two syncs cannot both create and store different ids for the same key.
     */
    public final synchronized String getOrCreateIdentity(String shareKey, boolean create) {
        // A null store, from a failed open in the constructor, fails every call, including lookups
        // with create false.
        if (identityPrefs == null) throw new IllegalStateException("Sharing identity unavailable");
        String existing = identityPrefs.getString(shareKey, null);
        if (existing == null && create) {
            existing = UUID.randomUUID().toString();
            // A commit that returns false throws, so no id is handed out unless it was stored.
            if (!identityPrefs.edit().putString(shareKey, existing).commit())
                throw new IllegalStateException("Sharing identity unavailable");
        }
        return existing;
    }

    public final boolean isSnapshotCurrent(Snapshot expected) {
        Snapshot current = snapshot();
        // shareKey is derived from accountId and the endpoint, so comparing these three fields
        // also covers it.
        return expected.accountId.equals(current.accountId)
                && expected.registrationNumber.equals(current.registrationNumber)
                && expected.semesterKey.equals(current.semesterKey);
    }

    /** Returns the saved CGPA flag only when it belongs to the account of this snapshot and has a valid time. */
    public final Boolean getVerifiedCgpaFlag(Snapshot snapshot) {
        // getAll keeps the stored types, so a wrong type under any key fails the instanceof checks
        // below.
        Map<String, ?> values = outboxPrefs.getAll();
        Object flag = values.get("verified_cgpa_at_least_nine");
        Object owner = values.get("verified_cgpa_owner");
        Object savedAt = values.get("verified_cgpa_at");
        String accountId = snapshot.accountId;
        boolean ownerMatches = accountId != null && !accountId.isEmpty()
                && accountId.equals(owner instanceof String ? (String) owner : "");
        // A missing or non-Long time becomes 0 and fails the check; a time later than now is also
        // rejected.
        long timestamp = savedAt instanceof Long ? (Long) savedAt : 0L;
        boolean timestampValid = timestamp > 0L && timestamp <= System.currentTimeMillis();
        // The ternary binds last: all three conditions must hold or null is returned.
        return ownerMatches && timestampValid && flag instanceof Boolean ? (Boolean) flag : null;
    }

    public static String sha256Hex(String value) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            StringBuilder out = new StringBuilder();
            // Masking with 0xff turns a negative byte into two hex digits, so -1 prints "ff" and
            // the result is always 64 lowercase characters.
            for (byte b : digest.digest(value.getBytes(StandardCharsets.UTF_8))) out.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            return out.toString();
        } catch (NoSuchAlgorithmException error) { throw new IllegalStateException(error); }
    }

    public static String describeFailure(Throwable error, boolean removing) {
        int kind = 0;
        // Walks the cause chain and ends when a throwable is its own cause, which stops loops on
        // such self-referencing errors.
        for (Throwable cursor = error; cursor != null; cursor = cursor == cursor.getCause() ? null : cursor.getCause())
            if (cursor instanceof StatisticsClient.StatisticsException) { kind = ((StatisticsClient.StatisticsException) cursor).errorKind; break; }
        // Each kind has a removal message and a sharing message; kind 1 alone has one message for
        // both.
        if (kind == 3) return removing
                ? "Sharing is off. Removal could not be authenticated. Retry with the original sharing account."
                : "StudentCC could not authenticate sharing. Your totals remain saved; retry sharing when signed in and connected.";
        if (kind == 4) return removing
                ? "Sharing is off. Removal is pending until the connection recovers; it will retry automatically."
                : "StudentCC could not be reached. Your totals are saved and will retry automatically when connected.";
        if (kind == 2) return removing
                ? "Sharing is off, but StudentCC could not confirm removal. Please retry removal."
                : "StudentCC returned an incompatible statistics response. Your totals remain saved; please retry sharing.";
        if (kind == 1) return "The StudentCC pool is being prepared.";
        if (kind == 5) return removing
                ? "Sharing is off, but StudentCC rejected the removal request. Please retry removal."
                : "StudentCC rejected the contribution request. Your totals remain saved; please retry sharing.";
        return removing ? "Sharing is off. Removal is pending; please retry removal."
                : "Sharing could not be completed. Your totals remain saved; please retry sharing.";
    }

    public static final class Snapshot {
        public final String accountId;
        public final String registrationNumber;
        public final String semesterKey;
        public final String shareKey;

        public Snapshot(String accountId, String registrationNumber, String semesterKey) {
            this.accountId = accountId;
            this.registrationNumber = registrationNumber;
            this.semesterKey = semesterKey;
            // The newline keeps pairs apart: account "ab" with endpoint "c" hashes "ab\nc", unlike
            // "a" with "bc"; an empty account or endpoint yields an empty key.
            this.shareKey = !accountId.isEmpty() && !registrationNumber.isEmpty()
                    ? "account_" + sha256Hex(accountId + "\n" + registrationNumber) : "";
        }
    }

    /**
     * Immutable view built by toState; each field holds exactly the value passed in the matching
     * constructor position.
     */
    public static final class ShareState {
        public final boolean sharingEnabled;
        public final boolean syncing;
        public final boolean hasContributions;
        public final int courseCount;
        public final String message;
        public final boolean canRetry;
        public final boolean cgpaShared;
        public final boolean cgpaSetUp;

        public ShareState(boolean enabled, boolean syncing, boolean hasContributions, int courseCount,
                String message, boolean canRetry, boolean cgpaShared, boolean cgpaSetUp) {
            this.sharingEnabled = enabled; this.syncing = syncing; this.hasContributions = hasContributions;
            this.courseCount = courseCount; this.message = message; this.canRetry = canRetry;
            this.cgpaShared = cgpaShared; this.cgpaSetUp = cgpaSetUp;
        }
    }
}
