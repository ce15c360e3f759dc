/*
 * Builds a vertical card that shows a title, a circular progress ring with a text label centred
 * over it, and an optional note underneath, with every child view created in code. The constructor
 * reads the title, starting value and maximum from XML attributes before it lays the views out, so
 * the setters below act on views that already exist. Callers switch the card between a numeric
 * reading (updateProgress), a free-text reading (setRelativePerformance) and a loading spinner
 * (setIndeterminate). setSubtitle shows or hides the note.
 */
package com.mitavan.studentcc.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.AppCompatTextView;

import attrs.StyleableAttrs;

import x.a_2;

import org.json.JSONObject;

import tk.fenrenix.vtopchennai.R;

public class PerformanceCard extends LinearLayout
{
    public static final int DEFAULT_VALUE = 0;
    public final JSONObject json;
    public final AppCompatTextView titleView;
    public final AppCompatTextView centerLabel;
    public final AppCompatTextView noteView;
    public final ProgressBar progressBar;

    public PerformanceCard(Context context, AttributeSet attrs) {
        super(context, attrs);

        titleView = new AppCompatTextView(context);
        centerLabel = new AppCompatTextView(context);
        noteView = new AppCompatTextView(context);
        progressBar = new ProgressBar(context, null, 0, R.style.Widget_VTOP_CircularProgressBar);

        // Attribute indices are positional into StyleableAttrs.PerformanceCard: 0 is read as the
        // progress value (default 0), 1 as the title and 2 as the maximum (default 100).
        TypedArray attributes = context
                .getTheme()
                .obtainStyledAttributes(attrs, StyleableAttrs.PerformanceCard, 0, 0);

        try {
            setTitle(attributes.getString(1));
            updateProgress((double) attributes.getFloat(0, 0), (double) attributes.getFloat(2, 100));
        } finally {
            // Recycling in finally returns the TypedArray to the framework even if setTitle or
            // updateProgress throws.
            attributes.recycle();
        }

        // Display density converts the dp sizes below to pixels; at a density of 2 the 10dp
        // margins become 20px and the 100dp ring becomes 200px.
        float pixel = context.getResources().getDisplayMetrics().density;
        this.json = new JSONObject();

        TypedValue color = new TypedValue();
        // The theme's colorPrimary is resolved once, and its data value is reused as the text
        // colour of the title, the centre label and the note.
        getContext().getTheme().resolveAttribute(R.attr.colorPrimary, color, true);

        LayoutParams layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layout.setMargins(0, 0, 0, (int) (10 * pixel));
        titleView.setLayoutParams(layout);
        titleView.setTextColor(color.data);
        titleView.setTextSize(15f);

        addView(titleView);

        RelativeLayout spacer = new RelativeLayout(context);

        // A height of zero with weight 1 makes this empty layout take the card's spare vertical
        // space, keeping the title at the top and pushing the ring and note toward the bottom.
        spacer.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, 0, 1f));
        addView(spacer);

        RelativeLayout container = new RelativeLayout(context);
        container.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        RelativeLayout.LayoutParams progressLayout = new RelativeLayout.LayoutParams((int) (100 * pixel), (int) (100 * pixel));

        progressBar.setIndeterminateDrawable(a_2.getDrawable(getContext(), R.drawable.background_circular_progress_indeterminate));
        progressBar.setLayoutParams(progressLayout);

        RelativeLayout.LayoutParams centerLabelLayout = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // RelativeLayout treats -1 as true for verb rules, so this centres the label over the
        // ring.
        centerLabelLayout.addRule(RelativeLayout.CENTER_IN_PARENT, -1);

        centerLabel.setLayoutParams(centerLabelLayout);
        centerLabel.setTextColor(color.data);
        centerLabel.setTextSize(17f);
        centerLabel.setTypeface(centerLabel.getTypeface(), Typeface.BOLD);

        container.addView(progressBar);
        container.addView(centerLabel);
        addView(container);

        layout = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        layout.setMargins(0, (int) (10 * pixel), 0, 0);
        noteView.setLayoutParams(layout);
        noteView.setTextColor(color.data);
        noteView.setTextSize(12f);
        // The note starts hidden and only becomes visible through setSubtitle or
        // setRelativePerformance.
        noteView.setVisibility(GONE);

        addView(noteView);

        setBackground(a_2.getDrawable(context, R.drawable.background_card));
        setOrientation(LinearLayout.VERTICAL);
        setPadding((int) (20 * pixel), (int) (20 * pixel), (int) (20 * pixel), (int) (20 * pixel));
    }

    /**
     * Both numbers are rounded up before use, so 72.3 of 100 shows "73%" and 7.2 of 10 shows
     * "8/10". The format choice uses the rounded maximum, so a maximum of 99.5 counts as 100.
     */
    public final void updateProgress(Double value, Double maximum) {
        Double progress = Math.ceil(value);
        Double maxProgress = Math.ceil(maximum);

        // The second argument animates the ring to its new position instead of jumping.
        progressBar.setProgress(progress.intValue(), true);
        progressBar.setSecondaryProgress(maxProgress.intValue());

        // A maximum of 100 or more is shown as a percentage, otherwise as "value/max"
        String progressString = (maxProgress >= 100) ? progress.intValue() + "%" : progress.intValue() + "/" + maxProgress.intValue();

        centerLabel.setText(progressString);
    }

    /**
     * Null, empty or whitespace-only text hides the note with GONE so it takes no space; any other
     * text is shown as given, untrimmed.
     */
    public void setSubtitle(final String subtitle) {
        if (subtitle != null && !subtitle.trim().isEmpty()) {
            noteView.setText(subtitle);
            noteView.setVisibility(VISIBLE);
        } else {
            noteView.setVisibility(GONE);
        }
    }

    /**
     * Non-empty text replaces the ring with the label text and sets the note to a fixed caption.
     * Null or blank text restores the ring, clears the label and hides the note.
     */
    public void setRelativePerformance(final String label) {
        if (label != null && !label.trim().isEmpty()) {
            progressBar.setVisibility(GONE);
            centerLabel.setVisibility(GONE);
            centerLabel.setText(label);
            centerLabel.setVisibility(VISIBLE);
            noteView.setText("weightage from average");
            noteView.setVisibility(VISIBLE);
        } else {
            clearAnimation();
            // The restoring changes are posted, so they run on a later turn of the UI thread's
            // message queue; a non-empty call made before then is overridden when this block runs.
            post(() -> {
                progressBar.setVisibility(VISIBLE);
                centerLabel.setVisibility(VISIBLE);
                centerLabel.setText("");
                noteView.setVisibility(GONE);
            });
        }
    }

    /**
     * While spinning, the label turns INVISIBLE, which keeps its place in the layout, and the note
     * is removed. Turning the spinner off restores only the label, so the note stays hidden until
     * a setter shows it again.
     */
    public void setIndeterminate(final boolean isIndeterminate) {
        progressBar.setIndeterminate(isIndeterminate);

        if (isIndeterminate) {
            centerLabel.setVisibility(INVISIBLE);
            noteView.setVisibility(GONE);
        } else {
            centerLabel.setVisibility(VISIBLE);
        }
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }
}
