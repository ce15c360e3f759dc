package com.mitavan.studentcc.helpers;

import java.io.IOException;
import java.util.concurrent.Callable;

import providers.SchedulerProvider;
import scheduling.Scheduler;

import org.json.JSONException;

public final class AboutDataCallable implements Callable {
    public final int kind;

    public AboutDataCallable(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 0 loads about data with the release API lookup and lets its exceptions propagate. Any
     * other kind returns SchedulerProvider.Holder.instance.
     */
    @Override
    public final Object call() throws IOException, JSONException {
        switch (this.kind) {
            case 0:
                return AppHelper.loadAboutJson(true);
            default:
                Scheduler scheduler = SchedulerProvider.scheduler;
                return SchedulerProvider.Holder.instance;
        }
    }
}
