/*
 * Bundles many small callbacks into one class: each instance captures three values and an integer
 * kind, and whichever interface method the caller invokes casts those values to the types it
 * expects. The apply method dispatches on kind to event-store SQL work (trimming, reading and
 * inserting events and building a metrics snapshot), a Firestore transaction hand-off, a
 * supplier-based guard, snapshot error recovery and a marks insert. The other methods each serve
 * one purpose: file matching, window-inset padding, pending-request cleanup, remote-config task
 * continuations, attendance saving and event persistence. The casts are unchecked, so an instance
 * must be built with the kind and value order that the invoked method reads, or a
 * ClassCastException follows.
 */
package app.work;

import attendance.AttendanceResult;
import cursors.CursorMapper;
import encoding.Encoding;
import fragments.SettingsFragment;
import functions.Consumer;
import functions.Mapper;
import logging.Logger;
import mainthread.SchedulerMain;
import metrics.EventDropCount;
import metrics.LogEventDropped;
import metrics.MetricsSnapshot;
import metrics.StorageMetrics;
import metrics.StorageSize;
import metrics.UploadState;
import nodes.Entry;
import nodes.FileEntry;
import observables.ObservableCreate;
import observables.ObservableSource;
import observers.ConsumerObserver;
import observers.ConsumerObserver2;
import persistence.ContextTask;
import persistence.EventStore;
import persistence.StorageLimits;
import persistence.StoredEvent;
import priority.PriorityMapper;
import reactive.Disposable;
import schedulers.SchedulerIo;
import select.AppContextHolder;
import select.Matcher;
import select.Results;
import servicetasks.AttendanceTask;
import servicetasks.ServiceCallback;
import snapshots.SnapshotEntry;
import snapshots.SnapshotError;
import snapshots.SnapshotResult;
import snapshots.SnapshotStore;
import sources.CombinedSource;
import sources.ScheduledSource;
import sources.SourceOperator;
import synchronization.SqlTask;
import transport.EncodedPayload;
import transport.EventRecord;
import transport.LogEvent;
import transport.TransportContext;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.util.Base64;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.z_2;

import com.google.android.gms.tasks.Continuation;
import com.google.android.gms.tasks.Task;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.Transaction;
import com.google.firebase.firestore.util.Function;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient;
import com.mitavan.studentcc.helpers.MarkCalculator;
import com.mitavan.studentcc.helpers.OdSummaryHelper;
import com.mitavan.studentcc.interfaces.MarksDao;
import com.mitavan.studentcc.models.OfficialOdSummary;
import com.mitavan.studentcc.planning.AccountLoader;
import com.mitavan.studentcc.services.VTOPService;

import java.util.AbstractCollection;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executor;
import java.util.function.Supplier;

/**
 * Shared callback whose behaviour is selected by {@code kind}; the meaning of the
 * three captured values depends on that kind.
 */
public final class MultiTask implements SqlTask.Operation, EventStore.Callback, Function, Continuation, z_2, Consumer, Mapper, AppContextHolder {
    /**
     * Only apply and then read kind: apply handles 1 to 5, 10 and 11, and sends every other value
     * to the MarksDao branch; then treats 6 specially and sends every other value to the
     * ConfigRealtimeHttpClient branch.
     */
    public final int kind;
    public final Object first;
    public final Object second;
    public final Object third;

    /**
     * Collects matching files during a walk: first is the Matcher, second the root FileEntry it
     * compares against, and third the Results collection that receives hits.
     */
    @Override
    public final void onEvent(Entry entry, int depth) {
        Matcher matcher = (Matcher) this.first;
        FileEntry root = (FileEntry) this.second;
        AbstractCollection results = (Results) this.third;
        // Entries that are not FileEntry instances are skipped without being offered to the
        // matcher.
        if (entry instanceof FileEntry) {
            FileEntry fileEntry = (FileEntry) entry;
            if (matcher.matches(root, fileEntry)) {
                results.add(fileEntry);
            }
        }
    }

