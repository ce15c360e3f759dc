/*
 * Predicts and shows a letter grade for a course from fields the owner sets before calling render.
 * These are the student's total (percentage) on a maxMarks scale, the class mean and spread, the
 * number assessed, a known grade and whether the total is final. render picks fixed cutoffs in
 * absolute mode or cutoffs placed around the class mean in relative mode, asks GradeCalculator to
 * build the result, and fills the grade and note texts. GradeDialogClickListener flips
 * absoluteMode and calls render again, and hide dismisses any open rules dialog and clears the
 * result.
 */
package app.statistics;

import android.view.View;
import android.widget.TextView;

import com.google.android.material.button.MaterialButton;
import com.mitavan.studentcc.helpers.GradeCalculator;

import app.listeners.ClickActionListener;

import androidx.appcompat.app.AlertDialog;

import java.util.Collections;
import java.util.LinkedHashMap;

import tk.fenrenix.vtopchennai.R;

public final class GradePredictionCard {
    public final View rootView;
    public final TextView gradeText;
    public final TextView noteText;
    public final MaterialButton rulesButton;

    /**
     * Holds a marks total despite its name: render divides it by maxMarks to get a percent, and
     * null means no total.
     */
    public Double percentage;
    public int maxMarks;
    public double obtainedMarks;
    public double marksSpread;
    public int assessedCount;
    public boolean absoluteMode;
    public boolean finalized;
    public boolean atRisk;
    public String totalText;
    public GradeCalculator.Grade grade = GradeCalculator.Grade.UNKNOWN;
    public GradeCalculator.GradeResult gradeResult;
    public AlertDialog rulesDialog;

    public GradePredictionCard(View view, int gradeTextId, int noteTextId, int rulesButtonId) {
        rootView = view;
        gradeText = view.findViewById(gradeTextId);
        noteText = view.findViewById(noteTextId);
        rulesButton = view.findViewById(rulesButtonId);
        rulesButton.setOnClickListener(new ClickActionListener(this, 14));
    }

    public final void hide() {
        if (rulesDialog != null) {
            rulesDialog.dismiss();
        }
        rulesDialog = null;
        rootView.setVisibility(View.GONE);
        gradeResult = null;
    }

