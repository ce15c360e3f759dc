/*
 * Manages a signed-in user's consent to share course totals and a CGPA threshold flag with a
 * remote statistics server. Consent records live in a plain SharedPreferences outbox, and a random
 * per-account identity lives in encrypted preferences. start, stop and saveOffChoice change the
 * stored record; start and stop then return a Single from buildSyncFlow, which runs reconcile on
 * one background thread. reconcile finishes pending removals for the owner's account keys, queues
 * changed totals from the local database, uploads them and posts the summary, re-reading the
 * record under a lock on the outbox before writes. Snapshots are published through stateSubject,
 * and statusMessage carries the latest user-facing text.
 */
package consent;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import androidx.work.Constraints;
import androidx.work.NetworkType;
import androidx.work.OneTimeWorkRequest;
import androidx.work.WorkManager;

import app.grades.CourseContribution;
import app.listeners.DispatchListener;

import com.mitavan.studentcc.helpers.AppDatabase;
import com.mitavan.studentcc.helpers.AppHelper;
import com.mitavan.studentcc.helpers.MultiCallback;
import com.mitavan.studentcc.integrations.studentcc.StudentCCSharingWorker;

import app.util.AppUtils;

import io.reactivex.rxjava3.core.Observer;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.schedulers.Schedulers;
import io.reactivex.rxjava3.subjects.BehaviorSubject;
import io.reactivex.rxjava3.subjects.Subject;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONException;
import org.json.JSONObject;

