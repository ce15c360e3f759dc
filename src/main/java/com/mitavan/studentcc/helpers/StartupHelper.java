package com.mitavan.studentcc.helpers;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.lang.ref.WeakReference;
import java.util.concurrent.atomic.AtomicBoolean;

import app.dispatch.DispatchRunnable;

/**
 * Start-up work of the first screens and the in-app update state. runStartup, once per process
 * unless forced, resumes the check of a recorded update download, so the mandatory update dialog
 * registered in listenerRef sees its current state.
 */
public final class StartupHelper {
    public static final AtomicBoolean startupInProgress = new AtomicBoolean(false);
    public static volatile boolean startupDone;
    /** The mandatory update dialog, when one is shown. */
    public static WeakReference<UpdateListener> listenerRef = new WeakReference<>(null);

    public interface UpdateListener {
        void onUpdateStateChanged(UpdateState state, String message);
    }

    public enum UpdateState {
        UPDATE_AVAILABLE, DOWNLOADING, INSTALLING, READY_TO_INSTALL, BACKGROUND_INSTALLING, FAILED, NO_UPDATE
    }

    /** Delivers a state to the registered dialog on the main thread; with none it is dropped. */
    public static void postState(UpdateState state, String message) {
        new Handler(Looper.getMainLooper()).post(new DispatchRunnable(22, state, message));
    }

    public static void runStartup(Activity activity, boolean force) {
        if ((startupDone && !force) || !startupInProgress.compareAndSet(false, true)) return;
        try {
            // A recorded update download is checked again: an APK not newer than this build is
            // discarded, a finished one is verified and handed to the installer, and the mandatory
            // dialog hears each step through UpdateStatusHelper.
            UpdateStatusHelper.installDownloadedUpdate(activity, force);
            startupDone = true;
        } finally {
            startupInProgress.set(false);
        }
    }

}
