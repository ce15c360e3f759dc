package com.mitavan.studentcc.helpers;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.IBinder;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;

import com.mitavan.studentcc.services.QuickSyncService;
import com.mitavan.studentcc.services.VTOPService;

import app.dispatch.LoadingDialog;
import app.vtop.CaptchaDialogFragment;

/**
 * Drives one portal session for an activity: binds to VTOPService, shows a loading dialog while
 * the login page loads, shows the captcha for the user to type and passes it to the login step,
 * and reports progress, failures and the end of the sync to the {@link SessionCallback}.
 */
public class VTOPSemesterHelper {
    public interface SessionCallback {
        void onStarted();

        void onLoadingChanged(boolean loading);

        void onComplete();
    }

    public final Activity activity;
    public final SessionCallback callback;
    public final LoginServiceConnection connection = new LoginServiceConnection(this);
    public LoadingDialog loadingDialog;
    public CaptchaDialogFragment captchaDialog;
    public VTOPService service;
    public boolean bound;
    public boolean isSyncing;
    public boolean quickSync;
    /** Whether this session sent a captcha: only then does the captcha dialog show the last status (the refusal). */
    public boolean captchaSent;
    public String status;
    public String lastError;

    /** Ends a quick sync when QuickSyncService reports its end. */
    public final BroadcastReceiver quickSyncEnd = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (isSyncing && quickSync) {
                complete();
            }
        }
    };

    public VTOPSemesterHelper(Activity activity, SessionCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    /** Drops whatever an earlier attempt left behind: dialogs, the binding and the flags. */
    public void reset() {
        dismissDialogs();
        if (service != null) {
            service.stop();
        }
        unbind();
        isSyncing = false;
        status = null;
        lastError = null;
    }

    /**
     * Starts a session. quick starts the quick sync of attendance and marks in QuickSyncService
     * instead; force restarts a session that is already running, otherwise a second start is
     * ignored.
     */
    public void start(boolean quick, boolean force) {
        if (isSyncing && !force) {
            return;
        }
        if (isSyncing) {
            reset();
        }
        isSyncing = true;
        quickSync = quick;
        captchaSent = false;
        lastError = null;
        callback.onStarted();
        callback.onLoadingChanged(true);
        Context context = activity.getApplicationContext();
        if (quick) {
            // The quick sync runs over the portal's HTTP endpoints in QuickSyncService, with the
            // signed-in session; its end arrives as QuickSyncService.ACTION_FINISHED.
            ContextCompat.registerReceiver(context, quickSyncEnd,
                    new IntentFilter(QuickSyncService.ACTION_FINISHED), ContextCompat.RECEIVER_NOT_EXPORTED);
            ContextCompat.startForegroundService(context, new Intent(context, QuickSyncService.class));
            return;
        }
        showLoading("Connecting to VTOP\u2026");
        Intent intent = new Intent(context, VTOPService.class);
        context.startService(intent);
        bound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
        if (!bound) {
            fail(1000, "The sync service could not be started");
        }
    }

    /** Brings the UI back in line with the session after the activity returns. */
    public void refresh() {
        if (isSyncing && service != null && service.stopped) {
            isSyncing = false;
            dismissDialogs();
            unbind();
        }
        callback.onLoadingChanged(isSyncing);
    }

    /** Ends the session: the service stops and the dialogs close. */
    public void cancel() {
        boolean wasSyncing = isSyncing;
        reset();
        if (wasSyncing) {
            callback.onLoadingChanged(false);
        }
    }

    /** Passes the captcha the user typed to the login step. */
    public void submitCaptcha(String captcha) {
        if (service == null || !isSyncing) {
            return;
        }
        captchaSent = true;
        showLoading("Signing in\u2026");
        service.signIn(captcha);
    }

    public void showLoading(String message) {
        if (activity.isFinishing()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new LoadingDialog(activity, () -> cancel());
        }
        loadingDialog.setMessage(message);
        if (!loadingDialog.isShowing()) {
            loadingDialog.show();
        }
    }

    public void showCaptcha(Bitmap captcha) {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
        if (captchaDialog != null) {
            captchaDialog.dismissAllowingStateLoss();
        }
        captchaDialog = CaptchaDialogFragment.newInstance(captcha, captchaSent ? status : null);
        captchaDialog.listener = new CaptchaDialogFragment.Listener() {
            @Override
            public void onCaptchaEntered(String text) {
                captchaDialog = null;
                submitCaptcha(text);
            }

            @Override
            public void onCancelled() {
                captchaDialog = null;
                cancel();
            }
        };
        if (activity instanceof FragmentActivity
                && !((FragmentActivity) activity).getSupportFragmentManager().isStateSaved()) {
            captchaDialog.show(((FragmentActivity) activity).getSupportFragmentManager(), "captcha");
        }
    }

    public void dismissDialogs() {
        if (loadingDialog != null) {
            loadingDialog.dismiss();
            loadingDialog = null;
        }
        if (captchaDialog != null) {
            captchaDialog.dismissAllowingStateLoss();
            captchaDialog = null;
        }
    }

    public void unbind() {
        if (bound) {
            bound = false;
            try {
                activity.getApplicationContext().unbindService(connection);
            } catch (IllegalArgumentException ignored) {
            }
        }
        service = null;
        try {
            activity.getApplicationContext().unregisterReceiver(quickSyncEnd);
        } catch (IllegalArgumentException notRegistered) {
        }
    }

    public void fail(int code, String message) {
        lastError = message;
        isSyncing = false;
        dismissDialogs();
        unbind();
        callback.onLoadingChanged(false);
        if (!activity.isFinishing()) {
            Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
        }
    }

    public void complete() {
        isSyncing = false;
        dismissDialogs();
        unbind();
        callback.onLoadingChanged(false);
        callback.onComplete();
    }

    /** The binding to VTOPService; once connected it starts the session with its LoginCallback. */
    public static class LoginServiceConnection implements ServiceConnection {
        public final VTOPSemesterHelper outer;

        public LoginServiceConnection(VTOPSemesterHelper outer) {
            this.outer = outer;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder binder) {
            VTOPService service = ((VTOPService.LocalBinder) binder).getService();
            outer.service = service;
            if (outer.isSyncing) {
                service.startSession(new LoginCallback(this), outer.quickSync);
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            outer.service = null;
            if (outer.isSyncing) {
                outer.fail(1000, "The sync service stopped");
            }
        }

        /** What the service reports, carried to the helper on the main thread. */
        public static class LoginCallback implements VTOPService.Listener {
            public final LoginServiceConnection outer;

            public LoginCallback(LoginServiceConnection outer) {
                this.outer = outer;
            }

            @Override
            public void onCaptcha(Bitmap captcha) {
                outer.outer.activity.runOnUiThread(() -> outer.outer.showCaptcha(captcha));
            }

            @Override
            public void onStatus(String status) {
                outer.outer.activity.runOnUiThread(() -> {
                    VTOPSemesterHelper helper = outer.outer;
                    if (status != null) {
                        helper.status = status;
                    }
                    if (status != null && helper.loadingDialog != null && helper.loadingDialog.isShowing()) {
                        helper.loadingDialog.setMessage(status);
                    }
                });
            }

            @Override
            public void onError(int code, String message) {
                outer.outer.activity.runOnUiThread(() -> outer.outer.fail(code, message));
            }

            @Override
            public void onComplete() {
                outer.outer.activity.runOnUiThread(() -> outer.outer.complete());
            }
        }
    }
}
