/*
 * Pairs one course's total with the assessment key it belongs to, built from values or from stored
 * JSON. toKeyString returns the key's string, so courses in the same class and stage share one
 * key.
 */
package app.grades;

import org.json.JSONException;
import org.json.JSONObject;

public final class CourseContribution {
    public final AssessmentKey basis;
    public final String courseCode;
    public final double total;

    public CourseContribution(AssessmentKey basis, String courseCode, double total) {
        boolean validCode = courseCode != null && courseCode.matches("[A-Za-z0-9][A-Za-z0-9_-]{0,79}");
        // A total of 61 under an INTERNAL_60 key throws; 60 passes.
        if (!validCode || !Double.isFinite(total) || total < 0 || total > basis.marksBasis)
            throw new IllegalArgumentException("Invalid complete course contribution");
        this.basis = basis;
        this.courseCode = courseCode;
        this.total = total;
    }

    public static CourseContribution fromJson(JSONObject json) throws JSONException {
        int marksBasis = json.getInt("marksBasis");
        String stage = json.getString("stage");
        // The stage must agree with marksBasis before the key is built, since AssessmentKey
        // derives its stage from marksBasis alone; 60 with FINAL_100 throws.
        boolean compatible = (marksBasis == 60 && "INTERNAL_60".equals(stage))
                || (marksBasis == 100 && "FINAL_100".equals(stage));
        if (!compatible) throw new JSONException("Incompatible contribution basis");
        AssessmentKey basis = new AssessmentKey(marksBasis, json.getString("campus"),
                json.getString("semesterId"), json.getString("classId"));
        return new CourseContribution(basis, json.getString("courseCode"), json.getDouble("total"));
    }

    public final String toKeyString() { return basis.toKeyString(); }
}