    /**
     * Each branch reads first, second and third as different types, and obj is the per-call input:
     * a database, a cursor, a Firestore transaction, a value, an error or a loaded list.
     */
    @Override
    public final Object apply(Object obj) {
        // These locals are shared across branches: reason is both the drop reason for a full store
        // and the mapping for reason code 3, zero fills next_request_ms and num_attempts, and
        // chunk is the first payload sequence number.
        LogEventDropped.Reason reason = LogEventDropped.Reason.CACHE_FULL;
        Integer zero = 0;
        int chunk = 1;

        switch (this.kind) {
            case 1:
                EventStore eventStore = (EventStore) this.first;
                String updateSql = (String) this.second;
                String selectSql = (String) this.third;
                SQLiteDatabase sQLiteDatabase = (SQLiteDatabase) obj;

                Encoding encoding = EventStore.DEFAULT_ENCODING;
                eventStore.getClass();
                // The update statement runs before the select, and the delete runs after it, so
                // the select callback still sees rows that are about to be removed.
                sQLiteDatabase.compileStatement(updateSql).execute();
                EventStore.query(sQLiteDatabase.rawQuery(selectSql, (String[]) null), new ContextTask(eventStore, 1));

                // Events whose attempt count has reached 16 are removed, however the update above
                // changed the counts.
                sQLiteDatabase.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute();

                return null;

            case 2:
                EventStore eventStore2 = (EventStore) this.first;
                List list = (List) this.third;
                TransportContext transportContext = (TransportContext) this.second;
                Cursor cursor = (Cursor) obj;

                Encoding encoding2 = EventStore.DEFAULT_ENCODING;
                eventStore2.getClass();
                // Each cursor row becomes one StoredEvent tagged with the captured
                // TransportContext and appended to the caller's list, so the list keeps the
                // cursor's order.
                while (cursor.moveToNext()) {
                    long eventId = cursor.getLong(0);
                    // Column layout read here: 0 id, 1 transport name, 2 event time, 3 uptime, 4
                    // encoding name, 5 inline payload, 6 code, 7 inline flag.
                    boolean inline = cursor.getInt(7) != 0;
                    EventRecord.Builder builder = new EventRecord.Builder();
                    builder.metadata = new HashMap();
                    String string = cursor.getString(1);
                    // A row with a null transport name throws, ending the loop; rows already added
                    // stay in the list.
                    if (string != null) {
                        builder.transportName = string;
                        builder.eventMillis = cursor.getLong(2);
                        builder.uptimeMillis = cursor.getLong(3);
                        if (inline) {
                            byte[] blob = cursor.getBlob(5);
                            String string2 = cursor.getString(4);
                            // A null encoding column falls back to EventStore.DEFAULT_ENCODING.
                            builder.setPayload(new EncodedPayload(string2 == null ? EventStore.DEFAULT_ENCODING : new Encoding(string2), blob));
                        } else {
                            String string3 = cursor.getString(4);
                            // Out-of-line payloads are read back from event_payloads for this
                            // event id, ordered by sequence_num, and the CursorMapper(11) result
                            // is used as the byte array.
                            builder.setPayload(new EncodedPayload(string3 == null ? EventStore.DEFAULT_ENCODING : new Encoding(string3), (byte[]) EventStore.query(eventStore2.database().query("event_payloads", new String[]{"bytes"}, "event_id = ?", new String[]{String.valueOf(eventId)}, (String) null, (String) null, "sequence_num"), new CursorMapper(11))));
                        }
                        // The code stays unset when the column is SQL NULL, so a stored null
                        // differs from a stored zero.
                        if (!cursor.isNull(6)) {
                            builder.code = Integer.valueOf(cursor.getInt(6));
                        }
                        list.add(new StoredEvent(eventId, transportContext, builder.build()));
                    } else {
                        throw new NullPointerException("Null transportName");
                    }
                }
                return null;

            case 3:
                EventStore eventStore3 = (EventStore) this.first;
                LogEvent logEvent = (LogEvent) this.third;
                TransportContext transportContext2 = (TransportContext) this.second;
                SQLiteDatabase sQLiteDatabase2 = (SQLiteDatabase) obj;

                Encoding encoding3 = EventStore.DEFAULT_ENCODING;

                long pageCount = eventStore3.database().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long pageSize = eventStore3.database().compileStatement("PRAGMA page_size").simpleQueryForLong();
                StorageLimits storageLimits = eventStore3.limits;
                Long rowId;
                // Used size is page_count times page_size; for example 1000 pages of 4096 bytes
                // give 4096000 bytes, and reaching maxStorageBytes refuses the insert.
                if (pageCount * pageSize >= storageLimits.maxStorageBytes()) {
                    // A refused insert records one CACHE_FULL drop against the event's transport
                    // name and returns -1 instead of a row id.
                    eventStore3.recordDrop(1L, reason, logEvent.transportName());
                    rowId = -1L;
                } else {
                    Long findContextId = EventStore.findContextId(sQLiteDatabase2, transportContext2);
                    long longValue;
                    // An existing transport_contexts row is reused; otherwise one is inserted with
                    // next_request_ms 0, and its row id becomes the event's context_id.
                    if (findContextId != null) {
                        longValue = findContextId.longValue();
                    } else {
                        ContentValues contextValues = new ContentValues();
                        contextValues.put("backend_name", transportContext2.backendName());
                        contextValues.put("priority", Integer.valueOf(PriorityMapper.toInt(transportContext2.priority())));
                        contextValues.put("next_request_ms", zero);
                        if (transportContext2.extras() != null) {
                            // Extras are stored as Base64 text with flag 0, and the column is left
                            // unset when there are no extras.
                            contextValues.put("extras", Base64.encodeToString(transportContext2.extras(), 0));
                        }
                        longValue = sQLiteDatabase2.insert("transport_contexts", (String) null, contextValues);
                    }
                    int maxPayloadBytes = storageLimits.maxPayloadBytes();
                    byte[] bytes = logEvent.payload().bytes;
                    // A payload exactly maxPayloadBytes long still counts as inline; only longer
                    // ones are split.
                    boolean inlinePayload = bytes.length <= maxPayloadBytes;
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("context_id", Long.valueOf(longValue));
                    contentValues.put("transport_name", logEvent.transportName());
                    contentValues.put("timestamp_ms", Long.valueOf(logEvent.timestampMs()));
                    contentValues.put("uptime_ms", Long.valueOf(logEvent.uptimeMs()));
                    contentValues.put("payload_encoding", logEvent.payload().encoding.name);
                    contentValues.put("code", logEvent.code());
                    contentValues.put("num_attempts", zero);
                    contentValues.put("inline", Boolean.valueOf(inlinePayload));
                    // Split events keep an empty inline payload column, and their bytes live only
                    // in event_payloads.
                    contentValues.put("payload", inlinePayload ? bytes : new byte[0]);
                    long insert = sQLiteDatabase2.insert("events", (String) null, contentValues);
                    // Payloads over the size limit are stored as numbered chunks in event_payloads.
                    if (!inlinePayload) {
                        // For a 2500-byte payload with a 1000-byte limit, ceil(2.5) gives 3
                        // chunks: bytes 0 to 1000, 1000 to 2000 and 2000 to 2500, with sequence
                        // numbers 1, 2 and 3.
                        int chunkCount = (int) Math.ceil(((double) bytes.length) / ((double) maxPayloadBytes));
                        while (chunk <= chunkCount) {
                            int previous = chunk - 1;
                            byte[] copyOfRange = Arrays.copyOfRange(bytes, previous * maxPayloadBytes, Math.min(chunk * maxPayloadBytes, bytes.length));
                            ContentValues contentValues2 = new ContentValues();
                            contentValues2.put("event_id", Long.valueOf(insert));
                            contentValues2.put("sequence_num", Integer.valueOf(chunk));
                            contentValues2.put("bytes", copyOfRange);
                            sQLiteDatabase2.insert("event_payloads", (String) null, contentValues2);
                            // previous + 2 equals chunk + 1, so the loop advances one chunk per
                            // pass.
                            chunk = previous + 2;
                        }
                    }
                    // Each metadata pair becomes its own event_metadata row linked by the new
                    // event id.
                    for (Map.Entry metadataEntry : Collections.unmodifiableMap(logEvent.metadata()).entrySet()) {
                        ContentValues contentValues3 = new ContentValues();
                        contentValues3.put("event_id", Long.valueOf(insert));
                        contentValues3.put("name", (String) metadataEntry.getKey());
                        contentValues3.put("value", (String) metadataEntry.getValue());
                        sQLiteDatabase2.insert("event_metadata", (String) null, contentValues3);
                    }
                    rowId = Long.valueOf(insert);
                }
                return rowId;

            case 4:
                EventStore eventStore4 = (EventStore) this.first;
                Map map = (Map) this.second;
                MetricsSnapshot.Builder builder2 = (MetricsSnapshot.Builder) this.third;
                Cursor cursor2 = (Cursor) obj;

                Encoding encoding4 = EventStore.DEFAULT_ENCODING;
                eventStore4.getClass();
                while (cursor2.moveToNext()) {
                    String string4 = cursor2.getString(0);
                    int reasonCode = cursor2.getInt(1);
                    // Stored reason codes map as 0 to REASON_UNKNOWN, 1 MESSAGE_TOO_OLD, 2
                    // CACHE_FULL (the reason local), 3 PAYLOAD_TOO_BIG, 4 MAX_RETRIES_REACHED, 5
                    // INVALID_PAYLOD, 6 SERVER_ERROR, and anything else to REASON_UNKNOWN.
                    LogEventDropped.Reason reason5 = reasonCode != 0 ? reasonCode != 1 ? reasonCode != 2 ? reasonCode != 3 ? reasonCode != 4 ? reasonCode != 5 ? reasonCode != 6 ? LogEventDropped.Reason.REASON_UNKNOWN : LogEventDropped.Reason.SERVER_ERROR : LogEventDropped.Reason.INVALID_PAYLOD : LogEventDropped.Reason.MAX_RETRIES_REACHED : LogEventDropped.Reason.PAYLOAD_TOO_BIG : reason : LogEventDropped.Reason.MESSAGE_TOO_OLD : LogEventDropped.Reason.REASON_UNKNOWN;
                    // Out-of-range codes are still counted, as REASON_UNKNOWN, after a warning;
                    // for example code 9 logs and is kept.
                    if (reasonCode < 0 || reasonCode > 6) {
                        Logger.warn("SQLiteEventStore", "%n is not valid. No matched LogEventDropped-Reason found. Treated it as REASON_UNKNOWN", Integer.valueOf(reasonCode));
                    }
                    long droppedCount = cursor2.getLong(2);
                    // The caller's map groups drop counts by the name in column 0, creating the
                    // list on a name's first appearance.
                    if (!map.containsKey(string4)) {
                        map.put(string4, new ArrayList());
                    }
                    ((List) map.get(string4)).add(new LogEventDropped(droppedCount, reason5));
                }
                Set<Map.Entry> entrySet = map.entrySet();
                // Each grouped name becomes one EventDropCount holding an unmodifiable view of its
                // list.
                for (Map.Entry entry : entrySet) {
                    int version = EventDropCount.version;
                    new ArrayList();
                    builder2.eventDrops.add(new EventDropCount((String) entry.getKey(), Collections.unmodifiableList((List) entry.getValue())));
                }
                long time = eventStore4.clock.getTime();
                SQLiteDatabase database = eventStore4.database();
                // The last metrics upload time is read inside a transaction and paired with the
                // current clock time to form the snapshot's upload window.
                database.beginTransaction();
                UploadState uploadState;
                try {
                    Cursor rawQuery = database.rawQuery("SELECT last_metrics_upload_ms FROM global_log_event_state LIMIT 1", new String[0]);
                    try {
                        rawQuery.moveToNext();
                        uploadState = new UploadState(rawQuery.getLong(0), time);
                    } finally {
                        rawQuery.close();
                    }
                    database.setTransactionSuccessful();
                } finally {
                    database.endTransaction();
                }
                builder2.state = uploadState;
                long usedPageCount = eventStore4.database().compileStatement("PRAGMA page_count").simpleQueryForLong();
                long usedPageSize = eventStore4.database().compileStatement("PRAGMA page_size").simpleQueryForLong();
                long limitBytes = eventStore4.limits.maxStorageBytes();
                // Current store size is again page_count times page_size, paired with
                // the store's maxStorageBytes limit as the second StorageSize value.
                StorageSize storageSize = new StorageSize(usedPageCount * usedPageSize, limitBytes);
                builder2.storage = new StorageMetrics(storageSize);
                builder2.dropped = eventStore4.counter.get();
                // The snapshot takes the builder's fields, with drop counts wrapped as an
                // unmodifiable list.
                return new MetricsSnapshot(builder2.state, Collections.unmodifiableList(builder2.eventDrops), builder2.storage, builder2.dropped);

            case 5:
                FirebaseFirestore firebaseFirestore = (FirebaseFirestore) this.first;
                Executor executor = (Executor) this.second;
                Transaction.Function function = (Transaction.Function) this.third;

                // Hands the captured Firestore instance, executor and transaction function, plus
                // the incoming core transaction, to FirebaseFirestore.c and returns its result.
                return FirebaseFirestore.c(firebaseFirestore, executor, function, (com.google.firebase.firestore.core.Transaction) obj);

            case 10:
                String expected = (String) this.first;
                Supplier supplier = (Supplier) this.second;
                Supplier supplier2 = (Supplier) this.third;

                // Passes obj through only while the first supplier still yields the expected
                // string; for example if expected is "A" and the supplier now returns "B", the
                // second supplier's value replaces obj.
                return expected.equals(supplier.get()) ? obj : supplier2.get();

            case 11:
                SnapshotStore snapshotStore = (SnapshotStore) this.first;
                String key = (String) this.second;
                SnapshotEntry.Value value = (SnapshotEntry.Value) this.third;
                Throwable error = (Throwable) obj;
                SnapshotStore defaultStore = SnapshotStore.DEFAULT;
                snapshotStore.getClass();

                // Only SnapshotError.Failure errors are examined; any other throwable ends in
                // UNAVAILABLE without touching the store.
                if (error instanceof SnapshotError.Failure) {
                    SnapshotError.Reason failureReason = ((SnapshotError.Failure) error).reason;
                    // NO_DATA drops the cached entry for the key and reports NO_DATA rather than
                    // UNAVAILABLE.
                    if (failureReason == SnapshotError.Reason.NO_DATA) {
                        snapshotStore.remove(key);
                        return SnapshotResult.of(SnapshotResult.Status.NO_DATA);
                    }
                    // An invalid payload also removes the cached entry but still reports
                    // UNAVAILABLE.
                    if (failureReason == SnapshotError.Reason.INVALID_PAYLOAD) {
                        snapshotStore.remove(key);
                    } else if (failureReason == SnapshotError.Reason.TEMPORARY && snapshotStore.isFresh(value, SnapshotStore.MAX_AGE)) {
                        return SnapshotResult.stale(value.data, SnapshotResult.Freshness.STALE_CACHE, value.timestamp);
                    }
                }
                return SnapshotResult.of(SnapshotResult.Status.UNAVAILABLE);

            default:

                MarksDao marksDao = (MarksDao) this.first;
                List firstList = (List) this.second;
                List secondList = (List) this.third;
                List loaded = (List) obj;

                marksDao.getClass();
                // The loaded rows are filtered against the two captured lists before insertion,
                // and the insert result is returned to the caller.
                ArrayList filterUnambiguous = MarkCalculator.filterUnambiguous(loaded, firstList, secondList);
                return marksDao.writer().insert(marksDao.prepare(filterUnambiguous));
        }
    }