import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public final class SharingManager {
    /**
     * Volatile so the double-checked locking in getInstance never hands out a partly built
     * manager.
     */
    public static volatile SharingManager instance;

    // Network and outbox work is queued on a single background thread.
    public final Scheduler scheduler =
            Schedulers.from(Executors.newSingleThreadExecutor());
    /**
     * Held as the application context, because getInstance passes getApplicationContext(), so no
     * Activity is retained by the singleton.
     */
    public final Context context;
    public final StatsClient session;
    /**
     * Wraps preferences, so the outbox and the verified snapshot and CGPA keys share one
     * preferences file.
     */
    public final SharingSettingsStore outbox;
    public final SharedPreferences preferences;
    /**
     * Null when the encrypted store could not be created; getOrCreateIdentity then throws, and
     * callers report that as a save failure instead of storing the identity unencrypted.
     */
    public final SharedPreferences identityPreferences;
    /**
     * Number of buildSyncFlow runs between subscription and finish; buildState reports busy while
     * it is above zero.
     */
    public final AtomicInteger activeOperations = new AtomicInteger();
    /**
     * Serialized so that publishState may call onNext from both the caller's thread and the
     * scheduler thread.
     */
    public final Subject<SharingState> stateSubject;
    /**
     * Volatile because it is written on the scheduler thread inside reconcile and read by
     * buildState on any thread.
     */
    public volatile String statusMessage = "";

    public SharingManager(Context context) {
        this.context = context;
        session = StatsClient.getInstance(context);
        preferences = context.getSharedPreferences("studentcc_sharing_outbox_v1", Context.MODE_PRIVATE);
        outbox = new SharingSettingsStore(preferences);
        // Stays null if building the master key or the encrypted file throws.
        SharedPreferences secure = null;
        try {
            MasterKey.Builder keyBuilder = new MasterKey.Builder(context);
            keyBuilder.setKeyScheme(MasterKey.KeyScheme.AES256_GCM);
            secure = EncryptedSharedPreferences.create(context, "studentcc_sharing_identity_v1", keyBuilder.build(),
                    EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                    EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM);
        } catch (Exception ignored) {
            // The random identity UUID must never be persisted through an unencrypted fallback.
        }
        identityPreferences = secure;
        // Built only after the outbox and identity fields are set, because currentState reads
        // them; the BehaviorSubject then replays this first snapshot to early subscribers.
        SharingState initial = currentState();
        stateSubject = BehaviorSubject.createDefault(initial).toSerialized();
    }

    /**
     * Identifies one sharing target: who (hash of the verified username), where (API base URL
     * string) and which semester, plus a derived outbox key.
     */
    public static final class SharingKey {
        public final String ownerHash;
        public final String accountId;
        public final String semester;
        public final String accountKey;

        public SharingKey(String ownerHash, String accountId, String semester) {
            this.ownerHash = ownerHash;
            this.accountId = accountId;
            this.semester = semester;
            // The newline separator keeps distinct pairs apart: owner "ab" with URL "c" hashes
            // "ab\nc", while "a" with "bc" hashes "a\nbc". An empty owner or URL leaves the key
            // empty, which start and reconcile treat as "pool not ready".
            accountKey = ownerHash.isEmpty() || accountId.isEmpty()
                    ? ""
                    : "account_" + sha256Hex(ownerHash + "\n" + accountId);
        }
    }

    /**
     * Immutable snapshot built by buildState and emitted through stateSubject; the fields are
     * copied exactly as buildState derives them.
     */
    public static final class SharingState {
        public final boolean canShare;
        public final boolean busy;
        public final boolean removalPending;
        public final int courseCount;
        public final String statusMessage;
        public final boolean retryAllowed;
        public final boolean cgpaShareable;
        public final boolean cgpaKnown;

        public SharingState(boolean canShare, boolean busy, boolean removalPending, int courseCount,
                     String statusMessage, boolean retryAllowed,
                     boolean cgpaShareable, boolean cgpaKnown) {
            this.canShare = canShare;
            this.busy = busy;
            this.removalPending = removalPending;
            this.courseCount = courseCount;
            this.statusMessage = statusMessage;
            this.retryAllowed = retryAllowed;
            this.cgpaShareable = cgpaShareable;
            this.cgpaKnown = cgpaKnown;
        }
    }

    /**
     * Returns 64 lowercase hex characters for the 32 digest bytes. Masking with 0xff turns a byte
     * of -1 into 255, formatted as "ff", rather than a sign-extended value. Locale.ROOT keeps the
     * digits ASCII in every locale.
     */
    public static String sha256Hex(String value) {
        try {
            byte[] bytes = MessageDigest.getInstance("SHA-256")
                    .digest(value.getBytes(StandardCharsets.UTF_8));
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) hex.append(String.format(Locale.ROOT, "%02x", b & 0xff));
            return hex.toString();
        } catch (NoSuchAlgorithmException error) {
            // Every Java platform must provide SHA-256, so this is treated as unreachable and
            // rethrown unchecked.
            throw new IllegalStateException(error);
        }
    }

    /**
     * Picks user-facing text from the first ApiException found in the cause chain. If there is
     * none, type stays null and the generic message at the end is used. The removal flag selects
     * between the stop-sharing and start-sharing wording of each case.
     */
    public static String failureMessage(Throwable error, boolean removal) {
        ApiClient.ApiErrorType type = null;
        while (error != null) {
            if (error instanceof ApiClient.ApiException) {
                type = ((ApiClient.ApiException) error).type;
                break;
            }
            // A throwable whose cause is itself would loop forever, so the walk stops there.
            if (error == error.getCause()) break;
            error = error.getCause();
        }
        if (type == ApiClient.ApiErrorType.AUTHENTICATION) {
            return removal
                    ? "Sharing is off. Removal could not be authenticated. Retry with the original sharing account."
                    : "StudentCC could not authenticate sharing. Your totals remain saved; retry sharing when signed in and connected.";
        }
        if (type == ApiClient.ApiErrorType.TEMPORARY) {
            return removal
                    ? "Sharing is off. Removal is pending until the connection recovers; it will retry automatically."
                    : "StudentCC could not be reached. Your totals are saved and will retry automatically when connected.";
        }
        if (type == ApiClient.ApiErrorType.INVALID_PAYLOAD) {
            return removal
                    ? "Sharing is off, but StudentCC could not confirm removal. Please retry removal."
                    : "StudentCC returned an incompatible statistics response. Your totals remain saved; please retry sharing.";
        }
        // Same text for both modes; NOT_CONFIGURED has no removal-specific wording.
        if (type == ApiClient.ApiErrorType.NOT_CONFIGURED) {
            return "The StudentCC pool is being prepared.";
        }
        if (type == ApiClient.ApiErrorType.PERMANENT) {
            return removal
                    ? "Sharing is off, but StudentCC rejected the removal request. Please retry removal."
                    : "StudentCC rejected the contribution request. Your totals remain saved; please retry sharing.";
        }
        return removal
                ? "Sharing is off. Removal is pending; please retry removal."
                : "Sharing could not be completed. Your totals remain saved; please retry sharing.";
    }

    /**
     * Double-checked locking: the unsynchronized read avoids locking once the instance exists, and
     * the second check stops two threads that both saw null from building two managers.
     */
    public static SharingManager getInstance(Context context) {
        if (instance == null) {
            synchronized (SharingManager.class) {
                if (instance == null) instance = new SharingManager(context.getApplicationContext());
            }
        }
        return instance;
    }

    // Drops the cached singleton so the next getInstance() builds a fresh manager.
    public static void resetInstance() {
        synchronized (SharingManager.class) {
            instance = null;
        }
    }

    /**
     * Returns an already-finished Single with a status message for each precondition that fails;
     * otherwise it enables sharing and returns the sync flow, which does nothing until subscribed.
     */
    public final Single<SharingState> start() {
        SharingKey key = currentKey();
        if (key.ownerHash.isEmpty()) {
            return withStatus("Sign in to share this account’s course totals.");
        }
        if (key.accountKey.isEmpty()) {
            return withStatus("The StudentCC pool is being prepared.");
        }
        try {
            // A pending removal would otherwise be overwritten by enable, losing the request to
            // delete earlier uploads.
            if (outbox.readState(key.accountKey).removalPending) {
                return withStatus("Finish removing your previous contributions before sharing again.");
            }
            // The identity is created before enable, so if it cannot be stored the exception skips
            // enable and the record is never marked as sharing without an identity.
            getOrCreateIdentity(key.accountKey, true);
            outbox.enable(key.accountKey, key.ownerHash, key.accountId);
            statusMessage = "";
            publishState();
            // submitChanged true makes reconcile rebuild and upload the queue.
            return buildSyncFlow(key, true, false);
        } catch (RuntimeException error) {
            return withStatus("Sharing settings could not be saved. Please try again.");
        }
    }

    /**
     * Marks every account key of this owner for removal, not only the current one, so data shared
     * under an older base URL or semester key is deleted too.
     */
    public final Single<SharingState> stop() {
        SharingKey key = currentKey();
        if (key.ownerHash.isEmpty()) {
            return withStatus("Sign in to manage this account’s sharing settings.");
        }
        try {
            ArrayList<String> accountKeys = outbox.findOwnedKeys(key.ownerHash);
            // Includes the current key even if the outbox holds no record for it yet.
            if (!key.accountKey.isEmpty() && !accountKeys.contains(key.accountKey)) accountKeys.add(key.accountKey);
            for (String accountKey : accountKeys) {
                SharingSettingsStore.ConsentRecord record = outbox.readState(accountKey);
                // The stored endpoint is kept so that reconcile sends the DELETE to the server the
                // data went to; the current base URL is used only when none was stored.
                outbox.markRemoval(accountKey, key.ownerHash,
                        record.endpoint.isEmpty() ? key.accountId : record.endpoint);
            }
            statusMessage = "Sharing stopped. Removing your contributions…";
            publishState();
            // submitChanged false makes failures use the removal wording and skips queuing new
            // totals.
            return buildSyncFlow(key, false, false);
        } catch (RuntimeException error) {
            return withStatus("Sharing settings could not be saved. Please try again.");
        }
    }

    /** Saves a turned-off choice without contacting this app's API. */
    public final Single<SharingState> saveOffChoice() {
        SharingKey key = currentKey();
        if (key.accountKey.isEmpty()) {
            return withStatus("Sign in to save this sharing choice.");
        }
        // Unlocked pre-check that gives a clear message; the same condition is checked again under
        // the outbox lock before writing.
        SharingSettingsStore.ConsentRecord existing = outbox.readState(key.accountKey);
        if (existing.enabled || existing.removalPending) {
            return withStatus("Use stop sharing to remove existing shared data.");
        }
        try {
            synchronized (outbox) {
                SharingSettingsStore.ConsentRecord mutable = outbox.readState(key.accountKey);
                // Re-checked under the lock because a sync on the scheduler thread may have
                // enabled the record since the first read.
                if (!mutable.enabled && !mutable.removalPending) {
                    mutable.ownerHash = key.ownerHash;
                    mutable.endpoint = key.accountId;
                    mutable.enabled = false;
                    // Bumping the revision lets revision-guarded operations such as
                    // disableIfRevision tell that the record changed.
                    mutable.revision += 1L;
                    outbox.writeState(key.accountKey, mutable);
                }
            }
            return withStatus("Sharing is off. Your choice has been saved.");
        } catch (RuntimeException error) {
            return withStatus("Your sharing choice could not be saved. Please try again.");
        }
    }

    /** Returns the account key when this signed-in account is actively sharing, else "". */
    public final String syncSoon() {
        // Reads the key and state once; the sign-in flag in the app preferences must also be set
        // before the key is returned.
        SharingKey key = currentKey();
        SharingState state = buildState(key);
        if (AppHelper.getAppPrefs(context).getBoolean("isVTOPSignedIn", false)) {
            String ownerHash = key.ownerHash;
            if (ownerHash != null && !ownerHash.trim().isEmpty()
                    && state.canShare && !state.removalPending && !state.cgpaShareable) {
                return key.accountKey;
            }
        }
        return "";
    }

    /**
     * Records that the synced marks belong to the signed-in owner and current semester; reconcile
     * only queues totals when both stored values match the key. A username that hashes to another
     * owner, or a blank or different semester, is ignored.
     */
    public final void verifySnapshot(String rawUsername, String semester) {
        SharingKey key = currentKey();
        // Trimmed and upper-cased with a fixed locale so the hash does not change with the device
        // language.
        String normalized = rawUsername == null ? "" : rawUsername.trim().toUpperCase(Locale.US);
        if (normalized.isEmpty() || !sha256Hex(normalized).equals(key.ownerHash)
                || semester == null || !semester.trim().equals(key.semester) || key.semester.isEmpty()) return;
        // commit rather than apply so the values are on disk before the sync below reads them on
        // the scheduler thread.
        preferences.edit()
                .putString("verified_snapshot_owner", key.ownerHash)
                .putString("verified_snapshot_semester", key.semester)
                .commit();
        SharingSettingsStore.ConsentRecord state = outbox.readState(key.accountKey);
        // Starts a sync only if sharing is on or a removal is still pending.
        if (!state.enabled && !state.removalPending) return;
        buildSyncFlow(key, true, false)
                .subscribe(new MultiCallback(6), new MultiCallback(7));
    }

    /**
     * Stores the CGPA threshold flag only when the username hashes to the current owner and
     * toPassingFlag gives a non-null result; the timestamp is later checked by
     * readVerifiedCgpaAtLeastNine.
     */
    public final void verifyCgpa(String rawUsername, Double cgpa) {
        SharingKey key = currentKey();
        String normalized = rawUsername == null ? "" : rawUsername.trim().toUpperCase(Locale.US);
        Boolean atLeastNine = AppUtils.toPassingFlag(cgpa);
        if (normalized.isEmpty() || !sha256Hex(normalized).equals(key.ownerHash) || atLeastNine == null) return;
        preferences.edit()
                .putString("verified_cgpa_owner", key.ownerHash)
                .putBoolean("verified_cgpa_at_least_nine", atLeastNine)
                .putLong("verified_cgpa_at", System.currentTimeMillis())
                .commit();
    }

    /**
     * Resyncs after new marks only for an enabled record with consent version 2 or higher; older
     * records are left untouched.
     */
    public final void refreshCourseTotal(String rawUsername) {
        SharingKey key = currentKey();
        String normalized = rawUsername == null ? "" : rawUsername.trim().toUpperCase(Locale.US);
        if (normalized.isEmpty() || !sha256Hex(normalized).equals(key.ownerHash)) return;
        SharingSettingsStore.ConsentRecord state = outbox.readState(key.accountKey);
        if (!state.enabled || state.consentVersion < 2) return;
        buildSyncFlow(key, true, false)
                .subscribe(new MultiCallback(8), new MultiCallback(9));
    }

    public final SharingState currentState() { return buildState(currentKey()); }

    /**
     * Derives the key from the verified username, the semester resolved from the app preferences
     * and the API base URL. A missing username or URL gives an empty owner or URL and so an empty
     * accountKey.
     */
    public final SharingKey currentKey() {
        String rollNumber = AppHelper.getVerifiedUsername(context);
        SharedPreferences prefs = AppHelper.getAppPrefs(context);
        String semester = AppUtils.resolveCourseCode(prefs.getString("semester", ""),
                prefs.getString("semestersMapJson", ""), prefs.getString("semesterSubId", ""));
        HttpUrl baseUrl = session.api.baseUrl;
        return new SharingKey(
                rollNumber.isEmpty() ? "" : sha256Hex(rollNumber),
                baseUrl == null ? "" : baseUrl.toString(),
                semester != null ? semester.trim() : "");
    }

    /**
     * The returned Single is cold: start and stop hand it to their caller, while verifySnapshot
     * and refreshCourseTotal subscribe themselves.
     */
    public final Single<SharingState> buildSyncFlow(
            SharingKey key, boolean submitChanged, boolean sendAcademicSummary) {
        // The sync runs on the manager's thread. A failure becomes the status text for its mode
        // (submitChanged false is a removal) and the flow still ends with the current state.
        Single<SharingState> scheduled = Single.fromCallable(() -> {
            try {
                reconcile(key, submitChanged);
            } catch (RuntimeException error) {
                // Non-runtime failures are not caught here and reach the subscriber as errors.
                statusMessage = failureMessage(error, !submitChanged);
                scheduleRetry(error);
            }
            return currentState();
        }).subscribeOn(scheduler);
        // Counted as busy from subscription until it ends; each change is published.
        Single<SharingState> handled = scheduled.doOnSubscribe(disposable -> {
            activeOperations.incrementAndGet();
            publishState();
        });
        // The result is read again on the manager's one thread, queued there while doFinally still
        // runs, so it is the state the run ended in rather than the busy one.
        return handled.doFinally(() -> {
            activeOperations.decrementAndGet();
            publishState();
        }).observeOn(scheduler).map(ended -> currentState());
    }

    /**
     * Does blocking network and database calls, so it is meant to run on the scheduler thread.
     * Network failures escape as exceptions to buildSyncFlow, which turns them into a status
     * message and possibly a retry.
     */
    public final void reconcile(SharingKey activeKey, boolean submitChanged) {
        if (activeKey.ownerHash.isEmpty()) {
            return;
        }
        // Finish removals still pending for any account key of this owner.
        boolean removedForeign = false;
        // Removals run first and for every account key of the owner, so a pending deletion is
        // attempted on each sync before any new upload.
        for (String accountKey : outbox.findOwnedKeys(activeKey.ownerHash)) {
            SharingSettingsStore.ConsentRecord state = outbox.readState(accountKey);
            if (!state.removalPending) continue;
            HttpUrl currentUrl = session.api.baseUrl;
            ApiClient endpointClient;
            // The stored endpoint is compared as a string with the current base URL; only an exact
            // match reuses the shared client.
            if (state.endpoint.equals(currentUrl == null ? "" : currentUrl.toString())) {
                endpointClient = session.api;
            } else {
                // Removal goes to the endpoint the data was shared with.
                String keyEndpoint = state.endpoint;
                HttpUrl parsedUrl = null;
                if (keyEndpoint != null) {
                    try {
                        parsedUrl = HttpUrl.get(keyEndpoint);
                    } catch (IllegalArgumentException ignored) {
                    }
                }
                // Cleartext is allowed only when the stored endpoint parses as an http URL; an
                // unparsable endpoint leaves parsedUrl null and cleartext false.
                boolean cleartext = parsedUrl != null && "http".equals(parsedUrl.scheme());
                endpointClient = new ApiClient(keyEndpoint, cleartext, new MultiCallback(11));
            }
            // create is false so a removal never invents a new identity; a missing identity stays
            // null.
            String identity = getOrCreateIdentity(accountKey, false);
            // With neither an identity nor a server subject there is nothing to delete remotely,
            // so the record is just disabled locally.
            if (identity == null && state.subject == null) {
                outbox.disableIfRevision(accountKey, state.revision);
            } else {
                // Each blockingGet throws on a failed call, leaving the record pending so the next
                // sync or scheduled retry tries again.
                ApiClient.Call removal = endpointClient.newCall(identity, state.subject).blockingGet();
                Request.Builder request = new Request.Builder();
                request.url(endpointClient.baseUrl.resolve("v1/contributions"));
                request.header("Accept", "application/json");
                request.delete();
                removal.authenticator.authenticate(request);
                Single<String> response = endpointClient.execute(request.build());
                response.map(new MultiCallback(15)).blockingGet();
                // Passes the revision read before the request, so the record is only disabled if
                // it has not been rewritten in the meantime.
                outbox.disableIfRevision(accountKey, state.revision);
                session.clear();
            }
            // Set for every processed key, including the current one, so the success message below
            // covers both cases.
            removedForeign = true;
        }
        if (removedForeign) statusMessage = "Sharing is off and your contributions were removed.";
        // Without an account key there is no current record to sync; the "pool is being prepared"
        // text is used only when no removal message was set.
        if (activeKey.accountKey.isEmpty()) {
            if (!removedForeign) statusMessage = "The StudentCC pool is being prepared.";
            return;
        }
        SharingSettingsStore.ConsentRecord record = outbox.readState(activeKey.accountKey);
        // The record must belong to the current base URL, and the client's URL must still match
        // it, before anything is uploaded.
        if (!activeKey.accountId.equals(record.endpoint)) return;
        HttpUrl currentUrl = session.api.baseUrl;
        if (!activeKey.accountId.equals(currentUrl == null ? "" : currentUrl.toString())) return;
        // Also stops when the signed-in account or semester changed while removals ran.
        if (!record.enabled || record.removalPending || !isCurrentKey(activeKey)) {
            if (currentState().removalPending) {
                statusMessage = "Sharing is off. Removal is pending; retry when connected.";
            }
            return;
        }
        // Totals are queued only after verifySnapshot has tied the local marks to this owner and
        // semester; otherwise the user is asked to sync first.
        if (submitChanged) {
            String ownerHash = activeKey.ownerHash;
            String semester = activeKey.semester;
            String snapshotOwner = preferences.getString("verified_snapshot_owner", "");
            String snapshotSemester = preferences.getString("verified_snapshot_semester", "");
            if (ownerHash != null && !ownerHash.isEmpty() && semester != null && !semester.isEmpty()
                    && ownerHash.equals(snapshotOwner) && semester.equals(snapshotSemester)) {
                AppDatabase database = AppDatabase.getInstance(context);
                // Loads courses and mark details together and blocks until the contribution query
                // is built.
                ContributionQuery query = (ContributionQuery) Single.zip(database.coursesDao().getCourses(),
                        database.marksDao().getAllMarkDetails(),
                        (courses, marks) -> new DispatchListener(activeKey, 7).apply(courses, marks)).blockingGet();
                // Checked again because the account or semester may have changed during the
                // database load.
                if (!isCurrentKey(activeKey)) return;
                List<CourseContribution> contributions = query.contributions;
                // Queue only totals that differ from what was last sent for this semester.
                synchronized (outbox) {
                    SharingSettingsStore.ConsentRecord mutable = outbox.readState(activeKey.accountKey);
                    if (mutable.enabled && !mutable.removalPending) {
                        // Queue entries for this semester are cleared first, so a course that no
                        // longer produces a contribution is not uploaded from a stale entry.
                        if (semester != null) {
                            Iterator<CourseContribution> pendingIterator =
                                    mutable.pendingByKey.values().iterator();
                            while (pendingIterator.hasNext()) {
                                if (semester.equals(pendingIterator.next().basis.semesterId)) {
                                    pendingIterator.remove();
                                }
                            }
                        }
                        for (CourseContribution contribution : contributions) {
                            // A contribution is queued when its description differs from the one
                            // last sent under the same key. Example: sent description X, new
                            // description X, so it is removed from pending; new description Y, so
                            // it is queued.
                            if (!SharingSettingsStore.describePending(contribution)
                                    .equals(mutable.sentByKey.get(contribution.toKeyString()))) {
                                mutable.pendingByKey.put(contribution.toKeyString(), contribution);
                                continue;
                            }
                            mutable.pendingByKey.remove(contribution.toKeyString());
                        }
                        outbox.writeState(activeKey.accountKey, mutable);
                    }
                }
                if (query.contributions.isEmpty()) {
                    // The first matching reason wins: no classes loaded, then no supported
                    // courses, then incomplete class or semester data, then marks not yet
                    // released.
                    statusMessage = query.classCount == 0
                            ? "Run a full VTOP sync to load the selected semester’s classes before sharing."
                            : query.supportedCount == 0
                            ? "There are no supported theory course totals to share for this semester."
                            : query.incompleteCount > 0
                            ? "Complete totals are available, but their VTOP class or semester information is missing. Run a full VTOP sync, then retry sharing."
                            : "No complete totals are ready to share yet. All required internal marks (/60) or final marks (/100) must be released first.";
                }
            } else {
                statusMessage = "Sync your marks once before sharing this account’s totals.";
            }
        }
        // The summary is queued only for consent version 2 or higher and only while a verified
        // flag is still valid.
        if (record.consentVersion >= 2) {
            Boolean verified = readVerifiedCgpaAtLeastNine(activeKey);
            synchronized (outbox) {
                SharingSettingsStore.ConsentRecord mutable = outbox.readState(activeKey.accountKey);
                if (mutable.enabled && !mutable.removalPending && mutable.consentVersion >= 2 && verified != null) {
                    // Example: verified true and sent true leaves nothing pending; verified true
                    // with nothing sent, or with false sent, queues true.
                    mutable.pendingAcademicSummary = !verified.equals(mutable.sentAcademicSummary) ? verified : null;
                    outbox.writeState(activeKey.accountKey, mutable);
                }
            }
        }
        // Re-read after the queue and summary writes above.
        SharingSettingsStore.ConsentRecord state = outbox.readState(activeKey.accountKey);
        if (!state.enabled || state.removalPending) return;
        // Nothing to upload: an earlier message, such as an empty-totals reason, is kept if
        // nothing was ever sent; otherwise the text reports the state.
        if (state.pendingByKey.isEmpty() && state.pendingAcademicSummary == null) {
            if (state.sentByKey.isEmpty() && state.sentAcademicSummary == null) {
                if (!statusMessage.isEmpty()) {
                    return;
                }
                statusMessage = "Complete course totals and a verified CGPA will be shared after a successful VTOP sync.";
            } else {
                statusMessage = "Your shared data is up to date.";
            }
            return;
        }
        // create is true here because an upload needs an identity.
        String identity = getOrCreateIdentity(activeKey.accountKey, true);
        ApiClient api = session.api;
        ApiClient.Call call = api.newCall(identity, state.subject).blockingGet();
        synchronized (outbox) {
            SharingSettingsStore.ConsentRecord latest = outbox.readState(activeKey.accountKey);
            // Only the first server subject is stored; later calls do not replace it.
            if (latest.subject == null) {
                latest.subject = call.responseId;
                outbox.writeState(activeKey.accountKey, latest);
            }
        }
        // Iterates a copy so the stored map may change while uploads block.
        for (CourseContribution pending : new ArrayList<>(state.pendingByKey.values())) {
            SharingSettingsStore.ConsentRecord latest = outbox.readState(activeKey.accountKey);
            // Each upload re-checks consent and the key, so stopping sharing or switching accounts
            // halts the loop before the next request.
            if (!latest.enabled || latest.removalPending || !isCurrentKey(activeKey)) return;
            CourseContribution queued = latest.pendingByKey.get(pending.toKeyString());
            // Skips entries that were replaced or dropped by a newer reconcile since the snapshot
            // was taken.
            if (queued != null && SharingSettingsStore.describePending(queued)
                    .equals(SharingSettingsStore.describePending(pending))) {
                Single<String> upload;
                try {
                    Request.Builder request = new Request.Builder();
                    request.url(api.baseUrl.resolve("v1/contributions"));
                    request.header("Accept", "application/json");
                    MediaType jsonType = MediaType.get("application/json; charset=utf-8");
                    JSONObject body = pending.basis.toJson();
                    body.put("courseCode", pending.courseCode);
                    body.put("total", pending.total);
                    request.method("POST", RequestBody.create(jsonType, body.toString()));
                    call.authenticator.authenticate(request);
                    upload = api.execute(request.build());
                } catch (JSONException error) {
                    // Turned into a failing Single so the blockingGet below throws an
                    // INVALID_PAYLOAD ApiException like any server error.
                    upload = Single.error(new ApiClient.ApiException(
                            ApiClient.ApiErrorType.INVALID_PAYLOAD, "Invalid contribution."));
                }
                // The reply carries the class statistics of this key after the contribution.
                String counts = upload.blockingGet();
                synchronized (outbox) {
                    SharingSettingsStore.ConsentRecord mutable = outbox.readState(activeKey.accountKey);
                    if (mutable.enabled && !mutable.removalPending) {
                        CourseContribution current = mutable.pendingByKey.get(pending.toKeyString());
                        boolean unchanged = current != null && SharingSettingsStore.describePending(current)
                                .equals(SharingSettingsStore.describePending(pending));
                        // Removed only when the stored entry still describes the same data as the
                        // one just sent.
                        if (unchanged) mutable.pendingByKey.remove(pending.toKeyString());
                        // A changed sibling remains pending even after an older request
                        // is acknowledged; newer local data must not be discarded.
                        mutable.sentByKey.put(pending.toKeyString(), SharingSettingsStore.describePending(pending));
                        outbox.writeState(activeKey.accountKey, mutable);
                    }
                }
                // Called only after the outbox write, so a failed upload never reaches this line
                // because blockingGet has already thrown.
                session.record(pending.basis, counts);
            }
        }
        SharingSettingsStore.ConsentRecord latest = outbox.readState(activeKey.accountKey);
        if (!latest.enabled || latest.removalPending || !isCurrentKey(activeKey)) return;
        Boolean summary = latest.pendingAcademicSummary;
        // The verified flag is checked once more, so a flag that is no longer valid for this owner
        // blocks the upload even if one was queued.
        if (latest.consentVersion >= 2 && summary != null && readVerifiedCgpaAtLeastNine(activeKey) != null) {
            // shareClassTally is sent, and recorded below, only for consent version 3 or higher.
            boolean summaryShareTally = latest.consentVersion >= 3;
            boolean atLeastNine = summary;
            Single<Object> upload;
            try {
                JSONObject payload = new JSONObject()
                        .put("cgpaAtLeastNine", atLeastNine);
                if (summaryShareTally) payload.put("shareClassTally", true);
                Request.Builder request = new Request.Builder();
                request.url(api.baseUrl.resolve("v1/academic-summary"));
                request.header("Accept", "application/json");
                request.method("POST",
                        RequestBody.create(MediaType.get("application/json; charset=utf-8"), payload.toString()));
                call.authenticator.authenticate(request);
                Single<String> response = api.execute(request.build());
                MultiCallback toResult = new MultiCallback(14);
                upload = response.map(toResult);
            } catch (JSONException error) {
                upload = Single.error(new ApiClient.ApiException(
                        ApiClient.ApiErrorType.INVALID_PAYLOAD, "Invalid academic summary."));
            }
            // Throws on failure, so recordSummaryChoice runs only after the server accepted the
            // summary.
            upload.blockingGet();
            outbox.recordSummaryChoice(activeKey.accountKey, summary, summaryShareTally);
            session.clear();
        }
        SharingSettingsStore.ConsentRecord after = outbox.readState(activeKey.accountKey);
        // Final text: summary shared but no totals yet; totals current but no summary for a
        // version 2 or higher record; otherwise up to date.
        statusMessage = after.sentAcademicSummary != null && after.sentByKey.isEmpty()
                ? "Your CGPA threshold summary is shared. Complete course totals will be shared when they are ready."
                : after.sentAcademicSummary == null && after.consentVersion >= 2
                ? "Your course totals are up to date. A verified CGPA is needed before its threshold summary can be shared."
                : "Your shared data is up to date.";
    }

    /**
     * A TEMPORARY failure (the first ApiException in the cause chain) enqueues the sharing worker,
     * which runs the sync again once a network is available.
     */
    public final void scheduleRetry(Throwable error) {
        for (Throwable cause = error; cause != null; cause = cause.getCause()) {
            if (cause instanceof ApiClient.ApiException) {
                if (((ApiClient.ApiException) cause).type != ApiClient.ApiErrorType.TEMPORARY) return;
                try {
                    Constraints network = new Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build();
                    WorkManager.getInstance(context).enqueue(new OneTimeWorkRequest.Builder(StudentCCSharingWorker.class)
                            .setConstraints(network).build());
                } catch (RuntimeException ignored) {
                    // Scheduling the retry is best-effort.
                }
                return;
            }
            // A throwable that is its own cause ends the walk, avoiding an endless loop.
            if (cause == cause.getCause()) return;
        }
    }

    /**
     * Emits a fresh snapshot, including busy and statusMessage, to all current subscribers of
     * stateSubject.
     */
    public final void publishState() {
        Observer<SharingState> stateObserver = stateSubject;
        if (stateObserver != null) stateObserver.onNext(currentState());
    }

    /**
     * Sets the message and returns a Single that is already finished, with no network work.
     */
    public final Single<SharingState> withStatus(String message) {
        statusMessage = message;
        publishState();
        return Single.just(currentState());
    }

    /**
     * accountKey is not compared because it is derived from ownerHash and accountId.
     */
    public final boolean isCurrentKey(SharingKey key) {
        SharingKey current = currentKey();
        return key.ownerHash.equals(current.ownerHash)
                && key.accountId.equals(current.accountId)
                && key.semester.equals(current.semester);
    }

    /**
     * synchronized so two threads asking for the same key cannot each create and store a different
     * UUID. With create false a missing identity returns null; with create true a failed commit
     * throws instead of returning an identity that was never saved.
     */
    public final synchronized String getOrCreateIdentity(String accountKey, boolean create) {
        if (identityPreferences == null) {
            throw new IllegalStateException("Sharing identity unavailable");
        }
        String identity = identityPreferences.getString(accountKey, null);
        if (identity == null && create) {
            identity = UUID.randomUUID().toString();
            if (!identityPreferences.edit().putString(accountKey, identity).commit()) {
                throw new IllegalStateException("Sharing identity unavailable");
            }
        }
        return identity;
    }

    /**
     * Flags come from the current key's record, except that removal pending also covers every
     * other key of the owner. Example: the current key is off but an older key is still pending
     * removal, so removalPending is true.
     */
    public final SharingState buildState(SharingKey key) {
        SharingSettingsStore.ConsentRecord record =
                outbox.readState(key.accountKey);
        boolean anyRemovalPending = record.removalPending;
        if (!key.ownerHash.isEmpty()) {
            for (String accountKey : outbox.findOwnedKeys(key.ownerHash)) {
                anyRemovalPending |= outbox.readState(accountKey).removalPending;
            }
        }
        // Retry is allowed only for a brand-new setup: no record for this key, a non-empty key,
        // and no keys stored for this owner; the return line also requires no pending removal.
        boolean retryAllowed = !record.exists && !key.accountKey.isEmpty()
                && outbox.findOwnedKeys(key.ownerHash).isEmpty();
        return new SharingState(
                !key.accountKey.isEmpty() && record.enabled,
                activeOperations.get() > 0,
                anyRemovalPending,
                record.pendingByKey.size(),
                statusMessage, retryAllowed && !anyRemovalPending,
                record.enabled && record.consentVersion < 3,
                record.pendingAcademicSummary != null);
    }

    /**
     * Returns null unless the stored owner equals this key's owner and the stored time is positive
     * and not later than now; a stored flag of another type also gives null.
     */
    public final Boolean readVerifiedCgpaAtLeastNine(SharingKey key) {
        // Read one snapshot and trust the flag only when it was verified for this owner.
        Map<String, ?> stored = preferences.getAll();
        Object rawFlag = stored.get("verified_cgpa_at_least_nine");
        Object storedOwner = stored.get("verified_cgpa_owner");
        Object storedAt = stored.get("verified_cgpa_at");
        String currentOwner = key.ownerHash;
        String verifiedOwner = storedOwner instanceof String ? (String) storedOwner : "";
        Boolean known = rawFlag instanceof Boolean ? (Boolean) rawFlag : null;
        long verifiedAt = storedAt instanceof Long ? (Long) storedAt : 0L;
        long now = System.currentTimeMillis();
        return currentOwner != null && !currentOwner.isEmpty()
                && currentOwner.equals(verifiedOwner) && verifiedAt > 0L && verifiedAt <= now ? known : null;
    }
}
