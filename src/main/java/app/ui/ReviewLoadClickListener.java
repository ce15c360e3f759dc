/*
 * Loads a faculty member's review summary on demand when the dialog's button is pressed. onClick
 * disables the button and runs fetchReviews on RxJava's io scheduler. The text or error is
 * delivered on the Android main thread to one of two ReviewResultConsumer instances, which update
 * the dialog. The subscription goes into the given CompositeDisposable, so disposing that bag
 * drops a pending result.
 */
package app.ui;

import android.util.Base64;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.button.MaterialButton;
import com.mitavan.studentcc.models.Faculty;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Scheduler;
import io.reactivex.rxjava3.core.Single;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

import org.json.JSONObject;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/** "Get Reviews" button: fetch reviews off the main thread and render them into the dialog. */
public final class ReviewLoadClickListener implements View.OnClickListener {
    public final MaterialButton button;
    public final Faculty faculty;
    public final AlertDialog dialog;
    public final TextView tv;
    public final String baseText;
    public final CompositeDisposable bag;

    public ReviewLoadClickListener(MaterialButton button, Faculty faculty, AlertDialog dialog, TextView tv, String baseText, CompositeDisposable bag) {
        this.button = button; this.faculty = faculty; this.dialog = dialog; this.tv = tv; this.baseText = baseText; this.bag = bag;
    }

    @Override public void onClick(android.view.View v) {
        // Disabling first stops a second request while one is running; the failure consumer
        // enables the button again.
        button.setEnabled(false);
        button.setText("Loading reviews...");

        // The employee id is sent Base64-encoded without line breaks, then URL-encoded in
        // fetchReviews because Base64 can contain +, / and =.
        String encodedId = Base64.encodeToString(faculty.getEmpId().getBytes(), Base64.NO_WRAP);
        // fromCallable defers the request until subscription, and subscribeOn keeps the network
        // call off the main thread.
        Single request = Single.fromCallable(() -> fetchReviews(encodedId)).subscribeOn(Schedulers.io());

        Scheduler mainThread = AndroidSchedulers.mainThread();
        Single result = request.observeOn(mainThread);
        // The success and error consumers differ only in constructor argument order, which sets
        // their flag.
        Disposable callback = result.subscribe(new ReviewResultConsumer(dialog, tv, baseText, button),
                new ReviewResultConsumer(dialog, button, tv, baseText));
        // Keeping the Disposable in the bag lets a DialogDismissListener holding the same bag stop
        // delivery after dismissal.
        bag.add(callback);
    }
    /**
     * The review summary of one faculty member from the reviews service (host G): the total, then
     * the lecture, DA and quiz, assignment and vibe ratings out of 5. Any status but 200, or a body
     * without data.prof, gives "No reviews available."; a malformed body throws.
     */
    static String fetchReviews(String encodedId) throws IOException, org.json.JSONException {
        HttpURLConnection connection = (HttpURLConnection) new URL("https://reviews.example/profile/" + URLEncoder.encode(encodedId, "UTF-8")).openConnection();
        connection.setRequestMethod("GET");
        // Connect and read each give up after 5 seconds by throwing, which reaches the error
        // consumer.
        connection.setConnectTimeout(5000);
        connection.setReadTimeout(5000);
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            connection.disconnect();
            return "No reviews available.";
        }
        StringBuilder body = new StringBuilder();
        // Lines are joined without separators, which does not affect JSON parsing.
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(connection.getInputStream()))) {
            for (String line; (line = reader.readLine()) != null; ) body.append(line);
        }
        // optJSONObject yields null for a missing or non-object field, so a missing data or prof
        // both end at the no-reviews text.
        JSONObject data = new JSONObject(body.toString()).optJSONObject("data");
        JSONObject prof = data == null ? null : data.optJSONObject("prof");
        if (prof == null) return "No reviews available.";
        // A missing or zero reviews count gives No reviews found.
        int total = prof.optInt("reviews", 0);
        if (total == 0) return "No reviews found.";
        StringBuilder info = new StringBuilder("Total Reviews: ").append(total).append("\n\n");
        // Any rating missing from metrics prints as N/A/5.
        JSONObject metrics = prof.optJSONObject("metrics");
        if (metrics != null) {
            info.append("Lecture: ").append(metrics.optString("lecture", "N/A")).append("/5\n");
            info.append("DA & Quiz: ").append(metrics.optString("da", "N/A")).append("/5\n");
            info.append("Assignment: ").append(metrics.optString("assign", "N/A")).append("/5\n");
            info.append("Vibe: ").append(metrics.optString("vibe", "N/A")).append("/5\n");
        }
        // trim drops the trailing newline, and when metrics is absent also the blank line after
        // the total, e.g. Total Reviews: 7.
        return info.toString().trim();
    }
}
