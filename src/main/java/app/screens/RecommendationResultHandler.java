/*
 * Applies the skip-advisor recommendation result to SkipAdvisorFragment's views, and on a fragment
 * result asks the fragment to recalculate. With action 1, accept takes a two-element array of the
 * recommendation list and an optional semester projection. It refreshes the fragment's item list
 * and adapter, builds one row per course forecast, and chooses between the list and an empty-state
 * card. With any other action it shows an error state. Every view it touches belongs to the
 * fragment, so those views must be bound before a result arrives.
 */
package app.screens;

import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mitavan.studentcc.helpers.SkipAdvisorEngine;

import io.reactivex.rxjava3.functions.Consumer;
import androidx.core.content.ContextCompat;

import java.text.SimpleDateFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import tk.fenrenix.vtopchennai.R;

public final class RecommendationResultHandler implements androidx.fragment.app.FragmentResultListener, Consumer {
    public final int action;
    public final SkipAdvisorFragment fragment;

    @Override
    public final void onFragmentResult(String str, Bundle bundle) {
        SkipAdvisorFragment skipAdvisorFragment = this.fragment;
        // Results that arrive while the fragment is detached are dropped.
        if (skipAdvisorFragment.isAdded()) {
            this.fragment.recalculateFromInputs();
        }
    }

    public RecommendationResultHandler(SkipAdvisorFragment skipAdvisorFragment, int i) {
        this.action = i;
        this.fragment = skipAdvisorFragment;
    }