    @Override
    public final void d(Bundle bundle, String str) {
        // Applies window insets from the bundle: first is the fragment whose density is used,
        // second the view padded at top and sides, third the view padded at sides and bottom.
        Fragment settingsFragment = (SettingsFragment) this.first;
        View view = (View) this.second;
        View view2 = (View) this.third;

        int marker = SettingsFragment.marker;
        settingsFragment.getClass();
        int left = bundle.getInt("systemWindowInsetLeft");
        int top = bundle.getInt("systemWindowInsetTop");
        int right = bundle.getInt("systemWindowInsetRight");
        int navigationHeight = bundle.getInt("bottomNavigationHeight");
        float density = settingsFragment.getResources().getDisplayMetrics().density;
        // The first view takes the top inset but no bottom padding, so only the second view clears
        // the navigation bar.
        view.setPadding(left, top, right, 0);
        // Bottom padding is 20 dp plus the navigation height; for example density 2.0 and height
        // 100 give 140 pixels.
        view2.setPaddingRelative(left, 0, right, (int) ((20.0f * density) + ((float) navigationHeight)));
    }

    public final void clearIfCurrent(Object obj, Object obj2) {
        OdSummaryHelper odSummaryHelper = (OdSummaryHelper) this.first;
        String key = (String) this.second;
        OdSummaryHelper.Request request = (OdSummaryHelper.Request) this.third;

        OfficialOdSummary officialOdSummary = (OfficialOdSummary) obj;
        Throwable error = (Throwable) obj2;
        // Both the check and the removal run under the pending map's lock, so another thread
        // cannot swap the entry in between.
        synchronized (odSummaryHelper.pending) {
            // Identity comparison means the entry is removed only if it is still this request; a
            // newer request stored under the same key survives.
            if (odSummaryHelper.pending.get(key) == request) {
                odSummaryHelper.pending.remove(key);
            }
        }
    }

