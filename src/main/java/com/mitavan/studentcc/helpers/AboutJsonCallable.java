/*
 * Loads about data without the release API lookup, because fetchLatest is always false, and
 * returns an empty JSON object instead of throwing on any failure.
 */
package com.mitavan.studentcc.helpers;

import java.util.concurrent.Callable;

import org.json.JSONObject;

public final class AboutJsonCallable implements Callable {
    public final boolean fetchLatest;

    public AboutJsonCallable() {
        this.fetchLatest = false;
    }

    @Override
    public final Object call() {
        boolean fetchLatest = this.fetchLatest;
        try {
            return AppHelper.loadAboutJson(fetchLatest);
        } catch (Exception e) {
            return new JSONObject();
        }
    }
}