    @Override
    public final void accept(Object obj) {
        String str;
        int i = this.action;
        int i2 = 8;
        if (i != 1) {
            // On error the item list and adapter are left as they were and only the recycler is
            // hidden; a Throwable without a message shows as "Error: null".
            Throwable th = (Throwable) obj;
            this.fragment.loadingIndicator.setVisibility(View.GONE);
            this.fragment.emptyStateCard.setVisibility(View.VISIBLE);
            this.fragment.emptyStateText.setText("Error loading recommendations. Please try again.");
            this.fragment.recyclerView.setVisibility(View.GONE);
            Toast.makeText(this.fragment.getContext(), "Error: " + th.getMessage(), Toast.LENGTH_SHORT).show();
            return;
        }
        Object[] objArr = (Object[]) obj;
        this.fragment.loadingIndicator.setVisibility(View.GONE);
        // Element 0 is cast to List and element 1 to SemesterProjection, which may be null; an
        // array of another shape fails here with ClassCastException.
        List list = (List) objArr[0];
        SkipAdvisorEngine.SemesterProjection semesterProjection = (SkipAdvisorEngine.SemesterProjection) objArr[1];
        // items is cleared and refilled in place rather than replaced, and then the adapter is
        // told the whole data set changed.
        this.fragment.items.clear();
        this.fragment.items.addAll(list);
        this.fragment.adapter.notifyDataSetChanged();
        // If the projection is null, the card is missing or the fragment is detached, the
        // projection views are left with their previous content and visibility.
        if (semesterProjection != null && this.fragment.projectionCard != null && this.fragment.isAdded()) {
            HashMap<String, SkipAdvisorEngine.SemesterProjection.CourseProjection> hashMap = semesterProjection.courses;
            // The card shows when at least one class remains or any course forecast exists; for
            // example, 0 classes with an empty map hides it.
            if (semesterProjection.remainingClasses > 0 || (hashMap != null && !hashMap.isEmpty())) {
                this.fragment.projectionCard.setVisibility(View.VISIBLE);
                this.fragment.projectionRemainingClasses.setText(String.valueOf(semesterProjection.remainingClasses));
                TextView textView = this.fragment.projectionRemainingDays;
                // A remainingDays value of 0 or below shows the concluding message instead of
                // "~0".
                if (semesterProjection.remainingDays > 0) {
                    StringBuilder sb = new StringBuilder("~");
                    sb.append(semesterProjection.remainingDays);
                    sb.append(" teaching days left");
                    str = sb.toString();
                } else {
                    str = "Semester concluding soon";
                }
                textView.setText(str);
                // progress is printed with two decimals and a percent sign, so 83.456 becomes
                // "83.46%".
                this.fragment.projectionMaxOverall.setText(String.format(Locale.ENGLISH, "%.2f%%", Float.valueOf(semesterProjection.progress)));
                if (semesterProjection.semesterEnd != null) {
                    this.fragment.projectionSubtitle.setText("Forecast till ~" + new SimpleDateFormat("dd MMM yyyy", Locale.ENGLISH).format(semesterProjection.semesterEnd));
                }
                // Old rows are removed first so that a repeated result does not stack duplicate
                // course rows.
                this.fragment.courseForecastsContainer.removeAllViews();
                if (hashMap != null && !hashMap.isEmpty()) {
                    // HashMap iteration order is unspecified, so course rows can come out in a
                    // different order between results.
                    Iterator<Map.Entry<String, SkipAdvisorEngine.SemesterProjection.CourseProjection>> it = hashMap.entrySet().iterator();
                    while (it.hasNext()) {
                        SkipAdvisorEngine.SemesterProjection.CourseProjection value = it.next().getValue();
                        LinearLayout linearLayout = new LinearLayout(this.fragment.requireContext());
                        linearLayout.setOrientation(LinearLayout.HORIZONTAL);
                        // -1 and -2 are MATCH_PARENT and WRAP_CONTENT, and the margins of 6 are
                        // pixels, not dp. The name and count columns each get weight 1.2 and share
                        // the width left after the max column wraps.
                        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(-1, -2);
                        layoutParams.setMargins(0, 6, 0, 6);
                        linearLayout.setLayoutParams(layoutParams);
                        TextView textView2 = new TextView(this.fragment.requireContext());
                        // The course code is shown when the title is null or empty.
                        textView2.setText((value.courseTitle == null || value.courseTitle.isEmpty()) ? value.courseCode : value.courseTitle);
                        textView2.setTextSize(13.0f);
                        textView2.setTypeface(null, Typeface.BOLD);
                        textView2.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.2f));
                        TextView textView3 = new TextView(this.fragment.requireContext());
                        textView3.setText(value.remaining + " classes left");
                        textView3.setTextSize(12.0f);
                        textView3.setLayoutParams(new LinearLayout.LayoutParams(0, -2, 1.2f));
                        TextView textView4 = new TextView(this.fragment.requireContext());
                        textView4.setText(String.format(Locale.ENGLISH, "Max: %.2f%%", Float.valueOf(value.maxPercent)));
                        textView4.setTextSize(12.0f);
                        textView4.setTypeface(null, Typeface.BOLD);
                        // The colour cut-off is a fixed 75 percent, not the course threshold the
                        // user typed: 74.99 is shown as low and 75.00 as high.
                        textView4.setTextColor(ContextCompat.getColor(this.fragment.requireContext(),
                                value.maxPercent >= 75.0f ? R.color.attendance_high : R.color.attendance_low));
                        textView4.setLayoutParams(new LinearLayout.LayoutParams(-2, -2));
                        linearLayout.addView(textView2);
                        linearLayout.addView(textView3);
                        linearLayout.addView(textView4);
                        this.fragment.courseForecastsContainer.addView(linearLayout);
                    }
                }
            } else {
                this.fragment.projectionCard.setVisibility(View.GONE);
            }
        }
        // i2 starts at 8 (GONE) and becomes 0 (VISIBLE) only when items exist, so an empty result
        // hides the list behind the empty-state card.
        if (this.fragment.items.isEmpty()) {
            this.fragment.emptyStateCard.setVisibility(View.VISIBLE);
            this.fragment.emptyStateText.setText("No upcoming classes found. Sync your data to see recommendations.");
        } else {
            this.fragment.emptyStateCard.setVisibility(View.GONE);
            i2 = 0;
        }
        this.fragment.recyclerView.setVisibility(i2);
    }
}
