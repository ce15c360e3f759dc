/*
 * Holds an immutable summary of fetched records: a count with its explanation, a fetch time and a
 * list of entries whose six text fields are each trimmed, with null stored as an empty string. The
 * outer constructor rejects bad input before setting any field, so a built summary has a
 * non-negative count, a positive fetch time and a non-null entry list.
 */
package com.mitavan.studentcc.models;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class OfficialOdSummary {

    public static final class Entry {
        public final String type;
        public final String reason;
        public final String basis;
        public final String dates;
        public final String times;
        public final String remarks;

        public Entry(String type, String reason, String basis,
                     String dates, String times, String remarks) {
            this.type = clean(type);
            this.reason = clean(reason);
            this.basis = clean(basis);
            this.dates = clean(dates);
            this.times = clean(times);
            this.remarks = clean(remarks);
        }

        private static String clean(String value) {
            return value == null ? "" : value.trim();
        }
    }

    public final int totalCount;
    public final String countExplanation;
    public final long fetchedAtMillis;
    public final List<Entry> entries;

    public OfficialOdSummary(int totalCount,
                              String countExplanation,
                              long fetchedAtMillis,
                              List<Entry> entries) {
        if (totalCount < 0 || fetchedAtMillis <= 0 || entries == null) {
            throw new IllegalArgumentException("Invalid OD summary");
        }
        this.totalCount = totalCount;
        this.countExplanation = countExplanation == null ? "" : countExplanation;
        this.fetchedAtMillis = fetchedAtMillis;
        // Copies the caller's list before wrapping it, so later changes to that list do not reach
        // this summary and callers cannot add or remove entries.
        this.entries = Collections.unmodifiableList(new ArrayList<>(entries));
    }
}
