/*
 * Shows skip advice for the coming days, with threshold inputs and a semester projection card.
 * onCreateView binds the views, attaches an adapter over the shared items list, and starts a first
 * load with the default thresholds 85 and 75. loadRecommendations runs RecommendationTask on the
 * computation scheduler and delivers the outcome on the main thread to RecommendationResultHandler
 * in success or error mode. Reloads are triggered from three places: onResume, the DATA_UPDATED
 * and OD_COUNT_UPDATED broadcasts, and a "dataUpdated" fragment result. Subscriptions live in one
 * CompositeDisposable that is cleared with the view and disposed with the fragment.
 */
package app.screens;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.card.MaterialCardView;
import com.google.android.material.chip.Chip;
import com.google.android.material.progressindicator.LinearProgressIndicator;
import com.google.android.material.textfield.TextInputEditText;
import com.mitavan.studentcc.models.SkipRecommendation;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import tk.fenrenix.vtopchennai.R;

import app.analytics.ClickDispatcher;

import androidx.core.content.ContextCompat;
import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.CompositeDisposable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.schedulers.Schedulers;

public class SkipAdvisorFragment extends Fragment {
    public static final int DEFAULT_CODE = 0;
    public static final int DEFAULT_MODE = 0;
    public RecyclerView recyclerView;
    public LinearProgressIndicator loadingIndicator;
    public MaterialCardView emptyStateCard;
    public TextView emptyStateText;
    public TextInputEditText overallThresholdInput;
    public TextInputEditText courseThresholdInput;
    public MaterialButton calculateButton;
    
    // Projection views
    public MaterialCardView projectionCard;
    public TextView projectionSubtitle;
    public TextView projectionRemainingClasses;
    public TextView projectionRemainingDays;
    public TextView projectionMaxOverall;
    public LinearLayout courseForecastsContainer;
    public TextView toggleForecastsButton;

    public RecommendationAdapter adapter;
    /**
     * The same list object is handed to the adapter, so the adapter reads whatever this list holds
     * when it is next notified.
     */
    public final ArrayList items = new ArrayList();
    /**
     * Cleared in onDestroyView, so it can still accept subscriptions for a new view. Disposed in
     * onDestroy, after which any subscription added to it is disposed at once.
     */
    public final CompositeDisposable disposables = new CompositeDisposable();

