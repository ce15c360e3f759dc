package com.mitavan.studentcc.helpers;

import java.io.IOException;
import java.util.concurrent.Callable;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;

import org.json.JSONException;

public final class AboutDataCallable implements Callable {
    public final int kind;

    public AboutDataCallable(int kind) {
        this.kind = kind;
    }

    /**
     * Kind 0 loads about data with the release API lookup and lets its exceptions propagate. Any
     * other kind returns the main-thread scheduler.
     */
    @Override
    public final Object call() throws IOException, JSONException {
        switch (this.kind) {
            case 0:
                return AppHelper.loadAboutJson(true);
            default:
                return AndroidSchedulers.mainThread();
        }
    }
}