    public final void render() {
        // A finalized total on the 60-mark scale that is below 50 percent after rounding up forces
        // a fail. For example, 29 of 60 is 48.33, rounded up to 49, so it is at risk, while 29.5
        // of 60 is 49.17, rounded up to 50, so it is not.
        atRisk = finalized && maxMarks == 60 && percentage != null
                && Math.ceil(percentage * 100.0 / maxMarks) < 50;
        GradeCalculator.Grade assumedGrade = atRisk ? GradeCalculator.Grade.FAILED : grade;
        GradeCalculator.GradeResult result;
        // Both modes first turn a total the calculator reports as unusable, or a null grade, into
        // an unavailable result.
        if (absoluteMode) {
            GradeCalculator.GradeStatus status = GradeCalculator.checkData(maxMarks, percentage);
            if (status != GradeCalculator.GradeStatus.AVAILABLE) {
                result = GradeCalculator.unavailableResult(status, maxMarks);
            } else if (assumedGrade == null) {
                result = GradeCalculator.unavailableResult(GradeCalculator.GradeStatus.INVALID_DATA, maxMarks);
            } else {
                // The percent is rounded up before it meets the cutoffs, so 79.2 becomes 80.
                double percent = Math.ceil(percentage * 100.0 / maxMarks);
                // The fixed cutoffs are inserted highest first, and the linked map keeps that
                // order.
                LinkedHashMap<String, Integer> cutoffs = new LinkedHashMap<>();
                cutoffs.put("S", 90);
                cutoffs.put("A", 80);
                cutoffs.put("B", 70);
                cutoffs.put("C", 60);
                cutoffs.put("D", 55);
                cutoffs.put("E", 50);
                // A forced or known fail shows F without consulting the cutoffs.
                result = GradeCalculator.buildResult(
                        assumedGrade == GradeCalculator.Grade.FAILED ? "F" : GradeCalculator.gradeFor(percent, cutoffs),
                        maxMarks, percent, cutoffs, assumedGrade == GradeCalculator.Grade.UNKNOWN, false);
            }
        } else {
            GradeCalculator.GradeStatus status = GradeCalculator.checkData(maxMarks, percentage);
            if (status != GradeCalculator.GradeStatus.AVAILABLE) {
                result = GradeCalculator.unavailableResult(status, maxMarks);
            } else if (assumedGrade == null) {
                result = GradeCalculator.unavailableResult(GradeCalculator.GradeStatus.INVALID_DATA, maxMarks);
            } else {
                double max = maxMarks;
                double percent = Math.ceil(percentage * 100.0 / max);
                if (assumedGrade == GradeCalculator.Grade.FAILED) {
                    result = GradeCalculator.buildResult("F", maxMarks, percent, Collections.emptyMap(), false, true);
                } else if (maxMarks == 60 && percentage < 24.0) {
                    result = new GradeCalculator.GradeResult(GradeCalculator.GradeStatus.AVAILABLE, "F", true,
                            percent, Collections.emptyMap(), false, true);
                } else if (Double.isFinite(obtainedMarks) && Double.isFinite(marksSpread)
                        && !(obtainedMarks < 0.0) && !(obtainedMarks > max)
                        && !(marksSpread < 0.0) && !(marksSpread > max / 2.0) && assessedCount >= 0) {
                    // A spread of zero, or fewer than two assessed, cannot place cutoffs, so the
                    // sample is reported as insufficient.
                    if (assessedCount >= 2 && marksSpread != 0.0) {
                        // Relative cutoffs are placed around the class figures, measured in spreads
                        double centerPercent = obtainedMarks * 100.0 / max;
                        double spreadPercent = marksSpread * 100.0 / max;
                        LinkedHashMap<String, Integer> cutoffs = new LinkedHashMap<>();
                        double wideOffset = 1.5 * spreadPercent;
                        // For example, a mean of 36 and a spread of 6 out of 60 give a center of
                        // 60 and a spread of 10 percent. S starts at toCutoff(75) but never below
                        // 80, A at toCutoff(65), B at toCutoff(55), C at toCutoff(50), D at
                        // toCutoff(45), and E at toCutoff(40) but never above 50.
                        cutoffs.put("S", Math.max(80, GradeCalculator.toCutoff(centerPercent + wideOffset)));
                        double narrowOffset = 0.5 * spreadPercent;
                        cutoffs.put("A", GradeCalculator.toCutoff(centerPercent + narrowOffset));
                        cutoffs.put("B", GradeCalculator.toCutoff(centerPercent - narrowOffset));
                        cutoffs.put("C", GradeCalculator.toCutoff(centerPercent - spreadPercent));
                        cutoffs.put("D", GradeCalculator.toCutoff(centerPercent - wideOffset));
                        cutoffs.put("E", Math.min(50, GradeCalculator.toCutoff(centerPercent - spreadPercent * 2.0)));
                        result = GradeCalculator.buildResult(GradeCalculator.gradeFor(percent, cutoffs),
                                maxMarks, percent, cutoffs, assumedGrade == GradeCalculator.Grade.UNKNOWN, true);
                    } else {
                        result = GradeCalculator.unavailableResult(
                                GradeCalculator.GradeStatus.INSUFFICIENT_SAMPLE, maxMarks);
                    }
                } else {
                    result = GradeCalculator.unavailableResult(GradeCalculator.GradeStatus.INVALID_DATA, maxMarks);
                }
            }
        }
        gradeResult = result;
        // A fail risk flagged by the result also counts, on top of the risk found from the total.
        atRisk |= gradeResult.failRisk;

        rootView.setVisibility(View.VISIBLE);
        // Unavailable results show a short message in smaller text, and the rules button stays
        // visible only when a total exists.
        if (gradeResult.status != GradeCalculator.GradeStatus.AVAILABLE) {
            gradeText.setText(percentage == null ? R.string.vit_grade_missing_total : R.string.vit_grade_insufficient_sample);
            gradeText.setTextSize(13);
            noteText.setVisibility(View.GONE);
            rulesButton.setVisibility(percentage == null ? View.GONE : View.VISIBLE);
            return;
        }

        gradeText.setTextSize(16);
        String assumption = rootView.getContext().getString(
                absoluteMode ? R.string.vit_grade_absolute : R.string.vit_grade_relative);
        gradeText.setText(rootView.getContext().getString(
                gradeResult.projected ? R.string.vit_grade_projected : R.string.vit_grade_predicted,
                gradeResult.grade, assumption));
        // Fail notes take priority: the plain failed text appears only for a known fail that is
        // not projected, and otherwise the projected-fail text is used. Without a fail, the note
        // says whether the grade is projected or final, followed by the absolute or relative
        // assumption.
        String notes = atRisk || grade == GradeCalculator.Grade.FAILED ? rootView.getContext().getString(
                grade == GradeCalculator.Grade.FAILED && !gradeResult.projected
                        ? R.string.vit_grade_pass_failed
                        : R.string.vit_grade_projected_pass_failed)
                : rootView.getContext().getString(gradeResult.projected
                ? R.string.vit_grade_projected_note : R.string.vit_grade_final_note) + "\n"
                        + rootView.getContext().getString(absoluteMode
                        ? R.string.vit_grade_absolute_assumption : R.string.vit_grade_relative_assumption);
        // The pass-unknown line is added only to a final, non-failing prediction whose result
        // flags pass status as unknown.
        if (!atRisk && grade != GradeCalculator.Grade.FAILED
                && !gradeResult.projected && gradeResult.passUnknown) {
            notes += "\n" + rootView.getContext().getString(R.string.vit_grade_pass_unknown);
        }
        noteText.setText(notes);
        noteText.setVisibility(View.VISIBLE);
        rulesButton.setVisibility(View.VISIBLE);
    }

}