    /**
     * The receiver is registered in onResume and unregistered in onPause. The isAdded check skips
     * a broadcast that arrives after the fragment has left its activity.
     */
    public final BroadcastReceiver stateChangeReceiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(Context context, Intent intent) {
            SkipAdvisorFragment fragment = SkipAdvisorFragment.this;
            if (fragment.isAdded()) {
                fragment.recalculateFromInputs();
            }
        }
    };

    /**
     * Shows the progress bar and hides both the list and the empty-state card. The success and
     * error handlers receive the outcome from here.
     */
    public final void loadRecommendations(final float overallThreshold, final float courseThreshold) {
        loadingIndicator.setVisibility(View.VISIBLE);
        recyclerView.setVisibility(View.GONE);
        emptyStateCard.setVisibility(View.GONE);

        // The adapter's threshold is updated before the task starts, so the ticks drawn after this
        // load compare against the same overall threshold the engine used. The adapter is not
        // notified here.
        adapter.overallThreshold = overallThreshold;
        RecommendationTask task = new RecommendationTask(this, overallThreshold, courseThreshold);

        // fromCallable keeps the blocking database reads of RecommendationTask off the main
        // thread. Results are then switched back to the main thread for view work.
        Observable single = Observable.fromCallable(task).subscribeOn(Schedulers.computation()).observeOn(AndroidSchedulers.mainThread());
        
        // Mode 1 receives the task's Object[] result and mode 2 receives the Throwable. Mode 0 is
        // used separately, for the fragment-result listener.
        RecommendationResultHandler onSuccess = new RecommendationResultHandler(this, 1);
        RecommendationResultHandler onError = new RecommendationResultHandler(this, 2);
        
        Disposable singleObserver = single.subscribe(onSuccess, onError);

        // Tracking the subscription lets onDestroyView cancel a load still in flight, so it cannot
        // deliver to views that no longer exist.
        disposables.add(singleObserver);
    }

    public final void recalculateFromInputs() {
        // Broadcasts and fragment results can arrive when the fragment is detached. This returns
        // without loading in that case.
        if (!isAdded() || getContext() == null) return;
        // If an input view or its text is missing, the raw value falls back to the default string.
        String overallRaw = "85";
        if (overallThresholdInput != null && overallThresholdInput.getText() != null) {
            overallRaw = overallThresholdInput.getText().toString().trim();
        }
        String courseRaw = "75";
        if (courseThresholdInput != null && courseThresholdInput.getText() != null) {
            courseRaw = courseThresholdInput.getText().toString().trim();
        }
        
        // An empty field leaves its default in place. For example, "" and "80" give 85 and 80.
        float overallThreshold = 85.0f;
        float courseThreshold = 75.0f;
        // Both values are parsed in one try. If the overall text is invalid, course parsing never
        // runs and both keep their defaults: "abc" and "70" give 85 and 75. If only the course
        // text is invalid, the parsed overall value is kept: "90" and "abc" give 90 and 75.
        try {
            if (!TextUtils.isEmpty(overallRaw)) {
                overallThreshold = Float.parseFloat(overallRaw);
            }
            if (!TextUtils.isEmpty(courseRaw)) {
                courseThreshold = Float.parseFloat(courseRaw);
            }
        } catch (Exception e) {
            // Ignore format error
        }
        loadRecommendations(overallThreshold, courseThreshold);
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        View inflate = layoutInflater.inflate(R.layout.fragment_skip_advisor, viewGroup, false);

        MaterialToolbar materialToolbar = inflate.findViewById(R.id.toolbar);
        if (materialToolbar != null) {
            // The toolbar is optional in the layout. AttendanceActionListener picks its behaviour
            // by code: 0 for navigation, 1 for the forecast toggle, 2 for the calculate button.
            materialToolbar.setNavigationOnClickListener(new AttendanceActionListener(this, 0));
        }

        recyclerView = inflate.findViewById(R.id.skip_recommendations_recycler);
        loadingIndicator = inflate.findViewById(R.id.loading_indicator);
        emptyStateCard = inflate.findViewById(R.id.empty_state_card);
        emptyStateText = inflate.findViewById(R.id.empty_state_text);
        overallThresholdInput = inflate.findViewById(R.id.overall_threshold_input);
        courseThresholdInput = inflate.findViewById(R.id.course_threshold_input);
        calculateButton = inflate.findViewById(R.id.calculate_button);
        
        // Projection views
        projectionCard = inflate.findViewById(R.id.card_semester_projection);
        projectionSubtitle = inflate.findViewById(R.id.text_projection_subtitle);
        projectionRemainingClasses = inflate.findViewById(R.id.text_projection_remaining_classes);
        projectionRemainingDays = inflate.findViewById(R.id.text_projection_remaining_days);
        projectionMaxOverall = inflate.findViewById(R.id.text_projection_max_overall);
        courseForecastsContainer = inflate.findViewById(R.id.container_course_forecasts);
        toggleForecastsButton = inflate.findViewById(R.id.btn_toggle_course_forecasts);

        // The toggle is wired only when both the button and the container it works with exist.
        if (toggleForecastsButton != null && courseForecastsContainer != null) {
            toggleForecastsButton.setOnClickListener(new AttendanceActionListener(this, 1));
        }

        // The adapter must be set up before loadRecommendations, because that method writes
        // adapter.overallThreshold.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        adapter = new RecommendationAdapter(items);
        recyclerView.setAdapter(adapter);

        calculateButton.setOnClickListener(new AttendanceActionListener(this, 2));

        // This first load ignores the inputs and uses the defaults. onResume then loads again from
        // the inputs, so a fresh screen runs the task twice.
        loadRecommendations(85f, 75f);
        // Tied to the view lifecycle owner, so the listener is removed when the view is destroyed
        // and registered again on the next onCreateView.
        getParentFragmentManager().setFragmentResultListener("dataUpdated", getViewLifecycleOwner(), new RecommendationResultHandler(this, 0));

        return inflate;
    }
    
    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Dispose is final: once the fragment itself is gone, the container accepts no further
        // work.
        disposables.dispose();
    }
    
    @Override
    public final void onDestroyView() {
        super.onDestroyView();
        // clear, not dispose, so the same container can hold the next view's subscriptions.
        disposables.clear();
    }

    @Override
    public final void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException when the receiver is not registered.
        // That exception is swallowed here.
        try {
            requireContext().unregisterReceiver(stateChangeReceiver);
        } catch (Exception ignored) {
        }
    }

    @Override
    public final void onResume() {
        super.onResume();
        // Reloads on every resume, so threshold edits and data changed elsewhere are picked up on
        // return.
        recalculateFromInputs();
        IntentFilter intentFilter = new IntentFilter("DATA_UPDATED");
        intentFilter.addAction("OD_COUNT_UPDATED");
        // Flag value 4 is ContextCompat.RECEIVER_NOT_EXPORTED, so other apps' broadcasts are not
        // delivered to this receiver.
        ContextCompat.registerReceiver(requireContext(), stateChangeReceiver, intentFilter, 4);
    }

    /**
     * Binds each SkipRecommendation to a card. Holiday rows get a simple layout and return early;
     * class days get a status chip, class lines, an overall line and per-subject lines.
     */
    public static final class RecommendationAdapter extends RecyclerView.Adapter {
        public final SimpleDateFormat dateFormat;
        public final List<SkipRecommendation> items;
        /**
         * Stays at 85 until loadRecommendations sets the threshold chosen by the user.
         */
        public float overallThreshold = 85.0f;

        public RecommendationAdapter(ArrayList items) {
            dateFormat = new SimpleDateFormat("EEEE, MMM dd", Locale.ENGLISH);
            new SimpleDateFormat("h:mm a", Locale.ENGLISH);
            this.items = items;
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_skip_recommendation, parent, false);
            return new RecommendationViewHolder(view);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecommendationViewHolder vh = (RecommendationViewHolder) holder;
            SkipRecommendation rec = items.get(position);

            // Date header
            try {
                // rec.date holds epoch milliseconds, taken from Date.getTime in
                // RecommendationTask. If formatting fails, the header falls back to a 1-based
                // label such as "Day 3".
                Date date = new Date(rec.date);
                vh.dateHeader.setText(dateFormat.format(date));
            } catch (Exception e) {
                vh.dateHeader.setText("Day " + (position + 1));
            }

            // Holiday rows return early. Because holders are recycled, both containers are emptied
            // first so no class lines from a previous row stay visible.
            if (rec.isHoliday) {
                vh.numClassesText.setText("Holiday");
                String displayHolidayName = rec.holidayName != null ? rec.holidayName : "Day Off";
                String chipText = "🎉 " + displayHolidayName;
                vh.statusChip.setText(chipText);
                int holidayColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.holiday_indicator);
                vh.statusChip.setTextColor(holidayColor);
                vh.statusChip.setChipBackgroundColorResource(android.R.color.transparent);
                vh.card.setStrokeColor(holidayColor);
                vh.card.setStrokeWidth(2);

                // Summary in one line
                vh.overallImpactText.setText("Non-instructional day / Weekend. No classes to attend! ✨");

                // Details
                vh.classesContainer.removeAllViews();
                vh.subjectImpactsContainer.removeAllViews();
                return;
            }

            // Number of classes
            vh.numClassesText.setText(rec.numClasses + (rec.numClasses == 1 ? " class" : " classes"));

            // Status
            int strokeColor;
            String chipText;
            int chipColor;
            
            // There are three states: skippable and not risky is green, risky is medium, and not
            // skippable is low. The same colour is used for the chip text and the card stroke.
            if (rec.canSkip) {
                if (rec.isRisky) {
                    chipText = "⚠️ Risky";
                    chipColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.attendance_medium);
                    strokeColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.attendance_medium);
                } else {
                    chipText = "✅ Safe to Skip";
                    chipColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.attendance_high);
                    strokeColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.attendance_high);
                }
            } else {
                chipText = "❌ Don't Skip";
                chipColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.attendance_low);
                strokeColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.attendance_low);
            }
            vh.statusChip.setText(chipText);
            vh.statusChip.setTextColor(chipColor);
            vh.statusChip.setChipBackgroundColorResource(android.R.color.transparent);
            vh.card.setStrokeColor(strokeColor);
            // Stroke width grows with confidence: 1 for not skippable, 2 for risky, 3 for safe.
            int strokeWidth = 1;
            if (rec.canSkip) {
                strokeWidth = rec.isRisky ? 2 : 3;
            }
            vh.card.setStrokeWidth(strokeWidth);

            // Classes container
            vh.classesContainer.removeAllViews();
            if (rec.classes != null) {
                for (SkipRecommendation.ClassInfo cls : rec.classes) {
                    TextView classView = new TextView(vh.itemView.getContext());
                    // Each line reads as start, end, course code and course type. A null field is
                    // printed as "null" by String.format.
                    classView.setText(String.format(Locale.ENGLISH, "• %s - %s (%s %s)",
                            cls.startTime,
                            cls.endTime,
                            cls.courseCode,
                            cls.courseType));
                    classView.setTextSize(14);
                    TypedValue typedValue = new TypedValue();
                    // The on-surface colour is taken from the current theme on each line, so class
                    // text follows light or dark themes.
                    vh.itemView.getContext().getTheme().resolveAttribute(R.attr.colorOnSurface, typedValue, true);
                    final int onSurface = typedValue.data;
                    classView.setTextColor(onSurface);
                    classView.setPadding(12, 8, 12, 8);
                    vh.classesContainer.addView(classView);
                }
            }

            // Overall impact
            String overallFormat = "Overall: %.1f%% → %.1f%% %s";
            String symbol = "❌";
            // The tick uses the chosen overall threshold. For example, with 85, 90 then 88.5 gives
            // "Overall: 90.0% → 88.5% ✅".
            if (rec.overallAfterSkip >= overallThreshold) {
                symbol = "✅";
            }
            String impactText = String.format(Locale.ENGLISH, overallFormat,
                    rec.currentOverall,
                    rec.overallAfterSkip,
                    symbol);
            vh.overallImpactText.setText(impactText);

            // Subject impacts
            vh.subjectImpactsContainer.removeAllViews();
            // The subject lines are rebuilt on every bind, for the same recycling reason as the
            // class lines.
            if (rec.subjectImpacts != null) {
                for (SkipRecommendation.SubjectImpact impact : rec.subjectImpacts) {
                    TextView impactView = new TextView(vh.itemView.getContext());
                    impactView.setText(String.format(Locale.ENGLISH,
                            "%s: %.1f%% → %.1f%% %s",
                            impact.courseCode,
                            impact.currentAttendance,
                            impact.afterSkipAttendance,
                            impact.isSafe ? "✅" : "❌"));
                    impactView.setTextSize(13);
                    TypedValue typedValue2 = new TypedValue();
                    vh.itemView.getContext().getTheme().resolveAttribute(R.attr.colorOnSurface, typedValue2, true);
                    
                    // Per-subject lines are coloured by the isSafe flag alone; the adapter
                    // threshold is not checked here.
                    if (impact.isSafe) {
                        int safeColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.attendance_high);
                        impactView.setTextColor(safeColor);
                    } else {
                        int dangerColor = ContextCompat.getColor(vh.itemView.getContext(), R.color.attendance_low);
                        impactView.setTextColor(dangerColor);
                    }
                    
                    impactView.setPadding(12, 6, 12, 6);
                    vh.subjectImpactsContainer.addView(impactView);
                }
            }

            // Toggle details button
            ClickDispatcher toggleListener = new ClickDispatcher(vh, 9);
            vh.toggleDetailsButton.setOnClickListener(toggleListener);
        }

        /**
         * Looks up each child view once per inflated card, so binding avoids repeated findViewById
         * calls.
         */
        public static final class RecommendationViewHolder extends RecyclerView.ViewHolder {
            public final MaterialCardView card;
            public final TextView dateHeader;
            public final TextView numClassesText;
            public final Chip statusChip;
            public final LinearLayout classesContainer;
            public final TextView overallImpactText;
            public final LinearLayout detailsSection;
            public final LinearLayout subjectImpactsContainer;
            public final MaterialButton toggleDetailsButton;

            public RecommendationViewHolder(View view) {
                super(view);
                card = view.findViewById(R.id.recommendation_card);
                dateHeader = view.findViewById(R.id.date_header);
                numClassesText = view.findViewById(R.id.num_classes);
                statusChip = view.findViewById(R.id.status_chip);
                classesContainer = view.findViewById(R.id.classes_container);
                overallImpactText = view.findViewById(R.id.overall_impact);
                detailsSection = view.findViewById(R.id.details_section);
                subjectImpactsContainer = view.findViewById(R.id.subject_impacts_container);
                toggleDetailsButton = view.findViewById(R.id.toggle_details);
            }
        }
    }
}
