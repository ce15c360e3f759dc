package app.calendar;

import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import app.ui.CourseMarksAdapter;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * The marks fragment's callback in three roles: the marks adapter's course listener (the expand
 * click reaches the fragment through owner), the "dataUpdated" fragment-result listener (reloads
 * the list and the last-updated line) and the error consumer of a marks load (shows the error row
 * with its retry action).
 */
public final class MarksErrorCallback implements CourseMarksAdapter.CourseListener, FragmentResultListener, Consumer<Throwable> {
    public final MarksFragment owner;

    public MarksErrorCallback(MarksFragment owner) {
        this.owner = owner;
    }

    @Override
    public final void onFragmentResult(String requestKey, Bundle result) {
        owner.reloadMarks();
        owner.updateLastUpdated();
    }

    @Override
    public final void accept(Throwable error) {
        owner.showError(error);
    }
}