    @Override
    public final Object then(Task task) {
        Object result;

        // Kind 6 hands the two captured tasks and the finished task to FirebaseRemoteConfig.h; any
        // other kind hands them to ConfigRealtimeHttpClient.b.
        switch (this.kind) {
            case 6:
                return FirebaseRemoteConfig.h((FirebaseRemoteConfig) this.first, (Task) this.second, (Task) this.third, task);
            default:
                result = ConfigRealtimeHttpClient.b((ConfigRealtimeHttpClient) this.first, (Task) this.second, (Task) this.third, task);
                return result;
        }
    }

    @Override
    public final void accept(Object obj) {
        VTOPService vTOPService = (VTOPService) this.first;
        String account = (String) this.second;
        String semester = (String) this.third;
        AttendanceResult.Payload payload = (AttendanceResult.Payload) obj;
        HashMap hashMap = VTOPService.cache;
        vTOPService.getClass();
        // If the account or semester changed since the fetch started, the payload is discarded,
        // the loader is reset and the service finishes with true.
        if (!AccountLoader.isCurrent(vTOPService, account, semester)) {
            Log.w("VTOPService", "Attendance save skipped because account/semester changed");
            AccountLoader.reset(vTOPService);
            vTOPService.finish(true);
        } else if (payload.attendanceData.isEmpty()) {
            ObservableSource subscribeOn = vTOPService.database.dao().getAll().subscribeOn(SchedulerIo.scheduler);
            Disposable disposable = SchedulerMain.get();
            ObservableCreate observableCreate = new ObservableCreate(subscribeOn, disposable);
            observableCreate.subscribe(new ConsumerObserver2(new ServiceCallback(vTOPService, 7), new ServiceCallback(vTOPService, 8)));
        } else {
            // Otherwise AttendanceTask kind 0 runs on the io scheduler, and its outcome goes to
            // AttendanceTask kind 1 or ServiceCallback kind 9.
            ScheduledSource scheduled = new SourceOperator(new AttendanceTask(vTOPService, account, semester, payload, 0), 0).subscribeOn(SchedulerIo.scheduler);
            Disposable disposable2 = SchedulerMain.get();
            CombinedSource combinedSource = new CombinedSource(scheduled, disposable2);
            combinedSource.subscribe(new ConsumerObserver(new AttendanceTask(vTOPService, account, semester, payload, 1), new ServiceCallback(vTOPService, 9)));
        }
    }

    /**
     * Stores values in argument order as first, second and third, with kind last.
     */
    public MultiTask(Object obj, Object obj2, Object obj3, int i) {
        this.kind = i;
        this.first = obj;
        this.second = obj2;
        this.third = obj3;
    }

    @Override
    public final Object execute() {
        EventWriter eventWriter = (EventWriter) this.first;
        TransportContext transportContext = (TransportContext) this.second;
        LogEvent logEvent = (LogEvent) this.third;

        // The event is persisted before a schedule is requested for its context, so the scheduled
        // work can find it in the sink.
        eventWriter.sink.persist(transportContext, logEvent);
        eventWriter.scheduler.schedule(transportContext, 1);
        return null;
    }

    /**
     * Unlike the general constructor, the third argument becomes second and the second becomes
     * third, matching the event-store branches that read the TransportContext from second.
     */
    public MultiTask(EventStore eventStore, Object obj, TransportContext transportContext, int i) {
        this.kind = i;
        this.first = eventStore;
        this.third = obj;
        this.second = transportContext;
    }
}
