package app.ui;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.mitavan.studentcc.models.Faculty;

import rx.android.SchedulerProvider;
import rx.core.RequestSingle;
import rx.core.TaskScheduler;
import rx.disposables.DisposableBag;
import rx.observers.ResultCallback;
import rx.schedulers.SchedulerPool;
import rx.single.CallableSingle;
import rx.single.ObservedOnSingle;
import rx.single.ScheduledSingle;
import tasks.BackgroundCall;

/** "Get Reviews" button: fetch reviews off the main thread and render them into the dialog. */
public final class ReviewLoadClickListener implements View.OnClickListener {
    public final MaterialButton button;
    public final Faculty faculty;
    public final AlertDialog dialog;
    public final TextView tv;
    public final String baseText;
    public final DisposableBag bag;

    public ReviewLoadClickListener(MaterialButton button, Faculty faculty, AlertDialog dialog, TextView tv, String baseText, DisposableBag bag) {
        this.button = button; this.faculty = faculty; this.dialog = dialog; this.tv = tv; this.baseText = baseText; this.bag = bag;
    }

    @Override public void onClick(android.view.View v) {
        // The button stays disabled until the failure path turns it back on, so one click starts
        // only one request.
        button.setEnabled(false);
        button.setText("Loading reviews...");

        // NO_WRAP keeps a newline out of the encoded id. getBytes uses the platform default
        // charset.
        String encodedId = Base64.encodeToString(faculty.getEmpId().getBytes(), Base64.NO_WRAP);
        ScheduledSingle request = new CallableSingle(new BackgroundCall(encodedId, 7), 0).runOn(SchedulerPool.background);

        TaskScheduler mainThread = SchedulerProvider.mainThread();
        // Results are handed over on the main thread, so the consumers can touch views.
        RequestSingle result = new ObservedOnSingle<>(request, mainThread);
        // The flag-0 consumer handles the loaded reviews and the flag-1 consumer handles the
        // failure.
        ResultCallback callback = new ResultCallback<>(new ReviewResultConsumer(dialog, tv, baseText, button),
                new ReviewResultConsumer(dialog, button, tv, baseText));
        result.subscribe(callback);
        // Added to the bag so that dismissing the dialog disposes the pending request.
        bag.add(callback);
    }
}
