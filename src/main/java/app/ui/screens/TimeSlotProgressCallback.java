/*
 * Sets one timetable slot's progress bar after a Single reports whether the day is a holiday.
 * Holidays leave the bar untouched. Mode 1 fills it completely, and mode 2 compares the current
 * time with the HH:mm start and end. After the end the bar is full; during the slot it tracks
 * elapsed time; before the slot it only sets the scale. In both cases
 * TimetableAdapter.TimetableViewHolder.animateProgress gets the relevant countdown.
 */
package app.ui.screens;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import app.ui.TimetableAdapter;

import io.reactivex.rxjava3.annotations.NonNull;
import io.reactivex.rxjava3.core.SingleObserver;
import io.reactivex.rxjava3.disposables.Disposable;

public final class TimeSlotProgressCallback implements SingleObserver<Boolean> {
    public final TimetableAdapter.TimetableViewHolder progressHolder;
    public final String startTime;
    public final String endTime;
    /**
     * Any other mode value parses the times but changes nothing.
     */
    public final int mode; // 1: always full, 2: based on the current time

    public TimeSlotProgressCallback(TimetableAdapter.TimetableViewHolder progressHolder, String startTime, String endTime, int mode) {
        this.progressHolder = progressHolder;
        this.startTime = startTime;
        this.endTime = endTime;
        this.mode = mode;
    }

    @Override
    public void onError(@NonNull Throwable e) {
        // Ignore errors, progress bar stays unchanged
    }

    @Override
    public void onSubscribe(@NonNull Disposable d) {
    }

    @Override
    public void onSuccess(@NonNull Boolean isHoliday) {
        if (isHoliday) {
            // Do not show progress bar for holiday slots
            return;
        }

        // Parsing only hours and minutes puts all three times on the same epoch day, so
        // comparisons ignore the date. A slot crossing midnight parses with its end before its
        // start.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm", Locale.ENGLISH);

        try {
            Date slotStartTime = sdf.parse(startTime);
            Date slotEndTime = sdf.parse(endTime);

            if (slotStartTime == null || slotEndTime == null) return;

            if (mode == 1) {
                // Always show full progress
                progressHolder.progressBar.setProgress(100);
            } else if (mode == 2) {
                // Progress based on the current time
                Date currentTime = sdf.parse(sdf.format(Calendar.getInstance().getTime()));
                if (currentTime == null) return;

                // If current time is after end time, show full progress
                if (currentTime.after(slotEndTime)) {
                    progressHolder.progressBar.setProgress(100);
                    return;
                }

                // If current time is after start time, show normal progress
                if (currentTime.after(slotStartTime)) {
                    long durationMillis = slotEndTime.getTime() - slotStartTime.getTime();
                    long elapsedMillis = currentTime.getTime() - slotStartTime.getTime();
                    long remainingMillis = slotEndTime.getTime() - currentTime.getTime();

                    // Set the max progress based on slot duration
                    int max = (int) durationMillis / 60000 * 5;
                    progressHolder.progressBar.setMax(max);

                    // Set current progress based on elapsed time
                    int progress = (int) elapsedMillis / 60000 * 5;
                    progressHolder.progressBar.setProgress(progress, true);

                    // Set appropriate progress text
                    TimetableAdapter.TimetableViewHolder.animateProgress(progressHolder, remainingMillis, 0);
                } else {
                    // If current time is before start time, show upcoming class timing
                    long durationMillis = slotEndTime.getTime() - slotStartTime.getTime();
                    // At exactly the start time after() is false, so control lands here with
                    // untilSlotMillis 0.
                    long untilSlotMillis = slotStartTime.getTime() - currentTime.getTime();

                    // Set the max progress based on slot duration
                    int max = (int) durationMillis / 60000 * 5;
                    progressHolder.progressBar.setMax(max);

                    // Set appropriate progress text
                    TimetableAdapter.TimetableViewHolder.animateProgress(progressHolder, durationMillis, untilSlotMillis);
                }
            }
        } catch (Exception e) {
        }
    }
}
